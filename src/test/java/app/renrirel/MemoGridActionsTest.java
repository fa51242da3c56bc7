/*
 * Drives the main memo screen under Robolectric through its actions on checked memos (delete,
 * share, send to a messenger, copy into a picked folder) and through the grid-column setting. Each
 * test calls start(), which writes three memo images, builds the activity and runs the main looper
 * so the grid is filled before any tap. The click and tap helpers perform a click and then idle,
 * so posted work and dialogs settle before assertions run. Outcomes are read from the grid
 * adapter, files in the app's files directory, database lookups, toasts, dialogs and the intents
 * recorded by the activity's shadow.
 */
package app.renrirel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's actions on checked memos, and its grid-columns setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoGridActionsTest {
    // Shown newest first: NEW at 0, MID at 1, OLD at 2.
    private static final long OLD = 1700000000000L, MID = 1700000100000L, NEW = 1700000200000L;
    /**
     * Colour of the newest memo; the share and copy tests read one pixel back and compare it to
     * this to show the exported image came from that memo.
     */
    private static final int RED = 0xFFFF0000;

    private Application app;
    /**
     * Kept so the column test can pause, stop and destroy the first activity before building a
     * second one.
     */
    private ActivityController<RenrirelActivity> controller;
    private RenrirelActivity main;
    private GridView grid;

    /**
     * Memos are written oldest first, but the grid lists newest first, so after this NEW sits at
     * child 0 and OLD at child 2.
     */
    private void start() throws Exception {
        app = TestSupport.host();
        TestSupport.writeMemo(app, OLD, 0xFF0000FF);
        TestSupport.writeMemo(app, MID, 0xFF00FF00);
        TestSupport.writeMemo(app, NEW, RED);
        controller = Robolectric.buildActivity(RenrirelActivity.class).setup();
        main = controller.get();
        grid = main.findViewById(R.id.gridview);
        idle();
        // The activity may start another screen while it launches, so the recorded starts are
        // cleared and later getNextStartedActivity calls see only what the action under test
        // started.
        shadowOf(main).clearNextStartedActivities();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 500 ms, which runs delayed posts due in that
        // window and not just those already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * The position is a child index of the grid, so it equals the adapter position only while the
     * grid is unscrolled and all three cells are laid out.
     */
    private void tap(int position) {
        grid.getChildAt(position).findViewById(R.id.imagepart).performClick();
        idle();
    }

    /**
     * Reads through the content resolver, so the URI must belong to a registered provider;
     * decodeStream gives null if the bytes are not an image.
     */
    private Bitmap open(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void menuToggleLetsTapsCheckMemosAndDeleteRemovesThemWithFilesAndRows() throws Exception {
        start();
        // An alarm row and a widget row are stored for NEW so the test can show that deleting the
        // memo also clears them.
        renrirelDB_Data alarm = new renrirelDB_Data();
        alarm.file_date = NEW;
        main.renrirelDB.accessRenrirelDBandSetAlarm(RenrirelDbHelper.INSERTDB, alarm);
        main.renrirelDB.accessWidgetData(RenrirelDbHelper.INSERTDB, 0, 7, NEW);

        click(R.id.menu_on_off_icon);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuLayout).getVisibility());
        // Taps 0, 1 and 2 check those memos, and the second tap on 2 unchecks it, which leaves NEW
        // and MID checked and gives the count of 2 in the prompt below.
        tap(0);
        tap(1);
        tap(2);
        tap(2);
        CheckBox box = grid.getChildAt(0).findViewById(R.id.checkbox);
        assertTrue(box.isShown() && box.isChecked());
        int[] menuAt = new int[2], boxAt = new int[2];
        main.findViewById(R.id.menuLayout).getLocationOnScreen(menuAt);
        box.getLocationOnScreen(boxAt);
        // Only holds after layout: the top of the first cell's checkbox must be at or below the
        // bottom edge of the menu bar.
        assertTrue("the first row lies below the menu", boxAt[1] >= menuAt[1] + main.findViewById(R.id.menuLayout).getHeight());
        assertFalse(MemoManager.isChecked(2));
        assertNull("taps check, they open nothing", shadowOf(main).getNextStartedActivity());

        click(R.id.menu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the default locale the prompt is the question text, a space, the count and then "
        // note(s)".
        assertEquals(app.getString(R.string.doyoudelete) + " 2 note(s)",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.yeBtn).performClick();
        idle();

        // After confirming, only OLD remains, and it moves to position 0.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(OLD + ".png", MemoManager.getFileName(0));
        // Besides the main image, NEW's "b" and "t" variant files must also be gone.
        for (String name : new String[]{NEW + ".png", NEW + "b.png", NEW + "t.png", MID + ".png"}) {
            assertFalse(name, new File(app.getFilesDir(), name).exists());
        }
        assertTrue(new File(app.getFilesDir(), OLD + ".png").exists());
        assertFalse(main.renrirelDB.haveAlim(NEW));
        assertFalse(main.renrirelDB.haveWidget(NEW));
    }

    @Test
    @Config(qualifiers = "ko")
    public void longPressSelectsAndDeleteAsksInKoreanOrSaysNothingIsSelected() throws Exception {
        start();
        click(R.id.menu_on_off_icon);
        // With the menu on but nothing checked, delete shows a toast and opens no dialog.
        click(R.id.menu_delete);
        assertEquals(app.getString(R.string.no_selected_memo), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The menu is switched off again so the long press below has to turn it on by itself.
        click(R.id.menu_on_off_icon);

        // A long press on cell 1 turns the menu on and checks just that memo, as the next
        // assertion confirms.
        grid.getChildAt(1).findViewById(R.id.imagepart).performLongClick();
        idle();
        assertTrue(main.isMenuOn() && MemoManager.isChecked(1) && !MemoManager.isChecked(0));
        click(R.id.menu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1" + app.getString(R.string.gae) + " " + app.getString(R.string.doyoudelete),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancelling leaves all three memos in place.
        dialog.findViewById(R.id.anioBtn).performClick();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void anAdapterBuiltWithTheMemoClickFlagShowsEachMemoInFreshAndReusedCells() throws Exception {
        start();
        // A second adapter is built apart from the grid's own one; the loop feeds the cell made
        // for position 0 back in as the reused view for position 2.
        MemoGridAdapter adapter = new MemoGridAdapter(main, true, MemoGridAdapter.MEMOJANGACTIVITY);
        View cell = null;
        for (int position : new int[]{0, 2}) {
            cell = adapter.getView(position, cell, grid);
            assertEquals(((TextView) grid.getChildAt(position).findViewById(R.id.textpart)).getText().toString(),
                    ((TextView) cell.findViewById(R.id.textpart)).getText().toString());
            ImageView image = cell.findViewById(R.id.imagepart);
            // assertSame checks identity, so the cell must show the very bitmap that MemoManager
            // holds and not a decoded copy.
            assertSame(MemoManager.getBitmap(position), ((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    @Test
    public void shareOffersTheCheckedMemoAsOneMergedPngThroughTheFileProvider() throws Exception {
        start();
        // Without the messenger its button is gone and save takes its place beside share.
        assertEquals(View.GONE, main.findViewById(R.id.katok).getVisibility());
        RelativeLayout.LayoutParams save =
                (RelativeLayout.LayoutParams) main.findViewById(R.id.save).getLayoutParams();
        // With the messenger button gone, save is laid out directly to the left of share.
        assertEquals(R.id.share, save.getRules()[RelativeLayout.LEFT_OF]);

        click(R.id.menu_on_off_icon);
        tap(0);
        // Share opens a chooser that wraps the send intent; the wrapped intent carries exactly one
        // stream URI, served under the fixed provider authority.
        click(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("cyd.memojang.provider", uris.get(0).getAuthority());
        Bitmap image = open(uris.get(0));
        // The read-back image is 200 pixels wide, and its pixel at (100, 70) matches NEW's colour.
        assertEquals(200, image.getWidth());
        assertEquals(RED, image.getPixel(100, 70));
    }

    @Test
    public void messengerButtonShowsWhenItIsInstalledAndSendsToIt() throws Exception {
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        // The package must be installed before start(), because the button's visibility is checked
        // right after the screen is built.
        shadowOf(TestSupport.host().getPackageManager()).installPackage(kakao);
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.katok).getVisibility());

        click(R.id.menu_on_off_icon);
        tap(1);
        click(R.id.katok);
        Intent send = shadowOf(main).getNextStartedActivity();
        // The send intent names the messenger package directly, so no chooser wraps it.
        assertEquals("com.kakao.talk", send.getPackage());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertNotNull(open(uris.get(0)));
    }

    /** Storage the folder picker hands out: one folder, its documents named as created. */
    public static class Folder extends DocumentsProvider {
        /**
         * Set by the test after the provider is created; document ids are resolved as file names
         * inside it.
         */
        File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // An empty cursor with one column is enough for the picker flow this class serves.
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
        }

        @Override
        public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            return queryDocument(parent, projection);
        }

        @Override
        public boolean isChildDocument(String parent, String id) {
            // Every id counts as a child of every parent, so any document under the picked tree
            // can be opened.
            return true;
        }

        @Override
        public String createDocument(String parent, String mimeType, String name) {
            // The display name is returned as the document id, so the created document is later
            // opened as dir/name.
            return name;
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            // parseMode turns mode strings such as "w" or "rw" into the flag bits that
            // ParcelFileDescriptor.open takes.
            return ParcelFileDescriptor.open(new File(dir, id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void copyOutPicksAFolderAndWritesTheCheckedMemoThereAsPng() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "app.renrirel.test.folder";
        info.exported = info.grantUriPermissions = true;
        // Both read and write are guarded by the documents-management permission, as document
        // providers are expected to be.
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Folder folder = Robolectric.buildContentProvider(Folder.class).create(info).get();
        start();
        // Set after start() because app is only assigned there.
        folder.dir = app.getCacheDir();

        click(R.id.menu_on_off_icon);
        tap(0);
        click(R.id.save);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // A result with no data intent means no folder was chosen, which yields the no-folder
        // toast.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.no_select_folder), ShadowToast.getTextOfLatestToast());

        // A tree URI under the test authority whose root document id is "picked".
        Uri tree = DocumentsContract.buildTreeDocumentUri(info.authority, "picked");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(app.getString(R.string.finish_save_memo), ShadowToast.getTextOfLatestToast());
        // The copy keeps the memo's own file name, because createDocument returns that name as the
        // id.
        Bitmap copied = BitmapFactory.decodeFile(new File(folder.dir, NEW + ".png").getPath());
        assertEquals(RED, copied.getPixel(100, 70));
    }

    @Test
    public void gridColumnsChosenInTheDrawerAreKeptAcrossARestart() throws Exception {
        start();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 1 opens the grid-columns dialog.
        drawer.performItemClick(null, 1, 1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.twoRadio).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        idle();
        assertEquals(2, grid.getNumColumns());

        // The first activity is torn down so the second one must read the column count back from
        // storage.
        controller.pause().stop().destroy();
        main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        assertEquals(2, ((GridView) main.findViewById(R.id.gridview)).getNumColumns());
        drawer = main.findViewById(R.id.left_drawer);
        TextView row = drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.draw_menu_attr);
        // Drawer row 1 shows the chosen count followed by the column word.
        assertEquals("2" + app.getString(R.string.yeol), row.getText().toString());
    }
}
