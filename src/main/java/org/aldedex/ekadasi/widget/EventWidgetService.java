/*
 * Supplies the list adapter for the event widget. It reads the widget id and action from the
 * adapter intent that EventAppWidgetProvider builds, and hands both to a new
 * WidgetRemoteViewsFactory.
 */
package org.aldedex.ekadasi.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViewsService;

import org.aldedex.ekadasi.IntentKeys;

public final class EventWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // With no extras at all, the id stays 0 and the action stays null. Missing keys in a
        // present bundle give INVALID_APPWIDGET_ID and "".
        int widgetId = 0;
        String action = null;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            action = extras.getString(IntentKeys.widgetActKey, "");
        }
        return new WidgetRemoteViewsFactory(widgetId, action);
    }

}
