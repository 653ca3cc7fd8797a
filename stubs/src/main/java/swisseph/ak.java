/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.ak, written from the app's calls: for ag.b,
 * a point of a place's houses, ascmc[point] of the house system hsys (0: the ascendant), which
 * passes every sign within a day. The houses come from libswe (see ag).
 */
package swisseph;

public class ak extends ag.Transit {

    private final int point;
    private final char hsys;
    private final double lng, lat;

    public ak(ag se, int point, char hsys, double lng, double lat, int flags, double offset) {
        super(se, flags, offset, 1.0 / 144, 2.0);
        this.point = point;
        this.hsys = hsys;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    double value(double jdUt) {
        double[] cusps = new double[13], ascmc = new double[10];
        se.a(jdUt, flags, lat, lng, hsys, cusps, ascmc);
        return ascmc[point];
    }
}
