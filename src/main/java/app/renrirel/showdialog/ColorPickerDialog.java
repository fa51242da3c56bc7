/*
 * Shows a color-picker dialog for choosing a text color, a background color, or, for a schedule,
 * either side or both, and reports the choice to the host activity through ColorSelectListener. A
 * caller first sets the mode and starting colors in static fields through setTextAndColor,
 * setForScheduleColor or showDialog. onCreateDialog then inflates the layout, and setListener
 * wires twelve preset cells, six remembered custom slots, an HSL picker and its expansion view.
 * Each pick writes the working color for the current mode and repaints the preview TextView. On
 * confirm, a color not found among the presets or custom slots is pushed into the custom list, and
 * that list is saved to SharedPreferences. The listener then gets the colors, with a code that
 * tells which side was chosen.
 */
package app.renrirel.showdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import app.renrirel.R;

/**
 * The activity this fragment attaches to must implement ColorSelectListener, because
 * onCreateDialog casts getActivity() to it. Most of the state the dialog reads is static, so it is
 * shared by every instance, including the fresh one that showDialog creates and shows.
 */
public class ColorPickerDialog extends DialogFragment
{
    /**
     * These are the mode codes held in Text_Or_Background. TEXT and BACKGROUND are also the values
     * saved under "text_or_background" in the "schedule_color" preferences, and the third argument
     * of getSelectColor outside schedule mode. Though they are instance fields, they are constant
     * expressions, so the switch statements accept them as case labels.
     */
    public final int TEXT = 101;
    public final int BACKGROUND = 102;
    public final int TEXT_AND_BACKGROND = 103;
    public final int FOR_SCHEDULE_COLOR = 104;

    /**
     * These codes say which side a schedule pick targets, and they are kept in
     * ColorState.textOrBackground. Being in the 2xx range, they stay distinct from the 1xx mode
     * codes when both reach getSelectColor's third argument.
     */
    public final static int FOR_SCHEDULE_COLOR_TEXT = 201;
    public final static int FOR_SCHEDULE_COLOR_BACKGROUND = 202;
    public final static int FOR_SCHEDULE_COLOR_TEXT_AND_BACKGROUND = 203;

    /**
     * The current mode, which every click handler, setColorView and the confirm handler switch on.
     * It is static, so the last setter call decides the mode of whichever instance is shown next.
     */
    private static int Text_Or_Background;

    /**
     * The preview swatch, looked up in onCreateDialog before setListener runs, because setListener
     * paints it at once through setColorView.
     */
    private TextView colorView;
    /**
     * Working colors for TEXT and BACKGROUND modes. Every pick overwrites them, and confirm reads
     * them.
     */
    private static int textColor, backgroundColor;

    /**
     * Schedule-mode state. TextColor and BackgroundColor are the working colors that picks change.
     * oldTextColor and oldBackgroundColor keep the colors passed to setForScheduleColor, so
     * switching the radio button with allCheck off can restore the side not being edited.
     * textOrBackground holds FOR_SCHEDULE_COLOR_TEXT or FOR_SCHEDULE_COLOR_BACKGROUND once
     * setListener has run.
     */
    private static class ColorState
    {
        static boolean SolarOrLunar;

        static int scheduleKind, textOrBackground, TextColor, BackgroundColor, oldTextColor, oldBackgroundColor;
    }

    /**
     * Text shown in the preview in TEXT, TEXT_AND_BACKGROND and schedule modes. showDialog sets it
     * to "".
     */
    private static String mText;

    /**
     * Channel bits of backgroundColor, masked but left in place rather than shifted down to
     * 0..255; see getRGB.
     */
    private int Red, Green, Blue;

    /**
     * Set from getActivity() in onCreateDialog. It supplies the SharedPreferences and the listener
     * cast.
     */
    private Activity mActivity;


    View dialogView;
    LayoutInflater inflater;

    HSLColorView mHSLColorView;
    HSLColorView_expansion mHSLColorView_expansion;

    /**
     * Opaque ARGB presets. showDialog copies them into cellColor, and confirm compares the chosen
     * color against this fixed list, not against cellColor, to decide whether the color is new.
     */
    static private final int[] cellDefaultColor =
            {
                    0xff000000,	// black
                    0xff888888,	// gray
                    0xff0000ff,	// blue
                    0xff409dae,	// ocean
                    0xff3e5e59,	// jazz
                    0xff008000,	// green
                    0xffff0000,	// red
                    0xffffa500,	// orange
                    0xffff00ff,	// pink
                    0xff800080, // purple
                    0xff754c24, // brown
                    0xfff07b72  // cheerup
            };

    /**
     * The colors currently behind the twelve cells, with index i matching cellColorId[i]. It
     * starts as all zeros until showDialog or setColorToCell fills it. It is static, so the
     * schedule-mode changes to cells 0 and 1 carry over to later dialogs until showDialog copies
     * the defaults back.
     */
    static private int cellColor[] = new int[12];

