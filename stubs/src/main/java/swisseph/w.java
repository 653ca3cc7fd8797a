/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.w (eclipses), written from the app's calls:
 * a(...) solar eclipses (Ephemeris.eclipseInfo, tithi 15/16), b(...) lunar eclipses
 * (Ephemeris.eclipseSummary, tithi 30/1), from libswe (see ag). geopos is {lng, lat, alt}; the
 * int argument is libswe's backward flag (1: the previous eclipse).
 */
package swisseph;

import com.sun.jna.Native;

public class w {

    private final ag se;

    /** The path, place and library are parts of se that the callers hand over as well. */
    public w(ag se, String ephePath, double[] place, ag.Lib lib) {
        this.se = se;
    }

    /** The next solar eclipse seen from geopos: tret[0] maximum, tret[1..4] contacts, tret[5..6] sunrise, sunset. */
    public int a(double jdUt, double[] geopos, double[] tret, double[] attr, int backward, StringBuilder err) {
        byte[] serr = new byte[256];
        int ret = se.lib().swe_sol_eclipse_when_loc(jdUt, ag.SEFLG_SWIEPH, geopos, tret, attr, backward, serr);
        err.append(Native.toString(serr));
        return ret;
    }

    /** Where a solar eclipse is central at jdUt: geopos[0..1] of the maximum, attr its circumstances. */
    public int a(double jdUt, double[] attr, double[] geopos, StringBuilder err) {
        byte[] serr = new byte[256];
        int ret = se.lib().swe_sol_eclipse_where(jdUt, ag.SEFLG_SWIEPH, geopos, attr, serr);
        err.append(Native.toString(serr));
        return ret;
    }

    /** The next lunar eclipse seen from geopos: tret[0] maximum, [2..3] partial, [4..5] total, [6..7] penumbral phase, [8..9] moonrise, moonset. */
    public int b(double jdUt, double[] geopos, double[] tret, double[] attr, int backward, StringBuilder err) {
        byte[] serr = new byte[256];
        int ret = se.lib().swe_lun_eclipse_when_loc(jdUt, ag.SEFLG_SWIEPH, geopos, tret, attr, backward, serr);
        err.append(Native.toString(serr));
        return ret;
    }
}
