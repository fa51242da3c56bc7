/*
 * Tests memo alarms end to end: setting, changing and deleting them from the main grid, the
 * notification and ringing when one fires, the alarm screen, the drawer's alarm defaults, and
 * registering alarms again after boot or update. Alarms reach the database through
 * RenrirelDbHelper, either through the real time dialog or through store. The test then watches
 * ShadowAlarmManager, keeping only alarms aimed at notiReceiver, and fire delivers one as the
 * system would. Dialogs are found by fragment tag after idling the looper. Target times come from
 * at, relative to today, so no test depends on the calendar date. After a fire the tests read
 * notiReceiver's static ringtone and notification id.
 */
package app.renrirel.alim;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;
import app.renrirel.renrirelDB_Data;

import static app.renrirel.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Memo alarms: set, change and delete from the grid, firing, the alarm screen, defaults, reboot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoAlarmTest {
    /**
     * Names the memo files writeMemo creates and is the file_date the alarms are stored under; the
     * notification's intent carries it back as "filedate".
     */
    private static final long DATE = 1700000000000L;
    private static final int RED = 0xFFFF0000;

    @Test
    public void setChangeAndDeleteAnAlarmFromTheGrid() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, DATE, RED);
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        // Turns on selection mode, so tapping a grid item selects it for the alarm button instead
        // of opening it.
        main.findViewById(R.id.menu_on_off_icon).performClick();
        GridView grid = main.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart).performClick();
        // Taken before the dialog opens; the dialog is expected to start on today's day and the
        // current hour.
        Calendar now = Calendar.getInstance();
        main.findViewById(R.id.menu_alim).performClick();

        Dialog time = dialog(main, "showDialogAlimTime");
        DatePicker datePicker = time.findViewById(R.id.datePicker);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) ((TimePicker) time.findViewById(R.id.timePicker)).getHour());
        // Tomorrow at 9:05 gives exactly one notiReceiver alarm at that minute.
        pick(time, at(1, 9, 5));
        assertAlarmAt(app, at(1, 9, 5));
        // Rows are fetched fresh from the adapter each time, so the badge reflects the data as it
        // is now.
        View badge = grid.getAdapter().getView(0, null, grid).findViewById(R.id.alimImage);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        Dialog option = dialog(main, "ShowDialogAlim");
        // Only checks that the shown time contains the stored minute after the hour.
        assertTrue(((TextView) option.findViewById(R.id.alimTime)).getText().toString().contains(" 9:05)"));
        // Confirming with the default option reopens the time dialog, preset to the stored alarm
        // (minute 5).
        option.findViewById(R.id.yeBtn).performClick();
        time = dialog(main, "showDialogAlimTime");
        assertEquals(5, (int) ((TimePicker) time.findViewById(R.id.timePicker)).getMinute());
        pick(time, at(1, 10, 30));
        // Changing replaces the alarm: still one, now at 10:30.
        assertAlarmAt(app, at(1, 10, 30));

        badge.performClick();
        option = dialog(main, "ShowDialogAlim");
        // Choosing delete and confirming removes the alarm and hides the badge.
        option.findViewById(R.id.radioalim_delete).performClick();
        option.findViewById(R.id.yeBtn).performClick();
        idle();
        assertTrue(memoAlarms(app).isEmpty());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.alimImage).getVisibility());
    }

    @Test
    public void oneCheckedMemoNotificationsFirstAndNoPastTime() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, DATE, RED);
        TestSupport.writeMemo(app, DATE + 1000, RED);
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        main.findViewById(R.id.menu_on_off_icon).performClick();
        View alarmButton = main.findViewById(R.id.menu_alim);
        alarmButton.performClick();
        // With nothing selected the alarm button only shows a toast.
        assertEquals(app.getString(R.string.no_selected_memo), ShadowToast.getTextOfLatestToast());
        GridView grid = main.findViewById(R.id.gridview);
        View first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagepart);
        first.performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagepart).performClick();
        alarmButton.performClick();
        // Two selected memos are refused, because an alarm belongs to one memo.
        assertEquals(app.getString(R.string.select_one_memo_for_alim), ShadowToast.getTextOfLatestToast());

        // Tapping the first again deselects it, so only the memo at index 1 stays selected.
        first.performClick();
        // With notifications off, the permission dialog comes first and the time dialog is not
        // shown yet.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        alarmButton.performClick();
        AlertDialog permission = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alarm_permission_message), shadowOf(permission).getMessage());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("showDialogAlimTime"));
        // Clears earlier starts so the next started activity is the one from the permission
        // button.
        shadowOf(main).clearNextStartedActivities();
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // The time dialog follows the permission step; yesterday at 9:05 is in the past, so a
        // toast is shown and no alarm or badge appears.
        pick(dialog(main, "showDialogAlimTime"), at(-1, 9, 5));
        assertEquals(app.getString(R.string.earlier_than_current_date), ShadowToast.getTextOfLatestToast());
        assertTrue(memoAlarms(app).isEmpty());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.alimImage).getVisibility());
    }

    @Test
    public void aFiredAlarmNotifiesRingsAndShowsTheMemo() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, DATE, RED);
        // Registers the default alarm sound as playable, with ring volume raised, so
        // notiReceiver's ringtone actually plays.
        playableRingtone(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        store(app, at(1, 9, 5));
        fire(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID is a static of notiReceiver set when it posts.
        Notification n = shadowOf(nm).getNotification(notiReceiver.notificationID);
        // The custom content view is inflated into a FrameLayout parent so its text can be read.
        View content = n.contentView.apply(app, new FrameLayout(app));
        String text = ((TextView) content.findViewById(R.id.notification_content)).getText().toString();
        assertTrue(text, text.contains(" 9:05  " + app.getString(R.string.is_memo)));
        assertEquals(app.getString(R.string.see_memo), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.close), n.actions[1].title.toString());
        // Tapping the notification opens the editor on this memo, keyed by "filedate".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(newMemoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DATE, open.getLongExtra("filedate", 0));
        Ringtone ringing = notiReceiver.mRingtone;
        assertTrue(ringing.isPlaying());
        assertTrue(shadowOf(vibrator(app)).isVibrating());

        Intent full = shadowOf(n.fullScreenIntent).getSavedIntent();
        // The full-screen intent starts the alarm screen with this memo's picture.
        ActivityController<alimActivity> screen = Robolectric.buildActivity(alimActivity.class, full).setup();
        ImageView memo = screen.get().findViewById(R.id.memoImage);
        Bitmap shown = ((BitmapDrawable) memo.getDrawable()).getBitmap();
        // writeMemo drew its only coloured shape in red, so red here shows the memo's drawing
        // reached the screen.
        assertEquals(RED, shown.getPixel(10, 10));
        // The home key broadcast, followed by pausing the screen, must stop both sound and
        // vibration.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        screen.pause();
        assertFalse(ringing.isPlaying());
        assertTrue(shadowOf(vibrator(app)).isCancelled());

        alimActivity again = Robolectric.buildActivity(alimActivity.class, full).setup().get();
        again.findViewById(R.id.resetBtn).performClick();
        // A minute on the looper does not close the screen while reset's time dialog is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(again.isFinishing());
        // Two days ahead at 10:30 replaces the alarm and closes the screen.
        pick(dialog(again, "showDialogAlimTime"), at(2, 10, 30));
        assertAlarmAt(app, at(2, 10, 30));
        assertTrue(again.isFinishing());
        alimActivity third = Robolectric.buildActivity(alimActivity.class, full).setup().get();
        // A fresh screen's memo image opens the editor for the same memo.
        third.findViewById(R.id.memoImage).performClick();
        assertEquals(DATE, shadowOf(third).getNextStartedActivity().getLongExtra("filedate", 0));

        fire(app);
        // Re-read because each fire sets a new ringtone in the static.
        ringing = notiReceiver.mRingtone;
        // actions[1] is the close action; sending it silences the alarm and removes the
        // notification.
        shadowOf(nm).getNotification(notiReceiver.notificationID).actions[1].actionIntent.send();
        idle();
        assertFalse(ringing.isPlaying());
        assertNull(shadowOf(nm).getNotification(notiReceiver.notificationID));
    }

    @Test
    public void alarmDefaultsFromTheDrawerApplyToTheNextAlarm() throws Exception {
        Application app = TestSupport.host();
        TestSupport.writeMemo(app, DATE, RED);
        // This URI stands for the user's pick from the ringtone picker; it is registered as
        // playable so its title resolves.
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        playableRingtone(app, picked);
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer item 2 opens the alarm defaults dialog.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        Dialog config = dialog(main, "dialogConfigAlim");

        TextView sound = config.findViewById(R.id.soundKindBtn);
        sound.performClick();
        // The sound button starts the system ringtone picker; the result fills in the picked
        // sound's title.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(main).receiveResult(picker, RenrirelActivity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(RingtoneManager.getRingtone(app, picked).getTitle(app), sound.getText().toString());
        // Turns sound off, so the fired alarm below creates no ringtone even though a sound is
        // stored.
        config.findViewById(R.id.soundToggleButton).performClick();
        config.findViewById(R.id.vibrationCountBtn).performClick();
        Dialog count = dialog(main, "dialog");
        // Two presses take the count shown to 5.
        count.findViewById(R.id.plus).performClick();
        count.findViewById(R.id.plus).performClick();
        count.findViewById(R.id.confirm_btn).performClick();
        assertEquals("5" + app.getString(R.string.hoi), ((TextView) config.findViewById(R.id.vibrationCountBtn)).getText().toString());
        config.findViewById(R.id.confirm_btn).performClick();
        // The chosen sound is kept in preferences while sound is off.
        assertEquals(picked.toString(), new AlimPreferences(app).readSoundKindSharedPreference());

        store(app, at(1, 9, 5));
        fire(app);
        // Sound is off, so no ringtone is made; vibration still runs, with an 11-entry pattern.
        assertNull(notiReceiver.mRingtone);
        assertEquals(11, shadowOf(vibrator(app)).getPattern().length);
        // Vibration stops exactly at the one-minute mark: still on after 59 s, cancelled after 60
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(shadowOf(vibrator(app)).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(vibrator(app)).isCancelled());
    }

    @Test
    public void bootAndUpdateRegisterTheStoredAlarmsAgain() throws Exception {
        Application app = TestSupport.host();
        // The receivers hand the work to WorkManager, which needs its startup provider run first.
        startWorkManager();
        store(app, at(1, 9, 5));
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Cancels the registered alarm, so its return proves the broadcast registered it
            // again.
            am.cancel(memoAlarms(app).get(0).operation);
            app.sendBroadcast(new Intent(action));
            // The work runs on WorkManager's threads, so this polls in real time for up to 20 s,
            // idling the main looper each pass, and stops as soon as the alarm is back.
            for (long end = System.currentTimeMillis() + 20000;
                 memoAlarms(app).isEmpty() && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(10);
            }
            assertAlarmAt(app, at(1, 9, 5));
        }
        // Below API 31 the receivers start alimIntentService instead.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.cancel(memoAlarms(app).get(0).operation);
        // Runs the service's work directly and synchronously, with no looper polling.
        Robolectric.buildIntentService(alimIntentService.class, new Intent()).create().handleIntent();
        assertAlarmAt(app, at(1, 9, 5));
    }

    @Test
    @Config(shadows = NoExactAlarms.class)
    public void anAlarmIsRegisteredWithoutTheExactAlarmPermission() {
        Application app = TestSupport.host();
        // Even when setAlarmClock throws, storing must still leave one alarm at that minute.
        store(app, at(1, 9, 5));
        assertAlarmAt(app, at(1, 9, 5));
    }

    /** The device's part from API 31 on: exact alarms need a permission the user can revoke. */
    @Implements(AlarmManager.class)
    public static class NoExactAlarms extends ShadowAlarmManager {
        @Implementation
        protected void setAlarmClock(AlarmManager.AlarmClockInfo info, PendingIntent operation) {
            // Only setAlarmClock is replaced; every other AlarmManager call still goes to
            // ShadowAlarmManager.
            throw new SecurityException("no exact alarm permission");
        }
    }

    private static Dialog dialog(FragmentActivity activity, String tag) {
        // Idling first commits pending fragment transactions; without it the tag lookup returns
        // null and getDialog throws.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Today plus days at hour:minute:00. */
    private static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // add rolls over months and years; e.g. at(1, 9, 5) on the 31st gives the next month's 1st
        // at 09:05:00.000, and a negative day count goes back.
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Sets the time dialog's pickers as a user would and confirms. */
    private static void pick(Dialog time, Calendar c) {
        ((DatePicker) time.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = time.findViewById(R.id.timePicker);
        // Months are zero-based in both Calendar and DatePicker.updateDate, so they pass through
        // unchanged.
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        // Confirming runs the dialog's own listener, which stores the alarm.
        time.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarms that broadcast to notiReceiver (WorkManager keeps one of its own). */
    private static List<ShadowAlarmManager.ScheduledAlarm> memoAlarms(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(context).getScheduledAlarms()) {
            // Matches the class of the saved intent's component, so WorkManager's own alarm is
            // left out; every alarm is assumed to carry an explicit component.
            if (notiReceiver.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) list.add(a);
        }
        return list;
    }

    /** Exactly one alarm, at that minute (the scheduler keeps the clock's milliseconds). */
    private static void assertAlarmAt(Context context, Calendar c) {
        List<ShadowAlarmManager.ScheduledAlarm> list = memoAlarms(context);
        assertEquals(1, list.size());
        // Whole seconds compared: 09:05:00.000 and a scheduled 09:05:00.437 both divide to the
        // same value.
        assertEquals(c.getTimeInMillis() / 1000, list.get(0).triggerAtTime / 1000);
    }

    /** Stores an alarm for the memo DATE as the time dialog's listener does. */
    private static void store(Context context, Calendar c) {
        renrirelDB_Data data = new renrirelDB_Data();
        data.file_date = DATE;
        data.alim_on_off = true;
        data.alim_year = c.get(Calendar.YEAR);
        data.alim_month = c.get(Calendar.MONTH);
        // Month stays zero-based, as in Calendar.
        data.alim_day = c.get(Calendar.DAY_OF_MONTH);
        data.alim_am_pm = c.get(Calendar.AM_PM);
        // Stores a 12-hour clock with AM_PM: 9:05 becomes hour 9 AM, and 0:30, where HOUR is 0,
        // becomes hour 12 AM.
        data.alim_hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        data.alim_minute = c.get(Calendar.MINUTE);
        // Opens the same database name and version the app's code uses here; INSERTDB writes the
        // row and registers its alarm.
        new RenrirelDbHelper(context, "renrirelDB.db", null, 2)
                .accessRenrirelDBandSetAlarm(RenrirelDbHelper.INSERTDB, data);
    }

    /** The system's part: the alarm's time comes and its broadcast is sent. */
    private static void fire(Context context) {
        // Fires the first notiReceiver alarm; idling then runs the broadcast it sends.
        alarms(context).fireAlarm(memoAlarms(context).get(0));
        idle();
    }

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** The device's part: a sound at that address that the media player can play, volume up. */
    private static void playableRingtone(Context context, Uri uri) {
        // Duration 1000 ms and no preparation delay, so the media player can prepare and play this
        // URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * The system creates the manifest's androidx.startup provider when the process starts, which
     * Robolectric leaves out; WorkManager and AppInitializer keep their instances in statics that
     * outlive a test in Robolectric's shared class loader, so they are emptied first.
     */
    private static void startWorkManager() throws Exception {
        // Nulled so WorkManager and AppInitializer build fresh instances for this test's
        // application.
        String[][] statics = {{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                {"androidx.startup.AppInitializer", "sInstance"}};
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Creating the provider runs the initializers the manifest registers, as process start
        // would.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }
}
