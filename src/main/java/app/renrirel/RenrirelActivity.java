/*
 * Runs the main memo screen. It loads memos through MemoManager into a grid and opens a slide-in
 * menu whose buttons act on the checked memos: delete, share, send to one app, save to a chosen
 * folder, set an alarm or pin a home-screen widget. MemoManager's static memo list and check flags
 * are shared by every handler. memoGridAdapter.selectedMemoPosition carries the chosen memo from
 * setAlarm into the alarm dialogs and their callbacks. renrirelDB holds each memo's alarm and
 * widget rows, keyed by the memo date. onActivityResult and onRequestPermissionsResult finish the
 * flows that the click handlers begin.
 */
package app.renrirel;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.renrirel.alim.AlarmConfigDialog;
import app.renrirel.alim.AlarmPermissionDialog;
import app.renrirel.alim.AlimOptionDialog;
import app.renrirel.alim.AlimPreferences;
import app.renrirel.alim.AlimTimeDialog;
import app.renrirel.alim.alimActivity;
import app.renrirel.showdialog.DeleteMemoDialog;
import app.renrirel.showdialog.FunctionSelectListener;
import app.renrirel.showdialog.GridColumnsDialog;
import cyd.renrirel.attchphoto.imagebox.EmojiImageBox;
import cyd.memojang.backup.BackupDialogFragment;
import cyd.memojang.backup.BackupManager;
import cyd.memojang.compress.Unzipper;
import cyd.renrirel.firebase.FirebaseLogger;
import cyd.renrirel.help.helpActivity;
import cyd.renrirel.navigation.NavigationAdapter;
import cyd.renrirel.password.LockPreferences;
import cyd.renrirel.password.LockUpDialog;
import cyd.renrirel.password.PasswordFile;
import cyd.renrirel.password.lockActivity;
import cyd.renrirel.widget.add23Widget;
import cyd.renrirel.widget.renrirel23WidgetProvider;
import app.bitmap.AttachImageFiles;
import app.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The listener interfaces are how the dialogs report back. Delete confirmation arrives in
 * deleteMemo, chosen alarm times in setAlimTime, alarm option choices in changeAlim and
 * selectFunction, the grid size in changeGridNumColumns, and the end of the notification
 * permission dialog in dialogEnableNotificationClose.
 */
