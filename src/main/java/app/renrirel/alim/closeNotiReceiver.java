/*
 * Handles the broadcast that dismisses a ringing memo alarm: it drops notiReceiver's pending
 * alarmStopRunnable, stops the alarm and cancels the notification with
 * notiReceiver.notificationID.
 */
package app.renrirel.alim;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class closeNotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // stop the ringing alarm and remove its notification
        if(notiReceiver.ringStopHandler != null) {
            // Removed first, so that the delayed callback does not run later for an alarm that is
            // stopped here.
            notiReceiver.ringStopHandler.removeCallbacks(notiReceiver.alarmStopRunnable);
        }
        notiReceiver.alarmStop();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notiReceiver.notificationID);
    }
}
