/*
 * Places one bitmap in a RelativeLayout with an outline box and delete, rotate and resize icons
 * around it, and lets the user drag, resize and rotate it. Every placement change removes a view
 * and adds it back with new LayoutParams margins, while rotation uses the view's pivot and
 * rotation properties about the image center. Touches work in two stages: the image, rotate and
 * resize listeners set touchKind on a down event and return false, then a full-size view below
 * them reads touchKind and runs the move, resize or rotate gesture until the up event clears it.
 * setEmoji or setImage must run before the other public methods, since they create the image view,
 * and the three click listeners are called without null checks, so they must be set before the
 * user touches anything.
 */
package cyd.renrirel.attchphoto.imagebox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.renrirel.R;
import app.bitmap.BitmapUtils;

import java.io.FileOutputStream;

public class EmojiImageBox{

    private Context mContext;
    private RelativeLayout imageLayout;
    /**
     * Null until setEmoji or setImage creates it, and each of those calls replaces it with a new
     * view.
     */
    private ImageView Image;


    //첨부 이미지 정보
    private float imageSizeX;
    private float imageSizeY;
    /**
     * Current unrotated size and top-left margin in pixels, kept as floats so drags and resizes
     * can carry fractions; they are truncated only when LayoutParams are built.
     */
    private float imageStartX;
    private float imageStartY;
    /**
     * Width divided by height, fixed when the image is set, so every resize keeps the starting
     * aspect.
     */
    private float XYratio;
    /**
     * Distance from the image center to the center of each corner icon: half the image diagonal
     * plus half an icon.
     */
    private float diagonal;
    /**
     * Icon side in pixels (30 dp converted), also used as the default start offset of the image.
     */
    public int iconSize;
    /**
     * Polar angle of the top-left corner seen from the center, with y pointing up, e.g. 135 for a
     * square image.
     */
    private float defaultRotateAngle;

    /**
     * Static, so the counter is shared by all boxes; each setEmoji or setImage call increments it,
     * giving every image a distinct tag.
     */
    static int tagIndex;
    public String tag;

    //이미지 크기 조절 관련 컨트롤러
    BoxControl imageBoxImage;
    /**
     * sizeX and sizeY only size the outline when the icons are re-added; moveControlIcon then lays
     * it out at the current image size.
     */
    class BoxControl
    {
        float sizeX;
        float sizeY;
        ImageView boxIcon;
    }
    SizeControl sizeImage;
    class SizeControl
    {
        float iconSizeX;
        float iconSizeY;
        /**
         * Angle of the center-to-top-right diagonal, atan(height/width) in degrees.
         */
        float criterionAngle;
        ImageView sizeIcon;
    }
    AngleControl angleImage;
    class AngleControl
    {
        float iconSizeX;
        float iconSizeY;
        float criterionAngle;
        float beforeAngle;
        ImageView angleIcon;
    }
    DeleteControl deleteImage;
    class DeleteControl
    {
        float iconSizeX;
        float iconSizeY;
        ImageView deleteIcon;
    }

    //이미지 컨트롤러 관련 변수
    View imageboxTouchView;
    private final float ICONSIZE = 30;
    /**
     * 0 when no gesture runs; a down event sets one of the constants below and the up event resets
     * it to 0.
     */
    private int touchKind;
    private final int SIZEICONCLICK = 1001;
    private final int EMOJIICONCLICK = 1002;
    private final int ANGLEICONCLICK = 1003;
    /**
     * Pixels a drag must cover on either axis before the image moves.
     */
    private final float TOUCH_TOLERANCE = 10;
    /**
     * Tracks the icons' visibility; the image touch listeners read it to decide whether a tap
     * selects the box.
     */
    private boolean controllIconIsHide = false;
    private int test_angle = 0;
    private int emojiSizeX = 100;
    private int emojiSizeY = 100;

    //상태 처리할 변수
    class MoveState{
        float moveBeforeX;
        float moveBeforeY;
    }
    /**
     * Committed rotation in degrees, counterclockwise on screen for positive values; set by
     * setEmoji, setImage and the up event of a rotate drag.
     */
    private float imageAngle = 0;
    MoveState moveImage = new MoveState();
    /**
     * Finger position at which the last resize step was applied, in touch-view coordinates.
     */
    float touchBeforeX = 0;
    float touchBeforeY = 0;

