/*
 * Holds the dated occurrences of a celebration parsed from XML and finds the one that applies to a
 * year and month. getObject turns the date of each celebration tag into a GCalXmlEvent and appends
 * it to the list. getLessOrEqual scans that list from the end, so it relies on ascending order.
 * merge sorts both lists, drops the other instance's leading events whose year is already present,
 * and appends the rest.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.valvirio.api.EGCalMonth;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCelebration;
import org.aldedex.app.AldedexApplication;
import org.xml.sax.Attributes;

@org.nustaq.serialization.annotations.Flat
@Keep
public class GCalXmlCelebration extends AGCalXmlEntity implements IGCelebration {
	private static final long serialVersionUID=3509065640109799075L;
	@org.nustaq.serialization.annotations.Flat
	private final List<IGCalEvent> events;
	public GCalXmlCelebration() {
		this.events=new ArrayList<IGCalEvent>(32);
	}
	@Override
	public List<IGCalEvent> getEvents() {
		return this.events;
	}
	@SuppressWarnings("boxing")
	@Override
	public IGCalEvent getLessOrEqual(final int targetYear, final int targetMonth) {
		if (this.events.size() == 0)
			return null;
		IGCalEvent event, pv;
		try {
			for (int i=this.events.size()-1; i >= 0; i--) {
				event=this.events.get(i);
				// The scan stops at the last event whose year is not after the target. For
				// example, with events in 2020, 2021 and 2022 and a target of 2021, it stops at
				// 2021.
				if (event.getYear() <= targetYear) {
					if (((targetMonth > 0) && (event.getMonth() == targetMonth)))
						return event; // correct-month found
					// look at the previous event
					if (targetMonth > 0) {
						// Only the one preceding event is checked, and only if it falls in the
						// target year. The method returns on every path after this, so i is not
						// read again.
						--i;
						if (i >= 0) {
							pv=this.events.get(i);
							if (pv.getYear() == targetYear) {
								if (pv.getMonth() == targetMonth)
									return pv; // correct-month found
							}
						}
					}
					return event; // best guess
				}
			}
		} catch (final Exception e) {
			// An exception from any event getter is logged, and the method then returns null.
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
		return null; // requested year is below available date
	}
	@Override
	public IGCalObject getObject(final String qName, final Attributes attributes) {
		if (CELEBRATION.equalsIgnoreCase(qName)) {
			// Expects three space-separated parts, e.g. "12 Mar 2021" gives day 12, month 3
			// and year 2021. A missing date attribute throws here.
			final String[] parts=attributes.getValue(DATE).split(" ");
			if ((parts != null) && (parts.length == 3)) {
				final byte day=Byte.valueOf(parts[0]);
				// A day of 0 gives no event. Byte.valueOf throws on text that is not a number from
				// -128 to 127.
				if (day == 0)
					return null;
				// An unknown month name becomes 1, through the fallback in EGCalMonth.
				final byte month=EGCalMonth.getId(parts[1]);
				final int year=Integer.valueOf(parts[2]);
				final GCalXmlEvent ev=new GCalXmlEvent((short)year, month, day);
				this.events.add(ev);
				return ev;
			}
			return null;
		}
		// Other tags, such as request, go to the base class.
		return super.getObject(qName, attributes);
	}
	@Override
	public void merge(final IGCelebration other) {
		// merge events, skipping leading ones whose year is already present
		if (other == null)
			return;
		if (other.getEvents().isEmpty())
			return;
		final List<IGCalEvent> nevents=other.getEvents();
		Collections.sort(nevents);
		Collections.sort(this.events);

		int nyear;
		IGCalEvent ev, eventl;
		for (final Iterator<IGCalEvent> nevent=nevents.iterator(); nevent.hasNext();) {
			ev=nevent.next();
			nyear=ev.getYear();
			// This searches this.events, which was sorted just above.
			eventl=getLessOrEqual(nyear, ev.getMonth());
			// The loop stops at the first event whose year has no match here. That event and every
			// later one are kept, even those whose year exists here.
			if ((eventl == null) || (eventl.getYear() != nyear))
				break;
			// The removal goes through the iterator, so it shrinks the other instance's own list.
			nevent.remove();
		}
		// this.events is not sorted again after the append.
		this.events.addAll(nevents);
	}
}
