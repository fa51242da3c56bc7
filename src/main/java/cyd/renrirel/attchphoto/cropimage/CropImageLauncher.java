/*
 * Opens the crop dialog from the constructor. It decodes the image at imgUri in two passes, first
 * for its size and then subsampled toward the screen width, and shows a toast and stops if either
 * pass fails. The bitmap is re-encoded as PNG into the dialog's arguments with the ratio settings.
 * The dialog is then added to the activity, and its result is forwarded to the OnFinishListener
 * set through setOnFinishClick.
 */
package cyd.renrirel.attchphoto.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;

import app.bitmap.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageLauncher {

    Context mContext;
    /**
     * imageX and imageY hold the size from the bounds pass, then the decoded bitmap's size.
     */
    int imageX, imageY, WidthPixel, HeightPixel;
    OnFinishListener finishListener;

    public CropImageLauncher(Context mContext, String name, Uri imgUri, boolean cropXYratioFix, float cropXYratio){
        this.mContext = mContext;

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WidthPixel = metrics.widthPixels;
        HeightPixel = metrics.heightPixels;

        Bitmap readBitmap = readImageFile(name, imgUri);
        if(readBitmap != null){
            CropImageDialog crop = CropImageDialog.newInstance();
            Bundle extras = new Bundle();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect and the dialog decodes
            // the same pixels.
            readBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            extras.putByteArray("bitmap", byteArray);
            extras.putBoolean("crop_xyratio_fix", cropXYratioFix);
            extras.putFloat("xyratio", cropXYratio);
            crop.setArguments(extras);
            ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction().add(crop,"ShowDialogCropImage").commit();

            // Setting the listener after commit() works because the dialog uses it only on a
            // button click. The caller's finishListener must likewise be set before then.
            crop.setOnCropClick(new CropImageDialog.OnCropListener() {
                @Override
                public void onCancel() {
                    finishListener.onCancel();
                }

                @Override
                public void onCrop(Bitmap bitmap) {
                    finishListener.onFinish(bitmap);
                }
            });
        }
    }

    private void print_message(int id){
        Toast toast=Toast.makeText(mContext, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private Bitmap readImageFile(String name, Uri imgUri){
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream in = null;
        Bitmap decodedStream = null;

        // read only the image size first
        options.inJustDecodeBounds = true;
        try{
            in = mContext.getContentResolver().openInputStream(imgUri);
            // In bounds-only mode no pixels are decoded, and only outWidth and outHeight are
            // filled.
            decodedStream = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException fe){
            print_message(R.string.photoreaderror);
            return null;
        }

        imageX=options.outWidth;
        imageY=options.outHeight;

        if(imageX==0 || imageY==0){
            print_message(R.string.photoreaderror);
            return null;
        }

        // scale the longer side down to about the screen width
        options.inJustDecodeBounds = false;
        int longerSide = (imageY<imageX) ?  imageX : imageY;
        // For example, a 4000 x 3000 image on a 1080-pixel-wide screen gives 4000 / 1080 = 3.7,
        // rounded to 4, so the result is about 1000 x 750. BitmapFactory treats a result below 1
        // as 1.
        options.inSampleSize = Math.round((float)longerSide/WidthPixel);
        decodedStream = BitmapUtils.readBitmap(mContext, name, imgUri, options);
        if(decodedStream == null){
            print_message(R.string.photoreaderror);
            return null;
        }

        imageX   = decodedStream.getWidth();
        imageY = decodedStream.getHeight();

        return decodedStream;
    }

    public void setOnFinishClick(OnFinishListener listener) {
        finishListener = listener;
    }

    public interface OnFinishListener {
        void onFinish(Bitmap bitmap);
        void onCancel();
    }

}
