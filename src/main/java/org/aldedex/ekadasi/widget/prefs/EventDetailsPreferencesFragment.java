/*
 * Edits the widget's event-detail settings: an event range list and six check boxes. onCreate
 * loads their stored values through WidgetPreferences, changes are gathered in pendingValues while
 * the listener is registered between onResume and onPause, and onPause hands the whole map to
 * saveAll.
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

public final class EventDetailsPreferencesFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private WidgetPreferences widgetPrefs;
    /**
     * Changed key to its new value: a String for the event range and a Boolean for every other
     * key.
     */
    private final Map<String, Object> pendingValues = new HashMap<>(8);

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_event_details);

        widgetPrefs = new WidgetPreferences(WidgetConfigurationActivity.preferencesOwner);

        // A single catch guards all the loaders, so an exception stops the loaders after it and is
        // only logged.
        try
        {
            widgetPrefs.loadListPreference(this, "widgetEventRange_", "5"); //$NON-NLS-1$ //$NON-NLS-2$

            widgetPrefs.loadCheckBoxPreference(this, "widgetShowEndTime_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetExtraDetails_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetSwapTithi_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetShowParana_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetShowTomorrow_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetShowFestivals_", true); //$NON-NLS-1$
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

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Removed again in onPause, so only changes made while this screen is resumed reach
        // pendingValues.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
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
            // The range is read as a string with "5" as fallback; the prefix match also accepts
            // any longer key that begins with this name.
            if (key.startsWith("widgetEventRange_")) //$NON-NLS-1$
            {
                pendingValues.put(key, sharedPreferences.getString(key, "5")); //$NON-NLS-1$
            }
            else
            {
                // All other preferences on this screen are check boxes
                pendingValues.put(key, sharedPreferences.getBoolean(key, true));
            }
        }
        catch (Exception ex)
        {
            // A value of another type makes getBoolean or getString throw ClassCastException; it
            // is logged here and that change is dropped.
            EkadasiApp.getLogger().logError(this, ex);
        }
    }
}
