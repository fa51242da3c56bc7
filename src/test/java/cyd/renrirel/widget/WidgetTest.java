/*
 * Tests the renrirel23 home-screen widget against Robolectric's ShadowAppWidgetManager: adding it
 * from the launcher, pinning it from the app, showing and opening its memo, moving it when the
 * memo is saved again, and dropping it. setUp writes two memos in different colours and opens the
 * widget table, so tests can link widgets either through the real UI or directly with
 * widgetShowing. Widget contents are read from the views the shadow inflates, and shownColor
 * samples the first list row to tell which memo is shown, if any. broadcast sends intents straight
 * to the provider and idles, so updates have been applied before any assertion.
 */
package cyd.renrirel.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.TestSupport;
import app.renrirel.newMemoActivity;
import app.renrirel.selectMemoActivity;

import static app.renrirel.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget, with Robolectric's AppWidgetManager standing in for the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    // The grid lists newest first: NEWER (blue) at position 0, OLDER (red) at position 1.
    static final long OLDER = 1700000000000L, NEWER = 1700000100000L;

    Application app;
    /**
     * The real manager; launcher is its shadow, used to create widgets and read their views.
     */
    AppWidgetManager awm;
    ShadowAppWidgetManager launcher;
    RenrirelDbHelper db;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.host();
        // Two memos in distinct colours let a single pixel tell which one a widget or editor
        // shows.
        TestSupport.writeMemo(app, OLDER, Color.RED);
        TestSupport.writeMemo(app, NEWER, Color.BLUE);
        awm = AppWidgetManager.getInstance(app);
        launcher = shadowOf(awm);
        // Each update is applied to a fresh AppWidgetHostView, which setRemoteAdapter needs; the
        // widget's list then takes its rows from widgetListViewService.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        // Opened on renrirelDB.db at version 2; used both to seed widget rows and to read what the
        // app stored.
        db = new RenrirelDbHelper(app, "renrirelDB.db", null, 2);
    }

    @Test
    public void launcherWidgetPromptsThenShowsTheMemoPickedForIt() {
        // A widget with no memo linked shows the prompt and an empty list, so shownColor gives 0.
        int id = launcher.createWidget(renrirel23WidgetProvider.class, R.layout.widget_renrirel_twothree);
        View prompt = launcher.getViewFor(id).findViewById(R.id.select_memo_text);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(0, shownColor(id));

        // Tapping the prompt starts selectMemoActivity from the application context.
        prompt.performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(selectMemoActivity.class.getName(), pick.getComponent().getClassName());
        // The main screen is also running, so the last check can see that picking for the widget
        // leaves its grid working.
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        selectMemoActivity select = Robolectric.buildActivity(selectMemoActivity.class, pick).setup().get();
        GridView grid = select.findViewById(R.id.gridview);
        // Position 1 is OLDER, so picking it should link the red memo to this widget id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();

        assertTrue(select.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result carries the widget id the picker was started for.
        assertEquals(id, shadowOf(select).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(Color.RED, shownColor(id));

        // The main screen, still running, keeps its own grid: the menu shows its check boxes.
        main.findViewById(R.id.menu_on_off_icon).performClick();
        GridView memos = main.findViewById(R.id.gridview);
        assertEquals("check box shown", View.VISIBLE,
                memos.getAdapter().getView(0, null, memos).findViewById(R.id.checkbox).getVisibility());
    }

    /** Keeps what the app hands the launcher with its pin request. */
    @Implements(AppWidgetManager.class)
    public static class PinLauncher extends ShadowAppWidgetManager {
        /**
         * Static so the test can read it without the shadow instance; it keeps the bundle of the
         * latest pin request and is not cleared between tests.
         */
        static Bundle extras;

        @Implementation
        @Override
        protected boolean requestPinAppWidget(ComponentName provider, Bundle extras, PendingIntent callback) {
            // Records the extras, then calls through so the shadow still creates the pinned
            // widget.
            PinLauncher.extras = extras;
            return super.requestPinAppWidget(provider, extras, callback);
        }
    }

    @Test
    @Config(shadows = PinLauncher.class)
    public void pinFromTheAppShowsTheOneCheckedMemo() {
        launcher.setRequestPinAppWidgetSupported(true);
        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        View addWidget = main.findViewById(R.id.add_widget_homescreen);
        main.findViewById(R.id.menu_on_off_icon).performClick();
        // With nothing checked the app asks for a memo; with two checked it asks for one;
        // unchecking position 0 leaves only position 1, the red OLDER memo.
        addWidget.performClick();
        assertEquals(app.getString(R.string.no_selected_memo), ShadowToast.getTextOfLatestToast());
        check(main, 0);
        check(main, 1);
        addWidget.performClick();
        assertEquals(app.getString(R.string.select_one_memo_for_add_widget), ShadowToast.getTextOfLatestToast());
        check(main, 0);
        addWidget.performClick();
        idle();

        // The preview carries the memo's image; the success callback stored the memo under the new id.
        RemoteViews preview = PinLauncher.extras.getParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW);
        // Inflating the preview RemoteViews shows whether the memo's image was put into it.
        ImageView image = preview.apply(app, null).findViewById(R.id.preview);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The pin made exactly one widget, and its row records the WIDGET23 kind.
        int[] ids = awm.getAppWidgetIds(new ComponentName(app, renrirel23WidgetProvider.class));
        assertEquals(1, ids.length);
        assertEquals(widget.WIDGET23, db.readWidgetDB(ids[0]).widget_kind);

        // After an options-changed broadcast for the new id, no row is left under id -1 and the
        // new id holds OLDER and shows red.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        assertNull(db.readWidgetDB(-1));
        assertEquals(OLDER, db.getWidgetMemoDate(ids[0]));
        assertEquals(Color.RED, shownColor(ids[0]));
    }

    @Test
    public void widgetShowsItsMemoAndPromptsOnceTheFileIsGone() {
        int id = widgetShowing(NEWER);
        assertEquals(View.INVISIBLE, launcher.getViewFor(id).findViewById(R.id.select_memo_text).getVisibility());
        assertEquals(Color.BLUE, shownColor(id));

        // The memo's file is its date plus ".png"; deleting it and updating brings the prompt back
        // and empties the list.
        assertTrue(new File(app.getFilesDir(), NEWER + ".png").delete());
        broadcast(new Intent(renrirel23WidgetProvider.UPDATE));
        assertEquals(View.VISIBLE, launcher.getViewFor(id).findViewById(R.id.select_memo_text).getVisibility());
        assertEquals(0, shownColor(id));
    }

    @Test
    public void tappingTheMemoOpensItInTheEditor() throws Exception {
        // Pixel (100, 60) of the opened memo is red, which identifies OLDER.
        newMemoActivity editor = tapMemoOf(widgetShowing(OLDER)).get();

        assertFalse(editor.isFinishing());
        assertEquals(Color.RED, editor.mmj.getBitmap().getPixel(100, 60));
    }

    @Test
    public void tappingAMemoThatIsGoneSaysSoAndClosesTheEditor() throws Exception {
        int id = widgetShowing(OLDER);
        // Deleted behind the widget's back: its click template still names the memo.
        for (File file : app.getFilesDir().listFiles())
            if (file.getName().startsWith(String.valueOf(OLDER))) assertTrue(file.delete());

        newMemoActivity editor = tapMemoOf(id).get();
        assertEquals(app.getString(R.string.notExistMemo), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void removingTheWidgetDeletesOnlyItsRow() {
        // Two widgets on the same memo, so deleting one can be checked not to touch the other's
        // row.
        int gone = widgetShowing(OLDER), kept = widgetShowing(OLDER);

        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        assertFalse(db.isWidgetID(gone));
        assertEquals(OLDER, db.getWidgetMemoDate(kept));
    }

    @Test
    public void resavingTheMemoMovesEveryWidgetOnItAndDeletingItDropsThem() throws Exception {
        int first = widgetShowing(OLDER), second = widgetShowing(OLDER);
        ActivityController<newMemoActivity> editor = tapMemoOf(first);
        View paper = editor.get().findViewById(R.id.save).getRootView();
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so the stroke runs at x = 30,
        // then 50 on the move, then 40 on the up, all at y = 200.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            paper.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 30 + 10 * action, 200, 0));
        TestSupport.save(editor.get());
        editor.pause().stop().destroy();
        idle();

        // Saving again gives the memo a date later than NEWER; both widgets follow that date and
        // still show red.
        long saved = db.getWidgetMemoDate(first);
        assertTrue(saved > NEWER);
        assertEquals(saved, db.getWidgetMemoDate(second));
        assertEquals(Color.RED, shownColor(second));

        RenrirelActivity main = Robolectric.buildActivity(RenrirelActivity.class).setup().get();
        main.findViewById(R.id.menu_on_off_icon).performClick();
        // The saved memo is now the newest, so grid position 0 is the one checked and deleted.
        check(main, 0);
        main.deleteClick(null);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yeBtn).performClick();
        // Confirming the delete leaves no widget on that date and removes both widget rows.
        assertFalse(db.haveWidget(saved));
        assertFalse(db.isWidgetID(first) || db.isWidgetID(second));
    }

    /** A widget added from the launcher's list, given a memo as selectMemoActivity would. */
    private int widgetShowing(long date) {
        // Links the memo by inserting the row directly, then sends the provider's UPDATE so the
        // list shows it.
        int id = launcher.createWidget(renrirel23WidgetProvider.class, R.layout.widget_renrirel_twothree);
        db.accessWidgetData(RenrirelDbHelper.INSERTDB, widget.WIDGET23, id, date);
        broadcast(new Intent(renrirel23WidgetProvider.UPDATE));
        return id;
    }

    /** Fires the list's click template with the row's empty fill-in, as the launcher does. */
    private ActivityController<newMemoActivity> tapMemoOf(int id) throws Exception {
        ListView list = launcher.getViewFor(id).findViewById(R.id.listView);
        ((PendingIntent) list.getTag()).send(app, 0, new Intent());
        idle();
        // The editor is the next activity started from the application context after the template
        // fires.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(newMemoActivity.class.getName(), open.getComponent().getClassName());
        // Focus is given after setup, and the controller is returned so callers can read the
        // activity or drive its lifecycle.
        return Robolectric.buildActivity(newMemoActivity.class, open).setup().windowFocusChanged(true);
    }

    /** The colour inside the memo's drawn square in the widget's row, 0 for an empty list. */
    private int shownColor(int id) {
        ListView list = launcher.getViewFor(id).findViewById(R.id.listView);
        // An empty list means no memo is shown, reported as 0, which no memo colour in these tests
        // uses.
        if (list.getAdapter().getCount() == 0) return 0;
        ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.imagepart);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The sample point lies inside the memo's drawn square, so it gives that memo's colour,
        // e.g. Color.RED for OLDER.
        return bitmap.getPixel(50, 30);
    }

    private void check(RenrirelActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridview);
        // Clicking a row's image toggles its check while the menu is on, so calling twice on one
        // position unchecks it.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.imagepart).performClick();
    }

    private void broadcast(Intent intent) {
        // Naming the provider component sends the intent to that receiver, and idling applies its
        // update before the caller asserts.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, renrirel23WidgetProvider.class)));
        idle();
    }
}
