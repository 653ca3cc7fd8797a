package org.aldedex.ekadasi.place;

import java.util.Calendar;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalPlace;

/**
 * A place of the user, used for the calendar calculations.
 */

public interface IMyPlace extends Cloneable, Comparable<IMyPlace>, IMyGCalPlace {
	/**
	 * equals and hashCode must agree. MyPlaceEntity bases both on the name only.
	 */
	@Override
	public boolean equals(Object obj);

	public int getId();

	/** What timezone the string ID refers to */
	@Override
	public String getTimeZoneID();

	@Override
	public int hashCode();

	public boolean isPrimary();

	/** Stored name associated with this location */
	@Deprecated
	public String getFileName();

	/**
	 * The calendar for the day after or before the given day, in this place's time zone.
	 */
	public Calendar getForTomorrow(IGCalDay day);
	public Calendar getForYesterday(IGCalDay igcalDay);
}
