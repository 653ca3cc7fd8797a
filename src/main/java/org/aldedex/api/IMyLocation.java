/*
 * Serializable location given as latitude and longitude doubles, each also available as a
 * shortened string.
 */
package org.aldedex.api;

import java.io.Serializable;

public interface IMyLocation  extends Serializable {

	double getLatitude();

	double getLongitude();

	String shortenLatitude();

	String shortenLongitude();

}
