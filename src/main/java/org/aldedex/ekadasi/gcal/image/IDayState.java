/*
 * Read access to a day's state (day, sunrise, tithi index, mode, preferences), plus a setter for
 * angles.
 */
package org.aldedex.ekadasi.gcal.image;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.ekadasi.AppPreferences;

public interface IDayState {
    IGCalDay getDay();
    void setAngles(double[] angles);
    IGCalSunrise getSunrise();
    byte getMode();
    byte getTithiIndex();
    AppPreferences getAccount();
}
