/*
 * Registers the alarms again for memos whose alarm is on; bootReceiver starts it below API 31.
 * onHandleIntent first goes to the foreground with a notification, then queries the renrirel table
 * for rows with alim_on_off = 1. Each row becomes a renrirelDB_Data through the helper and goes to
 * AlarmScheduler.setAlarmMessage. Afterwards the cursor and database are closed and the foreground
 * notification is removed.
 */
package app.renrirel.alim;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.renrirel.R;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.renrirelDB_Data;
import app.renrirel.newMemoActivity;

public class alimIntentService extends IntentService {
    final String CHANNEL_ID = "renrirel_alarm_channel_id";
    static final int NOTIFICATION_ID = 1000;

    public alimIntentService() {
        super("alimIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Comes first because a service started with startForegroundService must call
        // startForeground promptly or the system stops it.
        startForeground(NOTIFICATION_ID, getNotification(getString(R.string.registing_alim)));

        RenrirelDbHelper dbHelper = new RenrirelDbHelper(this, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        Cursor cursor = db.rawQuery("SELECT * FROM renrirel  WHERE alim_on_off = 1", null);

        // register every memo alarm again
        AlarmScheduler alimScheduler = new AlarmScheduler(this);
        // A SecurityException from scheduling ends the loop and is swallowed, so the rows after it
        // are not registered in this run.
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                do{
                    renrirelDB_Data DB = dbHelper.readDBFromCursor_Renrirel(cursor);

                    // Checks the flag again on the row data, even though the query already selects
                    // only rows with the alarm on.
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
        // Removes the registering notification when the pass over the rows has finished.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = "\uc54c\ub78c \ub4f1\ub85d";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    @SuppressLint("NewApi")
    private Notification getNotification (String content) {
        // The channel is created before building, and its id is the same as in alimWorker; a tap
        // opens newMemoActivity without a file date.
        createNotificationChannel();
        Intent alimIntent = new Intent(this, newMemoActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alimIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.renrirel)
                .setContentText(content)
                .setContentIntent(pendingIntent);

        return builder.build();
    }
}
