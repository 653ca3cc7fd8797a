package org.aldedex.ekadasi.widget.prefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor that suffixes keys with a place id (when non-zero) and
 * string set keys with a separate index.
 */
public final class KeyedPreferencesEditor
    implements SharedPreferences.Editor
{
    /**
     * A keyId of 0 means keys are used as given. Otherwise the id is appended, e.g.
     * "widgetBackgroundColor_" with id 3 becomes "widgetBackgroundColor_3".
     */
    private final int keyId;
    private final int setKeyId;
    private final SharedPreferences.Editor wrapped;

    public KeyedPreferencesEditor(final SharedPreferences.Editor edit,
        final int id, final int setIndex)
    {
        this.keyId = id;
        this.setKeyId = setIndex;
        this.wrapped = edit;
    }

    @Override
    public final void apply()
    {
        this.wrapped.apply();
    }

    @Override
    public final SharedPreferences.Editor clear()
    {
        // This clears the whole wrapped file, covering every place, not just this keyId. Like the
        // put methods, it returns the wrapped editor, so calls chained on the result use
        // unsuffixed keys.
        return this.wrapped.clear();
    }

    @Override
    public final boolean commit()
    {
        return this.wrapped.commit();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(final String key, final boolean value)
    {
        return (this.keyId == 0
            ? this.wrapped.putBoolean(key, value)
            : this.wrapped.putBoolean(key + this.keyId, value));
    }

    @Override
    public final SharedPreferences.Editor putFloat(final String key, final float value)
    {
        return (this.keyId == 0
            ? this.wrapped.putFloat(key, value)
            : this.wrapped.putFloat(key + this.keyId, value));
    }

    @Override
    public final SharedPreferences.Editor putInt(final String key, final int value)
    {
        return (this.keyId == 0
            ? this.wrapped.putInt(key, value)
            : this.wrapped.putInt(key + this.keyId, value));
    }

    @Override
    public final SharedPreferences.Editor putLong(final String key, final long value)
    {
        return (this.keyId == 0
            ? this.wrapped.putLong(key, value)
            : this.wrapped.putLong(key + this.keyId, value));
    }

    @Override
    public final SharedPreferences.Editor putString(final String key, final String value)
    {
        return (this.keyId == 0
            ? this.wrapped.putString(key, value)
            : this.wrapped.putString(key + this.keyId, value));
    }

    @Override
    public final SharedPreferences.Editor putStringSet(final String key, final Set<String> values)
    {
        // String sets always take setKeyId, even when it is 0, e.g. "widgetActivePlaces_0". keyId
        // is ignored here.
        return this.wrapped.putStringSet(key + this.setKeyId, values);
    }

    @Override
    public final SharedPreferences.Editor remove(final String key)
    {
        return (this.keyId == 0
            ? this.wrapped.remove(key)
            : this.wrapped.remove(key + this.keyId));
    }
}
