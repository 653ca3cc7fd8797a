package org.valvirio.api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public interface IMyGCalPlace extends Serializable {
    /**
     * Builds a Calendar for this place from a computed day; getCalendarNow does the same for the
     * current moment.
     */
    Calendar getCalendar(IGCalDay day);

    /**
     * Returns a calendar initialized with "now" which is the calendar of this place.
     */
    Calendar getCalendarNow(final int timezoneNow);

    String getCode();

    String getDst();

    String getLatitude();

    String getLongitude();

    String getName();

    /**
     * String form; the overload taking a day returns a TimeZone for that day.
     */
    String getTimeZone();

    /**
     * @return the timezone for the given day
     */
    TimeZone getTimeZone(int day);

    String getTimeZoneID();
}
