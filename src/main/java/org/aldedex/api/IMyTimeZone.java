package org.aldedex.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so implementations need serializable fields, including the IMyLocation they
 * return, unless those fields are transient.
 */
@SuppressWarnings("unused")
public interface IMyTimeZone extends Serializable {

	/**
	 * Time zone ID
	 *
	 * @return {@link String}
	 */
	String getTimeZoneID();

	/**
	 * 'raw' offset before Daylight Savings Time correction
	 */
	int getRawOffset();

	/**
	 * Daylight Savings Time offset
	 */
	int getDstOffset();

	/**
	 * User's local date/time
	 *
	 * @return {@link Date} object
	 */
	Date getTimeZoneDate();

	/**
	 * Sets current timezone date
	 *
	 * @param timeZoneDate java.util.date
	 */
	void setTimeZoneDate(Date timeZoneDate);

	/**
	 * Updates the location time zone
	 *
	 * @param resourcesSourceId raw resource id of the city time zone list
	 */
	void updateLocationTimeZone(int resourcesSourceId);

	/**
	 * Current geolocation information
	 *
	 * @return {@link IMyLocation}
	 */
	IMyLocation getMyLocation();
}
