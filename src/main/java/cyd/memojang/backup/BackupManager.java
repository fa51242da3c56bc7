/*
 * Packs the app's memo files into a zip and sends it out, either by writing it under the app's
 * external downloads directory for sharing or by writing it into a document tree the user picked
 * through the Storage Access Framework. makefile(MAIL) writes renrirel_mail.zip, and toMail or
 * toKakao then share that file through a FileProvider Uri. toSDcard only launches the tree picker
 * with request code SDCARD, and makefile(int, Uri) writes into such a tree Uri. downloadPathString
 * is static, so each new instance sets it for every user of the class.
 */
package cyd.memojang.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.renrirel.RenrirelActivity;
import cyd.memojang.compress.Zipper;

import java.io.File;
import java.util.ArrayList;

public class BackupManager {

    public static String downloadPathString;
    /**
     * These values are both makefile selectors and activity request codes; they are instance
     * fields, so callers reach them through an instance.
     */
    final public int MAIL = 12, SDCARD = 11;
    Context mContext;
    /**
     * Used only by makefile(SDCARD); setPath must be called first. With it set to "/x" the zip
     * name becomes "/x/renrirel.zip".
     */
    String savePathString = "";

    public BackupManager(Context context) {
        mContext = context;
        File downloadPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable, so a fixed path
        // is used instead.
        downloadPathString = downloadPath != null ? downloadPath.toString() : "/data/user/0/cyd.lunarcalendar/files/";
    }

    /**
     * @param s: 파일 이름
     * @return 파일이름이 memolist 형식과 맞는지 판단하기
     */
    private boolean isMemojangfile(String s) {
        // A name passes when its first char is a digit and its last is 'g' or 't': "123.txt"
        // passes, while "memo.txt" and "12.zip" do not.
        char[] c = s.toCharArray();

        if (c[0] >= '0' && c[0] <= '9') {
            if (c[s.length() - 1] == 'g' || c[s.length() - 1] == 't')
                return true;
        }

        return false;
    }


    public void deleteBackupFile(String savelocation) {
        try {
            File file = new File(savelocation);
            // The boolean result of delete is ignored, so a missing file passes silently.
            file.delete();
        } catch (Exception e) {

        }
    }


    public void makefile(int preference) {

        String[] files = mContext.fileList();
        ArrayList<String> importFiles = new ArrayList<>();
        String zipName = "";
        // Only names in the app's private files directory that pass isMemojangfile are zipped,
        // each prefixed with RenrirelActivity.InternalMemoryPathString.
        for (int i = 0; i < files.length; i++) {
            if (isMemojangfile(files[i]))
                importFiles.add(RenrirelActivity.InternalMemoryPathString + files[i]);
        }
        // A preference other than SDCARD or MAIL leaves zipName empty, and Zipper is still called
        // with it.
        switch (preference) {
            case SDCARD:
                zipName = savePathString + "/renrirel.zip";
                break;
            case MAIL:
                zipName = downloadPathString + "/renrirel_mail.zip";
                break;
        }

        Zipper zipper = new Zipper(importFiles, zipName);
        // zip() returning false is the only failure signal shown to the user.
        if (!zipper.zip())
            Toast.makeText(mContext, "백업 파일을 만들지 못했습니다.", Toast.LENGTH_SHORT).show();
    }

    public void makefile(int preference, Uri treeUri) {

        String[] files = mContext.fileList();
        ArrayList<String> importFiles = new ArrayList<>();
        String zipName = "";
        for (int i = 0; i < files.length; i++) {
            if (isMemojangfile(files[i]))
                importFiles.add(RenrirelActivity.InternalMemoryPathString + files[i]);
        }


        // The file list is built first, but nothing is written when the tree Uri is null or cannot
        // be resolved.
        if (treeUri == null) return;
        DocumentFile parentDocument = DocumentFile.fromTreeUri(mContext, treeUri);
        if (parentDocument == null) return;

        DocumentFile zipFile = null;
        switch (preference) {
            case SDCARD:
                zipName = "renrirel.zip";
                // createFile returns null on failure, which leaves zipFile null so nothing is
                // zipped and no toast appears.
                zipFile = parentDocument.createFile("*/*", zipName);
                break;
            case MAIL:
                zipName = "renrirel_mail.zip";
                zipFile = parentDocument.createFile("*/*", zipName);
                break;
        }

        if (zipFile != null) {

            Uri zipUri = zipFile.getUri();
            // The context-based Zipper writes through the document's content Uri rather than a
            // file path.
            Zipper zipper = new Zipper(mContext);

            if (!zipper.zip(importFiles, zipUri))
                Toast.makeText(mContext, "백업 파일을 만들지 못했습니다.", Toast.LENGTH_SHORT).show();

        }

    }


    public void setPath(String s) {
        savePathString = s;
    }


    public void toKakao() {

        // Like toMail, sends the renrirel_mail.zip written by makefile(MAIL) as a content Uri
        // of the FileProvider, so that call must come first.
        Uri oneUri = FileProvider.getUriForFile(mContext, "cyd.memojang.provider",
                new File(downloadPathString, "renrirel_mail.zip"));

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("application/zip");
        sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, oneUri);
        // Restricts the share to the one package named here; startActivity throws
        // ActivityNotFoundException when it is not installed.
        sendIntent.setPackage("com.kakao.talk");

        mContext.startActivity(sendIntent);
    }


    public void toMail() {

        // Attaches the renrirel_mail.zip written by makefile(MAIL), so that call must come first.
        // The authority must match a FileProvider that covers downloadPathString.
        File file = new File(downloadPathString, "renrirel_mail.zip");
        Intent mainIntent = new Intent(Intent.ACTION_SEND);
        mainIntent.setType("*/*");

        // getUriForFile throws IllegalArgumentException if the path is outside the provider's
        // configured roots.
        Uri uri = FileProvider.getUriForFile(mContext, "cyd.memojang.provider", file);

        mainIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser below is started for a result with MAIL (12) as the request code.
        mainIntent.putExtra(Intent.EXTRA_SUBJECT, "메모장");
        mainIntent.putExtra(Intent.EXTRA_TEXT, "메모장 백업 파일을 첨부하였습니다.");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(mainIntent, "E-mail"), MAIL);
    }

    public void toSDcard() {

        // SAF로 백업할 디렉터리를 선택
        File externalStorageDir = Environment.getExternalStorageDirectory();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The picker opens at the external storage root; the chosen tree comes back to the
        // Activity under SDCARD (11).
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(externalStorageDir));
        ((Activity) mContext).startActivityForResult(intent, SDCARD);

    }

}
