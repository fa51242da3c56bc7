/*
 * Drives the memo editor under Robolectric: it opens the pen dialog's emoji tab, picks the tomato
 * from the cake tab's page, sets the pen size, draws one stroke and saves the memo. The saved PNG
 * is then scanned for red pixels to check how tall and how opaque the stamps are. A second editor,
 * built from the same intent, checks that the emoji pager reopens on the page last used and that
 * the recents grid starts with the tomato. Last, the test picks the recents tab, cancels the
 * dialog, and expects page 0 on the next opening, so the page is kept even without confirming.
 */
package cyd.renrirel.emoji.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.renrirel.MemoManager;
import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;

import static app.renrirel.TestSupport.drag;
import static app.renrirel.TestSupport.editor;
import static app.renrirel.TestSupport.idle;
import static app.renrirel.TestSupport.save;
import static app.renrirel.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes the saved bitmap hold real rendered pixels, which the red-pixel scan
 * below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiBrushTest {

    /** Pen colour button → pen dialog → its emoji tab; returns the emoji pager. */
    private static ViewPager emojiPager(newMemoActivity editor) {
        editor.findViewById(R.id.pencolor).performClick();
        idle();
        // The tab click and the pager lookup both go through the latest dialog, so the pen button
        // must have just opened the pen dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.emojiTab).performClick();
        idle();
        return dialog.findViewById(R.id.emojis_pager);
    }

    @Test
    public void foodEmojiStampsTheStrokeAndLeadsTheRecentsNextTime() throws Exception {
        Application app = TestSupport.host();
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        // newClick with a null view starts the editor for a result; the intent is taken from the
        // shadow's queue and reused later for a second editor.
        main.newClick(null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity editor = editor(intent);
        editor.findViewById(R.id.tipClose).performClick();
        editor.findViewById(R.id.toolonoff).performClick();

        ViewPager pager = emojiPager(editor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A down touch at (5, 150) on the cake tab switches the pager; idling lets the page change
        // finish before its grid is looked up.
        touch(dialog.findViewById(R.id.emojis_tab_4_cake), MotionEvent.ACTION_DOWN, 5, 150);
        idle();
        GridView all = pager.findViewWithTag("people");
        // Child indexes count from the first visible row, so subtracting getFirstVisiblePosition
        // turns adapter position 315 into the on-screen child to click.
        all.getChildAt(315 - all.getFirstVisiblePosition()).performClick();
        String tomato = new String(Character.toChars(0x1F345));
        assertEquals(tomato, ((TextView) dialog.findViewById(R.id.emoji_text)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekBarPencil)).setProgress(50); // 40 px on a 320 px screen
        dialog.findViewById(R.id.confirm).performClick();
        idle();

        // The drag and the save produce memo 0's drawing file, which is decoded below.
        drag(editor.getWindow().getDecorView(), 60, 150, 160, 0);
        save(editor);

        // A black pen line has no red; the tomato stamps do, about 40 px tall.
        Bitmap drawing = BitmapFactory.decodeFile(new File(app.getFilesDir(), MemoManager.getFileName(0)).getPath());
        // top starts at the height and bottom at -1, so the first red pixel sets both; if no red
        // pixel is found, bottom - top is negative and the span check fails.
        int top = drawing.getHeight(), bottom = -1, opaque = 0;
        for (int y = 0; y < drawing.getHeight(); y++)
            for (int x = 0; x < drawing.getWidth(); x++)
                if (Color.alpha(drawing.getPixel(x, y)) > 0 && Color.red(drawing.getPixel(x, y)) > 150) {
                    top = Math.min(top, y);
                    opaque = Math.max(opaque, Color.alpha(drawing.getPixel(x, y)));
                    // Rows are scanned from top to bottom, so the last matching y is the lowest
                    // red row.
                    bottom = y;
                }
        // For the 40 px stamp set by the seek bar, any span from 31 to 69 rows passes.
        assertTrue("stamp rows " + top + ".." + bottom, bottom - top > 30 && bottom - top < 70);
        assertEquals("the stamps are as opaque as the emoji", 255, opaque);

        // A new editor: the pager opens on the page last used and the recents lead with the tomato.
        newMemoActivity again = editor(intent);
        again.findViewById(R.id.toolonoff).performClick();
        pager = emojiPager(again);
        // Item 1 is the page the cake tab showed in the first editor, restored for the new editor.
        assertEquals(1, pager.getCurrentItem());
        GridView recents = pager.findViewWithTag("recent");
        assertEquals(tomato, ((TextView) recents.getChildAt(0)).getText().toString());
        // The recents tab is chosen and the dialog is cancelled rather than confirmed; the next
        // opening still starts on page 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.emojis_tab_0_recents).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(0, emojiPager(again).getCurrentItem());
    }
}
