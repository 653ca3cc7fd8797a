/*
 * Builds intents and pending intents that open LauncherActivity for a widget, a place or a
 * calendar day. Each sets a data URI whose scheme is the key name and whose body is the id, place
 * name or date. This keeps PendingIntents with different values distinct under Intent matching
 * instead of sharing extras.
 */
package org.aldedex.ekadasi.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.activity.LauncherActivity;
import org.aldedex.ekadasi.place.IMyPlace;

public final class IntentFactory implements IntentKeys {

    /**
     * Both the request code and the URI carry the widget id, and FLAG_UPDATE_CURRENT refreshes the
     * extras of an existing match.
     */
    static PendingIntent getPendingIntentById(final Context context, final int appWidgetId) {
        final Intent intent = new Intent(context, LauncherActivity.class);

        final Uri data = Uri.fromParts(widgetIdKey, String.valueOf(appWidgetId), null);
        intent.setData(data);
        return PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * placeName goes into both the URI and an extra; the caller chooses the request code.
     */
    public static PendingIntent getPendingIntentByPlace(final Context context,
                                                        final String placeName,
                                                        final int requestCode) {
        final Intent intent = new Intent(context, LauncherActivity.class);

        final Uri uri = Uri.fromParts(gcalPlaceNameKey, placeName, null);
        intent.setData(uri);
        intent.putExtra(gcalPlaceNameKey, placeName);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns a plain Intent, not a PendingIntent; day must be non-null because its date forms the
     * URI.
     */
    public static Intent createAlarmIntent(final Context context,
                                           final IMyPlace place,
                                           final IGCalDay day,
                                           final Boolean fasting,
                                           final int appWidgetId,
                                           final Boolean showDetails) {
        final Intent intent = new Intent(context, LauncherActivity.class);

        final Uri uri = Uri.fromParts(gcalDayKey, day.getDate(), null);
        intent.setData(uri);
        intent.putExtra(gcalDayDetailsKey, showDetails);
        intent.putExtra(gcalPlaceKey, place);
        intent.putExtra(widgetIdKey, appWidgetId);
        intent.putExtra(gcalDayKey, day);
        intent.putExtra(fastingKey, fasting);
        return intent;
    }

    public static Intent createPlaceIntent(final Context context, final String placeName,
                                           final int appWidgetId) {
        final Intent intent = new Intent(context, LauncherActivity.class);

        final Uri uri = Uri.fromParts(gcalPlaceNameKey, placeName, null);
        intent.setData(uri);
        intent.putExtra(widgetIdKey, appWidgetId);
        // The name is stored under ekadasiKey, while the URI uses gcalPlaceNameKey as its scheme.
        intent.putExtra(ekadasiKey, placeName);
        return intent;
    }

}
