/*
 * Builds a small banner pinned to the top centre of its parent: a horizontal row with a pencil
 * icon, a label and an exit icon, all sized from one 30 dp measure. Each constructor stores the
 * context and runs init, which creates the row and its children in code. Taps on the two icons go
 * to the callbacks registered through setOnPencilClick and setOnExitClick, and setMagnifireMode
 * shows or hides the whole row.
 */
package app.renrirel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MagnifierModeLayout extends RelativeLayout{

	ImageView mExit;
	ImageView mPencil;
	TextView mText;
	LinearLayout textLayout;
	private Context mContext;
	private ExitClickListener exitClickListener;
	private PencilClickListener pencilClickListener;

	public MagnifierModeLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public MagnifierModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public MagnifierModeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Scales dp by densityDpi over the 160 dpi baseline and truncates, so 30 dp at 480 dpi gives
	 * 30 * 3 = 90 px.
	 */
	private int convertDpToPixel(int dp){
	    Resources r = mContext.getResources();
	    return (int) (dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	private void init(){
		// This one size sets the row height, the square icon sizes and the paddings below, so 90
		// px gives 45 px of side padding on the text and 9 px on the exit icon.
		int size = convertDpToPixel(30);

		textLayout = new LinearLayout(mContext);
		// The row is as wide as its content and one icon tall, attached to the top edge and
		// centred horizontally.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		layoutParams.addRule(CENTER_HORIZONTAL);
	  	this.addView(textLayout, layoutParams);

		textLayout.setBackgroundResource(R.drawable.rectbox);
  		textLayout.setVisibility(View.GONE);

  		mPencil = new ImageView(mContext);
		layoutParams = new LayoutParams(size, size);
		mPencil.setImageResource(R.drawable.pencil);
		mPencil.setClickable(true);
		// Children are added in order, and the LinearLayout's default horizontal orientation lays
		// them out as pencil, text, exit from left to right.
		textLayout.addView(mPencil, layoutParams);
		mPencil.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forwards to the callback from setOnPencilClick, which needs to be registered
				// before the icon can be tapped.
				pencilClickListener.onClick();
			}
		});

	  	mText = new TextView(mContext);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		mText.setText(R.string.magnifiermode);
		mText.setTextColor(0xFF303030);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		mText.setIncludeFontPadding(false);
		mText.setGravity(Gravity.CENTER);
		mText.setPadding(size/2,0,size/2,0);
		textLayout.addView(mText, layoutParams);

  		mExit = new ImageView(mContext);
		layoutParams = new LayoutParams(size, size);
		mExit.setImageResource(R.drawable.x_white);
		mExit.setClickable(true);
		mExit.setPadding(size/10,size/10,size/10,size/10);
		textLayout.addView(mExit, layoutParams);
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				exitClickListener.onClick();
			}
		});

  		// The row ends init visible, so the banner shows until setMagnifireMode(false) is called.
  		textLayout.setVisibility(View.VISIBLE);
	}

  	public void setMagnifireMode(boolean visibility){
		// GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
		textLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
  	}

	public void setOnExitClick(ExitClickListener listener){
        exitClickListener = listener;
    }

	public void setOnPencilClick(PencilClickListener listener){
        pencilClickListener = listener;
    }

	public interface ExitClickListener {
		public void onClick();
	}

	public interface PencilClickListener {
		public void onClick();
	}

}
