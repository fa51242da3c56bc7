/*
 * Creates and edits a memo of one of three kinds (handwriting, photo over a picked picture, or
 * plain text) by stacking full-screen layers: a background bitmap, a drawing view, a draggable
 * attached-image layout with a flattened canvas copy, a text bitmap with a live edit text over it,
 * a touch view and tool bars. Tool clicks switch a set of boolean mode flags that other views read
 * through the public getters. onCreate builds the layers and reads intent extras, and the first
 * window focus then opens the memo at selectedMemoPosition or starts a new one of memoKind. Saving
 * writes a group of internal files that share one millisecond timestamp as base name and files the
 * memo at position 0 of MemoManager. The save and back paths first flatten any live text or image
 * editing into bitmaps, then either write at once, write after a short handler delay, or ask
 * through SaveMemoDialog, whose answer comes back in saveMemo(int).
 */
package app.renrirel;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import static app.renrirel.RenrirelActivity.HANDWRITING_MEMO;
import static app.renrirel.RenrirelActivity.NO_MEMO_KIND;
import static app.renrirel.RenrirelActivity.PHOTO_MEMO;
import static app.renrirel.RenrirelActivity.TEXT_MEMO;

import app.bitmap.AttachImageFiles;
import app.bitmap.BitmapUtils;
import app.bitmap.FileUtils;
import app.renrirel.alim.notiReceiver;
import cyd.renrirel.attchphoto.cropimage.CropImageLauncher;
import cyd.renrirel.attchphoto.imagebox.EmojiImageBox;
import cyd.renrirel.attchphoto.imagebox.ImageBox;
import cyd.renrirel.attchphoto.imagebox.ImageCanvasView;
import cyd.renrirel.attchphoto.imagebox.ImageDragLayout;
import app.renrirel.showdialog.ColorPickerDialog;
import app.renrirel.showdialog.EraserSizeDialog;
import app.renrirel.showdialog.ImageActionListener;
import app.renrirel.showdialog.MemoColors;
import app.renrirel.showdialog.NewMemoListener;
import app.renrirel.showdialog.PenAttributeDialog;
import app.renrirel.showdialog.SaveMemoDialog;
import cyd.renrirel.widget.renrirel23WidgetProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the dialog listener interfaces so each dialog hands its result straight back to this
 * activity: save answers reach saveMemo(int), pen and text settings reach setPenAttribute, eraser
 * size reaches setEraserSize, background colour reaches getSelectColor, and image actions reach
 * addImage or editImage.
 */
