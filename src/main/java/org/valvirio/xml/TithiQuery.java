/*
 * Query for the dates of one tithi over a range of years. It writes q=gtithi ahead of the calendar
 * parameters and then adds the end year, masa, paksa and tithi.
 */
package org.valvirio.xml;

import org.valvirio.api.LayoutWriter;

public final class TithiQuery extends CalendarQuery implements LayoutWriter {
	/**
	 * 
	 * @param location
	 *            sent as the lc parameter
	 * @param dst
	 *            daylight saving time rule
	 * 
	 * @see CalendarQuery for more details
	 */
	public TithiQuery(final String location, final String dst) {
		super(location, dst);
	}

	private int endYear;
	private int masa;
	private int paksa;
	private int tithi = 0;

	@Override
	public final StringBuilder appendTo(final StringBuilder text) {
		if (text.length() > 0) {
			text.append('&');
		}
		// Writing q=gtithi first makes CalendarQuery find "q=" and skip its own q=calendar.
		text.append("q=gtithi");
		super.appendTo(text);
		text.append("&tye=");
		text.append(endYear);
		text.append("&gm=");
		text.append(masa);
		text.append("&gp=");
		text.append(paksa);
		text.append("&gt=");
		text.append(tithi);
		return text;
	}

	@Override
	public final void setEndYear(int endYear) {
		// Clamped to 1600..2100, a narrower upper limit than the 2399 of setYear.
		if (endYear < 1600) {
			this.endYear = 1600;
		} else if (endYear > 2100) {
			this.endYear = 2100;
		} else {
			this.endYear = endYear;
		}
	}

	@Override
	public final void setMasa(final int masa) {
		// Masa, paksa and tithi are stored unchecked and are written as 0 when never set.
		this.masa = masa;
	}

	@Override
	public final void setPaksa(final int paksa) {
		this.paksa = paksa;
	}

	@Override
	public final void setTithi(final int tithi) {
		this.tithi = tithi;
	}
}
