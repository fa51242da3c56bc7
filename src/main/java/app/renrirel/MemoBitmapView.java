/*
 * Holds a screen-sized ARGB bitmap that is the memo's image layer. The setters fill it from a
 * default resource, a photo or a rendered text image, onDraw paints it (shifted and scaled for
 * photo memos), and save writes it out as PNG. Every path casts the view's Context to
 * newMemoActivity and reads its memoKind, so the view only works when hosted by that activity.
 * Text memos are not painted by onDraw; for them save first draws the view into the bitmap.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;

public class MemoBitmapView extends View {

    private Bitmap mBitmap;
    private int phoneWidth;
    private int phoneHeight;
    private Paint mBitmapPaint;
    private Paint mTextPaint;
    private Context mContext;

	public MemoBitmapView(Context context) {
		super(context);
		init(context);
	}

	public MemoBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
	}

	public MemoBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
	}

    /** 색상 설정 및 캔버스 초기화 */
	private void init(Context context){
        mContext = context;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mTextPaint = new Paint(Paint.DITHER_FLAG);
		// The bitmap size is fixed here from display pixels, and every setter scales or crops
		// incoming images to these same dimensions.
		DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneWidth = dm.widthPixels;
        phoneHeight = dm.heightPixels;
        // createBitmap with a config yields a mutable bitmap, which save, setImage and
        // setTextImage need in order to wrap it in a Canvas.
        mBitmap = Bitmap.createBitmap(phoneWidth, phoneHeight, Bitmap.Config.ARGB_8888);
	}



    /** 명암 기준 색 값 얻기 */
    private int getContrastColor(int color) {
        // The weighted sum is divided as ints before widening, so y is a whole number. For
        // example, pure red gives 76245/1000 = 76, not above 128, so WHITE is returned, while gray
        // 200 gives 200 and BLACK.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return y > 128 ? Color.BLACK : Color.WHITE;
    }


    /** 메모 비트맵 값 얻기 */
    public Bitmap getBitmap() {
        return mBitmap;
    }    

	@Override
    public void onDraw(Canvas canvas) {
        // Text memos skip the bitmap entirely, so only what View.draw itself adds, such as a
        // background, appears for them.
        if(((newMemoActivity) mContext).memoKind != RenrirelActivity.TEXT_MEMO) {
            Matrix mImgMtrix=new Matrix();
            // 원본 사진 메모의 경우 이동 좌표 적용
            if(((newMemoActivity) mContext).isPhotoMemo()) {
                float mImgMoveXvalue=((newMemoActivity) mContext).mmj.getImgMoveXvalue();
                float mImgMoveYvalue=((newMemoActivity) mContext).mmj.getImgMoveYvalue();
                float mRatiovalue=((newMemoActivity) mContext).mmj.getRatio();
                // Translation is applied to the canvas before the matrix scale, so the offsets are
                // in screen pixels and scaling is about the bitmap origin. With ratio 2 and offset
                // (10, 20), bitmap pixel (5, 5) lands at (20, 30).
                canvas.translate(mImgMoveXvalue, mImgMoveYvalue);
                mImgMtrix.postScale(mRatiovalue,mRatiovalue);
            }
            canvas.drawBitmap(mBitmap, mImgMtrix, mBitmapPaint);
        }
    }
	
    /** 화면 저장 */
    public void save(FileOutputStream out) {
        if (((newMemoActivity) mContext).memoKind == RenrirelActivity.TEXT_MEMO) { // 화면을 비트맵에 그려서 저장
            Canvas canvas = new Canvas(mBitmap);
            // The view is laid out at its current bounds, then drawn on top of whatever mBitmap
            // already holds.
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(canvas);
        }
        // Quality 100 has no effect for PNG, which is lossless; the stream is written but left
        // open for the caller.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** 기본 배경 이미지로 화면을 채움 */
    public void setDefaultImage() {
        Bitmap  bm =   BitmapFactory.decodeResource(getResources(), R.drawable.hanji1);
        try{
            mBitmap = Bitmap.createScaledBitmap(bm, phoneWidth, phoneHeight, true);
        }catch(OutOfMemoryError e){
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        invalidate();
    }

    public void setImage(Bitmap image) {
        if (image==null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        else {
            Bitmap  bm =  image;
            Bitmap previousImage=null;

            // Scaling stretches to the full screen without keeping aspect ratio, e.g. 540x960
            // becomes 1080x1920 on a 1080x1920 display.
            if (bm.getHeight() != phoneHeight || bm.getWidth() != phoneWidth) {
                previousImage = bm;
                bm = Bitmap.createScaledBitmap(previousImage, phoneWidth, phoneHeight, true);//화면 크기에 맞게 조정
            };
            // Clearing first keeps transparent areas of the new image from showing the old one.
            mBitmap.eraseColor(Color.TRANSPARENT);
            Canvas mBitmapCanvas = new Canvas(mBitmap);
            mBitmapCanvas.drawBitmap(bm, 0, 0, null);
            invalidate();
        }
    }

    public void setTextImage(Bitmap textImage) {
        if (textImage==null) {
                mBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            Bitmap  bm =  textImage;
            Bitmap previousImage=null;
            
            // Text images are cropped from the top to the screen height, then rescaled only when
            // the width differs. On a 1080x1920 screen, 1080x3000 is cropped to 1080x1920
            // unscaled, 720x3000 is cropped to 720x1920 then stretched to 1080x1920, and 1080x1000
            // is drawn as is, leaving the lower 920 rows transparent.
            if (bm.getHeight()>phoneHeight) {//높이가 화면보다 큰 경우
                bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), phoneHeight);
            };
            //너비가 화면 폭보다 다를 경우
            if (bm.getWidth() != phoneWidth ) {
                previousImage = bm;
                // The target height is always the screen height, so a narrower, shorter image is
                // stretched vertically too.
                bm = Bitmap.createScaledBitmap(previousImage, phoneWidth, phoneHeight, true);//화면 크기에 맞게 조정
            }
;
            mBitmap.eraseColor(Color.TRANSPARENT);
            Canvas mBitmapCanvas = new Canvas(mBitmap);
            mBitmapCanvas.drawBitmap(bm, 0, 0, null);
            invalidate();
        }
    }
}
