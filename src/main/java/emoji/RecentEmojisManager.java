package emoji;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The recently used emoji, newest first, and the emoji page last shown. The instance is itself the
 * list the recents grid shows, so a push followed by notifyDataSetChanged updates the grid.
 */
public class RecentEmojisManager extends ArrayList<EmojiUtils> {
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String PREF_PAGE = "recent_page";

    private static RecentEmojisManager sInstance;

    private final Context mContext;

    private RecentEmojisManager(Context context) {
        mContext = context;
        loadRecents();
    }

    /**
     * One instance per application. A different application context (a new process, or a new
     * application object in a test run) starts a fresh instance loaded from its preferences.
     */
    public static synchronized RecentEmojisManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new RecentEmojisManager(appContext);
        }
        return sInstance;
    }

    public int getRecentPage() {
        return getPreferences().getInt(PREF_PAGE, 0);
    }

    public void setRecentPage(int page) {
        getPreferences().edit().putInt(PREF_PAGE, page).apply();
    }

    /**
     * Puts the emoji first. An emoji already in the list moves to the front instead of being
     * added twice.
     */
    public void push(EmojiUtils emoji) {
        remove(emoji);
        add(0, emoji);
    }

    /**
     * Stores the list as code points in hex, newest first, for example "1f600~1f354".
     */
    public void saveRecents() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) str.append('~');
            str.append(Integer.toHexString(EmojiUtils.getCodeFromEmoji(get(i).getEmoji())));
        }
        getPreferences().edit().putString(PREF_RECENTS, str.toString()).apply();
    }

    private void loadRecents() {
        String str = getPreferences().getString(PREF_RECENTS, "");
        if (str.length() == 0) return;
        for (String code : str.split("~")) {
            try {
                add(EmojiUtils.fromCodePoint(Integer.parseInt(code, 16)));
            } catch (IllegalArgumentException e) {
                // A damaged entry (not hex or not a code point) is skipped.
            }
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
