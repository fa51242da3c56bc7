/*
 * A four-page help screen that moves a ViewFlipper with horizontal swipes and closes when an image
 * is tapped. One touch listener serves both the flipper and the progress image. It records the x
 * position on press and compares it on release. A leftward move, or a release at the same x, goes
 * forward, and a rightward move goes back. help_Progress holds the page index from 0 to 3, picks
 * which progress drawable to show, and wraps at both ends so the pages cycle.
 */
package cyd.renrirel.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.renrirel.R;

public class helpActivity extends Activity {
    private ViewFlipper m_viewFlipper;
    private ImageView helpProgressImageView;
    /**
     * Current page index, which both move methods keep within 0..3.
     */
    private int help_Progress = 0;
    /**
     * X position of the last press, compared with the release position to tell the swipe
     * direction.
     */
    private int m_nPreTouchPosX = 0;

    View.OnTouchListener MyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                m_nPreTouchPosX = (int) event.getX();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int nPostTouchPosX = (int) event.getX();
                if (nPostTouchPosX < m_nPreTouchPosX){
                    MoveNextView();
                } else if (nPostTouchPosX > m_nPreTouchPosX){
                    MovePreviousView();
                } else {
                    MoveNextView();
                }
                m_nPreTouchPosX = nPostTouchPosX;
            }
            // Returning true consumes ACTION_DOWN, which keeps the rest of the gesture, including
            // ACTION_UP, coming to this listener.
            return true;
        }
    };

    private void MoveNextView() {
        // Wraps forward: from page 3, (3 + 1) % 4 gives 0, so the indicator returns to the first
        // image.
        help_Progress = (help_Progress + 1) % 4;
        switch (help_Progress) {
            case 0: helpProgressImageView.setImageResource(R.drawable.help_progress1); break;
            case 1: helpProgressImageView.setImageResource(R.drawable.help_progress2); break;
            case 2: helpProgressImageView.setImageResource(R.drawable.help_progress3); break;
            case 3: helpProgressImageView.setImageResource(R.drawable.help_progress4); break;
        }
        // Animations are set before every flip because the two directions use opposite ones; going
        // forward, the new page slides in from the right.
        m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_right));
        m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_left));
        m_viewFlipper.showNext();
    }

    private void MovePreviousView() {
        help_Progress--;
        // Wraps backward: from page 0 the decrement gives -1, which is reset to 3.
        if (help_Progress < 0) help_Progress = 3;
        switch (help_Progress) {
            case 0: helpProgressImageView.setImageResource(R.drawable.help_progress1); break;
            case 1: helpProgressImageView.setImageResource(R.drawable.help_progress2); break;
            case 2: helpProgressImageView.setImageResource(R.drawable.help_progress3); break;
            case 3: helpProgressImageView.setImageResource(R.drawable.help_progress4); break;
        }
        m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_left));
        m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_right));
        m_viewFlipper.showPrevious();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // 레이아웃에 설정한 ImageView 리소스 아이디를 통해 오브젝트를 얻어옴
        ImageView closeImage = (ImageView) findViewById(R.id.x);
        // 얻어온 오브젝트 리스너 설정
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpProgressImageView = (ImageView) findViewById(R.id.helpProgress);
        helpProgressImageView.setOnTouchListener(MyTouchListener);
        m_viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        // Both views share one listener and one stored press position, so a swipe on either view
        // pages the same flipper.
        m_viewFlipper.setOnTouchListener(MyTouchListener);

    }
}
