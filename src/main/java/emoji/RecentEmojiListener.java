/*
 * Callback that records an emoji as recently used, given a context.
 */
package emoji;

import android.content.Context;

public interface RecentEmojiListener {
    void addRecentEmoji(Context context, EmojiUtils emoji);
}
