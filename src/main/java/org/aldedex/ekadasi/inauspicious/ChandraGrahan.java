/*
 * Flags an eclipse on days at tithi 30 or 1, unless the preferences turn eclipses off. It asks the
 * ephemeris for an eclipse summary starting at the local start of the day. The day is accepted
 * when any of four returned times falls on the same calendar date, and the angle array is then
 * stored on the day state. Exceptions are logged and give false.
 */
package org.aldedex.ekadasi.inauspicious;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.IDayState;

public final class ChandraGrahan extends BaseInauspicious {

    ChandraGrahan() {
        super("inauspicious_chandra_grahan", R.color.IndianRed);
        iconRes = R.drawable.chandra_eclipse;
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        byte tithi = drawInput.getTithiIndex();
        // Only these two tithi values reach the ephemeris query; every other day returns false
        // without any calculation.
        if (tithi == 30 || tithi == 1) {

            final AppPreferences account = drawInput.getAccount();
            // A null preferences object does not block the check; only an explicit false setting
            // does.
            if (account != null && !account.showSuryaChandraGrahan) {
                return false;
            }

            try {
                final IGCalDay day = drawInput.getDay();
                final float tmzAtLocation = day.getTmzNow();
                // Local midnight as year, month, day, hour 0 and minute 0, converted with the
                // location's current time zone offset.
                int[] dayStart = new int[]{day.getYear(), day.getMonth(), day.getDay(), 0, 0};
                final double jdnDayStart = TimeUtil.toJulianDay(dayStart, tmzAtLocation);

                final Ephemeris e = Ephemeris.getInstance();
                double[] angles = e.eclipseSummary(jdnDayStart, day.getLatitude(), day.getLongitude(),
                        false);
                if (angles == null) {
                    return false;
                }

                int[] parts;
                // the eclipse is shown on this day if any of these eclipse times falls on it

                parts = TimeUtil.toDateParts(angles[6], tmzAtLocation);
                // A match needs year, month and day at indexes 0 to 2 to agree with dayStart.
                if (dayStart[2] == parts[2] && dayStart[1] == parts[1] && dayStart[0] == parts[0]) {
                    drawInput.setAngles(angles);
                    return true;
                }

                // Times at indexes 6, 2, 4 and 0 are tried in turn; the first matching date ends
                // the search.
                parts = TimeUtil.toDateParts(angles[2], tmzAtLocation);
                if (dayStart[2] == parts[2] && dayStart[1] == parts[1] && dayStart[0] == parts[0]) {
                    drawInput.setAngles(angles);
                    return true;
                }

                parts = TimeUtil.toDateParts(angles[4], tmzAtLocation);
                if (dayStart[2] == parts[2] && dayStart[1] == parts[1] && dayStart[0] == parts[0]) {
                    drawInput.setAngles(angles);
                    return true;
                }

                parts = TimeUtil.toDateParts(angles[0], tmzAtLocation);
                if (dayStart[2] == parts[2] && dayStart[1] == parts[1] && dayStart[0] == parts[0]) {
                    drawInput.setAngles(angles);
                    return true;
                }
            } catch (Exception ex) {
                EkadasiApp.getLogger().logError(this, ex);
            }
        }
        return false;
    }
}
