/*
 * Static helpers that turn date-part arrays into the Julian value carried by u and back, format a
 * Julian time as text, and look up the timezone in force on a date. Each conversion takes the
 * timezone in hours.
 */
package org.aldedex.api.eph;

import java.util.List;
import java.util.Locale;

import org.valvirio.GCalManager;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalPlace;

import swisseph.u;

public final class TimeUtil {

    /**
     * Reads year, month, day, hour and minute, and ignores any seconds. Example: 14:30 at timezone
     * 5.5 gives 14 + 0.5 - 5.5 = 9.0 hours.
     */
    public static double toJulianDay(int[] dt, final float timezone) {
        double hrs = dt[3] + (dt[4] / 60.0) - timezone;
        return (new u(dt[0], dt[1], dt[2], hrs)).a;
    }

    /**
     * Converts jd to local parts with defTmz, loads that month's calendar for the place, and
     * returns the matching day's timezone. It falls back to defTmz when the list has fewer days
     * than that date.
     */
    public static float getTimezoneOn(IMyGCalPlace place, double jd, float defTmz) {
        int[] parts = toDateParts(jd, defTmz);
        int days = GCalManager.getDaysInMonth(parts[0], parts[1], place);
        List<IGCalDay> lst = GCalManager.getInstance().getMonthCalendar(
            place, parts[0], parts[1], days).getDays();
        if (lst.size() >= parts[2]) {
            IGCalDay result = lst.get(parts[2] - 1);
            return result.getTmzNow();
        } else {
            return defTmz;
        }
    }

    /**
     * Only these three exact format strings are recognised, and any other returns an empty string.
     * The fields shown are local to the given timezone.
     */
    public static String formatTime(double jd, final String format, float timezone) {
        int[] parts = toDateParts(jd, timezone);
        switch (format) {
            case "%02d:%02d":
                return String.format(Locale.US, format, parts[3], parts[4]);
            case "%02d:%02d:%02d":
                return String.format(Locale.US, format, parts[3], parts[4], parts[5]);
            case "%4d-%02d-%02d %02d:%02d":
                return String.format(Locale.US, format, parts[0], parts[1], parts[2], parts[3], parts[4]);
            default:
                return "";
        }
    }

    /**
     * @return int[]{year, month, day, hour, minute, second}
     */
    public static int[] toDateParts(double jd, float timezone) {
        // Shifts by timezone/24 days and adds 1/172800 day, which is half a second, so the
        // truncations below round to the nearest second. Example: 10.5 hours gives 10 h 30 min 0
        // s.
        u jul = new u(jd + (timezone / 24.0) + (1.0 / 172800.0));
        double time_hours = jul.g, time_minutes = (time_hours - ((int) time_hours)) * 60, time_seconds = (time_minutes - ((int) time_minutes)) * 60;
        return new int[]{jul.d, jul.e, jul.f, (int) time_hours, (int) time_minutes, (int) time_seconds};
    }
}
