/*
 * Presents the app's default shared preferences as one place's view. Scalar keys get the place id
 * appended, with no suffix when the id is 0, and string set keys always get stringSetId appended.
 * The place comes from one of three constructors: the first active place named in the string set,
 * or else the primary place; an explicit id; or a widget entry's place. Reads go through the
 * getters and writes through edit(), whose KeyedPreferencesEditor applies the same suffixes. The
 * load and save helpers let preference screens fill controls from these keys and write collected
 * changes back to them. getAll and listener registration act on the whole unsuffixed file.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.Alignment;
import org.aldedex.ekadasi.widget.Theme;
import org.aldedex.ekadasi.widget.entry.BaseEntry;

/**
 * Default shared preferences whose keys are suffixed with a place id
 * (when non-zero); string set keys are suffixed with a separate index.
 */
public final class WidgetPreferences
    implements SharedPreferences
{
    public static final String blackThemeName = Theme.BLACK.name();
    public static final String darkThemeName = Theme.DARK.name();
    public static final String rightAlignmentName = Alignment.RIGHT.name();

    /**
     * 0 means keys are used unsuffixed; id 7, for example, turns "widgetVibrateRahuKalam_" into
     * "widgetVibrateRahuKalam_7".
     */
    private final int placeId;
    public final int stringSetId;
    public final SharedPreferences defaultPrefs;
    public final String placeName;

    public WidgetPreferences(final int id)
    {
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
            EkadasiApp.getAppContext());
        // Set before findActivePlace, because getStringSet needs stringSetId and defaultPrefs to
        // build and read the active places key.
        this.stringSetId = id;
        final IMyPlace place = this.findActivePlace();
        if (place != null)
        {
            this.placeName = place.getName();
            this.placeId = place.getId();
        }
        else
        {
            // With no place at all, keys stay unsuffixed and the name is empty.
            this.placeName = "";
            this.placeId = 0;
        }
    }

    public WidgetPreferences(final int id, final int stringSetKey)
    {
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
            EkadasiApp.getAppContext());
        // The id is taken as given, so placeName stays empty even when the id matches a stored
        // place.
        this.placeName = "";
        this.placeId = id;
        this.stringSetId = stringSetKey;
    }

    public WidgetPreferences(final BaseEntry entry)
    {
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
            EkadasiApp.getAppContext());
        // entry.place must be non-null or the next line throws NullPointerException; string sets
        // here use index 0, so the active places key is "widgetActivePlaces_0".
        final IMyPlace place = entry.place;

        this.placeName = place.getName();
        this.placeId = place.getId();
        this.stringSetId = 0;
    }

    public final IMyPlace findActivePlace()
    {
        final PlaceStore placeStore = PlaceStore.getInstance();
        final Set<String> placeSet =
            this.getStringSet("widgetActivePlaces_", null);
        // The primary place is the fallback when the set is missing, empty or names no known
        // place, and it may itself be null.
        IMyPlace place = placeStore.getPrimaryPlace();

        if ((placeSet != null) && (placeSet.size() > 0))
        {
            // The first name that resolves wins and unknown names are skipped; with several
            // resolvable names, the set's iteration order decides.
            for(final String s : placeSet)
            {
                final IMyPlace p = placeStore.findPlaceByName(s);

                if (p != null)
                {
                    place = p;
                    break;
                }
            }
        }

        return place;
    }

    public final void loadListPreference(
        final PreferenceFragment prefFragment, final String key,
        final String defaultValue)
    {
        final Preference preference = prefFragment.findPreference(key);
        // A missing key gives null, which fails instanceof, so absent or differently typed
        // preferences are skipped silently.
        if (preference instanceof ListPreference)
        {
            final String value = this.getString(key, defaultValue);

            ((ListPreference)preference).setValue(value);
        }
    }

    public final void loadCheckBoxPreference(
        final PreferenceFragment prefFragment, final String key,
        final boolean defaultValue)
    {
        final Preference preference = prefFragment.findPreference(key);
        if (preference instanceof CheckBoxPreference)
        {
            final boolean value = this.getBoolean(key, defaultValue);

            ((CheckBoxPreference)preference).setChecked(value);
        }
    }

    public final void saveAll(final Map<String, Object> prefsMap)
    {
        final Set<Map.Entry<String, Object>> set = prefsMap.entrySet();
        // An empty map creates no editor and writes nothing.
        if (set.size() > 0)
        {
            final Editor prefsEditor = this.edit();

            for (final Map.Entry<String, Object> entry : set)
            {
                final Object value = entry.getValue();
                final String key = entry.getKey();

                // Only String, Boolean, Integer and Float values are written; any other type, such
                // as Long, is dropped without error.
                if (value instanceof String)
                {
                    prefsEditor.putString(key, value.toString());
                }
                else if (value instanceof Boolean)
                {
                    prefsEditor.putBoolean(key, (Boolean)value);
                }
                else if (value instanceof Integer)
                {
                    prefsEditor.putInt(key, (Integer)value);
                }
                else if (value instanceof Float)
                {
                    prefsEditor.putFloat(key, (Float)value);
                }
            }

            // A single apply writes the whole batch asynchronously.
            prefsEditor.apply();
        }
    }

    @Override
    public final boolean contains(final String key)
    {
        // Uses the same suffix rule as the getters and the editor, so it agrees with what they
        // read and write.
        return (this.placeId == 0
            ? this.defaultPrefs.contains(key)
            : (this.defaultPrefs.contains(key + this.placeId)));
    }

    @Override
    public final Editor edit()
    {
        return new KeyedPreferencesEditor(this.defaultPrefs.edit(),
            this.placeId, this.stringSetId);
    }

    @Override
    public final Map<String, ?> getAll()
    {
        // Returns every entry under its raw suffixed key, for all places, not just this one.
        return this.defaultPrefs.getAll();
    }

    @Override
    public final boolean getBoolean(final String key, final boolean defValue)
    {
        return (this.placeId == 0
            ? this.defaultPrefs.getBoolean(key, defValue)
            : this.defaultPrefs.getBoolean(key + this.placeId, defValue));
    }

    @Override
    public final float getFloat(final String key, final float defValue)
    {
        return (this.placeId == 0
            ? this.defaultPrefs.getFloat(key, defValue)
            : this.defaultPrefs.getFloat(key + this.placeId, defValue));
    }

    @Override
    public final int getInt(final String key, final int defValue)
    {
        return (this.placeId == 0
            ? this.defaultPrefs.getInt(key, defValue)
            : this.defaultPrefs.getInt(key + this.placeId, defValue));
    }

    @Override
    public final long getLong(final String key, final long defValue)
    {
        return (this.placeId == 0
            ? this.defaultPrefs.getLong(key, defValue)
            : this.defaultPrefs.getLong(key + this.placeId, defValue));
    }

    @Override
    public final String getString(final String key, final String defValue)
    {
        return (this.placeId == 0
            ? this.defaultPrefs.getString(key, defValue)
            : this.defaultPrefs.getString(key + this.placeId, defValue));
    }

    @Override
    public final Set<String> getStringSet(
        final String key, final Set<String> defValue)
    {
        // Unlike the scalar getters, the set index is appended even when it is 0.
        return this.defaultPrefs.getStringSet(key + this.stringSetId, defValue);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(
        final OnSharedPreferenceChangeListener listener)
    {
        // Listeners see changes to any key in the file, with suffixes, not only this place's keys.
        this.defaultPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(
        final OnSharedPreferenceChangeListener listener)
    {
        this.defaultPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
