/*
 * Shows each emoji of its list as text in a grid cell and turns a tap on a cell into a listener
 * call with the item and the code EmojiUtils derives from its emoji string. Cells are recycled,
 * with the text view cached in a tag holder.
 */
package cyd.renrirel.emoji.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.renrirel.R;

import emoji.EmojiUtils;

import java.util.List;

class EmojiGridAdapter extends ArrayAdapter<EmojiUtils> {

    /**
     * Must be set before a cell is tapped, because the tap handler calls it without checking.
     */
    EmojiconsPage.EmojiconClickListener emojiClickListener;

    public EmojiGridAdapter(Context context, List<EmojiUtils> data) {
        super(context, R.layout.emojicon_item, data);
    }

    public EmojiGridAdapter(Context context, EmojiUtils[] data) {
        super(context, R.layout.emojicon_item, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.icon = (TextView) v.findViewById(R.id.emojicon_icon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        EmojiUtils emoji = getItem(position);
        holder.icon.setText(emoji.getEmoji());

        // Set again on every bind, so a recycled cell reports the position it now shows.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiClickListener.onEmojiconClicked(getItem(position), EmojiUtils.getCodeFromEmoji(getItem(position).getEmoji()));
            }
        });

        return v;
    }

    public void setEmojiClickListener(EmojiconsPage.EmojiconClickListener listener) {
        emojiClickListener = listener;
    }

    class ViewHolder {
        TextView icon;
    }

}
