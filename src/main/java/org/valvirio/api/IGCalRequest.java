package org.valvirio.api;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Holds the parameters of a calendar request.
 */
@Keep
public interface IGCalRequest extends Serializable {
	/**
	 * Short int value holding the number of days for the request.
	 * @return the number of days
	 */
	short getDaycount();
	/**
	 * Returns the daylight saving time if any.
	 * @return the String representation.
	 */
	String getDst();
	/**
	 * Returns the latitude.
	 * @return a float value.
	 */
	float getLatitude();
	/**
	 * Returns the longitude.
	 * @return a float value.
	 */
	float getLongitude();
	/**
	 * Returns the masa id.
	 * @return the byte value
	 */
	byte getMasa();
	/**
	 * Returns the name of the request.
	 * @return the name of what originated the request.
	 */
	String getName();
	/**
	 * Paksa, tithi and masa are bytes, like the matching getters on IGCalEvent.
	 */
	byte getPaksa();
	/**
	 * Returns the start-date.
	 * @return the String representation of the start-date.
	 */
	String getStartdate();
	/**
	 * GCalXmlCalendar.endObject copies this timezone, with latitude and longitude, into every
	 * parsed day.
	 */
	float getTimezone();
	byte getTithi();
	/**
	 * Returns the version of the request.
	 * @return the version.
	 */
	String getVersion();
}
