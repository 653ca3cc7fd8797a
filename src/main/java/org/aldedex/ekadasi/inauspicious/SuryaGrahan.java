/*
 * Flags an eclipse on days at tithi 15 or 16 using the ephemeris eclipseInfo from local midnight.
 * Unlike ChandraGrahan it tests only the first returned time, angles[0], against the day's date. A
 * match stores the array on the day state, and exceptions are logged and give false.
 */
package org.aldedex.ekadasi.inauspicious;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.IDayState;

public final class SuryaGrahan extends BaseInauspicious {

    SuryaGrahan() {
        super("inauspicious_surya_grahan", R.color.IndianRed);
        iconRes = R.drawable.solar_eclipse;
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        byte tithi = drawInput.getTithiIndex();
        // Only these two tithis reach the ephemeris; the preference check comes next, so a
        // disabled setting skips the calculation.
        if (tithi == 15 || tithi == 16) {
            final AppPreferences account = drawInput.getAccount();
            if (account != null && !account.showSuryaChandraGrahan) {
                return false;
            }
            try {
                final IGCalDay day = drawInput.getDay();
                final float tmzAtLocation = day.getTmzNow();
                int[] dayStart = new int[]{day.getYear(), day.getMonth(), day.getDay(), 0, 0};
                final double jdnDayStart = TimeUtil.toJulianDay(dayStart, tmzAtLocation);
                final Ephemeris e = Ephemeris.getInstance();
                double[] angles = e.eclipseInfo(jdnDayStart, day.getLatitude(),
                        day.getLongitude(), false);
                if (angles == null) {
                    return false;
                }
                int[] parts;
                // Example: if angles[0] converts to the same year, month and day as dayStart, the
                // day is flagged; a time on the next local date is not.
                parts = TimeUtil.toDateParts(angles[0], tmzAtLocation);
                if (dayStart[2] == parts[2] && dayStart[1] == parts[1]
                        && dayStart[0] == parts[0]) {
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
