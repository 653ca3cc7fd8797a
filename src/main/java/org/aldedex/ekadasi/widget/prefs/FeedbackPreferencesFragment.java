/*
 * Shows the static feedback preference screen from its XML resource, with no listeners, loading or
 * saving of its own.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.aldedex.ekadasi.R;

public final class FeedbackPreferencesFragment
    extends PreferenceFragment
{
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_feedback);
    }
}
