/*
 * Helpers that turn a day record and a place into calendar times: an insert-event intent, matching
 * of Calendar instances to day records, and time slots. Each slot method clones the caller's
 * Calendar and stamps the day's year, month and date onto the copy. It then moves the copy by
 * whole seconds, so the caller's calendar is not changed and its time zone carries into the
 * result. Sun-period methods pick one of eight equal slices of daylight by weekday; time-window
 * methods build a span around a given clock time. Both return either hour/minute fields or epoch
 * millis, and time strings are read by fixed character positions.
 */
package org.valvirio;

import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalEvent;
import org.valvirio.api.IMyGCalPlace;

import static org.aldedex.api.util.NumberUtils.parseIntSafe;

public final class GCalDayUtils {

    /**
     * Builds an ACTION_INSERT intent for the system calendar, prefilled with the start time, the
     * place name as location and the given title; no end time is set.
     */
    public static Intent createCalendarIntent(IMyGCalPlace place, String title, IGCalDay day, String time) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI);
        // The calendar from the place supplies the time zone; its date and time fields are all
        // overwritten below, and this object itself is modified.
        Calendar calendar = place.getCalendar(day);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        // getMonthId goes straight into Calendar.MONTH, so it must use the same zero-based
        // numbering, where 0 is January.
        calendar.set(Calendar.MONTH, day.getMonthId());
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // time is read by position as "HH:MM": characters 0-1 give the hour and 3-4 the minute, so
        // "09:45" yields 9 and 45; a string shorter than five characters throws
        // StringIndexOutOfBoundsException.
        calendar.set(Calendar.HOUR_OF_DAY, parseIntSafe(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, parseIntSafe(time.substring(3, 5)));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
        intent.putExtra(CalendarContract.Reminders.EVENT_LOCATION, place.getName());
        intent.putExtra(CalendarContract.Events.TITLE, title);
        return intent;
    }

    /**
     * Maps 0 to 6, starting at Sunday, to the two-letter names that the sun-period switches match
     * on; any other value gives an empty string. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7,
     * so passing it in directly yields the next day's name, e.g. Sunday's 1 gives "Mo".
     */
    public static String dayOfWeekAbbrev(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return "Su";
            case 1:
                return "Mo";
            case 2:
                return "Tu";
            case 3:
                return "We";
            case 4:
                return "Th";
            case 5:
                return "Fr";
            case 6:
                return "Sa";
            default:
                return "";
        }
    }

    /**
     * Returns the first day in the list whose year, month and date equal the calendar's, ignoring
     * time of day; null input, an empty list or no match all give null.
     */
    public static IGCalDay findDay(Calendar calendar, List<IGCalDay> days) {
        if (calendar == null || days == null) {
            return null;
        }
        if (days.isEmpty()) {
            return null;
        }
        for (IGCalDay day : days) {
            if (isSameDay(calendar, day)) {
                return day;
            }
        }
        return null;
    }

    /**
     * Compares year, then month, then day of month, stopping at the first field that differs so
     * result keeps that non-zero gap; only when all three gaps are zero is it the same day.
     */
    public static boolean isSameDay(Calendar calendar, IGCalDay gcalObject) {
        int cv;
        cv = calendar.get(Calendar.YEAR);
        int cMappedId = gcalObject.getYear();
        int result = cMappedId - cv;
        if (result == 0) {
            cv = calendar.get(Calendar.MONTH);
            cMappedId = gcalObject.getMonthId();
            result = cMappedId - cv;
            if (result == 0) {
                cv = calendar.get(Calendar.DAY_OF_MONTH);
                cMappedId = gcalObject.getDay();
                result = cMappedId - cv;
            }
        }
        return result == 0;
    }

    /**
     * Takes the current time at the place, using the day's DST setting, and moves it forward one
     * day; adding to DAY_OF_YEAR rolls month and year over, so the last day of a year is followed
     * by the first day of the next.
     */
    public static boolean isTomorrow(IMyGCalPlace place, IGCalDay day) {
        Calendar calendar = place.getCalendarNow(day.getDst());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(calendar, day);
    }

    /**
     * Orders events by the first three entries of getDate, compared in index order, as rhs minus
     * lhs so larger values sort first. For lhs {5,1,1} and rhs {7,1,1} compare returns 2, placing
     * lhs after rhs. Each date array needs at least three entries, and non-event objects fail the
     * cast with ClassCastException.
     */
    public static final class EventDateComparator implements Comparator {
        @Override
        public final int compare(Object lhs, Object rhs) {

            IMyGCalEvent e1 = (IMyGCalEvent) lhs;
            IMyGCalEvent e2 = (IMyGCalEvent) rhs;
            int[] d2 = e2.getDate();
            int[] d1 = e1.getDate();

            int result = d2[0] - d1[0];
            if (result != 0) {
                return result;
            }
            result = d2[1] - d1[1];
            if (result != 0) {
                return result;
            }
            return d2[2] - d1[2];
        }
    }


    /**
     * Returns true when time is null or empty; otherwise compares only the hour of time with the
     * hour of the place's calendar for the day, so minutes are ignored: with time "14:30", hour 14
     * gives false and hour 15 gives true.
     */
    public static boolean isAfterTime(IMyGCalPlace mPlace, IGCalDay day, String time) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(time)) {
            return true;
        }

        int timeOfDayNow = parseIntSafe(time.substring(0, 2));

        Calendar cal = mPlace.getCalendar(day);
        int actual = cal.get(Calendar.HOUR_OF_DAY);
        return actual > timeOfDayNow;
    }

    /**
     * Splits the sunrise-to-sunset span into eight equal slices of delta seconds and returns the
     * start and end hour and minute of slice periodPosition (1 is the first after sunrise),
     * followed by 30 and 0. With sunrise 06:00:00 and sunset 18:00:00, delta is 43200 / 8 = 5400
     * s, so position 3 runs from 06:00 + 2 × 90 min = 09:00 to 10:30. Position 0 gives the slice
     * that ends at sunrise.
     */
    private static int[] getSunPeriodAt(Calendar calendar, IGCalDay day, int periodPosition) {
        // Both times are read by position as "HH:MM:SS"; shorter strings throw.
        String sunriseTime = day.getSunrise().getTime();
        int sunriseHour = parseIntSafe(sunriseTime.substring(0, 2));
        int sunriseMinutes = parseIntSafe(sunriseTime.substring(3, 5));
        int sunriseSeconds = parseIntSafe(sunriseTime.substring(6, 8));

        String sunsetTime = day.getSunset();
        int sunsetHour = parseIntSafe(sunsetTime.substring(0, 2));
        int sunsetMinutes = parseIntSafe(sunsetTime.substring(3, 5));
        int sunsetSeconds = parseIntSafe(sunsetTime.substring(6, 8));
        int sunsetSec;
        int sunriseSec;
        sunriseSec = sunriseHour * 60 * 60 + sunriseMinutes * 60 + sunriseSeconds;
        sunsetSec = sunsetHour * 60 * 60 + sunsetMinutes * 60 + sunsetSeconds;
        // Integer division drops the remainder, so the eight slices together can fall up to seven
        // seconds short of sunset.
        int delta = (sunsetSec - sunriseSec) / 8;


        Calendar calClone = (Calendar) calendar.clone();
        calClone.set(Calendar.DAY_OF_MONTH, day.getDay());
        calClone.set(Calendar.MONTH, day.getMonthId());
        calClone.set(Calendar.YEAR, day.getYear());
        calClone.set(Calendar.HOUR_OF_DAY, sunriseHour);
        calClone.set(Calendar.MILLISECOND, 0);
        calClone.set(Calendar.MINUTE, sunriseMinutes);
        // The anchor keeps the sunrise hour and minute but zeroes its seconds, even though those
        // seconds counted toward delta.
        calClone.set(Calendar.SECOND, 0);
        // Slice n begins (n - 1) slices after sunrise.
        calClone.add(Calendar.SECOND, (periodPosition - 1) * delta);

        sunriseHour = calClone.get(Calendar.HOUR_OF_DAY);
        sunriseMinutes = calClone.get(Calendar.MINUTE);

        calClone.add(Calendar.SECOND, delta);

        int sunsetHourPhase = calClone.get(Calendar.HOUR_OF_DAY);
        int sunsetMinutesPhase = calClone.get(Calendar.MINUTE);
        return new int[]{sunriseHour, sunriseMinutes, sunsetHourPhase, sunsetMinutesPhase, 30, 0};
    }

    /**
     * Same slice arithmetic as getSunPeriodAt, but returns start and end as epoch milliseconds,
     * which keep the full date that the hour/minute form drops.
     */
    public static long[] getSunPeriodMillis(Calendar calendar, IGCalDay day, int periodPosition) {
        String sunriseTime = day.getSunrise().getTime();
        int sunriseHour = parseIntSafe(sunriseTime.substring(0, 2));
        int sunriseMinutes = parseIntSafe(sunriseTime.substring(3, 5));
        int sunriseSeconds = parseIntSafe(sunriseTime.substring(6, 8));

        String sunsetTime = day.getSunset();
        int sunsetHour = parseIntSafe(sunsetTime.substring(0, 2));
        int sunsetMinutes = parseIntSafe(sunsetTime.substring(3, 5));
        int sunsetSeconds = parseIntSafe(sunsetTime.substring(6, 8));
        int sunsetSec;
        int sunriseSec;
        sunriseSec = sunriseHour * 60 * 60 + sunriseMinutes * 60 + sunriseSeconds;
        sunsetSec = sunsetHour * 60 * 60 + sunsetMinutes * 60 + sunsetSeconds;
        int delta = (sunsetSec - sunriseSec) / 8;


        Calendar calClone = (Calendar) calendar.clone();
        calClone.set(Calendar.DAY_OF_MONTH, day.getDay());
        calClone.set(Calendar.MONTH, day.getMonthId());
        calClone.set(Calendar.YEAR, day.getYear());
        calClone.set(Calendar.HOUR_OF_DAY, sunriseHour);
        calClone.set(Calendar.MILLISECOND, 0);
        calClone.set(Calendar.MINUTE, sunriseMinutes);
        calClone.set(Calendar.SECOND, 0);
        calClone.add(Calendar.SECOND, (periodPosition - 1) * delta);

        long startDateTime = calClone.getTimeInMillis();

        calClone.add(Calendar.SECOND, delta);

        return new long[]{startDateTime, calClone.getTimeInMillis()};
    }

    /**
     * Picks the daylight slice by two-letter weekday name, Monday through Sunday mapping to 2, 7,
     * 5, 6, 4, 3, 8; an unrecognised name gives 0, the slice just before sunrise. E.g. "Su"
     * selects slice 8, which ends eight deltas after sunrise, at sunset less the division
     * remainder.
     */
    public static int[] getSunPeriod(Calendar mCalendar, IGCalDay day) {
        int p;
        switch (day.getDayWeek()) {
            case "Mo":
                p = 2;
                break;
            case "Tu":
                p = 7;
                break;
            case "We":
                p = 5;
                break;
            case "Th":
                p = 6;
                break;
            case "Fr":
                p = 4;
                break;
            case "Sa":
                p = 3;
                break;
            case "Su":
                p = 8;
                break;
            default:
                p = 0;
                break;
        }
        return getSunPeriodAt(mCalendar, day, p);
    }

    /**
     * Same as getSunPeriod with its own weekday table over slices 1 to 7, Thursday taking the
     * first slice after sunrise; an unknown name again yields slice 0.
     */
    public static int[] getSunPeriodOffset(Calendar mCalendar, IGCalDay day) {
        int p;
        switch (day.getDayWeek()) {
            case "Th":
                p = 1;
                break;
            case "Fr":
                p = 7;
                break;
            case "Sa":
                p = 6;
                break;
            case "Su":
                p = 5;
                break;
            case "Mo":
                p = 4;
                break;
            case "Tu":
                p = 3;
                break;
            case "We":
                p = 2;
                break;
            default:
                p = 0;
                break;
        }
        return getSunPeriodAt(mCalendar, day, p);
    }


    /**
     * Another weekday table, counting down from Monday at 6 to Saturday at 1, with Sunday at 7;
     * unknown names give slice 0.
     */
    public static int[] getSunPeriodShifted(Calendar mCalendar, IGCalDay day) {
        int p;
        switch (day.getDayWeek()) {
            case "Mo":
                p = 6;
                break;
            case "Tu":
                p = 5;
                break;
            case "We":
                p = 4;
                break;
            case "Th":
                p = 3;
                break;
            case "Fr":
                p = 2;
                break;
            case "Sa":
                p = 1;
                break;
            case "Su":
                p = 7;
                break;
            default:
                p = 0;
                break;
        }
        return getSunPeriodAt(mCalendar, day, p);
    }

    /**
     * Returns the hour and minute at both ends of the window around center, plus two zeros. center
     * is read as "HH:MM:SS", and its seconds are kept while shifting but not returned: "12:00:30"
     * gives 11:36:30 to 12:24:30, reported as {11, 36, 12, 24, 0, 0}.
     */
    public static int[] getTimeWindow(Calendar mCalendar, IGCalDay day, String center) {
        int year = day.getYear();
        int month = day.getMonthId();
        int date = day.getDay();
        int firstHour = parseIntSafe(center.substring(0, 2));
        int firstMinute = parseIntSafe(center.substring(3, 5));
        int firstSeconds = parseIntSafe(center.substring(6, 8));
        Calendar startCalendar = (Calendar) mCalendar.clone();
        startCalendar.set(Calendar.DAY_OF_MONTH, date);
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.HOUR_OF_DAY, firstHour);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.MINUTE, firstMinute);
        startCalendar.set(Calendar.SECOND, firstSeconds);
        // window of 24 minutes on either side of the given time
        startCalendar.add(Calendar.SECOND, -1440);
        int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int startMinutes = startCalendar.get(Calendar.MINUTE);
        // Adds twice the offset to jump from the start to the end. A center near midnight moves
        // into the adjacent day, e.g. "00:10:00" starts at 23:46 of the day before, which the
        // hour/minute result cannot show.
        startCalendar.add(Calendar.SECOND, 2880);
        int endHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int endMinutes = startCalendar.get(Calendar.MINUTE);
        return new int[]{startHour, startMinutes, endHour, endMinutes, 0, 0};
    }

    /**
     * Same window as getTimeWindow, returned as epoch milliseconds so a window crossing midnight
     * keeps its correct dates.
     */
    public static long[] getTimeWindowMillis(Calendar mCalendar, IGCalDay day, String center) {
        int year = day.getYear();
        int month = day.getMonthId();
        int date = day.getDay();
        int firstHour = parseIntSafe(center.substring(0, 2));
        int firstMinute = parseIntSafe(center.substring(3, 5));
        int firstSeconds = parseIntSafe(center.substring(6, 8));
        Calendar startCalendar = (Calendar) mCalendar.clone();
        startCalendar.set(Calendar.DAY_OF_MONTH, date);
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.HOUR_OF_DAY, firstHour);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.MINUTE, firstMinute);
        startCalendar.set(Calendar.SECOND, firstSeconds);
        // window of 24 minutes on either side of the given time
        startCalendar.add(Calendar.SECOND, -1440);
        long startDateTime = startCalendar.getTimeInMillis();
        startCalendar.add(Calendar.SECOND, 2880);
        long endDateTime = startCalendar.getTimeInMillis();
        return new long[]{startDateTime, endDateTime};
    }
}
