package org.aldedex.ekadasi.place;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.Permissions;
import org.aldedex.api.util.HashUtils;
import org.aldedex.api.util.NumberUtils;

/**
 * A place defined by the user: its name, coordinates, time zone and daylight saving time settings.
 */
@Keep
public final class MyPlaceEntity implements Serializable, Permissions, IMyPlace {
	/**
	 * Changing this makes places already serialized unreadable.
	 */
	private static final long serialVersionUID = -2146486366379558859L;
	private String dst = "0x0x0x0x0x0x0x0";
	/**
	 * Not serialized. Both are rebuilt lazily from timeZoneID on first use.
	 */
	private transient TimeZone dstTimeZone, stdTimeZone;
	/**
	 * getTimeZone(int) reads characters 3..5 as sign and hours, so the ID must keep the "GMT+HH"
	 * form.
	 */
	private String timeZoneID = "GMT+00:00";
	/** Display form of the time zone, e.g. UTC+00:00 */
	private String timeZone = "UTC+00:00";
	/** Whether this is the default place */
	private boolean primary = false;
	private String fileName;
	/**
	 * Immutable. Identity (equals, hashCode, compareTo) uses the name only.
	 */
	private final String name, latitude, longitude; // reference part

	/**
	 * Creates a place; the coordinates are stored upper-cased.
	 *
	 * @param theName
	 *            Name of the place
	 * @param theLat
	 *            Latitude
	 * @param theLong
	 *            Longitude
	 */
	MyPlaceEntity(final String theName, final String theLat, final String theLong) {
		// Locale.US keeps upper-casing independent of the device locale.
		this.longitude = theLong.toUpperCase(Locale.US);
		this.latitude = theLat.toUpperCase(Locale.US);
		this.name = theName;
		// Derived from name, latitude and longitude, so it changes only if one of them changes.
		this.fileName = HashUtils.sha256Short(this.name + this.latitude + this.longitude);
	}

	/** Compare on the *name* only */
	@Override
	public final int compareTo(final IMyPlace another) {
		if (this == another) {
			return 0;
		}
		// Ignores case while equals does not. A TreeSet treats "Delhi" and "delhi" as one place,
		// but a HashSet keeps both.
		return this.name.compareToIgnoreCase(another.getName());
	}

	/** {@inheritDoc} */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MyPlaceEntity other = (MyPlaceEntity) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}
	/** {@inheritDoc} */
	@Override
	public final Calendar getCalendar(final IGCalDay gcalDay) {
		// Starts from the current moment, so hour and minute stay as now. getMonthId() must be
		// 0-based, as Calendar.MONTH is.
		final Calendar result = getCalendarNow(gcalDay.getDst());
		result.set(Calendar.DAY_OF_MONTH, gcalDay.getDay());
		result.set(Calendar.MONTH, gcalDay.getMonthId());
		result.set(Calendar.YEAR, gcalDay.getYear());
		return result;
	}
	/** {@inheritDoc} */
	@Override
	public final Calendar getCalendarNow(final int dst) {
		return Calendar.getInstance(getTimeZone(dst));
	}
	/** Code of the place: its file name */
	@Override
	public final String getCode() {
		return getFileName();
	}

	/** DST info relative to the ruling time zone */
	@Override
	public final String getDst() {
		return this.dst;
	}

	/** Stored name associated with this location */
	@Override
	@Deprecated
	public final String getFileName() {
		// A stored file name of any length other than 16 is replaced by the hash.
		if (this.fileName.length() != 16) {
			this.fileName = HashUtils.sha256Short(this.name + this.latitude + this.longitude);
		}
		return this.fileName;
	}
	/** {@inheritDoc} */
	@Override
	public final Calendar getForTomorrow(final IGCalDay date) {
		final Calendar result = getCalendar(date);
		result.add(Calendar.DAY_OF_YEAR, 1);
		return result;
	}

	public final Calendar getForYesterday(final int year, final int month, final int day) {
		// The month is 1-based here. The time is fixed at 12:00:00.000 in the standard zone. For
		// example, (2024, 3, 1) gives 29 Feb 2024 noon, and (2024, 1, 1) gives 31 Dec 2023.
		final Calendar result = getCalendarNow(0);
		result.set(Calendar.YEAR, year);
		// Month is [0-11]
		result.set(Calendar.MONTH, month - 1);
		result.set(Calendar.DATE, day);
		result.set(Calendar.HOUR_OF_DAY, 12);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		result.add(Calendar.DAY_OF_YEAR, -1);
		return result;
	}
	/** {@inheritDoc} */
	@Override
	public final Calendar getForYesterday(final IGCalDay gcalDay) {
		final Calendar result = getCalendar(gcalDay);
		result.add(Calendar.DAY_OF_YEAR, -1);
		return result;
	}
	/** Non-negative id derived from the name */
	@Override
	public final int getId() {
		return Math.abs(this.name.hashCode());
	}
	@Override
	public final String getLatitude() {
		return this.latitude;
	}
	@Override
	public final String getLongitude() {
		return this.longitude;
	}

	/** Stored name associated with this location */
	@Override
	public final String getName() {
		return this.name;
	}
	/** What offset the current timeZone uses to show to the user */
	@Override
	public final String getTimeZone() {
		return this.timeZone;
	}

	/** Timezone for *this* location */
	@Override
	public final java.util.TimeZone getTimeZone(final int dstDay) {
		// dstDay 0 selects the standard zone.
		if (dstDay == 0) {
			if (this.stdTimeZone == null) {
				this.stdTimeZone = java.util.TimeZone.getTimeZone(this.timeZoneID);
			}
			return this.stdTimeZone;
		} else {
			if (this.dstTimeZone == null) {
				// Example: for "GMT+05:30", pattern is "+05". With id 6, "%+03d" gives "+06",
				// producing "GMT+06:30". With id -3, it gives "-03".
				final String pattern = this.timeZoneID.substring(3, 6);
				final int id = NumberUtils.parseIntWithOffset(pattern, dstDay);
				final String idz = String.format(Locale.US, "%+03d", id);
				// Cached on first use. Later calls return this zone whatever non-zero dstDay they
				// pass.
				this.dstTimeZone = java.util.TimeZone.getTimeZone(this.timeZoneID.replace(pattern, idz));
			}
			return this.dstTimeZone;
		}
	}

	/** What timezone the string ID refers to */
	@Override
	public final String getTimeZoneID() {
		return this.timeZoneID;
	}
	/** {@inheritDoc} */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Name only, matching equals.
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		return result;
	}

	/** Currently default location */
	@Override
	public final boolean isPrimary() {
		return this.primary;
	}

	final void setDst(final String theDst) {
		this.dst = theDst;
	}

	/** Currently default location */
	public final void setPrimary(final boolean isPrimary) {
		this.primary = isPrimary;
	}

	final void setTimeZone(final String timeZone) {
		this.timeZone = timeZone;
	}

	final void setTimeZoneID(final String timeZoneID) {
		// java.util.TimeZone parses custom IDs of the form "GMT+hh:mm". Zones already cached are
		// not rebuilt here.
		this.timeZoneID = timeZoneID.replace("UTC", "GMT");
	}

	/** {@inheritDoc} */
	@Override
	public final String toString() {
		return "MyPlaceEntity [dst=" + this.dst + ", timeZoneID=" + this.timeZoneID + ", timeZone=" + this.timeZone
			+ ", primary=" + this.primary + ", fileName=" + this.fileName + ", name=" + this.name + ", latitude="
			+ this.latitude + ", longitude=" + this.longitude + "]";
	}
}
