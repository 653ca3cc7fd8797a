/*
 * Holds one tithi entry from calendar XML with its id, name and start and end date and time.
 * setAttributes reads the tithi element itself and passes every other element to the superclass.
 * Times are cut to hours and minutes as they are read. The Flat annotation is from FST, which
 * stores these objects.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import org.valvirio.api.IGCalTithi;
import org.xml.sax.Attributes;

@org.nustaq.serialization.annotations.Flat
@Keep
final class GCalXmlTithi extends AGCalXmlEntity implements IGCalTithi {
	private static final long serialVersionUID = 8759316885872984069L;
	private int id;
	private String name;
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;

	private String time2HM(final String time) {
		// "18:02:40" becomes "18:02"; a shorter or null value is returned unchanged.
		if (time != null && time.length() >= 5) {
			return time.substring(0, 5);
		} else {
			return time;
		}
	}

	public final String getEndDate() {
		return endDate;
	}

	public final String getEndTime() {
		return endTime;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getStartDate() {
		return startDate;
	}

	public final String getStartTime() {
		return startTime;
	}

	@Override
	public final void setAttributes(final String qName, final Attributes attributes) {
		if ("tithi".equals(qName)) {
			// A missing or non-numeric id attribute throws NumberFormatException.
			id = Integer.parseInt(attributes.getValue("id"));
			startDate = attributes.getValue("startdate");
			// Start and end times are kept as HH:mm only.
			startTime = time2HM(attributes.getValue("starttime"));
			endDate = attributes.getValue("enddate");
			endTime = time2HM(attributes.getValue("endtime"));
			name = attributes.getValue("name");
		} else {
			super.setAttributes(qName, attributes);
		}
	}

	@Override
	public final String toString() {
		return "GCalXmlTithi [id=" + id + ", name=" + name + ", startDate=" + startDate
				+ ", startTime=" + startTime + ", endDate=" + endDate + ", endTime=" + endTime
				+ ", " + super.toString() + "]";
	}
}
