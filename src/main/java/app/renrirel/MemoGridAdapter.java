/*
 * Fills a grid of memo cells from the static MemoManager store, looked up by position. Each cell
 * shows the memo's image, a date caption built from the memo's file name, an alarm icon when the
 * database helper finds an alarm row for the memo's date, and, in the main grid mode, a selection
 * checkbox. In that mode, a tap either toggles the checkbox when the host activity reports its
 * menu is on, or stores the position in selectedMemoPosition and asks the host to open the memo.
 * The static numColumns sets the caption and icon sizes on every bind.
 */
package app.renrirel;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MemoGridAdapter extends BaseAdapter {

    /**
     * Callback fired on a long press of a memo image in the main grid mode, before this cell's
     * checkbox may be set.
     */
    public interface LongClickListener{
        void longClick();
    }

    /**
     * Mode codes compared against activityKind; any other value shows the checkbox as it was last
     * left and binds no tap handlers on the cell.
     */
    static final int MEMOJANGACTIVITY = 111;
    static final int SELECTMEMOACTIVITY = 112;

    /**
     * Shared by all adapters and read on every bind, so a change shows once cells are rebound; 2
     * and 4 have their own sizes, and any other value uses the default sizes.
     */
    public static int numColumns = 2;

    /**
     * The type this adapter was built for (the main grid or the widget's memo picker). Click
     * handlers read it at click time, not when they were bound.
     */
    int activityKind;

    LayoutInflater inflater;
    private final Context mContext;

    boolean memoClick;

    /**
     * Static, so it is shared across adapters; checkOrOpenMemo writes it just before calling
     * openMemo, so the host can read which memo was tapped.
     */
    static int selectedMemoPosition;

    RenrirelDbHelper renrirelDB;

    private LongClickListener longClickListener;


    /**
     * When type is MEMOJANGACTIVITY, context must be a RenrirelActivity, because getView and the
     * tap handlers cast it; the helper is opened on "renrirelDB.db" at RenrirelDbHelper.VERSION.
     */
    public MemoGridAdapter(Context context, boolean _memoClick, int type)
    {
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        memoClick = _memoClick;
        activityKind = type;

        renrirelDB = new RenrirelDbHelper(mContext, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
    }

    /**
     * The count is read straight from MemoManager, so the adapter keeps no list of its own.
     */
    public int getCount() {
        return MemoManager.getMemoCount();
    }


    /**
     * Returns null for every position; callers look memo data up in MemoManager by position
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;

        // A recycled view is reused as is; text, sizes, image and visibilities are all set again
        // below, so content from its old position is overwritten.
        if (convertView == null) {
            gridView = inflater.inflate(R.layout.memogridview_item, parent, false);
        } else {
            gridView = convertView;
        }

        LinearLayout linearLayout = (LinearLayout) gridView.findViewById(R.id.top_layout);
        final CheckBox checkBox = (CheckBox) gridView.findViewById(R.id.checkbox);
        final ImageView imageView = (ImageView) gridView.findViewById(R.id.imagepart);
        ImageView alim_image = (ImageView) gridView.findViewById(R.id.alimImage);
        final TextView textView = (TextView) gridView.findViewById(R.id.textpart);

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Calendar calendar = new GregorianCalendar();
        String fileName = MemoManager.getFileName(position);
        // Scans backwards for the last '.', so "12.34.png" becomes "12.34" and "12345.png" becomes
        // "12345"; a name with no dot is kept whole. The result must parse as a long in
        // milliseconds, or parseLong throws NumberFormatException.
        char[] tmp_char = MemoManager.getFileName(position).toCharArray();
        for(int i = tmp_char.length; i>0; i--)
        {
            if(tmp_char[i-1] == '.')
            {
                fileName = fileName.substring(0, i-1);
                break;
            }
        }
        // GregorianCalendar uses the default time zone, so the same file name can show a different
        // day on a device in another zone.
        calendar.setTimeInMillis(Long.parseLong(fileName));
        String date = null;

        // Only an exact match of deviceLanguage with the Korean language name picks the Korean
        // format; any other value, including null, gives the English format.
        boolean koreanFlg = "한국어".equals(RenrirelActivity.deviceLanguage);
        String dayOfWeek = "일";
        if(koreanFlg)
        {

            switch (calendar.get(Calendar.DAY_OF_WEEK))
            {
                case Calendar.MONDAY:
                    dayOfWeek = "월";
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = "화";
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = "수";
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = "목";
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = "금";
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = "토";
                    break;
                default:
                    dayOfWeek = "일";
            }

            // MONTH is zero-based, so it gets +1: MONTH 2 prints as "3", followed by the day and
            // the weekday syllable in parentheses.
            date = String.format("%d.%d.%d(", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) + dayOfWeek + ")";
        }
        else
        {
            switch (calendar.get(Calendar.DAY_OF_WEEK))
            {
                case Calendar.MONDAY:
                    dayOfWeek = "Mon";
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = "Tue";
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = "Wed";
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = "Thu";
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = "Fri";
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = "Sat";
                    break;
                default:
                    dayOfWeek = "Sun";
            }

            // Each of the twelve months has a case, so this initial value only stands in until the
            // switch runs.
            String monthOfYear = "Jan";
            switch (calendar.get(Calendar.MONTH))
            {
                case Calendar.JANUARY:
                    monthOfYear = "Jan";
                    break;
                case Calendar.FEBRUARY:
                    monthOfYear = "Feb";
                    break;
                case Calendar.MARCH:
                    monthOfYear = "Mar";
                    break;
                case Calendar.APRIL:
                    monthOfYear = "Apr";
                    break;
                case Calendar.MAY:
                    monthOfYear = "May";
                    break;
                case Calendar.JUNE:
                    monthOfYear = "Jun";
                    break;
                case Calendar.JULY:
                    monthOfYear = "Jul";
                    break;
                case Calendar.AUGUST:
                    monthOfYear = "Aug";
                    break;
                case Calendar.SEPTEMBER:
                    monthOfYear = "Sep";
                    break;
                case Calendar.OCTOBER:
                    monthOfYear = "Oct";
                    break;
                case Calendar.NOVEMBER:
                    monthOfYear = "Nov";
                    break;
                case Calendar.DECEMBER:
                    monthOfYear = "Dec";
                    break;
            }

            // For example, weekday Friday, MONTH 2 and day 5 give "Fri, Mar 5, " followed by the
            // year.
            date = dayOfWeek + ", " + monthOfYear + " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR);
        }

        textView.setText(date);
        //날짜 text 크기 변경
        Resources r = mContext.getResources();
        // Two columns get 17dip text and a 24dp icon, four get 10 and 16, and anything else gets
        // 14 and 20. applyDimension converts dp to pixels and the cast truncates, so 24dp at
        // density 1.5 gives 36 px.
        switch(numColumns)
        {
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                alim_image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());
                alim_image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());
                break;
            case 4:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                alim_image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
                alim_image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                alim_image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
                alim_image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
                break;
        }

        //이미지 set
        if(activityKind == SELECTMEMOACTIVITY) {
            // The picker hides the checkbox, and no tap handlers are bound below in this mode.
            checkBox.setVisibility(View.GONE);
        } else if(activityKind == MEMOJANGACTIVITY) {
            // For MEMOJANGACTIVITY the context is cast to RenrirelActivity, so the adapter must be
            // built with that activity in this mode.
            if(((RenrirelActivity)mContext).isMenuOn()) {
                checkBox.setVisibility(View.VISIBLE);
                // The checked state comes from MemoManager, so a selection survives view
                // recycling; the checkbox handler below writes it back.
                checkBox.setChecked(MemoManager.isChecked(position));
            } else
                checkBox.setVisibility(View.GONE);
        }
        imageView.setImageBitmap(MemoManager.getBitmap(position));

        //알람아이콘설정
        if(renrirelDB.haveAlim(MemoManager.getMemoDate(position))) {
            alim_image.setVisibility(View.VISIBLE);

            alim_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In picker mode the icon is visible but a tap on it does nothing.
                    if (activityKind == MEMOJANGACTIVITY)
                        ((RenrirelActivity) mContext).setAlarm(position);
                }
            });
        } else
            alim_image.setVisibility(View.GONE);

        //앱에 지정된 클릭이벤트
        if(activityKind == MEMOJANGACTIVITY) {
            // Each toggle is written straight to MemoManager, so the list of checked memos never
            // depends on which views are alive.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = checkBox.isChecked();
                    MemoManager.setMemoCheck(position, check);
                }
            });

            // The cell background, the caption and the image all share the same tap handling
            // through checkOrOpenMemo.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOrOpenMemo(checkBox, position, imageView);
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOrOpenMemo(checkBox, position, imageView);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOrOpenMemo(checkBox, position, imageView);
                }
            });

            //사진을 길게 클릭하면 메모 체크
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // setLongClickListener must have been called before this runs. isMenuOn is
                    // read after the callback, so if the callback turns the menu on, this same
                    // press also checks the memo.
                    if(activityKind == MEMOJANGACTIVITY) {
                        //롱클릭 리스너 호출
                        longClickListener.longClick();
                        //상단메뉴바 visible이면 현재 눌린 이미뷰 체크박스 클릭 설정
                        if(((RenrirelActivity)mContext).isMenuOn())
                        {
                            checkBox.setChecked(true);
                            MemoManager.setMemoCheck(position, true);
                        }
                    }
                    // Returning true consumes the long press, so the image's tap handler does not
                    // fire as well.
                    return true;
                }
            });
        }
        return gridView;
    }

    /**
     * With the menu on, a tap flips the checkbox and mirrors the new state into MemoManager. With
     * the menu off, the position is stored first and the image view is handed to openMemo.
     * mContext must be a RenrirelActivity.
     */
    private void checkOrOpenMemo(CheckBox checkBox, int position, ImageView imageView) {
        boolean check = ((RenrirelActivity)mContext).isMenuOn();
        if(check) {
            check = (!checkBox.isChecked());
            checkBox.setChecked(check);
            MemoManager.setMemoCheck(position, check);
        } else {
            //메모 열기
            selectedMemoPosition = position;
            ((RenrirelActivity)mContext).openMemo(imageView);
        }
    }

    public void setLongClickListener(LongClickListener _longClickListener) {
        // Replaces any listener set before; only one is kept.
        this.longClickListener = _longClickListener;
    }

}
