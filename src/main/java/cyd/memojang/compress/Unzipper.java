package cyd.memojang.compress;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip read through the content resolver. Every file entry is written under its bare
 * name into the target folder; folders inside the zip are flattened, and an existing file with
 * the same name is replaced.
 */
public class Unzipper {
    private Context mContext;

    public Unzipper(Context context) {
        mContext = context;
    }

    /**
     * @param destDir 압축을 풀 폴더 (the app's files folder)
     * @param zipUri  the zip document
     * @return false when the zip can't be read, holds no file, or a file can't be written
     */
    public boolean unzip(String destDir, Uri zipUri) {
        if (destDir == null || zipUri == null) return false;
        InputStream in;
        try {
            in = mContext.getContentResolver().openInputStream(zipUri);
        } catch (IOException | SecurityException e) {
            return false;
        }
        if (in == null) return false;

        ZipInputStream zis = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        int files = 0;
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the last part of the entry name is kept, so no entry can leave destDir.
                String name = new File(entry.getName()).getName();
                if (name.length() == 0) continue;
                OutputStream out = new FileOutputStream(new File(destDir, name));
                try {
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                files++;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                zis.close();
            } catch (IOException ignored) {
            }
        }
        return files > 0;
    }
}
