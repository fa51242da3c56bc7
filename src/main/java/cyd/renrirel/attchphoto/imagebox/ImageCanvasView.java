/*
 * Draws a bitmap snapshot of an ImageDragLayout, shifted and scaled by values read from the
 * hosting activity, or wipes that bitmap to transparent after clear(). The context must be a
 * newMemoActivity, because onDraw casts it to reach mmj.
 */
package cyd.renrirel.attchphoto.imagebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.renrirel.newMemoActivity;

public class ImageCanvasView extends View {
	
    private Context mContext;
	private Bitmap mBitmap = null;
	private boolean clearAll=false;
	
	public ImageCanvasView(Context context) {
		super(context);
		init(context);
	}

	public ImageCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageCanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		mContext=context;
		clearAll=false;
		// A 10 x 10 placeholder, so getBitmap and onDraw have a bitmap before setBitmap runs.
		mBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	public void clear(){
		clearAll=true;
		invalidate();
	}

	public Bitmap getBitmap(){
		return mBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(clearAll){
			// Erasing changes the stored bitmap itself, so later draws and getBitmap give
			// transparent pixels until setBitmap runs again.
			mBitmap.eraseColor(Color.TRANSPARENT);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.DITHER_FLAG));
			clearAll=false;
		} else {
	    	if(mBitmap==null) return; 
	    	float ImgX=((newMemoActivity) mContext).mmj.getImgMoveXvalue();
	    	float ImgY=((newMemoActivity) mContext).mmj.getImgMoveYvalue();
	    	float ImgRatio=((newMemoActivity) mContext).mmj.getRatio();
			canvas.translate(ImgX, ImgY);		
			Matrix matrix = new Matrix();
			matrix.postScale(ImgRatio, ImgRatio);
			canvas.drawBitmap(mBitmap, matrix, null);
			// Undoing the translation restores the canvas offset after drawing.
			canvas.translate(-ImgX, -ImgY);								
		}
	}
	
	public void setBitmap(ImageDragLayout imgLayout){
		// The layout's params must hold positive pixel sizes. The layout is laid out at that size
		// before being drawn into the new bitmap.
		mBitmap = Bitmap.createBitmap(
				imgLayout.getLayoutParams().width, 
				imgLayout.getLayoutParams().height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(mBitmap);
		imgLayout.layout(0, 0, imgLayout.getLayoutParams().width, imgLayout.getLayoutParams().height);
		imgLayout.draw(canvas);
		invalidate();
	}
	
	}
