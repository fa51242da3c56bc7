/*
 * Custom view that previews the pen's color and stroke width. It draws a square in the default pen
 * background color with a horizontal line of the current color and width across its middle.
 * invalidateLine stores both values and requests a redraw.
 */
package app.renrirel.showdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class penColorSizeView extends View {

    Context mContext;
    /**
     * These sizes are in dp; init converts them to pixels with the screen density.
     */
    final int VIEW_WIDTH = 123, VIEW_HEIGHT = 120;
    float viewWidth, viewHeight;
    int penColor, penWidth;

    public penColorSizeView(Context context) {
        super(context);
        init(context);
    }

    public penColorSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public penColorSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c) {
        mContext = c;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        viewWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_WIDTH, metrics);
        viewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_HEIGHT, metrics);
    }

    public void invalidateLine(int color, int width) {
        this.penColor = color;
        this.penWidth = width;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A fresh Paint is made on every draw and reused for the square and then the line.
        Paint p = new Paint();

        p.setColor(MemoColors.defaultPenColorBackgroundColor);
        // The square's side is 9/10 of the view height, centered on the view. With 123 by 120
        // pixels, x runs from 7.5 to 115.5 and y from 6 to 114.
        canvas.drawRect(viewWidth/2-viewHeight*9/20, viewHeight/2-viewHeight*9/20,
                viewWidth/2+viewHeight*9/20, viewHeight/2+viewHeight*9/20, p);

        p.setColor(penColor);
        p.setStrokeWidth(penWidth);
        // The line spans 7/10 of the height, so its ends stay inside the square. With the same
        // sizes it runs from x 19.5 to 103.5 along y 60.
        canvas.drawLine(viewWidth/2-viewHeight*7/20, viewHeight/2,
                viewWidth/2+viewHeight*7/20, viewHeight/2, p);
    }
}
