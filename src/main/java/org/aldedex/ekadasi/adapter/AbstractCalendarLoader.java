/*
 * Fills a CalendarAdapter host with calendar days. load starts a LoadTask, which calls refresh
 * first, builds a GCalListResponse in the background and passes it to applyResponse, which
 * replaces host.days and host.label. The host's days, label, settings, place and event store are
 * the shared state. LoadTask also calls hasCurrentDay, getCalendar and getEvents while it builds.
 */
package org.aldedex.ekadasi.adapter;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.valvirio.GCalDayUtils;
import org.valvirio.GCalManager;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;

public abstract class AbstractCalendarLoader implements CalendarLoader {

	private static final GCalDayUtils.EventDateComparator eventOrder = new GCalDayUtils.EventDateComparator();
	protected final CalendarAdapter host;
	protected final boolean async;
	protected AsyncTask<Void, Void, GCalListResponse> task;
	/**
	 * When false, applyResponse fills host.days without notifying the adapter.
	 */
	protected final boolean notifyOnLoad;

	protected AbstractCalendarLoader(CalendarAdapter hoster, boolean notify) {
		notifyOnLoad = notify;
		host = hoster;
		async = true;
	}

	public IGCalendar getCalendar(int year, int month) {

		final IMyPlace place = host.myPlace;
		return MonthCalendar.getCalendarFor(year, month, place);
	}

	/**
	 * If reload switched the ekadasi-only setting, the shown days are cleared at once, since they
	 * were built for the other mode.
	 */
	public void refresh() {
		boolean refresh = host.settings.showOnlyEkadasiRelatedDays;
		host.reload();
		if (refresh != host.settings.showOnlyEkadasiRelatedDays) {
			host.days.clear();
			host.notifyDataSetChanged();
		}
	}

	/**
	 * A null response, from a failed or empty build, leaves the current days as they are.
	 */
	protected void applyResponse(GCalListResponse response) {
		if (response != null) {
			host.days.clear();
			host.label = response.getStartDate();
			host.days.addAll(response.getGCalDays());
			if (notifyOnLoad)
				host.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps an event's celebration only when its occurrence falls in the given year and month, and
	 * tags that occurrence with its source event.
	 */
	public final List<IGCalEvent> getEvents(int year, int month) {
		final List<IGCalEvent> evlist = new ArrayList<IGCalEvent>();

		final MyEventStore eventStore = host.myEventManager;
		// Sorting acts on this copy, not on the store's own list.
		List<IMyEvent> list = new ArrayList<IMyEvent>(eventStore.getEvents());
		if (list.isEmpty()) {
			return evlist;
		}
		Collections.sort(list, eventOrder);
		final GCalManager manager = GCalManager.getInstance();
		final IMyPlace place = host.myPlace;
		final long sttime = System.currentTimeMillis();
		for (final IMyEvent event : list) {
			final IGCelebration celeb = manager.getCelebration(place, event,
					year, true, true, true, true, month);
			if (celeb != null) {
				final IGCalEvent actv = celeb.getLessOrEqual(year, month);
				if ((actv != null) && actv.getMonth() == month
						&& actv.getYear() == year) {
					actv.setSource(event);
					evlist.add(actv);
				}

				// Once more than 3333 ms have passed, the events found so far are returned. The
				// check runs only after a non-null celebration.
				if (System.currentTimeMillis() - sttime > 3333L) {
					return evlist;
				}
			}
		}
		return evlist;
	}

	/**
	 * Lets LoadTask reuse host.days when they already hold today. The size must fit the mode: with
	 * ekadasi-only on, fewer than 32 days gives false, and otherwise more than 32 does. For
	 * example, 20 filtered days gives false.
	 */
	public boolean hasCurrentDay() {
		if (host.days.isEmpty()) {
			return false;
		}
		final int count = host.days.size();
		if (host.settings.showOnlyEkadasiRelatedDays) {
			if (count < 32) {
				return false;
			}
		} else if (count > 32)
			return false;
		IGCalDay currentDay = null;
		for (IGCalDay day : host.days) {
			if (day.isCurrentDay()) {
				currentDay = day;
				break;
			}
		}
		if (currentDay == null) {
			return false;
		}
		final IMyPlace place = host.myPlace;
		// Today is recomputed with the day's DST offset before the comparison.
		final Calendar cal = place.getCalendarNow(currentDay.getDst());
		if (cal == null)
			return false;
		return GCalDayUtils.isSameDay(cal, currentDay);
	}

	@Override
	public final void clear() {
		if (host == null || host.days == null)
			return;
		host.days.clear();
	}

	@Override
	public final void load() {
		if (async) {
			task = new LoadTask(this).execute();
		} else {
			refresh();
			applyResponse(LoadTask.buildResponse(this, null));
		}
	}

	public void onCancel() {

	}

	/**
	 * Returns the 1-based position of the first current day, or days.size() + 1 when none is
	 * flagged. For example, it returns 4 for a list of three days.
	 */
	final protected int getCurrentDayIndex() {
		int result = 1;
		for (IGCalDay day : host.days) {
			if (day.isCurrentDay()) {
				break;
			}
			++result;
		}
		return result;
	}
}
