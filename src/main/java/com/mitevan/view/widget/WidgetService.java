/*
 * Supplies each widget's collection rows by handing the incoming intent, including its widget id
 * extra, to a new WidgetDataProvider.
 */
package com.mitevan.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        WidgetDataProvider widgetDataProvider = new WidgetDataProvider(getApplicationContext(), intent);
        return widgetDataProvider;
    }
}
