/*
 * Reads and writes the lock switches in private SharedPreferences. The "password" file holds the
 * app lock flag and whether the widget uses the password, and the "password_widget" file holds a
 * separate widget flag. Each call opens the preference file again through the stored context.
 */
package cyd.renrirel.password;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPreferences {

    Context mContext;

    public LockPreferences(Context context) {
        this.mContext = context;
    }

    public boolean isLockUpSharedPreference(){
        SharedPreferences pref = mContext.getSharedPreferences("password", Context.MODE_PRIVATE);
        // The lock counts as off when the flag has never been saved.
        return pref.getBoolean("OnOff",false);
    }

    public boolean confirmPasswordSharedPreferenceForWidget(){
        SharedPreferences pref = mContext.getSharedPreferences("password_widget", Context.MODE_PRIVATE);
        return  pref.getBoolean("OnOff",false);
    }

    public boolean includeWidgetPasswordSharedPreference(){
        SharedPreferences pref = mContext.getSharedPreferences("password", Context.MODE_PRIVATE);
        // Unlike the other flags, this one defaults to true when it is unset.
        return pref.getBoolean("use_widget_password", true);
    }

    public void saveLockUpSharedPreference(boolean isOnOff, boolean useWidgetPassword) {
        SharedPreferences pref = mContext.getSharedPreferences("password", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("OnOff", isOnOff);
        editor.putBoolean("use_widget_password", useWidgetPassword);
        // apply writes to disk in the background, but a read made right after already sees the new
        // values in memory.
        editor.apply();
    }

    public void saveLockUpSharedPreferenceForWidget(boolean isOnOff){
        SharedPreferences pref = mContext.getSharedPreferences("password_widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("OnOff", isOnOff);
        editor.apply();
    }
}
