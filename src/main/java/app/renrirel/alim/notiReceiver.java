/*
 * Receives the alarm broadcast that AlarmScheduler schedules and posts a high-priority alarm
 * notification for the memo carried in the "dbData" extra. It then reads the saved sound and
 * vibration preferences into alimActivity's static fields and starts vibration and a ringtone. The
 * vibrator and ringtone are kept in static fields so alarmStop, run 60 seconds later through the
 * handler or called from elsewhere, can stop them. getContent and getMemoBitmap build the text and
 * the image shown for a memo.
 */
package app.renrirel.alim;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bitmap.BitmapUtils;
import app.renrirel.RenrirelActivity;
import app.renrirel.R;
import app.renrirel.renrirelDB_Data;
import app.renrirel.newMemoActivity;

import java.io.File;

public class notiReceiver extends BroadcastReceiver {
    public static final String channelID = "alim_noti";
    /**
     * A single fixed id, so a new alarm's notification replaces the previous one rather than
     * adding another.
     */
    public static final int notificationID = 40001;
    public static Vibrator mVibrator;
    public static Ringtone mRingtone;
    public static RingStopHandler ringStopHandler = new RingStopHandler();
    public static final Runnable alarmStopRunnable = new Runnable() {
        @Override
        public void run() {
            alarmStop();
        }
    };

    /**
     * Clearing the fields lets the next alarm create fresh objects, and it is what allows the
     * ringtone guard in notifyMessage to pass again.
     */
    public static void alarmStop() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * NotificationChannel exists only from API 26 on, so callers must check the version, as
     * notifyMessage does. Creating a channel whose id already exists does not replace its
     * importance.
     */
    public static void createNotificationChannel(Context context, String id, int importance, int nameResId, int descResId) {
        CharSequence name = context.getString(nameResId);
        String description = context.getString(descResId);

        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.setLightColor(Color.GRAY);
        channel.enableLights(true);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public static String getContent(Context context, renrirelDB_Data data) {
        int hour = AlarmScheduler.getHour(data.alim_am_pm, data.alim_hour);
        // The month is stored zero-based and shown plus one, and the hour is converted to 24-hour.
        // Only the minute is zero-padded, e.g. month 4, PM 3, minute 7 gives "5", "15:07".
        String info = data.alim_year + "." + (data.alim_month + 1) + "." + data.alim_day + ".  " + hour + ":" + (data.alim_minute > 9 ? "" : "0") + data.alim_minute + "  ";
        return info + context.getResources().getString(R.string.is_memo);
    }

    /**
     * Looks for "<file_date>s.png" in the app's files directory. If that file is missing, cannot
     * be decoded or runs out of memory while decoding, it falls back to
     * BitmapUtils.getOverlayBitmap on "<file_date>.png". It returns null only when data is null.
     */
    public static Bitmap getMemoBitmap(Context context, renrirelDB_Data data) {
        if (data != null) {
            String fileTitle = data.file_date + "s.png";
            String path = context.getFilesDir().getAbsolutePath() + "/" + fileTitle;

            File file = new File(path);
            if (file.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);

                    if (originalBitmap == null) {
                        originalBitmap = BitmapUtils.getOverlayBitmap(data.file_date + ".png", context, 6, false);
                    }

                    return originalBitmap;
                } catch (OutOfMemoryError err) {
                }
            }

            return BitmapUtils.getOverlayBitmap(data.file_date + ".png", context, 6, false);
        }

