package org.valvirio.xml;

public final class QueryFactory {
	/**
	 * Creates a new {@link CalendarQuery}.
	 * 
	 * @param location
	 *            sent as the lc parameter
	 * @param destination
	 *            mandatory, at least 15 characters long
	 * @return the new query
	 */
	public static CalendarQuery create(final String location, final String destination) {
		return new CalendarQuery(location, destination);
	}
}
