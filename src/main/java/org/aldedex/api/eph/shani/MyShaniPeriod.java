/*
 * Holds one period point, either parsed from a result line or built from a degree and julian date.
 * The retrograde flag starts false in both constructors and changes only through setRetrograde.
 */
package org.aldedex.api.eph.shani;

import swisseph.u;

public class MyShaniPeriod implements IMyShaniPeriod {
  private static final long serialVersionUID = 4197711204417473972L;
  private final String degree;
  private boolean retrograde;
  private final double julDate;

  protected MyShaniPeriod(final String line) {
    // The limit of 2 keeps any later three-space runs inside the degree part. Input "2451545.0
    // 10 20" yields 2451545.0 and "10 20". A line with no three-space gap throws
    // ArrayIndexOutOfBoundsException, and a non-numeric date throws NumberFormatException.
    final String[] dateDegree = line.split("   ", 2);
    this.julDate = Double.parseDouble(dateDegree[0]);
    this.degree = dateDegree[1].trim();
  }

  public MyShaniPeriod(final String degree, final double julDate) {
    this.julDate = julDate;
    this.degree = degree;
  }

  @Override
  public String getDegree() {
    return this.degree;
  }

  @Override
  public double getJulDate() {
    return this.julDate;
  }

  @Override
  public boolean isRetrograde() {
    return this.retrograde;
  }

  @Override
  public void setRetrograde(final boolean retrograde) {
    this.retrograde = retrograde;
  }

  @Override
  public String toString() {
    return "MyShaniPeriod [degree=" + this.degree + ", date=" + new u(this.julDate) + ", R=" + this.retrograde + "]";
  }
}
