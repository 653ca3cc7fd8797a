/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.al, written from the app's calls: for ag.b,
 * the longitude of one body (e.g. the Moon for nakshatras). Positions come from libswe (see ag).
 */
package swisseph;

public class al extends ag.Transit {

    private final int planet;

    public al(ag se, int planet, int flags, double offset) {
        super(se, flags, offset, 1.0, 36600.0);
        this.planet = planet;
    }

    @Override
    double value(double jdUt) {
        return longitude(planet, jdUt);
    }
}
