/*
 * Runs the app once under Robolectric, the way a launcher would, and records what it shows, so the
 * start screen can be checked without a device. The single test seeds memo files and grants the
 * storage permissions. It then starts the manifest's launcher activity, draws its window into a
 * PNG and prints every visible text and image description, plus any activity started next.
 */
package app.renrirel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Security;

import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the manifest's launcher activity, with the storage permission
 * granted. Saves a screenshot to target/screenshot-main.png and prints what the screen shows.
 * Memo files in the folder named by -Drenrirel.files are copied into the app's files folder first.
 * Run with: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void start() throws Exception {
        // Position 1 makes this provider the first one asked for any algorithm, ahead of the
        // platform's own providers.
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String seed = System.getProperty("renrirel.files");
        if (seed != null) {
            // The property must name an existing folder, since listFiles gives null for anything
            // else. Each entry is copied under its bare name, and Files.copy throws if that name
            // already exists in the files folder.
            for (File f : new File(seed).listFiles()) {
                Files.copy(f.toPath(), new File(app.getFilesDir(), f.getName()).toPath());
            }
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create and resume, then makes it
        // visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Tasks the activity posted to the main looper run now, so the screenshot shows their
        // result.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. The qualifiers set a 360 by 640 dp screen,
        // which at xhdpi's two pixels per dp is 720 by 1280 px.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.getName() + ", screenshot: " + png.getAbsolutePath());
        printTexts(decor, "");
        // peek leaves the intent in place; a non-null result means the launcher moved on to
        // another activity during setup.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("It also started: " + next.getComponent().getClassName());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "image: " + view.getContentDescription());
        }
        // Children get the same indent as their parent, so the printout is a flat list in tree
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
