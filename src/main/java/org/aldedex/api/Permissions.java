/*
 * Groups Android permissions into request arrays for fine location, calendar read and write, and
 * external storage read and write.
 */
package org.aldedex.api;

import android.Manifest;

public interface Permissions extends CommonConstants {

	String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

	String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

	String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
