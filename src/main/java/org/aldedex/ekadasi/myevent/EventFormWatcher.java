/*
 * Checks the event form in a fixed order (name, date, time, place name, latitude, longitude)
 * whenever a watched text changes, and reads each field only after the ones before it have passed.
 * The first field that fails gets an error message, and the fields after it are left as they are.
 * The parsed date and time parts are kept in public fields for the activity to read. The save
 * button is enabled only when all six checks pass, and the find button's label and state follow
 * the place name.
 */
package org.aldedex.ekadasi.myevent;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

import org.aldedex.app.LocaleResources;
import org.aldedex.app.AldedexApplication;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.R;

/** Validates the event form on every change and enables the save button only when all fields are valid. */
public final class EventFormWatcher implements TextWatcher {

	/**
	 * Splits on any single non-digit, so "2024-03-15" or "2024/3/5" both give three number parts,
	 * and "9:05" gives two.
	 */
	private static final Pattern NON_DIGITS = Pattern.compile("\\D", Pattern.CASE_INSENSITIVE);
	private final MyEventActivity activity;
	/**
	 * Trimmed field texts from the latest pass; a field is updated only when the checks before it
	 * passed.
	 */
	String eventName, eventDate, eventTime, locationName, latitudeText, longitudeText;
	/**
	 * Written one at a time while parsing, so after a failed pass some may hold new values and
	 * others old ones; they are consistent only when save got enabled.
	 */
	public int year, month, day, hour, minute;

	EventFormWatcher(final MyEventActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public final void afterTextChanged(final Editable s) {
		// All flags start false, so a field that is never reached counts as invalid.
		boolean isNameOk = false, isDateOk = false, isTimeOk = false, isPlaceNameOk = false, isLatitudeOk = false, isLongitudeOk = false;
		final Resources r = activity.getResources();
		try {
			eventName = ActivityUtils.findViewAs(activity, String.class, R.id.idEvtName).trim();
			// The name needs at least three characters after trimming.
			if (eventName.length() > 2) {
				isNameOk = true;
				activity.nameField.setError(null);
				eventDate = ActivityUtils.findViewAs(activity, String.class, R.id.idEvtDate).trim();
				// Example: "2024-03-15" has 10 characters and splits into 2024, 3 and 15, which
				// pass the year, month and day ranges; "2024-3-5" (8 characters) also passes.
				if (eventDate.length() >= 8 && eventDate.length() <= 10) {
					final String splitDate[] = NON_DIGITS.split(eventDate);
					if (splitDate.length == 3) {
						// Integer.parseInt throws on an empty part, for example from a leading
						// separator in "-2024-03"; the catch below then leaves save disabled.
						year = Integer.parseInt(splitDate[0]);
						if (year >= 1600 && year <= 2099) {
							month = Integer.parseInt(splitDate[1]);
							if (month > 0 && month <= 12) {
								day = Integer.parseInt(splitDate[2]);
								// Only the 1 to 31 range is checked here; the month is not looked
								// at.
								if (day > 0 && day <= 31) {
									isDateOk = true;
									activity.dateField.setError(null);
								}
							}
						}
					}
				}
				if (isDateOk) {
					eventTime = ActivityUtils.findViewAs(activity, String.class, R.id.idEvtTime).trim();
					// Example: "9:05" (4 characters) splits into hour 9 and minute 5; "7:5" with 3
					// characters is the shortest form accepted.
					if (eventTime.length() >= 3 && eventTime.length() <= 5) {
						final String splitTime[] = NON_DIGITS.split(eventTime);
						if (splitTime.length == 2) {
							hour = Integer.parseInt(splitTime[0]);
							if (hour >= 0 && hour <= 23) {
								minute = Integer.parseInt(splitTime[1]);
								if (minute >= 0 && minute <= 59) {
									isTimeOk = true;
									activity.timeField.setError(null);
								}
							}
						}
					}
					if (isTimeOk) {
						locationName = ActivityUtils.findViewAs(activity, String.class, R.id.idLocName).trim();
						// Three or more characters enable the find button with its find label.
						if (locationName != null && locationName.length() > 2) {
							isPlaceNameOk = true;
							activity.findButton.setText(R.string.plBtnFindTitle);
							activity.findButton.setEnabled(true);
							activity.locationNameField.setError(null);
							if (isPlaceNameOk) {
								final LocaleResources dm = AldedexApplication
									.getInstance().getLocaleResources();
								latitudeText = ActivityUtils.findViewAs(activity, String.class, R.id.idLocLatitude).trim();
								// The latitude must match a locale pattern, and its first split
								// piece must parse as an integer from -90 to 90.
								if (latitudeText.length() > 0
									&& dm.getPattern(R.string.myPatternLatitude)
										.matcher(latitudeText).matches()) {
									final String[] latLongArr = dm.getPattern(
										R.string.myPatternSplitLatitude).split(
										latitudeText, 0);
									if (latLongArr != null && latLongArr.length > 0) {
										final Integer parseNullableInt = NumberUtils
											.parseNullableInt(latLongArr[0]);
										if (parseNullableInt != null && parseNullableInt.intValue() >= -90
											&& parseNullableInt.intValue() <= 90) {
											isLatitudeOk = true;
										}
									}
								}
								if (isLatitudeOk) {
									activity.latitudeField.setError(null);
									longitudeText = ActivityUtils.findViewAs(activity, String.class, R.id.idLocLongitude).trim();
									// Same as latitude, but the first piece's integer must be from
									// -180 to 180.
									if (longitudeText.length() > 0
										&& dm.getPattern(R.string.myPatternLongitude)
											.matcher(longitudeText).matches()) {
										final String[] latLongArr = dm
											.getPattern(R.string.myPatternSplitLongitude)
											.split(longitudeText, 0);
										if (latLongArr != null && latLongArr.length > 0) {
											final Integer parseNullableInt = NumberUtils
												.parseNullableInt(latLongArr[0]);
											if (parseNullableInt != null && parseNullableInt.intValue() >= -180
												&& parseNullableInt.intValue() <= 180) {
												isLongitudeOk = true;
											}
										}
									}
									if (isLongitudeOk) {
										activity.longitudeField.setError(null);
									} else {
										activity.longitudeField.setError(r
											.getString(R.string.plErrPlaceLng));
									}
								} else {
									activity.latitudeField.setError(r
										.getString(R.string.plErrPlaceLat));
								}
							}
						} else {
							activity.locationNameField.setError(r
								.getString(R.string.plErrPlaceName));
							// One or two characters show the find label and disable the button; an
							// empty name enables it with the GPS label.
							if (locationName != null && locationName.length() > 0) {
								activity.findButton.setText(R.string.plBtnFindTitle);
								activity.findButton.setEnabled(false);
							} else {
								activity.findButton.setEnabled(true);
								activity.findButton.setText(R.string.plBtnGpsTitle);
							}
						}
					} else {
						activity.timeField.setError(r.getString(R.string.evtErrEventTime));
					}
				} else {
					activity.dateField.setError(r.getString(R.string.evtErrEventDate));
				}
			} else {
				activity.nameField.setError(r.getString(R.string.evtErrEventName));
			}
		} catch (final Exception e) {
			// Any unparsable input keeps the form invalid
			isNameOk = false;
		}
		// Save needs every flag, and an exception keeps it disabled.
		if (isNameOk && isDateOk && isTimeOk && isPlaceNameOk && isLatitudeOk && isLongitudeOk) {
			activity.saveButton.setEnabled(true);
		} else {
			activity.saveButton.setEnabled(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		// Do nothing
	}

	/** {@inheritDoc} */
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Do nothing
	}
}
