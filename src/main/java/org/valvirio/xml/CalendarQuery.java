package org.valvirio.xml;

/**
 * Calendar query with a mandatory destination
 */
public class CalendarQuery extends BaseQuery {
	private final String destination;

	/**
	 * @param location
	 *            sent as the lc parameter
	 * @param destination
	 *            mandatory, at least 15 characters long
	 */
	CalendarQuery(final String location, final String destination) {
		super(location);
		if (destination == null || destination.length() < 15) {
			throw new IllegalArgumentException("dst.is.mandatory.like.0x0x0x0x0x0x0x0");
		}
		this.destination = destination;
	}

	@Override
	public StringBuilder appendTo(final StringBuilder text) {
		if (-1 == text.lastIndexOf("q=")) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append("q=calendar");
		}
		super.appendTo(text);
		text.append("&dst=");
		text.append(destination);
		return text;
	}
}
