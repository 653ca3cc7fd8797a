/*
 * Alarm receiver for sunrise, with no icon and a default vibrate count of "0". It takes the widget
 * content from BaseAlarmReceiver. When that content may not be shown, it also removes the widget's
 * existing notification.
 */
package org.aldedex.ekadasi.widget;

import android.app.NotificationManager;
import android.content.Context;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class SunriseAlarm extends BaseAlarmReceiver {

    @Override
    protected Object[] getWidgetContent(String action, int appWidgetId, IMyPlace place, IGCalDay day, WidgetPreferences preferences) {
        Object[] result = super.getWidgetContent(action, appWidgetId, place, day, preferences);
        // result[0] is the show flag. A null result counts as "do not show".
        final boolean canShow = result != null && ((Boolean) result[0]);
        if (!canShow) {
            NotificationManager nm = (NotificationManager) EkadasiApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The notification for a widget carries the widget id, so cancelling that id
                // removes a stale one.
                nm.cancel(appWidgetId);
            }
        }
        return result;
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateWhenSunrise_", "widgetRingWhenSunrise_", "widgetRingtoneSunrise_"};
    }

    @Override
    protected String getDefaultVibrateCount() {
        return "0";
    }

}
