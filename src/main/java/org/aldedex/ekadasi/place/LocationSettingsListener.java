/*
 * Button handler for a dialog that opens the system location-source settings screen.
 */
package org.aldedex.ekadasi.place;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Opens the location settings when the dialog button is clicked. */
final class LocationSettingsListener implements DialogInterface.OnClickListener {
	final MyLocationService service;

	LocationSettingsListener(final MyLocationService service) {
		this.service = service;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Starts the settings screen from the service's activity, so the service must have been
		// built with an activity.
		service.activity.startActivity(intent);
	}
}
