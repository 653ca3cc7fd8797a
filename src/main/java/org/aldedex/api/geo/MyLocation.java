/*
 * Keeps one latitude/longitude pair and gives shortened text forms of both. MyTimeZone puts those
 * text forms into its lookup URL.
 */
package org.aldedex.api.geo;

import android.support.annotation.Keep;

import org.aldedex.api.IMyLocation;

/** Latitude/Longitude places */
@Keep
public class MyLocation implements IMyLocation {
  private static final long serialVersionUID = 1633395697492226626L;

  private final double longitude;
  private final double latitude;

  /**
   * The parameter order is latitude first, then longitude, which is the reverse of the field
   * order.
   */
  public MyLocation(final double latitude, final double longitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  @Override
  public double getLatitude() {
    return this.latitude;
  }

  @Override
  public double getLongitude() {
    return this.longitude;
  }

  /**
   * The float cast keeps about seven significant digits, so 12.3456789 becomes "12.345679".
   */
  @Override
  public String shortenLatitude() {
    return String.valueOf((float) this.latitude);
  }

  @Override
  public String shortenLongitude() {
    return String.valueOf((float) this.longitude);
  }

  @Override
  public String toString() {
    return "MyLocation [latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
  }
}
