/*
 * Drives the memo grid and the handwriting editor as a user would, then checks the results. Input
 * comes from touches dispatched to the editor's decor view, toolbar clicks, popup menu buttons and
 * dialog buttons. The tests then read pixels of the editor's bitmap, memo counts from MemoManager
 * and files in the app's files folder. Most tests reach the editor through the same chain: grid
 * opens the grid and taps the new-handwriting button, next takes the intent it started, and editor
 * starts that intent.
 */
package app.renrirel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import app.renrirel.showdialog.PenAttributeDialog;

import static app.renrirel.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The handwriting editor driven as a user would: grid button, touches, toolbar, dialogs, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingMemoTest {

    @Test
    public void newMemoDrawnWithTheToolsIsSavedFirstOnTheGrid() throws Exception {
        Application app = TestSupport.host();
        // One memo already exists, so saving the new one brings the count from 1 to 2.
        TestSupport.writeMemo(app, 1700000000000L, Color.BLUE);
        RenrirelActivity main = grid();
        // The grid started the editor for a result and tells it the memo kind through the
        // memo_kind extra.
        IntentForResult started = next(main);
        assertEquals(RenrirelActivity.HANDWRITING_MEMO, started.intent.getIntExtra("memo_kind", 0));
        newMemoActivity ed = editor(started);

        // Drawn with the default pen, which the pixel check below expects to be black.
        stroke(ed, 20, 40, 100, 40, 180, 40);
        tool(ed, R.id.pencolor);
        Dialog pen = ShadowDialog.getLatestDialog();
        pen.findViewById(R.id.red).performClick();
        ((SeekBar) pen.findViewById(R.id.seekBarPencil)).setProgress(20); // 16 px wide on a 320 px screen
        pen.findViewById(R.id.confirm).performClick();
        // With the 16 px red pen centred on y 80, the line covers y 72 to 88, so the check at y 86
        // falls inside it.
        stroke(ed, 20, 80, 100, 80, 180, 80);
        // The rectangle spans (60, 150) to (260, 300); the flood-fill tap at (160, 225) lies
        // inside it and fills it red.
        shape(ed, R.string.editor_shape_rect);
        stroke(ed, 60, 150, 150, 220, 260, 300);
        tool(ed, R.id.floodfill);
        stroke(ed, 160, 225);
        assertEquals(Color.BLACK, ed.mmj.getBitmap().getPixel(100, 40));
        assertEquals(Color.RED, ed.mmj.getBitmap().getPixel(100, 86));
        assertEquals(Color.RED, ed.mmj.getBitmap().getPixel(160, 225));
        // The eraser runs down x 160 from y 200 to 260, clearing the filled pixel at (160, 230).
        tool(ed, R.id.jiugae);
        stroke(ed, 160, 200, 160, 230, 160, 260);
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(160, 230));
        // Undo brings the red fill back at the erased point, and redo clears it again.
        tool(ed, R.id.back);
        assertEquals(Color.RED, ed.mmj.getBitmap().getPixel(160, 230));
        tool(ed, R.id.forward);
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(160, 230));
        tool(ed, R.id.save);
        assertEquals(2, MemoManager.getMemoCount());
        // Saving again updates the memo just added rather than adding a copy.
        tool(ed, R.id.pencil);
        stroke(ed, 20, 120, 100, 120, 180, 120);
        tool(ed, R.id.save);
        assertEquals(2, MemoManager.getMemoCount());
        tool(ed, R.id.exit);
        assertTrue(ed.isFinishing());

        // The editor's result code and intent are handed back to the grid before its count is
        // read.
        GridView grid = backToGrid(main, started, ed);
        assertEquals(2, grid.getAdapter().getCount());
        TextView label = grid.getAdapter().getView(0, null, grid).findViewById(R.id.textpart);
        // The label is expected to show the day of the save in this English format.
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH).format(new Date()), label.getText().toString());
        // Index 0 is expected to be the memo just saved, placed ahead of the seeded one.
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), MemoManager.getFileName(0)).getPath());
        // The file holds the second save's stroke at y 120 and still lacks the erased pixel.
        assertEquals(Color.BLACK, saved.getPixel(100, 40));
        assertEquals(Color.RED, saved.getPixel(100, 120));
        assertEquals(Color.TRANSPARENT, saved.getPixel(160, 230));
    }

    @Test
    public void reopenedMemoShowsItsDrawingAndSavingAgainUpdatesIt() throws Exception {
        Application app = TestSupport.host();
        // The red memo is the older of the two.
        TestSupport.writeMemo(app, 1700000000000L, Color.RED);
        TestSupport.writeMemo(app, 1700000100000L, Color.BLUE);
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridview);
        // Grid position 1 holds the older, red memo, as the pixel check on the opened editor
        // confirms.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagepart).performClick();
        IntentForResult started = next(main);
        newMemoActivity ed = editor(started);
        assertEquals(RenrirelActivity.HANDWRITING_MEMO, ed.memoKind);
        assertEquals(Color.RED, ed.mmj.getBitmap().getPixel(100, 70));

        stroke(ed, 20, 200, 100, 200, 180, 200);
        tool(ed, R.id.save);
        // The memo moved to the front; the next save must rewrite it there, not the other memo.
        stroke(ed, 20, 250, 100, 250, 180, 250);
        tool(ed, R.id.save);
        assertEquals(2, MemoManager.getMemoCount());
        // Once saved, the reopened memo sits at index 0 under a new base name. Its old files are
        // gone, and the other memo keeps its own name at index 1.
        assertEquals(1700000100000L, (long) MemoManager.getMemoDate(1));
        assertTrue(new File(app.getFilesDir(), "1700000100000.png").exists());
        assertFalse(new File(app.getFilesDir(), "1700000000000.png").exists());
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), MemoManager.getFileName(0)).getPath());
        // The rewritten file keeps the original red drawing and adds both new black strokes.
        assertEquals(Color.RED, saved.getPixel(100, 70));
        assertEquals(Color.BLACK, saved.getPixel(100, 200));
        assertEquals(Color.BLACK, saved.getPixel(100, 250));

        // Nothing changed since the save: Back leaves without asking.
        ed.onBackPressed();
        assertTrue(ed.isFinishing());
        assertEquals(2, backToGrid(main, started, ed).getAdapter().getCount());
    }

    @Test
    public void leavingWithUnsavedChangesAsksWhetherToSave() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = grid();
        newMemoActivity ed = editor(next(main));
        stroke(ed, 20, 40, 100, 40, 180, 40);
        ed.onBackPressed();
        // The save prompt appears only after the posted work has run.
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Closing the prompt keeps the editor open with its stroke.
        prompt.findViewById(R.id.close).performClick();
        assertFalse(ed.isFinishing());
        ed.onBackPressed();
        idle();
        // anioBtn leaves without saving: the editor finishes with RESULT_CANCELED and no memo is
        // stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.anioBtn).performClick();
        assertTrue(ed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        assertEquals(0, MemoManager.getMemoCount());

        // A second editor is opened from the same grid to try the saving answer.
        main.findViewById(R.id.newMemoHandwriting).performClick();
        ed = editor(next(main));
        stroke(ed, 20, 40, 100, 40, 180, 40);
        tool(ed, R.id.exit);
        // yeBtn on the exit prompt saves first, so the result is RESULT_OK and exactly one memo
        // file exists.
        ShadowDialog.getLatestDialog().findViewById(R.id.yeBtn).performClick();
        assertTrue(ed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        assertEquals(1, MemoManager.getMemoCount());
        assertTrue(new File(app.getFilesDir(), MemoManager.getFileName(0)).exists());
    }

    @Test
    public void undoAndRedoFollowTheHistoryAndTheirIcons() throws Exception {
        TestSupport.host();
        newMemoActivity ed = editor(next(grid()));
        View back = ed.findViewById(R.id.back);
        View forward = ed.findViewById(R.id.forward);
        // A fresh editor has no history, so both undo and redo start disabled.
        assertFalse(back.isEnabled() || forward.isEnabled());
        stroke(ed, 20, 40, 100, 40, 180, 40);
        stroke(ed, 20, 80, 100, 80, 180, 80);
        // Two undos take back both strokes, leaving only redo possible.
        tool(ed, R.id.back);
        tool(ed, R.id.back);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(100, 40));
        tool(ed, R.id.forward);
        // After one redo, one step remains on each side, so both buttons are enabled.
        assertTrue(back.isEnabled() && forward.isEnabled());
        assertEquals(Color.BLACK, ed.mmj.getBitmap().getPixel(100, 40));
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(100, 80));
        // A new stroke drops what could still be redone.
        stroke(ed, 20, 120, 100, 120, 180, 120);
        assertFalse(forward.isEnabled());
        // This redo has nothing left to restore: y 80 stays clear while the new stroke at y 120
        // stays.
        tool(ed, R.id.forward);
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(100, 80));
        assertEquals(Color.BLACK, ed.mmj.getBitmap().getPixel(100, 120));
    }

    @Test
    public void savedFileSetIsReadBackWithItsTextLayerAsHandwriting() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = grid();
        IntentForResult started = next(main);
        newMemoActivity ed = editor(started);
        // The text tool opens a colour dialog; blue is chosen and confirmed before the text is
        // typed.
        tool(ed, R.id.text);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ed.customEditText.setText("shopping list");
        tool(ed, R.id.pencil);
        stroke(ed, 20, 300, 100, 300, 180, 300);
        tool(ed, R.id.save);
        // The base name is the newest memo's file name without ".png"; the companion files are
        // named from it.
        String base = MemoManager.getFileName(0).replace(".png", "");
        for (String end : new String[]{".png", "b.png", "t.png", ".txt"}) {
            assertTrue(end, new File(app.getFilesDir(), base + end).exists());
        }
        assertEquals("V001301", new String(Files.readAllBytes(new File(app.getFilesDir(), base + "k.txt").toPath())));
        tool(ed, R.id.exit);

        GridView grid = backToGrid(main, started, ed);
        // Position 0 is the memo saved above.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart).performClick();
        newMemoActivity again = editor(next(main));
        // The kind is told from the paper: the default paper must read as handwriting.
        assertEquals(RenrirelActivity.HANDWRITING_MEMO, again.memoKind);
        assertEquals("shopping list", again.customEditText.getText().toString());
        assertEquals(Color.BLUE, again.customEditText.getTextColor());
        assertEquals(Color.BLACK, again.mmj.getBitmap().getPixel(100, 300));
    }

    @Test
    public void theOtherToolbarToolsWorkFromTheirButtons() throws Exception {
        Application app = TestSupport.host();
        newMemoActivity ed = editor(next(grid()));
        // Pinned, the toolbar stays open after a choice; a palette colour becomes a custom colour.
        tool(ed, R.id.pin);
        tool(ed, R.id.pencolor);
        View hsl = ShadowDialog.getLatestDialog().findViewById(R.id.HSLColor);
        // The touch picks whatever colour lies a third of the way across the HSL view; the test
        // reads the result back from the pen colour.
        touch(hsl, MotionEvent.ACTION_DOWN, hsl.getWidth() / 3f, hsl.getHeight() / 2f);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        int picked = ed.mmj.memoVar.penColor;
        assertTrue(ed.findViewById(R.id.pencil).isShown());
        // The chosen colour is also stored as color1 in the customcolor preferences.
        assertEquals(picked, app.getSharedPreferences("customcolor", 0).getInt("color1", 0));
        tool(ed, R.id.pin);
        // The drag from (50, 50) to (150, 150) gives a circle centred at (100, 100) with radius
        // 50. (50, 100) lies on the outline, and the centre stays unpainted.
        shape(ed, R.string.editor_shape_circle);
        stroke(ed, 50, 50, 100, 100, 150, 150);
        assertEquals(picked, ed.mmj.getBitmap().getPixel(50, 100));
        assertEquals(Color.TRANSPARENT, ed.mmj.getBitmap().getPixel(100, 100));
        shape(ed, R.string.editor_shape_line);
        // The line runs along y 300 from x 20 to 200, so (60, 300) lies on it.
        stroke(ed, 20, 300, 100, 300, 200, 300);
        assertEquals(picked, ed.mmj.getBitmap().getPixel(60, 300));
        // Cancelling the shape menu leaves the line tool chosen.
        shape(ed, R.string.cancel);
        assertTrue(ed.isLine());
        // A second tap on the already chosen eraser opens its width dialog with the seekBar.
        tool(ed, R.id.jiugae);
        tool(ed, R.id.jiugae);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).setProgress(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(80f, ed.mmj.memoVar.jiugaeWidth, 0f); // half of the largest, 160 px
        // Magnifier: a pinch zooms, the magnifier bar's pen goes back to drawing at that zoom.
        tool(ed, R.id.magnifier);
        // The fingers spread from 80 px to 300 px apart around (160, 200).
        pinch(ed, 160, 200, 40, 150);
        float ratio = ed.mmj.memoVar.mRatio;
        assertTrue(ratio > 1.5f);
        ViewGroup content = (ViewGroup) ed.mmj.getParent();
        // The magnifier bar is found among the drawing view's siblings, and its pencil button
        // switches back to drawing.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MagnifierModeLayout) ((MagnifierModeLayout) content.getChildAt(i)).mPencil.performClick();
        }
        assertTrue(ed.isPen());
        stroke(ed, 100, 200, 140, 200, 180, 200, 220, 200);
        // A screen point maps to the bitmap by removing the pan offset and then dividing by the
        // zoom. For example, with ratio 2 and no offset, screen (160, 200) lands on bitmap (80,
        // 100).
        int x = (int) ((160 - ed.mmj.memoVar.ImgMoveXvalue) / ratio);
        int y = (int) ((200 - ed.mmj.memoVar.ImgMoveYvalue) / ratio);
        assertEquals(picked, ed.mmj.getBitmap().getPixel(x, y));
    }

    @Test
    public void undoRedrawsEachEarlierStepAsItWasDrawn() throws Exception {
        TestSupport.host();
        newMemoActivity ed = editor(next(grid()));
        stroke(ed, 20, 100, 100, 100, 180, 100);
        tool(ed, R.id.jiugae);
        stroke(ed, 100, 60, 100, 100, 100, 140);
        tool(ed, R.id.pencil);
        // The pen style is set both on the view and in memoVar, and the zoom is 2, so the next
        // stroke is recorded with these settings.
        ed.mmj.setPenStyle(203, 10);
        ed.mmj.memoVar.penStyle = 203;
        ed.mmj.memoVar.mRatio = 2; // zoomed in
        stroke(ed, 40, 300, 160, 300, 280, 300);
        // The copy is the picture before the last eraser stroke, which undo must bring back
        // exactly.
        Bitmap drawn = ed.mmj.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        ed.mmj.memoVar.jiugaeWidth *= 3; // a wider eraser from here on
        stroke(ed, 40, 440, 160, 440, 280, 440);
        // Undo must replay the earlier steps with their own pen style, zoom and eraser width, not
        // the tripled width set afterwards.
        tool(ed, R.id.back);
        assertTrue(drawn.sameAs(ed.mmj.getBitmap()));
        // A new image drops the history, so undo has nothing to take back.
        ed.mmj.setImage(drawn);
        tool(ed, R.id.back);
        tool(ed, R.id.floodfill);
        // The fill starts at (300, 10), and the check at (0, 0) shows it spreading to the corners.
        stroke(ed, 300, 10);
        assertEquals(Color.BLACK, ed.mmj.getBitmap().getPixel(0, 0)); // the fill reaches the edges
    }

    @Test
    public void reopenedMemoKeepsItsKind() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, 1700000000000L, Color.RED);
        TestSupport.writeMemo(app, 1700000100000L, Color.BLUE);
        // A photo memo of a white page; a memo with an unreadable background and no kind file.
        Files.write(new File(app.getFilesDir(), "1700000100000k.txt").toPath(), "V001303".getBytes());
        Files.write(new File(app.getFilesDir(), "1700000000000b.png").toPath(), new byte[0]);
        Files.delete(new File(app.getFilesDir(), "1700000000000k.txt").toPath());
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart).performClick();
        // The kind file decides here: the memo opens as a photo memo.
        assertEquals(RenrirelActivity.PHOTO_MEMO, editor(next(main)).memoKind);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagepart).performClick();
        newMemoActivity ed = editor(next(main));
        // Lacking both a kind file and a readable background, the memo falls back to handwriting.
        assertEquals(RenrirelActivity.HANDWRITING_MEMO, ed.memoKind);
        // An image taller than the screen is cut to its top part.
        Bitmap tall = Bitmap.createBitmap((int) ed.WidthPixel, (int) ed.HeightPixel * 2, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        ed.backgroundimage.setTextImage(tall);
        assertEquals(Color.RED, ed.backgroundimage.getBitmap().getPixel(0, 0));
    }

    @Test
    public void penDialogKeepsThePencilAndLeavesNoBackStackAndTheSavePromptIgnoresBack() throws Exception {
        TestSupport.host();
        newMemoActivity ed = editor(next(grid()));
        stroke(ed, 20, 40, 100, 40, 180, 40);
        // The pen dialog is shown straight from the test rather than from the toolbar.
        new PenAttributeDialog().showDialog(ed, Color.RED, 5, 320, Color.WHITE, PenAttributeDialog.PEN,
                PenAttributeDialog.PEN_STYLE_PENCIL, 0x1F600, 20);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(PenAttributeDialog.PEN_STYLE_PENCIL, ed.mmj.memoVar.penStyle);
        // Confirming the dialog must leave no fragment entry on the back stack.
        assertEquals(0, ed.getFragmentManager().getBackStackEntryCount());
        ed.onBackPressed();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Back on the save prompt is ignored, so the prompt stays up and the editor keeps running.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        assertFalse(ed.isFinishing());
    }

    // --- the user's hands ---

    /** The memo grid, with its new-handwriting-memo button tapped. */
    private static RenrirelActivity grid() {
        // The new-handwriting button's click only records the start request; next reads that
        // request.
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        main.findViewById(R.id.newMemoHandwriting).performClick();
        return main;
    }

    private static IntentForResult next(RenrirelActivity main) {
        // Posted work runs first, so the click's startActivityForResult has been recorded. The
        // call gives null when no start is waiting.
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Starts the editor the grid asked for; it sets itself up once its window has focus. */
    private static newMemoActivity editor(IntentForResult started) {
        // The optional tip overlay is closed so the first touches reach the drawing.
        newMemoActivity ed = TestSupport.editor(started.intent);
        View tipClose = ed.findViewById(R.id.tipClose);
        if (tipClose != null) tipClose.performClick();
        return ed;
    }

    private static GridView backToGrid(RenrirelActivity main, IntentForResult started, newMemoActivity ed) {
        // Delivers the editor's result to the grid as the system would after the editor finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        idle();
        return main.findViewById(R.id.gridview);
    }

    /** Opens the toolbar when it is closed, then taps the button and lets its delayed work run (save waits 100 ms). */
    private static void tool(newMemoActivity ed, int id) {
        // A button that isn't shown means the toolbar is closed, so toolonoff opens it first.
        if (!ed.findViewById(id).isShown()) ed.findViewById(R.id.toolonoff).performClick();
        idle();
        ed.findViewById(id).performClick();
        // 300 ms of main-looper time covers the save's 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void shape(newMemoActivity ed, int label) {
        tool(ed, R.id.shape);
        // The menu entry is matched by its label text in the newest popup window.
        find(shadowOf(ed.getApplication()).getLatestPopupWindow().getContentView(), ed.getString(label)).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        View found = null;
        // Depth-first search that stops at the first matching Button.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** One finger down at the first point, through the middle ones, up at the last. */
    private static void stroke(newMemoActivity ed, float... xy) {
        // Events go to the decor view, so they are routed to the drawing the same way a real
        // finger would be.
        View window = ed.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Middle pairs run from index 2 up to the pair before the last. A call with two numbers
        // gives only down and up at one point, as the fill taps use.
        for (int i = 2; i < xy.length - 2; i += 2) touch(window, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(window, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /** Delivers the event, then draws a frame as the screen would (the eraser cuts while drawn). */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        View root = view.getRootView();
        // Draws the whole window into a throwaway bitmap so that work done during drawing happens
        // after each event.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Two fingers on a horizontal line around (cx, cy) spread from d0 to d1 apart each side. */
    private static void pinch(newMemoActivity ed, float cx, float cy, float d0, float d1) {
        View window = ed.getWindow().getDecorView();
        fingers(window, MotionEvent.ACTION_DOWN, cx - d0, cy);
        // 1 << 8 puts pointer index 1 in the action's pointer-index bits, telling the view that
        // the second finger went down.
        fingers(window, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx - d0, cy, cx + d0, cy);
        // The spread grows in twelfths of d1 minus d0; for 40 to 150 each step adds about 9.2 px
        // per side.
        for (float d = d0; d <= d1; d += (d1 - d0) / 12) fingers(window, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        // The second finger lifts at full spread, and the first finger lifts alone after it.
        fingers(window, MotionEvent.ACTION_POINTER_UP | (1 << 8), cx - d1, cy, cx + d1, cy);
        fingers(window, MotionEvent.ACTION_UP, cx - d1, cy);
        idle();
    }

    private static void fingers(View view, int action, float... xy) {
        // One pointer per x, y pair, with ids 0, 1, and so on in order.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event carries all pointers at the same time stamp, with precision 1 and zero for
        // meta, buttons, device, edges, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
