/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.ag (the ephemeris), written from the app's
 * calls. The work is done by Debian's Swiss Ephemeris C library (libswe), called through JNA.
 */
package swisseph;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class ag {

    /** The libswe functions the stand-ins call, as declared in swephexp.h. */
    public interface Lib extends Library {
        int swe_calc_ut(double tjd_ut, int ipl, int iflag, double[] xx, byte[] serr);
        int swe_calc(double tjd_et, int ipl, int iflag, double[] xx, byte[] serr);
        int swe_houses_ex(double tjd_ut, int iflag, double geolat, double geolon, int hsys, double[] cusps, double[] ascmc);
        double swe_get_ayanamsa(double tjd_et);
        void swe_set_sid_mode(int sid_mode, double t0, double ayan_t0);
        void swe_set_topo(double geolon, double geolat, double geoalt);
        void swe_set_ephe_path(String path);
        void swe_close();
        double swe_julday(int year, int month, int day, double hour, int gregflag);
        void swe_revjul(double jd, int gregflag, int[] jyear, int[] jmon, int[] jday, double[] jut);
        double swe_deltat(double tjd);
        double swe_deltat_ex(double tjd, int iflag, byte[] serr);
        int swe_sol_eclipse_when_loc(double tjd_start, int ifl, double[] geopos, double[] tret, double[] attr, int backward, byte[] serr);
        int swe_sol_eclipse_where(double tjd, int ifl, double[] geopos, double[] attr, byte[] serr);
        int swe_lun_eclipse_when_loc(double tjd_start, int ifl, double[] geopos, double[] tret, double[] attr, int backward, byte[] serr);
    }

    /** Looked up by name ("libswe.so" on Linux), so the system's library is found on any architecture. */
    static final Lib LIB = Native.load("swe", Lib.class);

    static final int SEFLG_SWIEPH = 2, SEFLG_TOPOCTR = 32 * 1024, SEFLG_SIDEREAL = 64 * 1024;
    /** Transit modes of the calculators (am, al, ak); not libswe flags (there 128*1024 is SEFLG_ICRS). */
    static final int TRANSIT_LONGITUDE = 128 * 1024, YOGA_TRANSIT = 2048 * 1024;

    /** The library, the ephemeris path (null: libswe's default) and the place {lng, lat, alt}. */
    public final Lib a = LIB;
    public final String b;
    public final double[] d_3 = new double[3];
    /** The eclipse calculator, made by the caller on first use. */
    public w c;

    private int sidMode = -1;
    Thread thread;

    public ag() {
        this(null);
    }

    public ag(String ephePath) {
        b = ephePath;
        lib();
    }

    /** libswe keeps its settings per thread, so they are given again when another thread calls. */
    Lib lib() {
        if (thread != Thread.currentThread()) {
            thread = Thread.currentThread();
            a.swe_set_ephe_path(b);
            if (sidMode >= 0) {
                a.swe_set_sid_mode(sidMode, 0, 0);
            }
            a.swe_set_topo(d_3[0], d_3[1], d_3[2]);
        }
        return a;
    }

    /** Sidereal mode (1 is Lahiri). */
    public void a(int mode) {
        sidMode = mode;
        lib().swe_set_sid_mode(mode, 0, 0);
    }

    public void a() {
        a.swe_close();
        thread = null;
    }

    public void a(double lng, double lat, double alt) {
        d_3[0] = lng;
        d_3[1] = lat;
        d_3[2] = alt;
        lib().swe_set_topo(lng, lat, alt);
    }

    /** Ayanamsa at an ephemeris time (UT + delta T). */
    public double a(double tjdEt) {
        return lib().swe_get_ayanamsa(tjdEt);
    }

    /** Position of a body at a UT: xx gets longitude, latitude, distance and their speeds. */
    public int a(double tjdUt, int planet, int flags, double[] xx, StringBuilder err) {
        byte[] serr = new byte[256];
        int ret = lib().swe_calc_ut(tjdUt, planet, flags, xx, serr);
        err.append(Native.toString(serr));
        return ret;
    }

    /** House cusps (cusps[1..12]) and ascmc (ascendant in ascmc[0]) of a place at a UT. */
    public int a(double tjdUt, int flags, double lat, double lng, char hsys, double[] cusps, double[] ascmc) {
        return lib().swe_houses_ex(tjdUt, flags, lat, lng, hsys, cusps, ascmc);
    }

    /**
     * The next (backwards: the previous) UT from jdUt at which the calculator's quantity reaches its
     * target: steps until the distance to the target changes sign, then halves the step.
     */
    public double b(Transit tc, double jdUt, boolean backwards) {
        double step = backwards ? -tc.step : tc.step;
        double t0 = jdUt, d0 = tc.distance(t0);
        for (double t1 = jdUt + step; Math.abs(t1 - jdUt) <= tc.span; t1 += step) {
            double d1 = tc.distance(t1);
            // a sign change without the jump at +-180 degrees
            if ((d0 < 0) != (d1 < 0) && Math.abs(d1 - d0) < 180) {
                while (Math.abs(t1 - t0) > 1e-7) {
                    double tm = (t0 + t1) / 2, dm = tc.distance(tm);
                    if ((dm < 0) == (d0 < 0)) {
                        t0 = tm;
                    } else {
                        t1 = tm;
                    }
                }
                return (t0 + t1) / 2;
            }
            t0 = t1;
            d0 = d1;
        }
        throw new IllegalStateException("no transit within " + tc.span + " days");
    }

    /** A quantity in degrees (of a UT) that ag.b brings to the target offset. */
    public abstract static class Transit {
        final ag se;
        final int flags;
        final double offset, step, span;

        Transit(ag se, int flags, double offset, double step, double span) {
            this.se = se;
            this.flags = flags & ~(TRANSIT_LONGITUDE | YOGA_TRANSIT);
            this.offset = offset;
            this.step = step;
            this.span = span;
        }

        abstract double value(double jdUt);

        /** value - offset in [-180, 180) */
        final double distance(double jdUt) {
            return ((value(jdUt) - offset) % 360 + 540) % 360 - 180;
        }

        final double longitude(int planet, double jdUt) {
            double[] xx = new double[6];
            StringBuilder err = new StringBuilder();
            if (se.a(jdUt, planet, flags, xx, err) < 0) {
                throw new IllegalStateException(err.toString());
            }
            return xx[0];
        }
    }
}
