package org.valvirio.xml;

import org.valvirio.api.LayoutWriter;

public final class TithiQuery extends CalendarQuery implements LayoutWriter {
	/**
	 * 
	 * @param location
	 *            sent as the lc parameter
	 * @param dst
	 *            destination
	 * 
	 * @see CalendarQuery for more details
	 */
	public TithiQuery(final String location, final String dst) {
		super(location, dst);
	}

	private int year2;
	private int gregorianMonth;
	private int gregorianDay;
	private int gregorianType = 0;

	@Override
	public final StringBuilder appendTo(final StringBuilder text) {
		if (text.length() > 0) {
			text.append('&');
		}
		text.append("q=gtithi");
		super.appendTo(text);
		text.append("&tye=");
		text.append(year2);
		text.append("&gm=");
		text.append(gregorianMonth);
		text.append("&gp=");
		text.append(gregorianDay);
		text.append("&gt=");
		text.append(gregorianType);
		return text;
	}

	@Override
	public final void setLevel(int level) {
		if (level < 1600) {
			year2 = 1600;
		} else if (level > 2100) {
			year2 = 2100;
		} else {
			year2 = level;
		}
	}

	@Override
	public final void setDepth(final int month) {
		gregorianMonth = month;
	}

	@Override
	public final void setWidth(final int day) {
		gregorianDay = day;
	}

	@Override
	public final void setHeight(final int type) {
		gregorianType = type;
	}
}
