package app.renrirel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests: the device keystore, granted permissions, memos made for a run, and
 * the steps many tests share (running the main looper, starting the editor and the launcher).
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Registers the keystore stand-in, grants storage permission and empties the memo lists that
     * MemoManager keeps in statics and FileProvider's cache of roots, which holds the files folder
     * of the test that first shared (they outlive one test in Robolectric's shared class loader).
     */
    public static Application host() {
        // Providers are JVM-wide: one left by an earlier sandbox holds classes of another loader.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            Class<?> lists = Class.forName("app.renrirel.MemoManager$MemoLists");
            for (Field f : lists.getDeclaredFields()) {
                f.setAccessible(true);
                ((List<?>) f.get(null)).clear();
            }
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /**
     * Writes the file set of one handwriting memo as the editor saves it: drawing, paper
     * background, empty text layer and kind file, all named by the date.
     */
    public static void writeMemo(Context context, long date, int color) throws IOException {
        Bitmap drawing = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(drawing).drawRect(20, 20, 180, 120, paint);
        Bitmap paper = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        paper.eraseColor(0xFFF8F5EE);
        Bitmap text = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.TRANSPARENT);
        png(context, date + ".png", drawing);
        png(context, date + "b.png", paper);
        png(context, date + "t.png", text);
        try (FileOutputStream out = context.openFileOutput(date + "k.txt", Context.MODE_PRIVATE)) {
            out.write(("V001" + RenrirelActivity.HANDWRITING_MEMO).getBytes());
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the editor as the system would and gives its window focus, which sets the memo up. */
    public static newMemoActivity editor(Intent intent) {
        newMemoActivity memo = Robolectric.buildActivity(newMemoActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return memo;
    }

    /** Starts the main screen and takes the first-run help it starts off the queue. */
    public static RenrirelActivity launcher() {
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        idle();
        shadowOf(main).getNextStartedActivity(); // first-run help
        return main;
    }

    /** Taps the editor's save button and lets saveHandler, which saves 100 ms later, run. */
    public static void save(newMemoActivity memo) {
        memo.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Leaves the editor by its exit button, hands the result back and opens the newest memo. */
    public static newMemoActivity exitAndReopen(RenrirelActivity main, Intent start, newMemoActivity memo, int exitId) {
        memo.findViewById(exitId).performClick();
        idle();
        assertTrue(memo.isFinishing());
        shadowOf(main).receiveResult(start, Activity.RESULT_CANCELED, null);
        idle();
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart).performClick();
        return editor(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Drags one finger from (x, y) by (dx, dy) in ten steps. */
    public static void drag(View screen, float x, float y, float dx, float dy) {
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(screen, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** Delivers one single-finger event at (x, y) to view. */
    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The number of pixels of b that are not 0 (transparent black). */
    public static int ink(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) != 0) n++;
        return n;
    }

    private static void png(Context context, String name, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
