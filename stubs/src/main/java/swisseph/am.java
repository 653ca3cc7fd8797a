/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.am, written from the app's calls: for ag.b,
 * the angle between two bodies (planet1 - planet2, e.g. Moon - Sun for tithis) or, with the yoga
 * transit flag, the sum of their longitudes (yogas). Positions come from libswe (see ag).
 */
package swisseph;

public class am extends ag.Transit {

    private final int planet1, planet2;
    private final boolean yoga;

    public am(ag se, int planet1, int planet2, int flags, double offset) {
        super(se, flags, offset, 1.0, 36600.0);
        this.planet1 = planet1;
        this.planet2 = planet2;
        this.yoga = (flags & ag.YOGA_TRANSIT) != 0;
    }

    @Override
    double value(double jdUt) {
        double l1 = longitude(planet1, jdUt), l2 = longitude(planet2, jdUt);
        return yoga ? l1 + l2 : l1 - l2;
    }
}
