package org.aldedex.api.eph.shani;

import org.aldedex.api.eph.MyChandra;

/**
 * Supplies the longitude bounds for the Sade Sati search: four boundaries 30 degrees apart,
 * starting two signs before the Moon's rashi and wrapping below 0 or at 360.
 */
public class MyShaniSadeSati extends AShaniPeriodCalc {
  public static final double refSSJulDays = 2737.5;

  private static final long serialVersionUID = -3276894709877441600L;

  public MyShaniSadeSati(final MyChandra chandra) {
    super(chandra);
  }

  @Override
  protected void addLonDegrees(final StringBuilder sb) {
    sb.append(" -lon");
    // Rashi 0 gives -60, which becomes 300; the next steps give 330, then 360 written as 0, then
    // 30, so the result is "300/330/0/30".
    int rashi = (this.chandra.getRashi() - 2) * 30;
    if (rashi < 0)
      rashi += 360;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);
    sb.append('/');
    rashi += 30;
    if (rashi == 360)
      rashi = 0;
    sb.append(rashi);
    sb.append('/');
    rashi += 30;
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
