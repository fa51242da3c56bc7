/*
 * App widget provider that shows one memo image per widget instance and routes taps. onUpdate
 * rebuilds each widget's views: it reads the memo date stored for that widget and drops it to -1
 * if the image file is gone. It then points the list at widgetListViewService with that date and
 * sets either a tap-to-open broadcast or a select-memo prompt. onReceive refreshes every instance
 * on the UPDATE action and opens newMemoActivity on LISTVIEWCLICK. Option changes and deletions
 * rebind or remove widget table rows. Each callback creates its own database helper in the shared
 * field.
 */
package cyd.renrirel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.renrirel.R;
import app.renrirel.RenrirelDbHelper;
import app.renrirel.MemoWidgetInfo;
import app.renrirel.newMemoActivity;
import app.renrirel.selectMemoActivity;

import app.bitmap.BitmapUtils;

public class renrirel23WidgetProvider extends AppWidgetProvider {
    /**
     * A custom action; broadcasting it to this provider refreshes every placed instance.
     */
    public static final String UPDATE = "Renrirel_Update_TwoThree";
    public static final String LISTVIEWCLICK = "ListView_Click";
    public static final String ADD = "add widget on homeScreen";

    RenrirelDbHelper renrirelDB;

    public renrirel23WidgetProvider() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        switch(intent.getAction()) {
            case UPDATE:
                if (appWidgetManager != null) {
                    // Gets the ids of all instances of this provider, so one broadcast refreshes
                    // every widget on the home screen.
                    int[] idx = appWidgetManager.getAppWidgetIds(new ComponentName(context, renrirel23WidgetProvider.class));
                    if (idx != null && idx.length > 0) onUpdate(context, appWidgetManager, idx);
                }
                break;
            case LISTVIEWCLICK:
                int clickedWidgetId = intent.getIntExtra("appWidgetId", -1);
                long clickedMemoDate = intent.getLongExtra("widget_filedate", -1);
                Intent openIntent = new Intent(context, newMemoActivity.class);
                // Opens the memo only when both extras are present; -1 is the default for a
                // missing one.
                if (clickedWidgetId != -1 && clickedMemoDate != -1) {
                    openIntent.putExtra("appWidgetId", clickedWidgetId);
                    openIntent.putExtra("widget_filedate", clickedMemoDate);
                    // The context here is not an Activity, so a new task is needed to start one.
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openIntent);
                }
                break;
        }

        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged; custom actions pass through it unchanged.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        renrirelDB = new RenrirelDbHelper(context, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int currentWidgetId = appWidgetIds[i];

            // Each widget gets fresh views, so no earlier widget's settings carry over.
            RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_renrirel_twothree);

            // On Android 12 and later, the layout background is cleared and padded by half the
            // system corner radius. A 16-pixel radius gives 8 pixels of padding on each side.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                updateView.setInt(R.id.twothreeWidgetLayout, "setBackgroundColor", Color.TRANSPARENT);

                int radius = (int)(context.getResources().getDimension(android.R.dimen.system_app_widget_background_radius) / 2);
                updateView.setViewPadding(R.id.twothreeWidgetLayout, radius, radius, radius, radius);
            }

            // Tells the host that the list's data changed, so the collection is reloaded along
            // with the new views.
            appWidgetManager.notifyAppWidgetViewDataChanged(currentWidgetId, R.id.listView);

            long fileDate = renrirelDB.getWidgetMemoDate(currentWidgetId);
            // A stored date whose PNG no longer exists is treated as no memo, so the select prompt
            // shows instead of an empty row.
            if (fileDate != -1 && !BitmapUtils.isBitmapForWidget(context, fileDate + ".png"))
                fileDate = -1;

            Intent adapterIntent = new Intent(context, widgetListViewService.class);
            adapterIntent.putExtra("appWidgetId", currentWidgetId);
            adapterIntent.putExtra("widget_filedate", fileDate);
            // Intent matching ignores extras, so the intent's own URI is set as its data to keep
            // each widget's adapter intent distinct. Otherwise all widgets could share one factory
            // and one memo date.
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

            updateView.setRemoteAdapter(R.id.listView, adapterIntent);
            // When no memo is set, the factory reports zero rows and the select-memo text stands
            // in for the list.
            if (fileDate == -1) updateView.setEmptyView(R.id.listView, R.id.select_memo_text);

// Set onclick intent for button
            if (fileDate != -1) {
                Intent buttonClick = new Intent(context, renrirel23WidgetProvider.class);
                buttonClick.setAction(renrirel23WidgetProvider.LISTVIEWCLICK);
                buttonClick.putExtra("appWidgetId", currentWidgetId);
                buttonClick.putExtra("widget_filedate", fileDate);
                // Reusing the adapter's URI makes each widget's broadcast intent unique despite
                // request code 0. With FLAG_UPDATE_CURRENT, identical intents would share one
                // PendingIntent and overwrite each other's extras.
                buttonClick.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

                PendingIntent onClickPI = PendingIntent.getBroadcast(context, 0, buttonClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                updateView.setPendingIntentTemplate(R.id.listView, onClickPI);
            }

            if (fileDate == -1) {
                updateView.setViewVisibility(R.id.select_memo_text, View.VISIBLE);

                Intent intent = new Intent(context, selectMemoActivity.class);
                intent.putExtra("appWidgetId", currentWidgetId);

                // Using the widget id as the request code gives each widget's prompt its own
                // PendingIntent, so the selection activity learns the right id.
                PendingIntent selectIntent = PendingIntent.getActivity(context, currentWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                updateView.setOnClickPendingIntent(R.id.select_memo_text, selectIntent);
            }
            else
                updateView.setViewVisibility(R.id.select_memo_text, View.INVISIBLE);
            // An IllegalArgumentException from one id is ignored, so the loop still updates the
            // remaining widgets.
            try { appWidgetManager.updateAppWidget(currentWidgetId, updateView); }
            catch (IllegalArgumentException e) { }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renrirelDB = new RenrirelDbHelper(context, "renrirelDB.db", null, RenrirelDbHelper.VERSION);

        // Reads the row stored under id -1 and, if one exists, moves it to this widget's id,
        // keeping its kind and memo date.
        MemoWidgetInfo data = renrirelDB.readWidgetDB(-1);
        if (data != null)
            renrirelDB.accessWidgetData(RenrirelDbHelper.UPDATEDB_WIDGET_ID, data.widget_kind, appWidgetId, data.widget_memo_date);

        // update widget.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Redraws only this widget, now that its row may point at a memo.
        if (mgr != null) onUpdate(context, mgr, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        renrirelDB = new RenrirelDbHelper(context, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        // Removes each deleted widget's row by id, passing 0 for the kind and date.
        for (int i = 0; i < appWidgetIds.length; i++)
            renrirelDB.accessWidgetData(RenrirelDbHelper.DELETEDB_WIDGET_ID, 0, appWidgetIds[i], 0);
    }

}
