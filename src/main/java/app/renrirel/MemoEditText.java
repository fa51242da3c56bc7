/*
 * An EditText for memo text that also scrolls a larger custom view owned by its host
 * newMemoActivity, by reading and writing the shared offset mmj.memoVar.ImgMoveYvalue and applying
 * it through moveCustomEditText. In handwriting and photo memos, edits and drags shift that offset
 * so the edited line stays above the keyboard, while in text memos onDraw draws ruled lines under
 * the text. getBitmap renders the content to a bitmap, and a change flag compares the text with
 * the value last loaded through setEditText. The context must be a newMemoActivity, since these
 * paths cast it.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.renrirel.showdialog.MemoColors;

public class MemoEditText extends EditText{

	public static final int DEFAULT_TEXT_SCALE = 8; //기본 텍스트 크기 : 보통(8)

	/**
	 * Static and set to 45 by each init, so getEditTextSize returns 0 until an instance has been
	 * created.
	 */
	private static float defaultTextSize;
	/**
	 * TOUCH_MOVE is the drag threshold in pixels set in init; thisTextScale holds the scale index
	 * that getEditTextSize turns into a text size.
	 */
	private int thisTextColor, thisTextScale, TOUCH_MOVE;
	private Context mContext;
	private int phoneHeightPixel, phoneWidthPixel;
	private float firstY, phoneWidthInch;
	/**
	 * setText makes the text watcher skip one scroll after a programmatic load; isSaveBitmap asks
	 * the next text-memo onDraw for faint, thick lines; isChanged latches once the text differs
	 * from initText.
	 */
	private boolean isChanged, setText, isSaveBitmap;
	private String initText;
	private Paint mTextPaint;
	Toast mToast;

	public MemoEditText(Context context) {
		super(context);
		this.thisTextColor = Color.BLACK;
		this.thisTextScale = DEFAULT_TEXT_SCALE;
		this.isChanged = false;
		this.initText = "";
		this.init(context);
	}

	public MemoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.thisTextColor = Color.BLACK;
		this.thisTextScale = DEFAULT_TEXT_SCALE;
		this.isChanged = false;
		this.initText = "";
		this.init(context);
	}
	public MemoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.thisTextColor = Color.BLACK;
		this.thisTextScale = DEFAULT_TEXT_SCALE;
		this.isChanged = false;
		this.initText = "";
		this.init(context);
	}

	private int getContrastColor(int color) {
		// Weighted luma in integer arithmetic before the division: white gives 255 and returns
		// black, while pure red gives 76245 / 1000 = 76 and returns white.
		double y = ((Color.red(color) * 299) + (Color.green(color) * 587) + (Color.blue(color) * 114)) / 1000;
		return y > 128 ? Color.BLACK : Color.WHITE;
	}

	public static int getEditTextSize(int setSize){
		// Linear around the default: scale 8 gives 45, scale 12 gives 45 + 45 * 4 / 8 = 67.5, cast
		// to 67, and scale 0 gives 0; setTextSize takes the result in sp.
		return (int)(defaultTextSize + defaultTextSize * (float)(setSize - DEFAULT_TEXT_SCALE) / (float)DEFAULT_TEXT_SCALE);
	}

	// 초기화
	private void init(Context context){
		this.mContext = context;
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		this.phoneHeightPixel = outMetrics.heightPixels;
		this.phoneWidthPixel =  outMetrics.widthPixels;
		this.phoneWidthInch =  (float)outMetrics.widthPixels / outMetrics.xdpi;
		// Drag threshold as a fraction of screen height, for example 1920 / 180 = 10 px.
		this.TOUCH_MOVE = phoneHeightPixel / 180;

		MemoEditText.defaultTextSize = 45;
		this.setTextSize(45);
		// Adds 15 px between lines with multiplier 1; getLineHeight includes this, and both the
		// scrolling math and the ruled lines use that height.
		this.setLineSpacing(15, 1);
		this.setBackground(null);
		this.setGravity(Gravity.LEFT | Gravity.TOP);
		this.thisTextColor = Color.BLACK;
		this.thisTextScale = DEFAULT_TEXT_SCALE;
		mTextPaint = new Paint(Paint.DITHER_FLAG);
		this.isChanged = false;
		this.mToast = null;

		// 텍스트가 변경될때마다 이벤트 일어남.
		this.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// 원래의 글자(초기 상태)와 다를때 isChanged 상태 변경
				if(!isChanged && !s.toString().equals(initText)) {
					isChanged = true;
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 손글씨/사진 메모에서 변경된 줄이 화면 밖이면 전체 커스텀 스크롤뷰 이동
				if(((newMemoActivity)mContext).isHandWritingMemo() || ((newMemoActivity)mContext).isPhotoMemo()){
					// setEditText raises this flag before calling setText, so loading text skips
					// exactly one scroll adjustment.
					if(setText){
						setText = false;
						return;
					}

					if(start != -1) {
						Layout layout = getLayout();
						if(layout != null){
							int line = layout.getLineForOffset(start);
							int lineHeight = getLineHeight();
							// Screen position of the edited line's top: its top in the layout,
							// minus the EditText's own scroll, plus the shared offset, which is
							// zero or negative when the content is scrolled up.
							int offset = layout.getLineTop(line) - getScrollY() + (int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue;

					        // The line is below the area left above the keyboard, so the content
					        // moves up by whole lines to bring it near one third of HeightPixel;
					        // offset 1100, line height 60 and HeightPixel 1920 give (1100 - 640) /
					        // 60 = 7 lines, so an offset of 0 becomes -420.
					        if(offset > phoneHeightPixel - newMemoActivity.keyboardHeight - lineHeight){
					        	int calc = (offset - (int)((newMemoActivity)mContext).HeightPixel / 3) / lineHeight;
				        		calc = (int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue - calc * lineHeight;
				        		// Clamp so the content's bottom, ImgYsize, is not scrolled above
				        		// the bottom of the visible area over the keyboard.
				        		if(- calc + phoneHeightPixel - newMemoActivity.keyboardHeight > ((newMemoActivity)mContext).mmj.memoVar.ImgYsize){
				        			calc = - (int)(((newMemoActivity)mContext).mmj.memoVar.ImgYsize - (phoneHeightPixel - newMemoActivity.keyboardHeight));
				        		}
				        		((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue = calc;
					        }
					        else{
								// A line already on screen needs nothing; otherwise it is above
								// the top, so the content shifts down by exactly the overflow and
								// never past offset 0.
								if(offset >= 0)
									return;
								((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue -= offset;
								if(((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue > 0)
									((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue = 0;
					        }
					        ((newMemoActivity)mContext).moveCustomEditText((int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveXvalue, (int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue);
						}
					}
				}
			}
		});
		// Edit Text 드래그할 수 있도록 핸들링
		this.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) {
				if(((newMemoActivity)mContext).isHandWritingMemo() || ((newMemoActivity)mContext).isPhotoMemo()){
					final int action = event.getAction();
					// Only handwriting and photo memos drag the content; otherwise the listener
					// returns false and the EditText handles touches as usual.
					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:  // 드래그 Action Down
							firstY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE: // 드래그 중
							float eventYvalue = event.getRawY();
							float gapY = eventYvalue - firstY;
							// firstY is only reset once the threshold is passed, so small moves
							// add up until together they exceed TOUCH_MOVE.
							if (Math.abs(gapY) > TOUCH_MOVE) { 	// y 이동량이 TOUCH_MOVE보다 크면
								float moveYvalue = ((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue + gapY; // 전체 커스텀 스크롤뷰 y 이동값
								firstY = eventYvalue;
								if (moveYvalue > 0) moveYvalue = 0;
								// The visible height is the screen minus the keyboard while it is
								// open and the full height otherwise; a drag past either end
								// returns false and leaves the event to the EditText.
								if (newMemoActivity.isKeyboardOpened) { // 키보드 오픈 했으면
									if (gapY < 0) { 				// 위로 드래그
										if (-((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue + (phoneHeightPixel - newMemoActivity.keyboardHeight)
												>= ((newMemoActivity)mContext).mmj.memoVar.ImgYsize) // 이미 전체 커스텀 스크롤뷰 끝까지 보이면
											return false;
									}
									else if(gapY > 0 && ((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue >= 0)
										return false;

									// Clamp so the content's bottom meets the bottom of the
									// visible area; ImgYsize 3000, screen 1920 and keyboard 800
									// give a lowest offset of -(3000 - 1120) = -1880.
									if (-moveYvalue + (phoneHeightPixel - newMemoActivity.keyboardHeight) > ((newMemoActivity)mContext).mmj.memoVar.ImgYsize) // 전체 커스텀 스크롤뷰 길이를 넘으면 끝에 맞춤
										moveYvalue = -(((newMemoActivity)mContext).mmj.memoVar.ImgYsize - (phoneHeightPixel - newMemoActivity.keyboardHeight));
								}
								else {
									if (gapY < 0) { 				// 위로 드래그
										if (-((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue + (phoneHeightPixel)
												>= ((newMemoActivity)mContext).mmj.memoVar.ImgYsize) // 이미 전체 커스텀 스크롤뷰 끝까지 보이면
											return false;
									}
									else if(gapY > 0 && ((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue >= 0)
										return false;

									if (-moveYvalue + (((newMemoActivity)mContext).HeightPixel) > ((newMemoActivity)mContext).mmj.memoVar.ImgYsize) // 전체 커스텀 스크롤뷰 길이를 넘으면 끝에 맞춤
										moveYvalue = -(((newMemoActivity)mContext).mmj.memoVar.ImgYsize - ((newMemoActivity)mContext).HeightPixel);
								}

								((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue = moveYvalue;
								((newMemoActivity)mContext).moveCustomEditText((int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveXvalue, (int)moveYvalue);
								// Returning true consumes the move, so the EditText does not also
								// treat it as selection or its own scrolling.
								return true;
							}
							break;
					}
				}
				return false;
			}
		});
	}

	// 키보드 내려갈 때 커스텀 스크롤뷰 길이 계산
	public void downKeyboard(){
		// If the content's bottom sits above the screen bottom once the keyboard closes, the
		// offset is reset to align them; ImgYsize 3000 at offset -1500 ends at 1500, below 1920,
		// so the offset becomes -1080.
		if((int)((newMemoActivity)mContext).mmj.memoVar.ImgYsize + (int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue < phoneHeightPixel ) {
			((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue = -(((newMemoActivity)mContext).mmj.memoVar.ImgYsize - phoneHeightPixel);
			((newMemoActivity)mContext).moveCustomEditText((int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveXvalue, (int)((newMemoActivity)mContext).mmj.memoVar.ImgMoveYvalue);
		}
	}

	public Bitmap getBitmap(){
		// Empty text yields null rather than a blank bitmap.
		if(this.getText().toString().equals("")) return null;
		Bitmap resultBitmap = null;

		// 302 모드가 아닌 경우: 뷰를 캔버스에 직접 그려서 비트맵을 뽑아냄
		if(((newMemoActivity)this.mContext).memoKind != RenrirelActivity.TEXT_MEMO) {
			this.setBackground(null); // 비트맵을 뽑아냄으로 배경은 없애준다
			this.isSaveBitmap = true;
			this.invalidate();

			this.setVisibility(VISIBLE);
			Bitmap returned = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returned);
			// The view is laid out at its current scroll and the canvas is shifted back by the
			// same amount, so the scrolled window lands at the bitmap's top.
			this.layout(0, this.getScrollY(), this.getWidth(), this.getScrollY() + this.getHeight());
			canvas.translate(0, -this.getScrollY());
			this.draw(canvas);
			resultBitmap = returned;
		}
		// 302 모드인 경우는 드로잉 캐시를 그대로 뽑아냄
		else {
			// buildDrawingCache draws the view, so onDraw sees isSaveBitmap and draws the ruled
			// lines faint and thick in the cached image.
			this.isSaveBitmap = true;
			this.invalidate();

			if (!this.isShown()) {
				this.setVisibility(VISIBLE);
				this.buildDrawingCache();
				resultBitmap = this.getDrawingCache();
			} else {
				// When the view is already shown the cache is returned at once and visibility is
				// left alone; the other paths end with the view INVISIBLE.
				this.buildDrawingCache();
				return this.getDrawingCache();
			}
		}

		this.setVisibility(INVISIBLE);
		return resultBitmap;
	}
	// getter()
	public int getTextColor(){ return this.thisTextColor; }
	public int getTextScale(){ return this.thisTextScale; }
	public boolean isChanged() { return isChanged; }

	// Edit Text 커서 움직여서 위로 키보드 가리면 전체 커스텀뷰 드래그 수행.
	public void moveTextUpKeyboard(){
        // Same scrolling as the text watcher, but for the cursor position, with the target third
        // taken from phoneHeightPixel instead of HeightPixel, and for every memo kind.
        int start = this.getSelectionStart();		// 현재 커서 위치
    	if(start != -1) {
            Layout layout = this.getLayout();		// 현재 레이아웃
            if(layout != null){
	            int line = layout.getLineForOffset(start);	// Edit Text 상의 라인(행)
	            int lineHeight = this.getLineHeight();		// 라인 마다 크기
	            int offset = layout.getLineTop(line) - this.getScrollY() + (int)((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue; // 현재 라인 높이 (전체 커스텀 스크롤뷰 기준)

	            // 커서 위치가 화면에 안보일때 오프셋 계산
	            if(offset > phoneHeightPixel - newMemoActivity.keyboardHeight - lineHeight) {
	        		int calc = (offset - phoneHeightPixel / 3) / lineHeight;
	        		calc = (int)((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue - calc * lineHeight;
	        		if(calc + ((newMemoActivity)this.mContext).mmj.memoVar.ImgYsize < phoneHeightPixel - newMemoActivity.keyboardHeight){
	        			calc = -(int)(((newMemoActivity)this.mContext).mmj.memoVar.ImgYsize - (phoneHeightPixel - newMemoActivity.keyboardHeight));
	        		}
	        		((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue = calc;
	            }
	            else{
	            	if(offset >= 0)
	            		return;
	        		((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue -= offset;
	            	if(((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue > 0)
	            		((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue = 0;
	            }
	            // 커스텀 스크롤뷰 이동
	    		((newMemoActivity)this.mContext).moveCustomEditText((int)((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveXvalue, (int)((newMemoActivity)this.mContext).mmj.memoVar.ImgMoveYvalue);
            }
    	}
	}
	public void noChange() {
		this.isChanged = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 302 모드에서는 줄 배경을 그림
		if(((newMemoActivity)this.mContext).memoKind == RenrirelActivity.TEXT_MEMO){
			if(this.isSaveBitmap){
				// The mask keeps the contrast colour's RGB and sets alpha to 0x20, so black
				// becomes 0x20000000; the flag is used up by this single draw.
				mTextPaint.setColor(getContrastColor(MemoColors.textMemoBackgroundColor) & 0x20FFFFFF); // 배경색상의 대비 색상
				mTextPaint.setStrokeWidth(6f);
				this.isSaveBitmap = false;
			}
			else {
				mTextPaint.setColor(getContrastColor(MemoColors.textMemoBackgroundColor)); // 배경색상의 대비 색상
				mTextPaint.setStrokeWidth(2f);
			}
			final int lineHeight = this.getLineHeight(), lineCount = this.getLineCount();
			// Lines are drawn one line height apart until both the screen height and the text's
			// line count are covered; line height 60 and height 1920 give at least 32 lines. They
			// are drawn before super.onDraw, so the text sits on top.
			for(int i = 0; (i+1) * lineHeight <= phoneHeightPixel  || i <= lineCount; ++i)
				canvas.drawLine(0, lineHeight * (i + 1), phoneWidthPixel , lineHeight * (i + 1), mTextPaint);
		}
		super.onDraw(canvas);
	}

	public void setEditText(CharSequence text){
		// The flag and initText are set before setText because the watcher runs during that call;
		// the loaded text causes no scroll and does not by itself set isChanged.
		setText = true;
		initText = text.toString();
		setText(text);
	}

	// setter
	public void setEditTextColor(int textColor){
		this.thisTextColor = textColor;
		this.setTextColor(textColor);
	}
	public void setEditTextScale(int textScale){
		this.thisTextScale = textScale;
		// Unlike setTextScale below, this also applies the size that getEditTextSize derives from
		// the scale.
		this.setTextSize(getEditTextSize(textScale));
	}
	public void setTextScale(int scale){ this.thisTextScale = scale; }

	public void showToast(int resId){
		try {
			// A new toast is shown only when none is on screen, so repeated calls do not queue up;
			// when getView returns null a new toast is made each call, and any exception is
			// ignored.
			if(mToast == null || mToast.getView() == null || !mToast.getView().isShown()) {
				mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
		}catch(Exception e){}
	}

	// 보임/안보임 설정
	public void visibilityOff() {
		this.setVisibility(INVISIBLE);
		this.setEnabled(false);
		this.setCursorVisible(false);
	}
	public void visibilityOn() {
		this.setVisibility(VISIBLE);
		this.setEnabled(true);
		this.setCursorVisible(true);
		// Puts the cursor at the end of the text when the field is shown again.
		this.setSelection(this.getText().toString().length());
	}
}
