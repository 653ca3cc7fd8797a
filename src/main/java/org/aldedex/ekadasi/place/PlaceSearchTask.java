/*
 * Looks up coordinates for the place typed into the name field, or for the device position when
 * that field is empty, and offers the matches in a popup list under the field. The constructor
 * reads the field and clears the coordinate views. onPreExecute rejects bad input by setting
 * failed and shows a progress dialog. doInBackground tries the platform geocoder and then, for
 * Latin names only, the offline city files. onPostExecute shows the stored results as a list, and
 * picking an entry builds a time zone object that is handed to TimeZoneTask.
 */
package org.aldedex.ekadasi.place;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.aldedex.api.IMyLocation;
import org.aldedex.api.db.WorldCityInfo;
import org.aldedex.api.geo.MyAddressTz;
import org.aldedex.api.geo.MyTimeZone;
import org.aldedex.api.geo.MyWorldCityTz;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;

/**
 * Searches location for the provided address or place name.
 */
public final class PlaceSearchTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * These fields are written by searchLocation on the background thread and read on the UI
	 * thread in onPostExecute and the click handler, after AsyncTask has finished the background
	 * step.
	 */
	final BaseActivity activity;
	final TextView longitudeView;
	final TextView latitudeView;
	final TextView nameView;
	ProgressDialog progressDialog;

	/**
	 * Display strings for the popup, in the same order as addresses or cities, so a clicked
	 * position selects the matching source entry; null when nothing was found.
	 */
	String[] results;
	List<Address> addresses;

	/**
	 * found marks a usable result list; failed is set by onPreExecute for bad input and by
	 * searchLocation on errors, and either one makes searchLocation return false at once.
	 */
	boolean found;
	boolean failed;
	final String placeName;

	final LocaleResources locator = AldedexApplication
			.getInstance().getLocaleResources();
	/**
	 * Holds the device fix in the empty-name case and otherwise stays reset; the click handler and
	 * onPostExecute test its provider for null to tell a name search from a fix.
	 */
	final Location location = new Location("");
	List<WorldCityInfo> cities;
	/** Determines if the place name is Latin  */
	final boolean matchesPattern;
	
	MyTimeZone timeZone;

	/**
	 * Creates a place search asynchronous task for place activity.
	 * 
	 * @param activityRef the place activity reference 
	 */
	public PlaceSearchTask(final BaseActivity activityRef) {
		// An empty or missing name selects the device location search instead of a name search.
		String pname = ActivityUtils.findViewAs(activityRef, String.class, R.id.idLocName);
		if (pname != null) {
			pname = pname.trim();
		} else {
			pname = "";
		}
		placeName = pname;
		// Computed once; only names matching this pattern reach the offline city search in
		// searchLocation.
		matchesPattern = locator.getLatinPattern().matcher(placeName).matches();
		longitudeView = (TextView) ActivityUtils.findView(activityRef, R.id.idLocLongitude);
		latitudeView = (TextView) ActivityUtils.findView(activityRef, R.id.idLocLatitude);
		nameView = (TextView) ActivityUtils.findView(activityRef, R.id.idLocName);
		progressDialog = new ProgressDialog(activityRef);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Old coordinates are cleared up front, so a search with no pick leaves them empty.
		longitudeView.setText("");
		latitudeView.setText("");
		activity = activityRef;
		location.reset();
	}

	private Boolean searchLocation() {
		// Set when onPreExecute rejected the input, for example a two-character name or a denied
		// permission; onPostExecute ignores the returned value and works from the fields.
		if (found || failed) {
			return false;
		}
		final long now = System.currentTimeMillis();
		try {
			if (placeName == null || placeName.length() == 0) {
				final MyLocationService lsrv = activity.getLocationService();
				boolean twice = false;
				//wait until a location is known, then one more round
				for (int i = 0; i < 33; i++) {
					if (lsrv.lastLocation != null || lsrv.getLocation() != null) {
						if (twice) {
							break;
						}
						twice = true;
					}
					Thread.sleep(1000);
				}
				// Only lastLocation is copied; without it the task fails, location stays reset and
				// onPostExecute shows no list.
				if (lsrv.lastLocation == null) {
					failed = true;
					location.reset();
				} else {
					location.set(lsrv.lastLocation);
				}
				return true;
			}
			if (android.location.Geocoder.isPresent()) {
				final Geocoder geocoder = new Geocoder(activity, locator.getLocale());
				// At most three candidates are requested, so the popup lists at most three
				// geocoded places.
				addresses = geocoder.getFromLocationName(placeName, 3);
				results = formatAddresses(addresses);
				// Empty geocoder output falls through to the offline search below instead of
				// ending the task.
				if (results == null || results.length <= 0) {
					addresses = null;
					results = null;
				} else {
					found = true;
					return true;
				}
			}
		} catch(Exception ex) {
			// A geocoder error sets failed but still falls through to the offline search, which
			// can still set found.
			EkadasiApp.getLogger().logError(activity, ex);
			failed = true;
		}
		try {
			// Names outside the Latin pattern get no offline search; the pause keeps the dialog up
			// while results stay null, so no list appears.
			if (!matchesPattern) { 
				Thread.sleep(2500); //slow down search
				return true;
			}
			// The dialog is changed through runOnUiThread because this method runs on the
			// background thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						progressDialog.setTitle(activity
								.getString(R.string.searching_place_offline));
						progressDialog
								.setMessage(activity
										.getString(R.string.searching_place_by_the_given_name_offline)
										+ " " + placeName);
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					} catch(Exception ex) {
						//ignore
					}
				}
			});
			final CityFileSelector selector = new CityFileSelector();
			cities = selector.findCities(placeName, activity);
			if (cities != null && cities.size() > 0) {
				results = formatCities(cities);
				found = true;
			} else {
				cities = null;
				results = null;
			}
			// now is taken at the start, so geocoder time counts too: a search done in 800 ms
			// sleeps 3 s more, giving 3.8 s in all.
			if (System.currentTimeMillis() - now < 2000) {
				Thread.sleep(3000);
			}
		} catch(Exception ex) {
			EkadasiApp.getLogger().logError(activity, ex);
			failed = true;
		}
		return true;
	}

	/**
	 * Country name comes first, followed by a line break when it is longer than 16 characters or a
	 * space otherwise. Then comes locality (or feature name) on its own line, the admin area, and
	 * a sub-admin area that differs from it. Country France, locality Lyon and admin area Auvergne
	 * give "France Lyon", a line break, "Auvergne".
	 */
	private static String[] formatAddresses(final List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		String[] items = new String[addresses.size()];
		for (int i = 0; i < addresses.size(); ++i) {
			final Address address = addresses.get(i);
			String sname = address.getLocality();
			if (sname == null) {
				sname = address.getFeatureName();
			}
			String entry = (sname == null) ? "" : (sname + "\n");
			final String adminArea = address.getAdminArea();
			if (adminArea != null) {
				entry += adminArea;
			}
			sname = address.getSubAdminArea();
			if (sname != null && !sname.equals(adminArea)) {
				entry += "\n" + sname;
			}
			items[i] = "";
			String cname = address.getCountryName();
			if (cname != null && cname.length() > 16) {
				items[i] = cname + "\n";
			} else if (cname != null) {
				items[i] = cname + " ";
			}
			items[i] += entry;
		}
		return items;
	}

	/**
	 * getCcode and the upper-cased getLname go on the first line, getCname on the second, then
	 * latitude and longitude; Locale.UK keeps the upper-casing independent of the device locale.
	 */
	private static String[] formatCities(final List<WorldCityInfo> cities) {
		String[] items;
		items = new String[cities.size()];
		for (int i = 0; i < cities.size(); ++i) {
			final WorldCityInfo info = cities.get(i);
			items[i] = info.getCcode()
					+ " "
					+ info.getLname().toUpperCase(Locale.UK)
					+ "\n" + info.getCname() + "\n" + info.getLat()
					+ ", " + info.getLng();
		}
		return items;
	}

	@Override
	protected final Boolean doInBackground(final Void... params) {
		return searchLocation();
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		final Resources resources = activity.getResources();
		// Location updates are stopped however the search ended, name searches included.
		activity.getLocationService().stopUpdates();
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			// With no name results, a device fix becomes a single entry whose coordinates are cast
			// to float to shorten them; with neither, no list is shown.
			if (results == null || results.length == 0) {
				if (location == null || location.getProvider() == null) {
					return;
				}
				results = new String[] { resources
						.getString(R.string.plDefPlaceText1)
						+ "\n"
						+ (float) location.getLatitude()
						+ ", " + (float) location.getLongitude() };
			}
			final ListPopupWindow pwindow = new ListPopupWindow(activity);
			pwindow.setAnchorView(activity.findViewById(R.id.idLocName));
			pwindow.setAdapter(new ArrayAdapter<String>(activity,
					R.layout.list_item_place,
					results));
			pwindow.setModal(true);
			pwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					try {
						// A null provider means the list came from a name search; the search paths
						// leave at most one of cities and addresses set.
						if (location == null || location.getProvider() == null) {
							if (cities != null) {
								timeZone = new MyWorldCityTz(cities.get(position));
							} else if (addresses != null) {
								timeZone = new MyAddressTz(addresses.get(position));
							}
						} else {
							// For a device fix the list has one entry, so position is not used and
							// the name field gets the default place name.
							nameView.setText(resources
									.getString(R.string.plDefPlaceName));
							timeZone = new MyTimeZone(location);
						}
					} catch(final Exception ex) {
						EkadasiApp.getLogger().logError(activity, ex);
					} finally {
						// Dismissed in finally so the popup closes even when building the time
						// zone throws.
						pwindow.dismiss();
					}
					// A time zone that failed above gives no coordinates.
					final IMyLocation loc = timeZone == null ? null : timeZone.getMyLocation();
					// Coordinates are filled and the time zone lookup started only when a time
					// zone was built; the lookup runs as its own task with its own dialog.
					if (loc != null) {
						latitudeView.setText(loc.shortenLatitude());
						longitudeView.setText(loc.shortenLongitude());
						final TimeZoneTask tzTask = new TimeZoneTask(activity);
						tzTask.execute(timeZone);
					}
				}
			});
			pwindow.show();
		} catch(final Exception ex) {
			EkadasiApp.getLogger().logError(activity, ex);
		}
	}

	@Override
	protected final void onPreExecute() {
		try {
			// Runs on the UI thread before doInBackground; setting failed here makes
			// searchLocation return at once.
			if (placeName == null || placeName.length() == 0) {
				final MyLocationService lsrv = activity.getLocationService();
				// Either provider is enough to wait for a fix.
				boolean gpsAvailable = lsrv.isGpsEnabled() || lsrv.isNetworkEnabled();
				if (gpsAvailable) {
					// Without the permission the task ends here and no list is shown.
					if (!activity.ensureLocationPermission()) {
						failed = true;
						return;
					}
					progressDialog.setMessage(activity
							.getString(R.string.searching_place_by_gps));
					progressDialog.setTitle(activity
							.getString(R.string.searching_place_by_gps_title));
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					// Returns before the online dialog code so the GPS title and message stay.
					return;
				} else {
					// The alert offers the location settings or cancel, both handled by listeners
					// that get the location service.
					failed = true;
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							lsrv.activity);
					builder.setTitle(R.string.gps_is_not_available);
					builder.setMessage(R.string.gps_activate_it_in_the_settings_menu);
					builder.setPositiveButton(R.string.action_settings,
							new LocationSettingsListener(lsrv));
					builder.setNegativeButton(R.string.action_cancel,
							new LocationCancelListener(lsrv));
					builder.show();
				}
			} else if (placeName.length() < 3) {
				// Names of one or two characters are rejected without any search.
				failed = true;
			}
			// This dialog is shown only when a geocoder exists; without one, a Latin name gets the
			// offline dialog text from searchLocation.
			if (!failed && !found && android.location.Geocoder.isPresent()) {
				progressDialog.setMessage(activity
						.getString(R.string.searching_place_by_the_given_name)
						+ " " + placeName);
				progressDialog.setTitle(activity
						.getString(R.string.searching_place_online));
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		} catch(final Exception ex) {
			EkadasiApp.getLogger().logError(activity,ex);
		}
	}
}
