/*
 * Presets the daylight saving fields of the place form whenever the timezone spinner selection
 * changes. It picks one of four PlaceFormHelper presets from fixed ranges of spinner positions and
 * clears the daylight saving box for every other position.
 */
package org.aldedex.ekadasi.place;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection listener for the timezone spinner, presetting the daylight
 * saving fields by the index of the selected timezone.
 */
final class TimezoneSelectionListener implements AdapterView.OnItemSelectedListener {
	private final MyPlaceActivity activity;
	
	TimezoneSelectionListener(final MyPlaceActivity activity) {
		this.activity = activity;
    }

	public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// The activity's pendingSelectionEvents counter is reset to 2 on every selection, before
		// any preset is applied.
		activity.pendingSelectionEvents = 2;
		// The ranges do not overlap; positions 0, 1, 13, 18 to 30 and anything above 33 fall
		// through to clearing the box.
		if (position >= 14 && position <= 17) {
			PlaceFormHelper.setMarchOctoberDstDefaults(activity);
			return;
		}
		if (position >= 2 && position <= 11) {
			PlaceFormHelper.setMarchNovemberDstDefaults(activity);
			return;
		}
		if (position == 12) {
			PlaceFormHelper.setNovemberFebruaryDstDefaults(activity);
			return;
		}
		if (position >= 31 && position <= 33) {
			PlaceFormHelper.setOctoberAprilDstDefaults(activity);
			return;
		}
		PlaceFormHelper.clearDstCheckBox(activity);
	}

	public final void onNothingSelected(final AdapterView<?> parent) {
		// non-used
	}
}
