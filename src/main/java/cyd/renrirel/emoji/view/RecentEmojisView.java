/*
 * First page of the emoji pager: a grid of the recently used emojis kept by RecentEmojisManager.
 * Taps go to the listener set on the owning EmojiconsView, and each used emoji is recorded and
 * redrawn.
 */
package cyd.renrirel.emoji.view;

import android.content.Context;
import android.widget.GridView;

import app.renrirel.R;

import emoji.EmojiUtils;
import emoji.RecentEmojiListener;
import emoji.RecentEmojisManager;

public class RecentEmojisView extends EmojiconsPage implements RecentEmojiListener {
    EmojiGridAdapter mAdapter;
    public RecentEmojisView(Context context,
                            EmojiUtils[] emojis,
                            RecentEmojiListener onRecentEmojiListener,
                            EmojiconsView emojiconsView,
                            String tag) {
        super(context, emojis, onRecentEmojiListener, emojiconsView, "recent");

        RecentEmojisManager mRecentsManager = RecentEmojisManager.getInstance(rootView.getContext());

        // The manager itself is the adapter's list, so pushing to it and notifying the adapter
        // redraws the grid.
        mAdapter = new EmojiGridAdapter(rootView.getContext(), mRecentsManager);
        mAdapter.setEmojiClickListener(new EmojiconClickListener() {
            @Override
            public void onEmojiconClicked(EmojiUtils emoji, int code) {

                // Read at tap time; nothing happens while no listener is set.
                EmojiconClickListener listener = mEmojiconView.onEmojiconClickedListener;
                if (listener != null) {
                    listener.onEmojiconClicked(emoji, code);
                }
            }
        });
        GridView mGridView = (GridView) rootView.findViewById(R.id.Emoji_GridView);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void addRecentEmoji(Context context, EmojiUtils emoji) {
        RecentEmojisManager.getInstance(context).push(emoji);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
