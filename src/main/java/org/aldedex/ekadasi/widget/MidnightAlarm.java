/*
 * Alarm receiver for midnight. It supplies midnight key prefixes, no icon and a default vibrate
 * count of "0", but its own onReceive replaces the inherited one.
 */
package org.aldedex.ekadasi.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class MidnightAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateWhenMidnight_", "widgetRingWhenMidnight_", "widgetRingtoneMidnight_"};
    }

    @Override
    protected String getDefaultVibrateCount() {
        return "0";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Clears every notification this app has posted, then tells all event widgets that a new
        // date has begun.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
        EventAppWidgetProvider.sendUpdateToAllWidgets(context, "WidgetNewDate");
    }

}
