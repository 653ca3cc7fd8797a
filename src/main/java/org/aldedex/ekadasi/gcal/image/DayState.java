/*
 * Keeps one day, the sunrise taken from it and the sunrise tithi index, which is read once at
 * construction, together with the preferences object. The mode field and the angles array are
 * filled in by callers later.
 */
package org.aldedex.ekadasi.gcal.image;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.ekadasi.AppPreferences;

/**
 * Holds a day, its sunrise and the tithi index at sunrise.
 */
public final class DayState implements IDayState {

    /**
     * Stays null until setAngles is called.
     */
    private double[] angles;
    private final IGCalDay day;
    private final IGCalSunrise sunrise;
    private final AppPreferences account;
    /**
     * Public and 0 by default; callers assign it directly, and getMode returns it.
     */
    public byte mode;
    private final byte tithiIndex;

    public DayState(IGCalDay day, AppPreferences account) {
        // The sunrise is fetched first because the tithi index below is read from it.
        this.sunrise = day.getSunrise();
        this.day = day;
        this.account = account;
        tithiIndex = sunrise.getTithiIndex();
    }

    @Override
    public final IGCalDay getDay() {
        return day;
    }

    @Override
    public final void setAngles(double[] angles) {
        this.angles = angles;
    }

    @Override
    public final IGCalSunrise getSunrise() {
        return sunrise;
    }

    @Override
    public final byte getMode() {
        return mode;
    }

    @Override
    public final byte getTithiIndex() {
        return tithiIndex;
    }

    @Override
    public final AppPreferences getAccount() {
        return account;
    }

    public final double[] getAngles() {
        return angles;
    }

}
