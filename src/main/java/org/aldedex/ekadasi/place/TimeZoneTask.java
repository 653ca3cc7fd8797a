/*
 * Resolves the time zone of a chosen place in the background behind a progress dialog that cannot
 * be cancelled, then passes the result to PlaceFormHelper.selectTimeZone. When started from the
 * event form, the zone object is first given the event's date. Any error yields null and leaves
 * the form unchanged.
 */
package org.aldedex.ekadasi.place;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Calendar;
import java.util.TimeZone;

import org.aldedex.api.geo.MyTimeZone;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.myevent.EventFormWatcher;
import org.aldedex.ekadasi.myevent.MyEventActivity;

/**
 * Geo-location timezone resolving task.
 */
final class TimeZoneTask extends AsyncTask<MyTimeZone, Void, MyTimeZone> {
	private ProgressDialog progressDialog;
	private final BaseActivity activity;

	public TimeZoneTask(final BaseActivity activityRef) {
		progressDialog = new ProgressDialog(activityRef);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		activity = activityRef;
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.setMessage(activity.getString(R.string.searching_timezone));
		progressDialog.setTitle(activity.getString(R.string.searching_timezone_title));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@Override
	protected final void onPostExecute(final MyTimeZone result) {
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			// Null comes from resolveTimeZone after an error, so the form is left as it was.
			if (result == null) { 
				return;
			}
			PlaceFormHelper.selectTimeZone(activity, result);
		} catch(final Exception ex) {
			EkadasiApp.getLogger().logError(this, ex);
		}
	}
	
	@Override
	protected final MyTimeZone doInBackground(final MyTimeZone... zones) {
		return resolveTimeZone(zones);
	}
	
	private MyTimeZone resolveTimeZone(final MyTimeZone... arguments) {
		final long now = System.currentTimeMillis();
		try {
			//pre-select resolved time zone
			final MyTimeZone tzone = arguments[0]; 
			//use the event date for the time zone lookup
			if (activity instanceof MyEventActivity) {
				final EventFormWatcher form = ((MyEventActivity)activity).form;
				final int[] dateArray = new int[] {
						form.year,
						form.month,
						form.day,
						form.hour,
						form.minute };
				// The form fields are set as UTC wall time; the month is reduced by one because
				// Calendar months start at zero, so a form month of 3 becomes Calendar.MARCH.
				final TimeZone utcTimeZone = TimeZone.getTimeZone("GMT+00:00");
				final Calendar tempDstCheck = Calendar
						.getInstance(utcTimeZone);
				tempDstCheck.set(dateArray[0], dateArray[1]
						- 1, dateArray[2], dateArray[3],
						dateArray[4]);
				tzone.setTimeZoneDate(tempDstCheck.getTime());
			}
			tzone.updateLocationTimeZone(R.raw.cities_zones);
			// Quick lookups are padded: under 2 s elapsed adds a 3 s sleep, keeping the dialog
			// visible.
			if (System.currentTimeMillis() - now < 2000) {
				Thread.sleep(3000); //slow down search
			}
			return tzone;
		} catch(Exception ex) {
			EkadasiApp.getLogger().logError(this, ex);
		}
		return null;
	}
}
