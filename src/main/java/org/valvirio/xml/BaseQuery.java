/*
 * Holds the parameters of a calendar request and writes them as a key=value query string joined by
 * '&'. The setters clamp each value into a fixed range. appendTo writes the location, coordinates,
 * year, optional month and day, a day count and the time zone in that order.
 */
package org.valvirio.xml;

import org.valvirio.api.TextWriter;

/**
 * Abstract calendar query parameters
 * 
 * @see CalendarQuery
 */
abstract class BaseQuery implements TextWriter {
	private final String location;
	private String latitude;
	private String longitude;
	private int year;
	private String timeZone;
	private int month;
	private int dayOfMonth;
	private int dayCount;

	/**
	 * instantiate a new {@link BaseQuery}
	 * 
	 * @param location
	 *            sent as the lc parameter, empty when missing
	 */
	BaseQuery(String location) {
		super();
		if (location == null || location.length() == 0) {
			// A null or empty location is stored as "", so lc= is always written, possibly with no
			// value.
			this.location = "";
		} else {
			this.location = location;
		}
	}

	@Override
	public final int getYear() {
		return year;
	}

	/**
	 * appends the query parameters; the day count defaults to 1 with only a day set, else to 31
	 * 
	 * @param text
	 *            to append to
	 * @return the same {@code text} instance
	 */
	@Override
	public StringBuilder appendTo(final StringBuilder text) {
		// The '&' is added only when text already holds parameters, so the query can follow other
		// parameters or start an empty builder.
		if (text.length() > 0) {
			text.append('&');
		}
		text.append("lc=");
		text.append(location);
		text.append("&la=");
		// Latitude, longitude and time zone are written as given; StringBuilder writes an unset
		// one as the text "null".
		text.append(latitude);
		text.append("&lo=");
		text.append(longitude);
		text.append("&ty=");
		text.append(year);
		if (month != 0) {
			text.append("&tm=");
			text.append(month);
			// appendTo stores the default in dayCount, so it stays for later calls. With month 3
			// and no count tc=31; with only day 5, tc=1; with month and day both set the month
			// branch sets 31 first.
			if (dayCount == 0) {
				dayCount = 31;
			}
		}
		if (dayOfMonth != 0) {
			text.append("&td=");
			text.append(dayOfMonth);
			if (dayCount == 0) {
				dayCount = 1;
			}
		}
		if (dayCount == 0) {
			dayCount = 31;
		}
		text.append("&tc=");
		text.append(dayCount);
		text.append("&lt=");
		text.append(timeZone);
		return text;
	}

	@Override
	public final void setTimeZone(final String timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public final void setLocation(final String latitude, final String longitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public final void setDayCount(final int dayCount) {
		// Clamped to 1..366, for example 0 becomes 1 and 400 becomes 366.
		if (dayCount <= 0) {
			this.dayCount = 1;
		} else if (dayCount > 366) {
			this.dayCount = 366;
		} else {
			this.dayCount = dayCount;
		}
	}

	@Override
	public final void setMonth(final int month) {
		if (month <= 0) {
			this.month = 1;
		} else if (month > 12) {
			this.month = 12;
		} else {
			this.month = month;
		}
	}

	@Override
	public final void setYear(int year) {
		// Clamped to 1600..2399, for example 1500 becomes 1600.
		if (year < 1600) {
			this.year = 1600;
		} else if (year > 2399) {
			this.year = 2399;
		} else {
			this.year = year;
		}
	}

	@Override
	public final void setDay(int day) {
		// Clamped to 1..31 without checking the month, so 31 is kept for February.
		if (day <= 0) {
			this.dayOfMonth = 1;
		} else if (day > 31) {
			this.dayOfMonth = 31;
		} else {
			this.dayOfMonth = day;
		}
	}
}
