package cyd.renrirel.attchphoto.cropimage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.renrirel.MemoManager;
import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;

import static app.renrirel.TestSupport.drag;
import static app.renrirel.TestSupport.editor;
import static app.renrirel.TestSupport.exitAndReopen;
import static app.renrirel.TestSupport.idle;
import static app.renrirel.TestSupport.ink;
import static app.renrirel.TestSupport.launcher;
import static app.renrirel.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo memos: the picked picture, cropped to the screen's shape, becomes the memo's background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMemoTest {
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** Answers the picker a new photo memo opens at once with a 400x300 picture file. */
    private static void pickPicture(Application app, newMemoActivity memo) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        new Canvas(b).drawRect(90, 0, 310, 300, blue);
        File f = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = shadowOf(memo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(memo).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    @Test
    public void croppedPhotoWithADrawingIsSavedListedAndReopened() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = launcher();
        main.findViewById(R.id.newMemoPhoto).performClick();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity memo = editor(start);
        pickPicture(app, memo);

        // The crop frame has the screen's shape (320x470): the picture's full height and its
        // middle 204 px, all blue; the red bands at the sides (90 px each) stay out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idle();
        assertEquals(303, memo.memoKind);
        Bitmap photo = memo.backgroundimage.getBitmap();
        assertEquals(BLUE, photo.getPixel(0, 0));
        assertEquals(BLUE, photo.getPixel(319, 469));

        drag(memo.getWindow().getDecorView(), 60, 200, 140, 0);
        save(memo);
        int ink = ink(memo.mmj.getBitmap());
        assertTrue(ink > 0);

        newMemoActivity again = exitAndReopen(main, start, memo, R.id.exit);
        Bitmap thumb = MemoManager.getBitmap(0);
        assertEquals(BLUE, thumb.getPixel(3, 3));
        assertEquals(0, thumb.getPixel(130 / 6, 200 / 6) & 0xFFFFFF); // the black line
        assertEquals(303, again.memoKind);
        assertEquals(BLUE, again.backgroundimage.getBitmap().getPixel(3, 3));
        assertEquals(ink, ink(again.mmj.getBitmap()));
    }

    @Test
    public void cancellingTheCropOrThePickerClosesANewPhotoMemo() throws Exception {
        Application app = TestSupport.host();
        Intent photo = new Intent(app, newMemoActivity.class).putExtra("memo_kind", 303);
        newMemoActivity memo = editor(photo);
        pickPicture(app, memo);
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.findViewById(R.id.cancelBtn).performClick();
        idle();
        assertTrue(memo.isFinishing());
        assertTrue(!crop.isShowing());

        newMemoActivity other = editor(photo);
        Intent request = shadowOf(other).getNextStartedActivityForResult().intent;
        shadowOf(other).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
        assertEquals(0, app.fileList().length);
    }

    @Test
    public void backLeavesTheCropOpenAndTheFrameStaysOnThePictureDraggedAndTurned() throws Exception {
        Application app = TestSupport.host();
        newMemoActivity memo = editor(new Intent(app, newMemoActivity.class).putExtra("memo_kind", 303));
        pickPicture(app, memo);
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.onBackPressed();
        assertTrue(crop.isShowing());
        // The picture is shown 300x225 in a 300 px square, the frame 153 px wide in its middle.
        // Shrunk by its top right corner, moved to the right edge and pulled up by that corner;
        // then moved to the top left and pulled down by its bottom left corner.
        cropView view = crop.findViewById(R.id.cropView);
        drag(view, 211, 52, 5, 60);
        drag(view, 129, 179, 150, 0);
        drag(view, 280, 110, 2, -60);
        assertNotNull(view.getCropBitmap());
        drag(view, 243, 179, -250, -80);
        drag(view, 20, 190, -2, 60);
        assertNotNull(view.getCropBitmap());
        // Turned a quarter, the frame (272x400 of the turned picture) is cut alike each time.
        crop.findViewById(R.id.rotateIcon).performClick();
        assertEquals(400, view.getCropBitmap().getHeight());
        assertEquals(400, view.getCropBitmap().getHeight());
    }
}
