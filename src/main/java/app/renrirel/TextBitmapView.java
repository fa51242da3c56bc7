/*
 * Holds a text image as a bitmap, screen-sized at first, and draws it shifted by the host
 * newMemoActivity's mmj offsets and scaled by its ratio, so it follows the same pan and zoom as
 * the content around it. The bitmap can be cleared, cropped, replaced by a copy of another bitmap
 * or by a rendering of an EditText, and written out as PNG.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import app.bitmap.BitmapUtils;

public class TextBitmapView extends View{

	private Context mContext;
	private Bitmap textBitmap;
	private Paint textBitmapPaint;
	private int widthPixels, heightPixels;

	public TextBitmapView(Context context) {
		super(context);
		this.mContext = context;
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		this.widthPixels = outMetrics.widthPixels;
		this.heightPixels = outMetrics.heightPixels;
		textBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		textBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	public void clearImage(){
		textBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	public void cropBitmap(int heightPixel){
		// Keeps the full width and the rows from the top down to heightPixel, replacing the stored
		// bitmap with the result from BitmapUtils.
		textBitmap = BitmapUtils.cropBitmap(textBitmap, 0, 0, textBitmap.getWidth(), heightPixel);
	}

	// getter()
	public Bitmap getBitmap() {
		return textBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float ImgMoveXvalue =  ((newMemoActivity)mContext).mmj.getImgMoveXvalue();
    	float ImgMoveYvalue =  ((newMemoActivity)mContext).mmj.getImgMoveYvalue();
        float ratio = ((newMemoActivity)mContext).mmj.getRatio();
    	// The pan is applied to the canvas and the zoom through the matrix, and the canvas is
    	// translated back afterwards so later drawing is not shifted.
    	canvas.translate(ImgMoveXvalue, ImgMoveYvalue);

		Matrix myMatrix = new Matrix(); //확대를 위한 matrix
		myMatrix.postScale(ratio, ratio);
		canvas.drawBitmap(textBitmap, myMatrix, textBitmapPaint);

		canvas.translate(-ImgMoveXvalue, -ImgMoveYvalue);
	}

	public void save(FileOutputStream os) {
		// PNG is lossless, so the quality value 100 does not change the output.
		textBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
	}

	// setter
	public void setBitmap(Bitmap bitmap) {
		// A null argument clears the current bitmap to transparent and keeps its size, instead of
		// replacing it.
		if(bitmap == null) {
			textBitmap.eraseColor(Color.TRANSPARENT);
			invalidate();
		} else{
			// The argument is drawn into a new bitmap of the same size, so the view keeps its own
			// copy.
			textBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(textBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			invalidate();
		}
	}
	public void setBitmap(EditText scanView) {
		textBitmap = Bitmap.createBitmap(scanView.getWidth(), scanView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		// The EditText is laid out at the origin at its current size before drawing, so it renders
		// at the bitmap's top-left corner.
		scanView.layout(0, 0, scanView.getWidth(), scanView.getHeight());
		scanView.draw(canvas);
		invalidate();
	}
}
