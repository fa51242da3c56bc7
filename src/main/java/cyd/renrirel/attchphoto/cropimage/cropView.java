package cyd.renrirel.attchphoto.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.renrirel.R;

/**
 * Custom imageView for crop function and layout operation. User can select
 * crop size, and can rotate the selected bitmap.
 * 
 * 
 */
public class cropView extends RelativeLayout {
	private Bitmap mBitmap = null, orginalBitmap;
	private ImageView mImage, cropTopLeft, cropTopRight, cropBottomLeft,
			cropBottomRight, moveCenter, translucenceLeft, translucenceRight,
			translucenceTop, translucenceBottom;
	private float reductionRatio = 1;
	private int sumDegrees = 0, touchBeforeX, touchBeforeY, touchKind;
	private int viewWidth, viewHeight, bitmapHeight, bitmapWidth, bitmapTop,
			bitmapLeft, bitmapRight, bitmapBottom, cropTop, cropLeft,
			cropRight, cropBottom, cropIconSize;
	/**
	 * Handle codes are non-zero because touchKind 0 means no handle is selected.
	 */
	private final int CROP_TOP_RIGHT_TOUCH = 1001, CROP_TOP_LEFT_TOUCH = 1002,
			CROP_BOTTOM_RIGHT_TOUCH = 1003, CROP_BOTTOM_LEFT_TOUCH = 1004,
			MOVE_CENTER_TOUCH = 1005;
	private final float TOUCH_TOLERANCE = 10;
	float cropXYratio, screenWidth, screenHeight;
	private Context mContext;
	boolean crop_X_Y_RatioFix = false;