        return null;
    }

    private void notifyMessage(Context context, renrirelDB_Data data) {
        Intent noti_intent = new Intent(context, alimActivity.class);
        noti_intent.putExtra("dbData",new renrirelDB_Data(data));
        noti_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT swaps in this memo's
        // extras. The input intent below uses FLAG_CANCEL_CURRENT, which instead invalidates the
        // previous PendingIntent.
        PendingIntent noti_pending_intent = PendingIntent.getActivity(context, 0, noti_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent input_intent = new Intent(context, newMemoActivity.class);
        input_intent.putExtra("filedate", data.file_date);
        input_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent input_pending_intent = PendingIntent.getActivity(context, 0, input_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Action seeMemoAction =
                new NotificationCompat.Action(null, context.getString(R.string.see_memo), noti_pending_intent);

        Intent closeIntent = new Intent(context, closeNotiReceiver.class);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action closeAction =
                new NotificationCompat.Action(null, context.getString(R.string.close), closePendingIntent);

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.noti_content);
        String full_content = getContent(context, data);
        notificationLayout.setTextViewText(R.id.notification_content, full_content);

        // Tapping the body opens newMemoActivity for this memo, while the full-screen intent and
        // the "see memo" action both open alimActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.renrirel)
                .setWhen(System.currentTimeMillis())
                .addAction(seeMemoAction)
                .addAction(closeAction)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayout)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(input_pending_intent)
                .setFullScreenIntent(noti_pending_intent, true);

        // From O on, the channel is created before notify because posting needs it. On older
        // versions there is no channel, so a fixed title is set instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            createNotificationChannel(context, channelID, NotificationManager.IMPORTANCE_HIGH, R.string.alim_channel, R.string.alim_channel);
        else
            builder.setContentTitle("손글씨 메모장");

        NotificationManagerCompat.from(context).notify(notificationID, builder.build());

        // Preferences are read fresh on each alarm, so changes take effect at the next firing
        // without rescheduling.
        AlimPreferences preferences = new AlimPreferences(context);
        alimActivity.defaultSoundOnOff = preferences.readSoundSharedPreference();
        alimActivity.defaultSoundKind = preferences.readSoundKindSharedPreference();
        alimActivity.defaultVibrationOnOff = preferences.readVibrationSharedPreference();
        alimActivity.defaultVibrationCount = preferences.readVibrationCountSharedPreference();

        if (alimActivity.defaultVibrationOnOff) {
            // The pattern is a 0 ms delay followed by alternating one-second buzz and one-second
            // pause pairs. A count of 3 gives size 6 and seven entries: three buzzes. The -1
            // repeat index plays it once.
            int size = alimActivity.defaultVibrationCount * 2;
            long[] vibrationPattern = new long[size + 1];
            vibrationPattern[0] = 0;
            for(int i = 1; i <= size; i++) {
                vibrationPattern[i] = 1000;
            }
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    mVibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1), audioAttributes);
                } else {
                    mVibrator.vibrate(vibrationPattern, -1);
                }
            }
        }

        // While an earlier alarm's ringtone is still held in mRingtone, no second one is started.
        if (alimActivity.defaultSoundOnOff && mRingtone == null) {
            Uri alarmSound = null;
            // The DEFAULTSOUND marker selects the user's alarm tone, falling back to the default
            // alarm URI and then to the default notification URI. Any other value is parsed as a
            // URI.
            if (alimActivity.defaultSoundKind.equals(alimActivity.DEFAULTSOUND)) {
                alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                if (alarmSound == null) {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (alarmSound == null) {
                        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
            } else {
                try {
                    alarmSound = Uri.parse(alimActivity.defaultSoundKind);
                } catch (NullPointerException e) {
                    alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                    if (alarmSound == null) {
                        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        if (alarmSound == null) {
                            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }
                    }
                }
            }
            // If the URI resolves to no ringtone, no sound plays, but vibration and the
            // notification are unaffected.
            mRingtone = RingtoneManager.getRingtone(context, alarmSound);
            if (mRingtone != null)
                mRingtone.play();
        }
        // Sound and vibration are stopped 60 seconds after each alarm unless alarmStop runs
        // sooner.
        ringStopHandler.postDelayed(alarmStopRunnable, 60*1000);
    }

    private void setMemoImage(RemoteViews notificationLayout, Context context, renrirelDB_Data item) {
        // A null bitmap falls back to the nofile drawable, so the image view always gets something
        // to show.
        Bitmap originalBitmap = getMemoBitmap(context, item);
        if (originalBitmap != null) {
            notificationLayout.setImageViewBitmap(R.id.memoImage, originalBitmap);
        } else {
            notificationLayout.setImageViewResource(R.id.memoImage, R.drawable.nofile);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast must carry extras holding a "dbData" record, as AlarmScheduler's intent
        // does; notifyMessage reads the record's fields directly.
        renrirelDB_Data item = intent.getExtras().getParcelable("dbData");
        notifyMessage(context, item);
    }

    /**
     * Handles no messages; it serves only to post alarmStopRunnable with a delay.
     */
    public static final class RingStopHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {

        }
    }
}
