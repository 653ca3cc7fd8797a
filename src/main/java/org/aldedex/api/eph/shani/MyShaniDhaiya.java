/*
 * Supplies the longitude bounds for the Dhaiya search: two 30-degree bands, one starting two signs
 * after the Moon's rashi and one six signs after it. They are written after " -lon" as
 * start/end/start/end, with 360 folded to 0.
 */
package org.aldedex.api.eph.shani;

import org.aldedex.api.eph.MyChandra;

public class MyShaniDhaiya extends AShaniPeriodCalc {
  public static final double refSDJulDays = 950.0;

  private static final long serialVersionUID = 5118409858547669007L;

  public MyShaniDhaiya(final MyChandra chandra) {
    super(chandra);
  }

  @Override
  protected void addLonDegrees(final StringBuilder sb) {
    sb.append(" -lon");
    // For rashi 11: 13 becomes 1, giving a band from 30 to 60; the second band starts at
    // (11+6-12)*30 = 150 and ends at 180.
    int rashi = this.chandra.getRashi() + 2;
    if (rashi >= 12)
      rashi -= 12;
    rashi *= 30;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);

    sb.append('/');
    // With a start of 330 the end reaches 360 and is written as 0, e.g. rashi 9 gives "330/0".
    rashi += 30;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);

    sb.append('/');
    rashi = this.chandra.getRashi() + 6;
    if (rashi >= 12)
      rashi -= 12;
    rashi *= 30;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);
    sb.append('/');
    rashi += 30;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);
  }
}
