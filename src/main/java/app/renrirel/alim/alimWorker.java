/*
 * Registers the alarms again for memos whose alarm is on, as WorkManager work that bootReceiver
 * enqueues on API 31 and later. doWork asks to run in the foreground with a registering
 * notification, then reads each memo row whose alarm flag is 1. Each row is converted through the
 * helper and registered with AlarmScheduler.setAlarmMessage. It then closes the cursor and
 * database and reports success, including when scheduling threw a SecurityException.
 */
package app.renrirel.alim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.renrirel.R;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.renrirelDB_Data;
import app.renrirel.newMemoActivity;

public class alimWorker extends Worker {
    /**
     * Same channel id and notification id as alimIntentService, so both post to the same channel.
     */
    final String CHANNEL_ID = "renrirel_alarm_channel_id";
    static final int NOTIFICATION_ID = 1000;

    public alimWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private void createChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = "\uc54c\ub78c \ub4f1\ub85d";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @NonNull
    private ForegroundInfo createForegroundInfo(@NonNull String progress) {
        Context context = getApplicationContext();

        // Channels exist only from API 26; createChannel repeats this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel(context);
        }

        Intent alimIntent = new Intent(context, newMemoActivity.class);

        // FLAG_IMMUTABLE is set because API 31 and later require a mutability flag on pending
        // intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, alimIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.renrirel)
                .setContentText(context.getString(R.string.registing_alim))
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();

        // setForegroundAsync uses this id and notification to show the worker while it runs.
        return new ForegroundInfo(NOTIFICATION_ID, notification);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The returned future is not awaited; the work goes on while the system promotes the
        // worker.
        setForegroundAsync(createForegroundInfo("Handwritten Notepad"));

        Context context = getApplicationContext();

        RenrirelDbHelper dbHelper = new RenrirelDbHelper(context, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM renrirel  WHERE alim_on_off = 1", null);

        // register every memo alarm again
        AlarmScheduler alimScheduler = new AlarmScheduler(context);
        if (cursor != null) {
            cursor.moveToFirst();
            // A SecurityException from scheduling ends the loop and is swallowed, leaving later
            // rows unregistered in this run.
            try {
                do{
                    renrirelDB_Data DB = dbHelper.readDBFromCursor_Renrirel(cursor);

                    if (DB.alim_on_off) {
                        alimScheduler.setAlarmMessage(DB);
                    }
                } while (cursor.moveToNext());
            }
            catch (SecurityException se){
            }
            cursor.close();
        }

        db.close();
        dbHelper.close();

        // Success is reported even if the loop ended early.
        return Result.success();
    }
}
