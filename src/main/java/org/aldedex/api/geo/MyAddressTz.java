/*
 * Builds the timezone wrapper from an Android Address and passes a null location to the parent
 * when either coordinate is missing.
 */
package org.aldedex.api.geo;

import android.location.Address;

public final class MyAddressTz extends MyTimeZone {
  private static final long serialVersionUID = 6299894255543941490L;

  public MyAddressTz(final Address address) {
    super(address.hasLatitude() && address.hasLongitude() ? new MyLocation(address.getLatitude(), address.getLongitude())
                                                          : null);
  }
}
