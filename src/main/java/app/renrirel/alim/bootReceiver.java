/*
 * Responds to both the normal and the locked (direct-boot) boot-completed broadcasts and ignores
 * any other action. On API 31 and later it enqueues a one-time alimWorker through WorkManager;
 * below that it starts alimIntentService, as a foreground service from API 26 on.
 */
package app.renrirel.alim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cyd.renrirel.firebase.FirebaseLogger;

/* Registers the memo alarms again after the device has booted. */
public class bootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean bootBroadcastReceived = false;
        boolean lockedBootBroadcastReceived = false;

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            bootBroadcastReceived = true;
        if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction()))
            lockedBootBroadcastReceived = true;

        // Either broadcast alone starts the work, so a device that sends both runs it twice.
        if (bootBroadcastReceived | lockedBootBroadcastReceived) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // WorkManager is used here because apps on API 31 and later are in most cases
                    // not allowed to start foreground services from the background.
                    OneTimeWorkRequest alimWorkRequest = new OneTimeWorkRequest.Builder(alimWorker.class).build();  // not expedited
                    WorkManager.getInstance(context).enqueue(alimWorkRequest);
                } catch (IllegalStateException e) {
                    // WorkManager.getInstance throws IllegalStateException when WorkManager is not
                    // initialized; the message is sent to the remote log with a "boot:" prefix.
                    FirebaseLogger.setInstance(context);
                    String msg = "boot:" + e.getMessage();
                    FirebaseLogger.saveLogToFirebase("renrirel_receiver", msg);
                }

            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, alimIntentService.class));
                } else {
                    context.startService(new Intent(context, alimIntentService.class));
                }
            }
        }
    }
}
