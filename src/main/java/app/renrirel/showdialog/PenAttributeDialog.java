/*
 * Presents a dialog where the user picks a stroke colour, transparency and width, an emoji and its
 * size for emoji strokes, or a colour and size for text, and hands the result to the hosting
 * activity. showDialog writes the starting values into static fields and shows a fresh instance.
 * onCreateDialog inflates the layout and calls setListener, which finds the views, builds the
 * inner PenSeekBarController and wires every control. Each control writes back into those static
 * fields and redraws the line or text preview. Confirm sends the values through
 * PenAttributeListener and, for normal or pencil pens, stores up to seven user colours in the
 * "customcolor" preferences.
 */
package app.renrirel.showdialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.renrirel.MemoEditText;
import app.renrirel.R;
import cyd.renrirel.emoji.view.EmojiconsPage;
import cyd.renrirel.emoji.view.EmojiconsView;
import emoji.EmojiUtils;
import emoji.RecentEmojisManager;

/**
 * The hosting activity must implement PenAttributeListener, because onCreateDialog casts
 * getActivity() to it; any other activity makes that cast throw ClassCastException.
 */
public class PenAttributeDialog extends DialogFragment {
    /**
     * Set in onCreateDialog from getActivity(); setListener and the confirm handler use it to open
     * the "customcolor" preferences and the recent emoji store.
     */
    private Context mContext;

    LinearLayout selectColorLayout;
    TextView emojiText;
    penColorSizeView penColorSizeView;
    private SeekBar seekBar_Transparent;
    private SeekBar seekBar_Width;
    EmojiconsView emojiView;
    ImageView penTab;
    TextView emojiTab;
    TextView textView; //글씨 미리보기

    //보유하는 색상
    private int[] customColor = {0, 0, 0, 0, 0, 0, 0};

    /**
     * Values of penOrText: PEN shows the tabs and the line preview, TEXT shows the text preview
     * with no tabs, transparency bar or emoji grid.
     */
    public static final int PEN = 101;
    public static final int TEXT = 102;
    /**
     * Values of penStyle, used only in PEN mode; normal and pencil share the colour and width
     * controls, while emoji swaps them for the emoji grid and size.
     */
    public static final int PEN_STYLE_NORMAL = 201;
    public static final int PEN_STYLE_EMOJI = 202;
    public static final int PEN_STYLE_PENCIL = 203;
    /**
     * The dialog state lives in static fields so that showDialog, called on one instance, reaches
     * the new instance it shows; the fields keep their last values after the dialog closes until
     * the next showDialog call replaces them.
     */
    static int backgroundColor;

    /**
     * ARGB colour in one int; the transparency bar edits only its top byte.
     */
    static int selectColor;
    static int selectWidth;
    /**
     * Width bar scale in PEN mode: a progress of 100 maps to phoneWidth / 4, for both stroke width
     * and emoji size.
     */
    static int phoneWidth;
    /**
     * Pen mode is the default.
     */
    static int penOrText = PEN;
    static int penStyle = PEN_STYLE_NORMAL;
    /**
     * Set by showDialog and by a tap in the emoji grid; confirm sends it in emoji mode and in TEXT
     * mode.
     */
    private static int emojiCode;
    private static int emojiSize;

    //HSL 팔레트
    HSLColorView HSLColorView;
    //기본 선택한 색에 대한 HSL 팔레트
    HSLColorView_expansion HSLColorView_expansion;

    //색 SeekBar 조절 객체
    PenSeekBarController seekBarController;
    //색 변화 리스너
    private PenAttributeListener rtListener;

    /**
     * The framework re-creates fragments through a public no-argument constructor; starting values
     * reach the dialog through the static fields set by showDialog.
     */
    public PenAttributeDialog(){}

    public static PenAttributeDialog newInstance() {
        return new PenAttributeDialog();
    }

