/*
 * Shows a dialog in which the user crops an image that arrives as encoded bytes. onCreateDialog
 * reads the fragment arguments and decodes the "bitmap" bytes. It hands the bitmap, and the
 * width-to-height ratio when the fix flag is set, to the layout's crop view. It also wires rotate,
 * confirm and cancel. Confirm and cancel report to the OnCropListener set through setOnCropClick
 * and then dismiss the dialog, so that listener has to be set before the user presses either
 * button.
 */
package cyd.renrirel.attchphoto.cropimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;

public class CropImageDialog extends DialogFragment {

    private OnCropListener cropListener;
    private boolean crop_X_Y_RatioFix = false;
    private float cropXYratio;
    private Bitmap mBitmap;

    cropView cropView;
    public static CropImageDialog newInstance() {
        return new CropImageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        View view = View.inflate(activity, R.layout.dialog_crop_image, null);

        Bundle args = getArguments();
        // Without arguments mBitmap stays null and the ratio stays unfixed. The keys must match
        // the ones the launcher writes.
        if(args!=null) {
            crop_X_Y_RatioFix = args.getBoolean("crop_xyratio_fix");
            cropXYratio = args.getFloat("xyratio");
            byte[] cropImage_byteArray = args.getByteArray("bitmap");
            mBitmap = BitmapFactory.decodeByteArray(cropImage_byteArray, 0, cropImage_byteArray.length);
        }

        cropView = (cropView)view.findViewById(R.id.cropView);
        cropView.setImage(mBitmap);
        // The ratio is applied only when the flag is true, so cropXYratio is ignored otherwise.
        if(crop_X_Y_RatioFix) cropView.setCropXYratio(cropXYratio);

        ImageView rotateIcon = (ImageView) view.findViewById(R.id.rotateIcon);
        rotateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.rotate(90);
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the crop view's bitmap before dismiss() tears the dialog
                // down.
                cropListener.onCrop(cropView.getCropBitmap());
                dismiss();
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropListener.onCancel();
                dismiss();
            }
        });

        // setCancelable(false) stops back-press from closing the dialog. That leaves confirm and
        // cancel as the ways out, and each notifies the listener. The fragment's own flag
        // overrides the dialog's, so both are set.
        setCancelable(false);
        return new AlertDialog.Builder(activity, R.style.TransparentDialog)
                .setView(view).setCancelable(false).create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setOnCropClick(OnCropListener listener) {
        cropListener = listener;
    }

    /**
     * Confirm delivers the cropped bitmap through onCrop and cancel calls onCancel, and each is
     * followed by dismiss().
     */
    public interface OnCropListener {
        void onCrop(Bitmap bitmap);
        void onCancel();
    }
}
