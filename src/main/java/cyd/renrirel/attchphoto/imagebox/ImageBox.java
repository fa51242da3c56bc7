/*
 * Builds, in code, a small toolbar pinned to the top center of a RelativeLayout. It holds a plus
 * icon, a label and a close icon side by side in one row with a rectbox background. Each
 * constructor stores the context and calls init(), which creates the row and its three children.
 * Taps on the icons go straight to the listeners set through setOnAddClick and setOnExitClick, so
 * those must be set before the icons can be tapped.
 */
package cyd.renrirel.attchphoto.imagebox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.renrirel.R;

public class ImageBox extends RelativeLayout {
	private Context mContext;
	LinearLayout textLayout;
    TextView mText;
    ImageView mAdd, mExit;

    private OnAddClickListener addClickListener;
    private OnExitClickListener exitClickListener;
    
	public ImageBox(Context context) {
        super(context);
        mContext=context;
        init();
    }

	public ImageBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	public ImageBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init();
	}
	
	/**
	 * Scales by densityDpi / 160 and truncates. For example, 30 dp at 480 dpi gives 30 * 3 = 90
	 * px.
	 */
	private int convertDpToPixel(int dp){
	    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
	    float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	    return (int)px;
	}

    private void init() {
    	// This single 30 dp size sets the height of the row and of the label, and both sides of
    	// each icon.
    	int exitImageSize = convertDpToPixel(30);  
    	textLayout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		exitImageSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(textLayout, layoutParams);
        textLayout.setBackgroundResource(R.drawable.rectbox);
        
        mAdd = new ImageView(mContext);
        LayoutParams imgParams = new LayoutParams(exitImageSize,exitImageSize);

        mAdd.setImageResource(R.drawable.plus);
        mAdd.setClickable(true);
        // A tenth of the icon size goes on every side, which is 9 px when the icon is 90 px.
        int padding = exitImageSize / 10;
        mAdd.setPadding(padding, padding, padding, padding);
        textLayout.addView(mAdd, imgParams);
		mAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addClickListener.onClick();
			}
		});

        mText = new TextView(mContext);
        LayoutParams textParam = new LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		exitImageSize);

        mText.setText(R.string.imagemode);
        mText.setTextColor(0xFF303030);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        mText.setIncludeFontPadding(false);
        mText.setGravity(Gravity.CENTER);
        // Half the icon size goes left and right of the label, 45 px at 90 px icons, which keeps
        // the text clear of both icons.
        int hpadding = exitImageSize / 2;
        mText.setPadding(hpadding, 0, hpadding, 0);
        textLayout.addView(mText, textParam);
        
        mExit = new ImageView(mContext);
        LayoutParams imgParams2 = new LayoutParams(exitImageSize,exitImageSize);
        mExit.setImageResource(R.drawable.x_white);
        mExit.setClickable(true);
        mExit.setPadding(padding, padding, padding, padding);
        textLayout.addView(mExit, imgParams2);
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitClickListener.onClick();
			}
		});
    }

    public void setOnAddClick(OnAddClickListener listener) {
        addClickListener = listener;
    }

	/**
	 * Called with no arguments when the plus icon is tapped.
	 */
	public interface OnAddClickListener {
        void onClick();
    }

	public void setOnExitClick(OnExitClickListener listener) {
		exitClickListener = listener;
	}

	/**
	 * Called with no arguments when the close icon is tapped.
	 */
	public interface OnExitClickListener {
		void onClick();
	}

	}
