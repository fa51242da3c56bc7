package cyd.memojang.compress;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip. Each file is stored under its bare name, without its folder, so the
 * zip unpacks straight into the files folder.
 */
public class Zipper {
    private ArrayList<String> mPaths;
    private String mZipPath;
    private Context mContext;

    public Zipper(ArrayList<String> paths, String zipPath) {
        mPaths = paths;
        mZipPath = zipPath;
    }

    public Zipper(Context context) {
        mContext = context;
    }

    /**
     * Writes the files given to the constructor into the zip file at its path.
     *
     * @return false when a file can't be read or the zip can't be written
     */
    public boolean zip() {
        if (mPaths == null || mZipPath == null) return false;
        try {
            return writeZip(mPaths, new FileOutputStream(mZipPath));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the files into the document at zipUri through the content resolver.
     *
     * @return false when the document can't be opened or a file can't be written
     */
    public boolean zip(ArrayList<String> paths, Uri zipUri) {
        if (mContext == null || paths == null || zipUri == null) return false;
        OutputStream out;
        try {
            out = mContext.getContentResolver().openOutputStream(zipUri);
        } catch (IOException | SecurityException e) {
            return false;
        }
        if (out == null) return false;
        return writeZip(paths, out);
    }

    // Closes out in every case.
    private boolean writeZip(ArrayList<String> paths, OutputStream out) {
        ZipOutputStream zos = new ZipOutputStream(out);
        byte[] buffer = new byte[8192];
        try {
            for (String path : paths) {
                File file = new File(path);
                InputStream in = new FileInputStream(file);
                try {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, read);
                    }
                    zos.closeEntry();
                } finally {
                    in.close();
                }
            }
            zos.close();
            return true;
        } catch (IOException e) {
            try {
                zos.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }
}
