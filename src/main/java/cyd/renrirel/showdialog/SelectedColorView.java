/*
 * A pen preview that draws a fixed background square and a centered horizontal line in a chosen
 * color and stroke width. Sizes are dp constants turned into pixels once in init; invalidateLine
 * stores the pen settings and requests a redraw, and onDraw reads them.
 */
package cyd.renrirel.showdialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import app.renrirel.showdialog.MemoColors;

public class SelectedColorView extends View {

	Context mContext = null ;		
	/**
	 * Pixel sizes converted from VIEW_WIDTH and VIEW_HEIGHT, set by every constructor before any
	 * draw.
	 */
	float width, height;
	int penColor, penWidth;
	
	final int VIEW_WIDTH = 123;
	final int VIEW_HEIGHT = 120;
	/**
	 * Divides by densityDpi/160, so at 320 dpi 240 px becomes 120 dp; needs mContext, which init
	 * sets.
	 */
	private float convertPixelsToDp(float px){
	    Resources resources = mContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	    return dp;
	}
	public SelectedColorView(Context context) {
		super(context);
		init(context);
	}

	public SelectedColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SelectedColorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
    private void init(Context context){
    	mContext = context;
    	Resources r = getResources();
    	DisplayMetrics metrics = r.getDisplayMetrics();
    	
    	width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_WIDTH, metrics);
    	height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_HEIGHT, metrics);
    }
    
    public void invalidateLine(int color, int width){
    	penColor = color;
    	penWidth = width;
    	invalidate();
    }
    // Draws a background square with a horizontal sample line in the current pen color and width
    @Override 
    public void onDraw(Canvas c){
    	Paint p = new Paint();
    	p.setColor(MemoColors.defaultPenColorBackgroundColor);  
    	// Square side is 0.9 × height, centered on the view; at density 1, height 120 spans 6 to
    	// 114 vertically.
    	c.drawRect(width/2-height*9/20, height/2-height*9/20,width/2+height*9/20,  height/2+height*9/20, p);
    	p.setColor(penColor);
    	p.setStrokeWidth(penWidth);
    	// The line spans 0.7 × height, leaving 0.1 × height of background at each end.
    	c.drawLine(width/2-height*7/20, height/2, width/2+height*7/20, height/2, p);
    }
}
