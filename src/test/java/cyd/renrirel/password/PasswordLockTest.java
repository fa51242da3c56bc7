/*
 * Exercises the app lock end to end: making a password from the drawer's lock dialog, the lock
 * screen asked for at launch, changing the password, turning the lock off, and the error path when
 * the stored password cannot be checked. Tests either reach the lock through the dialogs or seed
 * it with lockOn. They then start the main screen from the launch intent and build the lock
 * activity from its started-for-result queue. The lock's result reaches the main screen only when
 * deliver hands it over. Each click idles the main looper, and toasts are compared with string
 * resources.
 */
package cyd.renrirel.password;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
    /**
     * Set fresh in setUp before each test and used for files, preferences and the launch intent.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.host();
    }

    @Test
    public void turningTheLockOnSavesTheTypedPasswordAndTheNextStartAsksForIt() {
        RenrirelActivity main = start();
        Dialog lockUp = drawerLockRow(main);
        ToggleButton toggle = lockUp.findViewById(R.id.lockupPassword);
        assertFalse(toggle.isChecked());
        // Switching the toggle on shows the make-password dialog under the tag "dialog".
        click(toggle);
        Dialog make = dialog(main, "dialog");

        // Confirm with empty fields gives the input prompt; two different entries give the check
        // message.
        click(make.findViewById(R.id.confirm_btn));
        assertToast(R.string.passwordinput);
        type(make, R.id.passwordMakeValue1, "2580");
        type(make, R.id.passwordMakeValue2, "2581");
        click(make.findViewById(R.id.confirm_btn));
        assertToast(R.string.passwordcheck);
        // After a mismatch no password.txt exists, so nothing is written until the two entries
        // agree.
        assertFalse(new File(app.getFilesDir(), "password.txt").exists());

        type(make, R.id.passwordMakeValue2, "2580");
        click(make.findViewById(R.id.confirm_btn));
        assertToast(R.string.password_setting_success);
        assertFalse(make.isShowing());
        // On success the change-password row becomes visible; confirming the lock dialog then
        // keeps the lock on for the next start.
        assertEquals(View.VISIBLE, lockUp.findViewById(R.id.changePasswordLayout).getVisibility());
        click(lockUp.findViewById(R.id.confirm_btn));

        Activity lock = startLocked();
        // The password typed at setup opens the lock screen of a new start.
        enter(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenLetsInOnlyTheRightPasswordAndCancelClosesTheApp() {
        lockOn("2580");
        RenrirelActivity main = start();
        Activity lock = lockOf(main);
        // A wrong password gives the mistake toast and leaves the lock open; the right one
        // finishes it, and after its result is delivered the main screen keeps running.
        enter(lock, "1111");
        assertToast(R.string.passwordmistake);
        assertFalse(lock.isFinishing());
        enter(lock, "2580");
        assertTrue(lock.isFinishing());
        deliver(main, lock);
        assertFalse(main.isFinishing());

        main = start();
        lock = lockOf(main);
        // Cancel finishes the lock with a result that, once delivered, finishes the main screen
        // too.
        click(lock.findViewById(R.id.cancel));
        deliver(main, lock);
        assertTrue(main.isFinishing());

        main = start();
        lock = lockOf(main);
        // A full back press, down then up, ends the lock the same way as cancel.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isFinishing());
        deliver(main, lock);
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordThatCannotBeCheckedLetsTheUserInWithTheFileErrorMessage() throws Exception {
        lockOn("2580");
        // The device lost the signing key (e.g. the files came back from a backup on another phone).
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Deleting this keystore entry leaves the saved password with nothing to check it against.
        keyStore.deleteEntry("cydmemojang");

        RenrirelActivity main = start();
        Activity lock = lockOf(main);
        // Even a wrong password now finishes the lock; the main screen shows the file-error toast
        // and stays open.
        enter(lock, "1111");
        assertTrue(lock.isFinishing());
        deliver(main, lock);
        assertToast(R.string.passwordfileerror);
        assertFalse(main.isFinishing());
    }

    @Test
    public void changingThePasswordNeedsTheCurrentOneAndTwoMatchingNewOnes() {
        lockOn("2580");
        RenrirelActivity main = start();
        lockOf(main);
        Dialog lockUp = drawerLockRow(main);
        assertTrue(((ToggleButton) lockUp.findViewById(R.id.lockupPassword)).isChecked());
        // The change dialog is found under the tag "changePW".
        click(lockUp.findViewById(R.id.changePassword));
        Dialog change = dialog(main, "changePW");

        // Steps in order: wrong current password gives passworderror; the right one with empty new
        // fields gives passwordinput; new values 9999 and 9998 give passwordcheck; two matching
        // values succeed and close the dialog.
        type(change, R.id.passwordChangeValue1, "1111");
        click(change.findViewById(R.id.confirm_btn));
        assertToast(R.string.passworderror);
        type(change, R.id.passwordChangeValue1, "2580");
        click(change.findViewById(R.id.confirm_btn));
        assertToast(R.string.passwordinput);
        type(change, R.id.passwordChangeValue2, "9999");
        type(change, R.id.passwordChangeValue3, "9998");
        click(change.findViewById(R.id.confirm_btn));
        assertToast(R.string.passwordcheck);
        type(change, R.id.passwordChangeValue3, "9999");
        click(change.findViewById(R.id.confirm_btn));
        assertToast(R.string.passwordchangesuccess);
        assertFalse(change.isShowing());

        // After the change the old password is refused and the new one lets the user in.
        Activity lock = startLocked();
        enter(lock, "2580");
        assertToast(R.string.passwordmistake);
        enter(lock, "9999");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void turningTheLockOffMeansNoLockScreenAtTheNextStart() {
        lockOn("2580");
        RenrirelActivity main = start();
        lockOf(main);
        Dialog lockUp = drawerLockRow(main);
        // Clicking the checked toggle turns it off and hides the change-password row.
        click(lockUp.findViewById(R.id.lockupPassword));
        assertEquals(View.GONE, lockUp.findViewById(R.id.changePasswordLayout).getVisibility());
        click(lockUp.findViewById(R.id.confirm_btn));
        assertFalse(lockUp.isShowing());

        // The next start asks for no activity with a result, so no lock screen is shown.
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    public void closingTheMakePasswordDialogOtherwiseThanByConfirmLeavesTheLockOff() {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<RenrirelActivity> controller = Robolectric.buildActivity(RenrirelActivity.class).setup();
        ToggleButton toggle = drawerLockRow(controller.get()).findViewById(R.id.lockupPassword);
        click(toggle);
        dialog(controller.get(), "dialog").cancel();   // back, or a touch outside
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the make dialog switches the toggle back off.
        assertFalse(toggle.isChecked());

        click(toggle);
        // After recreate both dialogs are found again by tag; cancel_btn on the restored make
        // dialog must still clear the restored toggle.
        RenrirelActivity rotated = controller.recreate().get();
        click(dialog(rotated, "dialog").findViewById(R.id.cancel_btn));
        assertFalse(((ToggleButton) dialog(rotated, "password_dialog").findViewById(R.id.lockupPassword)).isChecked());
    }

    @Test
    public void emptyPasswordFileTakesTheFileErrorPath() throws Exception {
        lockOn("2580");
        // A zero-byte password file must give PASSWORD_FILE_ERROR rather than a match or a
        // mismatch.
        Files.write(new File(app.getFilesDir(), "password.txt").toPath(), new byte[0]);
        // Off the test's thread, so that a read that never ends fails the test.
        assertEquals(PasswordStore.PASSWORD_FILE_ERROR, (int) CompletableFuture.supplyAsync(
                () -> new PasswordStore().comparePassword(app, "1111")).get(20, TimeUnit.SECONDS));
    }

    /**
     * The test expects false from savePasswordToFile here; the preference saved next is what a
     * later start reads to ask for the lock.
     */
    private void lockOn(String password) {
        assertFalse(new PasswordStore().savePasswordToFile(app, password));
        new LockPreferences(app).saveLockUpSharedPreference(true, false);
    }

    private RenrirelActivity start() {
        // Each call builds a new main activity from the package's launch intent, so every call
        // acts as a fresh start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(RenrirelActivity.class, launch).setup().get();
    }

    /** Starts the app and returns the lock screen it asked for. */
    private Activity startLocked() {
        return lockOf(start());
    }

    /** Empties the started-activity queue (help may be there too) and builds the lock screen from it. */
    private Activity lockOf(RenrirelActivity main) {
        Intent lock = null;
        // Drains every queued start-for-result; if several lock intents are queued, the last one
        // is used, and each must carry request code 204.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent().getClassName().equals(lockActivity.class.getName())) {
                assertEquals(204, started.requestCode);
                lock = started.intent;
            }
        }
        // Fails the test when the start asked for no lock screen.
        assertNotNull(lock);
        return Robolectric.buildActivity(lockActivity.class, lock).setup().get();
    }

    /** Hands the finished lock screen's result back to the main screen, as the system does. */
    private static void deliver(RenrirelActivity main, Activity lock) {
        ShadowActivity shadowLock = shadowOf(lock);
        // The lock's own intent is passed as the request so the result matches what the main
        // screen asked for; idling runs whatever handling it posts.
        shadowOf(main).receiveResult(lock.getIntent(), shadowLock.getResultCode(), shadowLock.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog drawerLockRow(RenrirelActivity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 3 is the lock row; a row view built by the adapter is passed as the
        // clicked view.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog(main, "password_dialog");
    }

    private static Dialog dialog(RenrirelActivity main, String tag) {
        // The dialog comes from the DialogFragment found by tag and must be showing; a tag with no
        // fragment throws.
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void enter(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.passwordConfirmValue1)).setText(password);
        click(lock.findViewById(R.id.confirm));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        // Idling after each click lets posted work, such as toasts or dismissals, finish before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(int text) {
        // Compares against the latest toast only, so each check must follow the click that raised
        // that toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
