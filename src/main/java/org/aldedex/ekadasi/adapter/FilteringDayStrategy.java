/*
 * Singleton strategy that keeps only the fasting, fasting-with-festival, parana and
 * caturmasya-first days of a month. It also keeps today, even when today is none of those, and
 * flags it as the current day.
 */
package org.aldedex.ekadasi.adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalendar;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.place.IMyPlace;

final class FilteringDayStrategy implements DayStrategy {

	private final static FilteringDayStrategy INSTANCE = new FilteringDayStrategy();
	private FilteringDayStrategy() {
	}

	public final static FilteringDayStrategy getInstance() {
		return INSTANCE;
	}

	@Override
	public final List<IGCalDay> getDays(IGCalendar calendar, IMyPlace place,
			AppPreferences appPreferences) {

		if (calendar == null || place == null)
			return null;
		boolean first = true;
		final List<IGCalDay> fasts = new ArrayList<IGCalDay>(5);
		Calendar current = place.getCalendarNow(0);

		List<IGCalDay> caldays = calendar.getDays();
		for (IGCalDay day : caldays) {
			boolean added = false;
			// Every day is reset first, so at most one day ends up flagged current.
			day.setCurrentDay(false);
			if (day.isFasting()
					|| EkadasiFestivals.isFastingWithFestival(day)
					|| EkadasiFestivals.isParanaDay(day)
					|| CaturmasyaUtils.hasCaturmasyaFirst(day,
							appPreferences))
				added = fasts.add(day);
			// Only the first match with today counts. If that day has a DST offset, today is
			// recomputed with the offset; a mismatch skips the day without clearing first, so a
			// later day can still match.
			if (first && GCalDayUtils.isSameDay(current, day)) {
				if (day.getDst() != 0) {
					current = place.getCalendarNow(day.getDst());
					if (!GCalDayUtils.isSameDay(current, day))
						continue;
				}

				// Today is kept even when no rule selected it, and it is never added twice.
				if (!added) {
					fasts.add(day);
				}
				day.setCurrentDay(true);
				first = false;
			}
		}
		return fasts;
	}

	@Override
	public final boolean isFiltering() {
		return true;
	}
}
