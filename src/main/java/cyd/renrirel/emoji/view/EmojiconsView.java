/*
 * Builds the emoji keyboard panel: a two-page ViewPager (recent emojis, then the full set tagged
 * "people"), tabs that switch pages, and tabs that jump the people grid to fixed items. The
 * constructor sizes the panel from the screen height in dp. Each page change runs onPageSelected,
 * which highlights the tab and stores the page in RecentEmojisManager so the next panel reopens
 * there. Used emojis reach the recent page through addRecentEmoji.
 */
package cyd.renrirel.emoji.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.renrirel.R;

import emoji.EmojiData;
import emoji.EmojiUtils;
import emoji.RecentEmojiListener;
import emoji.RecentEmojisManager;

import java.util.Arrays;
import java.util.List;

public class EmojiconsView extends LinearLayout implements ViewPager.OnPageChangeListener, RecentEmojiListener {

    private final Context mContext;
    /**
     * Index of the highlighted tab; -1 until the first page is selected.
     */
    private int mEmojiTabLastSelectedIndex = -1;
    private View[] mEmojiTabs;
    private PagerAdapter mEmojisAdapter;
    private RecentEmojisManager mRecentsManager;
    private ViewPager emojisPager;
    /**
     * Package-visible so the pages can read it on each tap, so a listener set after construction
     * is still used.
     */
    EmojiconsPage.EmojiconClickListener onEmojiconClickedListener;

    public EmojiconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        View customView = createCustomView();

        // 화면 높이에 따라 이모티콘 영역 높이 설정
        Resources resources = context.getResources();
        // Example: a 2400 px tall screen at density 2.75 is 872 dp, which is above 800, so the
        // panel gets 360 dp, which is 990 px.
        int heightPx = getScreenHeight();

