/*
 * Chooses which of a calendar's days to show. isFiltering makes LoadTask scan twelve months
 * instead of one.
 */
package org.aldedex.ekadasi.adapter;

import java.util.List;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalendar;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.place.IMyPlace;

interface DayStrategy {

	List<IGCalDay> getDays(IGCalendar calendar, IMyPlace place,
			AppPreferences appPreferences);

	boolean isFiltering();
}
