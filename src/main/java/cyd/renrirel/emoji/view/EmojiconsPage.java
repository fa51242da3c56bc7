package cyd.renrirel.emoji.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import app.renrirel.R;

import emoji.EmojiUtils;
import emoji.RecentEmojiListener;

/**
 * One page of the emoji pager: a grid of emoji. The grid carries the page tag, so
 * findViewWithTag("people") on the pager returns the GridView of the full emoji page.
 */
public class EmojiconsPage {
    View rootView;
    EmojiconsView mEmojiconView;
    private RecentEmojiListener mRecentsListener;

    /**
     * With emojis null the grid stays empty and the subclass sets its own adapter. A click on an
     * emoji first adds it to the recents, then reaches the listener set on the owner view.
     */
    public EmojiconsPage(Context context, EmojiUtils[] emojis, RecentEmojiListener recentsListener, EmojiconsView emojiconsView, String tag) {
        mEmojiconView = emojiconsView;
        mRecentsListener = recentsListener;

        rootView = LayoutInflater.from(context).inflate(R.layout.emojicons_page, null, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.Emoji_GridView);
        gridView.setTag(tag);

        if (emojis != null) {
            EmojiGridAdapter adapter = new EmojiGridAdapter(rootView.getContext(), emojis);
            adapter.setEmojiClickListener(new EmojiconClickListener() {
                @Override
                public void onEmojiconClicked(EmojiUtils emoji, int code) {
                    if (mRecentsListener != null) {
                        mRecentsListener.addRecentEmoji(rootView.getContext(), emoji);
                    }
                    EmojiconClickListener listener = mEmojiconView.onEmojiconClickedListener;
                    if (listener != null) {
                        listener.onEmojiconClicked(emoji, code);
                    }
                }
            });
            gridView.setAdapter(adapter);
        }
    }

    public interface EmojiconClickListener {
        void onEmojiconClicked(EmojiUtils emoji, int code);
    }
}
