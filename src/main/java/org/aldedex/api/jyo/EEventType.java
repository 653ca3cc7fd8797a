/*
 * Names six kinds of calendar events, with no data or lookups.
 */
package org.aldedex.api.jyo;

public enum EEventType {
	fasting, ekadasi, parana, devoted, omgold, sankranti
}
