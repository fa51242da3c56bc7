package app.bitmap;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the attached-image files of a memo from the app's files folder. For a memo with base name
 * "20240102" the attachment info is "20240102i.txt" and the images are "20240102i0.png",
 * "20240102i1.png", and so on.
 */
public class AttachImageFiles {
    Context mContext;

    public AttachImageFiles(Context context) {
        mContext = context;
    }

    /**
     * @param base 메모 파일의 기본 이름(확장자 앞부분)
     * @return the whole content of base + "i.txt", or null when the file is missing or unreadable
     */
    public byte[] getAttachImageFileStream(String base) {
        File infoFile = new File(mContext.getFilesDir(), base + "i.txt");
        if (!infoFile.isFile()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(infoFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Counts the attachment images that exist one after another from index 0. With i0.png and
     * i1.png present and i2.png missing the count is 2, whatever comes after the gap.
     */
    public int getAttachImageFileCount(String base) {
        File dir = mContext.getFilesDir();
        int count = 0;
        while (new File(dir, base + "i" + count + ".png").isFile()) {
            count++;
        }
        return count;
    }
}
