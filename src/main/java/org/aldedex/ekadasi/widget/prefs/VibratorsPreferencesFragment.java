/*
 * Shows a widget's vibration alert settings, fills each control from place-suffixed preferences
 * and collects the user's changes until the screen pauses. Changes arrive through the shared
 * preference listener, which is registered in onResume and removed in onPause. List choices are
 * previewed as a vibration at once. onPause then copies every collected value through
 * WidgetPreferences, whose editor adds the place suffix to each key. pendingChanges is never
 * cleared, so each pause rewrites every value changed since the fragment was created.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.AlertPlayer;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class VibratorsPreferencesFragment
    extends android.preference.PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Maps raw preference keys to new values: a Boolean for the activation checkbox and a String
     * for each list choice.
     */
    private final Map<String, Object> pendingChanges = new HashMap<>(8);
    private Vibrator vibrator;
    private WidgetPreferences prefs;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.preferences_alarm_clocks);

        // The fragment must be hosted by WidgetConfigurationActivity, or this cast throws outside
        // the try below.
        final WidgetConfigurationActivity activity =
            (WidgetConfigurationActivity)getActivity();
        this.prefs = new WidgetPreferences(
            WidgetConfigurationActivity.stringSetNumber);
        // May be null; the preview checks for that before vibrating.
        this.vibrator = (Vibrator)activity.getSystemService(
            Context.VIBRATOR_SERVICE);

        try
        {
            // Controls start from the stored per-place values, or from these defaults when none is
            // stored; if one load throws, the error is logged and the later loads are skipped.
            this.prefs.loadCheckBoxPreference(this, "widgetActivateVibrators_", false);
            this.prefs.loadListPreference(this, "widgetVibrateWhenEkadasi_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateWhenFasting_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateWhenSpecial_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateWhenOther_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateBrahmaMuhurta_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateAbhijitMuhurta_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateWhenSunrise_", "0");
            this.prefs.loadListPreference(this, "widgetVibrateWhenNoon_", "0");
            this.prefs.loadListPreference(this, "widgetVibrateWhenSunset_", "0");
            this.prefs.loadListPreference(this, "widgetVibrateWhenMidnight_", "0");
            this.prefs.loadListPreference(this, "widgetVibrateRahuKalam_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateGulikaKalam_", "1");
            this.prefs.loadListPreference(this, "widgetVibrateYamaGandam_", "1");
        }
        catch(final Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        this.getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);

        // Written with apply, so saving finishes asynchronously; an empty map writes nothing.
        this.prefs.saveAll(this.pendingChanges);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        this.getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(
        final SharedPreferences sharedPreferences,
        final String key)
    {
        try
        {
            // The checkbox key is kept as a Boolean; any other key starting with "widgetVibrate"
            // is a list value stored as a String.
            if (key.startsWith("widgetActivateVibrators_"))
            {
                final boolean b = sharedPreferences.getBoolean(key, false);

                this.pendingChanges.put(key, b);
            }
            else if (key.startsWith("widgetVibrate"))
            {
                final String val = sharedPreferences.getString(key, "1");
                // A non-numeric value throws here, before the put, so it is logged but not
                // recorded.
                final int value = Integer.parseInt(val);

                this.pendingChanges.put(key, val);

                // Preview the chosen vibration pattern
                if ((value < 5)
                    && (this.vibrator != null) && (this.vibrator.hasVibrator()))
                {
                    // Repeat index -1 plays the pattern once; only values below 5 reach this call,
                    // so choosing "7" records the value without a preview.
                    this.vibrator.vibrate(
                        AlertPlayer.buildVibrationPattern(value), -1);
                }
            }
        }
        catch(final Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
        }
    }
}