	public cropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public cropView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public cropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * initialization. setting listeners and create views
	 */
	private void init() {

		// get screen size
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// add ImageView in this view for showing bitmap
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mImage);
		// add cropTopLeft ImageView in this view for corp function
		cropTopLeft = new ImageView(mContext);
		cropTopLeft.setImageResource(R.drawable.crop_top_left);
		cropTopLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the event fall through to this layout's onTouchEvent, which
				// does the dragging; the icon listeners only record which handle was grabbed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchKind = CROP_TOP_LEFT_TOUCH;
					break;
				case MotionEvent.ACTION_UP:
					touchKind = 0;
					break;
				}
				return false;
			}
		});
		addView(cropTopLeft);
		// add cropTopRight ImageView in this view for corp function
		cropTopRight = new ImageView(mContext);
		cropTopRight.setImageResource(R.drawable.crop_top_right);
		cropTopRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchKind = CROP_TOP_RIGHT_TOUCH;
					break;
				case MotionEvent.ACTION_UP:
					touchKind = 0;
					break;
				}
				return false;
			}
		});
		addView(cropTopRight);
		// add Bottom left ImageView in this view for corp function
		cropBottomLeft = new ImageView(mContext);
		cropBottomLeft.setImageResource(R.drawable.crop_bottom_left);
		cropBottomLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchKind = CROP_BOTTOM_LEFT_TOUCH;
					break;
				case MotionEvent.ACTION_UP:
					touchKind = 0;
					break;
				}
				return false;
			}
		});
		addView(cropBottomLeft);
		// add Bottom right ImageView in this view for corp function
		cropBottomRight = new ImageView(mContext);
		cropBottomRight.setImageResource(R.drawable.crop_bottom_right);
		cropBottomRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchKind = CROP_BOTTOM_RIGHT_TOUCH;
					break;
				case MotionEvent.ACTION_UP:
					touchKind = 0;
					break;
				}
				return false;
			}
		});
		addView(cropBottomRight);
		// add move ImageView in this view for corp function
		moveCenter = new ImageView(mContext);
		moveCenter.setImageResource(R.drawable.move);
		moveCenter.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchKind = MOVE_CENTER_TOUCH;
					break;
				case MotionEvent.ACTION_UP:
					touchKind = 0;
					break;
				}
				return false;
			}
		});
		addView(moveCenter);

		// dim area feature ImageView setting
		translucenceLeft = new ImageView(mContext);
		translucenceLeft.setImageResource(R.drawable.translucence);
		translucenceLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(translucenceLeft);
		translucenceRight = new ImageView(mContext);
		translucenceRight.setImageResource(R.drawable.translucence);
		translucenceRight.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(translucenceRight);
		translucenceTop = new ImageView(mContext);
		translucenceTop.setImageResource(R.drawable.translucence);
		translucenceTop.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(translucenceTop);
		translucenceBottom = new ImageView(mContext);
		translucenceBottom.setImageResource(R.drawable.translucence);
		translucenceBottom.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(translucenceBottom);

		// initialization
		crop_X_Y_RatioFix = false;
		sumDegrees = 0;
	}

	/**
	 * This method makes feature icon(topLeft, bottomRight...) and clipping area
	 * (translucence image)
	 */
	private void redrawCropIcon() {
		// top left icon
		LayoutParams param = new LayoutParams(cropIconSize, cropIconSize);
		// Views are removed and added again with new LayoutParams to move them; re-adding also
		// puts each one above the views added before it.
		param.leftMargin = cropLeft;
		param.topMargin = cropTop;
		removeView(cropTopLeft);
		addView(cropTopLeft, param);
		// top Right icon
		param = new LayoutParams(cropIconSize, cropIconSize);
		param.leftMargin = cropRight - cropIconSize;
		param.topMargin = cropTop;
		removeView(cropTopRight);
		addView(cropTopRight, param);
		// bottom left icon
		param = new LayoutParams(cropIconSize, cropIconSize);
		param.leftMargin = cropLeft;
		param.topMargin = cropBottom - cropIconSize;
		removeView(cropBottomLeft);
		addView(cropBottomLeft, param);
		// bottom right icon
		param = new LayoutParams(cropIconSize, cropIconSize);
		param.leftMargin = cropRight - cropIconSize;
		param.topMargin = cropBottom - cropIconSize;
		removeView(cropBottomRight);
		addView(cropBottomRight, param);
		// move icon (center)
		if (crop_X_Y_RatioFix) {
			param = new LayoutParams(cropIconSize, cropIconSize);
			param.leftMargin = cropLeft + (cropRight - cropLeft) / 2
					- cropIconSize / 2;
			param.topMargin = cropTop + (cropBottom - cropTop) / 2
					- cropIconSize / 2;
			removeView(moveCenter);
			addView(moveCenter, param);
		} else
			removeView(moveCenter);

		// dim (left, right, top, bottom)
		param = new LayoutParams(cropLeft - bitmapLeft, bitmapHeight);
		param.leftMargin = bitmapLeft;
		param.topMargin = bitmapTop;
		removeView(translucenceLeft);
		addView(translucenceLeft, param);
		param = new LayoutParams(bitmapRight - cropRight, bitmapHeight);
		param.leftMargin = cropRight;
		param.topMargin = bitmapTop;
		removeView(translucenceRight);
		addView(translucenceRight, param);
		param = new LayoutParams(cropRight - cropLeft, cropTop - bitmapTop);
		param.leftMargin = cropLeft;
		param.topMargin = bitmapTop;
		removeView(translucenceTop);
		addView(translucenceTop, param);
		param = new LayoutParams(cropRight - cropLeft, bitmapBottom - cropBottom);
		param.leftMargin = cropLeft;
		param.topMargin = cropBottom;
		removeView(translucenceBottom);
		addView(translucenceBottom, param);
	}

	/**
	 * This method resets image size and location, e.g. after the bitmap was
	 * rotated
	 */
	private void redrawImage() {
		// place the bitmap centered in the view
		LayoutParams param = new LayoutParams(bitmapWidth, bitmapHeight);
		// Uses the same centring as setBitmapSizePositionValue, so the bitmapLeft/bitmapTop bounds
		// match where the image is drawn.
		param.leftMargin = (viewWidth - bitmapWidth) / 2;
		param.topMargin = (viewHeight - bitmapHeight) / 2;
		mImage.setImageBitmap(mBitmap);
		removeView(mImage);
		addView(mImage, param);
	}

	/**
	 * This method is setting bitmap position, size value
	 */
	private void setBitmapSizePositionValue() {
		bitmapHeight = mBitmap.getHeight();
		bitmapWidth = mBitmap.getWidth();
		// Integer halving, e.g. a 1001 px bitmap in a 1080 px view gives left 39 and right 1040.
		bitmapTop = (viewHeight - bitmapHeight) / 2;
		bitmapBottom = bitmapTop + bitmapHeight;
		bitmapLeft = (viewWidth - bitmapWidth) / 2;
		bitmapRight = bitmapLeft + bitmapWidth;
	}

	/**
	 * The crop's initial value is one of the following two kinds. 1, Whole
	 * bitmap, using (0,0) to (bitmap width,bitmap height). 2, Fixed X/Y ratio
	 * and the largest centered area of that ratio inside the bitmap.
	 */
	private void setInitCropLocationValue() {
		if (crop_X_Y_RatioFix) {
			// crop ratio is taller than the bitmap: use the full bitmap height
			if (cropXYratio > (bitmapHeight / (float) bitmapWidth)) {
				cropTop = (viewHeight - bitmapHeight) / 2;
				cropBottom = cropTop + bitmapHeight;
				cropLeft = (int) ((viewWidth - bitmapHeight / cropXYratio) / 2);
				cropRight = cropLeft + (int) (bitmapHeight / cropXYratio);
			} else {
				// otherwise use the full bitmap width
				cropTop = (int) ((viewHeight - bitmapWidth * cropXYratio) / 2);
				cropBottom = cropTop + (int) (bitmapWidth * cropXYratio);
				cropLeft = (viewWidth - bitmapWidth) / 2;
				cropRight = cropLeft + bitmapWidth;
			}
		} else {
			// Without a fixed ratio the crop area starts as the whole displayed bitmap.
			cropTop = (viewHeight - bitmapHeight) / 2;
			cropBottom = cropTop + bitmapHeight;
			cropLeft = (viewWidth - bitmapWidth) / 2;
			cropRight = cropLeft + bitmapWidth;
		}
	}

	/**
	 * This method return corp bitmap. using small image's location, width, and
	 * height(cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop
	 * 
	 * @return crop bitmap
	 */
	public Bitmap getCropBitmap() {

		// Crop coordinates are in view pixels; subtracting the bitmap origin makes them relative
		// to the displayed, reduced bitmap.
		int cropLeftInBitmap = cropLeft - bitmapLeft;
		int cropTopInBitmap = cropTop - bitmapTop;
		int cropWidth = cropRight - cropLeft;
		int cropHeight = cropBottom - cropTop;
		// map the values from the reduced bitmap back to the original bitmap
		cropLeftInBitmap /= reductionRatio;
		cropTopInBitmap /= reductionRatio;
		cropWidth /= reductionRatio;
		cropHeight /= reductionRatio;

		try {
			// rotate bitmap using rotate degrees
			Matrix m = new Matrix();
			// sumDegrees holds every rotation applied to the display bitmap, so the source is
			// turned by the same total before cutting the rectangle.
			m.preRotate(sumDegrees);
			// The turned copy is kept apart, so orginalBitmap stays unturned for a later call.
			Bitmap rotated = Bitmap.createBitmap(orginalBitmap, 0, 0,
					orginalBitmap.getWidth(), orginalBitmap.getHeight(), m,
					true);
			// createBitmap throws IllegalArgumentException when the rectangle does not fit inside
			// the rotated source; that case ends in the null return below.
			return Bitmap.createBitmap(rotated, cropLeftInBitmap,
					cropTopInBitmap, cropWidth, cropHeight);
		} catch (IllegalArgumentException e) {

		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Image and handles are placed again on every layout pass, using the values set in
		// onSizeChanged and during drags.
		redrawImage();
		redrawCropIcon();
	}

	/**
	 * Called when the view size is known or changes.
	 * 
	 * @param w
	 *            view width
	 * @param h
	 *            view height
	 * @param oldw
	 *            old view width
	 * @param oldh
	 *            old view height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Corner icons are a tenth of the view width, e.g. 72 px in a 720 px view; the same value
		// sets the smallest crop size during drags.
		cropIconSize = viewWidth / 10;

		// Scaling and crop initialisation happen only here, so setImage (and setCropXYratio, if
		// used) must be called before the view gets its size; otherwise the crop area stays at
		// zero.
		if (mBitmap != null) {
			// On a later size change mBitmap is already reduced, so its size is taken back to the
			// source's scale, which getCropBitmap maps the crop to through reductionRatio.
			bitmapHeight = Math.round(mBitmap.getHeight() / reductionRatio);
			bitmapWidth = Math.round(mBitmap.getWidth() / reductionRatio);

			// reduce bitmap size: the side that is longer against the view's shape fills the view
			if (bitmapHeight * viewWidth > bitmapWidth * viewHeight)
				reductionRatio = viewHeight / (float) bitmapHeight;
			else
				reductionRatio = viewWidth / (float) bitmapWidth;

			// set (0,0) ~ (reduceBitmapWidth, reductionBitmapHeight)
			mBitmap = Bitmap.createScaledBitmap(mBitmap,
					(int) (bitmapWidth * reductionRatio),
					(int) (bitmapHeight * reductionRatio), true);
			setBitmapSizePositionValue();
			setInitCropLocationValue();
		}
	}

	/**
	 * Drag handling for the crop area. If user fixed the crop area ratio,
	 * moving any one point moves the rest of the points together.
	 * 
	 * @param e
	 *            MotionEvent Have to using x,y values
	 * @return true
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchBeforeX = (int) e.getX();
			touchBeforeY = (int) e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = e.getX(), y = e.getY();
			float dx = x - touchBeforeX;
			float dy = y - touchBeforeY;
			// touchBefore is updated only once a move reaches the tolerance, so smaller moves add
			// up until the total reaches 10 px and then apply at once.
			if (Math.abs(dx) >= TOUCH_TOLERANCE
					|| Math.abs(dy) >= TOUCH_TOLERANCE) {
				touchBeforeX = (int) x;
				touchBeforeY = (int) y;
				// A drag that did not start on an icon is given to the corner of the half or
				// quarter it is in. MOVE_CENTER_TOUCH is never chosen here, so the whole area
				// moves only through the moveCenter icon.
				if (touchKind == 0) {
					// when icon is hided, we have to find point kind where user
					// present select.
					if (x < cropLeft) {
						if (y < (cropBottom + cropTop) / 2)
							touchKind = CROP_TOP_LEFT_TOUCH;
						else
							touchKind = CROP_BOTTOM_LEFT_TOUCH;
					} else if (x > cropRight) {
						if (y < (cropBottom + cropTop) / 2)
							touchKind = CROP_TOP_RIGHT_TOUCH;
						else
							touchKind = CROP_BOTTOM_RIGHT_TOUCH;
					} else if (y < cropTop) {
						if (x < (cropLeft + cropRight) / 2)
							touchKind = CROP_TOP_LEFT_TOUCH;
						else
							touchKind = CROP_TOP_RIGHT_TOUCH;
					} else if (y > cropBottom) {
						if (x < (cropLeft + cropRight) / 2)
							touchKind = CROP_BOTTOM_LEFT_TOUCH;
						else
							touchKind = CROP_BOTTOM_RIGHT_TOUCH;
					} else {
						// inside the crop area: pick the corner of the touched
						// quarter
						if (x <= (cropLeft + cropRight) / 2
								&& y <= (cropTop + cropBottom) / 2)
							touchKind = CROP_TOP_LEFT_TOUCH;
						else if (x <= (cropLeft + cropRight) / 2
								&& y > (cropTop + cropBottom) / 2)
							touchKind = CROP_BOTTOM_LEFT_TOUCH;
						else if (x > (cropLeft + cropRight) / 2
								&& y <= (cropTop + cropBottom) / 2)
							touchKind = CROP_TOP_RIGHT_TOUCH;
						else if (x > (cropLeft + cropRight) / 2
								&& y > (cropTop + cropBottom) / 2)
							touchKind = CROP_BOTTOM_RIGHT_TOUCH;
					}
				}

				switch (touchKind) {
				case CROP_TOP_LEFT_TOUCH:
					if (!crop_X_Y_RatioFix) {
						// Free mode moves each edge on its own: first clamp to the bitmap, then
						// keep at least two icon sizes between opposite edges so the corner icons
						// do not overlap. The second clamp runs last and wins.
						cropLeft = (int) (cropLeft + dx);
						if (dx > 0) {
							if (cropLeft > bitmapRight - cropIconSize)
								cropLeft = bitmapRight - cropIconSize;
						} else {
							if (cropLeft < bitmapLeft)
								cropLeft = bitmapLeft;
						}
						if (cropLeft + cropIconSize > cropRight - cropIconSize)
							cropLeft = cropRight - cropIconSize * 2;
						cropTop = (int) (cropTop + dy);
						if (dy > 0) {
							if (cropTop > bitmapBottom - cropIconSize)
								cropTop = bitmapBottom - cropIconSize;
						} else {
							if (cropTop < bitmapTop)
								cropTop = bitmapTop;
						}
						if (cropTop + cropIconSize > cropBottom - cropIconSize)
							cropTop = cropBottom - cropIconSize * 2;
					} else {
						// With a fixed ratio the larger of dx and dy drives the drag, and the
						// other edge follows so that height over width stays at cropXYratio.
						if (Math.abs(dx) > Math.abs(dy)) {
							float Xdx = cropLeft;
							cropLeft = (int) (cropLeft + dx);
							if (dx > 0) {
								if (cropLeft > bitmapRight - cropIconSize)
									cropLeft = bitmapRight - cropIconSize;
							} else {
								if (cropLeft < bitmapLeft)
									cropLeft = bitmapLeft;
							}
							if (cropLeft > cropRight - cropIconSize)
								cropLeft = cropRight - cropIconSize;
							// The follow-up step uses the edge's clamped movement, not the raw dx,
							// e.g. cropLeft moving 20 px with ratio 1.5 moves cropTop 30 px.
							float Ydy = (cropLeft - Xdx) * cropXYratio;
							cropTop = (int) (cropTop + Ydy);
							int movedTop = cropTop;
							if (Ydy > 0) {
								if (cropTop > bitmapBottom - cropIconSize)
									cropTop = bitmapBottom - cropIconSize;
							} else {
								if (cropTop < bitmapTop)
									cropTop = bitmapTop;
							}
							if (cropTop > cropBottom - cropIconSize)
								cropTop = cropBottom - cropIconSize;
							// top edge was clamped: keep the ratio
							if (movedTop != cropTop)
								cropLeft = cropRight
										- (int) ((cropBottom - cropTop) / cropXYratio);
						} else {
							float Ydy = cropTop;
							cropTop = (int) (cropTop + dy);
							if (dy > 0) {
								if (cropTop > bitmapBottom - cropIconSize)
									cropTop = bitmapBottom - cropIconSize;
							} else {
								if (cropTop < bitmapTop)
									cropTop = bitmapTop;
							}
							if (cropTop > cropBottom - cropIconSize)
								cropTop = cropBottom - cropIconSize;
							float Xdx = (int) ((cropTop - Ydy) / cropXYratio);
							cropLeft = (int) (cropLeft + Xdx);
							int movedLeft = cropLeft;
							if (Xdx > 0) {
								if (cropLeft > bitmapRight - cropIconSize)
									cropLeft = bitmapRight - cropIconSize;
							} else {
								if (cropLeft < bitmapLeft)
									cropLeft = bitmapLeft;
							}
							if (cropLeft > cropRight - cropIconSize)
								cropLeft = cropRight - cropIconSize;
							// left edge was clamped: keep the ratio
							if (movedLeft != cropLeft)
								cropTop = cropBottom
										- (int) ((cropRight - cropLeft) * cropXYratio);
						}
					}
					break;
				case CROP_TOP_RIGHT_TOUCH:
					if (!crop_X_Y_RatioFix) {
						cropRight = (int) (cropRight + dx);
						if (dx > 0) {
							if (cropRight > bitmapRight)
								cropRight = bitmapRight;
						} else {
							if (cropRight < bitmapLeft + cropIconSize)
								cropRight = bitmapLeft + cropIconSize;
						}
						if (cropRight - cropIconSize < cropLeft + cropIconSize)
							cropRight = cropLeft + cropIconSize * 2;
						cropTop = (int) (cropTop + dy);
						if (dy > 0) {
							if (cropTop > bitmapBottom - cropIconSize)
								cropTop = bitmapBottom - cropIconSize;
						} else {
							if (cropTop < bitmapTop)
								cropTop = bitmapTop;
						}
						if (cropTop + cropIconSize > cropBottom - cropIconSize)
							cropTop = cropBottom - cropIconSize * 2;
					} else {
						if (Math.abs(dx) > Math.abs(dy)) {
							float Xdx = cropRight;
							cropRight = (int) (cropRight + dx);
							if (dx > 0) {
								if (cropRight > bitmapRight)
									cropRight = bitmapRight;
							} else {
								if (cropRight < bitmapLeft + cropIconSize)
									cropRight = bitmapLeft + cropIconSize;
							}
							if (cropRight < cropLeft + cropIconSize)
								cropRight = cropLeft + cropIconSize;
							// Here a rightward drag grows the area, so the top edge moves up by
							// the same amount times the ratio.
							float Ydy = (Xdx - cropRight) * cropXYratio;
							cropTop = (int) (cropTop + Ydy);
							int movedTop = cropTop;
							if (Ydy > 0) {
								if (cropTop > bitmapBottom - cropIconSize)
									cropTop = bitmapBottom - cropIconSize;
							} else {
								if (cropTop < bitmapTop)
									cropTop = bitmapTop;
							}
							if (cropTop > cropBottom - cropIconSize)
								cropTop = cropBottom - cropIconSize;
							// top edge was clamped: keep the ratio
							if (movedTop != cropTop)
								cropRight = cropLeft
										+ (int) ((cropBottom - cropTop) / cropXYratio);
						} else {
							float Ydy = cropTop;
							cropTop = (int) (cropTop + dy);
							if (dy > 0) {
								if (cropTop > bitmapBottom - cropIconSize)
									cropTop = bitmapBottom - cropIconSize;
							} else {
								if (cropTop < bitmapTop)
									cropTop = bitmapTop;
							}
							if (cropTop > cropBottom - cropIconSize)
								cropTop = cropBottom - cropIconSize;
							float Xdx = (int) ((cropTop - Ydy) / cropXYratio);
							// Top moving down shrinks the area, so the right edge moves left by
							// the matching width.
							cropRight = (int) (cropRight - Xdx);
							int movedRight = cropRight;
							if (Xdx < 0) {
								if (cropRight > bitmapRight)
									cropRight = bitmapRight;
							} else {
								if (cropRight < bitmapLeft + cropIconSize)
									cropRight = bitmapLeft + cropIconSize;
							}
							if (cropRight < cropLeft + cropIconSize)
								cropRight = cropLeft + cropIconSize;
							// right edge was clamped: keep the ratio
							if (movedRight != cropRight)
								cropTop = cropBottom
										- (int) ((cropRight - cropLeft) * cropXYratio);

						}
					}
					break;
				case CROP_BOTTOM_LEFT_TOUCH:
					if (!crop_X_Y_RatioFix) {
						cropLeft = (int) (cropLeft + dx);
						if (dx > 0) {
							if (cropLeft > bitmapRight - cropIconSize)
								cropLeft = bitmapRight - cropIconSize;
						} else {
							if (cropLeft < bitmapLeft)
								cropLeft = bitmapLeft;
						}
						if (cropLeft + cropIconSize > cropRight - cropIconSize)
							cropLeft = cropRight - cropIconSize * 2;
						cropBottom = (int) (cropBottom + dy);
						if (dy > 0) {
							if (cropBottom > bitmapBottom)
								cropBottom = bitmapBottom;
						} else {
							if (cropBottom < bitmapTop + cropIconSize)
								cropBottom = bitmapTop + cropIconSize;
						}
						if (cropBottom - cropIconSize < cropTop + cropIconSize)
							cropBottom = cropTop + cropIconSize * 2;
					} else {
						if (Math.abs(dx) > Math.abs(dy)) {
							float Xdx = cropLeft;
							cropLeft = (int) (cropLeft + dx);
							if (dx > 0) {
								if (cropLeft > bitmapRight - cropIconSize)
									cropLeft = bitmapRight - cropIconSize;
							} else {
								if (cropLeft < bitmapLeft)
									cropLeft = bitmapLeft;
							}
							if (cropLeft > cropRight - cropIconSize)
								cropLeft = cropRight - cropIconSize;
							// A leftward drag grows the area, so the bottom edge moves down.
							float Ydy = (Xdx - cropLeft) * cropXYratio;
							cropBottom = (int) (cropBottom + Ydy);
							int movedBottom = cropBottom;
							if (Ydy > 0) {
								if (cropBottom > bitmapBottom)
									cropBottom = bitmapBottom;
							} else {
								if (cropBottom < bitmapTop + cropIconSize)
									cropBottom = bitmapTop + cropIconSize;
							}
							if (cropBottom < cropTop + cropIconSize)
								cropBottom = cropTop + cropIconSize;
							// bottom edge was clamped: keep the ratio
							if (movedBottom != cropBottom)
								cropLeft = cropRight
										- (int) ((cropBottom - cropTop) / cropXYratio);
						} else {
							float Ydy = cropBottom;
							cropBottom = (int) (cropBottom + dy);
							if (dy > 0) {
								if (cropBottom > bitmapBottom)
									cropBottom = bitmapBottom;
							} else {
								if (cropBottom < bitmapTop + cropIconSize)
									cropBottom = bitmapTop + cropIconSize;
							}
							if (cropBottom < cropTop + cropIconSize)
								cropBottom = cropTop + cropIconSize;
							float Xdx = (int) ((cropBottom - Ydy) / cropXYratio);
							// Bottom moving down grows the area, so the left edge moves further
							// left.
							cropLeft = (int) (cropLeft - Xdx);
							int movedLeft = cropLeft;
							if (Xdx < 0) {
								if (cropLeft > bitmapRight - cropIconSize)
									cropLeft = bitmapRight - cropIconSize;
							} else {
								if (cropLeft < bitmapLeft)
									cropLeft = bitmapLeft;
							}
							if (cropLeft > cropRight - cropIconSize)
								cropLeft = cropRight - cropIconSize;
							// left edge was clamped: keep the ratio
							if (movedLeft != cropLeft)
								cropBottom = cropTop
										+ (int) ((cropRight - cropLeft) * cropXYratio);

						}
					}
					break;
				case CROP_BOTTOM_RIGHT_TOUCH:
					if (!crop_X_Y_RatioFix) {
						cropRight = (int) (cropRight + dx);
						if (dx > 0) {
							if (cropRight > bitmapRight)
								cropRight = bitmapRight;
						} else {
							if (cropRight < bitmapLeft + cropIconSize)
								cropRight = bitmapLeft + cropIconSize;
						}
						if (cropRight - cropIconSize < cropLeft + cropIconSize)
							cropRight = cropLeft + cropIconSize * 2;
						cropBottom = (int) (cropBottom + dy);
						if (dy > 0) {
							if (cropBottom > bitmapBottom)
								cropBottom = bitmapBottom;
						} else {
							if (cropBottom < bitmapTop + cropIconSize)
								cropBottom = bitmapTop + cropIconSize;
						}
						if (cropBottom - cropIconSize < cropTop + cropIconSize)
							cropBottom = cropTop + cropIconSize * 2;
					} else {
						if (Math.abs(dx) > Math.abs(dy)) {
							float Xdx = cropRight;
							cropRight = (int) (cropRight + dx);
							if (dx > 0) {
								if (cropRight > bitmapRight)
									cropRight = bitmapRight;
							} else {
								if (cropRight < bitmapLeft + cropIconSize)
									cropRight = bitmapLeft + cropIconSize;
							}
							if (cropRight < cropLeft + cropIconSize)
								cropRight = cropLeft + cropIconSize;
							float Ydy = (cropRight - Xdx) * cropXYratio;
							cropBottom = (int) (cropBottom + Ydy);
							int movedBottom = cropBottom;
							if (Ydy > 0) {
								if (cropBottom > bitmapBottom)
									cropBottom = bitmapBottom;
							} else {
								if (cropBottom < bitmapTop + cropIconSize)
									cropBottom = bitmapTop + cropIconSize;
							}
							if (cropBottom < cropTop + cropIconSize)
								cropBottom = cropTop + cropIconSize;
							// bottom edge was clamped: keep the ratio
							if (movedBottom != cropBottom)
								cropRight = cropLeft
										+ (int) ((cropBottom - cropTop) / cropXYratio);
						} else {
							float Ydy = cropBottom;
							cropBottom = (int) (cropBottom + dy);
							if (dy > 0) {
								if (cropBottom > bitmapBottom)
									cropBottom = bitmapBottom;
							} else {
								if (cropBottom < bitmapTop + cropIconSize)
									cropBottom = bitmapTop + cropIconSize;
							}
							if (cropBottom < cropTop + cropIconSize)
								cropBottom = cropTop + cropIconSize;
							float Xdx = (int) ((cropBottom - Ydy) / cropXYratio);
							cropRight = (int) (cropRight + Xdx);
							int movedRight = cropRight;
							if (Xdx > 0) {
								if (cropRight > bitmapRight)
									cropRight = bitmapRight;
							} else {
								if (cropRight < bitmapLeft + cropIconSize)
									cropRight = bitmapLeft + cropIconSize;
							}
							if (cropRight < cropLeft + cropIconSize)
								cropRight = cropLeft + cropIconSize;
							// right edge was clamped: keep the ratio
							if (movedRight != cropRight)
								cropBottom = cropTop
										+ (int) ((cropRight - cropLeft) * cropXYratio);

						}
					}
					break;
				case MOVE_CENTER_TOUCH:
					// Both edges shift by the same amount so the crop size is kept; at the bitmap
					// edge the shift is cut to the remaining distance.
					if (dx > 0) {
						if (cropRight + dx > bitmapRight) {
							cropLeft += bitmapRight - cropRight;
							cropRight = bitmapRight;
						} else {
							cropLeft = (int) (cropLeft + dx);
							cropRight = (int) (cropRight + dx);
						}
					} else {
						if (cropLeft + dx < bitmapLeft) {
							cropRight -= cropLeft - bitmapLeft;
							cropLeft = bitmapLeft;
						} else {
							cropLeft = (int) (cropLeft + dx);
							cropRight = (int) (cropRight + dx);
						}
					}
					if (dy > 0) {
						if (cropBottom + dy > bitmapBottom) {
							cropTop += bitmapBottom - cropBottom;
							cropBottom = bitmapBottom;
						} else {
							cropTop = (int) (cropTop + dy);
							cropBottom = (int) (cropBottom + dy);
						}
					} else {
						if (cropTop + dy < bitmapTop) {
							cropBottom -= cropTop - bitmapTop;
							cropTop = bitmapTop;
						} else {
							cropTop = (int) (cropTop + dy);
							cropBottom = (int) (cropBottom + dy);
						}
					}
					break;
				}
				redrawCropIcon();
			}
			break;
		case MotionEvent.ACTION_UP:
			touchKind = 0;
			break;
		}
		// Returning true keeps MOVE and UP events coming to this view after the DOWN.
		return true;
	}

	/**
	 * Rotates the bitmap (not operated if the bitmap is bigger than the
	 * screen size)
	 * 
	 * @param degrees
	 *            rotate degrees
	 */
	public void rotate(int degrees) {
		// if bitmap is bigger than the screen size, don't do rotate
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			// Rotation is skipped while the displayed bitmap is larger than the screen in either
			// direction; sumDegrees is then left unchanged.
			if (bitmapHeight > screenHeight || bitmapWidth > screenWidth)
				return;
			// The total is applied to the full-size source only in getCropBitmap.
			sumDegrees += degrees;
			Matrix m = new Matrix();
			m.preRotate(degrees);
			if (bitmapHeight > mBitmap.getHeight()) {
				bitmapHeight = mBitmap.getHeight();
				bitmapWidth = mBitmap.getWidth();
			}
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bitmapWidth,
					bitmapHeight, m, true);
			setBitmapSizePositionValue();
			// with a fixed ratio the crop area is reset instead of rotated
			if (!crop_X_Y_RatioFix) {
				// The crop rectangle follows each clockwise quarter turn about the view's centre,
				// as the centred bitmap does: a point (x, y) goes to ((viewWidth + viewHeight) / 2
				// - y, x + (viewHeight - viewWidth) / 2). It is then clamped to the new bitmap
				// bounds.
				for (int turn = 0; turn < (degrees / 90 % 4 + 4) % 4; turn++) {
					int before_cropTop = cropTop;
					cropTop = cropLeft + (viewHeight - viewWidth) / 2;
					cropLeft = (viewWidth + viewHeight) / 2 - cropBottom;
					cropBottom = cropRight + (viewHeight - viewWidth) / 2;
					cropRight = (viewWidth + viewHeight) / 2 - before_cropTop;
				}
				if (cropTop < bitmapTop)
					cropTop = bitmapTop;
				if (cropBottom > bitmapBottom)
					cropBottom = bitmapBottom;
				if (cropLeft < bitmapLeft)
					cropLeft = bitmapLeft;
				if (cropRight > bitmapRight)
					cropRight = bitmapRight;
			} else
				setInitCropLocationValue();
			redrawImage();
			redrawCropIcon();
		}
	}

	/**
	 * Change crop area for using ratio. It is a fixed X / Y ratio, applied
	 * when the crop location is initialized.
	 * 
	 * @param xyRatio
	 *            crop height divided by crop width
	 */
	public void setCropXYratio(float xyRatio) {
		// Only init clears this flag, so once a ratio is set it stays fixed for the life of the
		// view.
		crop_X_Y_RatioFix = true;
		cropXYratio = xyRatio;
	}

	/**
	 * Set bitmap. use outside and inside of this class.
	 * 
	 * @param bitmap
	 *            bitmap to crop
	 */
	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		// orginalBitmap keeps the full-resolution source for getCropBitmap, because mBitmap is
		// later replaced by a reduced copy.
		orginalBitmap = Bitmap.createBitmap(mBitmap);
	}
}
