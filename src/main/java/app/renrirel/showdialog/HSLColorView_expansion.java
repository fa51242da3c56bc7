/*
 * Draws a 30 by 6 grid of shades around one center color: columns step the RGB channels by 10,
 * lighter to the right of column 15 and darker to its left, and each row shifts the lightness of
 * its column. setCenterColor stores the color, and setHSLColorView rebuilds the grid and puts the
 * highlight on the center cell. A touch picks a cell, stores its color, redraws and calls the
 * ColorClickListener. The highlight's color comes from selectColor, not from the cell it marks.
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

public class HSLColorView_expansion extends View {
    float COLOR_CELL_XSIZE, COLOR_CELL_YSIZE, Height, Width;
    /**
     * 30 columns across 300dp and 6 rows in 48dp give cells of 10dp by 8dp.
     */
    final int ViewWidthDP = 300, ViewHeightDP =48, XCOUNT = 30, YCOUNT = 6;
    ColorClickListener clickListener;
    int[][] HSLColor = new int[XCOUNT][YCOUNT];
    /**
     * centerColor defaults to mid grey, so the first grid is built around 128,128,128.
     */
    int centerColor=0xFF808080, selectColor=Color.BLACK;
    Context mContext;
    Paint mPaint;
    SelectColorBox selectColorBox = new SelectColorBox();

    public HSLColorView_expansion(Context context) {
        super(context);
        init(context);
    }

    public HSLColorView_expansion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSLColorView_expansion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    //- 전용 ---------------------------
    private boolean getColor(float x, float y) {
        int xIndex, yIndex;

        xIndex = (int) (x / COLOR_CELL_XSIZE);
        yIndex = (int) (y / COLOR_CELL_YSIZE);

        if (xIndex < 0 || xIndex >= XCOUNT || yIndex < 0 || yIndex >= YCOUNT) return false;

        selectColor = HSLColor[xIndex][yIndex];
        setSelectColorBox(xIndex, yIndex);

        return true;
    }


    private void init(Context context) {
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

        setHSLColorView();
    }


    private void setHSLColor(int r, int g, int b, int j) {
        int i;
        float[] hsl = new float[3];

        ColorUtils.RGBToHSL(r, g, b, hsl);
        // Rows 2 down to 0 are lighter by 0.03, 0.06 and 0.09, clamped at 1; row 3 is the base,
        // and rows 4 and 5 are 0.03 and 0.06 darker, clamped at 0.
        for (i = 2; i >= 0; i--) {
            hsl[2] += 0.03;
            if (hsl[2] > 1) hsl[2] = 1;
            HSLColor[j][i] = ColorUtils.HSLToColor(hsl);
        }

        ColorUtils.RGBToHSL(r, g, b, hsl);
        for (i = 0; i < 3; i++) {
            HSLColor[j][i + 3] = ColorUtils.HSLToColor(hsl);
            hsl[2] -= 0.03;
            if (hsl[2] < 0) hsl[2] = 0;
        }
    }

    private void setSelectColorBox(float xIndex, float yIndex) {
        int r, g, b;

        // The outline reaches only a sixth of a cell outside the chosen cell, matching the
        // sixth-of-a-cell stroke in onDraw.
        selectColorBox.sx = xIndex * COLOR_CELL_XSIZE - COLOR_CELL_XSIZE / 6;
        selectColorBox.ex = (xIndex + 1) * COLOR_CELL_XSIZE + COLOR_CELL_XSIZE / 6;

        selectColorBox.sy = yIndex * COLOR_CELL_YSIZE - COLOR_CELL_YSIZE / 6;
        selectColorBox.ey = (yIndex + 1) * COLOR_CELL_YSIZE + COLOR_CELL_YSIZE / 6;

        r = (selectColor >> 16) & 0x000000FF;
        g = (selectColor >> 8) & 0x000000FF;
        b = selectColor & 0x000000FF;
        // Mid greys get a white outline and other colors get their RGB inverse, as in
        // HSLColorView.
        if (r > 100 && r < 150 && g > 100 && g < 150 && b > 100 && b < 150) selectColorBox.color = Color.WHITE;
        else {
            r = (255 - r) << 16;
            g = (255 - g) << 8;
            b = 255 - b;
            selectColorBox.color = 0xff000000 | r | g | b;
        }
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
        selectColorBox.paint.setStrokeWidth(COLOR_CELL_XSIZE / 6);
        selectColorBox.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(selectColorBox.sx, selectColorBox.sy, selectColorBox.ex, selectColorBox.ey, selectColorBox.paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so moves within a drag keep selecting.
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

    public void setOnClickListener(HSLColorView_expansion.ColorClickListener listener) {
        clickListener = listener;
    }


    //- 클래스 ---------------------------
    class SelectColorBox {
        int color;
        Paint paint = new Paint();
        float sx, sy, ex, ey;
    }




    /**
     * Only stores the color; setHSLColorView must run afterwards to rebuild the grid.
     */
    public void setCenterColor(int color) {
        centerColor = color;
    }


    public void setHSLColorView() {
        int i, j, r, g, b;

        j = 15;
        r = (centerColor & 0x00FF0000) >> 16;
        g = (centerColor & 0x0000FF00) >> 8;
        b = centerColor & 0x000000FF;
        // Column 15 gets the center color itself, and each column to its right adds 10 to every
        // channel; e.g. a center of 128 gives 138 at column 16 and reaches 255 by column 28, where
        // it stays clamped.
        for(i=j;i<XCOUNT;i++) {
            setHSLColor(r, g, b, i);
            r += 10;
            if(r>255) r=255;
            g+=10;
            if(g>255) g=255;
            b+=10;
            if(b>255) b=255;
        }
        // 어두운 쪽은 다시 중심 색상에서 시작
        r = (centerColor & 0x00FF0000) >> 16;
        g = (centerColor & 0x0000FF00) >> 8;
        b = centerColor & 0x000000FF;
        // Here the subtraction comes before setHSLColor, so column 14 is already 10 darker; with a
        // center of 128 the channels reach 0 at column 2 and stay clamped there.
        for(i=j-1;i>=0;i--) {
            r -= 10;
            if(r<0) r=0;
            g-=10;
            if(g<0) g=0;
            b-=10;
            if(b<0) b=0;
            setHSLColor(r, g, b, i);
        }

        // Column 15, row 3 holds the unmodified center color, so the highlight starts there.
        setSelectColorBox(j, 3);
    }

}
