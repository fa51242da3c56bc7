/*
 * Hands the widget's list a listviewRemoteViewsFactory built from the adapter intent, which
 * carries the widget id and memo date.
 */
package cyd.renrirel.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class widgetListViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new listviewRemoteViewsFactory(getApplicationContext(), intent);
    }
}