    //컨트롤 클릭 리스너
    OnDeleteClickListener deleteClickListener;
    OnSelecteClickListener selecteClickListener;
    OnNotSelecteClickListener notSelecteClickListener;

    /**
     * Only builds the four icon views; they join the layout when showControlIcon runs. The touch
     * view is added here, so it lies below the image and icons that later calls add.
     */
    public EmojiImageBox(Context context, RelativeLayout layoutView) {

        mContext = context;
        imageLayout = layoutView;

        imageBoxImage = new BoxControl();
        imageBoxImage.boxIcon = new ImageView(mContext);
        imageBoxImage.boxIcon.setImageResource(R.drawable.emoji_box);
        imageBoxImage.boxIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        sizeImage = new SizeControl();
        sizeImage.sizeIcon = new ImageView(mContext);
        sizeImage.sizeIcon.setImageResource(R.drawable.emoji_size);

        deleteImage = new DeleteControl();
        deleteImage.deleteIcon = new ImageView(mContext);
        deleteImage.deleteIcon.setImageResource(R.drawable.emoji_delete);

        angleImage = new AngleControl();
        angleImage.angleIcon = new ImageView(mContext);
        angleImage.angleIcon.setImageResource(R.drawable.emoji_rotate);

        addTouchView();
    }

    /**
     * Adds the four icons with zero margins, wires their listeners and leaves them hidden;
     * showControlIcon makes them visible and moveControlIcon positions them. Each call sets fresh
     * listeners on the same views.
     */
    private void addControlIcon(){
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams((int)imageBoxImage.sizeX, (int)imageBoxImage.sizeY);
        imageLayout.addView(imageBoxImage.boxIcon, boxParams);

        RelativeLayout.LayoutParams resizeParams = new RelativeLayout.LayoutParams((int)deleteImage.iconSizeX, (int)deleteImage.iconSizeY);
        imageLayout.addView(deleteImage.deleteIcon, resizeParams);
        deleteImage.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the image; the icons stay in the layout, hidden.
                imageLayout.removeView(Image);
                deleteClickListener.onClick(tag);
                hideControlIcon();
            }
        });

        RelativeLayout.LayoutParams angleParams = new RelativeLayout.LayoutParams((int)angleImage.iconSizeX, (int)angleImage.iconSizeY);
        imageLayout.addView(angleImage.angleIcon, angleParams);
        angleImage.angleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(touchKind == 0){
                            touchKind = ANGLEICONCLICK;
                            // A tap with no move ends the gesture at the angle it started from.
                            angleImage.beforeAngle = imageAngle;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchKind = 0;
                        break;
                }
                // Returning false leaves the down event unconsumed, so it goes on to views
                // beneath, where the touch view's listener sees touchKind and takes over the drag.
                return false;
            }
        });

        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams((int)sizeImage.iconSizeX, (int)sizeImage.iconSizeY);
        imageLayout.addView(sizeImage.sizeIcon, sizeParams);
        sizeImage.sizeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(touchKind == 0){
                            touchKind = SIZEICONCLICK;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchKind = 0;
                        break;
                }
                return false;
            }
        });

        hideControlIcon();
    }

    /**
     * The transparent view fills the whole layout and catches touches that no image or icon
     * consumed.
     */
    private void addTouchView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        imageboxTouchView = new View(mContext);
        imageLayout.addView(imageboxTouchView, params);
        setTouchViewListener();
    }

    /**
     * Example: a 100x100 px image with a 45 px icon gives sqrt(50*50 + 50*50) = 70.71, plus 22,
     * about 92.7.
     */
    private void calcDiagonal(){
        diagonal = (float)Math.sqrt((imageSizeX/2)*(imageSizeX/2)+(imageSizeY/2)*(imageSizeY/2.0));
        // iconSize / 2 is integer division, so an icon of 45 adds 22.
        diagonal = diagonal + iconSize / 2;
    }

    private float convertDpToPixel(float dp){
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160, e.g. 20 dp at 480 dpi gives 60 px.
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Re-adds the outline at the image bounds, then places each icon on a circle of radius
     * diagonal around the image center, at its corner's angle plus the rotation. Example: a 100 px
     * square at (45, 45) with 45 px icons and angle 0 puts the delete icon at 135 degrees, center
     * 95 - 65.6, minus 22.5, giving margins (6, 6).
     */
    private void moveControlIcon(float angle) {

        imageLayout.removeView(imageBoxImage.boxIcon);
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams((int)imageSizeX, (int)imageSizeY);
        boxParams.leftMargin = (int)imageStartX;
        boxParams.topMargin = (int)imageStartY;
        imageLayout.addView(imageBoxImage.boxIcon, boxParams);
        RelativeLayout.LayoutParams params;
        float iconAngle;
        float x, y;

        //delete icon move
        iconAngle = defaultRotateAngle + angle;

        imageLayout.removeView(deleteImage.deleteIcon);
        params = new RelativeLayout.LayoutParams((int)deleteImage.iconSizeX, (int)sizeImage.iconSizeY);
        // cos and sin give the offset with y pointing up, so y is subtracted from the center below
        // because screen y grows downward; half an icon is then taken off to turn the icon center
        // into its top-left margin.
        x = (float)(diagonal * Math.cos(Math.toRadians(iconAngle)));
        y = (float)(diagonal * Math.sin(Math.toRadians(iconAngle)));
        x = imageStartX + imageSizeX/2 + x;
        x = x - deleteImage.iconSizeX/2;
        y = imageStartY + imageSizeY/2 - y;
        y = y - deleteImage.iconSizeY/2;
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        imageLayout.addView(deleteImage.deleteIcon, params);

        //angle icon move
        iconAngle = 180 - defaultRotateAngle + angle;

        imageLayout.removeView(angleImage.angleIcon);
        params = new RelativeLayout.LayoutParams((int)angleImage.iconSizeX, (int)angleImage.iconSizeY);
        x = (float)(diagonal * Math.cos(Math.toRadians(iconAngle)));
        y = (float)(diagonal * Math.sin(Math.toRadians(iconAngle)));
        x = imageStartX + imageSizeX/2 + x;
        x = x - angleImage.iconSizeX/2;
        y = imageStartY + imageSizeY/2 - y;
        y = y - angleImage.iconSizeY/2;
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        imageLayout.addView(angleImage.angleIcon, params);

        //size icon move
        iconAngle = angle - (180 - defaultRotateAngle);

        imageLayout.removeView(sizeImage.sizeIcon);
        params = new RelativeLayout.LayoutParams((int)sizeImage.iconSizeX, (int)sizeImage.iconSizeY);
        x = (float)(diagonal * Math.cos(Math.toRadians(iconAngle)));
        y = (float)(diagonal * Math.sin(Math.toRadians(iconAngle)));
        x = imageStartX + imageSizeX/2 + x;
        x = x - sizeImage.iconSizeX/2;
        y = imageStartY + imageSizeY/2 - y;
        y = y - sizeImage.iconSizeY/2;
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        imageLayout.addView(sizeImage.sizeIcon, params);
    }

    /**
     * Re-adding appends the image as the last child, so after each move it is drawn above siblings
     * added earlier.
     */
    private void moveImage(float x, float y){
        imageStartX += x;
        imageStartY += y;

        imageLayout.removeView(Image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)imageSizeX, (int)imageSizeY);
        params.leftMargin = (int)imageStartX;
        params.topMargin = (int)imageStartY;
        imageLayout.addView(Image, params);
    }

    /**
     * Grows the image by x and keeps one corner fixed according to direction; returns false and
     * changes nothing when the step is refused.
     */
    private boolean resizeImage(float x, float y, int direction) {

        //to little
        if((imageSizeX + x) < convertDpToPixel(20) || (imageSizeY + y) < convertDpToPixel(20)){
            return false;
        }

        // Direction 1 keeps the top-left corner fixed, 2 the top-right, 3 the bottom-right and 4
        // the bottom-left, by moving the start by the growth on that side.
        switch (direction){
            case 1:
                imageSizeX += x;
                // Height follows x through XYratio, so y only matters in the check above; e.g.
                // XYratio 2 and x 10 turn 200x100 into 210x105.
                imageSizeY += x/XYratio;
                break;
            case 2:
                imageStartX -= x;
                imageSizeX += x;
                imageSizeY += x/XYratio;
                break;
            case 3:
                imageStartX -= x;
                imageStartY -= x/XYratio;
                imageSizeX += x;
                imageSizeY += x/XYratio;
                break;
            case 4:
                imageStartY -= x/XYratio;
                imageSizeX += x;
                imageSizeY += x/XYratio;
                break;
        }

        calcDiagonal();

        imageLayout.removeView(Image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)imageSizeX, (int)imageSizeY);
        params.leftMargin = (int)imageStartX;
        params.topMargin = (int)imageStartY;
        imageLayout.addView(Image, params);

        return true;
    }

    /**
     * Only the outline and the resize icon turn; the delete and rotate icons stay upright.
     * Example: a square (criterionAngle 45) at angle 30 gives the resize icon -30 + (45 - 50) =
     * -35 degrees.
     */
    private void rotateControlIcon(float angle){
        angle = -angle;

        // View rotation is clockwise for positive values, hence the sign flip above, matching the
        // image.
        imageBoxImage.boxIcon.setPivotX(imageSizeX / 2);
        imageBoxImage.boxIcon.setPivotY(imageSizeY / 2);
        imageBoxImage.boxIcon.setRotation(angle);

        sizeImage.sizeIcon.setPivotX(sizeImage.iconSizeX / 2);
        sizeImage.sizeIcon.setPivotY(sizeImage.iconSizeY / 2);
        sizeImage.sizeIcon.setRotation(angle + (sizeImage.criterionAngle - 50));
    }

    private void rotateImage(float angle) {
        Image.setPivotX(imageSizeX / 2);
        Image.setPivotY(imageSizeY / 2);
        // Pivot at the center, so the image turns in place around the point the icons circle.
        Image.setRotation(-angle);

        // moveImage(0, 0) only re-adds the image with its current size and margins.
        moveImage(0, 0);
    }

    /**
     * Derives the control sizes and angles from imageSizeX and imageSizeY, which must already hold
     * the new size.
     */
    private void setImageIconSize(){
        XYratio = imageSizeX / imageSizeY;

        iconSize = (int)convertDpToPixel(ICONSIZE);
        // Leaves one icon size of room above and to the left; setEmoji adds its position to this,
        // setImage overwrites it.
        imageStartX = iconSize;
        imageStartY = iconSize;

        imageBoxImage.sizeX = imageSizeX;
        imageBoxImage.sizeY = imageSizeY;

        sizeImage.iconSizeX = (int)convertDpToPixel(ICONSIZE);
        sizeImage.iconSizeY = sizeImage.iconSizeX;
        // 45 degrees for a square, about 26.6 for a 200x100 image.
        sizeImage.criterionAngle = (float)Math.toDegrees(Math.atan((imageSizeY)/(imageSizeX)));

        deleteImage.iconSizeX = (int)convertDpToPixel(ICONSIZE);
        deleteImage.iconSizeY = deleteImage.iconSizeX;

        angleImage.iconSizeX = (int)convertDpToPixel(ICONSIZE);
        angleImage.iconSizeY = angleImage.iconSizeX;
        angleImage.criterionAngle = (float)Math.toDegrees(Math.atan((imageSizeY)/(imageSizeX)));

        defaultRotateAngle = 180 - (float)Math.toDegrees(Math.atan((imageSizeY)/(imageSizeX)));


        calcDiagonal();
    }

    private void setTouchViewListener() {

        imageboxTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        touchBeforeX = event.getX();
                        touchBeforeY = event.getY();

                        // touchKind was set by the image or an icon listener on this same down
                        // event before it reached this view; if none did, the touch landed on
                        // empty space.
                        switch (touchKind){
                            case SIZEICONCLICK:
                                break;
                            case EMOJIICONCLICK:
                                moveImage.moveBeforeX = (int)event.getX();
                                moveImage.moveBeforeY = (int)event.getY();
                                break;
                            case ANGLEICONCLICK:
                                break;
                            default:
                                // Outside the image and icons: hides the controls and reports
                                // deselection, then returns false so the gesture passes on.
                                if(angleImage.angleIcon.getVisibility() == View.VISIBLE){
                                    hideControlIcon();
                                    notSelecteClickListener.onClick(tag);
                                }
                                return false;
                        }
                        // a control is being dragged, so keep receiving the gesture
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float evX = event.getX();
                        float evY = event.getY();

                        switch (touchKind){
                            case SIZEICONCLICK:
                                // Resizing waits until the finger has moved 20 px on an axis since
                                // the last applied step; touchBefore only advances when a step
                                // runs, so slow drags add up.
                                float moveX = Math.abs(evX - touchBeforeX);
                                float moveY = Math.abs(evY - touchBeforeY);
                                if(moveX>=20 || moveY>= 20) {
                                    int direction;
                                    float changeX = 0;
                                    float changeY = 0;
                                    // tempAngle tells which corner the resize icon is at, which
                                    // picks the fixed corner and the signs that make an outward
                                    // drag grow the image; e.g. a square at rotation 0 gives -45,
                                    // direction 1, and drags right or down grow it.
                                    float tempAngle = imageAngle - sizeImage.criterionAngle;
                                    //1 사분면
                                    if (tempAngle <= 0 && tempAngle > -90) {
                                        direction = 1;
                                        changeX = evX - touchBeforeX;
                                        changeY = evY - touchBeforeY;
                                        //2 사분면
                                    } else if (tempAngle <= -90 && tempAngle > -180) {
                                        direction = 2;
                                        changeX = -(evX - touchBeforeX);
                                        changeY = (evY - touchBeforeY);
                                        //3 사분면
                                    } else if ((tempAngle <= -180 && tempAngle > -270) || (tempAngle > 90 && tempAngle <= 180)) {
                                        direction = 3;
                                        changeX = -(evX - touchBeforeX);
                                        changeY = -(evY - touchBeforeY);
                                        //4 사분면
                                    } else {
                                        direction = 4;
                                        changeX = (evX - touchBeforeX);
                                        changeY = -(evY - touchBeforeY);
                                    }

                                    // Makes the two changes fit the aspect, keeping the larger
                                    // one: for 200x100 (h/w 0.5) with changeX 30 and changeY 10,
                                    // 10 / 0.5 = 20 < 30, so changeY becomes 15.
                                    if(Math.abs(changeX) > Math.abs(changeY)/(imageSizeY/imageSizeX))
                                        changeY = changeX * (imageSizeY/imageSizeX);
                                    else
                                        changeX = changeY / (imageSizeY/imageSizeX);

                                    // After a step is applied, the image is re-rotated and the
                                    // icons re-rotated and re-placed around the new size and
                                    // center.
                                    if(resizeImage(changeX, changeY, direction)) {
                                        rotateImage(imageAngle);
                                        rotateControlIcon(imageAngle);
                                        moveControlIcon(imageAngle);
                                    }

                                    touchBeforeX = evX;
                                    touchBeforeY = evY;
                                }
                                return true;
                            case EMOJIICONCLICK:
                                // Moves by the distance since the last applied point, once 10 px
                                // on an axis is reached; smaller moves add up until then.
                                float dX = Math.abs(evX - moveImage.moveBeforeX);
                                float dY = Math.abs(evY - moveImage.moveBeforeY);

                                if (dX >= TOUCH_TOLERANCE || dY >= TOUCH_TOLERANCE) {
                                    moveImage(evX - moveImage.moveBeforeX, evY - moveImage.moveBeforeY);
                                    moveControlIcon(imageAngle);
                                    moveImage.moveBeforeX = evX;
                                    moveImage.moveBeforeY = evY;
                                }
                                return true;
                            case ANGLEICONCLICK:
                                float center_X = imageStartX + imageSizeX/2;
                                float center_Y = imageStartY + imageSizeY/2;

                                // B is the finger's offset above the center with y pointing up, C
                                // its offset to the right.
                                double B = -(evY - center_Y);
                                double C = evX - center_X;
                                // Exactly above or below the center the step is skipped.
                                if(C == 0) return true;
                                float currentAngle = (float)Math.toDegrees(Math.atan(B/C));

                                // Right of the center the atan result
                                // is used as it is. Left of it, 180 is added, which turns atan's
                                // -90..90 range into a full polar angle. Subtracting
                                // criterionAngle gives 0 when the finger sits where the rotate
                                // icon rests, e.g. 45 degrees up-right of center for a square
                                // image.
                                if(C > 0){
                                    currentAngle = -(angleImage.criterionAngle - currentAngle);
                                }
                                else{
                                    // Example: a square image, finger 10 px left of and 10 px
                                    // above center: atan(10 / -10) = -45, so 180 - 45 - 45 = 90, a
                                    // quarter turn counterclockwise.
                                    currentAngle = 180 - angleImage.criterionAngle + currentAngle;
                                }
                                rotateImage(currentAngle);
                                rotateControlIcon(currentAngle);
                                moveControlIcon(currentAngle);
                                // The angle is only kept in beforeAngle here (set to imageAngle when
                                // the gesture starts); imageAngle takes it on ACTION_UP.
                                angleImage.beforeAngle = currentAngle;
                                return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        switch (touchKind){
                            case SIZEICONCLICK:
                                break;
                            case EMOJIICONCLICK:
                                break;
                            case ANGLEICONCLICK:
                                // Commits the rotation, so later resizes, moves and selections use
                                // it.
                                imageAngle = angleImage.beforeAngle;
                                break;
                        }
                        // Clearing touchKind ends every kind of gesture.
                        touchKind = 0;
                        break;
                }
                return false;
            }
        });
    }



    //사용자 사용 method
    public void clear(){
        // The icons and touch view remain in the layout; only the image leaves it.
        imageLayout.removeView(Image);
        hideControlIcon();
    }

    /**
     * During a rotate drag the shown angle is in beforeAngle; this value changes on the up event.
     */
    public float getImageAngle(){
        return imageAngle;
    }

    /**
     * Truncated to whole pixels.
     */
    public int getImageStartX(){
        return (int)imageStartX;
    }
    public int getImageStartY(){
        return (int)imageStartY;
    }

    public void hideControlIcon(){
        controllIconIsHide = true;
        // GONE keeps the icons as children of the layout but takes them out of layout and touch
        // handling.
        imageBoxImage.boxIcon.setVisibility(View.GONE);
        angleImage.angleIcon.setVisibility(View.GONE);
        sizeImage.sizeIcon.setVisibility(View.GONE);
        deleteImage.deleteIcon.setVisibility(View.GONE);
    }
    public void save(FileOutputStream out){
        // The drawable must be a BitmapDrawable, as set by setEmoji and setImage, or the cast
        // throws.
        BitmapDrawable imgDrawable = (BitmapDrawable)Image.getDrawable();
        Bitmap bitmap = imgDrawable.getBitmap();
        // Scaled to the current box size; rotation and position are not applied, so callers read
        // them through the getters.
        bitmap = BitmapUtils.resizeBitmap(bitmap, (int)(imageSizeX), (int)(imageSizeY));
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    /**
     * Order matters: showControlIcon re-adds the icons at zero margins, so rotateControlIcon and
     * moveControlIcon must follow it to place them.
     */
    public void selectImage(){
        rotateImage(imageAngle);

        showControlIcon();
        rotateControlIcon(imageAngle);
        moveControlIcon(imageAngle);
    }
    public void setEmoji(Bitmap bitmap, float pos_x, float pos_y){

        //이미지 기본 값 설정
        Image = new ImageView(mContext);
        imageAngle = 0;
        // 100 dp on each side, truncated to whole pixels.
        imageSizeX = (int)convertDpToPixel(emojiSizeX);
        imageSizeY = (int)convertDpToPixel(emojiSizeY);
        setImageIconSize();
        // The position is added to the icon-size offset set just above.
        imageStartX += pos_x;
        imageStartY += pos_y;

        // The bitmap is scaled to 1.5 times the box and a box-sized piece is cut out, centered
        // across and starting a fifth of the way down; e.g. a 300 px box scales to 450, cut at
        // (75, 90), size 300x300.
        float tempWidth = imageSizeX * 3 / 2;
        float tempHeight = imageSizeY * 3 / 2;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)tempWidth, (int)tempHeight, true);
        bitmap = Bitmap.createBitmap(bitmap, (int)(tempWidth - 2 * tempWidth/3) / 2, (int)(tempHeight - 1.8f * tempHeight/3) / 2
                , (int)(2 * tempWidth/3), (int)(2 * tempHeight/3));

        //이미지 뷰 설정
        Image.setImageBitmap(bitmap);
        // Tags run image1, image2 and so on across all boxes and are passed to every listener
        // callback.
        tagIndex++;
        Image.setTag("image"+tagIndex);
        tag = (String)Image.getTag();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)imageSizeX, (int)imageSizeY);
        params.leftMargin = (int)imageStartX;
        params.topMargin = (int)imageStartY;
        imageLayout.addView(Image, params);

        //컨트롤 설정
        resizeImage(0,0, 1);

        // The icons are re-added visible, given the box rotation and placed around the image.
        showControlIcon();
        rotateControlIcon(0);
        moveControlIcon(imageAngle);

        //이미지 선택 touch 처리
        Image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Only the first listener to see a down sets touchKind; when the controls
                        // are hidden, this tap first reports the selection and shows them.
                        if(touchKind == 0) {

                            if(controllIconIsHide){
                                selecteClickListener.onClick(tag);
                                selectImage();
                            }
                            touchKind = EMOJIICONCLICK;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchKind = 0;
                        break;
                }
                // false lets the down event reach the touch view beneath, which takes the drag as
                // a move.
                return false;
            }
        });
    }
    /**
     * Restores a box from a bitmap at its own pixel size, with the given margins and rotation,
     * without the scaling and cropping of setEmoji.
     */
    public void setImage(Bitmap bitmap, float pos_x, float pos_y, float angle){

        //이미지 기본 값 설정
        Image = new ImageView(mContext);
        imageAngle = angle;
        imageSizeX = bitmap.getWidth();
        imageSizeY = bitmap.getHeight();
        setImageIconSize();
        // Overwrites the default offset, so the position is the exact top-left margin.
        imageStartX = pos_x;
        imageStartY = pos_y;

        //이미지 뷰 설정
        Image.setImageBitmap(bitmap);
        tagIndex++;
        Image.setTag("image"+tagIndex);
        tag = (String)Image.getTag();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)imageSizeX, (int)imageSizeY);
        params.leftMargin = (int)imageStartX;
        params.topMargin = (int)imageStartY;
        imageLayout.addView(Image, params);

        //컨트롤 설정
        rotateImage(angle);
        resizeImage(0,0, 1);
        showControlIcon();
        rotateControlIcon(imageAngle);
        moveControlIcon(imageAngle);

        //이미지 선택 touch 처리
        Image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if(touchKind == 0) {

                            // The same steps as selectImage, in the same order.
                            if(controllIconIsHide){
                                selecteClickListener.onClick(tag);
                                rotateImage(imageAngle);
                                showControlIcon();
                                rotateControlIcon(imageAngle);
                                moveControlIcon(imageAngle);
                            }
                            touchKind = EMOJIICONCLICK;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchKind = 0;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The listener is called when the delete icon is clicked, after the image is removed.
     */
    public void setOnDeleteClick(OnDeleteClickListener listener){
        deleteClickListener = listener;
    }
    /**
     * The listener is called when a tap on the image selects the box while its controls are
     * hidden.
     */
    public void setOnSelecteClick(OnSelecteClickListener listener){
        selecteClickListener = listener;
    }
    /**
     * The listener is called when a touch on empty space hides visible controls.
     */
    public void setOnNotSelecteClick(OnNotSelecteClickListener listener){
        notSelecteClickListener = listener;
    }

    public void showControlIcon(){
        // Removing first matters because addView throws for a view that already has a parent.
        imageLayout.removeView(imageBoxImage.boxIcon);
        imageLayout.removeView(deleteImage.deleteIcon);
        imageLayout.removeView(angleImage.angleIcon);
        imageLayout.removeView(sizeImage.sizeIcon);
        addControlIcon();

        // addControlIcon ends by hiding the icons, so the flag and visibility have to be set
        // after it.
        controllIconIsHide = false;
        imageBoxImage.boxIcon.setVisibility(View.VISIBLE);
        angleImage.angleIcon.setVisibility(View.VISIBLE);
        sizeImage.sizeIcon.setVisibility(View.VISIBLE);
        deleteImage.deleteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Each callback receives the box's tag.
     */
    public interface OnDeleteClickListener {
        void onClick(String tag);
    }
    public interface OnSelecteClickListener {
        void onClick(String tag);
    }
    public interface OnNotSelecteClickListener {
        void onClick(String tag);
    }
}
