/*
 * Builds composite memo images from layer files in the app's files directory and trims blank space
 * at their bottom. The layer files are named after the main file's base name: a background
 * "<base>b.png", attached images "<base>i<n>.png", the main file itself, and a top layer
 * "<base>t.png". getOverlayBitmap draws these at a reduced scale, either for a widget or to save
 * as "<base>s.png". joinImage draws them at full size, crops empty rows at the bottom and saves
 * "<base>j.png". Smaller helpers crop, scale, rotate, merge two bitmaps and decode from a path or
 * a content Uri.
 */
package app.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import app.renrirel.RenrirelActivity;
import app.renrirel.R;
import app.renrirel.MemoManager;
import app.renrirel.newMemoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Opaque light grey used to fill every composite before any layer is drawn; joinImage treats
     * pixels of exactly this value as empty when it looks for the last used row.
     */
    private static int backColor = 0xfff4f4f4;

    public BitmapUtils() {
    }

    /**
     * ビットマップファイルをのクロッピング
     *
     * @param b       クロッピングするビットマップ
     * @param startX  始点のX座標
     * @param startY  始点のY座標
     * @param width   幅
     * @param height  高さ
     * @return クロッピングされたビットマップ
     */
    public static Bitmap cropBitmap(Bitmap b, int startX, int startY, int width, final int height) {
        // A null source gives null, and a requested size larger than the source in either
        // dimension returns the source itself rather than a copy.
        if (b == null) return null;

        Bitmap bitmap;

        if (width > b.getWidth() || height > b.getHeight()) {
            return b;  //original画像をreturn
        }

        // startX plus width and startY plus height must stay inside the source, because
        // createBitmap throws IllegalArgumentException otherwise.
        bitmap = Bitmap.createBitmap(b, startX, startY, width, height);

        return bitmap;
    }

    /**
     * 画像を屑すに焼き込むとき、縦サイズを取得する
     *
     * @param context コンテキスト
     * @return -1は縦にカットする意味
     */
    public static int getMergeImageHeight(Context context) {
        // The context must be a newMemoActivity, because the layers and the HeightPixel threshold
        // are read from its fields.
        newMemoActivity parentActivity = (newMemoActivity) context;

        /* 操作用レイヤー（画像かテキスト） */
        Bitmap opeBitmap = Bitmap.createBitmap(parentActivity.mmj.getBitmap());
        Canvas canvas = new Canvas(opeBitmap);
        canvas.drawBitmap(parentActivity.customEditTextView.getBitmap(), 0, 0, null);
        canvas.drawBitmap(parentActivity.imageBoxLayoutView.getBitmap(), 0, 0, null);

        // Only a composite taller than HeightPixel is scanned; otherwise the method goes straight
        // to -1.
        if (opeBitmap.getHeight() > parentActivity.HeightPixel) {
            // The 20 dp margin kept below the last used row, converted to pixels, for example 40
            // px at density 2.0.
            int buffer_pixel = (int) (context.getResources().getDisplayMetrics().density * 20);
            int i, j;

            // Scans from the bottom row upward, testing every second row and every second column,
            // and stops at the first row with a pixel whose value is not zero.
            for (i = opeBitmap.getHeight() - 1; i >= 0; i -= 2) {
                boolean isDataArea = false;
                for (j = 0; j < opeBitmap.getWidth(); ) {
                    if (opeBitmap.getPixel(j, i) != 0) {
                        isDataArea = true;
                        break;
                    }
                    j += 2;
                }

                if (isDataArea) {
                    // Example with height 3000 and HeightPixel 1920: last used row 1000 gives
                    // 1040, which is raised to 1920; row 2000 gives 2040; row 2980 gives 3020,
                    // which is not below 3000, so the result is -1.
                    return ((i + buffer_pixel) < opeBitmap.getHeight()) ? (((i + buffer_pixel) < parentActivity.HeightPixel) ? (int) parentActivity.HeightPixel : (i + buffer_pixel)) : -1;
                }
            }
        }

        // -1 is also the result when the composite is not taller than HeightPixel or when no
        // tested pixel is non-zero.
        return -1;
    }

    /**
     * Widgetに対応している画像をファイルから取得する。
     *
     * @param fileName イメージファイルの名前
     * @param context  参照するアプリケーションのコンテキスト
     * @param div      縮小するときの比率（2なら縦横それぞれ半分）
     * @return 屑スファイル
     */
    public static Bitmap getOverlayBitmapForWidget(String fileName, Context context, int div) {
        String cDir = context.getFilesDir().getAbsolutePath() + "/";

        // Returns null when the main file is missing; otherwise the composite is built with
        // forWidget set, so nothing is written to disk.
        if (new File(cDir + fileName).exists()) {
            return getOverlayBitmap(fileName, context, div, true);
        } else {
            return null;
        }
    }

    public static boolean isBitmapForWidget(Context context, String fileName) {
        String cDir = context.getFilesDir().getAbsolutePath() + "/";

        if (new File(cDir + fileName).exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ファイルから画像を取得する。
     *
     * @param fileName イメージファイルの名前
     * @param context  参照するアプリケーションのコンテキスト
     * @param div      縮小するときの比率（2なら縦横それぞれ半分）
     * @return 屑スファイル
     */
    public static Bitmap getOverlayBitmap(String fileName, Context context, int div, boolean forWidget) {
        byte[] fileStreamBA;
        Bitmap backBitmap = null;
        Bitmap fileBitmap = null;
        Bitmap thumbBitmap = null;
        Bitmap memoBitmap = null;
        int images = 0;
        Bitmap[] imageBitmap = null;
        int[] imageDtX = null, imageDtY = null;
        float[] imageRotate = null;
        int kIdx = 0, iCnt = 0;

        AttachImageFiles attachImageFiles;
        String cDir = context.getFilesDir().getAbsolutePath() + "/";
        String baseName = "";

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inSampleSize = div;

        //fileNameからスペルの名前を抽出(.以前)
        char[] name_str = fileName.toCharArray();

        // Takes the text before the last dot, so "memo3.png" gives "memo3" and the background
        // becomes "memo3b.png". A name with no dot, or with a dot only at index 0, leaves baseName
        // empty.
        for (int i = name_str.length - 1; i > 0; i--) {
            if (name_str[i] == '.') {
                baseName = fileName.substring(0, i);
                break;
            }
        }

        /* MainActivityのイメージファイル */
        fileBitmap = BitmapFactory.decodeFile(cDir + fileName, ops);

        /* 背景イメージ */
        backBitmap = BitmapFactory.decodeFile(cDir + baseName + "b.png", ops);

        // Without a saved background the hanji1 drawable is used, and this resource bitmap is not
        // reduced by div.
        if (backBitmap == null) {
            BitmapDrawable backDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.hanji1);
            if (backDrawable != null) {
                backBitmap = backDrawable.getBitmap();
            }
        }

        /* Thumnail */
        thumbBitmap = BitmapFactory.decodeFile(cDir + baseName + "t.png", ops);

        /* 添付イメージ */
        attachImageFiles = new AttachImageFiles(context);

        fileStreamBA = attachImageFiles.getAttachImageFileStream(baseName);
        images = attachImageFiles.getAttachImageFileCount(baseName);
        if (images > 0) {
            imageBitmap = new Bitmap[images];
            imageDtX = new int[images];
            imageDtY = new int[images];
            imageRotate = new float[images];
        }

        // The first 4 bytes of the stream are skipped. Each decoded attachment then reads 12
        // bytes: the x offset, the y offset and the rotation. When every earlier image decodes,
        // image 2 starts at 4 + 12 × 2 = 28.
        kIdx = 4;
        for (iCnt = 0; iCnt < images; iCnt++) {
            imageBitmap[iCnt] = BitmapFactory.decodeFile(cDir + baseName + "i" + iCnt + ".png", ops);

            // A record is read only when the image file decodes.
            if (imageBitmap[iCnt] != null) {
                byte[] tmpByte = new byte[4];
                tmpByte[0] = fileStreamBA[kIdx++];
                tmpByte[1] = fileStreamBA[kIdx++];
                tmpByte[2] = fileStreamBA[kIdx++];
                tmpByte[3] = fileStreamBA[kIdx++];
                imageDtX[iCnt] = RenrirelActivity.bytesToInt(tmpByte);
                tmpByte[0] = fileStreamBA[kIdx++];
                tmpByte[1] = fileStreamBA[kIdx++];
                tmpByte[2] = fileStreamBA[kIdx++];
                tmpByte[3] = fileStreamBA[kIdx++];
                imageDtY[iCnt] = RenrirelActivity.bytesToInt(tmpByte);
                tmpByte[0] = fileStreamBA[kIdx++];
                tmpByte[1] = fileStreamBA[kIdx++];
                tmpByte[2] = fileStreamBA[kIdx++];
                tmpByte[3] = fileStreamBA[kIdx++];
                imageRotate[iCnt] = RenrirelActivity.byteArrayToFloat(tmpByte);
            }
        }

        /* Memoイメージを作る */
        if (forWidget && fileBitmap != null) {
            // For a widget, the canvas takes the decoded main image's size. Otherwise, or when the
            // main image is missing, the screen size is divided by div, so 1080×1920 with div 2
            // gives 540×960.
            memoBitmap = Bitmap.createBitmap(fileBitmap.getWidth(), fileBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            memoBitmap = Bitmap.createBitmap(metrics.widthPixels / div, metrics.heightPixels / div, Bitmap.Config.ARGB_8888);
        }

        /* 全レイヤーをレイヤー結合 */
        if (memoBitmap != null) {
            Canvas memoBitmapCanvas = new Canvas(memoBitmap);

            // Drawing order sets the stacking: fill colour, background, attachments, main image,
            // then the top layer, and each later layer covers the earlier ones.
            memoBitmapCanvas.drawColor(backColor);
            if (backBitmap != null)
                memoBitmapCanvas.drawBitmap(backBitmap, 0, 0, null);

            if (imageBitmap != null && imageBitmap.length > 0) {
                for (int j = 0; j < imageBitmap.length; j++) {
                    if (imageBitmap[j] != null) {
                        // save and restore limit each attachment's translate and rotate to that
                        // image. The rotation is negated and pivots on the image's centre once it
                        // has been moved to its offset.
                        memoBitmapCanvas.save();
                        memoBitmapCanvas.translate(imageDtX[j] / div, imageDtY[j] / div);
                        memoBitmapCanvas.rotate(-imageRotate[j], imageBitmap[j].getWidth() / 2, imageBitmap[j].getHeight() / 2);
                        memoBitmapCanvas.drawBitmap(imageBitmap[j], 0, 0, null);
                        memoBitmapCanvas.restore();
                    }
                }
            }

            if (fileBitmap != null)
                memoBitmapCanvas.drawBitmap(fileBitmap, 0, 0, null);

            if (thumbBitmap != null)
                memoBitmapCanvas.drawBitmap(thumbBitmap, 0, 0, null);

            // The non-widget path writes the composite as "<base>s.png" and still returns it; a
            // write failure is only printed.
            if (!forWidget) {
                fileName = cDir + baseName + "s.png";

                try {
                    FileOutputStream fos = new FileOutputStream(fileName);

                    memoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException s) {
                    s.printStackTrace();
                }
            }
        }

        return memoBitmap;
    }

    public static String joinImage(Context context, int fileID, float HeightPixel) {
        int i, j;
        byte[] fileStreamBA;
        AttachImageFiles attachImageFiles = null;
        BitmapFactory.Options options;
        Bitmap bitmap = null;
        Bitmap joinBitmap;
        Bitmap imageBitmap;

        String cDir;
        cDir = context.getFilesDir().getAbsolutePath() + "/";

        /* ファイルの大きさを取得 */
        options = new BitmapFactory.Options();
        // Only the bounds of the main file are read here to size the canvas, so the main file must
        // be decodable for createBitmap to receive a valid size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cDir + MemoManager.getFileName(fileID), options);

        joinBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        Canvas joinBitmapCanvas = new Canvas(joinBitmap);
        joinBitmapCanvas.drawColor(backColor);

        //fileNameからスペルの名前を抽出(.以前)
        String baseName = "";
        char[] name_str = MemoManager.getFileName(fileID).toCharArray();

        for (i = name_str.length - 1; i > 0; i--) {
            if (name_str[i] == '.') {
                baseName = MemoManager.getFileName(fileID).substring(0, i);
                break;
            }
        }

        /* 背景イメージ */
        bitmap = BitmapFactory.decodeFile(cDir + baseName + "b.png");
        if (bitmap != null) {
            joinBitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        }

        /* 添付イメージを取得 */
        attachImageFiles = new AttachImageFiles(context);
        fileStreamBA = attachImageFiles.getAttachImageFileStream(baseName);
        int index = 4, images;
        images = attachImageFiles.getAttachImageFileCount(baseName);

        for (i = 0; i < images; i++) {
            try {
                imageBitmap = BitmapFactory.decodeFile(cDir + baseName + "i" + i + ".png");

            } catch (OutOfMemoryError e) {
                // On running out of memory, a toast is shown and no further attachments are added;
                // the layers drawn so far are kept.
                print_message(context, R.string.outofmemory);
                break;
            }

            if (imageBitmap != null) {
                byte[] tmpByte = new byte[4];
                tmpByte[0] = fileStreamBA[index++];
                tmpByte[1] = fileStreamBA[index++];
                tmpByte[2] = fileStreamBA[index++];
                tmpByte[3] = fileStreamBA[index++];
                int imageDtX = RenrirelActivity.bytesToInt(tmpByte);
                tmpByte[0] = fileStreamBA[index++];
                tmpByte[1] = fileStreamBA[index++];
                tmpByte[2] = fileStreamBA[index++];
                tmpByte[3] = fileStreamBA[index++];
                int imageDtY = RenrirelActivity.bytesToInt(tmpByte);
                tmpByte[0] = fileStreamBA[index++];
                tmpByte[1] = fileStreamBA[index++];
                tmpByte[2] = fileStreamBA[index++];
                tmpByte[3] = fileStreamBA[index++];
                float imageRotate = RenrirelActivity.byteArrayToFloat(tmpByte);

                joinBitmapCanvas.save();
                joinBitmapCanvas.translate(imageDtX, imageDtY);
                joinBitmapCanvas.rotate(-imageRotate, imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2);
                joinBitmapCanvas.drawBitmap(imageBitmap, 0, 0, null);
                joinBitmapCanvas.restore();
            }
        }

        /* メインイメージ */
        bitmap = BitmapFactory.decodeFile(cDir + MemoManager.getFileName(fileID));
        if (bitmap != null) {
            joinBitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        }

        /* 最上位レイヤー */
        bitmap = BitmapFactory.decodeFile(cDir + baseName + "t.png");
        if (bitmap != null) {
            joinBitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        }

        // Unlike getMergeImageHeight, every row and column is checked, a pixel counts when it
        // differs from backColor, and there is no lower bound of HeightPixel. Example: height
        // 2400, last used row 1500 and density 3 crop the image to 1560 rows.
        if (joinBitmap.getHeight() > HeightPixel) {
            int buffer_pixel = (int) (context.getResources().getDisplayMetrics().density * 20);
            boolean isDataArea = false;

            for (i = joinBitmap.getHeight() - 1; i >= 0; i--) {
                for (j = 0; j < joinBitmap.getWidth(); j++) {
                    if (joinBitmap.getPixel(j, i) != backColor) {
                        isDataArea = true;
                        break;
                    }
                }

                if (isDataArea == true) {
                    // When the margin would reach the bottom edge, the image is left uncropped.
                    if ((i + buffer_pixel) < joinBitmap.getHeight()) {
                        joinBitmap = BitmapUtils.cropBitmap(joinBitmap, 0, 0, joinBitmap.getWidth(), (i + buffer_pixel));
                    }
                    break;
                }
            }
        }

        /* ファイルにJoin String を書き込む */
        String fileName = "";

        //fileNameからスペルの名前を抽出(.以前)
        name_str = MemoManager.getFileName(fileID).toCharArray();

        // Scans by i - 1, so a dot at index 0 also counts here. The name built below is
        // "<base>j.png", stored relative to the files directory.
        for (i = name_str.length; i > 0; i--) {
            if (name_str[i - 1] == '.') {
                fileName = MemoManager.getFileName(fileID).substring(0, i - 1);
                break;
            }
        }

        fileName = fileName + "j.png";

        // Any earlier join file is removed before the new one is written in private mode; the
        // return value is that name, or null if writing failed.
        context.deleteFile(fileName);

        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            joinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException s) {
            s.printStackTrace();
            fileName = null;
        }

        return fileName;
    }

    /**
     * The overlay is drawn first and the base on top of it, so the overlay shows only through
     * transparent base pixels. The result has the base's size and config, and is null if either
     * input is null.
     */
    public static Bitmap mergeBitmap(Bitmap baseBmp, Bitmap overlayBmp) {
        Bitmap bmOverlay = null;
        Canvas canvas;

        if (baseBmp != null && overlayBmp != null) {
            bmOverlay = Bitmap.createBitmap(baseBmp.getWidth(), baseBmp.getHeight(), baseBmp.getConfig());
            canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(overlayBmp, 0, 0, null);
            canvas.drawBitmap(baseBmp, 0, 0, null);
        }

        return bmOverlay;
    }

    /**
     * Same composition as mergeBitmap, wrapped in a BitmapDrawable; null when either input is
     * null.
     */
    public static Drawable mergeBitmapToDrawable(Resources resources, Bitmap baseBmp, Bitmap overlayBmp) {
        Bitmap bmOverlay = null;
        Canvas canvas;

        if (baseBmp != null && overlayBmp != null) {
            bmOverlay = Bitmap.createBitmap(baseBmp.getWidth(), baseBmp.getHeight(), baseBmp.getConfig());
            canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(overlayBmp, 0, 0, null);
            canvas.drawBitmap(baseBmp, 0, 0, null);

            return new BitmapDrawable(resources, bmOverlay);
        }

        return null;
    }

    private static void print_message(Context context, int resId) {
        Toast toast;
        // Short toast centred on screen, used by joinImage for its out-of-memory message.
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * ビットマップデコードのtry catchがあること
     *
     * @param context Context
     * @param newFile String
     * @param newUri  Uri
     * @param ops     Options
     */
    public static Bitmap readBitmap(Context context, String newFile, Uri newUri, BitmapFactory.Options ops) {
        ParcelFileDescriptor parcelFd = null;
        Bitmap bmp = null;

        // A null or empty Uri decodes newFile from its path; otherwise the image is read through
        // the content resolver.
        if (newUri == null || newUri.toString().equals("")) {
            bmp = BitmapFactory.decodeFile(newFile, ops);
        } else {
            try {
                parcelFd = context.getContentResolver().openFileDescriptor(newUri, "r");
                if (parcelFd != null)
                    bmp = BitmapFactory.decodeFileDescriptor(parcelFd.getFileDescriptor(), null, ops);
            } catch (IOException | java.lang.SecurityException ioe) {
            } finally {
                // The descriptor is closed in finally whether or not decoding succeeded.
                try {
                    if (parcelFd != null) {
                        parcelFd.close();
                    }
                } catch (IOException | java.lang.SecurityException ioe) {
                }
            }
        }

        return bmp;
    }

    /**
     * リサイズ処理
     *
     * @param srcBmp 対象ビットマップイメージ
     * @param width  幅
     * @param height 高さ
     * @return 処理後ビットマップ（失敗時は元のビットマップ）
     */
    public static Bitmap resizeBitmap(Bitmap srcBmp, int width, int height) {
        Bitmap dstBmp = srcBmp;

        // Null input or a width or height of zero or less gives null.
        if (srcBmp == null)
            return null;
        if (width <= 0 || height <= 0)
            return null;

        // If scaling throws IllegalArgumentException or runs out of memory, the unscaled source is
        // returned.
        try {
            dstBmp = Bitmap.createScaledBitmap(srcBmp, width, height, true);
        } catch (IllegalArgumentException iae) {
        } catch (OutOfMemoryError oome) {
        }

        return dstBmp;
    }

    /**
     * @param srcBmp 対象ビットマップイメージ
     * @param degree 角度指定
     * @return 処理後ビットマップ
     */
    public static Bitmap rotateBitmap(Bitmap srcBmp, float degree) {
        if (srcBmp == null)
            return null;

		/* 回転後の角度でビットマップを回転する */
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        // Marks the caller's bitmap as having alpha, so the corners uncovered by rotation can be
        // transparent rather than filled.
        srcBmp.setHasAlpha(true);
        // The result is sized to the rotated bounding box with filtering, so 100×50 rotated by 90
        // degrees comes out as 50×100.
        srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                srcBmp.getHeight(), mtx, true);

        return srcBmp;
    }
}
