/*
 * Alarm receiver for sunset, with no icon and a default vibrate count of "0". Its widget content
 * first looks at tomorrow's calendar day. If tomorrow has festivals and the sunset notification
 * built for them may be shown, that notification is returned. Otherwise it falls back to the base
 * content and cancels the widget's notification when that content may not be shown.
 */
package org.aldedex.ekadasi.widget;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class SunsetAlarm extends BaseAlarmReceiver {

    @Override
    protected Object[] getWidgetContent(String action, int appWidgetId, IMyPlace place, IGCalDay day, WidgetPreferences preferences) {
        Calendar tomorrow = place.getForTomorrow(day);
        // Calendar.MONTH counts from 0, hence the 1 + for MonthCalendar.getDay. A null day skips
        // the festival branch.
        IGCalDay tomorrowDay = MonthCalendar.getDay(tomorrow.get(Calendar.YEAR), 1 + tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), place);
        // a festival tomorrow takes precedence over the plain sunset notification
        if (tomorrowDay != null && tomorrowDay.hasFestivals()) {
            Object[] result = WidgetRemoteViewsFactory.buildSunsetNotification(place, tomorrowDay, action, appWidgetId, preferences);
            // The festival result wins only when its show flag is true. A null result or a false
            // flag falls through to the ordinary content.
            if (result != null && ((Boolean) result[0])) return result;
        }
        Object[] result = super.getWidgetContent(action, appWidgetId, place, day, preferences);
        // result[0] is the show flag. A null result counts as "do not show".
        final boolean canShow = result != null && ((Boolean) result[0]);
        if (!canShow) {
            NotificationManager nm = (NotificationManager) EkadasiApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Removes the widget's notification, which is keyed by the widget id, so that no
                // stale sunset notice remains.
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
        return new String[]{"widgetVibrateWhenSunset_", "widgetRingWhenSunset_", "widgetRingtoneSunset_"};
    }

    @Override
    protected String getDefaultVibrateCount() {
        return "0";
    }

}
