/*
 * Provides a pannable, pinch-zoomable drawing surface for a memo. Touches either move and scale
 * the view, or draw pen, eraser, rectangle, circle, line, flood-fill, emoji-brush and pencil
 * strokes into a working bitmap. That bitmap appears at offset (ImgMoveXvalue, ImgMoveYvalue) and
 * scale mRatio, so each committed stroke is mapped back by subtracting the offset and dividing by
 * the ratio. Every commit is saved as a HistoryEntry, and undo or redo rebuilds the bitmap from an
 * untouched base bitmap by replaying the first nowHistoryNumber entries. The host newMemoActivity
 * supplies the active tool, the screen size and the overlay views.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.bitmap.BitmapUtils;
import app.renrirel.showdialog.PenAttributeDialog;
import cyd.renrirel.paint.FloodFiller;
import emoji.EmojiUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The context passed to every constructor is cast to newMemoActivity in init and in most methods,
 * so the view can only be created inside that activity. Its tool flags, screen size in pixels and
 * sibling views are read throughout.
 */
public class MemoDrawView extends View {

    /**
     * Direction markers for consecutive zoom steps. beforeDirection holds one of them so both
     * gesture handlers can count a run of steps before a new ratio is applied.
     */
    private final int MAGNIFY = 111;
    private final int REDUCE = 112;

    /**
     * Horizontal and vertical finger spread, in whole pixels, taken when the second finger touched
     * down. The zoom factor is measured against these, not against the previous move, so it
     * reflects the total change over the gesture.
     */
    private int baseTwoFingureDistanceX;
    private int baseTwoFingureDistanceY;

    /**
     * Midpoint of the two fingers at the last applied pan or zoom step. Each later step moves the
     * offset by how far the midpoint has travelled since then.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Ratio in effect before the current zoom step. The zoom math divides the new ratio by it to
     * scale the distance from the offset to the pinch centre.
     */
    private float beforeRatioX = 1.0f;
    private float beforeRatioY = 1.0f;

    /**
     * Finger distance at the last zoom check. A step counts as a zoom only once the distance
     * differs from it by more than TOUCH_MAGNIFY.
     */
    private float beforeTwoFingureDistance;

    private float first_movX = 0;
    private float first_movY = 0;
    /**
     * Direction and length of the current run of zoom steps. The new ratio is stored only once the
     * count passes 2.
     */
    private int beforeDirection = MAGNIFY;
    private int beforeDirectionCount = 0;

    /**
     * Thresholds in pixels, set in init from the screen height. A pinch must change by more than
     * TOUCH_MAGNIFY to zoom, and the midpoint must move more than TOUCH_MOVE to pan.
     */
    private int TOUCH_MAGNIFY;
    private int TOUCH_MOVE;

    /**
     * Zoom ratio when the second finger came down. Each zoom step multiplies it by the factor
     * derived from the total spread change.
     */
    private float mBaseRatio;

    /**
     * Minimum move in pixels, on either axis, from the last recorded point before touch_move adds
     * anything to a stroke.
     */
    private final float TOUCH_TOLERANCE = 10;
    /**
     * Corner where a rectangle or circle drag began. The opposite corner follows the finger, and
     * the two are sorted into left, top, right and bottom.
     */
    private float baseX;
    private float baseY;
    /**
     * Line end points in screen coordinates during the drag. touch_up maps them to bitmap
     * coordinates, saves them in history and then zeroes them.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * Last point taken into the current stroke, in screen coordinates. touch_move measures
     * TOUCH_TOLERANCE from it, and the eraser ring is drawn at it.
     */
    private float mX, mY;

    /**
     * Working bitmap that strokes are drawn into and that onDraw shows. It is replaced with a
     * rebuilt one on every undo and redo.
     */
    private Bitmap mBitmap;
    /**
     * Base layer without any recorded strokes, such as the image given to setImage. Every undo and
     * redo replay starts by drawing it into a fresh working bitmap.
     */
    private Bitmap originalBitmap;
    private Paint mPaint;
    private Paint mBitmapPaint;
    /**
     * Stroke being drawn, kept in screen coordinates until addTouchUpDrawPath scales it into
     * bitmap coordinates.
     */
    private Path mPath;

    /**
     * isTouchDown and isTouchUp together decide whether onDraw draws a live preview: it is drawn
     * only between a down and its up.
     */
    private boolean isTouchDown = false;
    boolean isTouchUp = false;
    /**
     * Counts emoji-brush moves modulo 5, so only some qualifying moves add a stamp.
     */
    int touchCount;

    /**
     * Rectangle or circle bounds. They are -1 from touch_start until the first move, screen
     * coordinates while dragging, and bitmap coordinates only while touch_up saves them.
     */
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;

    /**
     * Number of quadTo segments in the current stroke. A count of 0 at touch up means the finger
     * never moved far enough, so a dot is drawn instead of a line.
     */
    private int pathCount = 0;

    /**
     * BACK and FORWARD are the directions drawHistory accepts. nowHistoryNumber counts how many
     * drValue entries from the start are currently applied to mBitmap, so entries at or past it
     * form the redo tail.
     */
    private final int BACK = 1;
    private final int FORWARD = 2;
    private int nowHistoryNumber = 0;

    /**
     * True while a pan or zoom gesture is under way. onDraw then only shows the bitmap and
     * refreshes the activity's overlay views, with no stroke preview.
     */
    private boolean magnifyOrMove = false;
    /**
     * Which gesture magnifierMode is tracking. A second finger cancels the one-finger pan, so the
     * two never run together.
     */
    private boolean magnifierModeOneTouchDown = false;
    private boolean magnifierModeTwoTouchDown = false;
    /**
     * Stays true from the second finger's down until a pan or zoom step is applied. If it is still
     * true on pointer up, the gesture counts as a tap.
     */
    private boolean switch_pencel_eraser = true;
    /**
     * Previous single-finger position in magnifierMode, so each move pans by the change since the
     * last event.
     */
    private float magnifierModeBeforeX;
    private float magnifierModeBeforeY;

    /**
     * Shared drawing settings and view transform. It is public so the activity can set pen values
     * and the image size.
     */
    public MemoSettings memoVar;

    /**
     * Last height-limit toast, kept so increaseMemoji_Y_Size does not stack a new one while it is
     * still showing.
     */
    Toast mToast;

    /**
     * Reports whether the memo was changed since noChangeMemo was last called. saveHistory and
     * undo set the flag through yesChangeMemo.
     */
    public boolean isChanged() {

        return change_memo;
    }

    private void yesChangeMemo() {
        change_memo = true;
    }

    public void noChangeMemo() {
        change_memo = false;
    }

    /**
     * Snapshot of one committed drawing operation. It holds the paint, the view offset and ratio
     * at the time, and the geometry each kind needs; drawHistory reads only the fields that match
     * kind.
     */
    class HistoryEntry {
        Paint mPaint;
        float canvasMovX;
        float canvasMovY;
        float mRatio;
        Path mPath;
        float penWidth;
        float left;
        float top;
        float right;
        float bottom;
        float startX;
        float startY;
        float endX;
        float endY;
        /**
         * Brush bitmap at its screen size when recorded. Replay scales it by 1/mRatio.
         */
        Bitmap mBitmapBrush;
        BrushPoint mBitmapBrushDimensions;
        /**
         * Brush positions, already divided by the ratio in touch_up. The BrushPoint objects are
         * the same ones the live list held, not duplicates.
         */
        List<BrushPoint> mPositions;
        int targetColor;
        int replaceColor;
        /**
         * Flood-fill start pixel in bitmap coordinates.
         */
        Point node;
        int penStyle;
        int emoji_code;
        int emoji_size;
        /**
         * One of the PATH to PENCIL constants, chosen when the entry is saved. It selects the
         * replay branch in drawHistory.
         */
        int kind;

        /**
         * Each entry owns its own Paint, Path, Point and list, so the paint and path values copied
         * in with set() are independent of the live tool objects.
         */
        HistoryEntry() {
            mPaint = new Paint();
            mPath = new Path();
            mPositions = new ArrayList<>();
            node = new Point();
            mBitmapBrush = null;
        }
    }

    /**
     * Undo and redo list in drawing order. Only the first nowHistoryNumber entries are visible;
     * the rest are kept for redo until saveHistory drops them.
     */
    ArrayList<HistoryEntry> drValue = new ArrayList<>();

    /**
     * Operation kinds stored in HistoryEntry.kind. JIUAGE marks eraser strokes, which reuse the
     * path fields together with the eraser width.
     */
    private final int PATH = 101;
    private final int JIUAGE = 102;
    private final int FLOODFILL = 103;
    private final int RECT = 104;
    private final int CIRCLE = 105;
    private final int LINE = 106;
    private final int EMOJIBRUSH = 107;
    private final int PENCIL = 108;

    /**
     * ImgXsize and ImgYsize are the bitmap size in its own pixels. ImgMoveXvalue and ImgMoveYvalue
     * place its top-left corner on screen, and the clamps keep them at or below 0. mRatio is the
     * number of screen pixels per bitmap pixel.
     */
    public class MemoSettings {
        public float ImgXsize;
        public float ImgYsize;
        public float ImgMoveXvalue = 0;
        public float ImgMoveYvalue = 0;
        public float jiugaeWidth;
        public float penWidth;
        public float mRatio = 1f;
        public int penColor = Color.BLACK;
        public int penStyle;
        public int penEmojiCode;
        public int penEmojiSize;
    }


    /**
     * Point in screen or bitmap coordinates, depending on the stroke stage. It is also used to
     * hold the brush width and height.
     */
    private class BrushPoint {
        public float x;
        public float y;

        public BrushPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Current stamp bitmap for the emoji or pencil brush, at screen size. mBitmapBrushDimensions
     * holds its size, used for centring emoji stamps.
     */
    Bitmap mBitmapBrush;
    BrushPoint mBitmapBrushDimensions;

    /**
     * All four constructors call init, which requires the context to be a newMemoActivity.
     */
    public MemoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemoDrawView(Context context) {
        super(context);
        init(context);
    }

