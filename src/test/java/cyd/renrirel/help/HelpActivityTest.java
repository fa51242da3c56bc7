/*
 * Checks that the drawer row at position 5 starts helpActivity. In that activity, each horizontal
 * swipe on the ViewFlipper moves one page and wraps around four pages, and the progress image
 * follows the page. The close button finishes the activity.
 */
package cyd.renrirel.help;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Down and up carry the same time and y, so only the x travel (250 px either way in the test)
     * decides which way the flipper turns.
     */
    private static void swipe(ViewFlipper flipper, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static void assertPage(helpActivity help, int page, int progress) {
        assertEquals(page, ((ViewFlipper) help.findViewById(R.id.viewFlipper)).getDisplayedChild());
        ImageView image = help.findViewById(R.id.helpProgress);
        // getCreatedFromResId names the resource the shown drawable was loaded from, which
        // identifies the progress image.
        assertEquals(progress, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerRowOpensHelpWhoseSwipesCycleFourPagesAndCloseFinishes() {
        TestSupport.host();
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        // Clears anything started during launch, so the next started activity is the one the
        // drawer click asked for.
        shadowOf(main).clearNextStartedActivities();
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 5, 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(helpActivity.class.getName(), intent.getComponent().getClassName());

        helpActivity help = Robolectric.buildActivity(helpActivity.class, intent).setup().get();
        ViewFlipper flipper = help.findViewById(R.id.viewFlipper);
        int[] progress = {R.drawable.help_progress1, R.drawable.help_progress2,
                R.drawable.help_progress3, R.drawable.help_progress4};
        // Leftward swipes from page 0 visit 1, 2, 3 and then 0 again; i % 4 gives the expected
        // page, e.g. i = 4 gives page 0 and progress1.
        for (int i = 1; i <= 4; i++) {
            swipe(flipper, 300, 50);
            assertPage(help, i % 4, progress[i % 4]);
        }
        // A rightward swipe from page 0 wraps backwards to the last page, 3.
        swipe(flipper, 50, 300);
        assertPage(help, 3, progress[3]);

        help.findViewById(R.id.x).performClick();
        // Idling runs any work the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }
}
