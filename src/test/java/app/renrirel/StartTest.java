/*
 * Checks startup: the launcher intent resolves to the main activity, which lists the memo images
 * already on internal storage and starts the help screen on the first launch but not the second. A
 * second test places an external copy of a memo, blocks its move inside with a directory, and
 * checks that the external file survives.
 */
package app.renrirel;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import cyd.renrirel.help.helpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheMemosOnDiskAndShowsHelpOnlyOnce() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, 1700000000000L, 0xFFFF0000);
        TestSupport.writeMemo(app, 1700000100000L, 0xFF0000FF);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RenrirelActivity.class.getName(), launch.getComponent().getClassName());
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class, launch).setup().get();

        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Newest first, labelled with its date.
        TextView label = grid.getAdapter().getView(0, null, grid).findViewById(R.id.textpart);
        // The newest memo's label must contain its year; the message shows the actual label if it
        // does not.
        assertTrue(label.getText().toString(), label.getText().toString().contains("2023"));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer offers six rows.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals(helpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second launch shares the stored state of the first, so no help screen is started this
        // time.
        RenrirelActivity again = Robolectric.buildActivity(RenrirelActivity.class, launch).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aMemoOnTheSdCardIsKeptWhenItCannotBeMovedIn() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, 1700000000000L, 0xFFFF0000);
        File sd = new File(app.getExternalFilesDir(null), "1700000000000.png");
        Files.write(sd.toPath(), new byte[]{1});
        // A folder where the moved copy belongs makes the copy fail.
        assertTrue(new File(app.getFilesDir(), "1700000000000s.png").mkdir());

        TestSupport.launcher();
        // Because the move failed, the external original must still exist.
        assertTrue(sd.exists());
    }
}
