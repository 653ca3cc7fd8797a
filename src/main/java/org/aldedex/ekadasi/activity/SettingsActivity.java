/*
 * Shows the preference screen from the settings XML on an Ivory background. On each pause it
 * clears the MonthCalendar caches and MainActivity's list adapter, so nothing built with the old
 * settings is reused, and it logs any failure instead of propagating it.
 */
package org.aldedex.ekadasi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;

@SuppressWarnings("unused")
@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
		getListView().setBackgroundColor(EkadasiApp.getInstance().getLocaleResources().getColor(R.color.Ivory));
    }

    @Override
    protected void onPause () {
        try {
            MonthCalendar.getInstance().clearCaches();
            if ( MainActivity.listAdapter != null ) { MainActivity.listAdapter.clear(); }
        } catch (Exception e) { EkadasiApp.getLogger().logError(this, e); }
        super.onPause();
    }
}
