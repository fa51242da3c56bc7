/*
 * Supplies a widget's list with at most one row, holding the image of the memo whose date arrived
 * in the creating intent. getCount returns 1 only when a date is present. getViewAt loads that
 * memo's PNG through BitmapUtils and puts it in the row.
 */
package cyd.renrirel.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.renrirel.R;

import app.bitmap.BitmapUtils;

class listviewRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context mContext;
    private long widgetMemoDate;

    /** Factory class for listviews */
    public listviewRemoteViewsFactory(Context ctx, Intent intent) {
        mContext = ctx;
        // -1 means no memo, either because the extra is missing or because the provider found no
        // usable image.
        widgetMemoDate = intent.getLongExtra("widget_filedate", -1);
    }

    @Override
    public void onCreate() {}
    @Override
    public void onDestroy() {}

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public int getCount() {
        int size = 0;
        if (widgetMemoDate != -1) size = 1;

        return size;
    }

    /** 해당 위젯의 메모를 RemoteViews 객체로 변환 */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.widget_listview_item);

        Bitmap bitmap = null;
        if (widgetMemoDate != -1) {
            // The file name is the date followed by .png; for example, a date of 123 loads
            // 123.png.
            bitmap = BitmapUtils.getOverlayBitmapForWidget(widgetMemoDate + ".png", mContext, 2);
        }
        if (bitmap == null) return null;

        row.setImageViewBitmap(R.id.imagepart, bitmap);
        // An empty fill-in intent makes a tap on the row fire the template PendingIntent that the
        // provider sets on the list, which already carries the widget id and date.
        row.setOnClickFillInIntent(R.id.listview_item, new Intent());

        return row;
    }

    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public RemoteViews getLoadingView() { return null; }
    @Override
    public void onDataSetChanged() { /* Nothing to do */ }
    @Override
    public int getViewTypeCount() { return 1; }
    @Override
    public long getItemId(int position) {
        return position;
    }
}
