/*
 * Full-screen alarm screen for one memo, opened with the memo record in the "dbData" extra.
 * onCreate takes a ten-minute partial wake lock, turns the screen on over the lock screen, shows
 * the memo image and posts a runnable that leaves a notification and closes the screen after one
 * minute. The close image, the memo image, back, home, the one-minute timeout and onDestroy each
 * call workAfterAppStop, which cancels that runnable, stops the alarm through notiReceiver and
 * releases the wake lock. The reset button opens AlimTimeDialog, and its result comes back through
 * setAlimTime to update the stored alarm.
 */
package app.renrirel.alim;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.renrirelDB_Data;
import app.renrirel.newMemoActivity;
import cyd.memojang.etc.HomeKeyWatcher;

public class alimActivity extends FragmentActivity
        implements AlimTimeDialog.OnAlimTimeSetListener {
    private PowerManager.WakeLock wl;
    /**
     * Its handleMessage does nothing; it is used only to post the one-minute runnable with a
     * delay.
     */
    private static final class OneMinuteHandler extends Handler {
        public OneMinuteHandler() {}

        @Override
        public void handleMessage(Message msg) {}
    }
    /**
     * Static, so it outlives each activity instance; workAfterAppStop removes the runnable so it
     * does not run for a screen already closed.
     */
    public static OneMinuteHandler oneMinuteHandler = new OneMinuteHandler();
    renrirelDB_Data DB = null;
    RenrirelDbHelper renrirelDB;
    public static boolean defaultSoundOnOff;
    public static String defaultSoundKind;
    public static boolean defaultVibrationOnOff;
    public static int defaultVibrationCount;

    /**
     * True from onCreate until the first window focus, when the alarm notification is cancelled
     * once.
     */
    boolean onCreated = false;
    boolean onHomePressed = false;
    /**
     * Set by workAfterAppStop so onDestroy does not repeat the cleanup; reset to false at the end
     * of onCreate.
     */
    boolean isRun_workAfterAppStop = false;
    HomeKeyWatcher mHomeWatcher;

    /**
     * True when the device runs the given API level or a newer one.
     */
    public static boolean fromSDK(int verCode) {
        return Build.VERSION.SDK_INT >= verCode;
    }

    public static final String DEFAULTSOUND = "default_alim_sound";

    @SuppressLint("NewApi")
    private void notifyMessage(String msg) {

        SharedPreferences preferences = getSharedPreferences("noticount",Context.MODE_PRIVATE);
        int notiCount = preferences.getInt("count",0);
        notiCount++;

        Intent alimIntent = new Intent(this, newMemoActivity.class);
        alimIntent.putExtra("filedate", DB.file_date);

        // With request code 0 and FLAG_UPDATE_CURRENT, an earlier pending intent of this kind gets
        // the new extras, so a tap opens the latest memo's date.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alimIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "renrirel_noti";

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.renrirel)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setNumber(notiCount)
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (fromSDK(Build.VERSION_CODES.O)) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // this runs on every timeout.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(channel);

        } else {
            // below API 26 there is no channel, so the app name is shown as the title
            nBuilder.setContentTitle(getString(R.string.app_name));
        }

        // Fixed id 1, so each timeout notification replaces the previous one instead of adding
        // another.
        mNotificationManager.notify(1, nBuilder.build());

        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("count",notiCount);
        edit.apply();
    }



    // runs one minute after the alarm screen opens: leaves a notification and closes the screen
    public final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Runs only if no exit path has removed this runnable first; getContent builds the
            // text from the memo record.
            notifyMessage(notiReceiver.getContent(alimActivity.this,DB));
            workAfterAppStop();
            finish();
        }
    };

    ImageView memoImage;

    /**
     * Cleanup shared by the exit paths; the wake lock is released only while it is still held, so
     * a second call does not release it again.
     */
    private void workAfterAppStop() {
        isRun_workAfterAppStop = true;

        oneMinuteHandler.removeCallbacks(runnable);
        notiReceiver.alarmStop();
        if(wl!=null && wl.isHeld()){
            try {
                // A RuntimeException from release is ignored so that closing continues.
                wl.release();
            }catch (RuntimeException ignore){}
        }
    }

    @Override
    public void onBackPressed() {
        workAfterAppStop();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancels notiReceiver's pending alarmStopRunnable so it does not run while this screen is
        // open.
        if(notiReceiver.ringStopHandler != null) {
            notiReceiver.ringStopHandler.removeCallbacks(notiReceiver.alarmStopRunnable);
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "renrirel:alim");
        // 10*60*1000 = 600,000 ms; the lock is released by itself after ten minutes if no exit
        // path has released it first.
        wl.acquire(10*60*1000L /*10 minutes*/);


        // show the alarm screen over the lock screen and turn the screen on
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        try {

            // With the keyguard up, the dismiss-keyguard and show-when-locked flags are added;
            // otherwise the window is made non-touch-modal instead.
            if (km.inKeyguardRestrictedInputMode()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        } catch (NullPointerException ne) {
            // If the KeyguardManager is null, the flag set for the locked screen is used.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }



        setContentView(R.layout.activity_alim);

        // Used by the reset path, which reads the memo back and later writes the new alarm through
        // it.
        renrirelDB = new RenrirelDbHelper(this, "renrirelDB.db", null, RenrirelDbHelper.VERSION);

        ImageView xImage = findViewById(R.id.xImage);
        xImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workAfterAppStop();
                finish();
            }
        });

        memoImage = findViewById(R.id.memoImage);
        // Stops the alarm and opens the memo editor for the same file date before closing this
        // screen.
        memoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workAfterAppStop();
                Intent intent = new Intent(alimActivity.this, newMemoActivity.class);
                intent.putExtra("filedate", DB.file_date);
                startActivity(intent);
                finish();
            }
        });

        Button reSetBtn = findViewById(R.id.resetBtn);
        reSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-minute close would otherwise shut the screen while a new time is chosen.
                oneMinuteHandler.removeCallbacks(runnable);
                notiReceiver.alarmStop();

                // Reads the saved record by file date rather than using the extra, so the dialog
                // starts from the alarm as currently stored; this local DB hides the field of the
                // same name.
                renrirelDB_Data DB = renrirelDB.readRenrirelDB(alimActivity.this.DB.file_date);

                AlimTimeDialog dialog = AlimTimeDialog.newInstance();

                Bundle args = new Bundle();
                // The kind comes back unchanged through setAlimTime and is passed to
                // accessRenrirelDBandSetAlarm.
                args.putInt("kind", RenrirelDbHelper.UPDATEDB);
                args.putInt("id", DB.id);
                args.putLong("filedate", DB.file_date);
                args.putInt("year", DB.alim_year);
                args.putInt("month", DB.alim_month);
                args.putInt("day", DB.alim_day);
                args.putInt("am_pm", DB.alim_am_pm);
                args.putInt("hour", DB.alim_hour);
                args.putInt("minute", DB.alim_minute);

                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "showDialogAlimTime");
            }
        });

        // The click handlers above read this.DB, which is assigned only here; they run after
        // onCreate returns, so it is set by then. The activity must be started with extras, or
        // this throws NullPointerException.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        this.DB = bundle.getParcelable("dbData");

        // Without a bitmap for the memo, the nofile drawable is shown instead.
        Bitmap bitmap = notiReceiver.getMemoBitmap(this, DB);
        if(bitmap != null) {
            memoImage.setImageBitmap(bitmap);
        }else{
            memoImage.setImageResource(R.drawable.nofile);
        }

        // 1000*60 = 60,000 ms, so the screen closes itself one minute after opening unless an exit
        // path has removed the runnable.
        oneMinuteHandler.postDelayed(runnable, 1000 * 60);

        // A home press only sets a flag here; onPause acts on it, since the activity is paused
        // after the press.
        mHomeWatcher = new HomeKeyWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                onHomePressed = true;
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
        onCreated = true;
        isRun_workAfterAppStop=false;
    }



    @Override
    protected void onDestroy() {
        // Skips the cleanup when the path that finished the activity has already done it.
        if(!isRun_workAfterAppStop) {
            workAfterAppStop();
        }
        super.onDestroy();
        if(mHomeWatcher != null) mHomeWatcher.stopWatch();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Cancels the ringing alarm's notification once, on the first focus after onCreate, and
        // not on later refocuses.
        if(hasFocus && onCreated) {
            onCreated = false;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notiReceiver.notificationID);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Home leaves the activity alive but stops the alarm, the wake lock and the timeout.
        if(onHomePressed){
            workAfterAppStop();
            onHomePressed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setAlimTime(int kind, int id, long fileDate, int year, int month, int day, int am_pm, int hour, int minute) {
        renrirelDB_Data DB = new renrirelDB_Data();
        DB.id = id;
        DB.file_date = fileDate;
        DB.alim_on_off = true;
        DB.alim_year = year;
        DB.alim_month = month;
        DB.alim_day = day;
        DB.alim_am_pm = am_pm;
        DB.alim_hour = hour;
        DB.alim_minute = minute;

        renrirelDB.accessRenrirelDBandSetAlarm(kind, DB);

        int h = AlarmScheduler.getHour(DB.alim_am_pm, DB.alim_hour);
        String strMinute = DB.alim_minute > 9 ? DB.alim_minute + "" : "0" + DB.alim_minute + "";
        // Shows the month plus one and pads the minute: month 2, day 4, hour 8 and minute 5 give
        // "3.4.  8:05" after the year.
        String alimTime = DB.alim_year + "." + (DB.alim_month + 1) + "." + DB.alim_day + ".  " + h + ":" + strMinute + "  ";

        String txt = alimTime +  this.getResources().getString(R.string.complete_reset_alim);

        Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Closes the screen once the alarm is reset; onDestroy then runs the remaining cleanup.
        finish();
    }
}