public class RenrirelActivity extends FragmentActivity implements FunctionSelectListener,
        AlimTimeDialog.OnAlimTimeSetListener,
        GridColumnsDialog.OnColumnsChangedListener,
        DeleteMemoDialog.DeleteMemoListener,
        AlimOptionDialog.OnAlimChangeListener,
        AlarmPermissionDialog.NotificationCloseListener {
    /**
     * Ad unit that loadBanner sets on each new AdView before it requests an ad.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Request code used by openMemo when an existing memo is opened for editing; its result only
     * refreshes the grid.
     */
    private static final int MODIFYMEMO = 10002;
    /**
     * Permission request codes. onRequestPermissionsResult maps each one back to the action that
     * asked for storage access: backup dialog, folder creation, new handwriting memo, new text
     * memo or new photo memo.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 114;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_CREATE = 115;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_NEWMEMO = 113;

    private static final int MY_PERMISSIONS_REQUEST_STORAGE_NEWTEXTMEMO = 117;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_PHOTO = 112;
    private static final int PHOTO_BACKGROUND = 2;
    /**
     * onActivityResult handles this code by reading the picked ringtone URI and handing it to
     * dialogConfigAlim.
     */
    public static final int SELECT_ALIM_SOUND = 11001;
    private static WeakReference<RelativeLayout> viewWeakReference;
    /**
     * Action codes for add_modify_delete. saveHandler passes ADD or MODIFY, and deleteMemo passes
     * DELETE.
     */
    final int ADD = 101;
    public final static int ALBUM = 1;
    /**
     * selectFunction and changeAlim switch on ALIM, ALIM_MODIFY and ALIM_DELETE. Several of these
     * public codes share values: ALBUM and YES are both 1, KAKAO and NO both 2, CANCEL and ETC
     * both 3. A switch over one code set can't tell such a pair apart.
     */
    public final static int ALIM = 5;
    public final static int ALIM_DELETE = 7;
    public final static int ALIM_MODIFY = 6;
    public final static int CANCEL = 3;
    public final static int DEL = 4;
    final int DELETE = 102;
    public final static int ETC = 3;
    /**
     * Memo kinds sent as the "memo_kind" extra to newMemoActivity. newClick, textMemoClick and
     * photoClick also record the last one chosen in memoKind.
     */
    public final static int HANDWRITING_MEMO = 301;
    public final static int KAKAO = 2;
    final int MODIFY = 103;
    public final static int NO = 2;
    public final static int NO_MEMO_KIND = 304;
    public final static int PHOTO_MEMO = 303;
    public final static int TEXT_MEMO = 302;
    public final static int YES = 1;
    /**
     * Static and assigned only in onCreate as the app files directory plus a trailing '/'. It has
     * a value only after this activity has been created once. moveMemo, getMemoImageUri and the
     * backup restore all build their paths from it.
     */
    public static String InternalMemoryPathString;
    /**
     * App-specific external files directory with a trailing '/', or a fixed internal path when
     * getExternalFilesDir returns null. The MY_PERMISSIONS_REQUEST_STORAGE_CREATE result creates
     * this directory.
     */
    public static String SDcardRenrirelPathString;
    /**
     * The initial value is replaced in onCreate with the default locale's display language.
     */
    public static String deviceLanguage = "한국어";
    public static boolean isKeyboardOpened;
    /**
     * Request code for lockActivity. A RESULT_CANCELED answer closes this activity as well.
     */
    final int LOCK = 204;
    private final int NEWMEMO = 10001;
    private final int TOOL_OFF = 202;
    /**
     * Current display size in pixels, set in onCreate and onConfigurationChanged.
     * startActivityAnimation divides the click position by these values, and HeightPixel is passed
     * to BitmapUtils.joinImage.
     */
    public float HeightPixel;
    public float WidthPixel;
    public int memoKind = HANDWRITING_MEMO;
    /**
     * The alarm settings dialog opened from drawer item 2. Held in a field so a ringtone picked
     * under SELECT_ALIM_SOUND can be passed back to it; it stays null until that drawer item is
     * used.
     */
    AlarmConfigDialog dialogConfigAlim;
    NavigationAdapter drawerAdapter;
    /**
     * Built in onCreate. runMenuOn and runMenuOff play the two menu animations on the
     * animationLayout view.
     */
    Animation menuLayoutAppear;
    Animation menuLayoutDisappear;
    Animation newMemoLayoutAppear;
    Animation newMemoLayoutDisappear;
    View mainLayoutView;
    InputMethodManager inputMM;
    RelativeLayout menuLayout;
    RelativeLayout newMemoLayout;
    int colorSelectPopupColor = Color.BLACK;
    GridView memoGridView;
    /**
     * Besides drawing the grid, its selectedMemoPosition field names the memo that the alarm
     * dialogs and their callbacks act on.
     */
    MemoGridAdapter memoGridAdapter;
    public RenrirelDbHelper renrirelDB;
    PopupWindow mPopupWindow;
    PopupWindow selectShapePopup;
    /**
     * selectFunction stores the last function code it received here.
     */
    int sendOut = YES;
    /**
     * Alternates on each saveHandler message, so the save work runs on every second message.
     */
    boolean saveHandlerStart = false;
    /**
     * True until the window first gains focus. onWindowFocusChanged then shows the list once and
     * clears it.
     */
    boolean Create = true;
    boolean memoClick = false;

    /**
     * Null until loadBanner runs, so the lifecycle methods check for null before pausing, resuming
     * or destroying the banner.
     */
    private AdView adMobView = null;

    public ArrayList<EmojiImageBox> attachImageArray = new ArrayList<>();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout rootView;

    /**
     * Two-pass handler. The first message sets saveHandlerStart and posts itself again 100 ms
     * later; the second makes the grid visible, runs the add or modify step and refreshes the
     * list. The no-argument Handler binds to the Looper of the thread that builds the activity.
     */
    private Handler saveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (saveHandlerStart) {
                mainLayoutView.setVisibility(View.VISIBLE);

                // The newMemo field chooses between ADD, and MODIFY on the memo at the adapter's
                // selected position.
                if (newMemo) add_modify_delete(ADD, 0);
                else add_modify_delete(MODIFY, memoGridAdapter.selectedMemoPosition);
                showMemoList();
                saveHandlerStart = false;
            }else {
                saveHandlerStart = true;
                saveHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    /**
     * Raw screen coordinates of the last touch on touchView, recorded in onCreate and used by
     * startActivityAnimation to choose the zoom origin.
     */
    private float clickX, clickY;
    private FrameLayout adContainerView;
    /**
     * Set in onCreate by looking up the package that kakaoClick targets. When it is false, that
     * share button is hidden.
     */
    boolean haveKakao = false;
    /**
     * The field and the method newMemo() share one name, and Java keeps them apart. saveHandler
     * reads the field.
     */
    private boolean newMemo;

    /**
     * The restore branch of onActivityResult stores the chosen folder and its listing here.
     * backupFileList holds indexes into documentFileList for the files that qualify as backups,
     * and it is cleared at the start of each restore.
     */
    DocumentFile documentFile =  null;
    DocumentFile[] documentFileList = null;
    ArrayList<Integer> backupFileList = new ArrayList<>();
    /**
     * True while the selection menu is open. runMenuOn and runMenuOff set it, and onDestroy clears
     * it.
     */
    boolean menuOn = false;

    private void addWidget(int selectedMemoPosition) {
        // Pinning needs API 26. Below it, or when the launcher reports no pinning support, the
        // method returns without any message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
            ComponentName myProvider = new ComponentName(this, renrirel23WidgetProvider.class);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // Pin Widget
                Intent broadcastIntent = new Intent(this, add23Widget.class);
                // The success broadcast to add23Widget carries the grid position under
                // "widget_position".
                broadcastIntent.putExtra("widget_position", selectedMemoPosition);
                // FLAG_MUTABLE lets the system fill in the new widget's EXTRA_APPWIDGET_ID. With
                // request code 0 and FLAG_UPDATE_CURRENT, a newer request replaces the position
                // extra of any earlier request still pending.
                int pendingFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent successCallback =
                        PendingIntent.getBroadcast(this, 0, broadcastIntent, pendingFlags);

                // Show Widget Preview Image
                Bundle extras = new Bundle();
                RemoteViews widgetPreview = new RemoteViews(
                        this.getPackageName(), R.layout.widget_preview);
                // The pin dialog preview shows the memo's own bitmap from MemoManager.getBitmap.
                widgetPreview.setImageViewBitmap(R.id.preview, MemoManager.getBitmap(selectedMemoPosition));

                extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, widgetPreview);

                // requestPinAppWidget can throw IllegalStateException. Its message is shown as a
                // short toast instead of crashing the click.
                try {
                    appWidgetManager.requestPinAppWidget(myProvider, extras, successCallback);
                } catch (IllegalStateException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Deletes the memo at position memoNum along with its alarm, its widget record and its files.
     * Only action == DELETE does anything here. The alarm and widget lookups use the memo's date
     * read through memoNum, so they must run before removeMemo. After removeMemo, memoNum names a
     * different memo or none.
     */
    private void add_modify_delete(int action, int memoNum) {
        if (action != DELETE) return;

        // getMemoDate is the key shared by the memo, its alarm row and its widget row. The alarm
        // row is read first so that DELETEDB_ALIM gets the full record.
        if (renrirelDB.haveAlim(MemoManager.getMemoDate(memoNum))) {
            renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoNum));
            if (dbData != null) {
                renrirelDB.accessRenrirelDBandSetAlarm(RenrirelDbHelper.DELETEDB_ALIM, dbData);
            }
        }
        if (renrirelDB.haveWidget(MemoManager.getMemoDate(memoNum))) {
            // Widget rows are removed by file date, so the two int arguments are passed as 0.
            renrirelDB.accessWidgetData(RenrirelDbHelper.DELETEDB_FILEWDATE, 0, 0, MemoManager.getMemoDate(memoNum));
        }

        // The file name must be read while memoNum still names this memo, so deletefile runs
        // before removeMemo.
        deletefile(MemoManager.getFileName(memoNum));
        MemoManager.removeMemo(memoNum);
    }
    /**
     * Reads four big-endian bytes as IEEE 754 float bits. {0x3F, 0x80, 0x00, 0x00} gives
     * 0x3F800000, which is 1.0f.
     */
    public static float byteArrayToFloat(byte[] bytes) {
        int intBits = bytesToInt(bytes);
        return Float.intBitsToFloat(intBits);
    }
    /**
     * Big-endian: index 0 is the high byte. Each shifted byte is masked because Java bytes are
     * signed and would otherwise sign-extend. Without the mask, 0x80 at index 3 would set every
     * upper bit. {0, 0, 1, 2} gives 258. Arrays with fewer than four elements throw, and elements
     * after index 3 are ignored.
     */
    public static int bytesToInt(byte[] fourBytes) {
        int ret = 0;
        ret = (fourBytes[3] & 0xff) |
                ((fourBytes[2] << 8) & 0xff00) |
                ((fourBytes[1] << 16) & 0xff0000) |
                ((fourBytes[0] << 24) & 0xff000000);
        return ret;
    }

    /**
     * Removes a memo's file and every sibling derived from its base name. The base name is the
     * text before the last '.', found by scanning from the end. For "m1.png" the siblings are
     * "m1b.png", "m1t.png", "m1.txt", "m1k.txt", "m1j.png" and "m1s.png", plus "m1i.txt" and "m1i0.png"
     * onward when attach images exist. Context.deleteFile returns false for a missing file, so
     * absent siblings cause no error.
     */
    private void deletefile(String memofilename) {
        int i;

        deleteFile(memofilename);

        // file name without its extension, empty if there is no '.'
        String onlyFileName = "";

        char[] nameArray = memofilename.toCharArray();

        // Scans backward so that the last '.' wins. "a.b.png" gives "a.b". With no '.',
        // onlyFileName stays empty and the sibling names are only the suffixes, such as "b.png".
        for (i=nameArray.length; i > 0; i--) {
            if (nameArray[i-1] == '.') {
                onlyFileName = memofilename.substring(0, i-1);
                break;
            }
        }
        deleteFile(onlyFileName + "b.png");
        deleteFile(onlyFileName + "t.png");
        deleteFile(onlyFileName + ".txt");
        deleteFile(onlyFileName + "k.txt");
        deleteFile(onlyFileName + "j.png");
        // The attach-image count is looked up by base name. With a count of 2, "m1i0.png" and
        // "m1i1.png" are deleted along with "m1i.txt". With a count of 0, none of them are
        // touched.
        int imageFileCount = new AttachImageFiles(this).getAttachImageFileCount(onlyFileName);
        if (imageFileCount > 0) {
            deleteFile(onlyFileName + "i.txt");
            for (i = 0; i < imageFileCount; i++) {
                deleteFile(onlyFileName + "i" + i + ".png");
            }
        }
        deleteFile(onlyFileName + "s.png");
    }

    /**
     * The banner width is in dp: pixel width divided by density. A 1080 px wide screen at density
     * 2.75 gives (int) 392.7, which is 392 dp, for an anchored adaptive banner in the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * joinImage writes the memo's merged image into the internal directory and returns its name; a
     * null name gives a null URI. Any exception, from the reflective permission change or from
     * FileProvider, also yields null. Share callers then leave that memo out of the list.
     */
    private Uri getMemoImageUri(int actualMemoNum) {
        Uri fileUri;

        try {
            String imagefileName = BitmapUtils.joinImage(this, actualMemoNum, HeightPixel);
            if (imagefileName == null) return null;

            File photoFile = new File(InternalMemoryPathString, imagefileName);

            changePermissions(photoFile, 0664);

            // FileProvider.getUriForFile throws IllegalArgumentException when the file is not
            // under a path configured for this authority. The catch below turns that into null.
            fileUri = FileProvider.getUriForFile(this,
                    "cyd.memojang.provider", photoFile);
        }
        catch (Exception e) {
            return null;
        }

        return fileUri;    }
    /**
     * Big-endian inverse of bytesToInt: 258 becomes {0, 0, 1, 2}.
     */
    private byte[] intToBytes(int value) {
        byte[] ret = new byte[4];

        ret[3] = (byte) (value & 0xff);
        ret[2] = (byte) ((value >> 8) & 0xff);
        ret[1] = (byte) ((value >> 16) & 0xff);
        ret[0] = (byte) ((value >> 24) & 0xff);

        return ret;
    }
    /**
     * On API 26 and above, notifications count as enabled only when the app-level switch is on and
     * no channel has IMPORTANCE_NONE. A single blocked channel gives false, and an empty channel
     * list does not block. Older versions use the compat check alone.
     */
    private boolean isNotificationsEnabled() {
        boolean notificationsEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final boolean enabled = notificationManager.areNotificationsEnabled();

            final List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            boolean noChannelBlocked = true;
            for(NotificationChannel i : channels){
                if(i.getImportance() == NotificationManager.IMPORTANCE_NONE)
                    noChannelBlocked = false;
            }

            if (enabled && noChannelBlocked) {
                notificationsEnabled = true;
            }
        }
        else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        }

        return notificationsEnabled;
    }
    /**
     * Creates a fresh AdView on each call and replaces whatever the container held. onCreate posts
     * this method to adContainerView, so it runs after onCreate returns. The unit and size are set
     * before loadAd.
     */
    private void loadBanner() {
        adMobView = new AdView(this);
        adMobView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adMobView);
        AdSize adSize = getAdSize();
        adMobView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
    }
    /**
     * Copies the merged image of memo selectedMemo into the user-chosen document tree, under the
     * memo's file name. A null image name, tree, new file or stream, or an IOException during the
     * copy, ends the method with false and without sending the media-scan broadcast.
     */
    private boolean moveMemo(int selectedMemo, Uri dirUri) {
        String imagefileName;
        try {
            imagefileName = BitmapUtils.joinImage(this, selectedMemo, HeightPixel);
            if (imagefileName == null) return false;

            if (dirUri == null) {
                return false;
            }
            DocumentFile dir = DocumentFile.fromTreeUri(this, dirUri);
            if (dir == null) return false;
            // The destination is created in the chosen tree with a wildcard MIME type and the
            // memo's file name.
            DocumentFile newFile = dir.createFile("*/*", MemoManager.getFileName(selectedMemo));

            if (newFile == null) return false;
            Uri toFileUri = newFile.getUri();
            ContentResolver resolver = getContentResolver();
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(toFileUri);
            } catch (FileNotFoundException e) {
                return false;
            }

            File photoFile = new File(InternalMemoryPathString, imagefileName);
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                FileInputStream inputStream = new FileInputStream(photoFile);
                inChannel = inputStream.getChannel();
                // The cast gives the destination a FileChannel, so transferTo can copy the whole
                // source, from offset 0 for inChannel.size() bytes.
                outChannel = ((FileOutputStream)outputStream).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                // Closing each channel also closes the stream it came from, and the finally block
                // runs even when the copy throws.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        } catch (IOException e) {
            return false;
        }
        // The media-scan broadcast is best effort. A failure to build its URI is swallowed, and
        // the copy still reports true.
        Intent update = new Intent();
        update.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        try {
            update.setData(FileProvider.getUriForFile(this,
                    "cyd.memojang.provider", new File("file://" +  Environment.getExternalStorageDirectory())));
            this.sendBroadcast(update);
        }
        catch (NullPointerException | IllegalArgumentException e) {
        }
        return true;
    }
    /**
     * Opens the editor for a new handwriting memo. NEWMEMO brings the result back to
     * onActivityResult, which refreshes the grid.
     */
    private void newMemo() {
        Intent intent = new Intent(this, newMemoActivity.class);
        intent.putExtra("memo_kind", HANDWRITING_MEMO);
        startActivityForResult(intent, NEWMEMO);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    /**
     * Clears every check mark so no stale selection survives the menu. menuLayout is hidden only
     * when menuLayoutDisappear ends, through its listener in onCreate.
     */
    private void runMenuOff() {
        menuOn = false;
        for (int i=0;i < MemoManager.getMemoCount();i++) {
            MemoManager.setMemoCheck(i, false);
        }
        memoGridAdapter.notifyDataSetChanged();

        LinearLayout layout = (LinearLayout)findViewById(R.id.animationLayout);
        layout.startAnimation(menuLayoutDisappear);
        ImageView menuOnOff = (ImageView)findViewById(R.id.menu_on_off_icon);
        menuOnOff.setImageResource(R.drawable.open_menu);
    }
    /**
     * Selection starts empty each time the menu opens. menuLayout must be made visible before its
     * slide-in animation starts.
     */
    private void runMenuOn() {
        menuOn = true;
        for (int i=0;i < MemoManager.getMemoCount();i++) {
            MemoManager.setMemoCheck(i, false);
        }

        menuLayout.setVisibility(View.VISIBLE);
        memoGridAdapter.notifyDataSetChanged();

        LinearLayout layout = (LinearLayout)findViewById(R.id.animationLayout);
        layout.startAnimation(menuLayoutAppear);
        ImageView menuOnOff = (ImageView)findViewById(R.id.menu_on_off_icon);
        menuOnOff.setImageResource(R.drawable.close_menu);
    }
    /**
     * Acts on the memo at selectedMemoPosition, which setAlarm sets. A memo that already has an
     * alarm gets the option dialog with its stored row. Otherwise the time dialog opens for an
     * insert (id -1) at today's date and current hour with minute 0. Calendar.HOUR is 0 to 11 and
     * AM_PM is separate, so 14:37 becomes am_pm 1, hour 2, minute 0.
     */
    private void setAlarmMemo() {
        if (renrirelDB.haveAlim(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition))) {
            renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
            AlimOptionDialog dialogAlimOption = AlimOptionDialog.newInstance();
            Bundle args = new Bundle();
            args.putParcelable("DB", dbData);
            dialogAlimOption.setArguments(args);
            dialogAlimOption.show(getSupportFragmentManager(), "ShowDialogAlim");
        }
        else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int amPm = calendar.get(Calendar.AM_PM);
            int hour = calendar.get(Calendar.HOUR);

            AlimTimeDialog dialogAlimTime = AlimTimeDialog.newInstance();
            Bundle args = new Bundle();
            args.putInt("kind", RenrirelDbHelper.INSERTDB);
            args.putInt("id", -1);
            args.putLong("filedate", MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);
            args.putInt("am_pm", amPm);
            args.putInt("hour", hour);
            args.putInt("minute", 0);
            dialogAlimTime.setArguments(args);
            dialogAlimTime.show(getSupportFragmentManager(), "showDialogAlimTime");
        }
    }
    private void showMemoList() {
        mainLayoutView.setVisibility(View.VISIBLE);
        memoGridAdapter.notifyDataSetChanged();
    }
    /**
     * Chooses the zoom origin from where the user last touched. The x fraction falls into bands
     * below 0.3, 0.5 and 0.7, or above; the y fraction below 0.4, 0.68, or above. A touch at (540,
     * 1200) on a 1080 × 2400 screen gives x 0.5 and y 0.5, which picks zoom_in_60_55. It must run
     * right after the activity is started, as overridePendingTransition affects that transition.
     */
    private void startActivityAnimation() {
        float xRelativePos =  clickX / WidthPixel;
        float yRelativePos =  clickY / HeightPixel;
        int anim;

        if (yRelativePos < 0.4) {
            if (xRelativePos < 0.3) anim = R.anim.zoom_in_20_25;
            else if (xRelativePos < 0.5) anim = R.anim.zoom_in_40_25;
            else if (xRelativePos < 0.7) anim = R.anim.zoom_in_60_25;
            else anim = R.anim.zoom_in_80_25;
        }
        else if (yRelativePos < 0.68) {
            if (xRelativePos < 0.3) anim = R.anim.zoom_in_20_55;
            else if (xRelativePos < 0.5) anim = R.anim.zoom_in_40_55;
            else if (xRelativePos < 0.7) anim = R.anim.zoom_in_60_55;
            else anim = R.anim.zoom_in_80_55;
        }
        else {
            if (xRelativePos < 0.3) anim = R.anim.zoom_in_20_80;
            else if (xRelativePos < 0.5) anim = R.anim.zoom_in_40_80;
            else if (xRelativePos < 0.7) anim = R.anim.zoom_in_60_80;
            else anim = R.anim.zoom_in_80_80;
        }

        overridePendingTransition(anim, R.anim.zoom_none);
    }

    /**
     * Exactly one memo must be checked. Zero or several show a centered toast and stop, so the
     * loop below pins one widget at most.
     */
    public void addWidgetHomeScreenClick(View view) {
        int checkedCount = 0;

        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        if (checkedCount > 1) {
            Toast toast = Toast.makeText(this, R.string.select_one_memo_for_add_widget, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) {
                addWidget(i);
            }
        }
    }

    /**
     * Like addWidgetHomeScreenClick, this requires exactly one checked memo before setAlarm runs
     * on it.
     */
    public void alimClick(View view) {
        int checkedCount = 0;

        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        if (checkedCount > 1) {
            Toast toast = Toast.makeText(this, R.string.select_one_memo_for_alim, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) {
                setAlarm(i);
            }
        }
    }

    /**
     * Called by AlimOptionDialog for the memo at selectedMemoPosition. Delete removes the alarm
     * row and its alarm, then redraws the grid. Modify reopens the time dialog as an UPDATEDB
     * filled from the stored row.
     */
    @Override
    public void changeAlim(int action) {
        switch (action) {
            case ALIM_DELETE: {
                renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
                if (dbData != null) {
                    renrirelDB.accessRenrirelDBandSetAlarm(RenrirelDbHelper.DELETEDB_ALIM, dbData);
                }
                memoGridAdapter.notifyDataSetChanged();
                break;
            }
            case ALIM_MODIFY: {
                renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
                AlimTimeDialog dialogAlimTime = AlimTimeDialog.newInstance();
                Bundle args = new Bundle();
                args.putInt("kind", RenrirelDbHelper.UPDATEDB);
                args.putInt("id", dbData.id);
                args.putLong("filedate", dbData.file_date);
                args.putInt("year", dbData.alim_year);
                args.putInt("month", dbData.alim_month);
                args.putInt("day", dbData.alim_day);
                args.putInt("am_pm", dbData.alim_am_pm);
                args.putInt("hour", dbData.alim_hour);
                args.putInt("minute", dbData.alim_minute);
                dialogAlimTime.setArguments(args);
                dialogAlimTime.show(getSupportFragmentManager(), "showDialogAlimTime");
                break;
            }
        }
    }

    /**
     * The column count is applied to the adapter and the grid, then saved under "count" in the
     * "numColumns" preferences, which onCreate reads back with a default of 3. apply() writes in
     * the background.
     */
    @Override
    public void changeGridNumColumns(int newNumColumns) {
        memoGridAdapter.numColumns = newNumColumns;
        memoGridView.setNumColumns(newNumColumns);
        memoGridView.invalidate();
        SharedPreferences prefs = getSharedPreferences("numColumns", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", newNumColumns);
        editor.apply();
    }

    /**
     * Looks up android.os.FileUtils.setPermissions by name at runtime and invokes it statically on
     * the file path with the given octal mode and -1 for the last two arguments. Lookup or invoke
     * failures surface as the declared exceptions, which getMemoImageUri catches.
     */
    public int changePermissions(File photoFile, int permissions) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = fileUtils.getMethod("setPermissions", String.class,
                int.class, int.class, int.class);

        return (Integer) setPermissions.invoke(null, photoFile.getAbsolutePath(), permissions, -1, -1);
    }
    /**
     * Needs at least one checked memo. The confirmation dialog receives the count, and the actual
     * deletion happens in the deleteMemo callback.
     */
    public void deleteClick(View view) {
        int checkedCount = 0;

        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        DeleteMemoDialog dialogDeleteMemo = DeleteMemoDialog.newInstance();
        Bundle args = new Bundle();
        args.putInt("count", checkedCount);
        dialogDeleteMemo.setArguments(args);
        dialogDeleteMemo.show(getSupportFragmentManager(), "ShowDialogDeleteMemo");
    }

    /**
     * removeMemo shifts later memos down one place, so i is decremented to re-test the same index.
     * With checks at 1 and 2: deleting 1 moves the old 2 into slot 1, i-- then i++ visits slot 1
     * again and deletes it. getMemoCount is re-read on every pass.
     */
    @Override
    public void deleteMemo() {
        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) {
                add_modify_delete(DELETE, i);
                i--;
            }
        }
        memoGridAdapter.notifyDataSetChanged();
    }

    /**
     * When the notification permission dialog closes, the alarm flow continues for the memo that
     * setAlarm already selected.
     */
    @Override
    public void dialogEnableNotificationClose() {
        setAlarmMemo();
    }

    /**
     * Big-endian counterpart of byteArrayToFloat. floatToIntBits collapses every NaN into one bit
     * pattern.
     */
    public byte[] floatToByteArray(float value) {
        int intBits = Float.floatToIntBits(value);
        return intToBytes(intBits);
    }
    public boolean isMenuOn() {
        return menuOn;
    }

    /**
     * Sends the images of the checked memos straight to one app package as ACTION_SEND_MULTIPLE.
     * Memos whose image can't be built are skipped. If the app is missing,
     * ActivityNotFoundException is caught and nothing is shown.
     */
    public void kakaoClick(View view) {
        int i;
        int checkedCount = 0;

        for (i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        ArrayList<Uri> shareFileUriArray2 = new ArrayList<>();
        Uri imageUri;
        for (i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) {
                imageUri = getMemoImageUri(i);
                if (imageUri != null) shareFileUriArray2.add(imageUri);
            }
        }
        try {
            Intent intent2 = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent2.setType("image/*");
            intent2.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileUriArray2);
            intent2.setPackage("com.kakao.talk");
            startActivity(intent2);
        } catch (NullPointerException | IllegalArgumentException | ActivityNotFoundException e) {
            return;
        }
    }
    public void menuOnOffClick(View view) {
        if (menuOn) runMenuOff();
        else runMenuOn();
    }

    /**
     * Opens the system folder picker with request code 31, and case 31 of onActivityResult copies
     * every checked memo there. The initial URI is only a starting-location hint for the picker.
     */
    public void moveMemoClick(View view) {
        int checkedCount = 0;

        for (int i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        try {
            File externalBasePath = Environment.getExternalStorageDirectory();

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(externalBasePath));
            startActivityForResult(intent, 31);
        }
        catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }

    /**
     * Both storage permissions are checked. A rationale toast is shown when the system asks for
     * one, and the request then goes out anyway. The result callback tests only the first grant,
     * which is READ_EXTERNAL_STORAGE since it is listed first.
     */
    public void newClick(View view) {
        memoKind = HANDWRITING_MEMO;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.need_read_storage_permission_for_newmemo, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_NEWMEMO);
        }
        else newMemo();
    }

    /**
     * Dispatches returning activities by request code. Every path, including an early break, still
     * reaches the super call at the end.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        String password;

        switch (req) {
            // restore memos from the first renrirel*.zip backup in the chosen folder
            case 1: {
                if (res != Activity.RESULT_OK) break;
                Uri contentUri = null;
                if (data != null) contentUri = data.getData();

                Toast toast;
                if (contentUri == null) {
                    toast = Toast.makeText(this, R.string.no_storage_folder_select, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                // A tree URI that can't be opened is treated the same as no selection.
                documentFile = DocumentFile.fromTreeUri(this, contentUri);
                if (documentFile == null) {
                    toast = Toast.makeText(this, R.string.no_storage_folder_select, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                documentFileList = documentFile.listFiles();
                if (documentFileList == null) {
                    toast = Toast.makeText(this, R.string.not_read_file, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                backupFileList.clear();
                try {
                    for (int i = 0; i < documentFileList.length; i++) {
                        if (!documentFileList[i].isFile()) continue;
                        String fileName = documentFileList[i].getName();
                        // Names must be longer than 11 characters, so substring(0, 8) cannot go
                        // out of range. A name qualifies when it starts with "renrirel" and the
                        // text after its last '.' begins with "zip", for example "renrirel_1.zip".
                        if (fileName == null || fileName.length() <= 11) continue;
                        if (fileName.substring(0, 8).equals("renrirel")) {
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            if (extension != null && extension.length() >= 3
                                    && extension.substring(0, 3).equals("zip")) {
                                backupFileList.add(i);
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
                // With no qualifying file found, a fixed message is shown and nothing is restored.
                if (backupFileList.size() == 0) {
                    toast = Toast.makeText(this, "\ubc31\uc5c5 \ud30c\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                // Only the first qualifying file in listing order is restored. Its contents are
                // unzipped into the internal memo directory, and the memo list is then reloaded
                // from disk.
                Uri backupUri = documentFileList[backupFileList.get(0)].getUri();
                if (!new Unzipper(this).unzip(InternalMemoryPathString, backupUri)) {
                    toast = Toast.makeText(this, R.string.not_read_file, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                new MemoManager(this).refreshMemoData();
                showMemoList();
                break;
            }
            // Writes a backup through BackupManager to the chosen SDCARD location, then reports
            // the outcome with a centered toast.
            case 11:
                if (res == Activity.RESULT_OK) {
                    Uri contentUri; if (data != null) contentUri = data.getData();
                    else {
                        Toast toastMessage = Toast.makeText(RenrirelActivity.this, R.string.no_storage_folder_select, Toast.LENGTH_SHORT);
                        toastMessage.setGravity(Gravity.CENTER, 0, 0);
                        toastMessage.show();
                        contentUri = null;
                    }
                    Toast toast;
                    if (contentUri == null) {
                        toast = Toast.makeText(RenrirelActivity.this, R.string.no_storage_folder_select, Toast.LENGTH_SHORT);
                    }
                    else {
                        BackupManager backupManager = new BackupManager(RenrirelActivity.this);
                        backupManager.makefile(backupManager.SDCARD, contentUri);

                        toast = Toast.makeText(RenrirelActivity.this, R.string.finish_save_memo, Toast.LENGTH_SHORT);
                    }
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            // On return from the mail share, the temporary renrirel_mail.zip in the download path
            // is deleted, whatever the result code.
            case 12: {
                BackupManager backupManager = new BackupManager(this);
                backupManager.deleteBackupFile(BackupManager.downloadPathString + "/renrirel_mail.zip");
                break;
            }

            // Result of moveMemoClick. saved is AND-ed without short-circuit, so every checked
            // memo is still copied after one fails, and a single failure switches the final toast
            // to saveerror.
            case 31: {
                if (res != Activity.RESULT_OK) break;
                Uri folderUri;
                if (data != null) folderUri = data.getData();
                else {
                    Toast toast = Toast.makeText(this, R.string.no_select_folder, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    folderUri = null;
                }

                Toast toast;
                if (folderUri == null) {
                    toast = Toast.makeText(this, R.string.no_select_folder, Toast.LENGTH_SHORT);
                }
                else {
                    boolean saved = true;
                    for (int i = 0; i < MemoManager.getMemoCount(); i++) {
                        if (MemoManager.isChecked(i)) {
                            saved &= moveMemo(i, folderUri);
                        }
                    }
                    toast =  Toast.makeText(this, saved ? R.string.finish_save_memo : R.string.saveerror, Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            }

            // A new or edited memo was saved to storage by the editor, so only the grid needs a
            // redraw.
            case NEWMEMO:   // newMemoActivity
            case MODIFYMEMO:
                showMemoList();
                break;

            // A cancelled lock screen closes this activity too. Other non-OK codes just leave the
            // switch. A returned password of "damaged" shows the password-file error for longer.
            case LOCK: {
                if (res != Activity.RESULT_OK) {
                    if (res == Activity.RESULT_CANCELED) {
                        finish();
                    }
                    break;
                }
                password = data.getStringExtra("password");
                if (password.equals("damaged")) {
                    Toast toast = Toast.makeText(RenrirelActivity.this, R.string.passwordfileerror, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            }

            // 팝업에서 사운드 선택 다녀 올 때
            case SELECT_ALIM_SOUND: {
                if (res == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    String title;
                    if (ringtone != null) title = ringtone.getTitle(this);
                    else {
                        title = getResources().getString(R.string.none);
                    }

                    if (dialogConfigAlim != null) {
                        dialogConfigAlim.setSoundKindBtn(uri, title);
                    }
                }
            }
        }

        super.onActivityResult(req, res, data);
    }


    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }
    }

    /**
     * Runs only for configuration changes this activity handles itself; otherwise the activity is
     * recreated and onCreate sets these sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics outMetrics =  getResources().getDisplayMetrics();
        WidthPixel = outMetrics.widthPixels;
        HeightPixel = outMetrics.heightPixels;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lock screen is started first, yet onCreate keeps building the list behind it. The
        // LOCK result decides whether the activity stays open.
        LockPreferences pref = new LockPreferences(this);
        if (pref.isLockUpSharedPreference()) {
            if (PasswordFile.isPasswordFile(this)) {
                Intent intent = new Intent(this, lockActivity.class);
                startActivityForResult(intent, LOCK);
            }
        }

        isKeyboardOpened = false;

        InternalMemoryPathString = getFilesDir().getAbsolutePath() + "/";


        File sdFilePath = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so a fixed fallback
        // path is used instead.
        SDcardRenrirelPathString = (sdFilePath != null) ? sdFilePath.toString() + "/" : "/data/user/0/cyd.lunarcalendar/files/";

        FirebaseLogger.setInstance(this);

        renrirelDB = new RenrirelDbHelper(this, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        WidthPixel = metric.widthPixels;
        HeightPixel = metric.heightPixels;

        // The inflated root is kept in mainLayoutView so showMemoList and saveHandler can set its
        // visibility.
        setContentView(mainLayoutView = View.inflate(this, R.layout.activity_renrirel, null));
        rootView = findViewById(R.id.renrirel_layout);

        ImageView menuTouchView = (ImageView)findViewById(R.id.touchView);
        // Returning false lets the touch continue to click handling. The listener only records
        // where the touch landed.
        menuTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clickX = motionEvent.getRawX();
                clickY = motionEvent.getRawY();

                return false;
            }
        });

        deviceLanguage = Locale.getDefault().getDisplayLanguage();
        PackageManager pm = getPackageManager();
        // A NameNotFoundException from the lookup means the target app is absent.
        try {
            pm.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
            haveKakao = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            haveKakao = false;
        }

        if (!haveKakao) {
            // With the share-to-app button gone, the save icon is re-anchored left of the share
            // icon, so no gap remains in the menu row.
            RelativeLayout.LayoutParams menu = (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.save)).getLayoutParams();
            menu.addRule(RelativeLayout.LEFT_OF, R.id.share);
            ImageView katok = (ImageView)findViewById(R.id.katok);
            katok.setVisibility(View.GONE);
        }

        // The home-screen widget button is hidden below API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ImageView addHomeScreen = (ImageView)findViewById(R.id.add_widget_homescreen);
            addHomeScreen.setVisibility(View.GONE);
        }

        newMemoLayout = (RelativeLayout)findViewById(R.id.newMemoLayout);
        menuLayout = (RelativeLayout)findViewById(R.id.menuLayout);
        // The menu starts hidden, and runMenuOn shows it.
        menuLayout.setVisibility(View.GONE);

        newMemoLayoutAppear = AnimationUtils.loadAnimation(this, R.anim.appear_from_left);
        newMemoLayoutDisappear = AnimationUtils.loadAnimation(this, R.anim.disappear_to_left);

        // The menu height is negated: the menu slides in from that far above its place and slides
        // back out to it. Every coordinate type is Animation.ABSOLUTE, so the values are
        // pixels. A 56 dp menu at density 3 moves from -168 px to 0.
        float menuHeight = -getResources().getDimensionPixelSize(R.dimen.menu_height);
        menuLayoutAppear = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, menuHeight, Animation.ABSOLUTE, 0);
        menuLayoutAppear.setDuration(300);
        // The slide-in needs no end action, because runMenuOn has already made the menu visible.
        menuLayoutAppear.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation anim) {
            }
            @Override
            public void onAnimationEnd(Animation anim) {
            }
            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        menuLayoutDisappear = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, menuHeight);
        menuLayoutDisappear.setDuration(300);
        menuLayoutDisappear.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation anim) {
            }
            @Override
            public void onAnimationEnd(Animation anim) {
                // Hiding at the end of the slide-out keeps the menu visible while it moves and
                // removes it from layout afterwards.
                menuLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });

        ImageView exitBtn = (ImageView) findViewById(R.id.renrirel_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Memo data is loaded before the adapter is built, so the first draw shows current memos.
        MemoManager memoManager = new MemoManager(this);
        memoManager.refreshMemoData();
        memoGridView = (GridView) findViewById(R.id.gridview);
        memoGridAdapter = new MemoGridAdapter(this, memoClick, MemoGridAdapter.MEMOJANGACTIVITY);
        // A long press on a memo opens or closes the selection menu, exactly as the menu button
        // does.
        memoGridAdapter.setLongClickListener(new MemoGridAdapter.LongClickListener() {
            @Override
            public void longClick() {
                if (menuOn) runMenuOff();
                else runMenuOn();
            }
        });
        memoGridView.setAdapter(memoGridAdapter);

        SharedPreferences prefs = getSharedPreferences("numColumns", MODE_PRIVATE);
        int numColumns = prefs.getInt("count", 3);
        memoGridAdapter.numColumns = numColumns;
        memoGridView.setNumColumns(numColumns);

        // The help screen is shown once. noAgain is saved as soon as help starts, whatever the
        // user does there.
        SharedPreferences sharedPreferencesHelp = getSharedPreferences("helpActivity_1", MODE_PRIVATE);
        boolean noAgain = sharedPreferencesHelp.getBoolean("noAgain", false);
        if (!noAgain) {
            Intent intent = new Intent(this, helpActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = sharedPreferencesHelp.edit();
            editor.putBoolean("noAgain", true);
            editor.apply();
        }

            // Initialization completion is not awaited; the banner is loaded separately through
            // the post below.
            MobileAds.initialize (this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
            });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerAdapter = new NavigationAdapter(this);
        mDrawerList.setAdapter(drawerAdapter);

        mDrawerList.setOnItemClickListener(new RenrirelActivity.DrawerItemClickListener());

        // The content slides with the drawer by drawer width × offset; a 300 px drawer half open
        // moves it 150 px. When a drag starts, a fresh NavigationAdapter is set, as
        // slideImageClick does before opening.
        DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float moveFactor = (mDrawerList.getWidth() * slideOffset);
                rootView.setTranslationX(moveFactor);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
            }
            @Override
            public void onDrawerClosed(View drawerView) {
            }
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    drawerAdapter = new NavigationAdapter(RenrirelActivity.this);
                    mDrawerList.setAdapter(drawerAdapter);
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerListener);
        ImageView slideMenuBtn = findViewById(R.id.slideBtn);
        slideMenuBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                slideImageClick(v);
            }
        });

        // Asked once at creation. When granted, the callback creates the external memo directory.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.need_read_storage_permission_for_renrirel, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_CREATE);
        }

        // Orientation is locked to portrait only where the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    public void onDestroy() {
        // The banner is released before the activity is torn down.
        if (adMobView != null) {
            adMobView.destroy();
        }
        super.onDestroy();
        menuOn = false;
    }
    @Override
    protected void onPause() {
        if (adMobView != null) adMobView.pause();
        super.onPause();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    /**
     * Each case tests only grantResults[0]. An empty array, as when the request is interrupted,
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        Intent intent;
        Toast toast;
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE_NEWMEMO: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    newMemo();
                } else {
                    toast = Toast.makeText(this, R.string.need_read_storage_permission_for_newmemo, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_STORAGE_PHOTO: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, newMemoActivity.class);
                    intent.putExtra("memo_kind", PHOTO_MEMO);
                    startActivityForResult(intent, NEWMEMO);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    toast = Toast.makeText(this, R.string.need_read_storage_permission_for_photo, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE_NEWTEXTMEMO: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, newMemoActivity.class);
                    intent.putExtra("memo_kind", TEXT_MEMO);
                    startActivityForResult(intent, NEWMEMO);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    toast = Toast.makeText(this, R.string.need_read_storage_permission_for_newmemo, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE_CREATE: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mkdir creates only the last directory level, so the parent must already
                    // exist.
                    File dir = new File(SDcardRenrirelPathString);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                }
                else {
                    toast = Toast.makeText(this, R.string.need_read_storage_permission_for_renrirel, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogFragment dialog = new BackupDialogFragment();
                    dialog.show(getSupportFragmentManager(), "tomail");
                } else {
                    toast = Toast.makeText(this, R.string.need_read_storage_permission_for_backup, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adMobView != null) adMobView.resume();
    }

    /**
     * The first time the window gains focus, the list is shown once. Later focus changes do
     * nothing here.
     */
    @Override
    public void onWindowFocusChanged (boolean hasfocus) {
        super.onWindowFocusChanged(hasfocus);
        if (!hasfocus) return;
        if (Create) {
            showMemoList();
            Create = false;
        }
    }

    /**
     * The editor receives the position the adapter last selected. The zoom animation starts from
     * where that memo was touched.
     */
    public void openMemo(View v) {
        Intent intent = new Intent(this, newMemoActivity.class);
        intent.putExtra("selected_memo_position", memoGridAdapter.selectedMemoPosition);
        startActivityForResult(intent,MODIFYMEMO);
        startActivityAnimation();
    }

    /**
     * Same permission flow as newClick, but for a photo memo, with its own request code and
     * rationale text.
     */
    public void photoClick(View view) {
        memoKind = PHOTO_MEMO;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.need_read_storage_permission_for_photo, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_PHOTO);
        }
        else {
            Intent intent = new Intent(this, newMemoActivity.class);
            intent.putExtra("memo_kind", PHOTO_MEMO);
            startActivityForResult(intent, NEWMEMO);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Records the code in sendOut and then acts like changeAlim. ALIM opens the time dialog for a
     * new alarm on the selected memo, the same insert branch that setAlarmMemo uses.
     */
    @Override
    public void selectFunction(int view) {
        sendOut = view;
        switch (view) {
            case ALIM_DELETE: {
                renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
                if (dbData != null) {
                    renrirelDB.accessRenrirelDBandSetAlarm(RenrirelDbHelper.DELETEDB_ALIM, dbData);
                }
                memoGridAdapter.notifyDataSetChanged();
                break;
            }
            case ALIM_MODIFY: {
                renrirelDB_Data dbData = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
                AlimTimeDialog dialogAlimTime = AlimTimeDialog.newInstance();
                Bundle args = new Bundle();
                args.putInt("kind", RenrirelDbHelper.UPDATEDB);
                args.putInt("id", dbData.id);
                args.putLong("filedate", dbData.file_date);
                args.putInt("year", dbData.alim_year);
                args.putInt("month", dbData.alim_month);
                args.putInt("day", dbData.alim_day);
                args.putInt("am_pm", dbData.alim_am_pm);
                args.putInt("hour", dbData.alim_hour);
                args.putInt("minute", dbData.alim_minute);
                dialogAlimTime.setArguments(args);
                dialogAlimTime.show(getSupportFragmentManager(), "showDialogAlimTime");
                break;
            }
            case ALIM: {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int amPm = calendar.get(Calendar.AM_PM);
                int hour = calendar.get(Calendar.HOUR);

                AlimTimeDialog dialogAlimTime = AlimTimeDialog.newInstance();
                Bundle args = new Bundle();
                args.putInt("kind", RenrirelDbHelper.INSERTDB);
                args.putInt("id", -1);
                args.putLong("filedate", MemoManager.getMemoDate(memoGridAdapter.selectedMemoPosition));
                args.putInt("year", year);
                args.putInt("month", month);
                args.putInt("day", day);
                args.putInt("am_pm", amPm);
                args.putInt("hour", hour);
                args.putInt("minute", 0);
                dialogAlimTime.setArguments(args);
                dialogAlimTime.show(getSupportFragmentManager(), "showDialogAlimTime");
                break;
            }
        }
    }
    /**
     * selectedMemoPosition is set first because every later step, including the permission
     * dialog's close callback, reads it. Without notification permission, the permission dialog
     * runs first.
     */
    public void setAlarm(int whichMemo) {
        memoGridAdapter.selectedMemoPosition = whichMemo;
        if (!isNotificationsEnabled()) {
            AlarmPermissionDialog dialogPermission = new AlarmPermissionDialog();
            dialogPermission.showDialog(this);
        }
        else {
            setAlarmMemo();
        }
    }
    @Override
    public void setAlimTime(int kind, int id, long file_date, int year, int month, int day, int am_pm, int hour, int minute) {
        renrirelDB_Data dbData = new renrirelDB_Data();
        dbData.id = id;
        dbData.file_date = file_date;
        dbData.alim_on_off = true;
        dbData.alim_year = year;
        dbData.alim_month = month;
        dbData.alim_day = day;
        dbData.alim_am_pm = am_pm;
        dbData.alim_hour = hour;
        dbData.alim_minute = minute;

        renrirelDB.accessRenrirelDBandSetAlarm(kind, dbData);

        memoGridAdapter.notifyDataSetChanged();
    }


    /**
     * Shares the checked memos' images through the system chooser. Memos whose image fails are
     * left out, so the list may be shorter than the number of checked memos.
     */
    public void shareClick(View view) {
        Intent intent;
        int i;
        int checkedCount = 0;

        for (i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) checkedCount++;
        }
        if(checkedCount == 0) {
            Toast toast = Toast.makeText(this, R.string.no_selected_memo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }
        ArrayList<Uri> shareFileUriArray = new ArrayList<>();
        Uri imageUri;
        for (i = 0; i < MemoManager.getMemoCount(); i++) {
            if (MemoManager.isChecked(i)) {
                imageUri = getMemoImageUri(i);
                if (imageUri != null) shareFileUriArray.add(imageUri);
            }
        }
        try {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileUriArray);
            startActivity(Intent.createChooser(intent, "Send options"));
        } catch (NullPointerException | IllegalArgumentException e) {
            return;
        }
    }

    /**
     * A new NavigationAdapter is set before each opening, so the drawer rows are rebuilt every
     * time.
     */
    public void slideImageClick(View v) {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawers();
        } else {
            drawerAdapter = new NavigationAdapter(RenrirelActivity.this);
            mDrawerList.setAdapter(drawerAdapter);
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    public void textMemoClick(View view) {
        memoKind = TEXT_MEMO;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.need_read_storage_permission_for_newmemo, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_NEWTEXTMEMO);
        }
        else {
            Intent intent = new Intent(this, newMemoActivity.class);
            intent.putExtra("memo_kind", TEXT_MEMO);
            startActivityForResult(intent, NEWMEMO);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Maps drawer rows by position: 1 grid size, 2 alarm defaults, 3 lock, 4 backup, 5 help. Any
     * other row just closes the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            switch (position) {
                case 5: {
                    Intent intent = new Intent(RenrirelActivity.this, helpActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    // Same permission check as the memo buttons. The backup dialog opens directly
                    // when access is already granted, or from the MY_PERMISSIONS_REQUEST_STORAGE
                    // result.
                    if (ContextCompat.checkSelfPermission(RenrirelActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RenrirelActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(RenrirelActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(RenrirelActivity.this, R.string.need_read_storage_permission_for_backup, Toast.LENGTH_SHORT).show();
                        }
                        ActivityCompat.requestPermissions(RenrirelActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_STORAGE);
                    }
                    else {
                        DialogFragment dialogBox = new BackupDialogFragment();
                        dialogBox.show(RenrirelActivity.this.getSupportFragmentManager(), "tomail");
                    }

                    break;
                }
                case 3: {
                    // Opens the lock settings dialog.
                    DialogFragment dialogBox = LockUpDialog.newInstance();
                    dialogBox.show(getSupportFragmentManager(), "password_dialog");
                    break;
                }
                case 2: {
                    // Stored alarm defaults are loaded into alimActivity's static fields before
                    // the dialog reads them.
                    AlimPreferences alarm = new AlimPreferences(RenrirelActivity.this);
                    alimActivity.defaultSoundOnOff = alarm.readSoundSharedPreference();
                    alimActivity.defaultSoundKind = alarm.readSoundKindSharedPreference();
                    alimActivity.defaultVibrationOnOff = alarm.readVibrationSharedPreference();
                    alimActivity.defaultVibrationCount = alarm.readVibrationCountSharedPreference();

                    dialogConfigAlim = AlarmConfigDialog.newInstance();
                    Uri selectedRingtoneUri;

                    // A missing sound kind is stored back as the "default_alim_sound" marker. That
                    // marker resolves to the device's alarm ringtone, then the default alarm URI,
                    // then the default notification URI. Any other value is parsed as a URI
                    // string.
                    if (alimActivity.defaultSoundKind == null) {
                        alimActivity.defaultSoundKind = "default_alim_sound";
                    }

                    if (alimActivity.defaultSoundKind.equals("default_alim_sound")) {
                        selectedRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(RenrirelActivity.this, RingtoneManager.TYPE_ALARM);
                        if (selectedRingtoneUri == null) {
                            selectedRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            if (selectedRingtoneUri == null) {
                                selectedRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            }
                        }
                    } else {
                        selectedRingtoneUri = Uri.parse(alimActivity.defaultSoundKind);
                    }
                    Bundle dialogData = new Bundle();
                    dialogData.putString("uri", selectedRingtoneUri.toString());
                    dialogData.putInt("count", alimActivity.defaultVibrationCount);
                    dialogData.putBoolean("soundonoff", alimActivity.defaultSoundOnOff);
                    dialogData.putBoolean("vibrationonoff", alimActivity.defaultVibrationOnOff);
                    dialogConfigAlim.setArguments(dialogData);
                    dialogConfigAlim.show(getSupportFragmentManager(), "dialogConfigAlim");

                    // Setting the listener after show() still works, because show() only schedules
                    // the fragment transaction and the user can't confirm before this line runs.
                    dialogConfigAlim.setOnConfirmClick(new AlarmConfigDialog.AlarmConfigListener() {
                        @Override
                        public void setAlimValue(boolean defaultSoundOnOff, String defaultSoundKind, boolean defaultVibrationOnOff, int defaultVibrationCount) {
                            // On confirm, the chosen defaults replace the static fields and are
                            // saved to preferences for the next launch.
                            alimActivity.defaultSoundOnOff = defaultSoundOnOff;
                            alimActivity.defaultSoundKind = defaultSoundKind;
                            alimActivity.defaultVibrationOnOff = defaultVibrationOnOff;
                            alimActivity.defaultVibrationCount = defaultVibrationCount;

                            AlimPreferences pref = new AlimPreferences(RenrirelActivity.this);
                            pref.saveAlimSharedPreference(alimActivity.defaultSoundOnOff,
                                    alimActivity.defaultSoundKind,
                                    alimActivity.defaultVibrationOnOff,
                                    alimActivity.defaultVibrationCount);
                        }
                    });

                    break;
                }
                case 1: {
                    // The chosen count comes back through changeGridNumColumns.
                    final GridColumnsDialog dialogGridColumns = new GridColumnsDialog();
                    dialogGridColumns.show(getSupportFragmentManager(), "ShowDialogGridNumColumns");
                    break;
                }
            }
            // The drawer closes after every row, including positions with no action.
            mDrawerLayout.closeDrawers();
        }
    }

}
