/*
 * Draws a 100 by 20 grid of color cells, each column one base color and each row a lighter or
 * darker shade of it, and lets the user pick a cell by touch. init fills HSLColor once, then
 * initSelectColorBox puts the highlight on the cell closest to selectColor. A touch maps its
 * coordinates to a cell, stores that cell's color, moves the highlight, redraws and passes the
 * color to the registered ColorClickListener. setSelectColorBox derives the outline's color from
 * the current selectColor, so selectColor is updated before it is called.
 */
package app.renrirel.showdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class HSLColorView extends View {
    /**
     * Cell sizes in pixels: 300dp over 100 columns and 60dp over 20 rows, so every cell is 3dp
     * square.
     */
    float COLOR_CELL_XSIZE, COLOR_CELL_YSIZE, Height, Width;
    final int ViewWidthDP = 300, ViewHeightDP=60, XCOUNT = 100, YCOUNT = 20;
    ColorClickListener clickListener;
    int selectColor=Color.BLACK;
    Context mContext;
    Paint mPaint;
    int[][] HSLColor = new int[XCOUNT][YCOUNT];
    SelectColorBox selectColorBox = new SelectColorBox();

    public HSLColorView(Context context) {
        super(context);
        init(context);
    }

    public HSLColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSLColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    //- 전용 ---------------------------
    private boolean getColor(float x, float y) {
        int xIndex, yIndex;

        // Truncation maps a pixel to its cell; e.g. with 3px cells x = 7.5 gives column 2, and
        // small negative values also truncate to 0.
        xIndex = (int) (x / COLOR_CELL_XSIZE);
        yIndex = (int) (y / COLOR_CELL_YSIZE);

        if (xIndex < 0 || xIndex >= XCOUNT || yIndex < 0 || yIndex >= YCOUNT) return false;

        selectColor = HSLColor[xIndex][yIndex];
        setSelectColorBox(xIndex, yIndex);

        return true;
    }


    private void init(Context context) {
        int i, j, r, g, b;

        mContext = context;


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        COLOR_CELL_XSIZE = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ViewWidthDP,
                displayMetrics
        ) / XCOUNT;

        Height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ViewHeightDP,
                displayMetrics
        );

        COLOR_CELL_YSIZE = Height / YCOUNT;

        mPaint = new Paint();

        j = 0;
        r = 255;
        g = 0;
        b = 0;

        // Columns 0 to 15 sweep red to yellow in steps of 17, since 15 × 17 = 255; each later loop
        // starts at 1 so it does not repeat the previous end color.
        for (i = 0; i <= 15; i++) {
            g = i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }

        // The remaining hue legs run yellow to green, green to cyan, cyan to blue, blue to magenta
        // and magenta to red, 15 columns each, filling columns 16 to 90.
        for (i = 1; i <= 15; i++) {
            r = 255 - i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }

        for (i = 1; i <= 15; i++) {
            b = i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }

        for (i = 1; i <= 15; i++) {
            g = 255 - i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }

        for (i = 1; i <= 15; i++) {
            r = i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }
        for (i = 1; i <= 15; i++) {
            b = 255 - i * 17;
            setHSLColor(r, g, b, j);
            j++;
        }

        // Columns 91 to 96 blend from red toward green with blue fixed at 128, e.g. i = 1 gives
        // (234, 21, 128).
        for (i = 1; i <= 6; i++) {
            r = 255 - i * 21;
            g = i * 21;
            b = 128;
            setHSLColor(r, g, b, j);
            j++;
        }

        // The last three columns, 97 to 99, repeat mid grey so all 100 columns are filled.
        r = 128;
        g = 128;
        b = 128;
        setHSLColor(r, g, b, j);
        j++;
        setHSLColor(r, g, b, j);
        j++;
        setHSLColor(r, g, b, j);

        initSelectColorBox();
    }


    private void setHSLColor(int r, int g, int b, int j) {
        int i;
        float[] hsl = new float[3];

        ColorUtils.RGBToHSL(r, g, b, hsl);
        // Rows 9 down to 0 are raised in lightness by 0.035 per step, so row 9 is base + 0.035 and
        // row 0 is base + 0.35, clamped at 1.
        for (i = 9; i >= 0; i--) {
            hsl[2] += 0.035;
            if (hsl[2] > 1) hsl[2] = 1;
            HSLColor[j][i] = ColorUtils.HSLToColor(hsl);
        }

        ColorUtils.RGBToHSL(r, g, b, hsl);
        // Row 10 is the base color itself; each later row loses 0.035, reaching base − 0.315 at
        // row 19, clamped at 0.
        for (i = 0; i < 10; i++) {
            HSLColor[j][i + 10] = ColorUtils.HSLToColor(hsl);
            hsl[2] -= 0.035;
            if (hsl[2] < 0) hsl[2] = 0;
        }
    }

    private void setSelectColorBox(float xIndex, float yIndex) {
        int r,g,b;


        // The outline extends half a cell past the chosen cell on every side, matching the
        // half-cell stroke in onDraw.
        selectColorBox.sx = xIndex * COLOR_CELL_XSIZE - COLOR_CELL_XSIZE / 2;
        selectColorBox.ex = (xIndex + 1)*COLOR_CELL_XSIZE + COLOR_CELL_XSIZE / 2;

        selectColorBox.sy = yIndex*COLOR_CELL_YSIZE - COLOR_CELL_YSIZE / 2;
        selectColorBox.ey = (yIndex + 1)*COLOR_CELL_YSIZE + COLOR_CELL_YSIZE / 2;

        r = (selectColor >> 16) & 0x000000FF;
        g = (selectColor >> 8) & 0x000000FF;
        b = selectColor & 0x000000FF;
        // Inverting a mid grey gives another mid grey with little contrast, so such colors get a
        // white outline; e.g. 128,128,128 becomes white, while red 255,0,0 gets cyan 0,255,255.
        if (r> 100 && r<150 && g>100 && g<150 &&b>100 && b<150) selectColorBox.color = Color.WHITE;
        else {
            r = (255 - r) << 16;
            g = (255 - g) << 8;
            b =255 - b;
            selectColorBox.color= 0xff000000 | r | g | b;
        }
    }

    public void initSelectColorBox() {
        int i, j;
        // min starts at 255, so a cell wins only if its summed channel difference is below 255,
        // otherwise the box stays at cell 0,0; the strict comparison keeps the first match in
        // column-then-row order.
        int x=0, y=0, min = 255, d;
        int r,g,b,k,l,m;

        r = (selectColor & 0x00FF0000) >> 16;
        g = (selectColor & 0x0000FF00) >> 8;
        b = selectColor & 0x000000FF;
        for (i = 0; i < XCOUNT; i++) {
            for (j = 0; j < YCOUNT; j++) {
                k = (HSLColor[i][j] & 0x00FF0000) >> 16;
                l = (HSLColor[i][j] & 0x0000FF00) >> 8;
                m = HSLColor[i][j] & 0x000000FF;
                d = Math.abs(k - r) + Math.abs(l - g) + Math.abs(m - b);
                if (min > d) {
                    min = d;
                    x = i;
                    y = j;
                }
            }
        }

        setSelectColorBox(x, y);
    }



    //- 오버라이드 ---------------------------
    @Override
    public void onDraw(Canvas canvas) {
        int i, j;

        for (i = 0; i < XCOUNT; i++) {
            for (j = 0; j < YCOUNT; j++) {
                mPaint.setColor(HSLColor[i][j]);
                canvas.drawRect(i * COLOR_CELL_XSIZE, j * COLOR_CELL_YSIZE, i * COLOR_CELL_XSIZE + COLOR_CELL_XSIZE, j * COLOR_CELL_YSIZE + COLOR_CELL_YSIZE, mPaint);
            }
        }

         //- 선택표시 사격형 그리기 ----------------------------------------------------------------
        selectColorBox.paint.setColor(selectColorBox.color);
        selectColorBox.paint.setStrokeWidth(COLOR_CELL_XSIZE / 2);
        selectColorBox.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(selectColorBox.sx, selectColorBox.sy, selectColorBox.ex, selectColorBox.ey, selectColorBox.paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including moves, is handled and true is returned, so dragging keeps
        // updating the selection and calls the listener for each event inside the grid.
        if (getColor(event.getX(), event.getY())) {
            invalidate();
            clickListener.onClick(selectColor);
        }

        return true;
    }


    //- 콜백 ---------------------------
    public interface ColorClickListener {
        void onClick(int color);
    }

    public void setOnClickListener(ColorClickListener listener) {
         clickListener = listener;
    }


    //- 클래스 ---------------------------
    class SelectColorBox {
        int color;
        Paint paint = new Paint();
        float sx, sy, ex, ey;
    }



    /**
     * Only stores the color; the highlight moves to it when initSelectColorBox is called.
     */
    public void setSelectColor(int color) {
        selectColor = color;
    }

}
