/*
 * Reads and writes the alarm's sound and vibration settings in the private "alim" preferences
 * file. Each getter opens the file and returns a default when its key is absent. Sound and
 * vibration default to on, the sound kind defaults to DEFAULTSOUND, and the vibration count
 * defaults to 3.
 */
package app.renrirel.alim;

import android.content.Context;
import android.content.SharedPreferences;

public class AlimPreferences {
    Context mContext;
    public AlimPreferences(Context mContext) {
        this.mContext = mContext;
    }

    public boolean readSoundSharedPreference() {
        SharedPreferences pref = mContext.getSharedPreferences("alim", Context.MODE_PRIVATE);
        return pref.getBoolean("sound",true);
    }

    public String readSoundKindSharedPreference() {
        SharedPreferences pref = mContext.getSharedPreferences("alim", Context.MODE_PRIVATE);
        return pref.getString("soundkind",alimActivity.DEFAULTSOUND);
    }

    public boolean readVibrationSharedPreference() {
        SharedPreferences pref = mContext.getSharedPreferences("alim", Context.MODE_PRIVATE);
        return pref.getBoolean("vibration",true);
    }

    public int readVibrationCountSharedPreference() {
        SharedPreferences pref = mContext.getSharedPreferences("alim", Context.MODE_PRIVATE);
        return pref.getInt("vibrationcount",3);
    }

    /**
     * Writes all four keys in one edit; apply updates the in-memory values at once and saves to
     * disk in the background.
     */
    public void saveAlimSharedPreference(boolean soundOnOff, String soundKind, boolean vibrationOnOff, int vibrationCount) {
        SharedPreferences pref = mContext.getSharedPreferences("alim", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("sound", soundOnOff);
        editor.putString("soundkind", soundKind);
        editor.putBoolean("vibration", vibrationOnOff);
        editor.putInt("vibrationcount", vibrationCount);
        editor.apply();
    }

}
