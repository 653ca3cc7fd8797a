/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.at, written from the app's calls
 * (AShaniPeriodCalc): a transit search run with command-line arguments. It finds every time within
 * the -b date range at which the -p body's longitude passes one of the -lon longitudes, in either
 * direction, and leaves one line "<Julian day>   <longitude>" per passage, in time order, in a.
 * Positions come from libswe (see ag).
 */
package swisseph;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.sun.jna.Native;

public class at {

    public final aj a = new aj();
    private final ag se;

    public at(ag se) {
        this.se = se;
    }

    /**
     * Reads -p<body>, -topo<lat>;<lng>;<alt>, -lon<deg>/<deg>/..., -b<d>/<m>/<y> (begin, then end),
     * -sid<mode>, -ut, -eswe and -edir<path>; others (-D.., -f..: the line form is fixed) are not read.
     */
    public void a(String[] argv) {
        int planet = 0, flags = ag.SEFLG_SWIEPH, sidMode = -1;
        boolean ut = false;
        String path = null;
        double[] place = null, lons = new double[0], range = new double[2];
        int dates = 0;
        for (String arg : argv) {
            if (arg.startsWith("-topo")) {
                String[] p = arg.substring(5).split(";");
                place = new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[0]), Double.parseDouble(p[2])};
                flags |= ag.SEFLG_TOPOCTR;
            } else if (arg.startsWith("-lon")) {
                String[] p = arg.substring(4).split("/");
                lons = new double[p.length];
                for (int i = 0; i < p.length; i++) {
                    lons[i] = Double.parseDouble(p[i]);
                }
            } else if (arg.startsWith("-p")) {
                planet = Integer.parseInt(arg.substring(2));
            } else if (arg.startsWith("-b") && dates < 2) {
                String[] p = arg.substring(2).split("/");
                range[dates++] = se.a.swe_julday(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]), 0, 1);
            } else if (arg.startsWith("-sid")) {
                sidMode = Integer.parseInt(arg.substring(4));
                flags |= ag.SEFLG_SIDEREAL;
            } else if (arg.equals("-ut")) {
                ut = true;
            } else if (arg.startsWith("-edir")) {
                path = arg.substring(5);
            }
        }
        ag.Lib lib = se.lib();
        if (path != null) {
            lib.swe_set_ephe_path(path);
        }
        if (sidMode >= 0) {
            lib.swe_set_sid_mode(sidMode, 0, 0);
        }
        if (place != null) {
            lib.swe_set_topo(place[0], place[1], place[2]);
        }
        // ag gives its own settings again on its next call
        se.thread = null;

        // one-day steps: a body as slow as Saturn (at most 0.13 degrees a day) does not pass a
        // longitude twice within a step, except at a station that just touches it
        TreeMap<Double, Double> found = new TreeMap<>();
        double t0 = range[0], l0 = longitude(lib, t0, planet, flags, ut);
        for (double t1 = t0 + 1; t1 <= range[1] && a.messages.length() == 0; t0 = t1, t1 += 1) {
            double l1 = longitude(lib, t1, planet, flags, ut);
            for (double lon : lons) {
                double d0 = distance(l0, lon), d1 = distance(l1, lon);
                if ((d0 < 0) != (d1 < 0) && Math.abs(d1 - d0) < 180) {
                    double lo = t0, hi = t1;
                    while (hi - lo > 1e-7) {
                        double tm = (lo + hi) / 2;
                        if ((distance(longitude(lib, tm, planet, flags, ut), lon) < 0) == (d0 < 0)) {
                            lo = tm;
                        } else {
                            hi = tm;
                        }
                    }
                    found.put((lo + hi) / 2, lon);
                }
            }
            l0 = l1;
        }
        for (Map.Entry<Double, Double> e : found.entrySet()) {
            a.lines.add(String.format(Locale.US, "%.7f   %.4f", e.getKey(), e.getValue()));
        }
    }

    /** The body's longitude; a library error goes to a's messages. */
    private double longitude(ag.Lib lib, double jd, int planet, int flags, boolean ut) {
        double[] xx = new double[6];
        byte[] serr = new byte[256];
        int ret = ut ? lib.swe_calc_ut(jd, planet, flags, xx, serr) : lib.swe_calc(jd, planet, flags, xx, serr);
        if (ret < 0) {
            a.messages.append(Native.toString(serr));
        }
        return xx[0];
    }

    /** l - lon in [-180, 180) */
    private static double distance(double l, double lon) {
        return ((l - lon) % 360 + 540) % 360 - 180;
    }
}
