/*
 * Binds fileListItem entries to rows that show an icon and a label, with the row type choosing the
 * icon and text. The constructor clones each item, so later changes to the caller's list or its
 * items do not show until a new adapter is built. Each getView call inflates a fresh row from the
 * given layout.
 */
package cyd.memojang.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.renrirel.R;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    /**
     * Row types, numbered the same as fileListItem.type and the constants in
     * fileListActivity.
     */
    final int FILE = 1;
    final int DIRECTORY = 2;
    final int BACK = 3;
    final int CURRENT = 4;

    Context mContext = null;

    LayoutInflater Inflater;
    ArrayList<fileListItem> arSrc;
    /**
     * The layout must contain views with ids text1 and image1, since getView looks both up.
     */
    int layout;

    public FileListAdapter(Context context, int alayout,
                           ArrayList<fileListItem> aarSrc) {
        mContext = context;
        Inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        arSrc = new ArrayList<fileListItem>();
        for (fileListItem item : aarSrc) {
            arSrc.add(item.clone());
        }
        layout = alayout;
    }

    public int getCount() {
        return arSrc.size();
    }

    public fileListItem getItem(int position) {
        return arSrc.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; a new row is inflated each time.
        convertView = Inflater.inflate(layout, parent, false);

        TextView text1 = convertView.findViewById(R.id.text1);
        ImageView image1 = convertView.findViewById(R.id.image1);

        int Type = arSrc.get(position).getType();

        switch (Type) {
            case FILE:
                // "title" acts as a no-title marker, and such rows show the file name instead.
                // fileListActivity always passes "title", so its rows show names.
                text1.setText((arSrc.get(position).getFiletitleString()).equals("title") ?
                        (arSrc.get(position).getFilenameString()) : (arSrc.get(position).getFiletitleString()));
                image1.setImageResource(R.drawable.newmemo);
                break;
            case DIRECTORY:
                text1.setText(arSrc.get(position).getFilenameString());
                image1.setImageResource(R.drawable.folder);
                break;
            case BACK:
                image1.setImageResource(R.drawable.backdirectory);
                // For BACK rows the name field holds the parent path, so that path is shown.
                text1.setText(arSrc.get(position).getFilenameString());
                break;
            case CURRENT:
                text1.setText((arSrc.get(position).getFiletitleString()).equals("title") ?
                        (arSrc.get(position).getFilenameString()) : (arSrc.get(position).getFiletitleString()));
                // Hiding the icon cannot leak into other rows because rows are never recycled.
                image1.setVisibility(View.GONE);
                break;

        }


        return convertView;
    }
}
