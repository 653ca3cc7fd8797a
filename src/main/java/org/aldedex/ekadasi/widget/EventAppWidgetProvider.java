/*
 * Builds and refreshes the event list home-screen widget. The static senders broadcast
 * ACTION_APPWIDGET_UPDATE with an action extra. onReceive stores that extra in a field before the
 * base class dispatches to onUpdate, which reads it back. onUpdate builds one RemoteViews per
 * widget id: the header, the background tint, a place or date title, an overflow button that opens
 * the configuration screen, and a list whose rows come from EventWidgetService. onDeleted cancels
 * each removed widget's alarms and its notification. The notification for a widget uses the widget
 * id as its id.
 */
package org.aldedex.ekadasi.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class EventAppWidgetProvider extends AppWidgetProvider {

    /**
     * Carries the action extra from onReceive to the onUpdate call that super.onReceive makes
     * inside the same broadcast. It stays null when the update intent has no extras.
     */
    private volatile String widgetAction = null;

    public static void sendWidgetUpdate(Context context, int appWidgetId, String gcalPlaceKey, String action) {
        Intent intentUpdate = new Intent(context, EventAppWidgetProvider.class);
        // AppWidgetProvider only calls onUpdate for the ids-array extra. A valid id is therefore
        // wrapped in a one-element array. An invalid id goes into the single-id extra, so no ids
        // array reaches onUpdate.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        } else {
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentUpdate.putExtra(IntentKeys.gcalPlaceKey, gcalPlaceKey);
        intentUpdate.putExtra(IntentKeys.widgetActKey, action);
        context.sendBroadcast(intentUpdate);
    }

    public static void sendUpdateToAllWidgets(Context context, String action) {
        Intent intentUpdate = new Intent(context, EventAppWidgetProvider.class);
        // The ids of every placed instance of this widget. An empty array is possible when none
        // are placed.
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, EventAppWidgetProvider.class));
        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentUpdate.putExtra(IntentKeys.widgetActKey, action);
        context.sendBroadcast(intentUpdate);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Alarms and notifications are keyed per widget id, so each deleted widget has its own
        // cleaned up.
        for (int id : appWidgetIds) {
            WidgetPreferences preferences = new WidgetPreferences(id);
            BaseAlarmReceiver.cancelAllAlarms(preferences);
            if (nm != null) {
                nm.cancel(id);
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetAction = extras.getString(IntentKeys.widgetActKey);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final String action = widgetAction;
        // NewDateStartsReceiver has already rescheduled with force before it sends
        // "WidgetNewDate". Any other update asks for the next-day alarm unforced, and that call
        // returns early before 13:00.
        boolean scheduleNextDayAlarm = !"WidgetNewDate".equals(action);
        if (scheduleNextDayAlarm) {
            NewDateStartsReceiver.scheduleNextDayAlarm(context, false);
        }
        String name;
        int alpha;
        int red;
        int green;
        int blue;
        int color;
        PendingIntent pendingIntent;
        // Everything below resolves attributes and builds intents against the BLACK theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, Theme.BLACK.getThemeResId());
        name = wrapper.getPackageName();
        for (int appWidgetId : appWidgetIds) {
            WidgetPreferences preferences = new WidgetPreferences(appWidgetId);
            RemoteViews views = new RemoteViews(name, R.layout.widget);
            boolean showHeader;
            showHeader = preferences.getBoolean("widgetShowHeader_", true);
            if (showHeader) {
                views.setViewVisibility(R.id.action_bar, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.action_bar, View.GONE);
            }
            int backgroundColor = preferences.getInt("widgetBackgroundColor_", -1509941445);
            red = Color.red(backgroundColor);
            green = Color.green(backgroundColor);
            blue = Color.blue(backgroundColor);
            // The colour filter gets the RGB part with full opacity, and the alpha is applied
            // separately. For example, 0x80FF0000 gives the filter rgb(255,0,0) and the alpha 128.
            color = Color.rgb(red, green, blue);
            views.setInt(R.id.background_image, "setColorFilter", color);
            alpha = Color.alpha(backgroundColor);
            WidgetViews.applyAlpha(views, R.id.background_image, alpha);
            IMyPlace myPlace = preferences.findActivePlace();
            if (myPlace != null) {
                views.setTextViewText(R.id.calendar_current_place, myPlace.getName());
                pendingIntent = IntentFactory.getPendingIntentByPlace(wrapper, myPlace.getName(), appWidgetId);
                views.setOnClickPendingIntent(R.id.calendar_current_place, pendingIntent);
            } else {
                String nowStr = DateUtils.formatDateTime(wrapper, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
                nowStr = nowStr.toUpperCase(Locale.getDefault());
                views.setTextViewText(R.id.calendar_current_place, nowStr);
            }
            WidgetViews.applyTextColor(wrapper, views, R.id.calendar_current_place, R.attr.header);
            TypedValue typedValue = new TypedValue();
            wrapper.getTheme().resolveAttribute(R.attr.header_action_overflow, typedValue, true);
            views.setImageViewResource(R.id.overflow_menu, typedValue.resourceId);
            int currentThemeId = Theme.getCurrentThemeId(wrapper, "widgetHeaderTheme", WidgetPreferences.darkThemeName);
            // The overflow icon is fully opaque unless the header theme is Calendar Dark or
            // Calendar Light, which use 0x9A.
            alpha = 0xFF;
            if (currentThemeId == R.style.Theme_Calendar_Dark || currentThemeId == R.style.Theme_Calendar_Light) {
                alpha = 0x9A;
            }
            WidgetViews.applyAlpha(views, R.id.overflow_menu, alpha);
            Intent configIntent = new Intent(wrapper, WidgetConfigurationActivity.class);
            if (myPlace != null) {
                configIntent.putExtra(IntentKeys.gcalPlaceKey, myPlace.getName());
            }
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra(IntentKeys.widgetActKey, action);
            // PendingIntents that differ only in extras are treated as equal. Using the widget id
            // as the request code keeps one per widget, and FLAG_UPDATE_CURRENT replaces its
            // extras with this build's place and action.
            pendingIntent = PendingIntent.getActivity(wrapper, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.overflow_menu, pendingIntent);
            Intent serviceIntent = new Intent(wrapper, EventWidgetService.class);
            // Intent.filterEquals ignores extras. The data Uri, which varies with the RemoteViews
            // instance, makes this adapter intent distinct, so the list service is not handed a
            // factory that was built for an earlier intent.
            serviceIntent.setData(Uri.fromParts(IntentKeys.widgetIdKey, String.valueOf(views.hashCode()), null));
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.putExtra(IntentKeys.widgetActKey, action);
            views.setRemoteAdapter(R.id.event_list, serviceIntent);
            views.setEmptyView(R.id.event_list, R.id.empty_event_list);
            WidgetViews.applyTextColor(wrapper, views, R.id.empty_event_list, R.attr.eventEntryTitle);
            // Clicks on list rows go through this per-widget template.
            views.setPendingIntentTemplate(R.id.event_list, IntentFactory.getPendingIntentById(wrapper, appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
