/*
 * Records which memo a widget shows. It reads the widget id and a list position from the
 * broadcast, turns the position into a memo date through MemoManager, and inserts a WIDGET23 row
 * into the widget table. A missing extra is passed on as -1.
 */
package cyd.renrirel.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.renrirel.RenrirelDbHelper;
import app.renrirel.MemoManager;

public class add23Widget extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        int widgetId = intent.getIntExtra("appWidgetId", -1);
        int widget_position = intent.getIntExtra("widget_position", -1);

        RenrirelDbHelper renrirelDB = new RenrirelDbHelper(context, "renrirelDB.db", null, RenrirelDbHelper.VERSION);
        renrirelDB.accessWidgetData(RenrirelDbHelper.INSERTDB, widget.WIDGET23, widgetId, MemoManager.getMemoDate(widget_position));
    }
}
