/*
 * Preference screen for one widget. onCreate works out which widget it edits and with which update
 * action, publishes the id through the static fields the header fragments read, and confirms the
 * widget to the host. Each onPause then asks the widget to redraw. The static fields are shared by
 * every instance and outlive it, so the last widget opened stays the owner until another one is
 * opened.
 */
package org.aldedex.ekadasi.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.widget.prefs.AppearancePreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.CalendarPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.EventDetailsPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.FeedbackPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.NotificationsPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.RingtonesPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.VibratorsPreferencesFragment;

/**
 * Configuration screen of one widget, opened from the widget's overflow menu with the widget id,
 * its place name and its last update action, or by the launcher for a new widget with its id.
 * The fragments listed in preferences_header read and write the preferences of the widget named
 * by the static fields.
 */
public final class WidgetConfigurationActivity extends PreferenceActivity {

    /** Widget whose preferences the fragments edit */
    public static int preferencesOwner;
    /** Suffix of the widget's string set keys, the same widget id */
    public static int stringSetNumber;

    /**
     * The widget this instance sends updates for; it is also returned in the result.
     */
    private int appWidgetId;
    /**
     * Passed back with every update; null when the intent has no place extra, as when the launcher
     * opens the screen.
     */
    private String placeName;
    /**
     * The update action resent on every pause.
     */
    private String action;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // A header opens its fragment in a new instance whose intent has no widget id, so the id
        // of the instance that was opened for the widget is kept.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, preferencesOwner);
        // For the action below: the id and action extras together give that action, the id alone
        // gives WidgetCreate, and no id reads widgetActKey as it is, which may be null.
        placeName = intent.getStringExtra(IntentKeys.gcalPlaceKey);
        // The overflow icon always adds the widget's last action; the launcher opens the screen
        // for a new widget with its id alone, and that widget's first update is its creation.
        action = intent.hasExtra(IntentKeys.widgetActKey) || !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
                ? intent.getStringExtra(IntentKeys.widgetActKey) : "WidgetCreate";
        // Set before super.onCreate, which may already create the fragments.
        preferencesOwner = appWidgetId;
        // Both fields take the same id, so preference keys and string set keys name the same
        // widget.
        stringSetNumber = appWidgetId;
        super.onCreate(savedInstanceState);

        // An OK result with the widget id confirms a new widget to the host. It is set at
        // creation, so leaving with Back still keeps the widget.
        final Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
    }

    @Override
    public void onBuildHeaders(final List<Header> target) {
        // A header whose fragment class is missing from isValidFragment cannot open, so the two
        // lists change together.
        loadHeadersFromResource(R.xml.preferences_header, target);
    }

    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // PreferenceActivity refuses any fragment class for which this returns false, so a new
        // header needs its class added here.
        return AppearancePreferencesFragment.class.getName().equals(fragmentName)
                || CalendarPreferencesFragment.class.getName().equals(fragmentName)
                || EventDetailsPreferencesFragment.class.getName().equals(fragmentName)
                || FeedbackPreferencesFragment.class.getName().equals(fragmentName)
                || NotificationsPreferencesFragment.class.getName().equals(fragmentName)
                || RingtonesPreferencesFragment.class.getName().equals(fragmentName)
                || VibratorsPreferencesFragment.class.getName().equals(fragmentName);
    }

    /**
     * The fragments store their changes in their own onPause, which runs before this one, so the
     * widget is redrawn with the new settings.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, including when a header opens its fragment in another instance,
        // with the action worked out in onCreate.
        EventAppWidgetProvider.sendWidgetUpdate(this, appWidgetId, placeName, action);
    }
}
