/*
 * Singleton strategy that returns every day of the month in the calendar's order and flags the day
 * matching today as current.
 */
package org.aldedex.ekadasi.adapter;

import java.util.Calendar;
import java.util.List;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalendar;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.place.IMyPlace;

final class UnfilteredDayStrategy implements DayStrategy {

	private final static UnfilteredDayStrategy INSTANCE = new UnfilteredDayStrategy();

	private UnfilteredDayStrategy() {

	}

	public final static UnfilteredDayStrategy getInstance() {
		return INSTANCE;
	}

	@Override
	public final List<IGCalDay> getDays(IGCalendar calendar, IMyPlace place,
			AppPreferences appPreferences) {

		if (calendar == null || place == null)
			return null;
		Calendar current = place.getCalendarNow(0);
		boolean first = true;
		List<IGCalDay> caldays = calendar.getDays();
		// After the first match, the loop only clears flags. If the matching day has a DST offset,
		// today is recomputed with it. When the day no longer matches, the search goes on, and
		// later days are compared with the recomputed calendar.
		for (IGCalDay day : caldays) {
			day.setCurrentDay(false);
			if (!first)
				continue;
			first = !GCalDayUtils.isSameDay(current, day);
			if (!first) {
				if (day.getDst() != 0) {
					current = place.getCalendarNow(day.getDst());
					first = !GCalDayUtils.isSameDay(current, day);
					if (first)
						continue;
				}
				day.setCurrentDay(true);
			}
		}
		return caldays;
	}

	@Override
	public final boolean isFiltering() {
		return false;
	}

}
