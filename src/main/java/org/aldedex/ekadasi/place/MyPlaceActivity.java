/*
 * Activity form for entering a new place, with its name, coordinates, time zone and DST period.
 * onCreate binds the views, adds a shared text watcher to the three text fields, and sets
 * listeners on the time zone and DST period spinners. The find button runs a place search, and the
 * save button first makes sure storage permission is held. saveAndClose merges the stored places,
 * saves the form, opens the main screen unless a saved intent key was passed in, and finishes.
 */
package org.aldedex.ekadasi.place;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.TreeSet;

import org.aldedex.api.Permissions;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;

/**
 * Activity for entering a new place: its name, coordinates, time zone and DST settings.
 */

public final class MyPlaceActivity extends BaseActivity implements Permissions {
	/**
	 * Listener shared by the from and to DST period spinners.
	 */
	final DstSpinnerListener periodListener = new DstSpinnerListener(this);
	final TimezoneSelectionListener timezoneListener = new TimezoneSelectionListener(this);
	/**
	 * Watcher shared by the name, latitude and longitude fields.
	 */
	final PlaceNameWatcher textWatcher = new PlaceNameWatcher(this);
	volatile byte pendingSelectionEvents = 0;
	/**
	 * Bound in onCreate; they are null until then, and stay null if binding throws before them.
	 */
	EditText nameEdit, latitudeEdit, longitudeEdit;
	Spinner timezoneSpinner, fromDaySpinner, toDaySpinner, fromPeriodSpinner, toPeriodSpinner;
	Button findButton, saveButton;

	/**
	 * When grant is false the merge and ephemeris steps are skipped, but the form is still saved
	 * and the activity closed.
	 */
	final void saveAndClose(final boolean grant) {
		try {
			if (grant) {
				final PlaceStore pStore = PlaceStore.getInstance();
				// Merge the places in memory with the ones loaded from the file
				if (!pStore.places.isEmpty()) {
					// Copies the in-memory places before loadFromFile so they can be added back
					// afterwards. A place that the reloaded set already contains is kept as
					// loaded.
					final TreeSet<MyPlaceEntity> current = new TreeSet<MyPlaceEntity>(pStore.places);
					pStore.loadFromFile();
					for (final MyPlaceEntity place : current) {
						if (!pStore.places.contains(place)) {
							pStore.places.add(place);
						}
					}
				}
				final Ephemeris eph = Ephemeris.getInstance();
				eph.ensureEphemerisFiles(true);
			}
			// Runs whether or not permission was granted.
			PlaceFormHelper.savePlaceFromForm(this);
			// Call main only if there is no saved intent key available
			// Otherwise by finish() at the end we'll return to prev activity
			if (getIntent().getSerializableExtra(ekadasiKey) == null) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		} catch (final Exception e) {
			// On failure the error is logged and the activity stays open.
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_place);
		try {
			// The service won't listen until an update requested
			locationService = new MyLocationService(this);
			nameEdit = (EditText) findViewById(R.id.idLocName);
			nameEdit.addTextChangedListener(this.textWatcher);
			latitudeEdit = (EditText) findViewById(R.id.idLocLatitude);
			latitudeEdit.addTextChangedListener(this.textWatcher);
			longitudeEdit = (EditText) findViewById(R.id.idLocLongitude);
			longitudeEdit.addTextChangedListener(this.textWatcher);
			// The color int is passed as a format argument into the HTML description string.
			final String timeZoneDescHtml = getString(R.string.plTimezoneDesc,
				getResources().getColor(R.color.Tomato));
			final TextView tvTzDesc = (TextView) findViewById(R.id.idLocTimezoneDesc);
			tvTzDesc.setText(Html.fromHtml(timeZoneDescHtml));
			final String dstDescHtml = getString(R.string.plDstDesc,
				getResources().getColor(R.color.DarkOrange));
			final TextView tvDstDesc = (TextView) findViewById(R.id.idLocDstDesc);
			tvDstDesc.setText(Html.fromHtml(dstDescHtml));
			timezoneSpinner = (Spinner) findViewById(R.id.idLocSpinnerTz);
			timezoneSpinner.setOnItemSelectedListener(this.timezoneListener);
			// From...
			fromDaySpinner = (Spinner) findViewById(R.id.idLocSpinnerDstFromDay);
			fromPeriodSpinner = (Spinner) findViewById(R.id.idLocSpinnerDstFromPeriod);
			fromPeriodSpinner.setOnItemSelectedListener(this.periodListener);
			// ...to.
			toDaySpinner = (Spinner) findViewById(R.id.idLocSpinnerDstToDay);
			toPeriodSpinner = (Spinner) findViewById(R.id.idLocSpinnerDstToPeriod);
			toPeriodSpinner.setOnItemSelectedListener(this.periodListener);
			findButton = (Button) findViewById(R.id.idLocButtonFind);
			// Each click starts a new PlaceSearchTask bound to this activity.
			findButton.setOnClickListener(new View.OnClickListener() {
				/** {@inheritDoc} */
				@Override
				public final void onClick(final View arg0) {
					final PlaceSearchTask pst = new PlaceSearchTask(MyPlaceActivity.this);
					pst.execute();
				}
			});
			saveButton = (Button) findViewById(R.id.idLocButtonSave);
			// Disabled until form properly filled
			saveButton.setEnabled(false);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					// Without storage permission, the save waits for the result callback below.
					if (!ActivityUtils.hasPermissions(MyPlaceActivity.this, STORAGE_PERMISSIONS)) {
						// 40 is the request code of the storage permission request
						ActivityCompat.requestPermissions(MyPlaceActivity.this, STORAGE_PERMISSIONS, 40);
						return;
					}
					saveAndClose(true);
				}
			});
			// The spinners are filled after their listeners are attached.
			PlaceFormHelper.populateTimeZoneSpinner(this);
			PlaceFormHelper.setMarchOctoberDstDefaults(this);
		} catch (final Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

	/** Permissions check handler */
	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 40:
				// Saves and closes even if the request was denied, passing false so the merge and
				// ephemeris steps are skipped.
				saveAndClose(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			break;
			default:
				// Other request codes go to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