        // -1 means no WindowManager was available and gets the same 300 dp as screens of 680 dp or
        // less. The comparisons are strict, so exactly 800 dp gets 320 dp.
        if (heightPx == -1) {
            customView.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            dpToPx(300, resources)));
        } else if (pxToDp(heightPx, resources) > 800) {
            customView.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            dpToPx(360, resources)));
        } else if (pxToDp(heightPx, resources) > 680) {
            customView.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    dpToPx(320, resources)));
        } else {
            customView.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    dpToPx(300, resources)));
        }
        addView(customView);
    }

    private View createCustomView() {

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.emojicons, null, false);

        emojisPager = (ViewPager) view.findViewById(R.id.emojis_pager);
        // Every page change goes through onPageSelected, which keeps the tab highlight and the
        // stored page in step with the pager.
        emojisPager.setOnPageChangeListener(this);

        // Index 0 is the recent page and 1 is the people page, matching the tab indices and the
        // page number saved by backImageSetAt.
        EmojiconsPage[] pagers = new EmojiconsPage[2];
        pagers[0] = new RecentEmojisView(mContext, null, null, this, "recent");
        pagers[1] = new EmojiconsPage(mContext, EmojiData.DATA, this, this, "people");

        List<EmojiconsPage> emojiPages = Arrays.asList(pagers);

        mEmojisAdapter = new EmojiPagerAdapter(emojiPages);
        emojisPager.setAdapter(mEmojisAdapter);

        mEmojiTabs = new View[2];
        mEmojiTabs[0] = view.findViewById(R.id.emojis_tab_0_recents);
        mEmojiTabs[1] = view.findViewById(R.id.emojis_tab_1_people);

        // Only the first two tabs switch pages by click; the copied index binds each listener to
        // its own tab.
        for(int i = 0; i < mEmojiTabs.length; i++) {
            final int position = i;
            mEmojiTabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojisPager.setCurrentItem(position);
                    // Found only to post on; the task looks the grid up again when it runs.
                    GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                    // Posting makes the selection run after the page switch is handled. Either tab
                    // scrolls the people grid to item 1.
                    gridview.post(new Runnable() {
                        @Override
                        public void run() {
                            GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                            gridview.setSelection(1);
                        }
                    });

                }
            });
        }

        // These tabs react to every touch event: each one shows the people page and posts a scroll
        // of its grid to a fixed item (140 here, 193 and 315 below). Returning false leaves the
        // event unconsumed.
        view.findViewById(R.id.emojis_tab_2_love).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojisPager.setCurrentItem(1);
                GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                        gridview.setSelection(140);
                    }
                });
                return false;
            }
        });

        view.findViewById(R.id.emojis_tab_3_dog).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojisPager.setCurrentItem(1);
                GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                        gridview.setSelection(193);
                    }
                });

                return false;
            }
        });

        view.findViewById(R.id.emojis_tab_4_cake).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojisPager.setCurrentItem(1);
                GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        GridView gridview = (GridView) emojisPager.findViewWithTag("people");
                        gridview.setSelection(315);
                    }
                });

                return false;
            }
        });


        // The manager holds the recent emojis and the last shown page, and that page decides where
        // the pager opens.
        mRecentsManager = RecentEmojisManager.getInstance(view.getContext());

        int defaultPage = mRecentsManager.getRecentPage();

        // 최근 이모티콘이 없으면 두 번째 페이지에서 시작
        if (defaultPage == 0 && mRecentsManager.size() == 0) {
            defaultPage = 1;
        }

        // The pager already shows item 0 and reports a page only when it changes, so page 0 is
        // marked by calling onPageSelected directly. Other pages jump there without animation,
        // which triggers the listener.
        if (defaultPage == 0) {
            onPageSelected(defaultPage);
        } else {
            emojisPager.setCurrentItem(defaultPage, false);
        }

        return view;
    }

    // dp를 px로 변환
    public static int dpToPx(int dp, Resources resources) {
        // Scales by the system display density and truncates: 300 dp at density 2.75 gives 825 px,
        // and at density 1.5 gives 450 px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * metrics.density);
        return px;
    }

    private int getScreenHeight() {

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return -1;

        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        return size.y;

    }
    /**
     * Divides by the system density and truncates toward zero: 2400 px at density 2.75 is 872.7,
     * which gives 872 dp.
     */
    public static int pxToDp(int px, Resources resources) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / metrics.density);
        return dp;
    }

    @Override
    public void addRecentEmoji(Context context, EmojiUtils useEmoji) {
        // The adapter holds exactly one RecentEmojisView, the first page built in
        // createCustomView, so the lookup finds it and the emoji is stored and shown there.
        RecentEmojisView fragment = ((EmojiPagerAdapter) emojisPager.getAdapter()).getRecentFragment();
        fragment.addRecentEmoji(context, useEmoji);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        if (mEmojiTabLastSelectedIndex == position) {
            return;
        }
        // Positions 0 to 5 update the tabs; any other position changes nothing.
        switch (position) {

            case 0 :
            case 1:
            case 2 :
            case 3:
            case 4:
            case 5:
                backImageSetAt(position);
                break;

            default:

                break;
        }

    }

    private void backImageSetAt(int position) {

        // The range check skips the initial -1, so the first selection clears nothing.
        if (mEmojiTabLastSelectedIndex >= 0 && mEmojiTabLastSelectedIndex < mEmojiTabs.length) {

            mEmojiTabs[mEmojiTabLastSelectedIndex].setSelected(false);

        }
        mEmojiTabs[position].setSelected(true);
        mEmojiTabLastSelectedIndex = position;
        // Saving the page here lets the next panel open on it through getRecentPage.
        mRecentsManager.setRecentPage(position);


    }

    public void setOnEmojiconClickedListener(EmojiconsPage.EmojiconClickListener listener) {
        onEmojiconClickedListener = listener;
    }

    /**
     * Serves prebuilt pages: instantiateItem adds a page's rootView to the pager and returns that
     * view as the page key, and isViewFromObject compares by identity. Pages are never rebuilt, so
     * a page that is shown again reuses its view.
     */
    private static class EmojiPagerAdapter extends PagerAdapter {
        private List<EmojiconsPage> views;
        public EmojiPagerAdapter(List<EmojiconsPage> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        public RecentEmojisView getRecentFragment() {

            for (EmojiconsPage page : views) {
                if (page instanceof RecentEmojisView) {
                    return (RecentEmojisView) page;
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position).rootView;
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }
    }
}
