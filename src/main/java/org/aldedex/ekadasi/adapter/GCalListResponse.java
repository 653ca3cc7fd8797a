/*
 * Holds a start-date label and the list of days built by LoadTask. applyResponse reads it to fill
 * the adapter.
 */
package org.aldedex.ekadasi.adapter;

import java.io.Serializable;
import java.util.List;

import org.valvirio.api.IGCalDay;

public final class GCalListResponse implements Serializable {

	private static final long serialVersionUID = -5802708559758812357L;
	private final String startDate;
	private final List<IGCalDay> gcalDays;

	GCalListResponse(String startdate, List<IGCalDay> days) {
		startDate = startdate;
		gcalDays = days;
	}

	public final List<IGCalDay> getGCalDays() {
		return gcalDays;
	}

	public final String getStartDate() {
		return startDate;
	}
}