    /**
     * View ids of the preset cells, in the same order as cellColor. The cell click handler depends
     * on each cell view's tag being its index in this array.
     */
    static private final int[] cellColorId =
            {
                    R.id.colorblack,     // black
                    R.id.colorgray,      // gray
                    R.id.colorblue,      // blue
                    R.id.ocean,          // ocean
                    R.id.jazz,           // jazz
                    R.id.colorgreen,     // green
                    R.id.colorred,       // red
                    R.id.colororange,    // orange
                    R.id.colorpink,      // pink
                    R.id.colorpurple,    // purple
                    R.id.colorbrown,     // brown
                    R.id.cheerup,        // cheerup
            };

    /**
     * Six remembered custom colors, where 0 marks an empty slot. setListener loads them from the
     * "textmemo_background_customcolor" keys color1 to color6, and confirm writes them back.
     */
    private int[] customColor = {0, 0, 0, 0, 0, 0};

    private static int customColorOrder = 0;

    /**
     * Plain construction. No arguments Bundle is set, because the dialog's configuration travels
     * through the static fields.
     */
    public static ColorPickerDialog newInstance()
    {
        return new ColorPickerDialog();
    }

    /**
     * Implemented by the host activity. In TEXT mode backgroundColor is passed as 0, and in
     * BACKGROUND mode textColor is passed as 0. The third argument is TEXT, BACKGROUND or one of
     * the FOR_SCHEDULE_COLOR_* codes, so a receiver can tell the cases apart.
     */
    public interface ColorSelectListener
    {
        void getSelectColor(int textColor, int backgroundColor, int forScheduleShowColor);
    }

    /**
     * The host activity seen as a listener. It is assigned in onCreateDialog and called only from
     * the confirm button.
     */
    private ColorSelectListener rtListener;

    /**
     * Static loop index for the preset-cell loop in setListener. The click handlers never read it,
     * because by the time a click arrives it has already reached 12; they use the view's tag
     * instead.
     */
    private static int Count;

    public ColorPickerDialog()
    {
    }


    /**
     * Stores the mode, the preview text and both colors in the static fields read by the next
     * dialog built. showcolor is expected to be one of the 1xx mode codes. Nothing is shown here.
     */
    public void setTextAndColor(int showcolor, String text, int textcolor, int backgroundcolor)
    {
        Text_Or_Background = showcolor;
        mText = text;

        textColor = textcolor;

        backgroundColor = backgroundcolor;
    }

    /**
     * Puts the next dialog into schedule mode. Each color goes both into the working value and
     * into the old value. Picks change only the working pair, so the old pair keeps the colors the
     * dialog opened with, for the revert done by the radio handlers.
     */
    public void setForScheduleColor(int scheduleKind, boolean SolarOrLunar, String text, int textcolor, int backgroundcolor)
    {
        Text_Or_Background = FOR_SCHEDULE_COLOR;
        mText = text;

        ColorState.scheduleKind = scheduleKind;

        ColorState.TextColor = textcolor;
        ColorState.oldTextColor = textcolor;

        ColorState.BackgroundColor = backgroundcolor;
        ColorState.oldBackgroundColor = backgroundcolor;

        ColorState.SolarOrLunar = SolarOrLunar;
    }

