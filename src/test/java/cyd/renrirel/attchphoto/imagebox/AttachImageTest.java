/*
 * Robolectric tests of images attached to a memo in the editor. An image is picked by answering
 * the picker intent and confirming the crop dialog, then moved, resized, turned or deleted by
 * touches on the window's decor view, and then saved and reopened. The helpers share one flow:
 * picture writes a one-colour 120x80 PNG and returns its FileProvider Uri, pick answers the next
 * picker request, and pickAndCrop also confirms the crop. base gives the newest memo's file stem,
 * which names the saved images (stem + "i<n>.png") and their placement file (stem + "i.txt").
 * Other tests cover a placement file written by hand that must survive a reopen and resave
 * unchanged, and a non-picture that is refused.
 */
package cyd.renrirel.attchphoto.imagebox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import app.bitmap.BitmapUtils;
import app.renrirel.MemoManager;
import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;

import static app.renrirel.TestSupport.drag;
import static app.renrirel.TestSupport.editor;
import static app.renrirel.TestSupport.exitAndReopen;
import static app.renrirel.TestSupport.idle;
import static app.renrirel.TestSupport.launcher;
import static app.renrirel.TestSupport.save;
import static app.renrirel.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Images attached to a memo: picked, cropped, placed with their handles, saved and reopened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachImageTest {
    /**
     * Opaque ARGB colours, so pixels read back can be compared exactly.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** A 120x80 picture of one colour, offered by the file provider as a content Uri. */
    private static Uri picture(Application app, String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Stored under the external files folder, so it is offered through the
        // "cyd.memojang.provider" FileProvider authority.
        File f = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(app, "cyd.memojang.provider", f);
    }

    /** Answers the editor's picker request with uri. */
    private static void pick(newMemoActivity memo, Uri uri) {
        // Takes the next intent started for a result and fails unless it is a content picker.
        Intent request = shadowOf(memo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(memo).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the result handling, so the crop dialog, or the error toast, is there afterwards.
        idle();
    }

    private static void pickAndCrop(newMemoActivity memo, Uri uri) {
        pick(memo, uri);
        // The latest dialog is taken to be the crop dialog opened by the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idle();
    }

    private static byte[] file(Application app, String name) throws Exception {
        return Files.readAllBytes(new File(app.getFilesDir(), name).toPath());
    }

    /**
     * Drops the last four characters of the newest memo's file name (a four-character ending such
     * as ".txt"), leaving the stem that the image files share.
     */
    private static String base() {
        String name = MemoManager.getFileName(0);
        return name.substring(0, name.length() - 4);
    }

    /**
     * The angle gets a 0.01 tolerance because it is a float derived from a drag.
     */
    private static void assertPlaced(EmojiImageBox box, int x, int y, float angle) {
        assertEquals(x, box.getImageStartX());
        assertEquals(y, box.getImageStartY());
        assertEquals(angle, box.getImageAngle(), 0.01f);
    }

    @Test
    public void twoImagesMovedAndTurnedAreSavedAndComeBackInPlace() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = launcher();
        main.findViewById(R.id.newMemoHandwriting).performClick();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity memo = editor(start);
        // The tip is dismissed first.
        memo.findViewById(R.id.tipClose).performClick();
        memo.findViewById(R.id.toolonoff).performClick();
        memo.findViewById(R.id.addimage).performClick();
        pickAndCrop(memo, picture(app, "red.png", RED));
        // The image bar is a direct child of the content view; if there were several, the loop
        // would keep the last.
        ViewGroup content = memo.findViewById(android.R.id.content);
        ImageBox bar = null;
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ImageBox) bar = (ImageBox) content.getChildAt(i);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.mAdd.performClick();
        pickAndCrop(memo, picture(app, "blue.png", BLUE));
        // The list index follows attach order, so the blue image, added second, is index 1.
        EmojiImageBox red = memo.attachImageArray.get(0), blue = memo.attachImageArray.get(1);
        // Both land 100 px in from the corner, 120x80; the blue one lies on top and is selected.
        View screen = memo.getWindow().getDecorView();
        // (160,140) is inside both images (100..220, 100..180); the touch moves the blue one
        // because it is on top. A drag of (40,150) moves its start from (100,100) to (140,250).
        drag(screen, 160, 140, 40, 150);
        assertPlaced(blue, 140, 250, 0);
        // Its size handle sits at the bottom right: dragging it out grows the image.
        drag(screen, 268, 343, 40, 20);
        // A tap selects the red one; its rotate handle (top right) turns it 31 degrees.
        touch(screen, MotionEvent.ACTION_DOWN, 160, 140);
        // Blue now spans x 140..260 from y 250, so (160,140) lies only on the red image.
        touch(screen, MotionEvent.ACTION_UP, 160, 140);
        drag(screen, 232, 91, -30, -40);
        // Turning leaves the start point at (100,100); only the angle changes.
        assertPlaced(red, 100, 100, 31.05f);
        // A third one goes again by its delete handle (top left).
        bar.mAdd.performClick();
        pickAndCrop(memo, picture(app, "green.png", 0xFF00FF00));
        assertEquals(3, memo.attachImageArray.size());
        // (87,91) is just outside the top-left corner of the green image, which also lands at
        // (100,100) and is selected, so the touch reaches its delete handle.
        touch(screen, MotionEvent.ACTION_DOWN, 87, 91);
        touch(screen, MotionEvent.ACTION_UP, 87, 91);
        idle();
        assertEquals(2, memo.attachImageArray.size());
        // The tool is switched off before saving.
        memo.findViewById(R.id.toolonoff).performClick();
        save(memo);

        // The saved images keep their shown size (the resized one is 160 px wide).
        assertEquals(120, BitmapFactory.decodeFile(new File(app.getFilesDir(), base() + "i0.png").getPath()).getWidth());
        // The resized blue image is stored at its shown width, 120 + 40 = 160.
        assertEquals(160, BitmapFactory.decodeFile(new File(app.getFilesDir(), base() + "i1.png").getPath()).getWidth());

        newMemoActivity again = exitAndReopen(main, start, memo, R.id.exit);
        assertEquals(2, again.attachImageArray.size());
        // Order, position and angle all come back from the saved placement file.
        assertPlaced(again.attachImageArray.get(0), 100, 100, 31.05f);
        assertPlaced(again.attachImageArray.get(1), 140, 250, 0);
        Bitmap shown = again.imageBoxLayoutView.getBitmap();
        assertEquals(RED, shown.getPixel(160, 140));
        // (280,340) lies beyond blue's original 120x80 box (140..260, 250..330), so blue there
        // shows the enlarged size was restored.
        assertEquals(BLUE, shown.getPixel(280, 340));

        // The grid's thumbnail (a sixth of the screen) and the image shared show them too.
        Bitmap thumb = MemoManager.getBitmap(0);
        assertEquals(RED, thumb.getPixel(160 / 6, 140 / 6));
        // Integer division scales the points to a sixth: (160,140) becomes (26,23) and (280,340)
        // becomes (46,56).
        assertEquals(BLUE, thumb.getPixel(280 / 6, 340 / 6));
        // joinImage returns a file name in the files folder; the shared image keeps full-screen
        // coordinates.
        Bitmap shared = BitmapFactory.decodeFile(new File(app.getFilesDir(), BitmapUtils.joinImage(main, 0, 470)).getPath());
        assertEquals(RED, shared.getPixel(160, 140));
        assertEquals(BLUE, shared.getPixel(280, 340));

        // Reopened turned, the red one keeps its angle when its rotate handle is only tapped.
        again.findViewById(R.id.addimage).performClick();
        screen = again.getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, 160, 140);
        touch(screen, MotionEvent.ACTION_UP, 160, 140);
        idle();
        int[] at = new int[2];
        // The handle's window position is read, because after the turn it is not at a fixed point.
        again.attachImageArray.get(0).angleImage.angleIcon.getLocationInWindow(at);
        touch(screen, MotionEvent.ACTION_DOWN, at[0] + 15, at[1] + 15);
        // A down and up at the same point, with no movement, must leave the angle at 31.05.
        touch(screen, MotionEvent.ACTION_UP, at[0] + 15, at[1] + 15);
        assertPlaced(again.attachImageArray.get(0), 100, 100, 31.05f);
    }

    @Test
    public void attachInfoWrittenByHandComesBackByteForByteAfterReopenAndResave() throws Exception {
        Application app = TestSupport.host();
        long date = 1700000000000L;
        // The memo is written first, so the grid lists it and the images below belong to it.
        TestSupport.writeMemo(app, date, BLUE);
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(RED);
        // Two 60x40 red images under the memo's timestamp stem, one for each record below.
        for (int i = 0; i < 2; i++)
            try (FileOutputStream out = app.openFileOutput(date + "i" + i + ".png", 0)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        // A negative start and angles either way round, in the 4-byte header + 12-byte records.
        byte[] written = ByteBuffer.allocate(28).put(new byte[]{'V', '_', '1', 2})
                .putInt(-20).putInt(30).putFloat(90f).putInt(150).putInt(200).putFloat(-45.5f).array();
        Files.write(new File(app.getFilesDir(), date + "i.txt").toPath(), written);

        RenrirelActivity main = launcher();
        GridView grid = main.findViewById(R.id.gridview);
        // Tapping the image part of the first grid cell opens the editor for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart).performClick();
        newMemoActivity memo = editor(shadowOf(main).getNextStartedActivityForResult().intent);
        assertPlaced(memo.attachImageArray.get(0), -20, 30, 90f);
        assertPlaced(memo.attachImageArray.get(1), 150, 200, -45.5f);
        // (180,220) is the centre of the second image's 60x40 box starting at (150,200).
        assertEquals(RED, memo.imageBoxLayoutView.getBitmap().getPixel(180, 220));

        // With images there the image tool selects them (no picker); saving writes them anew.
        memo.findViewById(R.id.addimage).performClick();
        memo.findViewById(R.id.toolonoff).performClick();
        save(memo);
        // The file under the old stem is gone, so the resave wrote the images under a new stem
        // from base().
        assertFalse(new File(app.getFilesDir(), date + "i0.png").exists());
        // The rewritten placement file matches the hand-written bytes exactly, including the
        // negative start and both angle signs.
        assertArrayEquals(written, file(app, base() + "i.txt"));
        // The 60 px width is kept: the images are rewritten at their shown size, not rescaled.
        assertEquals(60, BitmapFactory.decodeFile(new File(app.getFilesDir(), base() + "i1.png").getPath()).getWidth());
    }

    @Test
    public void aFileThatIsNoPictureIsRefusedWithAMessage() throws Exception {
        Application app = TestSupport.host();
        // A memo opened directly with memo_kind 301, without the launcher.
        newMemoActivity memo = editor(new Intent(app, newMemoActivity.class).putExtra("memo_kind", 301));
        memo.findViewById(R.id.tipClose).performClick();
        memo.findViewById(R.id.addimage).performClick();
        File text = new File(app.getExternalFilesDir(null), "notes.png");
        // A .png name over text bytes: the name alone does not make it accepted.
        Files.write(text.toPath(), "not a picture".getBytes());
        pick(memo, FileProvider.getUriForFile(app, "cyd.memojang.provider", text));
        assertEquals(app.getString(R.string.photoreaderror), ShadowToast.getTextOfLatestToast());
        // Null means no crop dialog was ever shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
        // A refused pick attaches nothing.
        assertEquals(0, memo.attachImageArray.size());
    }
}
