/*
 * Edits which push notifications are enabled, all as check boxes. onCreate sets the boxes from
 * WidgetPreferences, the listener registered in onResume records each toggled key as a Boolean in
 * pendingValues, and onPause unregisters it and passes the map to saveAll.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class NotificationsPreferencesFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private WidgetPreferences widgetPrefs;
    /**
     * Changed key to its new Boolean state, held until the next onPause.
     */
    private final Map<String, Object> pendingValues = new HashMap<>(8);

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_notifications);

        widgetPrefs = new WidgetPreferences(WidgetConfigurationActivity.preferencesOwner);

        // Each box is loaded in its own call, but one catch covers them all, so an exception
        // leaves the later boxes unloaded and is only logged.
        try
        {
            widgetPrefs.loadCheckBoxPreference(this, "widgetActivateApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushDailyApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushApnsAgain_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetHeaderPushApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushAbhijitMuhurtaApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushGulikaKalamApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushRahuKalamApns_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetPushYamaGandamApns_", true); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        // Unregistered in onPause, so toggles are recorded only while this screen is in the
        // foreground.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        widgetPrefs.saveAll(pendingValues);
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        try
        {
            // Every key here is read as a boolean; the false fallback applies only when the key is
            // absent.
            pendingValues.put(key, sharedPreferences.getBoolean(key, false));
        }
        catch (Exception ex)
        {
            // A non-boolean value under the key makes getBoolean throw ClassCastException, which
            // is logged and leaves the map unchanged.
            EkadasiApp.getLogger().logError(this, ex);
        }
    }
}