    /**
     * Resets the statics to background mode with empty text and text color 0. It copies the
     * defaults back into cellColor, which undoes any schedule changes to cells 0 and 1, then
     * builds a new instance and shows it under the tag "dialog". The instance shown is not the one
     * this method is called on; it reads the configuration from the statics. With a null activity,
     * it returns without touching any state.
     */
    public void showDialog(Activity activity, int bgColor)
    {
        if (activity == null)
            return;

        Text_Or_Background = BACKGROUND;
        mText = "";

        textColor = 0;

        backgroundColor = bgColor;

        for (int i = 0; i < cellDefaultColor.length; i++)
            cellColor[i] = cellDefaultColor[i];

        ColorPickerDialog dlg = newInstance();
        dlg.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * Changes only the backing array; callers repaint the cell view themselves, as setListener
     * does. There is no bounds check, so index must be within 0..11 or an
     * ArrayIndexOutOfBoundsException is thrown. Because cellColor is static, the change outlives
     * the dialog.
     */
    public void setColorToCell(int index, int color)
    {
        cellColor[index] = color;
    }


    /**
     * Moves the HSL picker's selection to the working color for the current mode, then rebuilds
     * its selection box and redraws it. TEXT_AND_BACKGROND has no case, so in that mode the
     * selection stays where it was and only the redraw happens. mHSLColorView must already be
     * assigned, which setListener does before its first call here.
     */
    private void invalidate_HSLColorView()
    {
        switch (Text_Or_Background)
        {
            case TEXT:
                mHSLColorView.setSelectColor(textColor);
                break;

            case BACKGROUND:
                mHSLColorView.setSelectColor(backgroundColor);
                break;

            case FOR_SCHEDULE_COLOR:
                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                    mHSLColorView.setSelectColor(ColorState.TextColor);
                else
                    mHSLColorView.setSelectColor(ColorState.BackgroundColor);
                break;
        }

        mHSLColorView.initSelectColorBox();

        mHSLColorView.invalidate();
    }

    /**
     * Masks each channel without shifting. For example, 0xff409dae gives Red 0x400000, Green
     * 0x009d00 and Blue 0x0000ae, and the alpha byte is dropped.
     */
    void getRGB()
    {
        Red = backgroundColor & 0xff0000;

        Green = backgroundColor & 0x00ff00;

        Blue = backgroundColor & 0x0000ff;
    }

    /**
     * Rebuilds an opaque color by ORing the masked channels under a 0xff alpha. With the values
     * from the getRGB example, this gives 0xff409dae again. It overwrites backgroundColor and
     * repaints the preview.
     */
    void setColor()
    {
        backgroundColor = 0xff000000 | Red | Green | Blue;

        colorView.setBackgroundColor(backgroundColor);
    }

    /**
     * Wires the whole dialog view in this order: the schedule text/background selector, the
     * preview, the preset cells, the custom slots, then the HSL picker and its expansion view. The
     * HSL views are looked up only after the cell and custom listeners are installed, which works
     * because those handlers run only on later clicks.
     */
    private void setListener()
    {
        // In schedule mode, the radio row is shown and the side to edit first is chosen. When the
        // background already differs from the memo default, background wins; otherwise the side
        // saved at the last confirm is used.
        if (Text_Or_Background == FOR_SCHEDULE_COLOR)
        {
            LinearLayout select_text_background_layout = (LinearLayout)dialogView.findViewById(R.id.select_text_background_layout);
            select_text_background_layout.setVisibility(View.VISIBLE);


            // 텍스트 색 고르기
            if (isChangeTextColor())
            {
                // When editing text, cells 0 and 1 hold black and gray, the same as the defaults.
                ColorState.textOrBackground = FOR_SCHEDULE_COLOR_TEXT;

                ((RadioButton)dialogView.findViewById(R.id.textColorRadio)).setChecked(true);

                ((RadioButton)dialogView.findViewById(R.id.backgroundColorRadio)).setChecked(false);

                setColorToCell(0, 0xff000000);
                dialogView.findViewById(cellColorId[0]).setBackgroundColor(0xff000000);

                setColorToCell(1, 0xff888888);
                dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xff888888);
            }
            // 배경 색 고르기
            else if (isChangeBackgroundColor())
            {
                // When editing the background, cell 0 holds the memo's default background, drawn
                // with the emoji_box drawable instead of a flat color, and cell 1 holds opaque
                // yellow.
                ColorState.textOrBackground = FOR_SCHEDULE_COLOR_BACKGROUND;

                ((RadioButton)dialogView.findViewById(R.id.textColorRadio)).setChecked(false);

                ((RadioButton)dialogView.findViewById(R.id.backgroundColorRadio)).setChecked(true);

                setColorToCell(0, MemoColors.textMemoBackgroundColor);
                dialogView.findViewById(cellColorId[0]).setBackgroundResource(R.drawable.emoji_box);

                setColorToCell(1, 0xffffff00);
                dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xffffff00);

            }
            else
            {
                // 텍스트 색을 고를지 배경 색을 고를지를 닫기 전에 결정했던 대로 할 거라면...
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("schedule_color", Context.MODE_PRIVATE);

                // The stored value is written by the confirm handler, and TEXT is the default when
                // nothing is stored. A value that is neither TEXT nor BACKGROUND matches no case,
                // so textOrBackground and both radio buttons keep whatever they held before.
                int textOrBackground = sharedPreferences.getInt("text_or_background",  TEXT);

                switch(textOrBackground)
                {
                    // 텍스트 색을 정하기로 한다.
                    case TEXT:
                    {
                        ColorState.textOrBackground = FOR_SCHEDULE_COLOR_TEXT;

                        ((RadioButton)dialogView.findViewById(R.id.textColorRadio)).setChecked(true);

                        ((RadioButton)dialogView.findViewById(R.id.backgroundColorRadio)).setChecked(false);

                        setColorToCell(0, 0xff000000);
                        dialogView.findViewById(cellColorId[0]).setBackgroundColor(0xff000000);

                        setColorToCell(1, 0xff888888);
                        dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xff888888);

                        break;
                    }

                    // 배경 색을 정하기로 한다.
                    case BACKGROUND:
                    {
                        ColorState.textOrBackground = FOR_SCHEDULE_COLOR_BACKGROUND;

                        ((RadioButton)dialogView.findViewById(R.id.textColorRadio)).setChecked(false);

                        ((RadioButton)dialogView.findViewById(R.id.backgroundColorRadio)).setChecked(true);

                        setColorToCell(0, MemoColors.textMemoBackgroundColor);
                        dialogView.findViewById(cellColorId[0]).setBackgroundResource(R.drawable.emoji_box);

                        setColorToCell(1, 0xffffff00);
                        dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xffffff00);

                        break;
                    }
                }
            }

            // Switches editing to the text side and restores the text-side colors in cells 0 and
            // 1. With allCheck off, any background change made so far is reverted to
            // oldBackgroundColor, so only one side changes per dialog. With allCheck on, both
            // edits are kept. Both HSL views then follow the text color.
            dialogView.findViewById(R.id.textColorRadio).setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ColorState.textOrBackground = FOR_SCHEDULE_COLOR_TEXT;

                                    ((RadioButton)dialogView.findViewById(R.id.backgroundColorRadio)).setChecked(false);

                                    setColorToCell(0, 0xff000000);
                                    dialogView.findViewById(cellColorId[0]).setBackgroundColor(0xff000000);

                                    setColorToCell(1, 0xff888888);
                                    dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xff888888);

                                    if (((CheckBox)dialogView.findViewById(R.id.allCheck)).isChecked() == false)
                                    {
                                        ColorState.BackgroundColor = ColorState.oldBackgroundColor;

                                        ((TextView) dialogView.findViewById(R.id.colorView)).setBackgroundColor(ColorState.oldBackgroundColor);
                                    }

                                    invalidate_HSLColorView();

                                    invalidate_HSLColorView_expansion(ColorState.TextColor);
                                }
                            }
                    );

            // Mirror of the text radio handler. It puts the memo default and yellow in cells 0 and
            // 1. With allCheck off, it reverts the text color to oldTextColor, then points both
            // HSL views at the background color.
            dialogView.findViewById(R.id.backgroundColorRadio).setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ColorState.textOrBackground = FOR_SCHEDULE_COLOR_BACKGROUND;

                                    ((RadioButton)dialogView.findViewById(R.id.textColorRadio)).setChecked(false);

                                    setColorToCell(0, MemoColors.textMemoBackgroundColor);
                                    dialogView.findViewById(cellColorId[0]).setBackgroundResource(R.drawable.emoji_box);

                                    setColorToCell(1, 0xffffff00);
                                    dialogView.findViewById(cellColorId[1]).setBackgroundColor(0xffffff00);

                                    if (((CheckBox)dialogView.findViewById(R.id.allCheck)).isChecked() == false)
                                    {
                                        ColorState.TextColor = ColorState.oldTextColor;

                                        ((TextView)dialogView.findViewById(R.id.colorView)).setTextColor(ColorState.oldTextColor);
                                    }

                                    invalidate_HSLColorView();

                                    invalidate_HSLColorView_expansion(ColorState.BackgroundColor);
                                }
                            }
                    );
        }
        else
        {
            LinearLayout select_text_background_layout = (LinearLayout)dialogView.findViewById(R.id.select_text_background_layout);
            select_text_background_layout.setVisibility(View.GONE);
        }

        // Paints the preview from the current mode before any cell is touched, so the dialog opens
        // showing the starting colors.
        setColorView();

        // Paints each preset cell and attaches its click handler. Any cell whose color equals the
        // memo default background is drawn with the emoji_box drawable instead of that flat color,
        // whatever its index.
        for (Count = 0; Count < cellColorId.length; Count++)
        {
            if (cellColor[Count] == MemoColors.textMemoBackgroundColor)
                dialogView.findViewById(cellColorId[Count]).setBackgroundResource(R.drawable.emoji_box);
            else
                dialogView.findViewById(cellColorId[Count]).setBackgroundColor(cellColor[Count]);

            // The handler finds its cell from the view tag, not from the loop index. For example,
            // tag "6" selects cellColor[6], which is 0xffff0000 after showDialog. Each tag must
            // parse as an int within 0..11, or the click throws.
            dialogView.findViewById(cellColorId[Count]).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            switch (Text_Or_Background)
                            {
                                case TEXT:
                                {
                                    textColor = cellColor[Integer.parseInt(v.getTag().toString())];
                                    break;
                                }

                                case BACKGROUND:
                                {
                                    backgroundColor = cellColor[Integer.parseInt(v.getTag().toString())];
                                    break;
                                }

                                case FOR_SCHEDULE_COLOR:
                                {
                                    if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                        ColorState.TextColor = cellColor[Integer.parseInt(v.getTag().toString())];
                                    else
                                        ColorState.BackgroundColor = cellColor[Integer.parseInt(v.getTag().toString())];
                                    break;
                                }

                                default:
                                    break;
                            }

                            // After storing the pick, it repaints the preview, moves the HSL
                            // selection to the new color and re-centers the expansion view on it.
                            setColorView();

                            invalidate_HSLColorView();

                            invalidate_HSLColorView_expansion(cellColor[Integer.parseInt(v.getTag().toString())]);
                        }
                    }
            );
        }

        // Loads the six remembered custom colors; a missing key reads as 0, which means an empty
        // slot.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("textmemo_background_customcolor", Context.MODE_PRIVATE);

        customColor[0] = sharedPreferences.getInt("color1", 0);
        customColor[1] = sharedPreferences.getInt("color2", 0);
        customColor[2] = sharedPreferences.getInt("color3", 0);
        customColor[3] = sharedPreferences.getInt("color4", 0);
        customColor[4] = sharedPreferences.getInt("color5", 0);
        customColor[5] = sharedPreferences.getInt("color6", 0);

        // The confirm handler fills slots from the front, so an empty first slot means none are
        // stored and the whole row is hidden. Otherwise the row is shown, with slot 1 visible and
        // painted.
        if (customColor[0] == 0)
        {
            TableRow show = (TableRow)dialogView.findViewById(R.id.custom_color_layout);
            show.setVisibility(View.GONE);
        }
        else
        {
            TableRow show = (TableRow)dialogView.findViewById(R.id.custom_color_layout);
            show.setVisibility(View.VISIBLE);

            dialogView.findViewById(R.id.custom_color1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.custom_color1).setBackgroundColor(customColor[0]);

            // Slots 2 to 6 are each hidden when they hold 0, and shown in their color otherwise.
            for (int i = 1; i < 6; i++)
            {
                switch (i)
                {
                    case 1:
                    {
                        if (customColor[i] == 0)
                            dialogView.findViewById(R.id.custom_color2).setVisibility(View.GONE);
                        else
                        {
                            dialogView.findViewById(R.id.custom_color2).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.custom_color2).setBackgroundColor(customColor[1]);
                        }
                        break;
                    }

                    case 2:
                    {
                        if (customColor[i] == 0)
                            dialogView.findViewById(R.id.custom_color3).setVisibility(View.GONE);
                        else
                        {
                            dialogView.findViewById(R.id.custom_color3).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.custom_color3).setBackgroundColor(customColor[2]);
                        }
                        break;
                    }

                    case 3:
                    {
                        if (customColor[i] == 0)
                            dialogView.findViewById(R.id.custom_color4).setVisibility(View.GONE);
                        else
                        {
                            dialogView.findViewById(R.id.custom_color4).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.custom_color4).setBackgroundColor(customColor[3]);
                        }
                        break;
                    }

                    case 4:
                    {
                        if (customColor[i] == 0)
                            dialogView.findViewById(R.id.custom_color5).setVisibility(View.GONE);
                        else
                        {
                            dialogView.findViewById(R.id.custom_color5).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.custom_color5).setBackgroundColor(customColor[4]);
                        }
                        break;
                    }

                    case 5:
                    {
                        if (customColor[i] == 0)
                            dialogView.findViewById(R.id.custom_color6).setVisibility(View.GONE);
                        else
                        {
                            dialogView.findViewById(R.id.custom_color6).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.custom_color6).setBackgroundColor(customColor[5]);
                        }
                        break;
                    }
                }
            }
        }

        ((ImageView)dialogView.findViewById(R.id.custom_color1)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 1 click: it routes customColor[0] to the working color for the
                    // current mode, the same way as the preset cells. The listener is attached
                    // even when the slot is hidden. The value is read from customColor when the
                    // click happens, so it reflects any change made by confirm.
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[0];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[0];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[0];
                                else
                                    ColorState.BackgroundColor = customColor[0];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[0]);
                    }
                }
        );

        ((ImageView)dialogView.findViewById(R.id.custom_color2)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 2: same routing, using customColor[1].
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[1];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[1];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[1];
                                else
                                    ColorState.BackgroundColor = customColor[1];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[1]);
                    }
                }
        );

        ((ImageView)dialogView.findViewById(R.id.custom_color3)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 3: same routing, using customColor[2].
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[2];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[2];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[2];
                                else
                                    ColorState.BackgroundColor = customColor[2];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[2]);
                    }
                }
        );

        ((ImageView)dialogView.findViewById(R.id.custom_color4)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 4: same routing, using customColor[3].
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[3];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[3];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[3];
                                else
                                    ColorState.BackgroundColor = customColor[3];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[3]);
                    }
                }
        );

        ((ImageView)dialogView.findViewById(R.id.custom_color5)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 5: same routing, using customColor[4].
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[4];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[4];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[4];
                                else
                                    ColorState.BackgroundColor = customColor[4];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[4]);
                    }
                }
        );

        ((ImageView)dialogView.findViewById(R.id.custom_color6)).setOnClickListener(
                new View.OnClickListener()
                {
                    // Custom slot 6: same routing, using customColor[5].
                    @Override
                    public void onClick(View v)
                    {
                        switch (Text_Or_Background)
                        {
                            case TEXT:
                            {
                                textColor = customColor[5];
                                break;
                            }

                            case BACKGROUND:
                            {
                                backgroundColor = customColor[5];
                                break;
                            }

                            case FOR_SCHEDULE_COLOR:
                            {
                                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                    ColorState.TextColor = customColor[5];
                                else
                                    ColorState.BackgroundColor = customColor[5];
                                break;
                            }

                            default:
                                break;
                        }

                        setColorView();

                        invalidate_HSLColorView();

                        invalidate_HSLColorView_expansion(customColor[5]);
                    }
                }
        );

        // Must be assigned before the invalidate_HSLColorView call below, which dereferences it.
        mHSLColorView = (HSLColorView)dialogView.findViewById(R.id.HSLColor);

        invalidate_HSLColorView();

        // A pick on the HSL picker stores col, repaints the preview and re-centers the expansion
        // view on col. The picker itself is not re-selected here, since the click came from it.
        mHSLColorView.setOnClickListener
                (
                        new HSLColorView.ColorClickListener()
                        {
                            @Override
                            public void onClick(int col)
                            {
                                switch (Text_Or_Background)
                                {
                                    case TEXT:
                                    {
                                        textColor = col;
                                        break;
                                    }

                                    case BACKGROUND:
                                    {
                                        backgroundColor = col;
                                        break;
                                    }

                                    case FOR_SCHEDULE_COLOR:
                                    {
                                        if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                            ColorState.TextColor = col;
                                        else
                                            ColorState.BackgroundColor = col;
                                        break;
                                    }

                                    default:
                                        break;
                                }

                                setColorView();

                                invalidate_HSLColorView_expansion(col);
                            }
                        }
                );

        // Must be assigned before the initial centering switch below and before any handler calls
        // invalidate_HSLColorView_expansion.
        mHSLColorView_expansion = (HSLColorView_expansion)dialogView.findViewById(R.id.HSLColor_expansion);

        // Centers the expansion view on the working color the dialog opened with.
        // TEXT_AND_BACKGROND falls to default, which leaves it uncentered.
        switch (Text_Or_Background)
        {
            case TEXT:
            {
                invalidate_HSLColorView_expansion(textColor);
                break;
            }

            case BACKGROUND:
            {
                invalidate_HSLColorView_expansion(backgroundColor);
                break;
            }

            case FOR_SCHEDULE_COLOR:
            {
                if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                    invalidate_HSLColorView_expansion(ColorState.TextColor);
                else
                    invalidate_HSLColorView_expansion(ColorState.BackgroundColor);
                break;
            }

            default:
                break;
        }

        // A pick on the expansion view updates only the working color and the preview. Neither HSL
        // view is re-centered, so the expansion view keeps offering shades around the same center.
        mHSLColorView_expansion.setOnClickListener
                (
                        new HSLColorView_expansion.ColorClickListener()
                        {
                            @Override
                            public void onClick(int col)
                            {
                                switch (Text_Or_Background)
                                {
                                    case TEXT:
                                    {
                                        textColor = col;
                                        break;
                                    }

                                    case BACKGROUND:
                                    {
                                        backgroundColor = col;
                                        break;
                                    }

                                    case FOR_SCHEDULE_COLOR:
                                    {
                                        if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                            ColorState.TextColor = col;
                                        else
                                            ColorState.BackgroundColor = col;
                                        break;
                                    }

                                    default:
                                        break;
                                }

                                setColorView();
                            }
                        }
                );
    }

    private boolean isChangeTextColor()
    {
        return false;
    }

    /**
     * True when the schedule's working background differs from the memo default. setListener uses
     * this to open in background mode.
     */
    private boolean isChangeBackgroundColor()
    {
        return ColorState.BackgroundColor != MemoColors.textMemoBackgroundColor;
    }

    /**
     * Shows the working colors for the current mode on the preview. TEXT and TEXT_AND_BACKGROND
     * take the same path, and schedule mode reads the ColorState pair instead of the plain fields.
     */
    private void setColorView()
    {
        switch (Text_Or_Background)
        {
            case TEXT:
            {
                colorView.setText(mText);
                colorView.setTextColor(textColor);
                colorView.setBackgroundColor(backgroundColor);
                break;
            }

            // Background mode shows no text, so only the swatch color is visible.
            case BACKGROUND:
            {
                colorView.setText("");
                colorView.setTextColor(textColor);
                colorView.setBackgroundColor(backgroundColor);
                break;
            }

            case TEXT_AND_BACKGROND:
                colorView.setText(mText);
                colorView.setTextColor(textColor);
                colorView.setBackgroundColor(backgroundColor);
                break;

            case FOR_SCHEDULE_COLOR:
                colorView.setText(mText);
                colorView.setTextColor(ColorState.TextColor);
                colorView.setBackgroundColor(ColorState.BackgroundColor);
                break;

            default:
                break;
        }
    }

    /**
     * The order matters. dialogView and colorView must exist before setListener, which finds views
     * in the layout and paints colorView. getRGB reads backgroundColor after setListener. The cast
     * to ColorSelectListener throws a ClassCastException if the activity does not implement it.
     * The method returns null when the fragment is not attached to an activity.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mActivity = getActivity();

        if (mActivity == null)
            return null;

        dialogView = View.inflate(mActivity, R.layout.dialog_color, null);

        colorView = (TextView)dialogView.findViewById(R.id.colorView);

        setListener();

        getRGB();

        rtListener = (ColorSelectListener)mActivity;

        // Create the AlertDialog object and return it
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(dialogView)
                .setTitle(R.string.select_color)

                // Set the action buttons
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Holds the color that may join the custom list. In schedule mode
                                // with allCheck on, the background is the color taken. If no case
                                // sets it, it stays -1.
                                int forceChangeColor = -1;

                                switch (Text_Or_Background)
                                {
                                    case TEXT:
                                    {
                                        forceChangeColor = textColor;
                                        break;
                                    }

                                    case BACKGROUND:
                                    {
                                        forceChangeColor = backgroundColor;
                                        break;
                                    }

                                    case FOR_SCHEDULE_COLOR:
                                    {
                                        if (((CheckBox)dialogView.findViewById(R.id.allCheck)).isChecked()== false)
                                        {
                                            if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_TEXT)
                                                forceChangeColor = ColorState.TextColor;
                                            else if (ColorState.textOrBackground == FOR_SCHEDULE_COLOR_BACKGROUND)
                                                forceChangeColor = ColorState.BackgroundColor;
                                        }
                                        else
                                            forceChangeColor = ColorState.BackgroundColor;
                                        break;
                                    }

                                    default:
                                        break;
                                }

                                // The chosen color counts as new only when it matches none of the
                                // twelve cellDefaultColor values and none of the six custom slots.
                                // Cells 0 and 1 are checked against their defaults, not against
                                // the yellow or memo-default values set in schedule mode.
                                if (    forceChangeColor != cellDefaultColor[0] &&
                                        forceChangeColor != cellDefaultColor[1] &&
                                        forceChangeColor != cellDefaultColor[2] &&
                                        forceChangeColor != cellDefaultColor[3] &&
                                        forceChangeColor != cellDefaultColor[4] &&
                                        forceChangeColor != cellDefaultColor[5] &&
                                        forceChangeColor != cellDefaultColor[6] &&
                                        forceChangeColor != cellDefaultColor[7] &&
                                        forceChangeColor != cellDefaultColor[8] &&
                                        forceChangeColor != cellDefaultColor[9] &&
                                        forceChangeColor != cellDefaultColor[10] &&
                                        forceChangeColor != cellDefaultColor[11] &&
                                        forceChangeColor != customColor[0] &&
                                        forceChangeColor != customColor[1] &&
                                        forceChangeColor != customColor[2] &&
                                        forceChangeColor != customColor[3] &&
                                        forceChangeColor != customColor[4] &&
                                        forceChangeColor != customColor[5]
                                        )
                                {
                                    int orderEmptySlot;

                                    // Finds the first slot holding 0. A result of 6 means all six
                                    // slots are full.
                                    for (orderEmptySlot = 0; orderEmptySlot < 6; orderEmptySlot++)
                                    {
                                        if (customColor[orderEmptySlot] == 0)
                                            break;
                                    }

                                    // With free space, the new color takes the first empty slot;
                                    // for example, [A, B, 0, 0, 0, 0] becomes [A, B, G, 0, 0, 0].
                                    // When all six are full, the list shifts left and drops the
                                    // oldest; for example, [A, B, C, D, E, F] becomes [B, C, D, E,
                                    // F, G].
                                    if (orderEmptySlot < 6)
                                    {
                                        customColor[orderEmptySlot] = forceChangeColor;
                                    }
                                    else
                                    {
                                        for (int i = 0; i < 5; i++)
                                            customColor[i] = customColor[i + 1];

                                        customColor[5] = forceChangeColor;
                                    }

                                    // Repaints all six slots and makes the row visible. The
                                    // visibility of each single slot is left as setListener set
                                    // it.
                                    dialogView.findViewById(R.id.custom_color1).setBackgroundColor(customColor[0]);
                                    dialogView.findViewById(R.id.custom_color2).setBackgroundColor(customColor[1]);
                                    dialogView.findViewById(R.id.custom_color3).setBackgroundColor(customColor[2]);
                                    dialogView.findViewById(R.id.custom_color4).setBackgroundColor(customColor[3]);
                                    dialogView.findViewById(R.id.custom_color5).setBackgroundColor(customColor[4]);
                                    dialogView.findViewById(R.id.custom_color6).setBackgroundColor(customColor[5]);

                                    TableRow show = (TableRow)dialogView.findViewById(R.id.custom_color_layout);
                                    show.setVisibility(View.VISIBLE);
                                }

                                // All six slots are written on every confirm, even when nothing
                                // was added. commit() writes synchronously before the listener is
                                // called.
                                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("textmemo_background_customcolor", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putInt("color1", customColor[0]);
                                editor.putInt("color2", customColor[1]);
                                editor.putInt("color3", customColor[2]);
                                editor.putInt("color4", customColor[3]);
                                editor.putInt("color5", customColor[4]);
                                editor.putInt("color6", customColor[5]);
                                editor.commit();


                                // Reports the result; each mode sends only the colors that belong
                                // to it.
                                switch (Text_Or_Background)
                                {
                                    case TEXT:
                                    {
                                        rtListener.getSelectColor(textColor, 0, TEXT);

                                        break;
                                    }

                                    case BACKGROUND:
                                    {
                                        rtListener.getSelectColor(0, backgroundColor, BACKGROUND);

                                        break;
                                    }

                                    case FOR_SCHEDULE_COLOR:
                                    {
                                        // Saves which side was edited, so a later schedule dialog
                                        // whose background equals the memo default opens on that
                                        // side again.
                                        SharedPreferences forScheduleKind = mActivity.getSharedPreferences("schedule_color", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = forScheduleKind.edit();

                                        if (((CheckBox)dialogView.findViewById(R.id.allCheck)).isChecked() == true)
                                        {
                                            // With allCheck on, both colors go out together and
                                            // text is saved as the side to open on next time.
                                            edit.putInt("text_or_background", TEXT);
                                            rtListener.getSelectColor(ColorState.TextColor, ColorState.BackgroundColor, FOR_SCHEDULE_COLOR_TEXT_AND_BACKGROUND);
                                        }
                                        else
                                        {
                                            int textOrBackground = ColorState.textOrBackground;

                                            switch (textOrBackground)
                                            {
                                                case FOR_SCHEDULE_COLOR_TEXT:
                                                {
                                                    edit.putInt("text_or_background", TEXT);
                                                    rtListener.getSelectColor(ColorState.TextColor, ColorState.BackgroundColor, FOR_SCHEDULE_COLOR_TEXT);
                                                    break;
                                                }

                                                case FOR_SCHEDULE_COLOR_BACKGROUND:
                                                {
                                                    edit.putInt("text_or_background", BACKGROUND);
                                                    rtListener.getSelectColor(ColorState.TextColor, ColorState.BackgroundColor, FOR_SCHEDULE_COLOR_BACKGROUND);
                                                    break;
                                                }

                                                // If textOrBackground is neither schedule code, the
                                                // listener is not called. The commit below still
                                                // runs, though nothing was put.
                                                default:
                                                    break;
                                            }
                                        }

                                        edit.commit();

                                        break;
                                    }

                                    default:
                                        break;
                                }

                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Cancel calls no listener. The static working colors keep any
                                // picks made until the next setter or showDialog call overwrites
                                // them.
                                dialog.cancel();
                            }
                        }
                )
                .create();

        // now that the dialog is alive, we could modify some parameters
        dialog.setOnShowListener
                (
                        new DialogInterface.OnShowListener()
                        {
                            // Once the dialog is shown and its buttons exist, both buttons get the
                            // same wrap-content layout params with weight 2.0. Inside a
                            // LinearLayout parent, that splits the spare width equally between
                            // them.
                            @Override
                            public void onShow(DialogInterface dialog)
                            {
                                Button negative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);// -2
                                Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);// -1

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        2.0F);

                                negative.setLayoutParams(layoutParams);
                                positive.setLayoutParams(layoutParams);

                                negative.invalidate();
                                positive.invalidate();
                            }
                        }
                );

        return dialog;
    }

    /**
     * Defers wholly to DialogFragment; nothing runs beyond the superclass start.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Re-centers the expansion view on color, rebuilds its shades and redraws it.
     * mHSLColorView_expansion is assigned only inside setListener, so calling this before
     * onCreateDialog has run throws a NullPointerException.
     */
    public void invalidate_HSLColorView_expansion(int color)
    {
        mHSLColorView_expansion.setCenterColor(color);

        mHSLColorView_expansion.setHSLColorView();

        mHSLColorView_expansion.invalidate();
    }
}
