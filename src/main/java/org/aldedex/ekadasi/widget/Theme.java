/*
 * Widget colour themes, each tied to a style resource; getCurrentThemeId looks the style up from
 * the constant name stored in the default preferences.
 */
package org.aldedex.ekadasi.widget;

import android.content.Context;
import android.preference.PreferenceManager;

import org.aldedex.ekadasi.R;

/**
 * Widget colour themes. The name of a constant is the value stored by the theme lists of the
 * appearance screen.
 */
public enum Theme {
    BLACK(R.style.Theme_Calendar_Black),
    DARK(R.style.Theme_Calendar_Dark),
    LIGHT(R.style.Theme_Calendar_Light),
    WHITE(R.style.Theme_Calendar_White);

    private final int themeResId;

    Theme(final int themeResId) {
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }

    /**
     * The appearance screen leaves the theme keys to the preference framework, so they are read
     * unsuffixed from the default preferences.
     *
     * @return the style of the theme stored under prefKey, or of defaultName when none is stored
     */
    public static int getCurrentThemeId(final Context context, final String prefKey, final String defaultName) {
        final String name = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, defaultName);
        // valueOf throws IllegalArgumentException for a stored name that is not a constant, and
        // NullPointerException when nothing is stored and defaultName is null. Renaming a constant
        // therefore breaks saved settings.
        return valueOf(name).getThemeResId();
    }
}
