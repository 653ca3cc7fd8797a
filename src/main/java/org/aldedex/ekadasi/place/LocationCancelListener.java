package org.aldedex.ekadasi.place;

import android.content.DialogInterface;

/** Cancels the dialog when its button is clicked. */
final class LocationCancelListener implements DialogInterface.OnClickListener {
	final MyLocationService service;

	LocationCancelListener(final MyLocationService service) {
		this.service = service;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final DialogInterface dialog, final int arg1) {
		// cancel() rather than dismiss(), so a cancel listener on the dialog also runs.
		dialog.cancel();
	}
}
