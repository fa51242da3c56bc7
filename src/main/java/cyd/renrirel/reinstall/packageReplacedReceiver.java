/*
 * Restarts the alim background work after this app's package is replaced, using WorkManager, a
 * foreground service or a plain service depending on the Android version.
 */
package cyd.renrirel.reinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.renrirel.alim.alimIntentService;
import app.renrirel.alim.alimWorker;
import cyd.renrirel.firebase.FirebaseLogger;

public class packageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 패키지 재설치 확인
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // From Android 12, apps in the background generally cannot start foreground services,
            // so the work is enqueued as a one-time WorkManager job instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(alimWorker.class).build();
                    WorkManager.getInstance(context).enqueue(oneTimeRequest);
                } catch (IllegalStateException e) {
                    FirebaseLogger.setInstance(context);
                    FirebaseLogger.saveLogToFirebase("renrirel_receiver", "replaced:"+e.getMessage());
                }
            } else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                // From Android 8, a service started from the background must be started through
                // startForegroundService.
                Intent i =new Intent(context, alimIntentService.class);
                context.startForegroundService(i);
            } else {
                Intent i =new Intent(context, alimIntentService.class);
                context.startService(i);
            }
        }
    }
}
