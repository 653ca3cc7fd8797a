/*
 * Calendar query that adds a mandatory daylight saving rule as dst after the base parameters.
 */
package org.valvirio.xml;

/**
 * Calendar query with a mandatory daylight saving time rule
 */
public class CalendarQuery extends BaseQuery {
	private final String dst;

	/**
	 * @param location
	 *            sent as the lc parameter
	 * @param dst
	 *            mandatory, at least 15 characters long
	 */
	CalendarQuery(final String location, final String dst) {
		super(location);
		if (dst == null || dst.length() < 15) {
			// A dst shorter than 15 characters is rejected when the query is built.
			throw new IllegalArgumentException("dst.is.mandatory.like.0x0x0x0x0x0x0x0");
		}
		this.dst = dst;
	}

	@Override
	public StringBuilder appendTo(final StringBuilder text) {
		// q=calendar is added only when no "q=" is in the text yet, so a subclass that writes its
		// own q= first keeps it.
		if (-1 == text.lastIndexOf("q=")) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append("q=calendar");
		}
		super.appendTo(text);
		text.append("&dst=");
		text.append(dst);
		return text;
	}
}
