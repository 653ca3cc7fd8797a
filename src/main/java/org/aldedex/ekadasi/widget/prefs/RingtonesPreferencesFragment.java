/*
 * Configures alert sounds: a master switch, a playback volume and one check box per alert type,
 * each of which may carry a chosen ringtone URI. Enabling a type in onSharedPreferenceChanged
 * opens the system ringtone picker with a request code for that type, and onActivityResult maps
 * the same code back to the ringtone key and saves at once. Other changes are gathered in
 * pendingValues and saved in onPause, and changing the volume also plays a sample at the new
 * level.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.AlertPlayer;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class RingtonesPreferencesFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener, IntentKeys
{
    /**
     * Built in onCreate; source of the previously saved ringtone URIs and target of every save.
     */
    private WidgetPreferences widgetPrefs;
    /**
     * Changed keys and picked URIs: Booleans for the switches, Strings for the volume and ringtone
     * URIs.
     */
    private final Map<String, Object> pendingValues = new HashMap<>(8);

    /**
     * Receives the picker's result. The request codes must match those set in
     * onSharedPreferenceChanged: 11 to 14 for the event types, 20 and 21 for the muhurtas, 25 to
     * 28 for the sun times and 32 to 34 for the kalams.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A cancelled picker stores nothing, so the alert type stays enabled with its former
        // ringtone, or with none.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        final Parcelable picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

        // Nothing is stored unless the result carries a Uri.
        if (picked instanceof Uri)
        {
            final String uriStr = picked.toString();

            // The URI is kept in its string form; a request code outside the listed ones adds no
            // key.
            if (requestCode == 11) { pendingValues.put("widgetRingtoneEkadasi_", uriStr); } //$NON-NLS-1$
            if (requestCode == 12) { pendingValues.put("widgetRingtoneFasting_", uriStr); } //$NON-NLS-1$
            if (requestCode == 13) { pendingValues.put("widgetRingtoneSpecial_", uriStr); } //$NON-NLS-1$
            if (requestCode == 14) { pendingValues.put("widgetRingtoneOther_", uriStr); } //$NON-NLS-1$

            if (requestCode == 20) { pendingValues.put("widgetRingtoneBrahmaMuhurta_", uriStr); } //$NON-NLS-1$
            if (requestCode == 21) { pendingValues.put("widgetRingtoneAbhijitMuhurta_", uriStr); } //$NON-NLS-1$

            if (requestCode == 25) { pendingValues.put("widgetRingtoneSunrise_", uriStr); } //$NON-NLS-1$
            if (requestCode == 26) { pendingValues.put("widgetRingtoneNoon_", uriStr); } //$NON-NLS-1$
            if (requestCode == 27) { pendingValues.put("widgetRingtoneSunset_", uriStr); } //$NON-NLS-1$
            if (requestCode == 28) { pendingValues.put("widgetRingtoneMidnight_", uriStr); } //$NON-NLS-1$

            if (requestCode == 32) { pendingValues.put("widgetRingtoneRahuKalam_", uriStr); } //$NON-NLS-1$
            if (requestCode == 33) { pendingValues.put("widgetRingtoneGulikaKalam_", uriStr); } //$NON-NLS-1$
            if (requestCode == 34) { pendingValues.put("widgetRingtoneYamaGandam_", uriStr); } //$NON-NLS-1$

            // Saved here rather than in onPause, and the whole map goes along, including the
            // check-box changes made so far.
            widgetPrefs.saveAll(pendingValues);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_ringtones);

        widgetPrefs = new WidgetPreferences(WidgetConfigurationActivity.preferencesOwner);

        // All loaders share one catch, so an exception skips the remaining loaders and is only
        // logged.
        try
        {
            widgetPrefs.loadCheckBoxPreference(this, "widgetActivateRingtones_", false); //$NON-NLS-1$
            widgetPrefs.loadListPreference(this, "widgetRingtoneVolume_", "0.5"); //$NON-NLS-1$ //$NON-NLS-2$

            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenEkadasi_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenFasting_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenSpecial_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenOther_", false); //$NON-NLS-1$

            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenBrahmaMuhurta_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenAbhijitMuhurta_", false); //$NON-NLS-1$

            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenSunrise_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenNoon_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenSunset_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenMidnight_", false); //$NON-NLS-1$

            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenGulikaKalam_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenYamaGandam_", false); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetRingWhenRahuKalam_", false); //$NON-NLS-1$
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
        // Unregistered in onPause; launching the picker pauses this fragment, so no changes are
        // collected while the picker is shown.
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
            // Stays 0 for the master switch, the volume and any unmatched key, so only alert-type
            // keys reach the picker block below.
            int requestAlertTypeCode = 0;
            String specifiedUri = null;

            // Keys are matched by prefix, in this order; each alert-type branch only sets the code
            // that the picker block and onActivityResult use for that type.
            if (key.startsWith("widgetActivateRingtones_")) //$NON-NLS-1$
            {
                pendingValues.put(key, sharedPreferences.getBoolean(key, false));
            }
            else if (key.startsWith("widgetRingWhenEkadasi_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 11;
            }
            else if (key.startsWith("widgetRingWhenFasting_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 12;
            }
            else if (key.startsWith("widgetRingWhenSpecial_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 13;
            }
            else if (key.startsWith("widgetRingWhenOther_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 14;
            }
            else if (key.startsWith("widgetRingWhenBrahmaMuhurta_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 20;
            }
            else if (key.startsWith("widgetRingWhenAbhijitMuhurta_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 21;
            }
            else if (key.startsWith("widgetRingWhenSunrise_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 25;
            }
            else if (key.startsWith("widgetRingWhenNoon_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 26;
            }
            else if (key.startsWith("widgetRingWhenSunset_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 27;
            }
            else if (key.startsWith("widgetRingWhenMidnight_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 28;
            }
            else if (key.startsWith("widgetRingWhenRahuKalam_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 32;
            }
            else if (key.startsWith("widgetRingWhenGulikaKalam_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 33;
            }
            else if (key.startsWith("widgetRingWhenYamaGandam_")) //$NON-NLS-1$
            {
                requestAlertTypeCode = 34;
            }

            else if (key.startsWith("widgetRingtoneVolume_")) //$NON-NLS-1$
            {
                final String notifyVolumeListValue = sharedPreferences.getString(key, "0.5"); //$NON-NLS-1$
                // The preview always uses the Ekadasi sound, built by appending its raw resource
                // id to resourceUriBase.
                final Uri notifySound = Uri.parse(resourceUriBase + R.raw.ekadasi);
                // Example: the list value "0.5" plays at 0.5f. A value that fails to parse throws
                // before the put below, so it is logged and not stored.
                final float notifyVolume = Float.parseFloat(notifyVolumeListValue);

                final Activity activity = getActivity();
                pendingValues.put(key, notifyVolumeListValue);

                // Plays at once as a preview of the chosen level.
                AlertPlayer.playSound(activity, notifySound, notifyVolume);
            }

            // Enabling an alert type opens the ringtone picker for it
            if (requestAlertTypeCode > 0)
            {
                // The box state is recorded both ways; turning it off returns early and leaves any
                // saved ringtone URI in place.
                boolean ringtoneChecked = sharedPreferences.getBoolean(key, false);
                pendingValues.put(key, ringtoneChecked);

                if (!ringtoneChecked)
                {
                    return;
                }

                Intent myIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The picker offers no silent entry but does list a default entry, which points at
                // this app's own sound for the type.
                myIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, Boolean.FALSE);
                myIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, Boolean.TRUE);
                // Combining both types lets the picker list notification and alarm sounds.
                myIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);

                // Fallback default sound, replaced below for each known code.
                String defaultUri = resourceUriBase + R.raw.sandhya;

                if (requestAlertTypeCode == 11)
                {
                    defaultUri = resourceUriBase + R.raw.ekadasi;
                    // The current choice comes from stored preferences, not pendingValues, and is
                    // used to preselect that ringtone in the picker.
                    specifiedUri = widgetPrefs.getString("widgetRingtoneEkadasi_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 12)
                {
                    defaultUri = resourceUriBase + R.raw.fasting;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneFasting_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 13)
                {
                    defaultUri = resourceUriBase + R.raw.special;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneSpecial_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 14)
                {
                    defaultUri = resourceUriBase + R.raw.popup;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneOther_", null); //$NON-NLS-1$
                }

                else if (requestAlertTypeCode == 20)
                {
                    defaultUri = resourceUriBase + R.raw.solo;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneBrahmaMuhurta_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 21)
                {
                    defaultUri = resourceUriBase + R.raw.sandhya;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneAbhijitMuhurta_", null); //$NON-NLS-1$
                }

                else if (requestAlertTypeCode == 25)
                {
                    defaultUri = resourceUriBase + R.raw.popup;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneSunrise_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 26)
                {
                    defaultUri = resourceUriBase + R.raw.popup;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneNoon_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 27)
                {
                    defaultUri = resourceUriBase + R.raw.popup;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneSunset_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 28)
                {
                    defaultUri = resourceUriBase + R.raw.popup;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneMidnight_", null); //$NON-NLS-1$
                }

                else if (requestAlertTypeCode == 32)
                {
                    defaultUri = resourceUriBase + R.raw.gremuchaya;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneRahuKalam_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 33)
                {
                    defaultUri = resourceUriBase + R.raw.delfin;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneGulikaKalam_", null); //$NON-NLS-1$
                }
                else if (requestAlertTypeCode == 34)
                {
                    defaultUri = resourceUriBase + R.raw.grom;
                    specifiedUri = widgetPrefs.getString("widgetRingtoneYamaGandam_", null); //$NON-NLS-1$
                }

                myIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(defaultUri));

                // With no saved ringtone the picker opens without a preselection.
                if (specifiedUri != null)
                {
                    myIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(specifiedUri));
                }

                // The alert-type code doubles as the request code, which onActivityResult uses to
                // choose the key for the picked URI.
                startActivityForResult(myIntent, requestAlertTypeCode);
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as no activity handling the picker intent or an unparsable volume,
            // is logged and the change is otherwise ignored.
            EkadasiApp.getLogger().logError(this, ex);
        }
    }
}
