package app.renrirel.alim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.renrirel.R;

/**
 * Tells the user that alarms need notifications and offers the app's notification settings.
 * However the dialog closes (settings, cancel, back or outside touch), the activity's
 * dialogEnableNotificationClose runs, so the alarm setup goes on.
 */
public class AlarmPermissionDialog {

    public interface NotificationCloseListener {
        void dialogEnableNotificationClose();
    }

    public AlarmPermissionDialog() {
    }

    /**
     * The activity must implement NotificationCloseListener, or closing the dialog throws
     * ClassCastException.
     */
    public void showDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alarm_permission_title);
        builder.setMessage(R.string.alarm_permission_message);
        builder.setPositiveButton(R.string.alarm_permission_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNotificationSettings(activity);
            }
        });
        builder.setNegativeButton(R.string.alarm_permission_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((NotificationCloseListener) activity).dialogEnableNotificationClose();
            }
        });
        dialog.show();
    }

    // Before API 26 there is no notification settings screen per app; the app details screen,
    // which holds the notification switch there, opens instead.
    private void openNotificationSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen on this device: the dialog just closes.
        }
    }
}
