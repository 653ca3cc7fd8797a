/*
 * Builds a GCalListResponse for an AbstractCalendarLoader. onPreExecute calls refresh,
 * doInBackground calls buildResponse, onPostExecute hands the result to applyResponse, and
 * onCancelled calls onCancel. buildResponse picks a DayStrategy from the settings. A filtering
 * strategy gathers days from all twelve months of the start date's year; an unfiltered one takes a
 * single month. In both cases, an existing host list that already holds today is returned as it
 * is.
 */
package org.aldedex.ekadasi.adapter;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalendar;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.gcal.image.DayState;
import org.aldedex.ekadasi.gcal.image.IDayState;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.inauspicious.Inauspicious;
import org.aldedex.ekadasi.inauspicious.InauspiciousRules;
import org.aldedex.ekadasi.place.IMyPlace;

final class LoadTask extends
		AsyncTask<Void, Void, GCalListResponse> {
	private final AbstractCalendarLoader owner;

	LoadTask(AbstractCalendarLoader r) {
		owner = r;
	}

	/**
	 * task is null when run inline, so cancellation is not checked then. Any exception is logged and
	 * gives null.
	 */
	static GCalListResponse buildResponse(AbstractCalendarLoader loader, LoadTask task) {
		final CalendarAdapter adapter = loader.host;
		try {
			List<IGCalDay> caldays = null;
			String startdate = null;
			final AppPreferences settings = adapter.settings;
			final DayStrategy strategy = CalendarAdapter.selectStyle(settings);

			if (strategy.isFiltering()) {
				//
				// this is quit "expensive" w.r.t. to performance as we always
				// have to load 12 months.
				//
				final IMyPlace place = loader.host.myPlace;
				final AppPreferences accountPref = loader.host.settings;
				String label = adapter.label;
				// No label yet: the start date comes from the adapter's current calendar.
				if (label == null) {
					final IGCalendar calendar = loader.getCalendar();
					if (calendar == null)
						return null;
					startdate = calendar.getRequest().getStartdate();
				} else {
					startdate = label;
				}
				caldays = new ArrayList<IGCalDay>(64);
				final MonthCalendar manager = adapter.calendarManager;
				// parseMonthYear gives {year, month}; only the year is used, because every month
				// of that year is loaded.
				int[] yearAndMonth = manager.parseMonthYear(startdate);
				if (loader.hasCurrentDay()) {
					// A new list is needed because applyResponse clears host.days before adding
					// the response's days, so passing adapter.days itself would leave it empty.
					caldays.addAll(adapter.days);
					return new GCalListResponse(startdate, caldays);
				}
				for (int month = 1; month <= 12; ++month) {

					// Cancellation is checked before each month. A cancelled run drops the days
					// gathered so far, so the method returns null below.
					if (task != null)
						if (task.isCancelled()) {
							caldays.clear();
							break;
						}
					IGCalendar calendar = loader.getCalendar(yearAndMonth[0], month);
					// A missing month stops the loop; the months already gathered are still used.
					if (calendar == null)
						break;

					// The start date becomes the month-12 calendar's own, and that is what the
					// label holds next time.
					if (month == 12) {
						startdate = calendar.getRequest().getStartdate();
					}

					List<IGCalDay> filtered = strategy.getDays(calendar, place,
							accountPref);
					caldays.addAll(filtered);
				}
				// The filtering branch always returns here, so celebrations and special markers
				// are added only to an unfiltered month.
				if ((caldays.size() > 0) && startdate != null) {
					return new GCalListResponse(startdate, caldays);
				}
				return null;

			} else {
				//
				// quite "cheap" w.r.t. performance
				//
				if (adapter.label != null) {
					if (loader.hasCurrentDay()) {
						// This copy is needed for the same reason as above: applyResponse clears
						// adapter.days first.
						ArrayList<IGCalDay> cd = new ArrayList<IGCalDay>(
								adapter.days);
						return new GCalListResponse(adapter.label, cd);
					}
				}
				final IGCalendar calendar = loader.getCalendar();
				if (calendar != null) {
					caldays = strategy.getDays(calendar, adapter.myPlace,
							settings);
					startdate = calendar.getRequest().getStartdate();
				}
			}
			// With no days found, the method returns null and the shown list is kept.
			final boolean found = caldays != null && caldays.size() > 0;
			if (settings.showCelebrations && found && startdate != null) {
				int[] yearAndMonth = adapter.calendarManager
						.parseMonthYear(startdate);
				attachEvents(caldays,
						loader.getEvents(yearAndMonth[0], yearAndMonth[1]));
			}
			if (found
					&& (adapter.settings.showSuryaChandraGrahan || adapter.settings.showInauspiciousEvents)) {
				attachSpecialEvents(caldays, adapter.settings);
			}
			if (found && startdate != null)
				return new GCalListResponse(startdate, caldays);
		} catch (Exception ex) {
			EkadasiApp.getLogger().logError(LoadTask.class, ex);
		}
		return null;
	}

	/**
	 * Adds each event to every day with the same day, month and year. A day that already holds an
	 * equal celebration is skipped.
	 */
	private static void attachEvents(List<IGCalDay> into,
			List<IGCalEvent> events) {
		if (events == null)
			return;
		if (events.isEmpty())
			return;
		for (final IGCalEvent event : events) {
			for (final IGCalDay intoDay : into) {
				if (intoDay.getDay() == event.getDay()
						&& intoDay.getMonth() == event.getMonth()
						&& intoDay.getYear() == event.getYear()) {
					final ArrayList<IGCalEvent> current = intoDay
							.getCelebrations();
					boolean noAdd = true;
					if (current != null) {
						for (final IGCalEvent c : current) {
							if (c.equals(event)) {
								noAdd = false;
								break;
							}
						}
					}
					if (!noAdd)
						continue;
					intoDay.addCelebration(event);
				}
			}
		}
	}

	/**
	 * Gives each day at most one special event. When eclipses are enabled, chandraGrahan and then
	 * suryaGrahan are tried, and a hit ends that day. Otherwise the inauspicious rules run in
	 * order: shoonyaLagna, shoonyaNakshatra, shoonyaTithi, dagdhaTithi, parvaTithi,
	 * galagrahaTithi. The first non-null result is added.
	 */
	private static void attachSpecialEvents(List<IGCalDay> into,
			AppPreferences settings) {
		final InauspiciousRules rules = InauspiciousRules.getInstance();
		for (final IGCalDay intoDay : into) {
			final IDayState day = new DayState(intoDay, settings);
			Inauspicious result = null;
			AppPreferences account = day.getAccount();
			if (account != null && account.showSuryaChandraGrahan) {
				result = rules.chandraGrahan.evaluate(day);
				if (result == null) {
					result = rules.suryaGrahan.evaluate(day);
				}
				if (result != null) {
					intoDay.addSpecialEvent(result);
					continue;
				}
			}
			if (account != null && account.showInauspiciousEvents) {
				result = rules.shoonyaLagna.evaluate(day);
				if (result == null) {
					result = rules.shoonyaNakshatra.evaluate(day);
				}
				if (result == null) {
					result = rules.shoonyaTithi.evaluate(day);
				}
				if (result == null) {
					result = rules.dagdhaTithi.evaluate(day);
				}
				if (result == null) {
					result = rules.parvaTithi.evaluate(day);
				}
				if (result == null) {
					result = rules.galagrahaTithi.evaluate(day);
				}
				if (result != null) {
					intoDay.addSpecialEvent(result);
					continue;
				}
			}
		}
	}

	@Override
	protected final GCalListResponse doInBackground(Void... arg0) {
		return buildResponse(this.owner, this);
	}

	@Override
	protected final void onCancelled(GCalListResponse result) {
		owner.onCancel();
	}

	@Override
	protected final void onPostExecute(GCalListResponse response) {
		owner.applyResponse(response);
	}

	@Override
	protected final void onPreExecute() {
		owner.refresh();
	}

}
