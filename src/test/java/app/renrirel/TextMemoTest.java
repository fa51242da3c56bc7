/*
 * Drives the memo editor through its real views and dialogs, with native graphics, and checks both
 * what is written to the app's files folder and what comes back when the memo is reopened. Each
 * test first calls TestSupport.host, which resets shared static state. It then either starts the
 * editor directly or goes through the launcher, so that exitAndReopen can hand the result back and
 * open the grid's only memo. Small helpers pick red and size 10 in the text attribute dialog, type
 * through the editor's input connection, read a view's plain background colour and find a saved
 * file by suffix.
 */
package app.renrirel;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.renrirel.showdialog.MemoColors;

import static app.renrirel.TestSupport.editor;
import static app.renrirel.TestSupport.exitAndReopen;
import static app.renrirel.TestSupport.idle;
import static app.renrirel.TestSupport.ink;
import static app.renrirel.TestSupport.launcher;
import static app.renrirel.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text memos, and text typed onto a handwriting memo: save, list, reopen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextMemoTest {
    /**
     * Both are full opaque ARGB ints, because getCurrentTextColor and ColorDrawable.getColor
     * return the alpha byte too; 0xFF0000 without alpha would never match.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** A new text memo started on its own, its text attribute dialog cancelled. */
    private static newMemoActivity blankTextMemo(Application app) {
        // memo_kind 302 is the kind the launcher's text button produces, as the first test
        // asserts, so this skips the launcher. A new text memo opens the text attribute dialog at
        // once, and cancelling it here leaves getLatestDialog free for the next dialog a test
        // opens.
        newMemoActivity memo = editor(new Intent(app, newMemoActivity.class).putExtra("memo_kind", 302));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        return memo;
    }

    private static void type(newMemoActivity memo, String text) {
        // Commits through the input connection as a keyboard would, so the editor's own text
        // handling runs; the 1 puts the cursor after the text, and a "\n" inside one commit comes
        // back as a line break.
        memo.customEditText.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** Picks red and size step 10 (progress 70, 7 per step) in the text attribute dialog. */
    private static void pickTextRedSize10() {
        // The attribute dialog must already be the latest dialog, so callers open it just before
        // calling.
        Dialog pen = ShadowDialog.getLatestDialog();
        pen.findViewById(R.id.red).performClick();
        ((SeekBar) pen.findViewById(R.id.seekBarPencil)).setProgress(70);
        // Checks the preview before confirming, so the red comes from the red button and not from
        // a colour left over.
        assertEquals(RED, ((TextView) pen.findViewById(R.id.textAttribute)).getCurrentTextColor());
        // Confirming applies colour and size together; the tests later expect getTextScale to read
        // 10.
        pen.findViewById(R.id.confirm).performClick();
        idle();
    }

    private static int bg(View v) {
        // Throws ClassCastException unless the view's background is a plain ColorDrawable, which
        // the swatches and the memo background are expected to be.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String savedFile(Application app, String suffix) {
        // The "k" test skips the kind file, e.g. for ".txt" it passes over "<date>k.txt" and
        // returns "<date>.txt"; with several matches any one may come back, so callers expect
        // exactly one.
        for (String f : app.fileList())
            if (f.endsWith(suffix) && !f.endsWith("k" + suffix)) return f;
        // Lists every file in the message so a failing run shows what was saved instead.
        throw new AssertionError("no *" + suffix + " in " + String.join(",", app.fileList()));
    }

    @Test
    public void textMemoKeepsTextColoursAndSizeThroughSaveAndReopen() throws Exception {
        Application app = TestSupport.host();
        // launcher has already taken the first-run help off the queue, so the next activity
        // started for a result is the editor.
        RenrirelActivity main = launcher();
        main.findViewById(R.id.newMemoText).performClick();
        // Kept so the same intent can be handed back to receiveResult when the editor exits.
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity memo = editor(start);
        assertEquals(302, memo.memoKind);

        // A new text memo opens the text attribute dialog at once.
        pickTextRedSize10();
        type(memo, "first line\nsecond line");

        // In a text memo this toggle shows the text toolbar and hides the drawing tools.
        memo.findViewById(R.id.toolonoff).performClick();
        idle();
        assertEquals(View.VISIBLE, memo.tool_textmemo.getVisibility());
        assertEquals(View.INVISIBLE, memo.tool.getVisibility());
        memo.findViewById(R.id.backgroundcolor).performClick();
        idle();
        // The picker is an AlertDialog, so its positive button confirms the chosen colour.
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        colors.findViewById(R.id.colorblue).performClick();
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BLUE, bg(memo.findViewById(R.id.backgroundcolor)));
        // Changing the background must leave the text colour swatch at the red picked earlier.
        assertEquals(RED, bg(memo.findViewById(R.id.textcolor_value)));

        memo.findViewById(R.id.save_textmemo).performClick();
        idle();
        byte[] data = Files.readAllBytes(new File(app.getFilesDir(), savedFile(app, ".txt")).toPath());
        // Compares only the three-character header at the start of the saved text memo.
        assertEquals("V@1", new String(data, 0, 3));

        // As after a fresh start: nothing of the chosen colours is left in memory.
        MemoColors.textMemoBackgroundColor = 0xFFF0F0F0;
        // Because the static colour was just overwritten, the blue checked below can only have
        // been read back from the saved memo.
        newMemoActivity again = exitAndReopen(main, start, memo, R.id.exit_textmemo);
        assertEquals(302, again.memoKind);
        assertEquals("first line\nsecond line", again.customEditText.getText().toString());
        assertEquals(RED, again.customEditText.getTextColor());
        assertEquals(10, again.customEditText.getTextScale());
        assertEquals(BLUE, bg(again.backgroundimage));
        assertEquals(RED, bg(again.findViewById(R.id.textcolor_value)));
    }

    @Test
    public void emptyTextMemoIsNotSaved() {
        Application app = TestSupport.host();
        newMemoActivity memo = blankTextMemo(app);

        // Saving with nothing typed shows a toast and writes no file.
        memo.findViewById(R.id.save_textmemo).performClick();
        assertEquals(app.getString(R.string.no_save_memo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.fileList().length);
        // Leaving says the same and asks nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // before holds the latest dialog from before exit; if it is still the latest afterwards,
        // leaving opened no dialog.
        memo.findViewById(R.id.exit_textmemo).performClick();
        idle();
        assertTrue(memo.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, app.fileList().length);
    }

    @Test
    public void colourPickedOnTheColourViewBecomesACustomColour() {
        Application app = TestSupport.host();
        newMemoActivity memo = blankTextMemo(app);

        memo.findViewById(R.id.backgroundcolor).performClick();
        idle();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom colour row is hidden while no custom colour is stored.
        assertEquals(View.GONE, colors.findViewById(R.id.custom_color_layout).getVisibility());
        View hsl = colors.findViewById(R.id.HSLColor);
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (100, 30) picks some colour; the test takes no stand on which and
        // reads it back from colorView's background.
        hsl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 30, 0));
        int picked = bg(colors.findViewById(R.id.colorView));
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The pick becomes the static text memo background and is applied to the memo's background
        // view.
        assertEquals(picked, MemoColors.textMemoBackgroundColor);
        assertEquals(picked, bg(memo.backgroundimage));

        // The next picker offers it once; choosing it again adds no second copy.
        memo.findViewById(R.id.backgroundcolor).performClick();
        idle();
        colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Exactly one custom slot is filled now; the second stays GONE.
        assertEquals(View.VISIBLE, colors.findViewById(R.id.custom_color_layout).getVisibility());
        assertEquals(picked, bg(colors.findViewById(R.id.custom_color1)));
        assertEquals(View.GONE, colors.findViewById(R.id.custom_color2).getVisibility());
        // Red first moves the preview off the custom colour, so the next click is shown to put it
        // back.
        colors.findViewById(R.id.colorred).performClick();
        assertNotEquals(picked, bg(colors.findViewById(R.id.colorView)));
        colors.findViewById(R.id.custom_color1).performClick();
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, bg(memo.backgroundimage));
        // getInt returns 0 when "color2" is absent, so 0 here means choosing the stored custom
        // colour again did not save a second entry.
        assertEquals(0, app.getSharedPreferences("textmemo_background_customcolor", 0).getInt("color2", 0));
    }

    @Test
    public void textTypedOnAHandwritingMemoIsSavedAsItsTextLayer() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = launcher();
        main.findViewById(R.id.newMemoHandwriting).performClick();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity memo = editor(start);

        memo.findViewById(R.id.toolonoff).performClick();
        idle();
        // In a handwriting memo the text tool switches the editor into text mode.
        memo.findViewById(R.id.text).performClick();
        idle();
        assertTrue(memo.isTextMode());
        // The first tap offers the text attribute dialog; the pen-colour button offers it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // In text mode the pen-colour button opens the text attribute dialog rather than a pen
        // dialog.
        memo.findViewById(R.id.pencolor).performClick();
        idle();
        pickTextRedSize10();
        // The pen-colour swatch follows the text colour.
        assertEquals(RED, bg(memo.findViewById(R.id.pencolor_value)));
        type(memo, "hello");

        // save advances the looper past the delayed save, which a plain idle would not run.
        save(memo);
        // Decodes "<date>t.png", the text layer, and counts its non-transparent pixels; red
        // "hello" must leave some.
        Bitmap layer = BitmapFactory.decodeFile(new File(app.getFilesDir(), savedFile(app, "t.png")).getPath());
        int saved = ink(layer);
        assertTrue("text layer is empty", saved > 0);
        byte[] data = Files.readAllBytes(new File(app.getFilesDir(), savedFile(app, ".txt")).toPath());
        // The header differs from the text memo's, since this memo is saved as handwriting.
        assertEquals("V_1", new String(data, 0, 3));

        newMemoActivity again = exitAndReopen(main, start, memo, R.id.exit);
        // Reopened as kind 301, the handwriting kind, not as a text memo.
        assertEquals(301, again.memoKind);
        assertEquals(View.VISIBLE, again.customEditTextView.getVisibility());
        // Matching the pixel count shows the saved layer was loaded rather than a blank one.
        assertEquals(saved, ink(again.customEditTextView.getBitmap()));
        assertEquals("hello", again.customEditText.getText().toString());
        // The text and its colour and size are restored too, so the text stays editable after
        // reopening.
        assertEquals(RED, again.customEditText.getTextColor());
        assertEquals(10, again.customEditText.getTextScale());
    }
}