    public MemoDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public MemoDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Handles two-finger pinch and pan without checking the pointer count. Pointer down records
     * the baseline; each move either zooms around the finger midpoint or pans with it; pointer up
     * either toggles the tool or clamps the offset. Unlike in magnifierMode, the direction is
     * stored after the run check, so the run grows only while consecutive steps keep zooming the
     * same way. Returns true for every event.
     */
    public boolean magnifierValue(MotionEvent event) {

        // Offset and ratio are read once at entry, so each step builds on the values the previous
        // event stored.
        float moveX = memoVar.ImgMoveXvalue;
        float moveY = memoVar.ImgMoveYvalue;

        float ratio = memoVar.mRatio;



        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                magnifyOrMove = true;
                ((newMemoActivity) mContext).scrollImage.setVisibility(View.VISIBLE);

                // These are the baselines for the whole gesture: later moves measure the spread,
                // ratio and midpoint against what is taken here.
                magnifierModeTwoTouchDown = true;
                switch_pencel_eraser = true;
                beforeTwoFingureDistance = getTwoFinguerDistance(event);
                baseTwoFingureDistanceX = (int) Math.abs(event.getX(0) - event.getX(1));
                baseTwoFingureDistanceY = (int) Math.abs(event.getY(0) - event.getY(1));
                mBaseRatio = ratio;
                centerX = (event.getX(0) + event.getX(1)) / 2f;
                centerY = (event.getY(0) + event.getY(1)) / 2f;
                beforeRatioX = ratio;
                beforeRatioY = ratio;
                first_movX = moveX;
                first_movY = moveY;

                beforeDirectionCount = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (magnifierModeTwoTouchDown) {
                    float fingureDistance = getTwoFinguerDistance(event);
                    float targetCentorX = (event.getX(0) + event.getX(1)) / 2f;
                    float targetCentorY = (event.getY(0) + event.getY(1)) / 2f;
                    // Zoom takes priority. A move counts as a pan only when the finger distance
                    // changed by TOUCH_MAGNIFY or less.
                    if (Math.abs(fingureDistance - beforeTwoFingureDistance) > TOUCH_MAGNIFY) {
                        switch_pencel_eraser = false;
                        beforeTwoFingureDistance = fingureDistance;
                        // The midpoint travel is applied first, so a pinch that also drifts pans
                        // the view as well.
                        float xmove = targetCentorX - centerX;
                        float ymove = targetCentorY - centerY;
                        float movX = moveX + xmove;
                        float movY = moveY + ymove;
                        centerX = targetCentorX;
                        centerY = targetCentorY;

                        beforeRatioX = ratio;
                        beforeRatioY = ratio;
                        first_movX = movX;
                        first_movY = movY;

                        // This is the distance from the offset to the new midpoint in screen
                        // pixels. Scaling it by the new ratio over the old one keeps the same
                        // bitmap point under the fingers. Example: midpoint 500, offset -100 and
                        // ratio going from 1 to 1.5 give 600 scaled to 900, so the offset becomes
                        // 500 - 900 = -400, and (500 + 400) / 1.5 = 600 again.
                        float ax = -movX + targetCentorX;
                        float ay = -movY + targetCentorY;
                        float nx = ax;
                        float ny = ay;

                        // Spreads are truncated to whole pixels so they match the integer
                        // baselines taken at pointer down.
                        float fxSub = (int) Math.abs(event.getX(0) - event.getX(1));
                        float fySub = (int) Math.abs(event.getY(0) - event.getY(1));
                        float scaleFactor;
                        // scale relative to the screen size along the dominant pinch axis
                        if (Math.abs(fxSub - (baseTwoFingureDistanceX)) > Math.abs(fySub - (baseTwoFingureDistanceY))) {
                            // The factor is twice the spread change, relative to the screen size.
                            // Example: width 1080 and a spread grown by 270 give (540 + 1080) /
                            // 1080 = 1.5; a shrinking spread gives a factor under 1.
                            scaleFactor = (fxSub - (baseTwoFingureDistanceX));
                            scaleFactor *= 2;
                            scaleFactor += ((newMemoActivity) mContext).WidthPixel;
                            scaleFactor /= ((newMemoActivity) mContext).WidthPixel;
                        } else {
                            scaleFactor = (fySub - (baseTwoFingureDistanceY));
                            scaleFactor *= 2;
                            scaleFactor += ((newMemoActivity) mContext).HeightPixel;
                            scaleFactor /= ((newMemoActivity) mContext).HeightPixel;
                        }
                        // The factor is capped at 8 times the starting ratio. The result is also
                        // never below the activity's getFirstRatio value, so zooming out stops
                        // there.
                        if (scaleFactor > 8f) {
                            scaleFactor = 8f;
                        }
                        float length_ratio = mBaseRatio * (scaleFactor);
                        if (length_ratio < ((newMemoActivity) mContext).getFirstRatio()) {
                            length_ratio = ((newMemoActivity) mContext).getFirstRatio();
                        }

                        nx *= (length_ratio / beforeRatioX);
                        ny *= (length_ratio / beforeRatioY);
                        movX = centerX - nx;
                        movY = centerY - ny;
                        beforeTwoFingureDistance = fingureDistance;

                        // only apply the zoom after several moves in the same direction
                        if ((length_ratio < ratio) && (beforeDirection == REDUCE) ||
                                (length_ratio > ratio) && (beforeDirection == MAGNIFY)) {
                            beforeDirectionCount++;
                        } else {
                            beforeDirectionCount = 0;
                        }
                        // Ratio and offset are stored only after the run counter passes 2, that
                        // is, on the third step in a row that zooms the same way as the step
                        // before it. Earlier steps update only the midpoint and distance
                        // baselines.
                        if (beforeDirectionCount > 2) {
                            memoVar.mRatio = length_ratio;
                            // The clamps keep the scaled bitmap covering the screen edge to edge,
                            // so the offset stays within [screen - size * ratio, 0]. Example:
                            // width 1000, ratio 2 and screen 1080 give [-920, 0].
                            if (movX > 0) {
                                movX = 0;
                            }
                            // Upper bound: the right edge of the scaled bitmap must not come
                            // inside the screen.
                            if (((newMemoActivity) mContext).WidthPixel - movX > memoVar.ImgXsize * length_ratio) {

                                movX = -(memoVar.ImgXsize * length_ratio - ((newMemoActivity) mContext).WidthPixel);
                            }
                            if (movY > 0) {
                                movY = 0;
                            }
                            if (((newMemoActivity) mContext).HeightPixel - movY > memoVar.ImgYsize * length_ratio) {
                                movY = -(memoVar.ImgYsize * length_ratio - ((newMemoActivity) mContext).HeightPixel);
                            }
                            memoVar.ImgMoveXvalue = movX;
                            memoVar.ImgMoveYvalue = movY;
                            invalidate();
                        }
                        // The direction is recorded after the run check, so the next step is
                        // compared with this one.
                        if (length_ratio < ratio) {
                            beforeDirection = REDUCE;
                        } else {
                            beforeDirection = MAGNIFY;
                        }
                    } else if ((Math.abs(centerX - targetCentorX) > TOUCH_MOVE) ||
                            (Math.abs(centerY - targetCentorY) > TOUCH_MOVE)) {
                        // Pure pan: the offset moves by the midpoint's travel since the last
                        // applied step, then is clamped as in the zoom case.
                        switch_pencel_eraser = false;
                        float moveXDistance =targetCentorX - centerX;
                        float moveYDistance = targetCentorY - centerY;
                        float moveX_1 = moveX + moveXDistance;
                        float moveY_1 = moveY + moveYDistance;
                        centerX = targetCentorX;
                        centerY = targetCentorY;
                        if (moveX_1 > 0) {
                            moveX_1 = 0;
                        }
                        if (((newMemoActivity) mContext).WidthPixel - moveX_1 > memoVar.ImgXsize * ratio) {
                            moveX_1 = -(memoVar.ImgXsize * ratio - ((newMemoActivity) mContext).WidthPixel);
                        }
                        if (moveY_1 > 0) {
                            moveY_1 = 0;
                        }
                        if (((newMemoActivity) mContext).HeightPixel - moveY_1 > memoVar.ImgYsize * ratio) {
                            // When a pan would show space below the memo, a photo memo is clamped.
                            // Any other memo first grows by a third of the screen height and is
                            // clamped only if that growth was refused.
                            if (((newMemoActivity) mContext).isPhotoMemo()) {
                                moveY_1 = -(memoVar.ImgYsize * ratio - ((newMemoActivity) mContext).HeightPixel);
                            } else {
                                increaseMemoji_Y_Size();
                                if (((newMemoActivity) mContext).HeightPixel - moveY_1 > memoVar.ImgYsize * ratio) {
                                    moveY_1 = -(memoVar.ImgYsize * ratio - ((newMemoActivity) mContext).HeightPixel);
                                }
                            }
                        }
                        memoVar.ImgMoveXvalue = moveX_1;
                        memoVar.ImgMoveYvalue = moveY_1;
                        invalidate();
                    }
                }
                break;
            }
            // The last finger's up is ignored here, because pointer up has already ended the
            // gesture.
            case MotionEvent.ACTION_UP :
                break;
            case MotionEvent.ACTION_POINTER_UP : {
                magnifyOrMove = false;
                ((newMemoActivity) mContext).scrollImage.setVisibility(View.GONE);

                // a two-finger tap without moving toggles pencil/eraser
                if (switch_pencel_eraser == true) {
                    if(((newMemoActivity)mContext).isJiugae()) {
                        ((newMemoActivity) mContext).pencilClick();
                    }else{
                        ((newMemoActivity) mContext).jiugaeClick();
                    }
                }else if(magnifierModeTwoTouchDown == true) {

                    // This is reached only when a pan or zoom step happened. The offset is clamped
                    // once more against the final ratio.
                    inspectXY();
                    invalidate();
                }
                // Both flags are cleared, so moves of the remaining finger are ignored until a new
                // pointer down.
                magnifierModeTwoTouchDown = false;
                switch_pencel_eraser = false;
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Gesture handler for magnifier mode that also pans with one finger. Two-pointer events run
     * the same pinch and pan steps as magnifierValue, but the zoom factor is measured against the
     * memo size instead of the screen. ACTION_POINTER_UP still reports both pointers, so it lands
     * in the two-pointer branch. One-pointer events pan by the finger's change since the previous
     * event, clamp on each move and are checked again by inspectXY on release. Returns true for
     * every event.
     */
    public boolean magnifierMode(MotionEvent event) {

        float moveX = memoVar.ImgMoveXvalue;
        float moveY = memoVar.ImgMoveYvalue;
        float ratio = memoVar.mRatio;

        if (event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    magnifyOrMove = true;
                    ((newMemoActivity) mContext).scrollImage.setVisibility(View.VISIBLE);

                    // A second finger cancels the one-finger pan, so the leftover finger cannot
                    // resume it after the pinch ends.
                    if(magnifierModeOneTouchDown == true) {
                        magnifierModeOneTouchDown = false;
                    }
                    magnifierModeTwoTouchDown = true;
                    switch_pencel_eraser = true;
                    beforeTwoFingureDistance = getTwoFinguerDistance(event);
                    baseTwoFingureDistanceX = (int) Math.abs(event.getX(0) - event.getX(1));
                    baseTwoFingureDistanceY = (int) Math.abs(event.getY(0) - event.getY(1));
                    mBaseRatio = ratio;
                    centerX = (event.getX(0) + event.getX(1)) / 2f;
                    centerY = (event.getY(0) + event.getY(1)) / 2f;
                    beforeRatioX = ratio;
                    beforeRatioY = ratio;
                    first_movX = moveX;
                    first_movY = moveY;

                    beforeDirectionCount = 0;

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if(magnifierModeOneTouchDown == false && magnifierModeTwoTouchDown == true) {
                        float fingureDistance = getTwoFinguerDistance(event);
                        float targetCentorX = (event.getX(0)+event.getX(1))/2f;
                        float targetCentorY = (event.getY(0)+event.getY(1))/2f;
                        if(Math.abs(fingureDistance-beforeTwoFingureDistance)>TOUCH_MAGNIFY){
                            switch_pencel_eraser = false;
                            beforeTwoFingureDistance = fingureDistance;
                            float xmove = targetCentorX - centerX;
                            float ymove = targetCentorY - centerY;
                            float movX = moveX + xmove;
                            float movY = moveY + ymove;
                            centerX = targetCentorX;
                            centerY = targetCentorY;

                            beforeRatioX = ratio;
                            beforeRatioY = ratio;
                            first_movX = movX;
                            first_movY = movY;

                            float ax = -movX + targetCentorX;
                            float ay = -movY + targetCentorY;
                            float nx = ax;
                            float ny = ay;

                            float fxSub = (int)Math.abs(event.getX(0) - event.getX(1));
                            float fySub = (int)Math.abs(event.getY(0) - event.getY(1));
                            float scaleFactor;
                            // scale relative to the memo size along the dominant pinch axis
                            if(Math.abs(fxSub-(baseTwoFingureDistanceX)) > Math.abs(fySub-(baseTwoFingureDistanceY))) {
                                // Example: memo width 1080 and a spread grown by 270 give (540 +
                                // 1080) / 1080 = 1.5. A wider memo needs a larger spread change
                                // for the same factor.
                                scaleFactor = (fxSub - (baseTwoFingureDistanceX));
                                scaleFactor *= 2;
                                scaleFactor += memoVar.ImgXsize;
                                scaleFactor /= memoVar.ImgXsize;
                            }else {
                                scaleFactor = (fySub - (baseTwoFingureDistanceY));
                                scaleFactor *= 2;
                                scaleFactor += memoVar.ImgYsize;
                                scaleFactor /= memoVar.ImgYsize;
                            }
                            if(scaleFactor > 8f) {
                                scaleFactor = 8f;
                            }
                            float length_ratio = mBaseRatio * (scaleFactor);
                            if(length_ratio < ((newMemoActivity)mContext).getFirstRatio()) {
                                length_ratio = ((newMemoActivity)mContext).getFirstRatio();
                            }
                            // beforeDirection is set from this same comparison just before the
                            // check below. So the count grows on every move whose ratio differs
                            // from the current one, in either direction, and resets when they are
                            // equal.
                            if(length_ratio < ratio) {
                                beforeDirection = REDUCE;
                            }else{
                                beforeDirection = MAGNIFY;
                            }

                            nx *= (length_ratio/beforeRatioX);
                            ny *= (length_ratio/beforeRatioY);
                            movX = centerX-nx;
                            movY = centerY - ny;
                            beforeTwoFingureDistance = fingureDistance;

                            if((length_ratio < ratio) && (beforeDirection == REDUCE)
                                    || (length_ratio > ratio) && (beforeDirection == MAGNIFY)) {
                                beforeDirectionCount++;
                            }else {
                                beforeDirectionCount = 0;
                            }
                            // Example: three moves whose ratio differs from the stored one take
                            // the count to 1, 2 and 3, and the third move stores the new ratio and
                            // offset.
                            if(beforeDirectionCount > 2) {
                                memoVar.mRatio = length_ratio;
                                if(movX > 0) {
                                    movX = 0;
                                }
                                if(((newMemoActivity)mContext).WidthPixel-movX > memoVar.ImgXsize * length_ratio) {

                                    movX = -(memoVar.ImgXsize * length_ratio - ((newMemoActivity)mContext).WidthPixel);
                                }
                                if(movY > 0) {
                                    movY = 0;
                                }
                                if(((newMemoActivity)mContext).HeightPixel-movY > memoVar.ImgYsize * length_ratio) {
                                    movY = -(memoVar.ImgYsize * length_ratio - ((newMemoActivity)mContext).HeightPixel);
                                }
                                memoVar.ImgMoveXvalue = movX;
                                memoVar.ImgMoveYvalue = movY;
                                invalidate();
                            }
                            if(length_ratio < ratio) {
                                beforeDirection = REDUCE;
                            }else{
                                beforeDirection = MAGNIFY;
                            }
                        }else if((Math.abs(centerX-targetCentorX) > TOUCH_MOVE) ||
                                (Math.abs(centerY-targetCentorY) > TOUCH_MOVE)) {
                            switch_pencel_eraser = false;
                            float moveXDistance =targetCentorX - centerX;
                            float moveYDistance = targetCentorY - centerY;
                            float moveX_1 = moveX + moveXDistance;
                            float moveY_1 = moveY + moveYDistance;
                            centerX = targetCentorX;
                            centerY = targetCentorY;
                            if (moveX_1 > 0) {
                                moveX_1 = 0;
                            }
                            if (((newMemoActivity) mContext).WidthPixel - moveX_1 > memoVar.ImgXsize * ratio) {
                                moveX_1 = -(memoVar.ImgXsize * ratio - ((newMemoActivity) mContext).WidthPixel);
                            }
                            if (moveY_1 > 0) {
                                moveY_1 = 0;
                            }
                            if (((newMemoActivity) mContext).HeightPixel - moveY_1 > memoVar.ImgYsize * ratio) {
                                // Same growth rule as in magnifierValue: only memos that are not
                                // photo memos extend downwards while panning.
                                if (((newMemoActivity) mContext).isPhotoMemo()) {
                                    moveY_1 = -(memoVar.ImgYsize * ratio - ((newMemoActivity) mContext).HeightPixel);
                                } else {
                                    increaseMemoji_Y_Size();
                                    if (((newMemoActivity) mContext).HeightPixel - moveY_1 > memoVar.ImgYsize * ratio) {
                                        moveY_1 = -(memoVar.ImgYsize * ratio - ((newMemoActivity) mContext).HeightPixel);
                                    }
                                }
                            }
                            memoVar.ImgMoveXvalue = moveX_1;
                            memoVar.ImgMoveYvalue = moveY_1;
                            invalidate();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP :
                    break;
                case MotionEvent.ACTION_POINTER_UP : {
                    magnifyOrMove = false;
                    ((newMemoActivity) mContext).scrollImage.setVisibility(View.GONE);

                    // a two-finger tap without moving toggles pencil/eraser
                    if (switch_pencel_eraser == true) {
                        if(((newMemoActivity)mContext).isJiugae()) {
                            ((newMemoActivity) mContext).pencilClick();
                        }else{
                            ((newMemoActivity) mContext).jiugaeClick();
                        }
                    }else if(magnifierModeOneTouchDown == false && magnifierModeTwoTouchDown == true) {

                        inspectXY();
                        invalidate();
                    }

                    magnifierModeTwoTouchDown = false;
                    switch_pencel_eraser = false;
                    break;
                }
                default:
                    break;
            }
        } else if(event.getPointerCount() == 1){
            // Unmasked actions are enough here, because DOWN, MOVE and UP carry no pointer index
            // bits for a single pointer.
            float x = event.getX();
            float y = event.getY();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN :
                    magnifyOrMove = true;
                    ((newMemoActivity) mContext).scrollImage.setVisibility(View.VISIBLE);
                    // DOWN only arms the pan; the break leads to recording the position after the
                    // switch.
                    magnifierModeOneTouchDown = true;
                    break;
                case MotionEvent.ACTION_MOVE : {
                    if(magnifierModeOneTouchDown == true && magnifierModeTwoTouchDown == false) {
                        // Pans by the finger's change since the last event. Example: moving from
                        // 300 to 320 with offset -100 gives -100 - (300 - 320) = -80, then the
                        // clamps apply.
                        float moveX2 = moveX - (magnifierModeBeforeX - x);
                        float moveY2 = moveY - (magnifierModeBeforeY - y);
                        if (moveX2 > 0) {
                            moveX2 = 0;
                        }
                        if (((newMemoActivity) mContext).WidthPixel - moveX2 > memoVar.ImgXsize * ratio) {
                            moveX2 = -(memoVar.ImgXsize * ratio - ((newMemoActivity) mContext).WidthPixel);
                        }
                        if (moveY2 > 0) {
                            moveY2 = 0;
                        }
                        // The one-finger pan never grows the memo; it only clamps.
                        if (((newMemoActivity) mContext).HeightPixel - moveY2 > memoVar.ImgYsize * ratio) {
                            moveY2 = -(memoVar.ImgYsize * ratio - ((newMemoActivity) mContext).HeightPixel);
                        }
                        memoVar.ImgMoveXvalue = moveX2;
                        memoVar.ImgMoveYvalue = moveY2;
                        invalidate();
                    } else {
                        // A move with no pan under way is ignored, and the last position is not
                        // updated.
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP :
                    magnifyOrMove = false;
                    ((newMemoActivity) mContext).scrollImage.setVisibility(View.GONE);
                    // The last change is applied without clamping, because inspectXY right after
                    // bounds both axes.
                    if(magnifierModeOneTouchDown == true && magnifierModeTwoTouchDown == false) {
                        float moveX2 = moveX - (magnifierModeBeforeX - x);
                        float moveY2 = moveY - (magnifierModeBeforeY - y);
                        memoVar.ImgMoveXvalue = moveX2;
                        memoVar.ImgMoveYvalue = moveY2;
                        inspectXY();
                        invalidate();
                    }
                    magnifierModeOneTouchDown = false;
                    return true;
                default :
                    return true;
            }
            // Reached only after DOWN or an applied MOVE, so the next move measures from this
            // event.
            magnifierModeBeforeX = x;
            magnifierModeBeforeY = y;
        }
        return true;
    }

    // grows the memo canvas downwards by a third of the screen height
    private void increaseMemoji_Y_Size() {

        // Example: on an 1800-pixel screen a memo 1800 tall becomes 2400. The request is refused
        // once the result would pass 9000, five screen heights.
        int localY = (int)((int) memoVar.ImgYsize + ((newMemoActivity)mContext).HeightPixel / 3.0f);

        if(localY > ((newMemoActivity)mContext).HeightPixel * 5.0f) {
            try {
                // A new toast is built only when none is showing, so repeated refusals during one
                // pan do not queue toasts. Any exception from this check is ignored.
                if (mToast == null || mToast.getView().isShown() == false) {
                    mToast = Toast.makeText(mContext, R.string.not_increase_height, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            }catch (Exception e) {

            }
            return;
        }

        Bitmap localBitmap;
        Bitmap localBitmapOriginal;
        // An OutOfMemoryError here returns before the stored height or the activity layouts are
        // changed.
        try {
            localBitmap = Bitmap.createBitmap(mBitmap);
            if(localBitmap == null) {
                return;
            }
            localBitmapOriginal = Bitmap.createBitmap(originalBitmap);
            if(localBitmapOriginal == null) {
                return;
            }
            mBitmap = Bitmap.createBitmap((int) memoVar.ImgXsize, localY, Bitmap.Config.ARGB_8888);
            originalBitmap = Bitmap.createBitmap((int) memoVar.ImgXsize, localY, Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError oome) {
            return;
        }
        // Old content is drawn at the origin, so existing strokes keep their coordinates and the
        // added rows at the bottom start transparent.
        Canvas canvas = new Canvas(mBitmap);
        Paint myPaint = new Paint();
        canvas.drawBitmap(localBitmap,0,0,myPaint);

        Canvas canvas2 = new Canvas(originalBitmap);
        Paint myPaint2 = new Paint();
        canvas2.drawBitmap(localBitmapOriginal,0,0,myPaint2);

        // The new height is stored before the activity's image box and text layer are resized to
        // match it.
        memoVar.ImgYsize = localY;

        ((newMemoActivity)mContext).resizeImageBoxLayout((int)memoVar.ImgXsize,(int)memoVar.ImgYsize);

        ((newMemoActivity)mContext).resizeCustomEditText((int)memoVar.ImgXsize, (int)memoVar.ImgYsize);
    }




    /**
     * Distance between the first two pointers. Each axis difference is truncated to whole pixels
     * before squaring: deltas 3.7 and 4.9 become 3 and 4, giving 5.
     */
    int getTwoFinguerDistance(MotionEvent ev) {
        int absolute_x = (int)(ev.getX(0) - ev.getX(1));
        int absolute_y = (int) (ev.getY(0) - ev.getY(1));

        return (int)Math.sqrt(absolute_x * absolute_x + absolute_y * absolute_y);
    }

    /**
     * Resets all pan and zoom gesture state and hides the scroll indicator, so the next touch
     * starts fresh.
     */
    public void setMagnifierModeTouchDown(boolean touch_magnifierMode_down) {
        magnifierModeOneTouchDown = false;
        magnifierModeTwoTouchDown = false;
        magnifyOrMove = false;
        ((newMemoActivity) mContext).scrollImage.setVisibility(View.GONE);

    }

    // keeps the scaled memo inside the screen bounds
    public void inspectXY() {

        // Any axis on which the scaled memo fits the screen is pinned to offset 0. Any axis larger
        // than the screen is clamped to [screen - size * ratio, 0]. Example: height 3000, ratio 1,
        // screen 1800 and offset -1500 give -1200.
        float localMoveX = memoVar.ImgMoveXvalue;
        float localMoveY = memoVar.ImgMoveYvalue;
        float localWidth = memoVar.ImgXsize;
        float localHeight = memoVar.ImgYsize;
        float ratio = memoVar.mRatio;
        // When a scaled size equals the screen exactly, the earlier branch wins, and the offset on
        // that axis is 0 either way.
        if((localWidth * ratio <=((newMemoActivity)mContext).WidthPixel) &&
                (localHeight * ratio <= ((newMemoActivity)mContext).HeightPixel)) {
            localMoveX = 0;
            localMoveY = 0;

        } else if((localWidth * ratio <= ((newMemoActivity)mContext).WidthPixel) &&
                (localHeight * ratio >= ((newMemoActivity)mContext).HeightPixel)) {
            if(localMoveY > 0){
                localMoveY = 0;
            } else if(((newMemoActivity)mContext).HeightPixel - localMoveY > localHeight * ratio) {
                localMoveY = -(localHeight * ratio -((newMemoActivity)mContext).HeightPixel);
            }
            localMoveX = 0;
        } else if((localWidth * ratio >= ((newMemoActivity)mContext).WidthPixel) &&
                (localHeight * ratio >= ((newMemoActivity)mContext).HeightPixel)) {


            if(localMoveX > 0){
                localMoveX = 0;
            } else if(((newMemoActivity)mContext).WidthPixel - localMoveX > localWidth * ratio) {
                localMoveX = -(localWidth * ratio -((newMemoActivity)mContext).WidthPixel);
            }
            if(localMoveY > 0){
                localMoveY = 0;
            }else if(((newMemoActivity)mContext).HeightPixel - localMoveY > localHeight * ratio) {
                localMoveY = -(localHeight * ratio - ((newMemoActivity) mContext).HeightPixel);
            }
        } else if((localWidth * ratio >= ((newMemoActivity)mContext).WidthPixel) &&
                (localHeight * ratio <= ((newMemoActivity)mContext).HeightPixel)) {
            if(localMoveX > 0){
                localMoveX = 0;
            } else if(((newMemoActivity)mContext).WidthPixel - localMoveX > localWidth * ratio) {
                localMoveX = -(localWidth * ratio -((newMemoActivity)mContext).WidthPixel);
            }
            localMoveY = 0;
        }
        memoVar.ImgMoveXvalue = localMoveX;
        memoVar.ImgMoveYvalue = localMoveY;
    }

    /**
     * Empties the undo and redo list without touching either bitmap, so undo has nothing to go
     * back to until a new stroke is saved.
     */
    public void historyClear() {

        nowHistoryNumber = 0;
        drValue.clear();

    }

    /**
     * Creates the settings object and the stroke paint, with round caps and joins and the pen
     * width and colour from the fresh settings. It then derives the pan and zoom thresholds from
     * the activity's screen height: 1800 pixels gives TOUCH_MAGNIFY 20 and TOUCH_MOVE 10. The cast
     * throws if the context is not a newMemoActivity.
     */
    public void init(Context context) {

        mContext = context;
        memoVar = new MemoSettings();

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(memoVar.penWidth);
        mPaint.setColor(memoVar.penColor);

        mPath = new Path();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        TOUCH_MAGNIFY = (int)((newMemoActivity)context).HeightPixel/90;
        TOUCH_MOVE = (int)((newMemoActivity)context).HeightPixel/180;

        floodFiller = new FloodFiller();

        touchCount = 0;
        mToast = null;
    }

    private Context mContext;
    /**
     * Erases both the working and the base bitmap to transparent; the history list is kept.
     */
    public void clearImage() {
        mBitmap.eraseColor(Color.TRANSPARENT);
        originalBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Replaces only the working bitmap, with BitmapUtils.cropBitmap's result for origin 0,0, the
     * full width and cropHeight. originalBitmap and the memoVar sizes are left as they are.
     */
    public void cropBitmap(int cropHeight) {
        mBitmap = BitmapUtils.cropBitmap(mBitmap, 0, 0, mBitmap.getWidth(), cropHeight);
    }

    /**
     * Allocates new blank working and base bitmaps of the given size. The memoVar size fields are
     * not updated here.
     */
    public void setMemojiSize(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Starts a new stroke at the touch point and sets the live preview width in screen pixels,
     * using the eraser width when the eraser is active.
     */
    private void resetDrawPath(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        pathCount = 0;
        if(((newMemoActivity)mContext).isJiugae()) {
            mPaint.setStrokeWidth(memoVar.jiugaeWidth);
        } else {
            mPaint.setStrokeWidth(memoVar.penWidth);
        }
    }

    /**
     * Smooths the stroke by ending each quadratic segment at the midpoint of the last two touch
     * points, with the older point as control. From (0,0) to (20,10) it adds quadTo(0, 0, 10, 5).
     */
    private void addDrawPath(float x, float y) {
        mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
        mX = x;
        mY = y;
        pathCount++;
    }

    /**
     * Ends the current path at the last point, then draws it into mBitmap in bitmap coordinates.
     * The path is scaled by 1/ratio and the canvas shifted by -offset/ratio, so a screen point s
     * lands at (s - offset) / ratio; for example (300 + 100) / 2 = 200 with offset -100 and ratio
     * 2. The width is divided by the ratio to keep the on-screen thickness. mPaint keeps whatever
     * transfer mode onDraw last set. The scaled path is saved before the path is reset and the
     * style is set back to STROKE.
     */
    private void addTouchUpDrawPath() {
        // a tap without movement draws a dot
        if (isTouchDown == true && pathCount == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPath.addCircle(mX, mY, memoVar.penWidth / 2, Path.Direction.CW);
        } else {
            mPath.lineTo(mX, mY);
        }
        Canvas localCanvas = new Canvas(mBitmap);
        Matrix matrix = new Matrix();
        float localMoveX = memoVar.ImgMoveXvalue;
        float localMoveY = memoVar.ImgMoveYvalue;
        float ratio = memoVar.mRatio;
        if (((newMemoActivity) mContext).isJiugae()) {
            mPaint.setStrokeWidth(memoVar.jiugaeWidth / ratio);
        } else {
            mPaint.setStrokeWidth(memoVar.penWidth / ratio);
        }
        localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);
        matrix.postScale(1f / ratio, 1f / ratio);
        mPath.transform(matrix);
        localCanvas.drawPath(mPath, mPaint);

        int kind;
        if (((newMemoActivity) mContext).isJiugae()) {
            kind = JIUAGE;
        } else {
            kind = PATH;
        }
        saveHistory(kind);

        mPath.reset();
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Records the current tool state as a new HistoryEntry of the given kind. Redo entries past
     * nowHistoryNumber are dropped first: with 5 entries and 3 applied, indices 4 and 3 are
     * removed and the new entry becomes the fourth. Callers must already have mapped geometry to
     * bitmap coordinates, since replay applies only the -offset/ratio shift. Afterwards it
     * refreshes the activity's history icons and marks the memo as changed.
     */
    private void saveHistory(int kind) {

        float localCanvasMovX = memoVar.ImgMoveXvalue;
        float localCanvasMovY = memoVar.ImgMoveYvalue;
        float ratio = memoVar.mRatio;

        HistoryEntry tempValue = new HistoryEntry();

        tempValue.mPaint.set(mPaint);
        tempValue.canvasMovX = localCanvasMovX;
        tempValue.canvasMovY = localCanvasMovY;
        tempValue.mRatio = ratio;
        tempValue.penWidth = kind == JIUAGE ? memoVar.jiugaeWidth : memoVar.penWidth;

        tempValue.node.x = floodFiller.getStartX();
        tempValue.node.y = floodFiller.getStartY();
        tempValue.targetColor =  floodFiller.getTargetColor();
        tempValue.replaceColor = floodFiller.getReplaceColor();

        tempValue.mPath.set(mPath);
        tempValue.left = rectLeft;
        tempValue.top = rectTop;
        tempValue.right = rectRight;
        tempValue.bottom = rectBottom;

        tempValue.startX = startX;
        tempValue.startY = startY;
        tempValue.endX = endX;
        tempValue.endY = endY;

        for(int i=0; i<mPositions.size(); i++) {
            tempValue.mPositions.add(mPositions.get(i));
        }

        tempValue.emoji_code = memoVar.penEmojiCode;
        tempValue.emoji_size = memoVar.penEmojiSize;
        tempValue.penStyle = memoVar.penStyle;

        // setPenStyle and setEmojiBrushStyle replace mBitmapBrush rather than draw into it, so the
        // entry keeps the brush that was current when it was recorded.
        if(mBitmapBrush != null) {
            tempValue.mBitmapBrush = Bitmap.createBitmap(mBitmapBrush);
        }
        tempValue.mBitmapBrushDimensions = mBitmapBrushDimensions;

        tempValue.kind = kind;

        // drop any redo entries beyond the current position
        for(int i=drValue.size(); nowHistoryNumber < i;i-- ){
            drValue.remove(i-1);
        }
        // The position is set to the list end before appending, so afterwards it equals the entry
        // count.
        nowHistoryNumber = drValue.size();
        drValue.add(tempValue);
        nowHistoryNumber++;

        ((newMemoActivity)mContext).setHistoryIcon();
        yesChangeMemo();

    }

    // undo (BACK) or redo (FORWARD) by replaying the history onto the original bitmap
    public void drawHistory(int direction) {
        // There is nothing to undo with 0 entries applied, and nothing to redo when all entries
        // are applied.
        if(direction == BACK && nowHistoryNumber == 0 || direction == FORWARD && nowHistoryNumber == drValue.size()) {

            return;
        }

        // The working bitmap is rebuilt from scratch at the current memo size with the base layer
        // drawn in, so replay starts from the state before any recorded stroke.
        mBitmap = Bitmap.createBitmap((int)memoVar.ImgXsize, (int)memoVar.ImgYsize,Bitmap.Config.ARGB_8888);

        Canvas localCanvas = new Canvas(mBitmap);

        if(originalBitmap != null) {
            localCanvas.drawBitmap(originalBitmap, 0, 0, new Paint());
        }

        // One scratch entry is refilled for each replayed step. Its positions list is cleared each
        // time, so points from one step never leak into the next.
        HistoryEntry localValue = new HistoryEntry();
        Matrix matrix = new Matrix();
        if(direction == BACK) {
            // Undo replays one entry fewer: with 4 applied, entries 0 to 2 are redrawn and the
            // fourth stays in drValue for redo.
            nowHistoryNumber--;
            for (int i = 0; i < nowHistoryNumber; i++) {
                localValue.mPaint.set(drValue.get(i).mPaint);
                localValue.canvasMovX = drValue.get(i).canvasMovX;
                localValue.canvasMovY = drValue.get(i).canvasMovY;
                localValue.mRatio = drValue.get(i).mRatio;
                localValue.kind = drValue.get(i).kind;

                localValue.mPath.set(drValue.get(i).mPath);
                localValue.penWidth = drValue.get(i).penWidth;

                localValue.left = drValue.get(i).left;
                localValue.top = drValue.get(i).top;
                localValue.right = drValue.get(i).right;
                localValue.bottom = drValue.get(i).bottom;

                localValue.startX = drValue.get(i).startX;
                localValue.startY = drValue.get(i).startY;
                localValue.endX = drValue.get(i).endX;
                localValue.endY = drValue.get(i).endY;

                localValue.mPositions.clear();
                for(int j=0; j<drValue.get(i).mPositions.size(); j++) {
                    localValue.mPositions.add(drValue.get(i).mPositions.get(j));
                }
                localValue.penStyle = drValue.get(i).penStyle;
                localValue.emoji_code = drValue.get(i).emoji_code;
                localValue.emoji_size = drValue.get(i).emoji_size;
                localValue.mBitmapBrush = drValue.get(i).mBitmapBrush;
                localValue.mBitmapBrushDimensions = drValue.get(i).mBitmapBrushDimensions;

                switch (localValue.kind) {
                    // Each kind is drawn with the offset and ratio saved with it. The canvas is
                    // shifted by -offset/ratio for the draw and shifted back afterwards, so the
                    // next entry starts from an unshifted canvas.
                    case PATH:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX = localValue.canvasMovX;
                        float localMoveY = localValue.canvasMovY;
                        float localRatio = localValue.mRatio;
                        float moveX1 = localMoveX * 1f / localRatio;
                        float moveY1 = localMoveY * 1f / localRatio;
                        localCanvas.translate(-moveX1,-moveY1);

                        localCanvas.drawPath(localValue.mPath, localValue.mPaint);
                        localCanvas.translate(moveX1,moveY1);

                        break;
                    // Flood fill is run again on the rebuilt pixels from the saved start pixel and
                    // colours, so it fills the region as it stands at this point in the replay.
                    case FLOODFILL:
                        if (floodFiller.useImage(mBitmap))
                        {
                            floodFiller.setTargetColor(drValue.get(i).targetColor);
                            floodFiller.setReplaceColor(drValue.get(i).replaceColor);
                            floodFiller.floodFill(drValue.get(i).node.x,drValue.get(i).node.y);
                            float moveX1_fd = localValue.canvasMovX * 1f / localValue.mRatio;
                            float movex2_fd = localValue.canvasMovY * 1f / localValue.mRatio;
                            localCanvas.translate(-moveX1_fd,-movex2_fd);
                            localCanvas.translate(moveX1_fd,movex2_fd);
                        }else {
                            Toast toast = Toast.makeText(mContext, R.string.error_floodfill, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;

                    case JIUAGE:
                        // Eraser entries record the eraser width in penWidth, so each one is
                        // replayed at the width it was drawn with.
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_J = localValue.canvasMovX;
                        float localMoveY_J = localValue.canvasMovY;
                        float localRatio_J = localValue.mRatio;
                        float moveX1_J = localMoveX_J * 1f / localRatio_J;
                        float moveY1_J = localMoveY_J * 1f / localRatio_J;
                        localCanvas.translate(-moveX1_J,-moveY1_J);
                        localCanvas.drawPath(localValue.mPath, localValue.mPaint);
                        localCanvas.translate(moveX1_J,moveY1_J);
                        break;
                    // Rectangle and circle bounds and line end points were stored after mapping by
                    // 1/ratio, so only the offset shift is applied here.
                    case RECT:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_R = localValue.canvasMovX;
                        float localMoveY_R = localValue.canvasMovY;
                        float localRatio_R = localValue.mRatio;
                        float moveX1_R = localMoveX_R * 1f / localRatio_R;
                        float moveY1_R = localMoveY_R * 1f / localRatio_R;
                        localCanvas.translate(-moveX1_R,-moveY1_R);
                        localCanvas.drawRect(localValue.left,localValue.top,localValue.right,localValue.bottom,localValue.mPaint);
                        localCanvas.translate(moveX1_R,moveY1_R);
                        break;
                    case CIRCLE:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_C = localValue.canvasMovX;
                        float localMoveY_C = localValue.canvasMovY;
                        float localRatio_C = localValue.mRatio;
                        float moveX1_C = localMoveX_C * 1f / localRatio_C;
                        float moveY1_C = localMoveY_C * 1f / localRatio_C;
                        localCanvas.translate(-moveX1_C,-moveY1_C);
                        RectF arc = new RectF(localValue.left,localValue.top,localValue.right,localValue.bottom);
                        localCanvas.drawArc(arc, 0, 360, false, localValue.mPaint);
                        localCanvas.translate(moveX1_C,moveY1_C);
                        break;
                    case LINE:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_L = localValue.canvasMovX;
                        float localMoveY_L = localValue.canvasMovY;
                        float localRatio_L = localValue.mRatio;
                        float moveX1_L = localMoveX_L * 1f / localRatio_L;
                        float moveY1_L = localMoveY_L * 1f / localRatio_L;
                        localCanvas.translate(-moveX1_L,-moveY1_L);
                        localCanvas.drawLine(localValue.startX,localValue.startY,localValue.endX,localValue.endY,localValue.mPaint);
                        localCanvas.translate(moveX1_L,moveY1_L);
                        break;
                    // The stored brush is scaled by 1/ratio and stamped at each saved top-left
                    // position, which touch_up already divided by the ratio.
                    case EMOJIBRUSH:

                        float localMoveX_brush = localValue.canvasMovX;
                        float localMoveY_brush = localValue.canvasMovY;
                        float localRatio_brush = localValue.mRatio;
                        float moveX1_brush = localMoveX_brush * 1f / localRatio_brush;
                        float moveY1_brush = localMoveY_brush * 1f / localRatio_brush;
                        localCanvas.translate(-moveX1_brush, -moveY1_brush);

                        Bitmap tempBitmapBrush;

                        if(localValue.mBitmapBrush != null) {
                            // The result goes only into the scratch entry, so the saved entry
                            // keeps its screen-size brush for the next replay.
                            tempBitmapBrush = BitmapUtils.resizeBitmap(localValue.mBitmapBrush,
                                    (int) (localValue.mBitmapBrush.getWidth() / localValue.mRatio),
                                    (int) (localValue.mBitmapBrush.getHeight() / localValue.mRatio));
                            localValue.mBitmapBrush = tempBitmapBrush;
                        }

                        for (BrushPoint position : localValue.mPositions) {
                            if(localValue.mBitmapBrush != null) {
                                localCanvas.drawBitmap(localValue.mBitmapBrush, position.x , position.y, localValue.mPaint);
                            }
                        }
                        localCanvas.translate(moveX1_brush,moveY1_brush);
                        break;
                    case PENCIL:
                        float localMoveX_Pencil = localValue.canvasMovX;
                        float localMoveY_Pencil = localValue.canvasMovY;
                        float localRatio_Pencil = localValue.mRatio;
                        float moveX1_Pencil = localMoveX_Pencil * 1f / localRatio_Pencil;
                        float moveY1_Pencil = localMoveY_Pencil * 1f / localRatio_Pencil;
                        localCanvas.translate(-moveX1_Pencil, -moveY1_Pencil);
                        if (localValue.mBitmapBrush != null) {
                            // The brush is stored at its screen size, so it is scaled by 1/ratio
                            // as touch_up drew it.
                            localValue.mBitmapBrush = BitmapUtils.resizeBitmap(localValue.mBitmapBrush, (int) (localValue.mBitmapBrush.getWidth() / localRatio_Pencil), (int) (localValue.mBitmapBrush.getHeight() / localRatio_Pencil));
                        }
                        // One point gives a single centred stamp, two a stamped straight line and
                        // more a stamped curve, matching how touch_up drew the stroke.
                        if (!((localValue.mPositions == null) || (localValue.mPositions != null && localValue.mPositions.size() <= 0))) {
                            if (localValue.mPositions.size() == 1) {
                                if (localValue.mBitmapBrush != null) {
                                    // The stamp is centred using half the brush height on both
                                    // axes.
                                    localCanvas.drawBitmap(localValue.mBitmapBrush, localValue.mPositions.get(0).x - localValue.mBitmapBrush.getHeight() / 2, localValue.mPositions.get(0).y - localValue.mBitmapBrush.getHeight() / 2, localValue.mPaint);
                                }
                            } else if (localValue.mPositions.size() == 2) {
                                if (localValue.mBitmapBrush != null) {
                                    drawLineBitmap(localCanvas, localValue.mBitmapBrush, (int) localValue.mPositions.get(0).x, (int) localValue.mPositions.get(0).y, (int) localValue.mPositions.get(1).x, (int) localValue.mPositions.get(1).y, localValue.mBitmapBrush.getHeight());
                                }
                            } else if (localValue.mPositions.size() > 2) {
                                if (localValue.mBitmapBrush != null) {
                                    drawCurvedLineBitmap(localCanvas, localValue.mBitmapBrush, localValue.mPositions, localValue.mBitmapBrush.getHeight());
                                }
                            }
                        }
                        localCanvas.translate(moveX1_Pencil, moveY1_Pencil);
                    default:
                        break;
                }
                matrix.reset();
            }
            // Undo always leaves something to redo, so the forward icon is enabled. The back icon
            // is disabled once no entry is applied.
            if(nowHistoryNumber == 0) {
                ((newMemoActivity)mContext).setBackHistoryIcon(false);
            }
            ((newMemoActivity)mContext).setForwardHistoryIcon(true);
            yesChangeMemo();

        }else if(direction == FORWARD) {
            // Redo applies one more entry than before, and the whole prefix is redrawn, not just
            // the new entry.
            nowHistoryNumber++;
            for(int i=0; i< nowHistoryNumber; i++){
                localValue.mPaint.set(drValue.get(i).mPaint);
                localValue.canvasMovX = drValue.get(i).canvasMovX;
                localValue.canvasMovY = drValue.get(i).canvasMovY;
                localValue.mRatio = drValue.get(i).mRatio;
                localValue.kind = drValue.get(i).kind;

                localValue.mPath.set(drValue.get(i).mPath);
                localValue.penWidth = drValue.get(i).penWidth;

                localValue.left = drValue.get(i).left;
                localValue.top = drValue.get(i).top;
                localValue.right = drValue.get(i).right;
                localValue.bottom = drValue.get(i).bottom;

                localValue.startX = drValue.get(i).startX;
                localValue.startY = drValue.get(i).startY;
                localValue.endX = drValue.get(i).endX;
                localValue.endY = drValue.get(i).endY;

                localValue.mPositions.clear();
                for(int j=0; j<drValue.get(i).mPositions.size(); j++) {
                    localValue.mPositions.add(drValue.get(i).mPositions.get(j));
                }
                localValue.penStyle = drValue.get(i).penStyle;
                localValue.emoji_code = drValue.get(i).emoji_code;
                localValue.emoji_size = drValue.get(i).emoji_size;
                localValue.mBitmapBrush = drValue.get(i).mBitmapBrush;
                localValue.mBitmapBrushDimensions = drValue.get(i).mBitmapBrushDimensions;


                switch (localValue.kind) {
                    case PATH:

                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX = localValue.canvasMovX;
                        float localMoveY = localValue.canvasMovY;
                        float localRatio = localValue.mRatio;
                        float moveX1 = localMoveX * 1f / localRatio;
                        float moveY1 = localMoveY * 1f / localRatio;
                        localCanvas.translate(-moveX1,-moveY1);
                        localCanvas.drawPath(localValue.mPath, localValue.mPaint);
                        localCanvas.translate(moveX1,moveY1);
                        break;
                    case FLOODFILL:
                        if (floodFiller.useImage(mBitmap)) {
                            floodFiller.setTargetColor(drValue.get(i).targetColor);
                            floodFiller.setReplaceColor(drValue.get(i).replaceColor);
                            floodFiller.floodFill(drValue.get(i).node.x,drValue.get(i).node.y);
                        }else {
                            Toast toast = Toast.makeText(mContext, R.string.error_floodfill, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case JIUAGE:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_J = localValue.canvasMovX;
                        float localMoveY_J = localValue.canvasMovY;
                        float localRatio_J = localValue.mRatio;
                        float moveX1_J = localMoveX_J * 1f / localRatio_J;
                        float moveY1_J = localMoveY_J * 1f / localRatio_J;
                        localCanvas.translate(-moveX1_J,-moveY1_J);
                        localCanvas.drawPath(localValue.mPath, localValue.mPaint);
                        localCanvas.translate(moveX1_J,moveY1_J);
                        break;
                    case RECT:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_R = localValue.canvasMovX;
                        float localMoveY_R = localValue.canvasMovY;
                        float localRatio_R = localValue.mRatio;
                        float moveX1_R = localMoveX_R * 1f / localRatio_R;
                        float moveY1_R = localMoveY_R * 1f / localRatio_R;
                        localCanvas.translate(-moveX1_R,-moveY1_R);
                        localCanvas.drawRect(localValue.left,localValue.top,localValue.right,localValue.bottom,localValue.mPaint);
                        localCanvas.translate(moveX1_R,moveY1_R);
                        break;
                    case CIRCLE:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_C = localValue.canvasMovX;
                        float localMoveY_C = localValue.canvasMovY;
                        float localRatio_C = localValue.mRatio;
                        float moveX1_C = localMoveX_C * 1f / localRatio_C;
                        float moveY1_C = localMoveY_C * 1f / localRatio_C;
                        localCanvas.translate(-moveX1_C,-moveY1_C);
                        RectF arc = new RectF(localValue.left,localValue.top,localValue.right,localValue.bottom);
                        localCanvas.drawArc(arc, 0, 360, false, localValue.mPaint);



                        localCanvas.translate(moveX1_C,moveY1_C);
                        break;
                    case LINE:
                        localValue.mPaint.setStrokeWidth(localValue.penWidth/localValue.mRatio);
                        float localMoveX_L = localValue.canvasMovX;
                        float localMoveY_L = localValue.canvasMovY;
                        float localRatio_L = localValue.mRatio;
                        float moveX1_L = localMoveX_L * 1f / localRatio_L;
                        float moveY1_L = localMoveY_L * 1f / localRatio_L;
                        localCanvas.translate(-moveX1_L,-moveY1_L);
                        localCanvas.drawLine(localValue.startX,localValue.startY,localValue.endX,localValue.endY,localValue.mPaint);
                        localCanvas.translate(moveX1_L,moveY1_L);
                        break;
                    case EMOJIBRUSH:
                        localValue.mPaint.setStrokeWidth(memoVar.jiugaeWidth / localValue.mRatio);
                        float localMoveX_brush = localValue.canvasMovX;
                        float localMoveY_brush = localValue.canvasMovY;
                        float localRatio_brush = localValue.mRatio;
                        float moveX1_brush = localMoveX_brush * 1f / localRatio_brush;
                        float moveY1_brush = localMoveY_brush * 1f / localRatio_brush;
                        localCanvas.translate(-moveX1_brush, -moveY1_brush);

                        Bitmap brushTempBitmap;

                        if(localValue.mBitmapBrush != null) {
                            brushTempBitmap = BitmapUtils.resizeBitmap(localValue.mBitmapBrush,
                                    (int) (localValue.mBitmapBrush.getWidth() / localValue.mRatio),
                                    (int) (localValue.mBitmapBrush.getHeight() / localValue.mRatio));
                            localValue.mBitmapBrush = brushTempBitmap;
                        }

                        for (BrushPoint position : localValue.mPositions) {
                            if(localValue.mBitmapBrush != null){
                                localCanvas.drawBitmap(localValue.mBitmapBrush, position.x , position.y, localValue.mPaint);
                            }
                        }
                        localCanvas.translate(moveX1_brush,moveY1_brush);
                        break;
                    case PENCIL:

                        float localMoveX_Pencil = localValue.canvasMovX;
                        float localMoveY_Pencil = localValue.canvasMovY;
                        float localRatio_Pencil = localValue.mRatio;
                        float moveX1_pencil = localMoveX_Pencil * 1f / localRatio_Pencil;
                        float moveY1_pencil = localMoveY_Pencil * 1f / localRatio_Pencil;
                        localCanvas.translate(-moveX1_pencil, -moveY1_pencil);
                        if (localValue.mBitmapBrush != null) {
                            localValue.mBitmapBrush = BitmapUtils.resizeBitmap(localValue.mBitmapBrush, (int) (localValue.mBitmapBrush.getWidth() / localRatio_Pencil), (int) (localValue.mBitmapBrush.getHeight() / localRatio_Pencil));
                        }
                        if (!((localValue.mPositions == null) || (localValue.mPositions != null && localValue.mPositions.size() <= 0))) {
                            if (localValue.mPositions.size() == 1) {
                                if (localValue.mBitmapBrush != null) {
                                    localCanvas.drawBitmap(localValue.mBitmapBrush, localValue.mPositions.get(0).x - localValue.mBitmapBrush.getHeight() / 2, localValue.mPositions.get(0).y - localValue.mBitmapBrush.getHeight() / 2, localValue.mPaint);
                                }
                            } else if (localValue.mPositions.size() == 2) {
                                if (localValue.mBitmapBrush != null) {
                                    drawLineBitmap(localCanvas, localValue.mBitmapBrush, (int) localValue.mPositions.get(0).x, (int) localValue.mPositions.get(0).y, (int) localValue.mPositions.get(1).x, (int) localValue.mPositions.get(1).y, localValue.mBitmapBrush.getHeight());
                                }
                            } else if (localValue.mPositions.size() > 2) {
                                if (localValue.mBitmapBrush != null) {
                                    drawCurvedLineBitmap(localCanvas, localValue.mBitmapBrush, localValue.mPositions, localValue.mBitmapBrush.getHeight());
                                }
                            }
                        }
                        localCanvas.translate(moveX1_pencil, moveY1_pencil);
                    default:
                        break;
                }
                matrix.reset();
            }
            // Once the last entry is applied, there is nothing left to redo.
            if(nowHistoryNumber == drValue.size()) {
                ((newMemoActivity)mContext).setForwardHistoryIcon(false);
            }
            ((newMemoActivity)mContext).setBackHistoryIcon(true);

        }
        // The flag makes onDraw's history branch show the rebuilt bitmap when no gesture, pen or
        // eraser branch comes first. That branch clears it after one draw.
        redrawHistory = true;
        invalidate();


    }

    /**
     * Shared flood-fill engine. Its last start point and colours are what saveHistory stores with
     * each entry.
     */
    FloodFiller floodFiller;

    // stamps the brush bitmap along a straight line in steps of 5 pixels
    private void drawLineBitmap( final Canvas canvas, final Bitmap bmp, int x0, int y0, final int x1, final int y1, final int dimension ) {
        // Bresenham-style walk along the longer axis. Each step moves 5 pixels along it, the error
        // term collects the other axis, and the other coordinate moves 5 pixels whenever the error
        // passes the longer length. Example (0,0) to (12,3): stamps at x 0, 5, 10 and 15 with y 0,
        // 0, 0 and 5; the loop stops at the first stamp at or past the end.
        final int width = Math.abs( x1 - x0 );
        final int height = Math.abs( y1 - y0 );
        final int width2 = width * 2;
        final int height2 = height * 2;
        final int unit = 5;
        // A zero-length line still stamps once: equal ends make the sign negative, and the first
        // check ends the loop.
        final int signX = x0 < x1 ? unit : -unit;
        final int signY = y0 < y1 ? unit : -unit;
        final Paint paint = new Paint();

        int diff = 0;
        if( width >= height ) {
            while( true ) {
                // Stamps are centred on the point by subtracting half the brush size.
                canvas.drawBitmap( bmp, x0 - dimension / 2, y0 - dimension / 2, paint );

                if( ( signX < 0 && x0 <= x1 ) || ( signX > 0 && x0 >= x1 ) )
                    break;

                x0 += signX;
                diff += height2;
                if( diff > width ) {
                    y0 += signY;
                    diff -= width2;
                }
            }
        }
        else {
            while( true ) {
                canvas.drawBitmap( bmp, x0 - dimension / 2, y0 - dimension / 2, paint );

                if( ( signY > 0 && y0 >= y1 ) || ( signY < 0 && y0 <= y1 ) )
                    break;

                y0 += signY;
                diff += width2;
                if( diff > height ) {
                    x0 += signX;
                    diff -= height2;
                }
            }
        }
    }

    // smooths the touch points into Bezier segments joined by short lines
    private void drawCurvedLineBitmap( final Canvas canvas, final Bitmap bmp, final List<BrushPoint> points, final int dimension ) {

        // At least three points are required. Callers use drawLineBitmap or a single stamp for
        // fewer.
        if( points == null || points.size() < 3 ) {
            return;
        }

        int x0 = (int)points.get( 0 ).x;
        int y0 = (int)points.get( 0 ).y;
        int x1 = (int)points.get( 1 ).x;
        int y1 = (int)points.get( 1 ).y;

        int x2 = 0;
        int y2 = 0;
        int index = 1;

        int[] x = { 0, 0, 0, 0 };
        int[] y = { 0, 0, 0, 0 };

        int xc;
        int yc;
        while( true ) {
            // Both branches give the point 70% of the way from p0 to p1: with x0 = 0 and x1 = 10,
            // either form yields 7.
            if( x1 > x0  ) {
                xc = (int)(x0 + ( x1 - x0 ) * 0.7f );
            }
            else {
                xc = (int)(x1 + ( x0 - x1 ) * 0.3f );
            }

            if( y1 > y0 ) {
                yc = (int)(y0 + ( y1 - y0 ) * 0.7f );
            }
            else {
                yc = (int)(y1 + ( y0 - y1 ) * 0.3f );
            }
            // Straight run from the previous curve's end to the start of the next curve.
            drawLineBitmap( canvas, bmp, x0, y0, xc, yc, dimension );

            // index points at p2 of the current round and advances by one per curve, so n points
            // give n - 2 curves.
            ++index;
            x2 = (int)points.get( index ).x;
            y2 = (int)points.get( index ).y;

            x[ 0 ] = xc;
            y[ 0 ] = yc;

            // x[3], y[3] lies 70% of the way from p1 to p2 and ends this curve. The control points
            // lie halfway between p1 and each curve end, so the curve bends towards p1 without
            // passing through it. Example (0,0), (10,0), (10,10): line (0,0) to (7,0), then a
            // curve from (7,0) to (10,7) with controls (8,0) and (10,3), then a line from (10,7)
            // to (10,10).
            if( x2 > x1  ) {
                x[ 3 ] = (int)(x1 + ( x2 - x1 ) * 0.7f );
            }
            else {
                x[ 3 ] = (int)(x2 + ( x1 - x2 ) * 0.3f );
            }

            if( y2 > y1  ) {
                y[ 3 ] = (int)(y1 + ( y2 - y1 ) * 0.7f );
            }
            else {
                y[ 3 ] = (int)(y2 + ( y1 - y2 ) * 0.3f );
            }

            if( x1 > x[ 0 ] ) {
                x[ 1 ] = (int)(x[ 0 ] + ( x1 - x[ 0 ] ) * 0.5f );
            }
            else {
                x[ 1 ] = (int)(x1 + ( x[ 0 ] - x1 ) * 0.5f );
            }

            if( y1 > y[ 0 ]  ) {
                y[ 1 ] = (int)(y[ 0 ] + ( y1 - y[ 0 ] ) * 0.5f );
            }
            else {
                y[ 1 ] = (int)(y1 + ( y[ 0 ] - y1 ) * 0.5f );
            }

            if( x[ 3 ] > x1 ) {
                x[ 2 ] = (int)(x1 + ( x[ 3 ] - x1 ) * 0.5f );
            }
            else {
                x[ 2 ] = (int)(x[ 3 ] + ( x1 - x[ 3 ] ) * 0.5f );
            }

            if( y[ 3 ] > y1 ) {
                y[ 2 ] = (int)(y1 + ( y[ 3 ] - y1 ) * 0.5f );
            }
            else {
                y[ 2 ] = (int)(y[ 3 ] + ( y1 - y[ 3 ] ) * 0.5f );
            }

            drawCurveBitmap( canvas, bmp, x, y, dimension );

            // The last point gets a straight tail from the curve's end. Otherwise the curve's end
            // and p2 become p0 and p1 of the next round.
            if( index == points.size() - 1 ) {
                drawLineBitmap( canvas, bmp, x[ 3 ], y[ 3 ], x2, y2, dimension );
                break;
            }

            x0 = x[ 3 ];
            y0 = y[ 3 ];
            x1 = x2;
            y1 = y2;
        }
    }

    // stamps the brush bitmap along a cubic Bezier curve
    void drawCurveBitmap(final Canvas canvas, final Bitmap bmp, final int[] x, final int[] y, final int dimension ) {

        // The t step is 5 divided by the longer axis span, so stamps land about 5 pixels apart
        // along it. When both spans are 0, the float division gives infinity and only the stamp at
        // t = 0 is drawn.
        final int unit = 5;
        float incr;
        final int dx = Math.abs( x[ 3 ] - x[ 0 ] );
        final int dy = Math.abs( y[ 3 ] - y[ 0 ] );
        if( dx > dy ) {
            incr = 1.0f / dx;
        }
        else {
            incr = 1.0f / dy;
        }
        incr *= unit;

        final Paint paint = new Paint();
        // Cubic Bezier with weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3 on the four points. t
        // need not reach exactly 1, so the final stamp may fall short of x[3], y[3].
        for(double t = 0.0; t <= 1.0;t += incr){
            final double x2 = Math.pow(1.0-t,3)*x[0]+Math.pow(1.0-t,2)*(3.0*t)*x[1]+Math.pow(t,2)*(3.0*(1.0-t))*x[2]+Math.pow(t,3)*x[3];
            final double y2 = Math.pow(1.0-t,3)*y[0]+Math.pow(1.0-t,2)*(3.0*t)*y[1]+Math.pow(t,2)*(3.0*(1.0-t))*y[2]+Math.pow(t,3)*y[3];
            canvas.drawBitmap( bmp, (int) x2 - dimension / 2, (int) y2 - dimension / 2, paint );
        }
    }


    /**
     * Makes the given image both the working bitmap and the base layer. Each is a new ARGB_8888
     * bitmap of the image's size with the image drawn in, and the history is emptied so undo
     * cannot go below the image. A null image only erases the existing bitmaps and keeps the
     * history. On OutOfMemoryError a toast shows the message, and the method returns before
     * drawing or clearing the history.
     */
    public void setImage(Bitmap bitmap) {

        if(bitmap == null){
            if(mBitmap != null)
                mBitmap.eraseColor(Color.TRANSPARENT);
            if(originalBitmap != null)
                originalBitmap.eraseColor(Color.TRANSPARENT);
            return;
        }

        try {
            mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            originalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError oome){
            Toast.makeText(mContext, oome.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Canvas canvas = new Canvas(mBitmap);
        Paint myPaint = new Paint();

        canvas.drawBitmap(bitmap, 0, 0, myPaint);

        Canvas canvas2 = new Canvas(originalBitmap);
        Paint myPaint2 = new Paint();
        canvas2.drawBitmap(bitmap,0,0,myPaint2);
        drValue.clear();
        nowHistoryNumber = 0;
        invalidate();

    }

    /**
     * Returns the live working bitmap reference, so later strokes and replacements are not
     * reflected in what the caller already holds only if mBitmap is reassigned.
     */
    public Bitmap getBitmap(){
        return mBitmap;
    }

    public float getRatio() {
        return  memoVar.mRatio;
    }

    public float getImgMoveXvalue() {
        return  memoVar.ImgMoveXvalue;
    }

    public float getImgMoveYvalue() {
        return  memoVar.ImgMoveYvalue;
    }

    /**
     * Loads the pencil dot image as the brush and scales it to size by size pixels. Other styles
     * leave the current brush unchanged.
     */
    public void setPenStyle(int penStyle, int size) {
        // pencil brush
        if (penStyle == PenAttributeDialog.PEN_STYLE_PENCIL) {
            mBitmapBrush = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.dot_pencil);

            mBitmapBrush = BitmapUtils.resizeBitmap(mBitmapBrush, size, size);

        }
    }

    /**
     * Turns the emoji into the brush by laying out the activity's helper TextView at the emoji
     * size and copying its drawing cache. It falls back to drawing the view into a fresh bitmap
     * when that copy throws. Sizes of 250 pixels and up are rendered at 250 and scaled to a square
     * of the measured width at the requested size. The dimensions are then recorded; if capture
     * fails, a toast is shown, the brush is left null and the dimensions stay as they were.
     */
    public void setEmojiBrushStyle(int penStyle, int emoji_size, int emoji_code) {

        // emoji brush: renders the emoji into a bitmap used as the brush
        if(penStyle == PenAttributeDialog.PEN_STYLE_EMOJI) {
            ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setText(EmojiUtils.getEmojiFromCode(emoji_code));
            // Small sizes are captured directly at the requested text size.
            if(emoji_size < 250) {
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setTextSize(TypedValue.COMPLEX_UNIT_PX, emoji_size);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setDrawingCacheEnabled(true);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.layout(0, 0, ((newMemoActivity) (mContext)).textViewForEmojiBitmap.getMeasuredWidth(), ((newMemoActivity) (mContext)).textViewForEmojiBitmap.getMeasuredHeight());
                try {
                    // getDrawingCache can return null, and building a bitmap from null throws the
                    // NullPointerException caught below.
                    mBitmapBrush = Bitmap.createBitmap(((newMemoActivity) (mContext)).textViewForEmojiBitmap.getDrawingCache());
                }catch(NullPointerException npe){
                    mBitmapBrush = loadBitmapFromTextView(((newMemoActivity) (mContext)).textViewForEmojiBitmap);

                }


                if(mBitmapBrush == null) {
                    Toast toast = Toast.makeText(mContext, R.string.emoji_read_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Width and height of the captured brush. touch_start and touch_move subtract half
                // of each so stamps are centred on the finger.
                mBitmapBrushDimensions = new BrushPoint(mBitmapBrush.getWidth(), mBitmapBrush.getHeight());
            } else {
                // large emojis are rendered at 250px and scaled to the requested size
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setTextSize(TypedValue.COMPLEX_UNIT_PX, 250f);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setDrawingCacheEnabled(true);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.layout(0, 0, ((newMemoActivity) (mContext)).textViewForEmojiBitmap.getMeasuredWidth(), ((newMemoActivity) (mContext)).textViewForEmojiBitmap.getMeasuredHeight());

                try{
                    mBitmapBrush = Bitmap.createBitmap(((newMemoActivity) (mContext)).textViewForEmojiBitmap.getDrawingCache());
                }catch(NullPointerException npe) {
                    mBitmapBrush = loadBitmapFromTextView(((newMemoActivity) (mContext)).textViewForEmojiBitmap);
                }

                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setTextSize(TypedValue.COMPLEX_UNIT_PX, emoji_size);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.setDrawingCacheEnabled(true);
                ((newMemoActivity) (mContext)).textViewForEmojiBitmap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Measured width of the emoji at the requested size. The 250-pixel capture is
                // scaled to a square of this size.
                int newSize = ((newMemoActivity) (mContext)).textViewForEmojiBitmap.getMeasuredWidth();

                if(mBitmapBrush == null) {
                    Toast toast = Toast.makeText(mContext, R.string.emoji_read_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                mBitmapBrush = BitmapUtils.resizeBitmap(mBitmapBrush, newSize, newSize);

                mBitmapBrushDimensions = new BrushPoint(mBitmapBrush.getWidth(), mBitmapBrush.getHeight());
            }
        }
    }
	
    /**
     * Draws the TextView into a new bitmap of its current size, after laying it out to its
     * layout-param size. A zero width or height makes createBitmap throw IllegalArgumentException,
     * which shows a toast and returns null.
     */
    private Bitmap loadBitmapFromTextView(TextView v){
        Bitmap b = null;
        try {
             b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        }catch (IllegalArgumentException iae) {
            if (mContext != null) {
                Toast.makeText(mContext, R.string.not_read_emoji, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return b;
    }


    /**
     * Set by drawHistory and cleared by the onDraw branch that consumes it.
     */
    private boolean redrawHistory = false;

    private boolean change_memo = false;

    /**
     * Lets the activity arm or cancel stroke handling; moves and ups are ignored while the value
     * is false.
     */
    public void setIsTouchDown(boolean value) {
        isTouchDown = value;
    }

    /**
     * Routes one drawing touch: down starts the stroke for the current tool, move extends it and
     * repaints, and up commits it. Flood fill skips down and move and acts only on up. Moves and
     * ups that arrive without a preceding down, or after setIsTouchDown(false), are dropped.
     */
    public void writeMemo(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {


            case MotionEvent.ACTION_DOWN:
                if(!((newMemoActivity)mContext).isFloodFill()) {
                    touch_start(x, y);
                }
                isTouchDown = true;

                break;

            case MotionEvent.ACTION_MOVE:
                // Without a preceding down there is no stroke to extend.
                if(!isTouchDown) return;
                if(!((newMemoActivity)mContext).isFloodFill()) {
                    touch_move(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(!isTouchDown) return;
                touch_up(x, y);
                invalidate();
                isTouchDown = false;
                break;
        }
    }

    /**
     * Sets the colour and width for the live preview and clears any transfer mode, such as the
     * CLEAR mode left by the eraser preview.
     */
    public void setPenPaint(int penColor, float penWidth) {
        mPaint.setColor(penColor);
        mPaint.setStrokeWidth(penWidth);
        mPaint.setXfermode(null);
    }

    /**
     * Brush positions of the stroke in progress. They are screen coordinates until touch_up
     * divides them by the ratio, and the same objects then live on in the saved history entry.
     */
    List<BrushPoint> mPositions = new ArrayList<>();

    /**
     * Begins a stroke for the tool the activity reports. The tools are checked in a fixed order,
     * so only the first match acts.
     */
    private void touch_start(float x, float y) {

        isTouchUp = false;

        if (((newMemoActivity) mContext).isJiugae()) {
            resetDrawPath(x, y);

        } else if (((newMemoActivity) mContext).isRect()) {
            baseX = x;
            baseY = y;
            // -1 marks a shape that has not been dragged yet. The preview shows it only while the
            // finger is down.
            rectLeft = -1;
            rectTop = -1;
            rectRight = -1;
            rectBottom = -1;

        } else if (((newMemoActivity) mContext).isCircle()) {
            baseX = x;
            baseY = y;
            rectLeft = -1;
            rectTop = -1;
            rectRight = -1;
            rectBottom = -1;

        } else if (((newMemoActivity) mContext).isLine()) {
            startX = x;
            startY = y;

        } else if (((newMemoActivity) mContext).isPen()) {
            switch(memoVar.penStyle) {
                case PenAttributeDialog.PEN_STYLE_NORMAL:
                    // plain pen
                    resetDrawPath(x, y);
                    break;
                case PenAttributeDialog.PEN_STYLE_EMOJI:
                    // emoji brush
                    mPositions.clear();
                    mX = x;
                    mY = y;
                    // Emoji positions are stored as the stamp's top-left corner, so the stamp is
                    // centred on the finger. No point is added if no emoji brush has been built.
                    if(mBitmapBrushDimensions != null) {
                        mPositions.add(new BrushPoint(x - (mBitmapBrushDimensions.x/2), y - (mBitmapBrushDimensions.y/2)));
                    }
                    // touchCount is not reset per stroke, so stamping every fifth move continues
                    // its phase from the previous stroke.
                    touchCount += 1;

                    break;
                case PenAttributeDialog.PEN_STYLE_PENCIL:
                    // pencil brush
                    mPositions.clear();
                    mX = x;
                    mY = y;
                    // Pencil positions are the finger points themselves; the drawing code centres
                    // the stamp on them.
                    mPositions.add(new BrushPoint(x, y));
                    touchCount += 1;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Ignores moves closer than TOUCH_TOLERANCE on both axes to the last recorded point mX, mY,
     * then updates the geometry of the current tool.
     */
    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (((newMemoActivity) mContext).isJiugae()) {
                addDrawPath(x, y);

            } else if (((newMemoActivity) mContext).isRect()) {
                // The anchor and the finger are sorted per axis, so left is at most right and top
                // at most bottom whichever way the drag goes.
                if (x > baseX) {
                    rectLeft = baseX;
                    rectRight = x;
                } else {
                    rectLeft = x;
                    rectRight = baseX;
                }
                if (y > baseY) {
                    rectTop = baseY;
                    rectBottom = y;
                } else {
                    rectTop = y;
                    rectBottom = baseY;
                }

            } else if (((newMemoActivity) mContext).isCircle()) {
                if (x > baseX) {
                    rectLeft = baseX;
                    rectRight = x;
                } else {
                    rectLeft = x;
                    rectRight = baseX;
                }
                if (y > baseY) {
                    rectTop = baseY;
                    rectBottom = y;
                } else {
                    rectTop = y;
                    rectBottom = baseY;
                }
            } else if (((newMemoActivity) mContext).isLine()) {
                endX = x;
                endY = y;
            }else if (((newMemoActivity) mContext).isPen()) {

                switch (memoVar.penStyle) {
                    case PenAttributeDialog.PEN_STYLE_NORMAL:
                        // plain pen
                        addDrawPath(x, y);
                        break;
                    case PenAttributeDialog.PEN_STYLE_EMOJI:
                        // emoji brush: stamp only every fifth move
                        if(touchCount == 0) {
                            mX = x;
                            mY = y;
                            if(mBitmapBrushDimensions != null) {
                                mPositions.add(new BrushPoint(x  - (mBitmapBrushDimensions.x/2), y - (mBitmapBrushDimensions.y/2)));
                            }
                        }
                        // Example: with touchCount 0 before the stroke, touch_start makes it 1,
                        // moves one to four take it to 2, 3, 4 and 0, and the fifth qualifying
                        // move stamps. mX and mY change only on a stamp, so the tolerance is
                        // measured from the last stamp.
                        touchCount += 1;
                        touchCount %= 5;

                        break;
                    case PenAttributeDialog.PEN_STYLE_PENCIL:
                        // pencil brush
                        mX = x;
                        mY = y;
                        // Every qualifying pencil move adds a point, and the curve drawing smooths
                        // between them.
                        mPositions.add(new BrushPoint(x, y));

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Commits the stroke for the current tool into mBitmap in bitmap coordinates and records it
     * with saveHistory. The shape, line and brush branches all use the same mapping: the canvas is
     * shifted by -offset/ratio, and geometry and stroke width are scaled by 1/ratio.
     */
    private void touch_up(float x, float y) {

        isTouchUp = true;
        int kind;

        if (((newMemoActivity) mContext).isJiugae()) {
            addTouchUpDrawPath();

        } else if (((newMemoActivity) mContext).isRect()) {
            if (x > baseX) {
                rectLeft = baseX;
                rectRight = x;
            } else {
                rectLeft = x;
                rectRight = baseX;
            }
            if (y > baseY) {
                rectTop = baseY;
                rectBottom = y;
            } else {
                rectTop = y;
                rectBottom = baseY;
            }

            Canvas localCanvas = new Canvas(mBitmap);
            Matrix matrix = new Matrix();
            float localMoveX = memoVar.ImgMoveXvalue;
            float localMoveY = memoVar.ImgMoveYvalue;
            float ratio = memoVar.mRatio;
            // Dividing the width by the ratio keeps the on-screen thickness once the bitmap is
            // shown scaled.
            mPaint.setStrokeWidth(memoVar.penWidth/ratio);
            localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);
            matrix.postScale(1f / ratio, 1f / ratio);
            RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);
            // mapRect scales the screen rectangle by 1/ratio. The fields get the scaled values, so
            // history replays the same rectangle.
            matrix.mapRect(rectF);
            rectLeft = rectF.left;
            rectTop = rectF.top;
            rectRight = rectF.right;
            rectBottom = rectF.bottom;

            localCanvas.drawRect(rectF, mPaint);

            kind = RECT;

            saveHistory(kind);

            // The fields are cleared after saving, because the entry holds its own copy.
            rectLeft = 0.0f;
            rectTop = 0.0f;
            rectRight = 0.0f;
            rectBottom = 0.0f;

        } else if (((newMemoActivity) mContext).isCircle()) {
            if (x > baseX) {
                rectLeft = baseX;
                rectRight = x;
            } else {
                rectLeft = x;
                rectRight = baseX;
            }
            if (y > baseY) {
                rectTop = baseY;
                rectBottom = y;
            } else {
                rectTop = y;
                rectBottom = baseY;
            }

            Canvas localCanvas = new Canvas(mBitmap);
            Matrix matrix = new Matrix();
            float localMoveX = memoVar.ImgMoveXvalue;
            float localMoveY = memoVar.ImgMoveYvalue;
            float ratio = memoVar.mRatio;

            mPaint.setStrokeWidth(memoVar.penWidth/ratio);

            localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);
            matrix.postScale(1f / ratio, 1f / ratio);

            RectF rectF = new RectF(rectLeft, rectTop, rectRight,rectBottom);
            matrix.mapRect(rectF);
            rectLeft = rectF.left;
            rectTop = rectF.top;
            rectRight = rectF.right;
            rectBottom = rectF.bottom;

            localCanvas.drawArc(rectF, 0, 360, false, mPaint);

            kind = CIRCLE;

            saveHistory(kind);

            rectLeft = 0.0f;
            rectTop = 0.0f;
            rectRight = 0.0f;
            rectBottom = 0.0f;
        } else if (((newMemoActivity) mContext).isLine()) {
            Canvas localCanvas = new Canvas(mBitmap);
            Matrix matrix = new Matrix();
            float localMoveX = memoVar.ImgMoveXvalue;
            float localMoveY = memoVar.ImgMoveYvalue;
            float ratio = memoVar.mRatio;

            mPaint.setStrokeWidth(memoVar.penWidth/ratio);

            localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);
            matrix.postScale(1f / ratio, 1f / ratio);
            // Both end points are mapped in one call, as x, y pairs.
            float[] values = {startX, startY, endX, endY};
            matrix.mapPoints(values);

            startX = values[0];
            startY = values[1];
            endX = values[2];
            endY = values[3];

            localCanvas.drawLine(startX, startY, endX, endY, mPaint);
            kind = LINE;
            saveHistory(kind);
            startX = 0.0f;
            startY = 0.0f;
            endX = 0.0f;
            endY = 0.0f;
        } else if (((newMemoActivity) mContext).isFloodFill()) {
            mX = x;
            mY = y;
            float localMoveX = memoVar.ImgMoveXvalue;
            float localMoveY = memoVar.ImgMoveYvalue;
            float ratio = memoVar.mRatio;

            // Touch point to bitmap pixel: offset (-200, -50), ratio 2 and touch (300, 150) give
            // ((200 + 300) / 2, (50 + 150) / 2) = (250, 100).
            int ImgUseX = (int)((-localMoveX + mX)* 1f / ratio);
            int ImgUseY = (int)((-localMoveY + mY)* 1f / ratio);
            try {
                if (floodFiller.useImage(mBitmap)) {
                    // getPixel throws IllegalArgumentException for a point outside the bitmap, and
                    // the catch below turns it into the same error toast.
                    floodFiller.setTargetColor(mBitmap.getPixel(ImgUseX, ImgUseY));
                    floodFiller.setReplaceColor(memoVar.penColor);
                    floodFiller.floodFill(ImgUseX, ImgUseY);
                    kind = FLOODFILL;
                    Canvas localCanvas = new Canvas(mBitmap);
                    float moveX1 = localMoveX * 1f / ratio;
                    float moveY1 = localMoveY * 1f / ratio;
                    localCanvas.translate(-moveX1, -moveY1);

                    saveHistory(kind);
                } else {
                    Toast toast = Toast.makeText(mContext, R.string.error_floodfill, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (IllegalArgumentException iae) {
                    Toast toast = Toast.makeText(mContext, R.string.error_floodfill, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
            }
        } else if (((newMemoActivity) mContext).isPen()) {

            int tempKind;

            switch(memoVar.penStyle) {
                case PenAttributeDialog.PEN_STYLE_NORMAL :
                    // plain pen
                    addTouchUpDrawPath();
                    break;
                case PenAttributeDialog.PEN_STYLE_EMOJI:
                    // emoji brush
                    if (mBitmapBrush != null) {
                        Canvas localCanvas = new Canvas(mBitmap);
                        float localMoveX = memoVar.ImgMoveXvalue;
                        float localMoveY = memoVar.ImgMoveYvalue;
                        float ratio = memoVar.mRatio;

                        Bitmap tempBitmap;
                        tempBitmap = BitmapUtils.resizeBitmap(mBitmapBrush, (int) (mBitmapBrush.getWidth() / ratio), (int) (mBitmapBrush.getHeight() / ratio));
                        localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);

                        // Positions are scaled in place, so the entry saved below holds bitmap
                        // coordinates. The brush is scaled the same way, and the canvas shift
                        // completes the mapping.
                        for (BrushPoint position : mPositions) {
                            position.x *= (1f / ratio);
                            position.y *= (1f / ratio);
                        }

                        for (BrushPoint position : mPositions) {
                            try {
                                localCanvas.drawBitmap(tempBitmap, position.x, position.y, new Paint());
                            } catch (NullPointerException npe) {
                            }
                        }

                        tempKind = EMOJIBRUSH;

                        saveHistory(tempKind);

                    }
                    // The list is cleared, but the point objects stay referenced by the saved
                    // entry.
                    mPositions.clear();
                    break;
                case PenAttributeDialog.PEN_STYLE_PENCIL:
                    // pencil brush
                    if(mBitmapBrush != null) {
                        Canvas localCanvas = new Canvas(mBitmap);
                        float localMoveX = memoVar.ImgMoveXvalue;
                        float localMoveY = memoVar.ImgMoveYvalue;
                        float ratio = memoVar.mRatio;

                        Bitmap tempBitmap;
                        tempBitmap = BitmapUtils.resizeBitmap(mBitmapBrush,(int)(mBitmapBrush.getWidth()/ratio),(int)(mBitmapBrush.getHeight()/ratio));

                        localCanvas.translate(-localMoveX * 1f / ratio, -localMoveY * 1f / ratio);

                        for(BrushPoint position : mPositions) {
                            position.x *= (1f/ratio);
                            position.y *= (1f/ratio);
                        }

                        // These are the same one, two or more point rules as the pencil preview in
                        // onDraw, now applied with the scaled brush and positions.
                        if(!((mPositions == null) || (mPositions != null && mPositions.size() <= 0))) {
                            if (mPositions.size() == 1) {
                                localCanvas.drawBitmap(tempBitmap, mPositions.get(0).x - (tempBitmap.getHeight()/2), mPositions.get(0).y - (tempBitmap.getHeight()/2), new Paint());
                            } else if (mPositions.size() == 2) {
                                drawLineBitmap(localCanvas, tempBitmap, (int) mPositions.get(0).x, (int) mPositions.get(0).y, (int) mPositions.get(1).x, (int) mPositions.get(1).y, tempBitmap.getHeight());
                            } else if (mPositions.size() > 2) {
                                drawCurvedLineBitmap(localCanvas, tempBitmap, mPositions, tempBitmap.getHeight());
                            }
                        }

                        tempKind = PENCIL;

                        saveHistory(tempKind);
                    }
                    mPositions.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the working bitmap to the given stream as PNG. This method does not close the stream,
     * and a null bitmap only shows a toast.
     */
    public void save(FileOutputStream out) {
        if(mBitmap != null){
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }else{
            Toast.makeText(mContext, R.string.saveerror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows mBitmap with the canvas shifted by the offset and scaled by the ratio, so bitmap pixel
     * b appears at offset + ratio * b, then adds a live preview for the current tool in screen
     * coordinates. Branches are checked in order: gesture, pen, eraser, history redraw, rectangle,
     * circle, line, flood fill, then anything else; only the first match draws. During a gesture
     * the activity's overlay views are also invalidated so they redraw.
     */
    @Override
    public void onDraw(Canvas canvas) {

        float localMoveX = memoVar.ImgMoveXvalue;
        float localMoveY = memoVar.ImgMoveYvalue;
        float ratio = memoVar.mRatio;

        if(magnifyOrMove) {
            canvas.translate(localMoveX,localMoveY);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
            canvas.translate(-localMoveX, -localMoveY);
            if(((newMemoActivity) mContext).isPhotoMemo()) {
                ((newMemoActivity) mContext).backgroundimage.invalidate();
            }

            // The text overlay is refreshed only when the text layer is not being edited and holds
            // text, and attached images only outside add-image mode.
            Editable editable = ((newMemoActivity) mContext).customEditText.getText();
            if (((newMemoActivity) mContext).isTextMode == false) {
                if (editable != null) {
                    if (editable.toString().length() > 0) {
                        ((newMemoActivity) mContext).customEditTextView.invalidate();
                    }
                }
            }

            if(((newMemoActivity) mContext).isAddImageMode == false) {
                if (((newMemoActivity) mContext).attachImageArray != null) {
                    if (((newMemoActivity) mContext).attachImageArray.size() > 0) {
                        ((newMemoActivity) mContext).imageBoxLayoutView.invalidate();
                    }
                }
            }
            ((newMemoActivity) mContext).scrollImage.invalidate();
        }else if (((newMemoActivity)mContext).isPen()) {
            switch(memoVar.penStyle) {
                case PenAttributeDialog.PEN_STYLE_NORMAL:
                    // plain pen
                    mPaint.setXfermode(null);
                    canvas.translate(localMoveX,localMoveY);
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


                    canvas.translate(-localMoveX,-localMoveY);


                    // The live path is still in screen coordinates, so it is drawn after the
                    // canvas shift has been undone.
                    if(isTouchDown == true && isTouchUp == false) {
                        canvas.drawPath(mPath, mPaint);

                    }
                    break;

                case PenAttributeDialog.PEN_STYLE_EMOJI:
                    // emoji brush
                    canvas.translate(localMoveX,localMoveY);
                    Matrix matrixE = new Matrix();
                    matrixE.postScale(ratio, ratio);
                    canvas.drawBitmap(mBitmap, matrixE, mBitmapPaint);


                    canvas.translate(-localMoveX,-localMoveY);

                    if(isTouchDown == true && isTouchUp == false) {
                        if(mBitmapBrush != null) {
                            for (BrushPoint position : mPositions) {
                                // Emoji stamps are previewed at full screen size at their screen
                                // positions. Scaling to bitmap size happens only at touch up.
                                canvas.drawBitmap(mBitmapBrush, position.x, position.y, mBitmapPaint);
                            }
                        }
                    }

                    break;

                case PenAttributeDialog.PEN_STYLE_PENCIL:
                    // pencil brush
                    canvas.translate(localMoveX,localMoveY);
                    Matrix matrixP = new Matrix();
                    matrixP.postScale(ratio, ratio);
                    canvas.drawBitmap(mBitmap, matrixP, mBitmapPaint);


                    canvas.translate(-localMoveX,-localMoveY);

                    // The pencil preview redraws every stamp from the first point on each frame,
                    // at screen size and at screen positions.
                    if(isTouchDown == true && isTouchUp == false) {
                        if(mPositions != null && mPositions.size() > 0 && mBitmapBrush != null) {
                            if (mPositions.size() == 1) {
                                canvas.drawBitmap(mBitmapBrush, mPositions.get(0).x - mBitmapBrush.getHeight() / 2, mPositions.get(0).y - mBitmapBrush.getHeight() / 2, mBitmapPaint);
                            } else if (mPositions.size() == 2) {
                                drawLineBitmap(canvas, mBitmapBrush, (int) mPositions.get(0).x, (int) mPositions.get(0).y, (int) mPositions.get(1).x, (int) mPositions.get(1).y, mBitmapBrush.getHeight());
                            } else if (mPositions.size() > 2) {
                                drawCurvedLineBitmap(canvas, mBitmapBrush, mPositions, mBitmapBrush.getHeight());
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }else if(((newMemoActivity)mContext).isJiugae()) {
                canvas.translate(localMoveX,localMoveY);
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);

                canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);



            // While erasing, the whole current path is cleared from mBitmap on every frame, not
            // only at touch up. Clearing a pixel that is already cleared changes nothing, so
            // redrawing the growing path each frame does not accumulate.
            if(isTouchDown == true && isTouchUp == false) {
                // erase the current path directly from the bitmap in bitmap coordinates
                Matrix matrix2 = new Matrix();
                Path myPath = new Path();
                myPath.set(mPath);
                float[] m = new float[9];
                matrix.getValues(m);
                // m[MSCALE_X] is the ratio from the display matrix: ratio 2 and eraser width 40
                // give a 20-pixel stroke in bitmap pixels.
                mPaint.setStrokeWidth(memoVar.jiugaeWidth / m[Matrix.MSCALE_X]);
                m[Matrix.MSCALE_X] = 1f/m[Matrix.MSCALE_X];
                m[Matrix.MSCALE_Y] = 1f/m[Matrix.MSCALE_Y];
                float scaledMoveX = m[Matrix.MSCALE_X] * localMoveX;
                float scaledMoveY = m[Matrix.MSCALE_Y] * localMoveY;

                matrix2.setValues(m);
                myPath.transform(matrix2);
                // mPaint keeps this CLEAR mode after the frame, so the committed stroke in
                // addTouchUpDrawPath also clears pixels. setPenPaint and the preview branches set
                // the mode back to null.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                Canvas bitmapCanvas = new Canvas(mBitmap);
                bitmapCanvas.translate(-scaledMoveX,-scaledMoveY);
                bitmapCanvas.drawPath(myPath, mPaint);
                Paint mPaintCircleLine = new Paint();
                mPaintCircleLine.setStyle(Paint.Style.STROKE);
                mPaintCircleLine.setColor(0xFF0F0F0F);
                mPaintCircleLine.setStrokeWidth(2);

                // The canvas is still shifted by the offset here, so subtracting it places the
                // outline ring under the finger, with a radius of half the eraser width in screen
                // pixels.
                float x1 = mX - localMoveX;
                float y1 = mY - localMoveY;

                canvas.drawCircle(x1, y1, memoVar.jiugaeWidth / 2, mPaintCircleLine);
            }
        }else if (redrawHistory == true) {
            // Consumes the flag set by drawHistory after an undo or redo.
            canvas.translate(localMoveX,localMoveY);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


            canvas.translate(-localMoveX,-localMoveY);

            redrawHistory = false;

        }else if(((newMemoActivity)mContext).isRect()) {
            // The preview paint is reset each frame to the screen-space width and colour,
            // replacing the 1/ratio width and any transfer mode left from a commit.
            mPaint.setColor(memoVar.penColor);
            mPaint.setStrokeWidth(memoVar.penWidth);
            mPaint.setXfermode(null);
            canvas.translate(localMoveX,localMoveY);

            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


            canvas.translate(-localMoveX, -localMoveY);

            if(isTouchDown == true && isTouchUp == false) {
                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mPaint);
            }
        } else if(((newMemoActivity)mContext).isCircle()) {
            mPaint.setColor(memoVar.penColor);
            mPaint.setStrokeWidth(memoVar.penWidth);
            mPaint.setXfermode(null);
            canvas.translate(localMoveX,localMoveY);

            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


            canvas.translate(-localMoveX, -localMoveY);

            RectF arc = new RectF(rectLeft, rectTop, rectRight,
                    rectBottom);

            if(isTouchDown == true && isTouchUp == false) {
                canvas.drawArc(arc, 0, 360, false, mPaint);
            }
        } else if(((newMemoActivity)mContext).isLine()) {
            mPaint.setColor(memoVar.penColor);
            mPaint.setStrokeWidth(memoVar.penWidth);
            mPaint.setXfermode(null);
            canvas.translate(localMoveX,localMoveY);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


            canvas.translate(-localMoveX,-localMoveY);

            if(isTouchDown == true && isTouchUp == false) {
                // The line preview uses the screen end points; touch_up maps them to bitmap
                // coordinates.
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
        } else if(((newMemoActivity)mContext).isFloodFill()) {
            // Flood fill has no preview; the fill appears in mBitmap at touch up.
            canvas.translate(localMoveX,localMoveY);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);


            canvas.translate(-localMoveX,-localMoveY);
        } else {
            // Any other tool only shows the bitmap, with the transfer mode cleared.
            mPaint.setXfermode(null);
            canvas.translate(localMoveX,localMoveY);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);

            canvas.translate(-localMoveX,-localMoveY);
        }
    }

    /**
     * Drops the stroke in progress without drawing or saving it.
     */
    public void resetPath() {
        mPath.reset();
        mPositions.clear();
    }


}
