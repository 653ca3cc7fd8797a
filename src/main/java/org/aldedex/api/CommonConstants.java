package org.aldedex.api;

/**
 * Boxed Integer constants; they unbox automatically wherever code assigns or compares them as int.
 */
public interface CommonConstants {

	/**
	 * Common constants for an {@code int} to reduce magic numbers
	 */
	Integer FIRST_VALUE = 0;

	Integer SECOND_VALUE = 1;
}
