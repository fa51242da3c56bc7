/*
 * Turns the system's close-system-dialogs broadcast into listener calls: the home key reaches
 * onHomePressed and the recent-apps key reaches onHomeLongPressed. startWatch and stopWatch
 * register and unregister a single receiver on the given context. The receiver reads the listener
 * at each broadcast, so the listener can be set before or during watching.
 */
package cyd.memojang.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the home key and the recent-apps key while watching. The system announces both with
 * the close-system-dialogs broadcast, whose "reason" extra is "homekey" or "recentapps".
 */
public class HomeKeyWatcher {
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeKeyWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Registers the receiver once; a second call while watching does nothing.
     */
    public void startWatch() {
        // mReceiver doubles as the watching flag, so a repeated start never registers a second
        // receiver.
        if (mReceiver != null) return;
        mReceiver = new InnerReceiver();
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        // Stopping while not watching does nothing, so unregisterReceiver is never given a
        // receiver it doesn't hold.
        if (mReceiver == null) return;
        mContext.unregisterReceiver(mReceiver);
        // Clearing the field lets a later startWatch register again.
        mReceiver = null;
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) return;
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast with no reason, or one arriving before any listener is set, is dropped.
            // Reasons other than the two below are ignored as well.
            if (reason == null || mListener == null) return;
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
