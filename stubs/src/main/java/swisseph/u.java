/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.u (a date), written from the app's calls:
 * a is the Julian day (UT), d, e, f the Gregorian year, month and day, g the hour. The conversions
 * are libswe's (see ag).
 */
package swisseph;

import java.util.Locale;

public class u {

    public double a;
    public int d, e, f;
    public double g;

    /** Now. */
    public u() {
        this(System.currentTimeMillis() / 86400000.0 + 2440587.5);
    }

    public u(int year, int month, int day, double hour) {
        a(year, month, day, hour);
    }

    public u(double jd) {
        int[] year = new int[1], month = new int[1], day = new int[1];
        double[] hour = new double[1];
        ag.LIB.swe_revjul(jd, 1, year, month, day, hour);
        a = jd;
        d = year[0];
        e = month[0];
        f = day[0];
        g = hour[0];
    }

    /** Sets the date; the hour may lie outside 0..24 (e.g. local midnight minus the zone). */
    public void a(int year, int month, int day, double hour) {
        u date = new u(ag.LIB.swe_julday(year, month, day, hour, 1));
        a = date.a;
        d = date.d;
        e = date.e;
        f = date.f;
        g = date.g;
    }

    /** Delta T (ET - UT) in days. */
    public static double a(double jd) {
        return ag.LIB.swe_deltat(jd);
    }

    /** Delta T in days for the ephemeris of iflag (2: Swiss Ephemeris); the third argument is not read. */
    public static double a(double jd, int iflag, int unused) {
        return ag.LIB.swe_deltat_ex(jd, iflag, new byte[256]);
    }

    @Override
    public String toString() {
        int seconds = (int) Math.round(g * 3600);
        return String.format(Locale.US, "%d/%02d/%02d %02d:%02d:%02d UT", d, e, f, seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
