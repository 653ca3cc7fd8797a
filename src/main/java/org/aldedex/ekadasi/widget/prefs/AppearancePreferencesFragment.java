/*
 * Edits the widget's appearance settings. onCreate inflates the screen and has WidgetPreferences
 * fill its list and check-box preferences. Between onResume and onPause each change is read back
 * with its expected type and held in pendingValues, and onPause copies those values into one
 * WidgetPreferences editor and applies them together. Two keys get extra click handling: turning
 * the header off shows a warning toast, and the background colour entry opens a colour dialog.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class AppearancePreferencesFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Built from WidgetConfigurationActivity.preferencesOwner in onCreate; it supplies the loaders
     * there and the editor used in onPause.
     */
    private WidgetPreferences widgetPrefs;
    /**
     * Latest value for each changed key, filled by the change listener and written out in onPause;
     * a second change to the same key replaces the first.
     */
    private final Map<String, Object> pendingValues = new HashMap<>(4);

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_appearance);

        widgetPrefs = new WidgetPreferences(WidgetConfigurationActivity.preferencesOwner);

        // One catch covers every loader, so an exception in one call skips all the calls after it
        // and is only logged.
        try
        {
            widgetPrefs.loadListPreference(this, "widgetTextSizeScale_", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            widgetPrefs.loadListPreference(this, "widgetDateFormat_", "auto"); //$NON-NLS-1$ //$NON-NLS-2$
            widgetPrefs.loadListPreference(this, "widgetDayHeaderAlignment_", WidgetPreferences.rightAlignmentName); //$NON-NLS-1$

            widgetPrefs.loadCheckBoxPreference(this, "widgetShowHeader_", true); //$NON-NLS-1$
            widgetPrefs.loadCheckBoxPreference(this, "widgetShowIcon_", true); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
        }
    }

    /**
     * Reads a changed key back with the type its preference stores: strings for the list keys and
     * any unknown key, booleans for the header, icon and multiline-title boxes, and an int for the
     * background colour. Keys containing "Theme" and values of an unexpected type
     * (ClassCastException) give null, so the listener skips them; any other exception is logged
     * and also gives null.
     */
    private Object readPreferenceValue(final SharedPreferences sharedPreferences, final String key)
    {
        if (key.contains("Theme")) //$NON-NLS-1$
        {
            return null;
        }

        try
        {
            switch (key)
            {
                case "widgetTextSizeScale_": //$NON-NLS-1$
                case "widgetDateFormat_": //$NON-NLS-1$
                case "widgetDayHeaderAlignment_": //$NON-NLS-1$
                // A default label grouped with the string cases still only catches keys that match
                // no case, so the boolean and int cases below stay reachable.
                default:
                    return sharedPreferences.getString(key, ""); //$NON-NLS-1$

                case "widgetShowHeader_": //$NON-NLS-1$
                case "widgetShowIcon_": //$NON-NLS-1$
                    return sharedPreferences.getBoolean(key, true);

                case "widgetMultilineTitle_": //$NON-NLS-1$
                    return sharedPreferences.getBoolean(key, false);

                case "widgetBackgroundColor_": //$NON-NLS-1$
                    // The colour is stored as an int; the fixed constant is returned only when the
                    // key is absent.
                    return sharedPreferences.getInt(key, -1509941445);
            }
        }
        catch (ClassCastException ex)
        {
            return null;
        }
        catch (Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
            return null;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause, so changes are collected only while the screen
        // is in the foreground.
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        final Set<Map.Entry<String, Object>> entries = pendingValues.entrySet();

        // Nothing is written when no change arrived since the fragment was created.
        if (entries.size() > 0)
        {
            SharedPreferences.Editor editor = widgetPrefs.edit();

            for (Map.Entry<String, Object> entry : entries)
            {
                final Object obj = entry.getValue();
                final String key = entry.getKey();

                // The value's runtime type picks the editor method; readPreferenceValue only
                // produces String, Boolean and Integer, so every stored entry matches one branch.
                if (obj instanceof String)
                {
                    editor.putString(key, obj.toString());
                }
                else if (obj instanceof Boolean)
                {
                    editor.putBoolean(key, (boolean) obj);
                }
                else if (obj instanceof Integer)
                {
                    editor.putInt(key, (int) obj);
                }
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so onPause does not wait on storage.
            editor.apply();
        }
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        try
        {
            final Object value = readPreferenceValue(sharedPreferences, key);

            if (value != null)
            {
                pendingValues.put(key, value);
            }
        }
        catch (Exception ex)
        {
            EkadasiApp.getLogger().logError(this, ex);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference)
    {
        final String prefKey = preference.getKey();

        // The check box has already toggled when this runs, so an unchecked state means the user
        // has just hidden the header.
        if (prefKey.equals("widgetShowHeader_") && preference instanceof CheckBoxPreference) //$NON-NLS-1$
        {
            CheckBoxPreference chPref = (CheckBoxPreference)preference;

            if (!chPref.isChecked())
            {
                Toast.makeText(getActivity(), R.string.appearance_display_header_warning, Toast.LENGTH_LONG).show();
            }
        }

        if (prefKey.equals("widgetBackgroundColor_")) //$NON-NLS-1$
        {
            // The dialog is shown in addition to the default handling below, which still runs for
            // this key.
            DialogFragment newFragment = new BackgroundColorDialogFragment();
            newFragment.show(getFragmentManager(), "backgroundColorDialog"); //$NON-NLS-1$
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