public class newMemoActivity extends FragmentActivity implements SaveMemoDialog.SaveMemoListener, NewMemoListener,
        PenAttributeDialog.PenAttributeListener, EraserSizeDialog.EraserSizeListener,
        ColorPickerDialog.ColorSelectListener, ImageActionListener {
    /**
     * Derived from the screen width in initialize: width / 8 is the default eraser size used when
     * no size is stored, and width / 2 is the upper size; on a 1080 px wide screen that gives 135
     * and 540.
     */
    public static float defaultEraserSize;
    public static float maxEraserSize;
    /**
     * Overwritten in onCreate with the display name of the default locale's language, so the
     * initial value only lasts until the activity is created.
     */
    public static String deviceLanguage = "한국어";
    /**
     * YES, NO and CANCEL are the answer codes that saveMemo(int) switches on when SaveMemoDialog
     * reports the user's choice.
     */
    public static final int YES = 1;
    /**
     * TOOL_ON and TOOL_OFF are the two values of toolOnOrOff, which records whether the tool bar
     * is open or being opened.
     */
    private final int TOOL_ON = 201;
    private final int TOOL_OFF = 202;
    /**
     * Set by rootViewTreeObserver to how far the visible window bottom has risen above its
     * first-layout value, updated only while that rise exceeds 100 px.
     */
    public static int keyboardHeight;
    public static final int NO = 2;
    public static final int CANCEL = 3;
    public static final int AM = 1;
    public static final int PM = 2;
    /**
     * Tracks whether rootViewTreeObserver last saw the keyboard open, so the edit text is moved up
     * or down only once per open or close.
     */
    public static boolean isKeyboardOpened;
    /**
     * Request code for the storage permission request in readGallaryForAddImage;
     * onRequestPermissionsResult matches it to launch the image picker after a grant.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_PHOTO_FOR_CROP = 116;
    /**
     * App files directory with a trailing slash; openMemoFile prefixes stored file names with it
     * because BitmapFactory.decodeFile needs a full path, while openFileInput and openFileOutput
     * take bare names.
     */
    public static String InternalMemoryPathString;
    /**
     * Set from the "filedate" extra in onCreate; when true the activity was launched for an alarm
     * and must find the memo whose date equals alimCallRenrirel_file_date.
     */
    private static boolean alimCallRenrirel_alim_call;
    private static long alimCallRenrirel_file_date = -1;
    public static final int ALBUM = 1;
    /**
     * PHOTO_BACKGROUND picks the background of a new photo memo and PHOTO_CROP picks an image to
     * attach; onActivityResult handles each differently.
     */
    private static final int PHOTO_BACKGROUND = 2;
    private static final int PHOTO_CROP = 22;
    /**
     * Set from the "widget_filedate" extra; when true the memo to open is looked up by
     * widgetCallRenrirel_file_date instead of by position.
     */
    private static boolean widgetCallRenrirel_widget_call;
    private static long widgetCallRenrirel_file_date = -1;
    /**
     * Display size in pixels, read once in onCreate; initialize uses it as the default canvas
     * size, and pen and eraser defaults are fractions of the width.
     */
    public float WidthPixel, HeightPixel;
    public MemoBitmapView backgroundimage;
    TextView textViewForEmojiBitmap;
    /**
     * Changed at once by toolOnClick and toolOffClick, before their animations finish, so a tool
     * click made during an animation already sees the new state.
     */
    private int toolOnOrOff = TOOL_OFF;
    /**
     * Bottom of the visible window frame recorded on the first global layout, used as the
     * keyboard-closed baseline.
     */
    private int initBottomHeight;
    /**
     * True until rootViewTreeObserver's first callback, which only records initBottomHeight
     * instead of testing for the keyboard.
     */
    private boolean onCreated;
    private boolean isPen;
    /**
     * Set by the first jiugaeClick; while it is true a further jiugaeClick opens EraserSizeDialog
     * instead of selecting the mode again.
     */
    private boolean isJiugae;
    /**
     * True until the current memo is first written; saveMemo, newMemo and saveHandler all pick ADD
     * while it is true and MODIFY of selectedMemoPosition afterwards.
     */
    private boolean newMemo;
    /**
     * Shape flags, at most one set at a time by rectClick, circleClick or lineClick;
     * setPenAttribute keeps these modes active when only the paint changes.
     */
    private boolean isRect, isCircle, isLine;
    /**
     * Live attached-image boxes; their list order is the file index used on save (base + "i0.png",
     * "i1.png", ...) and the record order in the info file.
     */
    public ArrayList<EmojiImageBox> attachImageArray = new ArrayList<>();
    Uri imgUri;
    /**
     * Database helper holding alarm and widget records keyed by memo date; DELETE and MODIFY keep
     * those records in step with the memo's files.
     */
    public RenrirelDbHelper renrirelDB;
    /**
     * One of the kind constants; comes from the "memo_kind" extra, and openMemoFile may replace it
     * from the stored kind file, the text file header or the background pixels.
     */
    public int memoKind;
    /**
     * Drawing layer; its memoVar holds the canvas size, scroll offset, zoom ratio and pen settings
     * that the other layers and the save code read.
     */
    public MemoDrawView mmj;
    public MemoEditText customEditText;
    public TextBitmapView customEditTextView;
    /**
     * Flattened bitmap copy of imageBoxLayout, shown while boxes are not being edited so the
     * attached images draw without their handles.
     */
    public ImageCanvasView imageBoxLayoutView;
    public MemoOverlayView scrollImage;
    View penColorView;
    View selectBox;
    View selectShapeView;
    /**
     * Shape chooser popup built in onCreate; rectClick, circleClick, lineClick and
     * shapeCancelBtnClick each dismiss it first.
     */
    PopupWindow selectShapePopup;
    MemoTouchView touchView;
    private boolean isFloodFill;
    /**
     * tool is the drawing-memo tool bar, tool_textmemo the text-memo one and toolon holds the
     * toggle button; only one tool bar is animated in or out, chosen by memoKind.
     */
    View tool;
    View tool_textmemo;
    View toolon;
    private LinearLayout rootView;
    /**
     * Persisted under "tool_fix"/"fix"; while true, picking a tool leaves the tool bar open
     * instead of calling toolOffClick.
     */
    private boolean toolFix;

    private ImageView addimage_id;
    boolean isTextMode;
    boolean isMagnifierMode;
    private ImageView backgroundcolor_id;
    private ContentResolver contentResolver;
    private ImageView floodfill_id;
    private ImageView forwardhistory_id;
    private PowerManager.WakeLock wakeLock;
    /**
     * Copy of the pen colour taken whenever a pen, emoji, shape or fill mode is entered.
     */
    int colorSelectPopupColor = Color.BLACK;
    /**
     * File name of the current memo's drawing image; set by open and save, and set to the picked
     * photo's path after a new background crop until the first save replaces it.
     */
    String selectedFile = "";
    String photoPath = "";
    /**
     * Reset to 1 in initialize and exposed through getFirstRatio.
     */
    float firstRatio = 1.0f;
    final int INITIALSCREEN = 0;
    final int PHOTOCLICK = 1;
    /**
     * Two-step flag for saveHandler: false means the next message only arms it, true means the
     * next message performs the save.
     */
    boolean saveHandlerStart = false;
    /**
     * True until the first window focus gain, so the open-or-create step in onWindowFocusChanged
     * runs once.
     */
    boolean Create = true;
    boolean memoClick = false;
    /**
     * Makes the first text click on a drawing or photo memo open the text attribute dialog; later
     * clicks only bring up the keyboard.
     */
    boolean firstTextIconClick_NewMemo = true;
    /**
     * Operation codes for add_modify_delete: ADD writes a new file set, DELETE removes one, MODIFY
     * rewrites one under a new timestamp.
     */
    final int ADD = 101;
    final int DELETE = 102;
    final int MODIFY = 103;
    /**
     * True while attached images are shown as live boxes; the change flags below it, with
     * mmj.isChanged and customEditText.isChanged, decide whether save or back has anything to
     * write.
     */
    boolean isAddImageMode;
    boolean isPenColorChanged;
    boolean isBackgroundColorChanged;
    boolean isAttachImageChanged;
    boolean haveKakao;
    private ImageBox imageBoxButtonLayout;
    /**
     * Live layout holding the draggable image boxes; moved with the canvas offset and hidden when
     * not in add-image mode.
     */
    private ImageDragLayout imageBoxLayout;
    private ImageView jiugae_id;
    /**
     * Button layer shown only in magnifier mode; its exit and pencil buttons both return to pen
     * mode.
     */
    private MagnifierModeLayout magnifierModeButtonLayout;
    private ImageView magnifier_id;
    private ImageView pencil_id;
    private ImageView pencolor_id;
    private ImageView pin_id;
    /**
     * Index into the MemoManager lists of the memo being edited; -1 means none, which makes
     * onWindowFocusChanged create a new memo.
     */
    private int selectedMemoPosition;
    private ImageView text_id;
    /**
     * Pass counter shared with the global layout listener in resizeImageBoxLayoutAndAddImageBox: 0
     * on the first pass, 1 after it.
     */
    int tmpCount;

    /**
     * Turns four big-endian bytes into an int with bytesToInt, then reads those bits as a float;
     * inverse of floatToByteArray, so {0x3F, 0x80, 0, 0} gives 1.0f.
     */
    public static float byteArrayToFloat(byte[] array) {
        int i = bytesToInt(array);
        return Float.intBitsToFloat(i);
    }

    /**
     * Big-endian: array[0] is the high byte; masking each byte with 0xFF stops sign extension, so
     * {0, 0, 1, 0x2C} gives 300 and four 0xFF bytes give -1. The array needs at least four
     * elements.
     */
    public static int bytesToInt(byte[] array) {
        int re;
        re = (array[3] & 0xFF);
        re |= ((array[2] & 0xFF)) << 8;
        re |= ((array[1] & 0xFF)) << 16;
        re |= ((array[0] & 0xFF)) << 24;
        return re;
    }

    /**
     * Adds one image box to the live layout at (x, y) with angle ang and registers its delete and
     * select callbacks; isSelectedImage decides whether the new box keeps its control icons
     * showing.
     */
    private void addImageBoxOnImageBoxLayout(final Bitmap bitmap, final int x, final int y, final float ang, boolean isSelectedImage) {
        final EmojiImageBox attachImage = new EmojiImageBox(this, imageBoxLayout);
        attachImageArray.add(attachImage);
        attachImage.setImage(bitmap, x, y, ang);
        if (!isSelectedImage) attachImage.hideControlIcon();
        // Hides the controls of every other box by comparing tags, so after this call at most the
        // new box shows controls.
        for (int i = 0; i < attachImageArray.size(); i++) {
            if (!(attachImageArray.get(i).tag.equals(attachImage.tag))) {
                attachImageArray.get(i).hideControlIcon();
            }
        }
        // Delete callback: drops the entry with the given tag from the list; when the last box is
        // gone the activity leaves add-image mode through pencilClick.
        attachImage.setOnDeleteClick(new EmojiImageBox.OnDeleteClickListener() {
            @Override
            public void onClick(String tag) {
                for (int i = 0; i < attachImageArray.size(); i++) {
                    if (attachImageArray.get(i).tag.equals(tag)) {
                        attachImageArray.remove(i);
                    }
                }
                if (attachImageArray.size() == 0) {
                    pencilClick();
                }
            }
        });
        attachImage.setOnNotSelecteClick(new EmojiImageBox.OnNotSelecteClickListener() {
            @Override
            public void onClick(String tag) {

            }
        });
        // Select callback: entering add-image mode and hiding the other boxes' controls keeps
        // exactly one box in editable state.
        attachImage.setOnSelecteClick(new EmojiImageBox.OnSelecteClickListener() {
            @Override
            public void onClick(String tag) {
                setAddImageMode(true);
                for (int i = 0; i < attachImageArray.size(); i++) {
                    if (!(attachImageArray.get(i).tag.equals(tag))) {
                        attachImageArray.get(i).hideControlIcon();
                    }
                }
            }
        });
    }

    /**
     * Closes the tool bar unless pinned, then edits the existing boxes if there are any, otherwise
     * opens the picker. isAttachImageChanged is set before any result arrives, so even a cancelled
     * pick makes save and back treat the memo as changed.
     */
    private void addImageClick() {
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
        isAttachImageChanged = true;
        if (attachImageArray != null && attachImageArray.size() > 0) {
            setAddImageMode(true);
        } else {
            readGallaryForAddImage();
        }
    }

    /**
     * Performs one storage operation on the memo at fileposition. Every file of a memo shares one
     * base name, a millisecond timestamp, with a suffix per part; ADD and MODIFY write the full
     * set and update MemoManager, DELETE removes the set and its alarm and widget records.
     */
    private void add_modify_delete(int addORdeleteORmodify, int fileposition) {
        // A handwriting canvas can be taller than the screen; before writing, the drawing and text
        // layers are cropped to the height BitmapUtils.getMergeImageHeight reports, and -1 from it
        // means no crop.
        if (memoKind == HANDWRITING_MEMO && (addORdeleteORmodify == ADD || addORdeleteORmodify == MODIFY) && mmj.memoVar.ImgYsize > HeightPixel) {
            int mergeHeight = BitmapUtils.getMergeImageHeight(this);
            if (mergeHeight != -1) {
                mmj.cropBitmap(mergeHeight);
                customEditTextView.cropBitmap(mergeHeight);
            }
        }
        char temp;
        int i;
        switch (addORdeleteORmodify) {
            case ADD:
                // Kind record: "V001" plus the kind number, seven bytes for a three-digit kind,
                // which is the exact length openMemoFile accepts.
                byte[] tmpbyte = ("V001" + memoKind).getBytes();

                // One timestamp names every file written below and becomes the memo's date key;
                // with 1234 the set would be "1234k.txt", "1234.png", "1234b.png", "1234t.png",
                // "1234.txt", "1234i.txt" and "1234i0.png" and up.
                long tmpDate = System.currentTimeMillis();
                String fileName_kind = String.format("%s", tmpDate);
                fileName_kind = fileName_kind + "k.txt";
                // Each file has its own try block, so a failed write only shows the error toast
                // and the remaining files are still written.
                try {
                    FileOutputStream fos_k = openFileOutput(fileName_kind, Context.MODE_PRIVATE);
                    fos_k.write(tmpbyte);
                    fos_k.flush();
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }
                // Photo memos always write the full set; other kinds write it only when newMemo is
                // true, and every caller in this class chooses ADD only while newMemo is true.
                if (memoKind == PHOTO_MEMO) {
                    String fileName = String.format("%s", tmpDate);
                    fileName = fileName + ".png";
                    try {
                        // Drawing layer as base + ".png"; this is the name passed to MemoManager
                        // and the one openMemoFile decodes first to learn the canvas size.
                        FileOutputStream fos_k = openFileOutput(fileName, Context.MODE_PRIVATE);
                        mmj.save(fos_k);
                        fos_k.flush();
                        fos_k.close();
                    } catch (IOException e) {
                        print_message(R.string.saveerror);
                    }
                    String mirrorFileName = String.format("%s", tmpDate);
                    mirrorFileName = mirrorFileName + "b.png";
                    try {
                        // Background layer as base + "b.png"; openMemoFile falls back to the
                        // default background when this file cannot be decoded.
                        FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                        backgroundimage.save(fos_k);
                        fos_k.flush();
                        fos_k.close();
                    } catch (IOException e) {
                        print_message(R.string.saveerror);
                    }

                    mirrorFileName = String.format("%s", tmpDate);
                    mirrorFileName = mirrorFileName + "t.png";
                    try {
                        // Flattened text layer as base + "t.png"; it is only read back for
                        // handwriting and photo memos.
                        FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                        customEditTextView.save(fos_k);
                        fos_k.flush();
                        fos_k.close();
                    } catch (IOException e) {
                        print_message(R.string.saveerror);
                    }

                    String TextFileName = String.format("%s", tmpDate);
                    TextFileName = TextFileName + ".txt";
                    try {
                        // Text, size and colour as produced by makeTextData, in the byte layout
                        // that openMemoFile parses.
                        FileOutputStream fos_k = openFileOutput(TextFileName,
                                Context.MODE_PRIVATE);
                        byte[] textByte = makeTextData();
                        fos_k.write(textByte);
                        fos_k.flush();
                        fos_k.close();
                    } catch (IOException e) {
                        print_message(R.string.saveerror);
                    }

                    // Positions and angles go into base + "i.txt" and each bitmap into base + "i"
                    // + index + ".png"; record i and image i must stay in the same order because
                    // the loader pairs them by index.
                    if (attachImageArray != null && attachImageArray.size() > 0) {
                        byte[] imageInfo = makeAttachImageInfo();
                        if (imageInfo != null) {
                            String AttachImageInfoFileName = String.format("%s", tmpDate);
                            AttachImageInfoFileName = AttachImageInfoFileName + "i.txt";
                            try {
                                FileOutputStream fos_k = openFileOutput(AttachImageInfoFileName,
                                        Context.MODE_PRIVATE);
                                fos_k.write(imageInfo);
                                fos_k.flush();
                                fos_k.close();
                            } catch (IOException e) {
                                print_message(R.string.saveerror);
                            }
                        }


                        for (i = 0; i < attachImageArray.size(); i++) {
                            String AttachImageFileName = String.format("%s", tmpDate);
                            AttachImageFileName = AttachImageFileName + "i" + i + ".png";
                            try {
                                FileOutputStream fos_k = openFileOutput(AttachImageFileName, Context.MODE_PRIVATE);
                                attachImageArray.get(i).save(fos_k);

                                fos_k.flush();
                                fos_k.close();
                            } catch (IOException e) {
                                print_message(R.string.saveerror);
                            }
                        }
                    }
                } else {
                    if (newMemo) {
                        String fileName = String.format("%s", tmpDate);
                        fileName = fileName + ".png";
                        try {
                            FileOutputStream fos_k = openFileOutput(fileName, Context.MODE_PRIVATE);
                            mmj.save(fos_k);
                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }

                        String mirrorFileName = String.format("%s", tmpDate);
                        mirrorFileName = mirrorFileName + "b.png";
                        try {
                            FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                            backgroundimage.save(fos_k);
                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }
                        mirrorFileName = String.format("%s", tmpDate);
                        mirrorFileName = mirrorFileName + "t.png";
                        try {
                            FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                            customEditTextView.save(fos_k);
                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }
                        String TextFileName = String.format("%s", tmpDate);
                        TextFileName = TextFileName + ".txt";
                        try {
                            FileOutputStream fos_k = openFileOutput(TextFileName,
                                    Context.MODE_PRIVATE);
                            byte[] textByte = makeTextData();
                            fos_k.write(textByte);
                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }

                        if (attachImageArray != null && attachImageArray.size() > 0) {
                            byte[] imageInfo = makeAttachImageInfo();
                            if (imageInfo != null) {
                                String AttachImageInfoFileName = String.format("%s", tmpDate);
                                AttachImageInfoFileName = AttachImageInfoFileName + "i.txt";
                                try {
                                    FileOutputStream fos_k = openFileOutput(AttachImageInfoFileName,
                                            Context.MODE_PRIVATE);
                                    fos_k.write(imageInfo);
                                    fos_k.flush();
                                    fos_k.close();
                                } catch (IOException e) {
                                    print_message(R.string.saveerror);
                                }
                            }

                            for (i = 0; i < attachImageArray.size(); i++) {
                                String AttachImageFileName = String.format("%s", tmpDate);
                                AttachImageFileName = AttachImageFileName + "i" + i + ".png";
                                try {
                                    FileOutputStream fos_k = openFileOutput(AttachImageFileName, Context.MODE_PRIVATE);
                                    attachImageArray.get(i).save(fos_k);

                                    fos_k.flush();
                                    fos_k.close();
                                } catch (IOException e) {
                                    print_message(R.string.saveerror);
                                }
                            }
                        }
                    }
                }
                // Records the drawing file name of the memo just written so later saves and the
                // MODIFY path find it.
                selectedFile = String.format("%s", tmpDate);
                selectedFile = selectedFile + ".png";

                print_message(R.string.saved);
                // Clearing every change marker makes the next back press close without a save
                // prompt until something is edited again.
                mmj.noChangeMemo();
                customEditText.noChange();
                isPenColorChanged = false;
                isBackgroundColorChanged = false;
                isAttachImageChanged = false;
                // The new memo is inserted at position 0 of MemoManager, the same position used as
                // selectedMemoPosition below.
                MemoManager.addMemo(this, 0, tmpDate, selectedFile, false);
                // The memo now exists at position 0, so the next save is a MODIFY of it.
                newMemo = false;
                selectedMemoPosition = 0;
                break;

            // Removes the memo at fileposition: the alarm and widget records stored under its date
            // go first, then its files through deletefile, then its MemoManager entry.
            case DELETE:
                // The alarm record is read back first because accessRenrirelDBandSetAlarm takes
                // the whole record when deleting.
                if (renrirelDB.haveAlim(MemoManager.getMemoDate(fileposition))) {
                    renrirelDB_Data renrirelDB_Data;
                    renrirelDB_Data = renrirelDB.readRenrirelDB(MemoManager.getMemoDate(fileposition));
                    if (renrirelDB_Data != null) {
                        renrirelDB.accessRenrirelDBandSetAlarm(RenrirelDbHelper.DELETEDB_ALIM, renrirelDB_Data);
                    }
                }
                if (renrirelDB.haveWidget(MemoManager.getMemoDate(fileposition))) {
                    renrirelDB.accessWidgetData(RenrirelDbHelper.DELETEDB_FILEWDATE, 0, 0,
                            MemoManager.getMemoDate(fileposition));
                }
                // deletefile removes the drawing file and every sibling file sharing its base
                // name.
                deletefile(MemoManager.getFileName(fileposition));
                MemoManager.removeMemo(fileposition);
                break;
            // Rewrites an existing memo under a fresh timestamp: the old date is parsed from the
            // file name, the old files are deleted, alarm and widget records are re-keyed to the
            // new date, the full file set is written and the memo moves to position 0.
            case MODIFY:
                byte[] tmpbyte2 = MemoManager.getFileName(fileposition).getBytes();
                String baseFileName = "";
                int i2;
                // Scans backwards for the last '.', so "1234.png" yields base "1234"; with no dot
                // the base stays empty and Long.parseLong below throws NumberFormatException.
                for (i2 = tmpbyte2.length; i2 > 0; i2--) {
                    temp = (char) tmpbyte2[i2 - 1];
                    if (temp == '.') {
                        baseFileName = MemoManager.getFileName(fileposition).substring(0, i2 - 1);
                        break;
                    }
                }

                long k = Long.parseLong(baseFileName);
                String deletedFileName = MemoManager.getFileName(fileposition);
                // The old set is removed before the new one is written; the new timestamp differs
                // from the old one, so the new names do not clash with the files being deleted.
                deletefile(deletedFileName);
                long newFileDate = System.currentTimeMillis();
                // Moving the alarm and widget records to newFileDate keeps them pointing at the
                // memo after its date key changes.
                if (renrirelDB.haveAlim(k)) {
                    renrirelDB.changeMemoDate(k, newFileDate);
                }
                if (renrirelDB.haveWidget(k)) {
                    renrirelDB.changeMemoDateForWidget(k, newFileDate);
                }
                try {
                    // Same seven-byte kind record as in ADD, written under the new date.
                    FileOutputStream fos_k = openFileOutput(newFileDate + "k.txt", Context.MODE_PRIVATE);
                    fos_k.write(("V001" + memoKind).getBytes());
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }
                String mirrorFileName = String.format("%s", newFileDate);
                mirrorFileName = mirrorFileName + ".png";
                try {
                    FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                    mmj.save(fos_k);
                    fos_k.flush();
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }
                mirrorFileName = String.format("%s", newFileDate);
                mirrorFileName = mirrorFileName + "b.png";

                try {
                    FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                    backgroundimage.save(fos_k);
                    fos_k.flush();
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }
                mirrorFileName = String.format("%s", newFileDate);
                mirrorFileName = mirrorFileName + "t.png";

                try {
                    FileOutputStream fos_k = openFileOutput(mirrorFileName, Context.MODE_PRIVATE);
                    customEditTextView.save(fos_k);
                    fos_k.flush();
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }

                String textFileName = String.format("%s", newFileDate);
                textFileName = textFileName + ".txt";
                try {
                    FileOutputStream fos_k = openFileOutput(textFileName,
                            Context.MODE_PRIVATE);
                    byte[] textByte = makeTextData();
                    fos_k.write(textByte);
                    fos_k.flush();
                    fos_k.close();
                } catch (IOException e) {
                    print_message(R.string.saveerror);
                }

                // Attachment info and images are written only when boxes exist; deletefile already
                // removed the old attachment files.
                if (attachImageArray != null && attachImageArray.size() > 0) {
                    byte[] imageInfo = makeAttachImageInfo();
                    if (imageInfo != null) {
                        String AttachImageInfoFileName = String.format("%s", newFileDate);
                        AttachImageInfoFileName = AttachImageInfoFileName + "i.txt";
                        try {
                            FileOutputStream fos_k = openFileOutput(AttachImageInfoFileName,
                                    Context.MODE_PRIVATE);
                            fos_k.write(imageInfo);
                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }
                    }

                    for (i = 0; i < attachImageArray.size(); i++) {
                        String AttachImageFileName = String.format("%s", newFileDate);
                        AttachImageFileName = AttachImageFileName + "i" + i + ".png";
                        try {
                            FileOutputStream fos_k = openFileOutput(AttachImageFileName, Context.MODE_PRIVATE);
                            attachImageArray.get(i).save(fos_k);

                            fos_k.flush();
                            fos_k.close();
                        } catch (IOException e) {
                            print_message(R.string.saveerror);
                        }
                    }
                }
                // selectedFile now names the new drawing file, matching the entry added to
                // MemoManager below.
                selectedFile = String.format("%s", newFileDate);
                selectedFile = selectedFile + ".png";
                print_message(R.string.saved);
                mmj.noChangeMemo();
                customEditText.noChange();
                isPenColorChanged = false;
                isBackgroundColorChanged = false;
                isAttachImageChanged = false;
                if (renrirelDB.haveAlim(MemoManager.getMemoDate(fileposition))) {
                    renrirelDB.changeMemoDate(MemoManager.getMemoDate(fileposition), newFileDate);
                }
                // Remove-then-add puts the edited memo first in the list, so selectedMemoPosition
                // becomes 0 to keep tracking it.
                MemoManager.removeMemo(fileposition);
                MemoManager.addMemo(this, 0, newFileDate, selectedFile, false);
                selectedMemoPosition = 0;
                break;
        }
    }

    /**
     * Enters the emoji-brush variant of pen mode: drawing flags cleared except isPen, live text
     * flattened, every tool icon reset to its normal enabled image, add-image mode left, and the
     * brush style applied from the saved emoji code and size.
     */
    private void changeEmojiBrushMode() {
        isPen = true;
        isJiugae = false;
        isFloodFill = false;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = false;
        isCircle = false;
        isLine = false;
        // Flattens any visible edit text into the text layer before the mode changes, so typed
        // text is not lost from view.
        setEditTextOff_SetEditTextViewBitmap();

        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }
        colorSelectPopupColor = mmj.memoVar.penColor;
        // Applies the emoji brush from memoVar; these values come from initialize's preferences or
        // from setPenAttribute.
        mmj.setEmojiBrushStyle(mmj.memoVar.penStyle, mmj.memoVar.penEmojiSize, mmj.memoVar.penEmojiCode);
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                // Closes the tool bar only when it is open and not pinned; the same guard follows
                // most tool selections below.
                toolOffClick();
            }
        }
    }

    /**
     * Enters normal pen mode: the paint is set first from memoVar, the other mode flags are
     * cleared, live text is flattened and the pencil icon is greyed and disabled so the active
     * tool cannot be picked again, and the pen colour swatch is refreshed.
     */
    private void changePenMode() {
        // penWidth is cast to int here, so a fractional default such as 1080 / 64 = 16.875 draws
        // as 16.
        mmj.setPenPaint(mmj.memoVar.penColor, (int) mmj.memoVar.penWidth);
        isPen = true;
        isJiugae = false;
        isFloodFill = false;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = false;
        isCircle = false;
        isLine = false;
        setEditTextOff_SetEditTextViewBitmap();

        pencil_id.setImageResource(R.drawable.pencil_gray);
        pencil_id.setEnabled(false);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
        ((ImageView) findViewById(R.id.pencolor_value)).setBackgroundColor(mmj.memoVar.penColor);
    }

    // Samples every other pixel; any colour channel below 236 marks the memo as a photo memo (303), otherwise handwriting (301)
    private int checkBackgroundImage(Bitmap bitmap) {
        // Samples walk diagonally: y grows by 2 on every inner step, not once per row, so a 4 x 6
        // bitmap checks (0,2) and (2,4), restarts x at 0 and ends when y reaches 6. A hit returns
        // at once; alpha is not tested.
        int y = 0;
        while (y < bitmap.getHeight()) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                y += 2;
                if (y >= bitmap.getHeight()) {
                    break;
                }
                int value = bitmap.getPixel(x, y);
                // Shifts extract the red, green and blue bytes of the packed ARGB colour; any
                // channel below 236 counts as a dark pixel.
                if ((value >> 16 & 0xff) < 236 || (value >> 8 & 0xff) < 236 || (value & 0xff) < 236) {
                    return PHOTO_MEMO;
                }
            }
        }
        return HANDWRITING_MEMO;
    }

    /**
     * Deletes a memo's whole file set given its drawing file name; Context.deleteFile returns
     * false for a missing file, so absent parts are skipped without error.
     */
    private void deletefile(String fileName) {
        deleteFile(fileName);
        char temp;
        String tmp2 = "";
        char[] tmp;
        tmp = fileName.toCharArray();
        int j;
        // Scans backwards for the last '.' to get the base name that every sibling file shares.
        for (j = tmp.length; j > 0; j--) {
            temp = tmp[j - 1];
            if (temp == '.') {
                tmp2 = fileName.substring(0, j - 1);
                break;
            }
        }
        String mirrorFileName;
        String textFileName;
        String deletedFileName = tmp2;
        deletedFileName = deletedFileName + "b.png";
        mirrorFileName = deletedFileName;
        deleteFile(mirrorFileName);

        deletedFileName = tmp2;
        deletedFileName = deletedFileName + "t.png";
        mirrorFileName = deletedFileName;
        deleteFile(mirrorFileName);

        deletedFileName = tmp2;
        deletedFileName = deletedFileName + ".txt";
        textFileName = deletedFileName;
        deleteFile(textFileName);
        deleteFile(tmp2 + "k.txt");

        deletedFileName = tmp2;
        deletedFileName = deletedFileName + "j.png";
        mirrorFileName = deletedFileName;
        deleteFile(mirrorFileName);

        // Attachment files are counted by AttachImageFiles for this base; the info file and base +
        // "i0.png" onward are deleted only when that count is above zero.
        AttachImageFiles attachImageFiles = new AttachImageFiles(this);
        int filecount = attachImageFiles.getAttachImageFileCount(tmp2);
        if (filecount > 0) {
            deletedFileName = tmp2;
            deletedFileName = deletedFileName + "i.txt";
            textFileName = deletedFileName;
            deleteFile(textFileName);
            for (int i = 0; i < filecount; i++) {
                deletedFileName = tmp2;
                deletedFileName = deletedFileName + "i" + i + ".png";
                textFileName = deletedFileName;
                deleteFile(textFileName);
            }
        }

        deletedFileName = tmp2;
        deletedFileName = deletedFileName + "s.png";
        mirrorFileName = deletedFileName;
        deleteFile(mirrorFileName);

    }

    /**
     * True when at least one attached image box exists.
     */
    private boolean haveImageBox() {
        if (attachImageArray != null && attachImageArray.size() > 0) return true;
        else return false;
    }

    /**
     * Resets the tool icons for the memo kind. Drawing and photo memos start with the pencil as
     * the active, greyed tool, the edit text hidden and both history arrows disabled because
     * initialize cleared the history; text memos only get a fixed grey background swatch and an
     * enabled colour button.
     */
    private void initIcon() {
        switch (memoKind) {
            case PHOTO_MEMO:
            case HANDWRITING_MEMO:
                text_id.setImageResource(R.drawable.text);
                text_id.setEnabled(true);
                pencil_id.setImageResource(R.drawable.pencil_gray);
                pencil_id.setEnabled(false);
                jiugae_id.setImageResource(R.drawable.jiugae);
                jiugae_id.setEnabled(true);
                floodfill_id.setImageResource(R.drawable.paint);
                floodfill_id.setEnabled(true);
                pencolor_id.setImageResource(R.drawable.pencolor);
                pencolor_id.setEnabled(true);
                magnifier_id.setImageResource(R.drawable.magnifier);
                magnifier_id.setEnabled(true);
                addimage_id.setImageResource(R.drawable.photo);
                addimage_id.setEnabled(true);
                customEditText.visibilityOff();
                customEditText.setCursorVisible(false);
                backhistory_id.setImageResource(R.drawable.backhistory_gray);
                backhistory_id.setEnabled(false);
                forwardhistory_id.setImageResource(R.drawable.forward_gray);
                forwardhistory_id.setEnabled(false);
                break;
            case TEXT_MEMO:
                backgroundcolor_id.setBackgroundColor(0xFFF0F0F0);
                pencolor_id.setImageResource(R.drawable.pencolor);
                pencolor_id.setEnabled(true);
                break;

        }

    }

    /**
     * Resets all editing state to a blank screen-sized canvas: size, zoom 1 and zero offset,
     * stored eraser, pen and text settings, layer sizes, history, change flags, attachments and
     * pen mode. openMemo calls it before openMemoFile, which then replaces the canvas size with
     * the stored image's size.
     */
    private void initialize() {
        mmj.memoVar.ImgXsize = WidthPixel;
        mmj.memoVar.ImgYsize = HeightPixel;
        // With a 1080 px wide screen these give 135 and 540.
        defaultEraserSize = (WidthPixel / 8.0f);
        maxEraserSize = (WidthPixel / 2.0f);
        SharedPreferences mSharedPref = getSharedPreferences("eraser", MODE_PRIVATE);
        // Stored eraser size under "eraser"/"size", defaulting to width / 8.
        mmj.memoVar.jiugaeWidth = mSharedPref.getInt("size", (int) defaultEraserSize);
        mmj.memoVar.penWidth = WidthPixel / 64.0f; //펜굵기 기본값
        // Pen style always restarts as normal here; the stored pen preferences below supply only
        // colour, width and emoji settings.
        mmj.memoVar.penStyle = PenAttributeDialog.PEN_STYLE_NORMAL; //펜모드설정
        mmj.memoVar.mRatio = 1.0f;
        mmj.memoVar.ImgMoveXvalue = 0;
        mmj.memoVar.ImgMoveYvalue = 0;
        firstRatio = 1.0f;
        // The canvas size must be in memoVar before these resize calls, which size the drawing,
        // image and edit text layers to it.
        mmj.setMemojiSize((int) mmj.memoVar.ImgXsize, (int) mmj.memoVar.ImgYsize);
        resizeImageBoxLayout((int) mmj.memoVar.ImgXsize, (int) mmj.memoVar.ImgYsize);
        resizeCustomEditText((int) mmj.memoVar.ImgXsize, (int) mmj.memoVar.ImgYsize);
        toolOnOrOff = TOOL_OFF;
        ((ImageView) findViewById(R.id.toolonoff)).setImageResource(R.drawable.tool_on);

        SharedPreferences sharedpref = getSharedPreferences("pen", Context.MODE_PRIVATE);
        // Stored pen settings under "pen", written by savePenPreference; each default is the
        // current or derived value, and the emoji size defaults to the pen width just read.
        mmj.memoVar.penColor = sharedpref.getInt("recent_color", mmj.memoVar.penColor);
        ((ImageView) findViewById(R.id.pencolor_value)).setBackgroundColor(mmj.memoVar.penColor);
        mmj.memoVar.penWidth = sharedpref.getInt("recent_size", (int) mmj.memoVar.penWidth);
        mmj.memoVar.penEmojiCode = sharedpref.getInt("recent_emoji_code", 0x1F600);
        mmj.memoVar.penEmojiSize = sharedpref.getInt("recent_emoji_size", (int) mmj.memoVar.penWidth);

        // History and change flags are cleared so the blank memo does not count as changed and
        // undo starts empty.
        mmj.historyClear();
        mmj.noChangeMemo();
        customEditText.noChange();
        if (attachImageArray != null) {
            attachImageArray.clear();
        }
        isPenColorChanged = false;
        isBackgroundColorChanged = false;
        isAttachImageChanged = false;
        isTextMode = false;
        isPen = true;
        isJiugae = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isFloodFill = false;
        isRect = false;
        isCircle = false;
        isLine = false;
        mmj.setPenPaint(mmj.memoVar.penColor, mmj.memoVar.penWidth);

        // Text colour and scale come from the "text" preferences written by setPenAttribute for
        // text on drawing memos.
        SharedPreferences sharedpref2 = getSharedPreferences("text", Context.MODE_PRIVATE);
        int textcolor = sharedpref2.getInt("recent_color", Color.BLACK);
        int textscale = sharedpref2.getInt("recent_size", MemoEditText.DEFAULT_TEXT_SCALE);
        customEditText.setEditTextScale(textscale);
        customEditText.setEditTextColor(textcolor);
        customEditText.setEditText("");
        firstTextIconClick_NewMemo = true;
        // Background returns to its default and the drawing and text layers are wiped, so nothing
        // from a previous memo stays visible.
        backgroundimage.setDefaultImage();
        mmj.clearImage();
        customEditTextView.clearImage();
        customEditText.setEditText("");
    }

    /**
     * Big-endian: b[0] gets the high byte; inverse of bytesToInt, so 300 becomes {0, 0, 1, 0x2C}
     * and -1 becomes four 0xFF bytes.
     */
    private byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Builds the attachment info: a 4-byte header, then 12 bytes per image (start X int, start Y
     * int, angle float, all big-endian). Two images give 4 + 24 = 28 bytes; a null or empty list
     * gives null and no file is written.
     */
    private byte[] makeAttachImageInfo() {
        if (attachImageArray == null) return null;
        int imageNum = attachImageArray.size();
        if (imageNum > 0) {
            byte[] image_num = intToBytes(imageNum);

            byte[] infoData = new byte[4 + 12 * imageNum];

            infoData[0] = 86;
            infoData[1] = 95;
            infoData[2] = 49;
            // Only the low byte of the count is kept in the header, so 300 images would store 44;
            // the record area is still sized for the full count.
            infoData[3] = image_num[3];

            int n = 4;
            for (int i = 0; i < imageNum; i++) {
                int imagestartx = attachImageArray.get(i).getImageStartX();
                int imagestarty = attachImageArray.get(i).getImageStartY();
                float imageangle = attachImageArray.get(i).getImageAngle();
                byte[] imagestartxArr = intToBytes(imagestartx);
                for (byte b : imagestartxArr) {
                    infoData[n++] = b;
                }
                byte[] imagestartyArr = intToBytes(imagestarty);
                for (byte b : imagestartyArr) {
                    infoData[n++] = b;
                }
                byte[] imageangleArr = floatToByteArray(imageangle);
                for (byte b : imageangleArr) {
                    infoData[n++] = b;
                }
            }
            return infoData;
        } else {
            return null;
        }
    }

    /**
     * Chooses the text layout by memo kind; the two layouts differ in their second header byte,
     * which openMemoFile uses to tell them apart.
     */
    private byte[] makeTextData() {
        if (memoKind != TEXT_MEMO)
            return makeTextData_for_handwriting_photo_memo();
        else
            return makeTextData_for_text_memo();
    }

    /**
     * Layout: three header bytes, text scale int, text colour int, then the text in the platform
     * default charset; fixed part 11 bytes, so "hi" gives 13 bytes and the reader takes length -
     * 11 as the text.
     */
    private byte[] makeTextData_for_handwriting_photo_memo() {
        byte[] textScaleArr = intToBytes(customEditText.getTextScale());
        byte[] textColorArr = intToBytes(customEditText.getTextColor());
        byte[] textstring = customEditText.getText().toString().getBytes();

        // The 3 counts the header bytes; each int array adds 4.
        int len = 3 + textScaleArr.length + textColorArr.length + textstring.length;
        byte[] textData = new byte[len];
        textData[0] = 86;
        textData[1] = 95;
        textData[2] = 49;

        int n = 3;
        for (byte b : textScaleArr) {
            textData[n++] = b;
        }
        for (byte b : textColorArr) {
            textData[n++] = b;
        }
        for (byte b : textstring) {
            textData[n++] = b;
        }

        return textData;
    }

    /**
     * Text-memo layout: three header bytes, background colour int, text scale int, text colour
     * int, then text bytes; the fixed part is 15 bytes, matching the length - 15 used when
     * reading.
     */
    private byte[] makeTextData_for_text_memo() {
        byte[] textRGBColorArr = intToBytes(MemoColors.textMemoBackgroundColor);
        byte[] textScaleArr = intToBytes(customEditText.getTextScale());
        byte[] textColorArr = intToBytes(customEditText.getTextColor());
        byte[] textstring = customEditText.getText().toString().getBytes();

        int len = 3 + textRGBColorArr.length + textScaleArr.length + textColorArr.length + textstring.length;
        byte[] textData = new byte[len];
        textData[0] = 86;
        // This second byte differs from the drawing layout's; openMemoFile sets memoKind to
        // TEXT_MEMO when it sees it.
        textData[1] = 64;
        textData[2] = 49;

        int n = 3;
        for (byte b : textRGBColorArr) {
            textData[n++] = b;
        }
        for (byte b : textScaleArr) {
            textData[n++] = b;
        }
        for (byte b : textColorArr) {
            textData[n++] = b;
        }
        for (byte b : textstring) {
            textData[n++] = b;
        }

        return textData;
    }

    /**
     * Shows a short toast centred on the screen from a string resource.
     */
    private void print_message(int resoureID) {
        Toast toast = Toast.makeText(this, resoureID, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * From API 23 both storage permissions must be granted at run time; if either is missing both
     * are requested and the picker opens from onRequestPermissionsResult after a grant. Older
     * versions grant at install, so the picker opens at once.
     */
    private void readGallaryForAddImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.need_read_storage_permission_for_photo, Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, new
                                String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE_PHOTO_FOR_CROP);
            } else {
                readPhotoIntent(PHOTO_CROP);
            }
        } else {
            readPhotoIntent(PHOTO_CROP);
        }
    }

    /**
     * Opens the system content picker for any image type; the choice returns to onActivityResult
     * with requestCode.
     */
    private void readPhotoIntent(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    private void resizeCustomEditTextView(int w, int h) {
        ViewGroup.LayoutParams editParams = customEditTextView.getLayoutParams();
        editParams.width = w;
        editParams.height = h;
        customEditTextView.setLayoutParams(editParams);
    }

    /**
     * New memos are added at position 0, existing ones rewritten from selectedMemoPosition; the
     * caller must flatten live text or image editing first so the saved layers include it.
     */
    private void saveMemo() {
        int type;
        int filePosition;
        if (newMemo) {
            type = ADD;
            filePosition = 0;
        } else {
            type = MODIFY;
            filePosition = selectedMemoPosition;
        }

        add_modify_delete(type, filePosition);

    }

    /**
     * Stores the pen settings under "pen"; initialize reads back colour, size and emoji values.
     * commit writes synchronously before returning.
     */
    private void savePenPreference(int mode, int width, int color, int emoji, int emojiSize) {
        SharedPreferences sharedPref = getSharedPreferences("pen", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed;
        Ed = sharedPref.edit();
        Ed.putInt("recent_color", color);
        Ed.putInt("recent_size", width);
        Ed.putInt("recent_penstyle", mode);
        Ed.putInt("recent_emoji_code", emoji);
        Ed.putInt("recent_emoji_size", emojiSize);
        Ed.commit();
    }

    /**
     * true enters add-image mode: all drawing modes are cleared, zoom is cancelled so the boxes
     * line up with an unzoomed canvas, live text is flattened and the newest box is selected.
     * false only clears the flag and icon; the layout side is handled by setAddImageModeLayout.
     */
    private void setAddImageMode(boolean bMode) {
        setAddImageModeLayout(bMode);
        if (bMode) {
            isPen = false;
            isJiugae = false;
            isFloodFill = false;
            isTextMode = false;
            isAddImageMode = true;
            isMagnifierMode = false;
            magnifierModeButtonLayout.setVisibility(View.GONE);
            isRect = false;
            isCircle = false;
            isLine = false;
            touchView.setAddImageMode(true);
            // Editing boxes happens at zoom 1; cancelMagnify also moves imageBoxLayout to the
            // reset offset.
            cancelMagnify();
            setEditTextOff_SetEditTextViewBitmap();
            text_id.setImageResource(R.drawable.text);
            text_id.setEnabled(true);
            pencil_id.setImageResource(R.drawable.pencil);
            pencil_id.setEnabled(true);
            jiugae_id.setImageResource(R.drawable.jiugae);
            jiugae_id.setEnabled(true);
            floodfill_id.setImageResource(R.drawable.paint);
            floodfill_id.setEnabled(true);
            pencolor_id.setImageResource(R.drawable.pencolor);
            pencolor_id.setEnabled(true);
            magnifier_id.setImageResource(R.drawable.magnifier);
            magnifier_id.setEnabled(true);
            addimage_id.setImageResource(R.drawable.photo_gray);
            addimage_id.setEnabled(true);
            // Selects the last box in the list, which is the most recently added one.
            if (attachImageArray != null && attachImageArray.size() > 0)
                attachImageArray.get(attachImageArray.size() - 1).selectImage();
        } else {
            isAddImageMode = false;
            touchView.setAddImageMode(false);
            addimage_id.setImageResource(R.drawable.photo);
            addimage_id.setEnabled(true);
        }
    }

    /**
     * Switches between the live box layout with its buttons and the flattened canvas. On leaving,
     * control icons are hidden before the layout is copied into imageBoxLayoutView, so the handles
     * are not baked into the snapshot.
     */
    private void setAddImageModeLayout(boolean bMode) {
        if (bMode) {
            imageBoxLayout.setVisibility(View.VISIBLE);
            imageBoxLayoutView.setVisibility(View.INVISIBLE);
            imageBoxButtonLayout.setVisibility(View.VISIBLE);
        } else {
            imageBoxLayout.setVisibility(View.INVISIBLE);
            imageBoxLayoutView.setVisibility(View.VISIBLE);
            imageBoxButtonLayout.setVisibility(View.GONE);
            if (attachImageArray != null && attachImageArray.size() > 0) {
                for (int i = 0; i < attachImageArray.size(); i++) {
                    attachImageArray.get(i).hideControlIcon();
                }
                imageBoxLayoutView.setBitmap(imageBoxLayout);
            } else {
                imageBoxLayoutView.clear();
            }
        }
    }

    /**
     * Ends live text editing if the edit text is showing. A text memo copies the edit text bitmap
     * into the text layer; drawing and photo memos clamp the scroll, show their layers again, hide
     * the edit text and copy its bitmap after the next layout.
     */
    private void setEditTextOff_SetEditTextViewBitmap() {
        if (customEditText.isShown()) {
            switch (memoKind) {
                case TEXT_MEMO:
                    customEditTextView.setBitmap(customEditText.getBitmap());
                    break;
                case HANDWRITING_MEMO:
                    // Keeps the view inside the canvas: with canvas height 3000, screen 2000 and
                    // offset -1500, the visible bottom 1500 + 2000 = 3500 exceeds 3000, so the
                    // offset becomes -1000.
                    if ((-mmj.memoVar.ImgMoveYvalue + HeightPixel) > mmj.memoVar.ImgYsize) {
                        mmj.memoVar.ImgMoveYvalue = -(mmj.memoVar.ImgYsize - HeightPixel);
                    }
                    // falls through
                case PHOTO_MEMO:
                    mmj.setVisibility(View.VISIBLE);
                    imageBoxLayoutView.setVisibility(View.VISIBLE);
                    backgroundimage.setVisibility(View.VISIBLE);
                    customEditText.visibilityOff();
                    customEditText.setBackground(null);
                    // The text layer is resized to the canvas, and the bitmap copy waits for a
                    // global layout so it is taken at the new size.
                    resizeCustomEditTextViewAndSetImage((int) mmj.memoVar.ImgXsize, (int) mmj.memoVar.ImgYsize);
                    customEditTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Starts a new drawing or photo memo: state reset, drawing layers shown, both tool bars hidden
     * with only the toggle visible, and add-image mode left. A help tip overlay appears until its
     * close button stores "help_on_01" as false.
     */
    private void setNewMemoConfig() {
        newMemo = true;
        memoClick = true;
        initialize();
        initIcon();
        backgroundimage.setVisibility(View.VISIBLE);
        mmj.setVisibility(View.VISIBLE);
        touchView.setVisibility(View.VISIBLE);
        tool.setVisibility(View.INVISIBLE);
        tool_textmemo.setVisibility(View.INVISIBLE);
        toolon.setVisibility(View.VISIBLE);
        customEditTextView.setVisibility(View.VISIBLE);
        setAddImageMode(false);
        SharedPreferences preferences = getSharedPreferences("new_memo_help",
                MODE_PRIVATE);
        // Defaults to true, so the tip shows on every new memo until the user closes it once.
        boolean mShowHelpOn = preferences.getBoolean("help_on_01", true);
        if (mShowHelpOn) {
            final View new_memo_help_tip = View.inflate(this, R.layout.tip_view, null);
            new_memo_help_tip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addContentView(new_memo_help_tip, new_memo_help_tip.getLayoutParams());
            ImageView tipClose = (ImageView) new_memo_help_tip.findViewById(R.id.tipClose);
            tipClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences mSharedPref = getSharedPreferences("new_memo_help", MODE_PRIVATE);
                    SharedPreferences.Editor e = mSharedPref.edit();
                    e.putBoolean("help_on_01", false);
                    e.commit();
                    ViewGroup parent = (ViewGroup) new_memo_help_tip.getParent();
                    parent.removeView(new_memo_help_tip);
                }
            });
        }
    }

    /**
     * Enters text typing on drawing and photo memos: the visible layers are merged into one
     * drawable used as the edit text background, so the text is typed over the picture, and the
     * original layers are hidden underneath.
     */
    private void setTextInputConfig() {
        isTextMode = true;
        isPen = false;
        isJiugae = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isFloodFill = false;
        isRect = false;
        isCircle = false;
        isLine = false;
        cancelMagnify();

        if (memoKind == HANDWRITING_MEMO) {
            if (haveImageBox()) {
                // Handwriting merges the drawing with the attached-image canvas; photo memos merge
                // drawing and attachments first, then that result with the background.
                customEditText.setBackground(BitmapUtils.mergeBitmapToDrawable(getResources(), mmj.getBitmap(), imageBoxLayoutView.getBitmap()));
            } else {
                customEditText.setBackground(new BitmapDrawable(getResources(), mmj.getBitmap()));
            }
            mmj.setVisibility(View.INVISIBLE);
            imageBoxLayoutView.setVisibility(View.INVISIBLE);
        } else if (memoKind == PHOTO_MEMO) {
            if (haveImageBox()) {
                customEditText.setBackground(BitmapUtils.mergeBitmapToDrawable(getResources(), BitmapUtils.mergeBitmap(mmj.getBitmap(), imageBoxLayoutView.getBitmap()), backgroundimage.getBitmap()));
            } else {
                customEditText.setBackground(BitmapUtils.mergeBitmapToDrawable(getResources(), mmj.getBitmap(), backgroundimage.getBitmap()));
            }
            mmj.setVisibility(View.INVISIBLE);
            imageBoxLayoutView.setVisibility(View.INVISIBLE);
            backgroundimage.setVisibility(View.INVISIBLE);
        }
        customEditTextView.setVisibility(View.INVISIBLE);
        // The flattened text layer is hidden because the live edit text now shows the same text.
        customEditText.visibilityOn();
        customEditText.requestFocus();

    }

    /**
     * Starts a new text memo: state reset, text memo colours and scale loaded from "textmemo"
     * preferences into MemoColors, drawing layers hidden, and the text attribute dialog opened at
     * once; its result arrives in setPenAttribute under TEXT_MEMO.
     */
    private void setTextMemoMode() {
        newMemo = true;
        memoClick = true;
        initialize();
        initIcon();
        SharedPreferences sharedpref = getSharedPreferences("textmemo", Context.MODE_PRIVATE);
        MemoColors.textMemoBackgroundColor = sharedpref.getInt("background", MemoColors.textMemoBackgroundColor);
        MemoColors.textMemoTextColor = sharedpref.getInt("textcolor", MemoColors.textMemoTextColor);
        MemoColors.textMemoTextScale = sharedpref.getInt("textscale", MemoColors.textMemoTextScale);
        backgroundimage.setVisibility(View.VISIBLE);
        backgroundimage.setBackgroundColor(MemoColors.textMemoBackgroundColor);
        backgroundcolor_id.setBackgroundColor(MemoColors.textMemoBackgroundColor);
        customEditText.setEditTextColor(MemoColors.textMemoTextColor);
        customEditText.setEditTextScale(MemoColors.textMemoTextScale);
        customEditText.visibilityOn();
        customEditText.requestFocus();
        mmj.setVisibility(View.INVISIBLE);
        imageBoxLayoutView.setVisibility(View.INVISIBLE);
        customEditTextView.setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.textcolor_value)).setBackgroundColor(MemoColors.textMemoTextColor);
        mmj.setVisibility(View.GONE);
        touchView.setVisibility(View.VISIBLE);
        tool.setVisibility(View.INVISIBLE);
        tool_textmemo.setVisibility(View.INVISIBLE);
        toolon.setVisibility(View.VISIBLE);
        setAddImageMode(false);
        PenAttributeDialog penAttributeDialog = new PenAttributeDialog();
        penAttributeDialog.showDialog(this, customEditText.getTextColor(), customEditText.getTextScale(), (int) WidthPixel,
                MemoColors.defaultTextColorBackgroundColor, PenAttributeDialog.TEXT, 1, mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
    }

    /**
     * Dialog callback that opens the image picker, with the same permission handling as the
     * add-image tool button.
     */
    @Override
    public void addImage() {
        readGallaryForAddImage();
    }

    /**
     * backClick passes 1 and forwardClick passes 2 to the drawing view's history stepping.
     */
    public void backClick() {
        mmj.drawHistory(1);
    }

    /**
     * The chosen colour comes back through getSelectColor.
     */
    public void backgroundColorClick() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.showDialog(this, MemoColors.textMemoBackgroundColor);
    }

    /**
     * Returns to zoom 1. Photo memos snap back to the origin; handwriting keeps its vertical
     * position scaled back by the zoom ratio and clamped to the canvas, for example offset -900 at
     * ratio 3 becomes -300. The overlay layers are then moved to the same offset and redrawn where
     * they have content.
     */
    public void cancelMagnify() {
        if (memoKind == TEXT_MEMO) {
            return;
        }
        if (memoKind == PHOTO_MEMO) {
            mmj.memoVar.ImgMoveXvalue = 0;
            mmj.memoVar.ImgMoveYvalue = 0;
        } else {
            mmj.memoVar.ImgMoveXvalue = 0;
            // Divides by the current ratio, so this must run before mRatio is reset to 1 below.
            mmj.memoVar.ImgMoveYvalue = mmj.memoVar.ImgMoveYvalue / mmj.memoVar.mRatio;
            // Clamp: with canvas height 3000 and screen 2000 the offset may not go below -1000.
            if (-mmj.memoVar.ImgMoveYvalue > (mmj.memoVar.ImgYsize - HeightPixel)) {
                mmj.memoVar.ImgMoveYvalue = -(mmj.memoVar.ImgYsize - HeightPixel);
            }
        }
        mmj.memoVar.mRatio = 1.0f;
        mmj.invalidate();

        // Keeps the attached images and the edit text aligned with the drawing at the new offset.
        moveImageBoxLayout((int) mmj.memoVar.ImgMoveXvalue, (int) mmj.memoVar.ImgMoveYvalue);
        moveCustomEditText((int) mmj.memoVar.ImgMoveXvalue, (int) mmj.memoVar.ImgMoveYvalue);
        if (isPhotoMemo()) {
            backgroundimage.invalidate();
        }
        Editable text = customEditText.getText();
        if (!isTextMode && text != null && text.toString().length() > 0) {
            customEditTextView.invalidate();
        }

        if (!isAddImageMode && attachImageArray != null && attachImageArray.size() > 0) {
            imageBoxLayoutView.invalidate();
        }
    }

    /**
     * Selects circle drawing; like rectClick and lineClick it dismisses the shape popup, sets one
     * shape flag, flattens live text, resets icons and closes the tool bar unless pinned.
     */
    public void circleClick(View view) {
        selectShapePopup.dismiss();
        isPen = false;
        isJiugae = false;
        isFloodFill = false;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = false;
        isCircle = true;
        isLine = false;
        setEditTextOff_SetEditTextViewBitmap();

        circleMode();
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
    }

    /**
     * Resets every tool icon to its normal enabled image and leaves add-image mode; it does not
     * touch the tool bar, which its caller closes.
     */
    public void circleMode() {
        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }

        colorSelectPopupColor = mmj.memoVar.penColor;
    }

    /**
     * Dialog callback that returns to editing the existing attached images.
     */
    @Override
    public void editImage() {
        setAddImageMode(true);
    }

    /**
     * Packs the float's IEEE bits big-endian through intToBytes, so 1.0f becomes {0x3F, 0x80, 0,
     * 0}.
     */
    public byte[] floatToByteArray(float value) {
        int intBits = Float.floatToIntBits(value);
        return intToBytes(intBits);
    }

    /**
     * Selects fill mode. Its icon is greyed but stays enabled, then a short toast names the mode.
     */
    public void floodFillClick() {
        isPen = false;
        isJiugae = false;
        isFloodFill = true;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = false;
        isCircle = false;
        isLine = false;
        setEditTextOff_SetEditTextViewBitmap();

        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        floodfill_id.setImageResource(R.drawable.paint_gray);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }
        colorSelectPopupColor = mmj.memoVar.penColor;
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
        final Toast toast = Toast.makeText(this, R.string.floodfillmode, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 10);
        toast.show();
        // The toast is cancelled after 500 ms, shorter than Toast.LENGTH_SHORT, so the mode hint
        // only flashes.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                toast.cancel();
            }
        };
        handler.postDelayed(r, 500);
    }

    public void forwardClick() {
        mmj.drawHistory(2);
    }

    public float getFirstRatio() {
        return firstRatio;
    }

    /**
     * ColorPickerDialog callback; mode and ClickCode are not used. The colour is applied to the
     * background and its swatch, stored in MemoColors and under "textmemo"/"background", and marks
     * the memo changed.
     */
    @Override
    public void getSelectColor(int mode, int selectColor, int ClickCode) {
        isBackgroundColorChanged = true;
        backgroundimage.setBackgroundColor(selectColor);
        backgroundcolor_id.setBackgroundColor(selectColor);
        MemoColors.textMemoBackgroundColor = selectColor;
        SharedPreferences preferences = getSharedPreferences("textmemo", MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putInt("background", MemoColors.textMemoBackgroundColor);
        e.commit();
    }

    /**
     * The is... getters expose the mode flags and memo kind that the click methods set, for use
     * outside this class.
     */
    public boolean isCircle() {
        return isCircle;
    }

    public boolean isFloodFill() {
        return isFloodFill;
    }

    public boolean isHandWritingMemo() {
        if (memoKind == HANDWRITING_MEMO)
            return true;
        else
            return false;
    }

    public boolean isJiugae() {
        return isJiugae;
    }

    public boolean isLine() {
        return isLine;
    }

    public boolean isMagnifierMode() {
        return isMagnifierMode;
    }

    public boolean isPen() {
        return isPen;
    }

    public boolean isPhotoMemo() {
        if (memoKind == PHOTO_MEMO)
            return true;
        else
            return false;
    }

    public boolean isRect() {
        return isRect;
    }

    public boolean isTextMemo() {
        if (memoKind == TEXT_MEMO)
            return true;
        else
            return false;
    }

    public boolean isTextMode() {
        return isTextMode;
    }

    /**
     * First click selects this mode; a click while it is already active opens EraserSizeDialog
     * with the current width, whose choice arrives in setEraserSize. The icon switches to the size
     * image and stays enabled so the second click is possible.
     */
    public void jiugaeClick() {
        if (isJiugae) {
            EraserSizeDialog dialog = new EraserSizeDialog();
            dialog.showDialog(this, (int) mmj.memoVar.jiugaeWidth);
            if (toolOnOrOff == TOOL_ON) {
                if (!toolFix) {
                    toolOffClick();
                }
            }
        } else {

            isPen = false;
            isJiugae = true;
            isTextMode = false;
            isMagnifierMode = false;
            magnifierModeButtonLayout.setVisibility(View.GONE);
            isFloodFill = false;
            isRect = false;
            isCircle = false;
            isLine = false;
            setEditTextOff_SetEditTextViewBitmap();

            Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
            text_id.setImageBitmap(text_img);
            text_id.setEnabled(true);
            Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
            pencil_id.setImageBitmap(pencil_img);
            pencil_id.setEnabled(true);
            jiugae_id.setImageResource(R.drawable.jiugae_size);
            Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
            floodfill_id.setImageBitmap(floodfill_img);
            floodfill_id.setEnabled(true);
            Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
            pencolor_id.setImageBitmap(pencolor_img);
            pencolor_id.setEnabled(true);
            Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
            magnifier_id.setImageBitmap(magnifier_img);
            magnifier_id.setEnabled(true);
            addimage_id.setImageResource(R.drawable.photo);
            addimage_id.setEnabled(true);
            if (isAddImageMode) {
                setAddImageMode(false);
            }
            if (toolOnOrOff == TOOL_ON) {
                if (!toolFix) {
                    toolOffClick();
                }
            }
            // Same flash toast as the other mode changes, cancelled after 500 ms.
            final Toast toast = Toast.makeText(this, R.string.jiugaemode, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 10);
            toast.show();
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    toast.cancel();
                }
            };
            handler.postDelayed(r, 500);
        }
    }

    /**
     * Selects straight-line drawing; see circleClick for the shared steps.
     */
    public void lineClick(View view) {
        selectShapePopup.dismiss();
        isPen = false;
        isJiugae = false;
        isFloodFill = false;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = false;
        isCircle = false;
        isLine = true;

        setEditTextOff_SetEditTextViewBitmap();

        lineMode();
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
    }

    /**
     * Icon reset shared with the other shape modes; see circleMode.
     */
    public void lineMode() {
        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }

        colorSelectPopupColor = mmj.memoVar.penColor;
    }

    /**
     * Enters magnifier mode and shows its button layer. The previous isPen, isJiugae and
     * isFloodFill values are not cleared here, and the magnifier icon is greyed and disabled while
     * active.
     */
    public void magnifierClick() {
        isTextMode = false;
        isRect = false;
        isCircle = false;
        isLine = false;
        isMagnifierMode = true;
        magnifierModeButtonLayout.setVisibility(View.VISIBLE);
        // Clears any touch-down state left from an earlier magnifier gesture.
        mmj.setMagnifierModeTouchDown(false);
        setEditTextOff_SetEditTextViewBitmap();

        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        magnifier_id.setImageResource(R.drawable.magnifier_gray);
        magnifier_id.setEnabled(false);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }

        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
    }

    /**
     * Both magnifier entry points stop any stroke in progress (touch-down off, path reset) before
     * passing the event on, so a zoom gesture does not also draw a line.
     */
    public void magnifyMemo(MotionEvent event) {
        mmj.setIsTouchDown(false);
        mmj.resetPath();
        mmj.magnifierValue(event);
    }

    public void magnifyMode(MotionEvent event) {
        mmj.setIsTouchDown(false);
        mmj.resetPath();
        mmj.magnifierMode(event);
    }

    /**
     * Positions the edit text at the canvas offset, in the same way moveImageBoxLayout positions
     * the image layer.
     */
    public void moveCustomEditText(int x, int y) {
        customEditText.setX(x);
        customEditText.setY(y);
    }

    public void moveImageBoxLayout(int x, int y) {
        imageBoxLayout.setX(x);
        imageBoxLayout.setY(y);
    }

    /**
     * NewMemoListener callback: saves the current memo first when asked, choosing ADD or MODIFY as
     * saveMemo does, then starts a fresh memo of the same kind. A photo memo goes through
     * setNewMemoConfig, which keeps the default background set by initialize.
     */
    @Override
    public void newMemo(boolean save) {
        if (save) {
            int type;
            int filePosition;
            if (newMemo) {
                type = ADD;
                filePosition = 0;
            } else {
                type = MODIFY;
                filePosition = selectedMemoPosition;
            }
            add_modify_delete(type, filePosition);
        }
        switch (memoKind) {
            case PHOTO_MEMO:
            case HANDWRITING_MEMO:
                setNewMemoConfig();
                break;
            case TEXT_MEMO:
                setTextMemoMode();
                break;
        }
    }

    /**
     * PHOTO_BACKGROUND finishes setting up a new photo memo or closes the activity; PHOTO_CROP
     * adds one cropped attachment to the open memo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // The picked photo is cropped with aspect height / width of the screen, for example
            // 2000 / 1000 = 2.0. A cancelled pick, cancelled crop or any exception closes the
            // activity, since the photo memo has no background yet.
            case PHOTO_BACKGROUND:
                if (resultCode == RESULT_OK) {
                    try {
                        imgUri = intent.getData();
                        photoPath = FileUtils.getRealPathFromURI(this, imgUri);
                        CropImageLauncher cropper = new CropImageLauncher(this, photoPath, imgUri, true, HeightPixel / WidthPixel);
                        cropper.setOnFinishClick(new CropImageLauncher.OnFinishListener() {
                            @Override
                            public void onCancel() {
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }

                            @Override
                            public void onFinish(Bitmap resultBitmap) {
                                // initialize resets the background to its default, so the cropped
                                // bitmap must be set after it.
                                newMemo = true;
                                memoClick = true;
                                initialize();
                                initIcon();
                                if (resultBitmap != null) {
                                    backgroundimage.setImage(resultBitmap);
                                    // Until the first save, selectedFile holds the picked photo's
                                    // path.
                                    selectedFile = photoPath;
                                    memoKind = PHOTO_MEMO;
                                    backgroundimage.setVisibility(View.VISIBLE);
                                    mmj.setVisibility(View.VISIBLE);
                                    touchView.setVisibility(View.VISIBLE);
                                    tool.setVisibility(View.INVISIBLE);
                                    tool_textmemo.setVisibility(View.INVISIBLE);
                                    toolon.setVisibility(View.VISIBLE);
                                    customEditTextView.setVisibility(View.VISIBLE);
                                    customEditText.visibilityOff();
                                    setAddImageMode(false);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
                break;
            // A picked attachment is cropped with ratio argument 1.0; a cancelled crop leaves the
            // memo unchanged.
            case PHOTO_CROP:
                if (resultCode == RESULT_OK) {
                    try {
                        imgUri = intent.getData();
                        // Before API 19 the older helper resolves the URI to a file path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            photoPath = FileUtils.getRealPathFromURI(this, imgUri);
                        } else {
                            photoPath = FileUtils.getRealPathFromURI_old(this, imgUri);
                        }

                        CropImageLauncher cropper = new CropImageLauncher(this, photoPath, imgUri, false, 1.0f);
                        cropper.setOnFinishClick(new CropImageLauncher.OnFinishListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFinish(Bitmap resultBitmap) {
                                if (resultBitmap != null) {
                                    setAddImageMode(true);
                                    // New boxes appear 100 px inside the visible top-left corner:
                                    // with offset (0, -300) the box starts at (100, 400).
                                    addImageBoxOnImageBoxLayout(resultBitmap, (int) -mmj.memoVar.ImgMoveXvalue + 100, (int) -mmj.memoVar.ImgMoveYvalue + 100, 0.0f, true);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Failure here only shows a toast; the memo stays open.
                        print_message(R.string.photoreaderror);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * An empty text memo cannot be saved, so back just warns and closes. With changes, the live
     * text or box editing is flattened so saved layers include it and SaveMemoDialog asks, its
     * answer arriving in saveMemo(int); without changes the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (memoKind == TEXT_MEMO && customEditText.getText().toString().length() == 0) {
            print_message(R.string.no_save_memo);
        } else {
            if (mmj.isChanged() || customEditText.isChanged() || isPenColorChanged || isBackgroundColorChanged || isAttachImageChanged) {
                switch (memoKind) {
                    case PHOTO_MEMO:
                    case HANDWRITING_MEMO:
                        if (isTextMode)
                            setEditTextOff_SetEditTextViewBitmap();
                        else if (isAddImageMode) {
                            // Only the layout is switched; isAddImageMode stays true so a CANCEL
                            // answer can restore box editing through setAddImageModeLayout(true).
                            setAddImageModeLayout(false);
                        }
                        break;
                    case TEXT_MEMO:
                        setEditTextOff_SetEditTextViewBitmap();
                        break;
                }

                FragmentManager manager = getSupportFragmentManager();
                SaveMemoDialog saveMemoDialog = SaveMemoDialog.newInstance();
                saveMemoDialog.show(manager,
                        "ShowDialogSaveMemo");

                return;
            }

        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds the layer stack with addContentView, where each later view draws above the earlier
     * ones: background, live image layout, its canvas copy, image buttons, drawing, text layer,
     * edit text, touch view, overlay, magnifier buttons, then the tool bars. Everything starts
     * hidden; launch extras pick the memo, and an alarm launch wakes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the first layout callback record the keyboard-closed baseline.
        onCreated = true;
        isKeyboardOpened = false;

        InternalMemoryPathString = getFilesDir().getAbsolutePath() + "/";

        // Opens the memo database that holds alarm and widget records.
        renrirelDB = new RenrirelDbHelper(this, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        WidthPixel = dm.widthPixels;
        HeightPixel = dm.heightPixels;
        textViewForEmojiBitmap = new TextView(this);
        textViewForEmojiBitmap.setIncludeFontPadding(false);
        textViewForEmojiBitmap.setTextColor(Color.BLACK);
        addContentView(textViewForEmojiBitmap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View layout = View.inflate(this, R.layout.activity_newmemo, null);
        setContentView(layout);
        rootView = (LinearLayout) findViewById(R.id.newmemo_layout);
        final ViewTreeObserver observer = rootView.getViewTreeObserver();
        // Global layout listener for keyboard detection; onDestroy removes it.
        observer.addOnGlobalLayoutListener(rootViewTreeObserver);

        Locale t = Locale.getDefault();
        deviceLanguage = t.getDisplayLanguage();

        PackageManager mPackageManger = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the named package is not installed,
            // which sets the flag false.
            mPackageManger.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);

            haveKakao = true;
        } catch (PackageManager.NameNotFoundException e) {
            haveKakao = false;
        }
        backgroundimage = new MemoBitmapView(this);
        backgroundimage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(backgroundimage, backgroundimage.getLayoutParams());

        imageBoxLayout = new ImageDragLayout(this);
        imageBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(imageBoxLayout, imageBoxLayout.getLayoutParams());

        imageBoxLayoutView = new ImageCanvasView(this);
        imageBoxLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(imageBoxLayoutView, imageBoxLayoutView.getLayoutParams());

        imageBoxButtonLayout = new ImageBox(this);
        imageBoxButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(imageBoxButtonLayout, imageBoxButtonLayout.getLayoutParams());
        // The image button layer's exit returns to pen mode and its add button opens the picker.
        imageBoxButtonLayout.setOnExitClick(new ImageBox.OnExitClickListener() {
            @Override
            public void onClick() {
                pencilClick();
            }
        });
        imageBoxButtonLayout.setOnAddClick(new ImageBox.OnAddClickListener() {
            @Override
            public void onClick() {
                readGallaryForAddImage();
            }
        });
        mmj = new MemoDrawView(this);
        mmj.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mmj, mmj.getLayoutParams());
        customEditTextView = new TextBitmapView(this);
        customEditTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(customEditTextView, customEditTextView.getLayoutParams());
        customEditText = new MemoEditText(this);
        customEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(customEditText, customEditText.getLayoutParams());
        touchView = new MemoTouchView(this);
        touchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(touchView, touchView.getLayoutParams());
        scrollImage = new MemoOverlayView(this);
        scrollImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(scrollImage, scrollImage.getLayoutParams());
        magnifierModeButtonLayout = new MagnifierModeLayout(this);
        magnifierModeButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addContentView(magnifierModeButtonLayout, magnifierModeButtonLayout.getLayoutParams());
        // Both magnifier buttons return to pen mode, which also hides this layer.
        magnifierModeButtonLayout.setOnExitClick(new MagnifierModeLayout.ExitClickListener() {
            @Override
            public void onClick() {
                pencilClick();
            }
        });
        magnifierModeButtonLayout.setOnPencilClick(new MagnifierModeLayout.PencilClickListener() {
            @Override
            public void onClick() {
                pencilClick();
            }
        });
        tool = View.inflate(this, R.layout.tool, null);

        tool.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(tool, tool.getLayoutParams());

        tool_textmemo = View.inflate(this, R.layout.tool_textmemo, null);

        tool_textmemo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(tool_textmemo, tool_textmemo.getLayoutParams());

        toolon = View.inflate(this, R.layout.toolon, null);

        toolon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(toolon, toolon.getLayoutParams());

        selectBox = View.inflate(this, R.layout.dialog_select_function, null);

        penColorView = View.inflate(this, R.layout.dialog_pen_attribute, null);

        selectShapeView = View.inflate(this, R.layout.select_shape_popup, null);
        // Measured with unspecified specs so the popup window takes the layout's natural size.
        selectShapeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        selectShapePopup = new PopupWindow(selectShapeView,
                selectShapeView.getMeasuredWidth(), selectShapeView.getMeasuredHeight(), true);


        toolOnOrOff = TOOL_OFF;
        ((ImageView) findViewById(R.id.toolonoff)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (toolOnOrOff) {
                    case TOOL_ON:
                        toolOffClick();
                        break;
                    case TOOL_OFF:
                        toolOnClick();
                        break;
                }

            }
        });

        // The pin state is stored under "tool_fix"/"fix" and its icon is set to match on start.
        SharedPreferences prefer = getSharedPreferences("tool_fix", MODE_PRIVATE);
        toolFix = prefer.getBoolean("fix", false);
        pin_id = (ImageView) findViewById(R.id.pin);
        pin_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toolFix = !toolFix;
                if (toolFix) pin_id.setImageResource(R.drawable.alignment_pin_gray);
                else pin_id.setImageResource(R.drawable.alignment_pin_w);
                SharedPreferences preferences = getSharedPreferences("tool_fix", MODE_PRIVATE);
                SharedPreferences.Editor e = preferences.edit();
                e.putBoolean("fix", toolFix);
                e.commit();
            }
        });
        if (toolFix) pin_id.setImageResource(R.drawable.alignment_pin_gray);
        else pin_id.setImageResource(R.drawable.alignment_pin_w);
        text_id = (ImageView) findViewById(R.id.text);
        text_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textClick();
            }
        });

        pencil_id = (ImageView) findViewById(R.id.pencil);
        pencil_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pencilClick();
            }
        });

        jiugae_id = (ImageView) findViewById(R.id.jiugae);
        jiugae_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jiugaeClick();
            }
        });

        floodfill_id = (ImageView) findViewById(R.id.floodfill);
        floodfill_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                floodFillClick();
            }
        });

        ((ImageView) findViewById(R.id.shape)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectShapeClick();
            }
        });

        backgroundcolor_id = (ImageView) findViewById(R.id.backgroundcolor);
        backgroundcolor_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backgroundColorClick();
            }
        });
        ((ImageView) findViewById(R.id.textcolor)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textColorClick();
            }
        });


        pencolor_id = (ImageView) findViewById(R.id.pencolor);
        pencolor_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                penColorClick();
            }
        });

        addimage_id = (ImageView) findViewById(R.id.addimage);
        addimage_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addImageClick();
            }
        });

        magnifier_id = (ImageView) findViewById(R.id.magnifier);
        magnifier_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                magnifierClick();
            }
        });

        backhistory_id = (ImageView) findViewById(R.id.back);
        backhistory_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backClick();
            }
        });

        forwardhistory_id = (ImageView) findViewById(R.id.forward);
        forwardhistory_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forwardClick();
            }
        });

        ((ImageView) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (memoKind == TEXT_MEMO && customEditText.getText().toString().length() == 0) {
                    print_message(R.string.no_save_memo);
                } else {
                    if (mmj.isChanged() || customEditText.isChanged() || isPenColorChanged || isBackgroundColorChanged || isAttachImageChanged) {
                        switch (memoKind) {
                            case PHOTO_MEMO:
                            case HANDWRITING_MEMO:
                                if (isTextMode) setEditTextOff_SetEditTextViewBitmap();
                                else if (isAddImageMode) {
                                    setAddImageModeLayout(false);
                                }
                                break;
                            case TEXT_MEMO:
                                setEditTextOff_SetEditTextViewBitmap();
                                break;
                        }
                        saveHandler.sendEmptyMessage(0);
                    }
                }
                if (toolOnOrOff == TOOL_ON) {
                    if (!toolFix) {
                        toolOffClick();
                    }
                }

            }
        });

        ((ImageView) findViewById(R.id.save_textmemo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (memoKind == TEXT_MEMO && customEditText.getText().toString().length() == 0) {
                    print_message(R.string.no_save_memo);
                } else {
                    if (mmj.isChanged() || customEditText.isChanged() || isPenColorChanged || isBackgroundColorChanged || isAttachImageChanged) {
                        switch (memoKind) {
                            case PHOTO_MEMO:
                            case HANDWRITING_MEMO:
                                if (isTextMode) setEditTextOff_SetEditTextViewBitmap();
                                else if (isAddImageMode) {
                                    setAddImageModeLayout(false);
                                }
                                break;
                            case TEXT_MEMO:
                                setEditTextOff_SetEditTextViewBitmap();
                                break;
                        }
                        saveMemo();
                    }
                }
                if (toolOnOrOff == TOOL_ON) {
                    if (!toolFix) {
                        toolOffClick();
                    }
                }

            }
        });

        ((ImageView) findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.exit_textmemo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        // Refreshes MemoManager so positions and dates read from the intent index current data.
        MemoManager mManager = new MemoManager(this);
        mManager.refreshMemoData();

        // Every layer starts hidden; onWindowFocusChanged or the photo crop result shows the ones
        // the memo needs.
        backgroundimage.setVisibility(View.INVISIBLE);
        mmj.setVisibility(View.INVISIBLE);
        touchView.setVisibility(View.INVISIBLE);
        tool.setVisibility(View.INVISIBLE);
        tool_textmemo.setVisibility(View.INVISIBLE);
        toolon.setVisibility(View.INVISIBLE);
        customEditTextView.setVisibility(View.INVISIBLE);
        customEditText.visibilityOff();
        imageBoxButtonLayout.setVisibility(View.INVISIBLE);
        magnifierModeButtonLayout.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        // Kind and position from the caller; position -1 means a new memo.
        memoKind = intent.getIntExtra("memo_kind", NO_MEMO_KIND);
        selectedMemoPosition = intent.getIntExtra("selected_memo_position", -1);
        long file_date = intent.getLongExtra("filedate", -1);
        // Alarm launch: the alarm sound is stopped, its notification cancelled and any pending
        // automatic stop removed before the memo opens.
        if (file_date != -1) {
            alimCallRenrirel_alim_call = true;
            alimCallRenrirel_file_date = file_date;
            notiReceiver.alarmStop();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notiReceiver.notificationID);
            if (notiReceiver.ringStopHandler != null) {
                notiReceiver.ringStopHandler.removeCallbacks(notiReceiver.alarmStopRunnable);
            }
        } else {
            alimCallRenrirel_alim_call = false;
        }
        long widgetFileDate = intent.getLongExtra("widget_filedate", -1);
        if (widgetFileDate != -1) {
            widgetCallRenrirel_widget_call = true;
            widgetCallRenrirel_file_date = widgetFileDate;
        } else {
            widgetCallRenrirel_widget_call = false;
        }

        // For an alarm launch a partial wake lock is taken for at most 60 s and released in
        // onPause, and window flags turn the screen on and show over the lock screen.
        if (alimCallRenrirel_alim_call) {
            PowerManager mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
            try {
                wakeLock = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "renrirel:newmemoactivity");
                wakeLock.acquire(60000);
            } catch (NullPointerException e) {
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            try {
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                }
            } catch (NullPointerException e) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The memo is found by its date; a match sets both the grid's and this activity's
            // position.
            for (int i = 0; i < MemoManager.getMemoCount(); i++) {
                if (alimCallRenrirel_file_date == MemoManager.getMemoDate(i)) {
                    MemoGridAdapter.selectedMemoPosition = i;
                    selectedMemoPosition = i;
                    break;
                }
            }
            // Falls through to the not-found toast only when neither the date lookup nor the
            // intent extra gave a position.
            if (selectedMemoPosition != -1) {
                return;
            }
        } else if (widgetCallRenrirel_widget_call) {
            for (int i = 0; i < MemoManager.getMemoCount(); i++) {
                if (widgetCallRenrirel_file_date == MemoManager.getMemoDate(i)) {
                    MemoGridAdapter.selectedMemoPosition = i;
                    selectedMemoPosition = i;
                    break;
                }
            }
            if (selectedMemoPosition != -1) {
                return;
            }
        } else {
            // Normal launches return here; the memo is opened or created on first window focus.
            return;
        }
        Toast.makeText(this, R.string.notExistMemo, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Removes the keyboard listener, then broadcasts the widget update action so widgets can show
     * the latest saved content.
     */
    @Override
    public void onDestroy() {
        try {
            if (rootView != null)
                rootView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(rootViewTreeObserver);
        } catch (IllegalStateException e) {
        }
        super.onDestroy();
        Intent intent = new Intent(this, renrirel23WidgetProvider.class).setAction(renrirel23WidgetProvider.UPDATE);
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the alarm wake lock when leaving the screen; a RuntimeException from release is
        // ignored.
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_PHOTO_FOR_CROP) {
            // Only the first result is tested, which is the read permission because it comes first
            // in the request array.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                readPhotoIntent(PHOTO_CROP);
            } else {
                Toast.makeText(this, R.string.need_read_storage_permission_for_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup waits for the first focus gain; Create makes it run once per activity instance.
        if (!hasFocus) return;
        if (Create) {
            // A known position opens that memo; otherwise the kind decides: handwriting and text
            // start empty, while photo first asks for a background picture.
            if (selectedMemoPosition != -1) {
                openMemo();
            } else {
                switch (memoKind) {
                    case HANDWRITING_MEMO:
                        setNewMemoConfig();
                        break;
                    case TEXT_MEMO:
                        setTextMemoMode();
                        break;
                    case PHOTO_MEMO:
                        readPhotoIntent(PHOTO_BACKGROUND);
                        break;
                }
            }
            Create = false;
        }
    }

    /**
     * initialize runs first to clear state; if openMemoFile fails, the layers stay hidden and
     * memoClick is not set.
     */
    public void openMemo() {
        initialize();
        if (openMemoFile()) {
            initIcon();
            switch (memoKind) {
                case HANDWRITING_MEMO:
                case PHOTO_MEMO:
                    backgroundimage.setVisibility(View.VISIBLE);
                    mmj.setVisibility(View.VISIBLE);
                    touchView.setVisibility(View.VISIBLE);
                    tool.setVisibility(View.INVISIBLE);
                    tool_textmemo.setVisibility(View.INVISIBLE);
                    toolon.setVisibility(View.VISIBLE);
                    customEditText.visibilityOff();
                    customEditTextView.setVisibility(View.VISIBLE);
                    break;
                case TEXT_MEMO:
                    backgroundimage.setVisibility(View.VISIBLE);
                    backgroundimage.setBackgroundColor(MemoColors.textMemoBackgroundColor);
                    backgroundcolor_id.setBackgroundColor(MemoColors.textMemoBackgroundColor);
                    mmj.setVisibility(View.GONE);
                    touchView.setVisibility(View.VISIBLE);
                    tool.setVisibility(View.INVISIBLE);
                    tool_textmemo.setVisibility(View.INVISIBLE);
                    toolon.setVisibility(View.VISIBLE);
                    customEditText.visibilityOn();
                    customEditTextView.setVisibility(View.GONE);
                    customEditText.setVisibility(View.VISIBLE);
                    setAddImageMode(false);
                    setTextInputConfig();
                    break;
            }
            memoClick = true;
        }
    }

    /**
     * Loads a memo from its file set in a fixed order: drawing image (its size sets the canvas),
     * background, kind file, text data, then the text layer and attachments for drawing kinds.
     * Returns false when the drawing image is missing or memory runs out.
     */
    public boolean openMemoFile() {
        String tmpFileName = "";
        // Backward scan for the last '.' gives the base name shared by all sibling files.
        char[] tmpCharArray = MemoManager.getFileName(selectedMemoPosition).toCharArray();
        for (int i = tmpCharArray.length; i > 0; i--) {
            char tmpChar = tmpCharArray[i - 1];
            if (tmpChar == '.') {
                tmpFileName = MemoManager.getFileName(selectedMemoPosition).substring(0, i - 1);
                break;
            }
        }
        Bitmap newImg;
        try {
            // decodeFile returns null for a missing or unreadable file, handled just below;
            // running out of memory is caught separately.
            newImg = BitmapFactory.decodeFile(InternalMemoryPathString + MemoManager.getFileName(selectedMemoPosition));
        } catch (OutOfMemoryError e) {
            print_message(R.string.outofmemory);
            return false;
        }
        if (newImg == null) {
            print_message(R.string.memoreaderror);
            return false;
        }
        // The stored drawing sets the canvas size, which may exceed the screen for a long
        // handwriting memo.
        mmj.memoVar.ImgXsize = newImg.getWidth();
        mmj.memoVar.ImgYsize = newImg.getHeight();
        mmj.setImage(newImg);

        Bitmap mImage2;
        try {
            mImage2 = BitmapFactory.decodeFile(InternalMemoryPathString + tmpFileName + "b.png");
        } catch (OutOfMemoryError e) {
            print_message(R.string.outofmemory);
            return false;
        }
        if (mImage2 != null) {
            backgroundimage.setImage(mImage2);
        } else {
            backgroundimage.setDefaultImage();
        }

        FileInputStream fistream;
        // The kind is read from the seven-byte kind file; any other length or unparsable number
        // leaves NO_MEMO_KIND for the pixel check below.
        memoKind = NO_MEMO_KIND;
        try {
            fistream = openFileInput(tmpFileName + "k.txt");
            try {
                // available() is used as the file size, since the whole small file is expected to
                // be readable at once.
                if (fistream.available() != 0) {
                    byte[] kindData = new byte[fistream.available()];
                    fistream.read(kindData);
                    // The kind file is "V001" followed by the kind, e.g. "V001301".
                    if (kindData.length == 7) {
                        byte[] readText = new byte[3];
                        readText[0] = kindData[4];
                        readText[1] = kindData[5];
                        readText[2] = kindData[6];
                        try {
                            memoKind = Integer.parseInt(new String(readText));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                fistream.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
        if (memoKind == NO_MEMO_KIND)
            memoKind = checkBackgroundImage(mImage2 != null ? mImage2 : backgroundimage.getBitmap());
        customEditText.setEditText("");
        FileInputStream fstream;
        try {
            fstream = openFileInput(tmpFileName + ".txt");
            try {
                if (fstream.available() != 0) {
                    byte[] strTestByte = new byte[fstream.available()];
                    while (fstream.read(strTestByte) != -1) {
                    }
                    // Four text formats, told apart by the first bytes: the drawing-memo header
                    // (scale, colour, text), the text-memo header (background, scale, colour,
                    // text; also forces TEXT_MEMO), a leading zero byte (colour, text), or
                    // otherwise the whole file as plain text.
                    if (strTestByte[0] == 86 && strTestByte[1] == 95 && strTestByte[2] == 49) {
                        try {
                            int n = 3;
                            byte[] b = new byte[4];
                            for (int i1 = 0; i1 < 4; i1++) {
                                b[i1] = strTestByte[n++];
                            }
                            customEditText.setEditTextScale(bytesToInt(b));
                            b = new byte[4];
                            for (int i1 = 0; i1 < 4; i1++) {
                                b[i1] = strTestByte[n++];
                            }
                            customEditText.setEditTextColor(bytesToInt(b));
                            // Text length is file length minus the 11 fixed bytes: a 13-byte file
                            // holds 2 text bytes. A file shorter than 11 bytes fails while reading
                            // the colour and falls into the catch with defaults.
                            b = new byte[strTestByte.length - 11];
                            for (int i1 = 0; i1 < b.length; i1++) {
                                b[i1] = strTestByte[n++];
                            }
                            customEditText.setEditText(new String(b));
                        } catch (IndexOutOfBoundsException e) {
                            customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                            customEditText.setEditTextColor(Color.BLACK);
                            customEditText.setEditText("");
                        }
                    } else {
                        if (strTestByte[0] == 86 && strTestByte[1] == 64 && strTestByte[2] == 49) {
                            memoKind = TEXT_MEMO;
                            try {
                                int n = 3;
                                byte[] b = new byte[4];
                                for (int i1 = 0; i1 < 4; i1++) {
                                    b[i1] = strTestByte[n++];
                                }
                                // Text memo background colour goes straight into the shared
                                // MemoColors value that openMemo then applies.
                                MemoColors.textMemoBackgroundColor = bytesToInt(b);
                                b = new byte[4];
                                for (int i1 = 0; i1 < 4; i1++) {
                                    b[i1] = strTestByte[n++];
                                }
                                customEditText.setEditTextScale(bytesToInt(b));
                                b = new byte[4];
                                for (int i1 = 0; i1 < 4; i1++) {
                                    b[i1] = strTestByte[n++];
                                }
                                customEditText.setEditTextColor(bytesToInt(b));
                                ((ImageView) findViewById(R.id.textcolor_value)).setBackgroundColor(bytesToInt(b));
                                // Fixed part is 15 bytes; a 17-byte file holds 2 text bytes, and a
                                // shorter-than-15 file ends in the catch below.
                                b = new byte[strTestByte.length - 15];
                                for (int i1 = 0; i1 < b.length; i1++) {
                                    b[i1] = strTestByte[n++];
                                }
                                customEditText.setEditText(new String(b));
                            } catch (IndexOutOfBoundsException e) {
                                customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                                customEditText.setEditTextColor(Color.BLACK);
                                ((ImageView) findViewById(R.id.textcolor_value)).setBackgroundColor(Color.BLACK);
                                customEditText.setEditText("");
                            }
                        } else {

                            // Zero-byte format: one marker byte, a 4-byte colour, then text; the
                            // scale is always reset to the default afterwards.
                            if (strTestByte[0] == 0) {
                                try {
                                    int n = 1;
                                    byte[] b = new byte[4];
                                    for (int i1 = 0; i1 < 4; i1++) {
                                        b[i1] = strTestByte[n++];
                                    }
                                    customEditText.setTextColor(bytesToInt(b));
                                    b = new byte[strTestByte.length - 5];
                                    for (int i1 = 0; i1 < b.length; i1++) {
                                        b[i1] = strTestByte[n++];
                                    }
                                    customEditText.setEditText(new String(b));
                                } catch (IndexOutOfBoundsException e) {
                                    customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                                    customEditText.setEditTextColor(Color.BLACK);
                                    customEditText.setEditText("");
                                }
                                customEditText.setTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                            } else {
                                // Unrecognised bytes are shown as text with default size and
                                // colour.
                                customEditText.setEditText(new String(strTestByte));
                                customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                                customEditText.setEditTextColor(Color.BLACK);
                            }
                        }
                    }
                } else {
                    customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                    customEditText.setEditTextColor(Color.BLACK);
                    customEditText.setEditText("");
                }
                fstream.close();
            } catch (IOException e) {
                customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
                customEditText.setEditTextColor(Color.BLACK);
                customEditText.setEditText("");
            }
        } catch (FileNotFoundException e) {
            customEditText.setEditTextScale(MemoEditText.DEFAULT_TEXT_SCALE);
            customEditText.setEditTextColor(Color.BLACK);
            customEditText.setEditText("");
        }


        // Only drawing and photo memos have a text layer and attachments to load.
        if (memoKind == HANDWRITING_MEMO || memoKind == PHOTO_MEMO) {
            Bitmap mImage;
            try {
                mImage = BitmapFactory.decodeFile(InternalMemoryPathString + tmpFileName + "t.png");
            } catch (OutOfMemoryError e) {
                print_message(R.string.outofmemory);
                return false;
            }

            // The stored text layer is shown as is and the edit text is sized to the canvas so
            // later typing lines up with it.
            customEditTextView.setBitmap(mImage);
            resizeCustomEditText((int) mmj.memoVar.ImgXsize, (int) mmj.memoVar.ImgYsize);

            AttachImageFiles attachImageFiles = new AttachImageFiles(this);
            byte[] imageInfos = attachImageFiles.getAttachImageFileStream(tmpFileName);
            int AttachImage_count = attachImageFiles.getAttachImageFileCount(tmpFileName);
            int w = (int) mmj.memoVar.ImgXsize;
            int h = (int) mmj.memoVar.ImgYsize;
            // With attachments, the boxes are rebuilt after the layout is resized; without, only
            // the layout size is set.
            if (AttachImage_count > 0) {

                resizeImageBoxLayoutAndAddImageBox(w, h, AttachImage_count, tmpFileName, imageInfos);
            } else {
                resizeImageBoxLayout(w, h);
            }
        }

        selectedFile = MemoManager.getFileName(selectedMemoPosition);

        // The memo now exists, so later saves go through MODIFY.
        newMemo = false;

        return true;
    }

    /**
     * In text mode the same button edits text colour and scale, otherwise pen colour, width, style
     * and emoji; the result arrives in setPenAttribute keyed by PenAttributeDialog.TEXT or PEN.
     */
    public void penColorClick() {
        PenAttributeDialog dialog;
        if (isTextMode) {
            dialog = new PenAttributeDialog();
            dialog.showDialog(this, customEditText.getTextColor(), customEditText.getTextScale(), (int) WidthPixel,
                    MemoColors.defaultTextColorBackgroundColor, PenAttributeDialog.TEXT, 1, mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
        } else {
            dialog = new PenAttributeDialog();
            dialog.showDialog(this, mmj.memoVar.penColor, (int) mmj.memoVar.penWidth, (int) WidthPixel,
                    MemoColors.defaultPenColorBackgroundColor, PenAttributeDialog.PEN, mmj.memoVar.penStyle, mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
        }
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
    }

    /**
     * Returns to the pen in its stored style: normal pen or emoji brush. Any other style value
     * only shows the toast and leaves the mode flags as they were.
     */
    public void pencilClick() {
        switch (mmj.memoVar.penStyle) {
            case PenAttributeDialog.PEN_STYLE_NORMAL:
                changePenMode();
                break;
            case PenAttributeDialog.PEN_STYLE_EMOJI:
                changeEmojiBrushMode();
                break;
        }
        final Toast toast = Toast.makeText(this, R.string.pencilmode, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 10);
        toast.show();
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                toast.cancel();
            }
        };
        handler.postDelayed(r, 500);
    }

    /**
     * Selects rectangle drawing; see circleClick for the shared steps.
     */
    public void rectClick(View view) {
        selectShapePopup.dismiss();
        isPen = false;
        isJiugae = false;
        isFloodFill = false;
        isTextMode = false;
        isMagnifierMode = false;
        magnifierModeButtonLayout.setVisibility(View.GONE);
        isRect = true;
        isCircle = false;
        isLine = false;
        setEditTextOff_SetEditTextViewBitmap();

        rectMode();
        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }

    }

    /**
     * Icon reset shared with the other shape modes; see circleMode.
     */
    public void rectMode() {
        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        Bitmap text_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.text);
        text_id.setImageBitmap(text_img);
        text_id.setEnabled(true);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        Bitmap pencolor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencolor);
        pencolor_id.setImageBitmap(pencolor_img);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }

        colorSelectPopupColor = mmj.memoVar.penColor;
    }

    /**
     * Sets the edit text's layout size to the canvas size so its text positions match the saved
     * text layer.
     */
    public void resizeCustomEditText(int w, int h) {
        ViewGroup.LayoutParams editParams = customEditText.getLayoutParams();
        editParams.width = w;
        editParams.height = h;
        customEditText.setLayoutParams(editParams);
    }

    /**
     * Resizes the text layer, then copies the edit text bitmap once on the next global layout; the
     * listener removes itself so later layouts do not copy again.
     */
    public void resizeCustomEditTextViewAndSetImage(int w, int h) {

        resizeCustomEditTextView(w, h);

        final ViewTreeObserver observer = customEditTextView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                customEditTextView.setBitmap(customEditText.getBitmap());
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Sizes the live image layout to the canvas so box coordinates are canvas coordinates.
     */
    public void resizeImageBoxLayout(int w, int h) {
        ViewGroup.LayoutParams editParams = imageBoxLayout.getLayoutParams();
        editParams.width = w;
        editParams.height = h;
        imageBoxLayout.setLayoutParams(editParams);

    }

    /**
     * Rebuilds stored attachments in two stages. A layout-change listener adds the boxes once the
     * layout has its new size and then removes itself; a global layout listener hides the live
     * layout on its first pass and requests another layout, then on the second pass copies the
     * boxes into the canvas view and removes itself.
     */
    public void resizeImageBoxLayoutAndAddImageBox(int w, int h, final int imageFileCount, final String tmpFileName, final byte[] infoData) {

        resizeImageBoxLayout(w, h);
        imageBoxLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Records start after the 4-byte header and are 12 bytes each: X, Y, angle. n
                // advances by one record per image file, decoded or not.
                int n = 4;
                // A decode that runs out of memory stops the loop, so later images are not added.
                for (int i = 0; i < imageFileCount; i++) {
                    Bitmap mImage3;
                    try {
                        mImage3 = BitmapFactory.decodeFile(InternalMemoryPathString + tmpFileName + "i" + i + ".png");
                    } catch (OutOfMemoryError e) {
                        print_message(R.string.outofmemory);
                        break;
                    }
                    if (mImage3 != null) {
                        byte[] b = new byte[4];
                        b[0] = infoData[n++];
                        b[1] = infoData[n++];
                        b[2] = infoData[n++];
                        b[3] = infoData[n++];
                        int x = bytesToInt(b);
                        b[0] = infoData[n++];
                        b[1] = infoData[n++];
                        b[2] = infoData[n++];
                        b[3] = infoData[n++];
                        int y = bytesToInt(b);
                        b[0] = infoData[n++];
                        b[1] = infoData[n++];
                        b[2] = infoData[n++];
                        b[3] = infoData[n++];
                        // Stored boxes are added unselected, so their controls stay hidden in the
                        // snapshot.
                        float ang = byteArrayToFloat(b);
                        addImageBoxOnImageBoxLayout(mImage3, x, y, ang, false);
                    } else {
                        n += 12;
                    }
                }
                imageBoxLayout.removeOnLayoutChangeListener(this);
            }
        });
        // Reset before registering the listener so it starts with its first pass.
        tmpCount = 0;
        final ViewTreeObserver observer = imageBoxLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // First pass: hide the live layout and request another layout so the next callback
                // sees the boxes in place.
                if (tmpCount == 0) {
                    imageBoxLayout.setVisibility(View.INVISIBLE);
                    imageBoxLayoutView.setVisibility(View.VISIBLE);
                    imageBoxButtonLayout.setVisibility(View.GONE);
                    imageBoxLayout.requestLayout();
                    tmpCount = 1;
                } else {
                    if (attachImageArray != null && attachImageArray.size() > 0) {

                        for (int i = 0; i < attachImageArray.size(); i++) {
                            attachImageArray.get(i).hideControlIcon();
                        }
                        imageBoxLayoutView.setBitmap(imageBoxLayout);
                    } else {
                        imageBoxLayoutView.clear();
                    }
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    /**
     * Answer from SaveMemoDialog. CANCEL undoes the flattening done by onBackPressed (text typing
     * is rebuilt, box editing shown again) and stays open; NO closes with RESULT_CANCELED; YES
     * saves and closes with RESULT_OK.
     */
    @Override
    public void saveMemo(int msg) {
        switch (msg) {
            case CANCEL:
                // Text memos need no restore on cancel because their edit text was never hidden.
                switch (memoKind) {
                    case PHOTO_MEMO:
                    case HANDWRITING_MEMO:
                        if (isTextMode)
                            setTextInputConfig();
                        else if (isAddImageMode) {
                            setAddImageModeLayout(true);
                        }
                        break;
                }
                return;
            case NO:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case YES:
                saveMemo();
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    public void selectShapeClick() {
        // -1 selects the platform's default popup animation; the popup is not shown once the
        // activity is finishing or destroyed.
        selectShapePopup.setAnimationStyle(-1);
        if (!isFinishing() && !isDestroyed()) {
            selectShapePopup.showAtLocation(selectShapeView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Enables or disables the undo arrow and swaps its icon to match.
     */
    public void setBackHistoryIcon(boolean set) {
        backhistory_id.setImageResource(set ? R.drawable.backhistory : R.drawable.backhistory_gray);
        backhistory_id.setEnabled(set);
    }

    /**
     * Applies the chosen size at once and stores it under "eraser"/"size"; apply writes in the
     * background, unlike the commit calls elsewhere.
     */
    @Override
    public void setEraserSize(int size) {
        mmj.memoVar.jiugaeWidth = size;
        SharedPreferences mSharedPref = getSharedPreferences("eraser", MODE_PRIVATE);
        SharedPreferences.Editor e = mSharedPref.edit();
        e.putInt("size", size);
        e.apply();
    }

    public void setForwardHistoryIcon(boolean set) {
        forwardhistory_id.setImageResource(set ? R.drawable.forward : R.drawable.forward_gray);
        forwardhistory_id.setEnabled(set);
    }

    /**
     * Enables the back arrow if it is off and turns the forward arrow off.
     */
    public void setHistoryIcon() {
        if (!backhistory_id.isEnabled()) {
            backhistory_id.setImageResource(R.drawable.backhistory);
            backhistory_id.setEnabled(true);
        }

        forwardhistory_id.setImageResource(R.drawable.forward_gray);
        forwardhistory_id.setEnabled(false);
    }

    public void setMagnifierModeTouchDown(boolean select) {
        mmj.setMagnifierModeTouchDown(select);
    }

    /**
     * Applies settings from PenAttributeDialog by memo kind and click code. For drawing memos PEN
     * updates pen style, colour and width or the emoji brush and stores them; TEXT updates the
     * text and opens the keyboard. For text memos the text colour and scale are stored under
     * "textmemo".
     */
    @Override
    public void setPenAttribute(int PenColor, int penSize, int ClickCode, int mode, int emojiCode) {
        switch (memoKind) {
            case HANDWRITING_MEMO:
            case PHOTO_MEMO:
                switch (ClickCode) {
                    case PenAttributeDialog.PEN:
                        switch (mode) {
                            case PenAttributeDialog.PEN_STYLE_NORMAL:
                            case PenAttributeDialog.PEN_STYLE_PENCIL:
                                ((ImageView) findViewById(R.id.pencolor_value)).setBackgroundColor(PenColor);
                                // In text typing the pen dialog's colour is also applied to the
                                // live text.
                                if (isTextMode) {
                                    customEditText.setTextColor(PenColor);
                                }
                                mmj.memoVar.penStyle = mode;
                                mmj.memoVar.penColor = PenColor;
                                mmj.memoVar.penWidth = penSize;
                                // Shape and fill modes keep their mode and only get the new paint;
                                // any other mode switches back to the pen.
                                if (isRect || isCircle || isLine || isFloodFill) {
                                    mmj.setPenPaint(PenColor, mmj.memoVar.penWidth);
                                } else {
                                    changePenMode();
                                }
                                break;
                            case PenAttributeDialog.PEN_STYLE_EMOJI:
                                mmj.memoVar.penStyle = mode;
                                mmj.memoVar.penEmojiCode = emojiCode;
                                mmj.memoVar.penEmojiSize = penSize;
                                changeEmojiBrushMode();
                                break;
                        }
                        // Stores whichever style was applied, so initialize restores the same
                        // colour, width and emoji next time.
                        savePenPreference(mmj.memoVar.penStyle, (int) mmj.memoVar.penWidth, mmj.memoVar.penColor,
                                mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
                        break;
                    case PenAttributeDialog.TEXT:
                        // Text changes count as edits for the save prompt.
                        isPenColorChanged = true;
                        customEditText.setEditTextColor(PenColor);
                        customEditText.setEditTextScale(penSize);
                        customEditText.requestFocus();
                        ((ImageView) findViewById(R.id.pencolor_value)).setBackgroundColor(PenColor);
                        SharedPreferences mSharedPref = getSharedPreferences("text", MODE_PRIVATE);
                        SharedPreferences.Editor e = mSharedPref.edit();
                        e.putInt("recent_color", PenColor);
                        e.putInt("recent_size", penSize);
                        e.apply();
                        // Focus is requested first and the keyboard is shown 300 ms later.
                        Handler handler = new ShowKeyboardHandler();
                        handler.sendEmptyMessageDelayed(0, 300);
                        break;
                }
                break;
            case TEXT_MEMO:
                ((ImageView) findViewById(R.id.textcolor_value)).setBackgroundColor(PenColor);
                // Text memo: the tool bar is always closed here, even when pinned.
                isPenColorChanged = true;
                toolOffClick();
                customEditText.setEditTextColor(PenColor);
                customEditText.setEditTextScale(penSize);
                customEditText.requestFocus();
                SharedPreferences mSharedPref4 = getSharedPreferences("textmemo", MODE_PRIVATE);
                SharedPreferences.Editor e = mSharedPref4.edit();
                e.putInt("textcolor", PenColor);
                e.putInt("textscale", penSize);
                e.apply();
                Editable textEditor = customEditText.getText();
                // The keyboard is opened only for an empty text memo.
                if (textEditor != null && textEditor.toString().length() != 0)
                    break;
                Handler handler = new ShowKeyboardHandler();
                handler.sendEmptyMessageDelayed(0, 300);
                break;
        }
    }

    public void shapeCancelBtnClick(View view) {
        selectShapePopup.dismiss();
    }

    /**
     * Enters text typing. The pen colour button switches to the text colour icon, so penColorClick
     * opens the text dialog while isTextMode is true.
     */
    public void textClick() {
        setTextInputConfig();
        Bitmap pencil_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pencil);
        pencil_id.setImageBitmap(pencil_img);
        pencil_id.setEnabled(true);
        Bitmap jiugae_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.jiugae);
        jiugae_id.setImageBitmap(jiugae_img);
        jiugae_id.setEnabled(true);
        text_id.setImageResource(R.drawable.text_gray);
        text_id.setEnabled(false);
        Bitmap floodfill_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.paint);
        floodfill_id.setImageBitmap(floodfill_img);
        floodfill_id.setEnabled(true);
        pencolor_id.setImageResource(R.drawable.textcolor);
        pencolor_id.setEnabled(true);
        Bitmap magnifier_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.magnifier);
        magnifier_id.setImageBitmap(magnifier_img);
        magnifier_id.setEnabled(true);
        addimage_id.setImageResource(R.drawable.photo);
        addimage_id.setEnabled(true);
        if (isAddImageMode) {
            setAddImageMode(false);
        }

        if (toolOnOrOff == TOOL_ON) {
            if (!toolFix) {
                toolOffClick();
            }
        }
        ((ImageView) findViewById(R.id.pencolor_value)).setBackgroundColor(customEditText.getTextColor());
        // The first text click on a drawing or photo memo opens the text attribute dialog, whose
        // result shows the keyboard; later clicks show the keyboard directly.
        if (firstTextIconClick_NewMemo && memoKind != TEXT_MEMO) {
            PenAttributeDialog dialog = new PenAttributeDialog();
            dialog.showDialog(this, customEditText.getTextColor(), customEditText.getTextScale(), (int) WidthPixel,
                    MemoColors.defaultTextColorBackgroundColor, PenAttributeDialog.TEXT, 1, mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
            firstTextIconClick_NewMemo = false;
        } else {
            inputMM.showSoftInput(customEditText, InputMethodManager.SHOW_FORCED);
            inputMM.showSoftInputFromInputMethod(customEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Opens the text attribute dialog over the current text memo background colour.
     */
    public void textColorClick() {
        PenAttributeDialog dialog = new PenAttributeDialog();
        dialog.showDialog(this, customEditText.getTextColor(), customEditText.getTextScale(), (int) WidthPixel,
                MemoColors.textMemoBackgroundColor, PenAttributeDialog.TEXT, 1, mmj.memoVar.penEmojiCode, mmj.memoVar.penEmojiSize);
    }

    /**
     * Hides the tool bar for the current kind at the end of its slide animation, or at once if the
     * animation cannot be loaded; for an unknown kind nothing is hidden and the toggle icon is
     * left as it is.
     */
    public void toolOffClick() {
        toolOnOrOff = TOOL_OFF;
        Animation transdown = AnimationUtils.loadAnimation(this, R.anim.transdownoff);
        if (transdown != null) {
            transdown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation anim) {
                    switch (memoKind) {
                        case HANDWRITING_MEMO:
                        case PHOTO_MEMO:
                            tool.setVisibility(View.INVISIBLE);
                            break;
                        case TEXT_MEMO:
                            tool_textmemo.setVisibility(View.INVISIBLE);
                            break;
                    }
                    ((ImageView) findViewById(R.id.toolonoff)).setImageResource(R.drawable.tool_on);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                }
            });
            switch (memoKind) {
                case HANDWRITING_MEMO:
                case PHOTO_MEMO:
                    tool.startAnimation(transdown);
                    break;
                case TEXT_MEMO:
                    tool_textmemo.startAnimation(transdown);
                    break;
                default:
                    return;
            }
        } else {
            switch (memoKind) {
                case HANDWRITING_MEMO:
                case PHOTO_MEMO:
                    tool.setVisibility(View.INVISIBLE);
                    break;
                case TEXT_MEMO:
                    tool_textmemo.setVisibility(View.INVISIBLE);
                    break;
            }
            ((ImageView) findViewById(R.id.toolonoff)).setImageResource(R.drawable.tool_on);
        }
    }

    /**
     * Shows the tool bar for the current kind at the start of its slide animation; if the
     * animation resource is missing the bar is shown directly. In text typing the keyboard is
     * hidden as the bar opens.
     */
    public void toolOnClick() {
        toolOnOrOff = TOOL_ON;
        try {

            Animation transup = AnimationUtils.loadAnimation(this, R.anim.transup);
            transup.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation anim) {
                    ((ImageView) findViewById(R.id.toolonoff)).setImageResource(R.drawable.tool_off);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                    switch (memoKind) {
                        case HANDWRITING_MEMO:
                        case PHOTO_MEMO:
                            tool.setVisibility(View.VISIBLE);
                            break;
                        case TEXT_MEMO:
                            tool_textmemo.setVisibility(View.VISIBLE);
                            break;
                        default:
                            return;
                    }
                }
            });
            switch (memoKind) {
                case HANDWRITING_MEMO:
                case PHOTO_MEMO:
                    tool.startAnimation(transup);
                    break;
                case TEXT_MEMO:
                    tool_textmemo.startAnimation(transup);
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            switch (memoKind) {
                case HANDWRITING_MEMO:
                case PHOTO_MEMO:
                    tool.setVisibility(View.VISIBLE);
                    break;
                case TEXT_MEMO:
                    tool_textmemo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            ((ImageView) findViewById(R.id.toolonoff)).setImageResource(R.drawable.tool_off);
        }
        if (isTextMode) {
            if (getCurrentFocus() != null) {
                inputMM.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        }
    }

    /**
     * Forwards a drawing touch event to the drawing view.
     */
    public void writeMemo(MotionEvent event) {
        mmj.writeMemo(event);
    }

    /**
     * Set in onCreate; used to show the keyboard for text entry and to hide it when the tool bar
     * opens.
     */
    InputMethodManager inputMM;
    private ImageView backhistory_id;

    // The first message only arms the handler; the save runs when the delayed follow-up message arrives
    private Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After the save the flag is cleared, so the next save tap again waits for a second
            // message.
            if (saveHandlerStart) {
                if (newMemo) {
                    add_modify_delete(ADD, 0);
                } else {
                    add_modify_delete(MODIFY, selectedMemoPosition);

                }
                saveHandlerStart = false;
            } else {
                saveHandlerStart = true;
                saveHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    /**
     * Detects the soft keyboard by comparing the visible frame bottom with the first-layout
     * baseline: a rise above 100 px counts as open, for example baseline 2000 and bottom 1200 give
     * keyboardHeight 800. Only drawing and photo memos move the edit text.
     */
    ViewTreeObserver.OnGlobalLayoutListener rootViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Rect containing the visible area of the window
            Rect r = new Rect();
            // getWindowVisibleDisplayFrame shrinks by the keyboard's height while the keyboard is
            // shown.
            rootView.getWindowVisibleDisplayFrame(r);

            if (onCreated) {
                onCreated = false;
                initBottomHeight = r.bottom;
                return;
            }

            int diffBottom = initBottomHeight - r.bottom;
            if (diffBottom > 100) { //키보드가 열려있으면
                keyboardHeight = diffBottom;
                if (!isKeyboardOpened) {//키보드가 안열린 상태면
                    if (isHandWritingMemo() || isPhotoMemo()) {
                        customEditText.moveTextUpKeyboard();
                    }

                    isKeyboardOpened = true;
                }
            } else {//키보드가 열려있지 않으면
                if (isKeyboardOpened) {//키보드가 열린상태면
                    if (isHandWritingMemo() || isPhotoMemo()) {
                        customEditText.downKeyboard();
                    }
                    isKeyboardOpened = false;
                }
            }
        }
    };

    /**
     * Delayed keyboard opener used after the text dialog; both calls force the soft input up for
     * the edit text.
     */
    private class ShowKeyboardHandler extends Handler {
        public ShowKeyboardHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputMM.showSoftInput(customEditText, InputMethodManager.SHOW_FORCED);
            inputMM.showSoftInputFromInputMethod(customEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
    }

}
