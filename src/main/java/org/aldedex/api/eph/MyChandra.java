/*
 * Holds one chart's inputs (date parts, timezone, location and the Julian day derived from them)
 * and, once calculate has run, its lagna, rashi, bhava, retrograde flag and ayanamsa. The inputs
 * are fixed in the constructor. The derived getters return 0 or false until calculate has run.
 */
package org.aldedex.api.eph;

import android.support.annotation.Keep;

import java.io.Serializable;

import org.aldedex.app.AldedexApplication;

import swisseph.ag;
import swisseph.u;

@Keep
public class MyChandra implements Serializable {

    /**
     * The Julian day is derived here from dt and timezone. dt is stored as given and getDatetime
     * returns the same array.
     */
    public MyChandra(float timezone, int[] dt, float lat, float lng) {
        this.julianDay = TimeUtil.toJulianDay(dt, timezone);
        this.longitude = lng;
        this.latitude = lat;
        this.datetime = dt;
        this.timezone = timezone;
    }

    public StringBuilder calculate(final ag swissEph) {

        // cusps and armc are filled by the house call, and planets by the position call.
        final double[] cusps = new double[13], armc = new double[10], planets = new double[6];

        double jd = julianDay;
        ayanamsa = (float) swissEph.a(jd + u.a(jd));

        int ret = swissEph.a(julianDay, 65536, latitude, longitude, 'P',
            cusps, armc);
        // A -1 result is only logged. lagna is still derived from whatever armc holds.
        if (-1 == ret) {
            AldedexApplication.getInstance().getErrorReporter().logDebug(this,
                "Calculation issue due to nearness to the polar circle");
        }
        // Example: armc[0] = 100 gives (byte)(100/30 + 1) = 4.
        lagna = (byte) ((armc[0] / 30) + 1);

        StringBuilder err = new StringBuilder();
        swissEph.a(julianDay, 1, 65858, planets,
            err);

        rashi = (byte) ((planets[0] / 30) + 1);
        // Counts houses from the lagna, wrapping at 12. rashi 2 with lagna 4 gives ((2+12-4)%12)+1
        // = 11, and rashi equal to lagna gives 1.
        bhava = (byte) (((rashi + 12 - lagna) % 12) + 1);
        retrograde = (planets[3] < 0) ? true : false;
        // The returned text holds only errors from the position call. Trouble in the house call
        // shows up only through the log above.
        return err;
    }

    public float getAyanamsa() {
        return ayanamsa;
    }

    public byte getBhava() {
        return bhava;
    }

    public int[] getDatetime() {
        return datetime;
    }

    public double getJulianDay() {
        return julianDay;
    }

    public byte getLagna() {
        return lagna;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public byte getRashi() {
        return rashi;
    }

    public float getTimezone() {
        return timezone;
    }

    public boolean isRetrograde() {
        return retrograde;
    }

    private static final long serialVersionUID = -858234600273606615L;

    protected byte lagna, rashi, bhava;
    protected final float timezone;
    protected float ayanamsa;
    protected boolean retrograde;
    protected final int[] datetime;
    protected final double julianDay;
    protected final float latitude, longitude;
}
