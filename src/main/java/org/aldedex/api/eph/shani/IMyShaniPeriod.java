/*
 * One result point: a julian date, its degree text and a settable retrograde flag.
 */
package org.aldedex.api.eph.shani;

import java.io.Serializable;

public interface IMyShaniPeriod extends Serializable {

	public String getDegree();

	public double getJulDate();

	public boolean isRetrograde();

	public void setRetrograde(boolean retrograde);
}
