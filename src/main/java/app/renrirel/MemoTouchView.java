/*
 * Routes touches on handwriting and photo memos to the hosting newMemoActivity. Three-finger
 * gestures cancel magnification, magnifier mode gets the remaining events, two-finger gestures go
 * to memo zoom and move, and the rest become handwriting. The flags are static, so they are shared
 * by every instance and reset whenever one is constructed. Two of them record a multi-finger lift
 * so that the pointer-up events following it are not handled as new gestures.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 터치 이벤트 처리 화면
 */
public class MemoTouchView extends  View {
    Context mContext;
    /**
     * When false, the next handled event is swallowed, after which writing resumes.
     */
    private static boolean memojiWrite = true;
    private static boolean addImageMode = false;
    private static boolean threeFingureUp = false;
    private static boolean twoFingureUp = false;

	public MemoTouchView(Context context) {
		super(context);
		init(context);
	}

    public MemoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemoTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //초기화 설정
    private void init(Context context){
        mContext = context;
        memojiWrite = true;
        addImageMode = false;
        threeFingureUp = false;
        twoFingureUp = false;
	}

    @Override
    public void onDraw(Canvas canvas) {
    }


    
	//터치이벤트 시작
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //메모에서만 동작하도록
        if(((newMemoActivity) mContext).memoKind == RenrirelActivity.HANDWRITING_MEMO || ((newMemoActivity) mContext).memoKind == RenrirelActivity.PHOTO_MEMO) {
            if(addImageMode) return false;
            if(memojiWrite) {
                if (((newMemoActivity) mContext).isTextMode()) { //문자 입력 모드일 때
                    return false;
                } else {
                    //세손가락인 경우
                    if (event.getPointerCount() == 3) {
                        final int action = event.getAction() & MotionEvent.ACTION_MASK;
                        switch (action) {
                            case MotionEvent.ACTION_POINTER_DOWN:
                                ((newMemoActivity) mContext).cancelMagnify();
                                ((newMemoActivity) mContext).setMagnifierModeTouchDown(false);
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                // Marks the three-finger lift so that the next two-finger
                                // pointer-up, the rest of the same lift, is swallowed instead of
                                // being counted as a two-finger lift.
                                threeFingureUp = true;
                                break;
                        }
                        return true;
                    } else if (((newMemoActivity) mContext).isMagnifierMode()) { //확대 모드
                        ((newMemoActivity) mContext).magnifyMode(event);
                        return true;
                    } else if (event.getPointerCount() == 2) {//두손가락인 경우
                            final int action = event.getAction() & MotionEvent.ACTION_MASK;
                            switch (action) {
                                case MotionEvent.ACTION_POINTER_UP:
                                    if(threeFingureUp) {//세손가락을 들때 발생되는 것을 방지
                                        threeFingureUp = false;
                                        return true;
                                    }
                                    // The pointer-up is still passed to magnifyMemo below after
                                    // the flag is set.
                                    twoFingureUp=true;
                            }
                        //메모에 대한 확대/이동 처리
                        ((newMemoActivity) mContext).magnifyMemo(event);
                        return true;
                    } else if(twoFingureUp){//두손가락을 들때 발생되는 것을 방지
                        final int action = event.getAction() & MotionEvent.ACTION_MASK;
                        if(action == MotionEvent.ACTION_POINTER_UP){
                            twoFingureUp = false;
                            return true;
                        }
                    }

                    //메모 필기 처리
                    ((newMemoActivity) mContext).writeMemo(event);
                    return true;
                }
            } else {
                // Consumes this one event and re-enables writing for the next.
                memojiWrite=true;
                return true;
            }
        }
        return false;
    }

    /** 이미지 추가 모드 설정 */
    public void setAddImageMode(boolean mode) {
        // The field is static, so the mode applies to all instances at once.
        addImageMode=mode;

    }

    /** 메모지 모드 설정 - 필기 가능여부 표시 */
    public void setMemojiWrite(boolean mode) {
        // Setting false makes onTouchEvent swallow exactly one event before writing is enabled
        // again.
        memojiWrite=mode;
    }
}
