/*
 * Draws two thin dark-gray bars along the left and top screen edges that show which part of the
 * memo image is currently in view, like scroll indicators. The host context must be a
 * newMemoActivity, whose memoVar supplies the image size, offset and scale read on every draw.
 * Nothing is drawn for text or photo memos.
 */
package app.renrirel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

// 메모하는 배경화면에 어떤 부분을 꾸밀 것인가를 표현함
public class MemoOverlayView extends View{
	
	private Context mContext;

	private Paint mBitmapPaint;
	private int phoneWidth;
	private int phoneHeight;
	private float mThickness;

	public MemoOverlayView(Context context) {
		super(context);
		init(context);
	}
	
	public MemoOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MemoOverlayView(Context context, AttributeSet attrs, int defstyle){
		super(context, attrs, defstyle);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setStyle(Paint.Style.FILL);
		mBitmapPaint.setColor(0xFF404040);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		// Bar thickness is 4 dp, scaled by the system display density.
		mThickness = Resources.getSystem().getDisplayMetrics().density * 4;
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		// memoKind 302, 303일 때는 그리지 않는다.
		if(((newMemoActivity)mContext).memoKind != RenrirelActivity.TEXT_MEMO && ((newMemoActivity)mContext).memoKind != RenrirelActivity.PHOTO_MEMO){
        // draw left rect
		float heightVerticalRatio = -((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue/(((newMemoActivity)mContext).mmj.memoVar.ImgYsize*((newMemoActivity)mContext).mmj.memoVar.mRatio);
		// The bar starts at the fraction of the scaled image height that has been scrolled past,
		// mapped onto the screen height.
		heightVerticalRatio *= phoneHeight;
		float realheight = phoneHeight/((newMemoActivity)mContext).mmj.memoVar.ImgYsize;
		realheight *= phoneHeight;
		// The bar length is the screen's share of the scaled image height; for example, screen
		// 800, ImgYsize 400 and mRatio 2 give 800 / 400 * 800 / 2 = 800, the full screen.
		realheight/=((newMemoActivity)mContext).mmj.memoVar.mRatio;	
        canvas.drawRect(0, heightVerticalRatio, mThickness, heightVerticalRatio + realheight, mBitmapPaint);
        
        // draw top rect
        float widthHorizontalRatio = -((newMemoActivity)mContext).mmj.memoVar.ImgMoveXvalue/(((newMemoActivity)mContext).mmj.memoVar.ImgXsize*((newMemoActivity)mContext).mmj.memoVar.mRatio);
        widthHorizontalRatio *= phoneWidth;
        float realwidth = phoneWidth/((newMemoActivity)mContext).mmj.memoVar.ImgXsize;
        realwidth *= phoneWidth;
        realwidth /= ((newMemoActivity)mContext).mmj.memoVar.mRatio;
        // Same mapping on the horizontal axis, using ImgMoveXvalue, ImgXsize and the screen width.
        canvas.drawRect(widthHorizontalRatio, 0, widthHorizontalRatio + realwidth, mThickness, mBitmapPaint);
		}
    }
}
