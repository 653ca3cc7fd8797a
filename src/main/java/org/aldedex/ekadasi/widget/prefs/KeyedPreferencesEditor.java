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
        // put methods, it returns this editor, so calls chained on the result keep the suffixes.
        this.wrapped.clear();
        return this;
    }

    @Override
    public final boolean commit()
    {
        return this.wrapped.commit();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(final String key, final boolean value)
    {
        this.wrapped.putBoolean(this.keyId == 0 ? key : key + this.keyId, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(final String key, final float value)
    {
        this.wrapped.putFloat(this.keyId == 0 ? key : key + this.keyId, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(final String key, final int value)
    {
        this.wrapped.putInt(this.keyId == 0 ? key : key + this.keyId, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(final String key, final long value)
    {
        this.wrapped.putLong(this.keyId == 0 ? key : key + this.keyId, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(final String key, final String value)
    {
        this.wrapped.putString(this.keyId == 0 ? key : key + this.keyId, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(final String key, final Set<String> values)
    {
        // String sets always take setKeyId, even when it is 0, e.g. "widgetActivePlaces_0". keyId
        // is ignored here.
        this.wrapped.putStringSet(key + this.setKeyId, values);
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(final String key)
    {
        this.wrapped.remove(this.keyId == 0 ? key : key + this.keyId);
        return this;
    }
}
