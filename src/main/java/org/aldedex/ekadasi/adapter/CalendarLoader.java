/*
 * Loads, clears and refreshes calendar days and gives the current calendar.
 */
package org.aldedex.ekadasi.adapter;

import org.valvirio.api.IGCalendar;

public interface CalendarLoader {

	void load();

	void clear();

	void refresh();

	IGCalendar getCalendar();
}
