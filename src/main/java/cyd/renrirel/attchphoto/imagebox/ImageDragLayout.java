/*
 * Lets the user drag an image vertically. Each move past a threshold updates the activity's
 * vertical image offset, clamps it, and redraws through mmj and moveImageBoxLayout. The context
 * must be a newMemoActivity.
 */
package cyd.renrirel.attchphoto.imagebox;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.renrirel.newMemoActivity;

public class ImageDragLayout extends RelativeLayout {

	private Context mContext;
	private int TOUCH_MOVE;
	private float firstY, first_movY;
	
	public ImageDragLayout(Context context) {
		super(context);
		mContext=context;
		init();
	}
	
	public ImageDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	public ImageDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init();
	}
	
	private void init(){
		// The threshold is 1/180 of the screen height, for example 10 px on a 1920-pixel screen.
		TOUCH_MOVE=(int)((newMemoActivity)mContext).HeightPixel/180;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action=event.getAction() & MotionEvent.ACTION_MASK ;
		switch(action){
			case MotionEvent.ACTION_DOWN:{
				// Raw coordinates are screen-based, so they stay steady while the layout itself is
				// moved.
				firstY=event.getRawY();
			} break;
			
			case MotionEvent.ACTION_MOVE:{
				float movY=event.getRawY();
				float deltaY=movY-firstY;
				if(Math.abs(deltaY)>TOUCH_MOVE){
			        float imgMoveYvalue=((newMemoActivity) mContext).mmj.memoVar.ImgMoveYvalue+deltaY;
					firstY=movY;
					
					// keep the image inside the screen vertically
					if(imgMoveYvalue>0) imgMoveYvalue=0;
					// For example, ImgYsize 3000 and a screen height of 1920 keep the offset
					// within -1080 to 0. With ImgYsize 1500 this clamp runs last and sets +420.
					if(-imgMoveYvalue+((newMemoActivity) mContext).HeightPixel>
						((newMemoActivity) mContext).mmj.memoVar.ImgYsize)
						imgMoveYvalue=-(((newMemoActivity) mContext).mmj.memoVar.ImgYsize
								-((newMemoActivity) mContext).HeightPixel);
					
					((newMemoActivity) mContext).mmj.memoVar.ImgMoveYvalue=imgMoveYvalue;
					((newMemoActivity) mContext).mmj.invalidate();
					((newMemoActivity) mContext).moveImageBoxLayout(
							(int)((newMemoActivity) mContext).mmj.memoVar.ImgMoveXvalue,
							(int)imgMoveYvalue);
				}
			} break;
		}
	
		// Returning true for every event, ACTION_DOWN included, keeps the following MOVE events
		// coming to this view.
		return true;

	}

}
