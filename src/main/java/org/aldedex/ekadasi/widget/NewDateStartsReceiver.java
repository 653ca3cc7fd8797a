/*
 * Runs the daily rollover. scheduleNextDayAlarm arms a wake-up alarm that targets this receiver at
 * 01:01 the next day. When the alarm fires, onReceive trims memory, arms the following day's
 * alarm, schedules today's alarms for each widget's active place, and then broadcasts a
 * "WidgetNewDate" update to all widgets. EventAppWidgetProvider.onUpdate also calls
 * scheduleNextDayAlarm, unforced, for every other kind of update.
 */
package org.aldedex.ekadasi.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.util.ShareUtils;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class NewDateStartsReceiver extends BroadcastReceiver {

    static void scheduleNextDayAlarm(Context context, boolean force) {
        try {
            final Calendar tomorrow = Calendar.getInstance();
            int hours = tomorrow.get(Calendar.HOUR_OF_DAY);
            // Unforced calls only act from 13:00 onward. At 09:00 nothing is scheduled. At 14:30
            // on day D, the alarm is set for D+1 at 01:01:00.000.
            if (!force && hours < 13) return;
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            tomorrow.set(Calendar.MILLISECOND, 0);
            tomorrow.set(Calendar.HOUR_OF_DAY, 1);
            tomorrow.set(Calendar.MINUTE, 1);
            tomorrow.set(Calendar.SECOND, 0);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, NewDateStartsReceiver.class);
            // The fixed request code and the same target intent yield the same PendingIntent on
            // every call.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ShareUtils.scheduleAlarm(alarmManager, pendingIntent, AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis());
        } catch (Exception ex) {
            EkadasiApp.getLogger().logError(NewDateStartsReceiver.class, ex);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EkadasiApp.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // Forced, because this runs at about 01:01, before the 13:00 cut-off.
        scheduleNextDayAlarm(context, true);
        // refresh widget alarms
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            final ComponentName eventWidget = new ComponentName(context, EventAppWidgetProvider.class);
            final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(eventWidget);
            for (int appWidgetId : appWidgetIds) {
                try {
                    WidgetPreferences preferences = new WidgetPreferences(appWidgetId);
                    IMyPlace place = preferences.findActivePlace();
                    // A widget with no active place throws here. The catch below logs it and moves
                    // on to the next widget.
                    Calendar cal = place.getCalendarNow(0);
                    // Calendar.MONTH counts from 0, while MonthCalendar.getDay takes months 1 to
                    // 12.
                    IGCalDay day = MonthCalendar.getDay(cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), place);
                    if (day != null) {
                        BaseAlarmReceiver.scheduleDay(am, place, day, preferences);
                    }
                } catch (Exception ex) {
                    EkadasiApp.getLogger().logError(NewDateStartsReceiver.class, ex);
                }
            }
        }
        // update widgets
        EventAppWidgetProvider.sendUpdateToAllWidgets(context, "WidgetNewDate");
    }

}
