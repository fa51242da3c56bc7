/*
 * Custom view that previews an eraser size as a white filled circle centered on a gray square. A
 * caller passes a width to invalidateEraserWidth, which stores it and requests a redraw. onDraw
 * then fills the background and draws the circle with half that width as its radius.
 */
package app.renrirel.showdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.renrirel.R;

public class eraserSizeView extends View {

    float viewWidth, viewHeight;
    Paint boaderPaint, eraserLinePaint, eraserFillPaint;
    /**
     * Stays 0 until invalidateEraserWidth is called, so the first draw shows no circle.
     */
    float eraserWidth;

    public eraserSizeView(Context context) {
        super(context);
        init();
    }

    public eraserSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public eraserSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both sides are read from the same height dimension, so the drawn area is square.
        // getDimension already returns pixels, so applying the PX unit leaves the value unchanged.
        viewWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.eraser_size_view_height), metrics);
        viewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.eraser_size_view_height), metrics);

        boaderPaint = new Paint();
        boaderPaint.setColor(0xFFC0C0C0);

        eraserLinePaint = new Paint();
        eraserLinePaint.setStyle(Paint.Style.STROKE);
        eraserLinePaint.setColor(0xFF0F0F0F);
        eraserLinePaint.setStrokeWidth(2.f);

        eraserFillPaint = new Paint();
        eraserFillPaint.setStyle(Paint.Style.FILL);
        eraserFillPaint.setColor(Color.WHITE);
    }

    public void invalidateEraserWidth(float width) {
        this.eraserWidth = width;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(0.f, 0.f, viewWidth, viewHeight, boaderPaint);

        // A width of 30 gives a radius of 15, so the circle spans the eraser's full width around
        // the center.
        float radius = eraserWidth/2;
        canvas.drawCircle(viewWidth/2.f, viewHeight/2.f, radius, eraserFillPaint);
    }
}