    /**
     * context must be an Activity, since it is cast to one to get its FragmentManager. The fields
     * are set before show because onCreateDialog of the new instance reads them when the
     * transaction runs.
     */
    public void showDialog(Context context, int selectColor, int selectWidth, int phoneWidth, int backgroundColor, int penOrText, int penStyle, int emojiCode, int emojiSize) {
        PenAttributeDialog.selectColor = selectColor;
        PenAttributeDialog.selectWidth = selectWidth;
        PenAttributeDialog.phoneWidth = phoneWidth;
        PenAttributeDialog.backgroundColor = backgroundColor;
        PenAttributeDialog.penOrText = penOrText;
        PenAttributeDialog.penStyle = penStyle;
        PenAttributeDialog.emojiCode = emojiCode;
        PenAttributeDialog.emojiSize = emojiSize;
        // The fragment shown is a new one from newInstance, not the instance this method was
        // called on.
        PenAttributeDialog dialog = newInstance();
        dialog.show(((Activity) context).getFragmentManager(), "dialog");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.addToBackStack(null);
        // show(FragmentTransaction, String) adds the fragment, commits and keeps the back stack id,
        // so dismiss pops that entry instead of removing the fragment apart and leaving the entry.
        // addToBackStack lets Back remove the fragment.
        show(ft, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() returns null when the fragment is not attached; then no dialog is built.
        mContext = getActivity();
        if (mContext == null) return null;
        rtListener = (PenAttributeListener) getActivity();
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_pen_attribute, null);
        // setListener finds every view and creates seekBarController. setViewBackgroundColor uses
        // penColorSizeView and textView, so it must come after.
        setListener(dialogView);
        setViewBackgroundColor();

        // A translucent, untitled theme plus a transparent window background leaves only the
        // inflated layout visible.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(dialogView);
        // The window wraps the layout and sits centred on screen.
        WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();
        lpWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lpWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lpWindow.gravity = Gravity.CENTER;     // dialog의 위치
        // Taps outside the dialog do not close it; the values reach the activity only through the
        // confirm button.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Finds the views, builds seekBarController, sets up the tabs for the current mode, loads the
     * saved user colours and wires the palettes, preset and saved colour buttons, confirm and
     * cancel. The text preview is found late, so in TEXT mode nothing before that point may call
     * showText.
     */
    private void setListener(View dialogView) {
        penTab = (ImageView) dialogView.findViewById(R.id.penTab);
        emojiTab = (TextView) dialogView.findViewById(R.id.emojiTab);
        // Each tab switches penStyle and the controls shown; the choice lives only in the static
        // penStyle until confirm sends it.
        penTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenStyleNormal();
            }
        });
        emojiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenStyleEmoji();
            }
        });
        selectColorLayout = (LinearLayout) dialogView.findViewById(R.id.selectColorLayout);
        emojiView = (EmojiconsView) dialogView.findViewById(R.id.emojiView);
        penColorSizeView = (penColorSizeView) dialogView.findViewById(R.id.penColorSizeView);
        emojiText = (TextView) dialogView.findViewById(R.id.emoji_text);

        seekBar_Transparent = (SeekBar) dialogView.findViewById(R.id.seekBarTrans);
        seekBar_Width = (SeekBar) dialogView.findViewById(R.id.seekBarPencil);
        // seekBarController must exist before the tab switch below, because setPenStyleNormal and
        // setPenStyleEmoji call seekBarController.selectedWidth. Its constructor reads
        // seekBar_Transparent, so the two seek bars have to be found first.
        seekBarController = new PenSeekBarController();

        // 탭 레이아웃
        switch (penOrText) {
            // PEN mode shows the tab strip and opens on the tab that matches penStyle.
            case PEN:
                LinearLayout tabLayout = (LinearLayout)dialogView.findViewById(R.id.tabLayout);
                tabLayout.setVisibility(View.VISIBLE);
                // The tab label is an emoji made by EmojiUtils.getEmojiFromCode from a fixed code,
                // the same call that renders the chosen emoji.
                emojiTab.setText(EmojiUtils.getEmojiFromCode(0x1f600));
                switch (penStyle) {
                    case PEN_STYLE_NORMAL:
                    case PEN_STYLE_PENCIL:
                        // Pencil style also goes through setPenStyleNormal, which keeps
                        // PEN_STYLE_PENCIL, so a confirm reports the style the dialog was opened
                        // with.
                        setPenStyleNormal();
                        break;
                    case PEN_STYLE_EMOJI:
                        setPenStyleEmoji();
                        break;
                }
                // Emoji view 설정
                initEmojiImage();
                break;
            case TEXT:
                LinearLayout tabLayout2 = (LinearLayout) dialogView.findViewById(R.id.tabLayout);
                tabLayout2.setVisibility(View.GONE);
                seekBar_Transparent.setVisibility(View.GONE);
                emojiView.setVisibility(View.GONE);
                // No tab call runs in TEXT mode, so selectedWidth is called directly to position
                // the width bar on the text scale and attach its listener.
                seekBarController.selectedWidth();
                break;
        }

        //HSL 팔레트
        HSLColorView = (HSLColorView) dialogView.findViewById(R.id.HSLColor);
        // The main palette is reset at setup; after that only preset and saved colour taps reset
        // it, not its own taps.
        invalidate_HSLColorView();
        // A tap replaces selectColor with the tapped colour, updates the preview for the mode and
        // recentres the expansion palette on it. The transparency bar is not moved here.
        HSLColorView.setOnClickListener(new HSLColorView.ColorClickListener() {
            @Override
            public void onClick(int color) {
                PenAttributeDialog.selectColor = color;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                invalidate_HSLColorView_expansion(color);
            }
        });

        //기본 선택한 색에 대한 HSL 팔레트
        HSLColorView_expansion = (HSLColorView_expansion) dialogView.findViewById(R.id.HSLColor_expansion);
        // The expansion palette starts centred on the colour the dialog opened with.
        invalidate_HSLColorView_expansion(selectColor);
        // A tap here changes only the colour and the preview; unlike a main palette tap, the
        // expansion palette keeps its centre.
        HSLColorView_expansion.setOnClickListener(new HSLColorView_expansion.ColorClickListener() {
            @Override
            public void onClick(int color) {
                PenAttributeDialog.selectColor = color;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
            }
        });

        // Seven saved colour slots are read from keys color1 to color7, where 0 marks an empty
        // slot; a missing key also reads as 0.
        SharedPreferences customcolor = mContext.getSharedPreferences("customcolor", Context.MODE_PRIVATE);
        customColor[0] = customcolor.getInt("color1", 0);
        customColor[1] = customcolor.getInt("color2", 0);
        customColor[2] = customcolor.getInt("color3", 0);
        customColor[3] = customcolor.getInt("color4", 0);
        customColor[4] = customcolor.getInt("color5", 0);
        customColor[5] = customcolor.getInt("color6", 0);
        customColor[6] = customcolor.getInt("color7", 0);

        // Confirm fills slots from the first empty one and shifts only when all seven are full, so
        // an empty first slot means the whole row is empty and it is hidden. Each later empty slot
        // is hidden on its own.
        if (customColor[0] == 0)
            ((TableRow) dialogView.findViewById(R.id.custom_color_layout)).setVisibility(View.GONE);
        else {
            ((TableRow) dialogView.findViewById(R.id.custom_color_layout)).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.custom_color1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.custom_color1).setBackgroundColor(customColor[0]);
            if (customColor[1] == 0)
                dialogView.findViewById(R.id.custom_color2).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color2).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color2).setBackgroundColor(customColor[1]);
            }
            if (customColor[2] == 0)
                dialogView.findViewById(R.id.custom_color3).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color3).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color3).setBackgroundColor(customColor[2]);
            }
            if (customColor[3] == 0)
                dialogView.findViewById(R.id.custom_color4).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color4).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color4).setBackgroundColor(customColor[3]);
            }
            if (customColor[4] == 0)
                dialogView.findViewById(R.id.custom_color5).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color5).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color5).setBackgroundColor(customColor[4]);
            }
            if (customColor[5] == 0)
                dialogView.findViewById(R.id.custom_color6).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color6).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color6).setBackgroundColor(customColor[5]);
            }
            if (customColor[6] == 0)
                dialogView.findViewById(R.id.custom_color7).setVisibility(View.GONE);
            else {
                dialogView.findViewById(R.id.custom_color7).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.custom_color7).setBackgroundColor(customColor[6]);
            }
        }

        // showText reads textView, so in TEXT mode no code above this line may call it.
        textView = (TextView) dialogView.findViewById(R.id.textAttribute);
        // PEN hides the text preview and draws a line in the starting colour and width; TEXT hides
        // the line preview and styles the sample text.
        switch (penOrText) {
            case PEN:
                hideText();
                penColorSizeView.invalidateLine(selectColor, selectWidth);
                break;
            case TEXT:
                penColorSizeView.setVisibility(View.GONE);
                showText();
                break;
        }

        ((ImageView) dialogView.findViewById(R.id.white)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preset colours are fully opaque. seekBarController.setSeekBar below must run after
                // selectColor changes, and it moves the transparency bar back to 0.
                selectColor = 0xFFFFFFFF;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                // After a preset pick, the main palette is reset and the expansion palette is
                // recentred on the preset colour.
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.black)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset handler from here to the saved colour ones repeats the white
                // button's steps with its own opaque colour.
                selectColor = 0xFF000000;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.red)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFFF0000;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.blue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF0000FF;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.lime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF00FF00;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.pink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFFF00FF;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.yellow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFFFFF00;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.green)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF008000;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.orange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFFFA500;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.silver)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFC0C0C0;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.purple)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF800080;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.skyblue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF00FFFF;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.brown)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFF754C24;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.powderpink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = 0xFFFFDEAD;
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved colour may carry a transparency set earlier with the bar, so here
                // setSeekBar moves the bar to that colour's transparency instead of back to 0.
                selectColor = customColor[0];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[1];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[2];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[3];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[4];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[5];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });
        ((ImageView) dialogView.findViewById(R.id.custom_color7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColor = customColor[6];
                switch (penOrText) {
                    case PEN:
                        penColorSizeView.invalidateLine(selectColor, selectWidth);
                        break;
                    case TEXT:
                        showText();
                        break;
                }
                seekBarController.setSeekBar();
                invalidate_HSLColorView();
                invalidate_HSLColorView_expansion(selectColor);
            }
        });

        // The confirm handler reaches the saved colour views through this final reference to the
        // inflated layout.
        final View rootView = dialogView;
        Button confirm = (Button) dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PEN with normal or pencil style saves the colour and sends selectWidth with
                // emoji code 0; PEN with emoji style sends emojiSize as the width; TEXT sends
                // selectWidth and the current emojiCode. The dialog closes in every case.
                switch (penOrText) {
                    case PEN:
                        switch (penStyle) {
                            case PEN_STYLE_NORMAL:
                            case PEN_STYLE_PENCIL:
                                //새롭게 선택된 색은 팔레트에 추가
                                if (selectColor != 0xFFFFFFFF && selectColor != 0xFF000000 && selectColor != 0xFFFF0000
                                        && selectColor != 0xFF0000FF && selectColor != 0xFF00FF00 && selectColor != 0xFFFF00FF
                                        && selectColor != 0xFFFFFF00 && selectColor != 0xFF008000 && selectColor != 0xFFFFA500
                                        && selectColor != 0xFFC0C0C0 && selectColor != 0xFF800080 && selectColor != 0xFF00FFFF
                                        && selectColor != 0xFF754C24 && selectColor != 0xFFFFDEAD
                                        && selectColor != customColor[0] && selectColor != customColor[1]
                                        && selectColor != customColor[2] && selectColor != customColor[3]
                                        && selectColor != customColor[4] && selectColor != customColor[5]
                                        && selectColor != customColor[6]) {
                                    // The first empty slot takes the colour. With all seven full,
                                    // say [A,B,C,D,E,F,G] and new colour X, the i == 6 branch
                                    // shifts left to [B,C,D,E,F,G,X], dropping the oldest.
                                    for (int i = 0; i < 7; i++) {
                                        if (customColor[i] == 0) {
                                            customColor[i] = selectColor;
                                            break;
                                        } else if (i == 6) {
                                            for (int j = 0; j < 6; j++) {
                                                customColor[j] = customColor[j + 1];
                                            }
                                            customColor[6] = selectColor;
                                            break;
                                        }
                                    }

                                    // The slots are repainted and the row is shown, since it was
                                    // hidden when the first slot was empty.
                                    rootView.findViewById(R.id.custom_color1).setBackgroundColor(customColor[0]);
                                    rootView.findViewById(R.id.custom_color2).setBackgroundColor(customColor[1]);
                                    rootView.findViewById(R.id.custom_color3).setBackgroundColor(customColor[2]);
                                    rootView.findViewById(R.id.custom_color4).setBackgroundColor(customColor[3]);
                                    rootView.findViewById(R.id.custom_color5).setBackgroundColor(customColor[4]);
                                    rootView.findViewById(R.id.custom_color6).setBackgroundColor(customColor[5]);
                                    rootView.findViewById(R.id.custom_color7).setBackgroundColor(customColor[6]);
                                    ((TableRow) rootView.findViewById(R.id.custom_color_layout)).setVisibility(View.VISIBLE);
                                }
                                // All seven slots are written on every normal or pencil confirm,
                                // whether or not they changed; commit writes synchronously, before
                                // the listener is called.
                                SharedPreferences.Editor customColor_editor = mContext.getSharedPreferences("customcolor", Context.MODE_PRIVATE).edit();
                                customColor_editor.putInt("color1", customColor[0]);
                                customColor_editor.putInt("color2", customColor[1]);
                                customColor_editor.putInt("color3", customColor[2]);
                                customColor_editor.putInt("color4", customColor[3]);
                                customColor_editor.putInt("color5", customColor[4]);
                                customColor_editor.putInt("color6", customColor[5]);
                                customColor_editor.putInt("color7", customColor[6]);
                                customColor_editor.commit();
                                rtListener.setPenAttribute(selectColor, selectWidth, penOrText, penStyle, 0);
                                break;
                            case PEN_STYLE_EMOJI:
                                // Emoji strokes take their size from emojiSize, sent in the width
                                // argument; the recent emoji list is saved only when an emoji
                                // stroke is confirmed.
                                rtListener.setPenAttribute(selectColor, emojiSize, penOrText, penStyle, emojiCode);
                                RecentEmojisManager.getInstance(mContext).saveRecents();
                                break;
                        }
                        break;
                    case TEXT:
                        rtListener.setPenAttribute(selectColor, selectWidth, penOrText, penStyle, emojiCode);
                }
                dismiss();
            }
        });
        // Cancel sends nothing; the static fields keep whatever the controls changed until the
        // next showDialog call overwrites them.
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void hideText() {
        textView.setVisibility(View.GONE);
    }

    /**
     * Sets the sample text size from MemoEditText.getEditTextSize(selectWidth), which
     * TextView.setTextSize(float) reads as scaled pixels, and sets its colour from selectColor.
     */
    public void showText() {
        textView.setTextSize(MemoEditText.getEditTextSize(selectWidth));
        textView.setTextColor(selectColor);
    }

    /**
     * Pen의 색상을 조절하기 위한 SeekBar 관리자
     */
    public class PenSeekBarController {
        /**
         * Components of selectColor, each still masked in its own bit position rather than shifted
         * down, so setColor can OR them straight back together.
         */
        int alpha, red, green, blue;
        SeekBar seekColor;

        /**
         * The bar is positioned before its listener is attached, so this first setProgress cannot
         * reach setColor and showText while textView is still unset in setListener.
         */
        public PenSeekBarController() {
            setSeekBar();
            setSeekBarListener();
        }

        /**
         * 색상을 분리하는 메소드
         */
        void splitColor() {
            // Example: 0x80FF8000 gives alpha 0x80000000, red 0x00FF0000, green 0x00008000 and
            // blue 0.
            alpha = selectColor & 0xFF000000;
            red = selectColor & 0x00FF0000;
            green = selectColor & 0x0000FF00;
            blue = selectColor & 0x000000FF;
        }

        /**
         * Positions the width bar from the current value and attaches the listener that turns
         * progress back into a value. In PEN mode progress is a percent of phoneWidth / 4: with
         * phoneWidth 1080 the full range is 270, so a width of 27 gives progress 10. In TEXT mode
         * progress is the width times 7, so width 3 gives 21. Progress stays 10 if penOrText is
         * neither mode.
         */
        public void selectedWidth() {
            int progress = 10;
            switch (penOrText) {
                case PEN:
                    switch (penStyle) {
                        case PEN_STYLE_NORMAL:
                        case PEN_STYLE_PENCIL:
                            progress = (int) (selectWidth / ((float)phoneWidth / 4) * 100);
                            break;
                        case PEN_STYLE_EMOJI:
                            progress = (int) (emojiSize / ((float)phoneWidth / 4) * 100);
                            break;
                    }
                    break;
                case TEXT:
                    progress = selectWidth * 7;
                    break;
            }
            // setProgress runs with no listener attached, so neither this call's listener nor one
            // from an earlier call writes the truncated progress back as a smaller width.
            seekBar_Width.setOnSeekBarChangeListener(null);
            seekBar_Width.setProgress(progress);
            seekBar_Width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    switch (penOrText) {
                        case PEN:
                            switch (penStyle) {
                                case PEN_STYLE_NORMAL:
                                case PEN_STYLE_PENCIL:
                                    // Inverse of the mapping above: progress 10 with phoneWidth
                                    // 1080 gives 0.1 × 1080 / 4 = 27. The cast truncates, and
                                    // progress 0 gives width 0.
                                    selectWidth = (int) ((progress / 100.0f) * phoneWidth /4);
                                    penColorSizeView.invalidateLine(selectColor, selectWidth);
                                    break;
                                case PEN_STYLE_EMOJI:
                                    emojiSize = (int) ((progress / 100.0f) * phoneWidth /4);
                                    // Emoji size is applied as raw pixels, not scaled pixels.
                                    emojiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiSize);
                                    break;
                            }
                            break;
                        case TEXT:
                            // Integer division: every progress from 14 to 20 gives width 2.
                            selectWidth = progress / 7;
                            showText();
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }

        /**
         * 선택한 색상을 적용하기 위한 메소드
         */
        void setColor() {
            // Recombines the components; the transparency listener changes alpha between
            // splitColor and this call, so only the transparency differs from the previous colour.
            selectColor = alpha | red | green | blue;
            switch (penOrText) {
                case PEN:
                    penColorSizeView.invalidateLine(selectColor, selectWidth);
                    break;
                case TEXT:
                    showText();
                    break;
            }
        }

        /**
         * 선택한 색상의 투명도로 SeekBar를 맞추는 메소드
         */
        public void setSeekBar() {
            splitColor();

            // alpha keeps the top byte in place and is negative when its high bit is set, so the
            // shift sign-extends and the mask keeps only the low byte. The bar runs the other way:
            // opaque alpha 0xFF gives progress 0, and alpha 0x80 gives 127.
            int progress = (alpha >> 24) & 0x000000FF;
            progress = 255 - progress;
            seekBar_Transparent.setProgress(progress);
        }

        /**
         * SeekBar의 리스너를 설정하는 메소드
         */
        public void setSeekBarListener() {
            // Attaches only the transparency listener; the width bar's listener comes from
            // selectedWidth.
            setSeekBar_transparent();
        }

        /**
         * 투명도 SeekBar에 대한 리스너 설정 메소드
         */
        public void setSeekBar_transparent() {
            seekBar_Transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // splitColor reads selectColor again on each change, so a palette or preset
                    // pick made since the last move keeps its hue. Progress 55 gives alpha 200,
                    // 0xC8 in the top byte. The listener also runs when setSeekBar moves the bar
                    // after a preset or saved colour pick.
                    splitColor();
                    alpha = (255 - progress) << 24;
                    setColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Called at setup and after each preset or saved colour pick; the main palette's own taps do
     * not call it.
     */
    private void invalidate_HSLColorView() {
        HSLColorView.initSelectColorBox();
        HSLColorView.invalidate();
    }

    /**
     * Recentres the expansion palette on color: the centre is stored before setHSLColorView
     * rebuilds the palette and before the redraw.
     */
    public void invalidate_HSLColorView_expansion(int color) {
        HSLColorView_expansion.setCenterColor(color);
        HSLColorView_expansion.setHSLColorView();
        HSLColorView_expansion.invalidate();
    }

    /**
     * A tap in the emoji grid stores the code in the static emojiCode, which confirm sends, and
     * shows that emoji in the size preview.
     */
    private void initEmojiImage() {
        emojiView.setOnEmojiconClickedListener(new EmojiconsPage.EmojiconClickListener() {
            @Override
            public void onEmojiconClicked(EmojiUtils mEmojiItem, int code) {
                emojiCode = code;
                emojiText.setText(EmojiUtils.getEmojiFromCode(code));
            }
        });
    }

    /**
     * Paints the preview for the current mode with the background colour passed to showDialog.
     */
    private void setViewBackgroundColor() {
        switch (penOrText) {
            case PEN:
                penColorSizeView.setBackgroundColor(backgroundColor);
                break;
            case TEXT:
                textView.setBackgroundColor(backgroundColor);
                break;
        }
    }

    /**
     * The width bar is shared between styles, so selectedWidth is called again to load emojiSize
     * onto it and attach a listener that writes to emojiSize. The colour row, transparency bar and
     * line preview are hidden, and the tab backgrounds swap.
     */
    private void setPenStyleEmoji() {
        penStyle = PenAttributeDialog.PEN_STYLE_EMOJI;
        selectColorLayout.setVisibility(View.GONE);
        emojiView.setVisibility(View.VISIBLE);
        penColorSizeView.setVisibility(View.GONE);
        emojiText.setVisibility(View.VISIBLE);
        seekBar_Transparent.setVisibility(View.GONE);
        emojiText.setText(EmojiUtils.getEmojiFromCode(emojiCode));
        emojiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiSize);
        penTab.setBackgroundResource(R.drawable.box_left_light_mint);
        emojiTab.setBackgroundResource(R.drawable.box_right_light_blue);
        seekBarController.selectedWidth();
    }

    /**
     * Reverse of setPenStyleEmoji: the colour controls and line preview return, and selectedWidth
     * reloads the bar from selectWidth.
     */
    private void setPenStyleNormal() {
        // The pen tab shows normal and pencil strokes alike, so the pencil style stays.
        if (penStyle != PEN_STYLE_PENCIL) penStyle = PenAttributeDialog.PEN_STYLE_NORMAL;
        selectColorLayout.setVisibility(View.VISIBLE);
        emojiView.setVisibility(View.GONE);
        penColorSizeView.setVisibility(View.VISIBLE);
        emojiText.setVisibility(View.GONE);
        seekBar_Transparent.setVisibility(View.VISIBLE);
        penTab.setBackgroundResource(R.drawable.box_left_light_blue);
        emojiTab.setBackgroundResource(R.drawable.box_right_light_mint);
        seekBarController.selectedWidth();
    }

    /**
     * width carries the stroke width, the emoji size or the text width value, depending on the
     * mode; emojiCode is 0 for normal and pencil strokes.
     */
    public interface PenAttributeListener {
        void setPenAttribute(int color, int width, int penOrText, int penStyle, int emojiCode);
    }
}
