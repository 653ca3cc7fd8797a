package org.valvirio.api;

/**
 * Parameters of a calendar query: the setters store them, getYear reports the year set, and
 * appendTo writes them as query text into a caller's StringBuilder. Implementations may clamp the
 * values.
 */
public interface TextWriter {
    /**
     * @return the year set.
     */
    int getYear();

    /**
     * Appends the written text to the target StringBuilder.
     *
     * @param target a StringBuilder instance.
     */
    StringBuilder appendTo(StringBuilder target);

    /**
     * Sets the time zone of the place.
     *
     * @param timeZone the time zone text.
     */
    void setTimeZone(String timeZone);

    /**
     * Sets the place.
     *
     * @param latitude the latitude of the place
     * @param longitude the longitude of the place
     */
    void setLocation(String latitude, String longitude);

    /**
     * Sets the number of days.
     */
    void setDayCount(int dayCount);

    /**
     * Sets the month, 1 to 12.
     */
    void setMonth(int month);

    /**
     * Sets the year.
     */
    void setYear(int year);

    /**
     * Sets the day of the month.
     */
    void setDay(int day);
}
