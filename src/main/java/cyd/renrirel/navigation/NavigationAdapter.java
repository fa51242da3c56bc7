/*
 * Supplies the six rows of a navigation drawer list from the string array navigation_array, in a
 * fixed order: a title, then rows for column count, alarm, password, backup and help. The
 * constructor copies the first six array entries into DrawerMenuItem holders, setting only their
 * label. getView inflates a new row on every call and picks the icon by position. For the column
 * row, it also shows the current MemoGridAdapter.numColumns. Row 0 is replaced by a separate title
 * layout.
 */
package cyd.renrirel.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.renrirel.R;
import app.renrirel.MemoGridAdapter;

import java.util.ArrayList;

//네비게이션 메뉴 아답터 클래스
public class NavigationAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater Inflater;
    ArrayList<DrawerMenuItem> arSrc;

    //데이터셋 선언
    class DrawerMenuItem {
        /**
         * Label text taken from the string array by position.
         */
        String kind;
        String attribute;
    }

    public NavigationAdapter(Context context) {
        arSrc = new ArrayList<DrawerMenuItem>();
        mContext = context;
        Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The array needs at least six entries; with fewer, the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] drawerMenuArray = mContext.getResources().getStringArray(R.array.navigation_array);
        arSrc.clear();

        DrawerMenuItem title = new DrawerMenuItem();
        title.kind = drawerMenuArray[0];
        arSrc.add(title);

        DrawerMenuItem column = new DrawerMenuItem();
        column.kind = drawerMenuArray[1];
        arSrc.add(column);

        DrawerMenuItem alarm = new DrawerMenuItem();
        alarm.kind = drawerMenuArray[2];
        arSrc.add(alarm);

        DrawerMenuItem password = new DrawerMenuItem();
        password.kind = drawerMenuArray[3];
        arSrc.add(password);

        DrawerMenuItem backup = new DrawerMenuItem();
        backup.kind = drawerMenuArray[4];
        arSrc.add(backup);

        DrawerMenuItem help = new DrawerMenuItem();
        help.kind = drawerMenuArray[5];
        arSrc.add(help);
    }

    @Override
    public int getCount() {
        // Six after construction, matching the six cases handled in getView.
        return arSrc.size();
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return arSrc.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id because the menu order is fixed.
        return position;
    }

    //각 아이템 레이아웃을 설정하기 위한 메서드
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds the row from scratch and the views are
        // looked up again each time.
        View itemView = Inflater.inflate(R.layout.drawer_list_item_menu, parent, false);
        ImageView imageview = (ImageView) itemView.findViewById(R.id.icon);
        TextView main_name = (TextView) itemView.findViewById(R.id.draw_menu);
        TextView main_attribute = (TextView) itemView.findViewById(R.id.draw_menu_attr);

        String kindOfJob = arSrc.get(position).kind;
        // For position 0 this row is thrown away below, so the title row shows only what its own
        // layout defines.
        main_name.setText(kindOfJob);

        switch (position) {
            case 0: {
                // 첫 항목은 제목 레이아웃으로 교체
                itemView = Inflater.inflate(R.layout.drawer_list_item_title, parent, false);
                break;
            }
            case 1: {
                imageview.setImageResource(R.drawable.array_icon);
                // Only the column row shows the attribute text; the other rows use GONE so the
                // hidden view takes no space.
                main_attribute.setVisibility(View.VISIBLE);
                String yeol = mContext.getResources().getString(R.string.yeol);
                // Only 2 and 4 are matched directly; any other value falls to the default, so
                // numColumns 3 or 5 both display "3" followed by the yeol string.
                switch (MemoGridAdapter.numColumns) {
                    case 2: main_attribute.setText("2" + yeol); break;
                    case 4: main_attribute.setText("4" + yeol); break;
                    default: main_attribute.setText("3" + yeol); break;
                }
                break;
            }
            case 2: {
                imageview.setImageResource(R.drawable.alarm_icon);
                main_attribute.setVisibility(View.GONE);
                break;
            }
            case 3: {
                imageview.setImageResource(R.drawable.password_icon);
                main_attribute.setVisibility(View.GONE);
                break;
            }
            case 4: {
                imageview.setImageResource(R.drawable.backup_icon);
                main_attribute.setVisibility(View.GONE);
                break;
            }
            case 5: {
                imageview.setImageResource(R.drawable.help_icon);
                main_attribute.setVisibility(View.GONE);
                break;
            }
        }

        return itemView;
    }
}
