/*
 * Robolectric tests that drive the launcher's backup dialog from start to finish: a mail backup
 * through a chooser, a messenger share, the file browser's name order, a backup to a picked
 * folder, and a restore from one. setUp writes three memo files and one non-memo file, then
 * registers FolderProvider over a temp folder, so the tree Uri handed back to the activity
 * resolves to real files there. openBackupDialog and click work on the activity kept in `main`,
 * which is created once and reused within a test, so a choice remembered by the dialog can be
 * checked on reopening. entries and memoFiles turn a zip and the files folder into sorted name
 * sets, so each check is one set comparison.
 */
package cyd.memojang.backup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;
import cyd.memojang.compress.Zipper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {
    /**
     * Fresh per test; `folder` is made under it and served by FolderProvider, so backups written
     * in one test never reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The host application whose files folder holds the memos written in setUp.
     */
    Application app;
    /**
     * Null at the start of each test, because JUnit builds a new instance per test;
     * openBackupDialog creates it on first use.
     */
    RenrirelActivity main;
    /**
     * Tree Uri for document "root" under authority test.folders; every picker result in these
     * tests carries it as data.
     */
    Uri tree;
    File folder;

    /**
     * A storage folder as the folder picker hands it back: a one-level document tree over a temp
     * folder, answering what DocumentsContract and DocumentFile send. (A DocumentsProvider refuses
     * the pre-O query form that Robolectric's resolver passes on.)
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * Set by setUp right after the provider is created. query and openFile both read it, so it
         * must be set before any resolver call reaches the provider.
         */
        File dir;

        @Override public boolean onCreate() { return true; }
        /**
         * A Uri whose path ends in /children gets one row per file in dir; any other Uri gets a
         * single row for its own document id. Only the id "root" is typed as a directory, and
         * every other name is reported as application/zip, even renrirel.txt. RowBuilder.add by
         * column name skips columns the projection did not ask for, so callers may request any
         * subset.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(p);
            String id = DocumentsContract.getDocumentId(uri);
            for (String n : uri.getPath().endsWith("/children") ? dir.list() : new String[]{id})
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, n).add(Document.COLUMN_DISPLAY_NAME, n)
                        .add(Document.COLUMN_MIME_TYPE, n.equals("root") ? Document.MIME_TYPE_DIR : "application/zip");
            return c;
        }
        /**
         * Answers createDocument by building a document Uri under the same tree, with the display
         * name as its id, for example renrirel.zip. No file is made here: openFile in write mode
         * creates it, because parseMode("w") includes create and truncate.
         */
        @Override public Bundle call(String method, String arg, Bundle in) {   // createDocument
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(
                    in.getParcelable(DocumentsContract.EXTRA_URI), in.getString(Document.COLUMN_DISPLAY_NAME)));
            return out;
        }
        /**
         * The document id is used directly as a file name inside dir; in read mode a missing name
         * throws FileNotFoundException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The remaining operations are not exercised by these tests and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = TestSupport.host();
        // Three memos: d takes the start value, +100000 and +200000, and stops before +300000. The
        // third one's text file is checked by name in the mail test, and the count of 3 is what
        // the restore test expects in the grid. Every memo uses colour 0xFFFF0000, which the
        // restore test reads back at pixel (50,50).
        for (long d = 1700000000000L; d < 1700000300000L; d += 100000) TestSupport.writeMemo(app, d, 0xFFFF0000);
        // The name does not start with a digit, so memoFiles leaves it out; the set equality in
        // the backup tests therefore proves it is left out of the zip.
        new FileOutputStream(new File(app.getFilesDir(), "notes.txt")).close();   // no memo file: not backed up
        folder = tmp.newFolder();
        // The authority must match the one in `tree`. dir is assigned after create() because the
        // provider builds its own instance.
        Robolectric.buildContentProvider(FolderProvider.class).create("test.folders").get().dir = folder;
        tree = DocumentsContract.buildTreeDocumentUri("test.folders", "root");
    }

    /** Starts the app and opens drawer row 4, the backup dialog. */
    private BackupDialogFragment openBackupDialog() {
        // Reusing `main` means a second call reopens the dialog in the same activity, which is
        // what lets the folder test see the remembered spinner choice.
        if (main == null) main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        // Runs the pending fragment transaction; without it findFragmentByTag would find nothing
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up under the tag "tomail"; the cast fails if another fragment holds
        // that tag.
        return (BackupDialogFragment) main.getSupportFragmentManager().findFragmentByTag("tomail");
    }

    /** Clicks a dialog button; returns the intent it started for a result. */
    private Intent click(BackupDialogFragment dialog, int button) {
        // Works on the fragment's dialogView, so the dialog must already be shown.
        dialog.dialogView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the intent off the shadow's queue, so each started intent is returned once.
        // If the button started nothing, the null result throws here.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * A TreeSet makes the comparison ignore entry order and collapses duplicate names. The try
     * block closes the caller's stream as well.
     */
    private static Set<String> entries(InputStream in) throws IOException {
        Set<String> names = new TreeSet<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    private Set<String> memoFiles() {
        Set<String> names = new TreeSet<>();
        // Memo files are told apart by a leading digit, as the timestamp names from setUp have.
        for (String n : app.fileList()) if (Character.isDigit(n.charAt(0))) names.add(n);
        return names;
    }

    @Test
    public void mailBackupAttachesZipOfMemoFilesAndDeletesItOnReturn() throws Exception {
        // The spinner starts at position 0, the mail method, so the backup button opens a chooser.
        Intent chooser = click(openBackupDialog(), R.id.backupBtn);   // method 0 by default
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the zip's Uri is that inner intent's
        // EXTRA_STREAM.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cyd.memojang.provider", stream.getAuthority());
        // The third memo from setUp is stored as its timestamp followed by k.txt.
        assertTrue(memoFiles().contains("1700000200000k.txt"));
        // Equality, not containment: the zip holds every memo file and nothing else, so notes.txt
        // is excluded.
        assertEquals(memoFiles(), entries(app.getContentResolver().openInputStream(stream)));

        // Returning from the chooser is what removes the mail zip from
        // BackupManager.downloadPathString.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(BackupManager.downloadPathString, "renrirel_mail.zip").exists());
    }

    @Test
    public void messengerShareSendsTheMailZipAsAContentUri() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A bare Activity is enough here; the launcher and the dialog are not involved.
        BackupManager backup = new BackupManager(activity);
        // makefile builds the mail zip that toKakao then shares, so the zip is made first.
        backup.makefile(backup.MAIL);
        backup.toKakao();
        Uri stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cyd.memojang.provider", stream.getAuthority());   // no file Uri, refused from Android 7
        // Reads through the content resolver, the same way a receiving app would.
        assertEquals(memoFiles(), entries(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void fileBrowserSortsANameBeforeTheLongerNamesItStarts() {
        // Each item gets the same other constructor arguments, so only the name decides the order.
        ArrayList<fileListItem> items = new ArrayList<>();
        for (String n : new String[]{"renrirel_10.zip", "renrirel_1", "renrirel_1.zip", "renrirel"})
            items.add(new fileListItem(1, n, "image", "title"));
        // The comparator is a field of the activity, so an activity has to be set up to reach it.
        Collections.sort(items, Robolectric.setupActivity(fileListActivity.class).comparatorFileList);
        StringBuilder names = new StringBuilder();
        for (fileListItem item : items) names.append(item.filenameString).append(' ');
        // A name that starts a longer one comes first (renrirel before renrirel_1, renrirel_1
        // before renrirel_1.zip). The zips then compare by character: '.' is below '0', so
        // renrirel_1.zip precedes renrirel_10.zip.
        assertEquals("renrirel renrirel_1 renrirel_1.zip renrirel_10.zip ", names.toString());
    }

    @Test
    public void folderBackupWritesRenrirelZipAndTheMethodIsRemembered() throws Exception {
        BackupDialogFragment dialog = openBackupDialog();
        ((Spinner) dialog.dialogView.findViewById(R.id.sendSpinner)).setSelection(1);
        // Lets the spinner's selection callback run, so the button label and help text update
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.backup_sdcard),
                ((Button) dialog.dialogView.findViewById(R.id.backupBtn)).getText().toString());
        // The help3 text is hidden in folder mode.
        assertEquals(View.GONE, dialog.dialogView.findViewById(R.id.help3).getVisibility());
        Button backup = dialog.dialogView.findViewById(R.id.backupBtn), restore = dialog.dialogView.findViewById(R.id.restoreBtn);
        // Both buttons must share top and height, and the backup button's longer folder label must
        // still fit on one line, as the restore button's does.
        assertEquals("the buttons line up, one line each", restore.getTop() + "/" + restore.getHeight() + "/1",
                backup.getTop() + "/" + backup.getHeight() + "/" + backup.getLineCount());
        Intent picker = click(dialog, R.id.backupBtn);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // Handing back the tree Uri triggers the write: the app creates renrirel.zip through
        // FolderProvider.call and fills it through openFile.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(app.getString(R.string.finish_save_memo), ShadowToast.getTextOfLatestToast());
        // Read straight from the temp folder, proving the bytes passed through the provider into a
        // real file.
        assertEquals(memoFiles(), entries(new FileInputStream(new File(folder, "renrirel.zip"))));

        // Same activity, new dialog: position 1 is restored, so the method choice outlives the
        // dialog.
        BackupDialogFragment again = openBackupDialog();
        assertEquals(1, ((Spinner) again.dialogView.findViewById(R.id.sendSpinner)).getSelectedItemPosition());
    }

    @Test
    public void restoreUnpacksTheBackupInTheFolderAndReloadsTheGrid() throws Exception {
        // The three memo files from setUp, without notes.txt.
        Set<String> saved = memoFiles();
        ArrayList<String> paths = new ArrayList<>();
        for (String n : saved) paths.add(app.getFilesDir() + "/" + n);
        // Builds the backup with Zipper itself, under the name renrirel_1.zip in the picked
        // folder.
        assertTrue(new Zipper(paths, folder + "/renrirel_1.zip").zip());
        // An empty renrirel.txt sits next to the zip; FolderProvider types it as zip too, and the
        // restore must still succeed.
        new FileOutputStream(new File(folder, "renrirel.txt")).close();
        // With the memos deleted, only the restore can bring them back.
        for (String n : saved) app.deleteFile(n);

        Intent picker = click(openBackupDialog(), R.id.restoreBtn);
        GridView grid = main.findViewById(R.id.gridview);
        // The grid is empty before the restore, so the count of 3 checked below comes from the
        // restore.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // The unpack and grid reload finish only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // containsAll rather than equality: the files folder also holds notes.txt.
        assertTrue(memoFiles().containsAll(saved));
        assertEquals(3, grid.getAdapter().getCount());

        // The newest memo opens in the editor with its red drawing.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.textpart).performClick();
        // Tapping the text part starts the editor for a result; TestSupport.editor builds it from
        // that intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        newMemoActivity editor = TestSupport.editor(open);
        // The drawing written by setUp in 0xFFFF0000 survives the zip round trip.
        assertEquals(0xFFFF0000, editor.mmj.getBitmap().getPixel(50, 50));
    }

    @Test
    public void restoreFromAFolderWithoutAReadableBackupSaysSo() throws Exception {
        // backup.zip lacks the renrirel_ prefix and renrirel_a.txt lacks the .zip ending; the test
        // expects neither to count as a backup.
        new FileOutputStream(new File(folder, "backup.zip")).close();
        new FileOutputStream(new File(folder, "renrirel_a.txt")).close();
        Intent picker = click(openBackupDialog(), R.id.restoreBtn);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Compared against the literal text, not a string resource.
        assertEquals("백업 파일이 없습니다.", ShadowToast.getTextOfLatestToast());

        // Now a file with a backup's name exists but holds no zip data, so the failure changes
        // from "no backup" to "cannot read".
        Files.write(new File(folder, "renrirel_b.zip").toPath(), "not a zip".getBytes());
        // The same picker intent is answered a second time; the app handles the new folder
        // contents on each result.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(app.getString(R.string.not_read_file), ShadowToast.getTextOfLatestToast());
    }
}
