/*
 * Builds CalendarQuery instances from outside the package, where its constructor cannot be
 * reached.
 */
package org.valvirio.xml;

public final class QueryFactory {
	/**
	 * Creates a new {@link CalendarQuery}.
	 * 
	 * @param location
	 *            sent as the lc parameter
	 * @param dst
	 *            mandatory, at least 15 characters long
	 * @return the new query
	 */
	public static CalendarQuery create(final String location, final String dst) {
		return new CalendarQuery(location, dst);
	}
}
