/*
 * Builds a space-separated argument list from the Moon data in chandra, runs it through a fresh at
 * object and turns each line that object reports into a period. The list holds the topocentric
 * latitude and longitude, the longitude bounds each subclass appends through addLonDegrees, and a
 * span from one year before the stored year to 120 years after it. calculateFromMoon must run
 * before getPeriods, which returns null until then.
 */
package org.aldedex.api.eph.shani;

import java.io.Serializable;
import java.util.ArrayList;

import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.MyChandra;

import swisseph.ag;
import swisseph.aj;
import swisseph.at;

abstract class AShaniPeriodCalc implements Serializable {
  private static final long serialVersionUID = -61941268143134263L;

  /**
   * Wraps every line of swissEph.a.a() in a MyShaniPeriod, in the same order; each line must hold
   * a julian date, three spaces, then the degree text.
   */
  public static ArrayList<IMyShaniPeriod> parse(final at swissEph) {
    final ArrayList<String> strPeriods = swissEph.a.a();
    final ArrayList<IMyShaniPeriod> ret = new ArrayList<IMyShaniPeriod>();
    for (final String s : strPeriods)
      ret.add(new MyShaniPeriod(s));
    return ret;
  }

  protected abstract void addLonDegrees(StringBuilder sb);

  protected final MyChandra chandra;
  protected ArrayList<IMyShaniPeriod> periods;

  protected AShaniPeriodCalc(final MyChandra chandra) {
    this.chandra = chandra;
  }

  public void calculateFromMoon(final ag swissEph) {
    // command-line style arguments for the ephemeris calculation
    final StringBuilder sb = new StringBuilder();
    // "-topo" has no trailing space, so latitude;longitude;0 stays one token after the split, e.g.
    // "-topo28.6;77.2;0".
    sb.append("-p6 -topo");
    sb.append(this.chandra.getLatitude()).append(';');
    sb.append(this.chandra.getLongitude()).append(';');
    sb.append('0');
    addLonDegrees(sb);
    final int[] datetime = this.chandra.getDatetime();
    // datetime[0] is used as the year, so 1990 gives " -b1/1/1989 -b1/1/2110".
    final String[] argv = sb.append(" -b1/1/").append(datetime[0] - 1).append(" -b1/1/").append(datetime[0] + 120)
                            .append(" -sid1 -Dloc24 -fj10v -ut -eswe -edir").append(Ephemeris.getEphemerisDir().getAbsolutePath())
                            .toString().split(" ");
    final at swissEph2 = new at(swissEph);
    final aj ctrl = swissEph2.a;
    ctrl.c();
    ctrl.b();
    swissEph2.a(argv);
    this.periods = parse(swissEph2);
  }

  public ArrayList<IMyShaniPeriod> getPeriods() {
    return this.periods;
  }
}
