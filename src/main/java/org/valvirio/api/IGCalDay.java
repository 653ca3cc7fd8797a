package org.valvirio.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.aldedex.ekadasi.inauspicious.Inauspicious;

/**
 * A computed calendar day for one place: serializable, cloneable, and comparable so lists of days
 * can be sorted.
 */
public interface IGCalDay extends Serializable, Cloneable, Comparable<IGCalDay> {
    /**
     * Adds an event to the list of celebrations for the day.
     */
    void addCelebration(IGCalEvent celebration);

    /**
     * Adds a {@link Inauspicious} to the list of special events for the day.
     */
    void addSpecialEvent(Inauspicious event);

    @Override
    boolean equals(Object obj);

    /**
     * @return time of "arunodaya"
     */
    String getArunodaya();

    /**
     * @return time of "arunodaya" without date
     */
    String getArunodayaHM();

    String getArunodayaTithi();

    /**
     * @return the caturmasya entries for the current day
     */
    List<ICaturmasya> getCaturmasya();

    /**
     * @return the list of {@link IGCalEvent}s for the day.
     */
    ArrayList<IGCalEvent> getCelebrations();

    /**
     * The date of the current calendar-day.
     */
    String getDate();

    int getDay();

    String getDayWeek();

    byte getDayWeekId();

    byte getDst();

    String getEkadasi();

    String getFast();

    String getFastingName();

    String getFestival();

    /**
     * @return a list of all festivals of the day
     */
    List<String> getFestivals();

    String getKsayaFrom();

    String getKsayaTo();

    /**
     * GCalXmlCalendar fills latitude, longitude and timezone from its request after parsing.
     */
    float getLatitude();

    float getLongitude();

    String getMasaName();

    String getMasaYear();

    int getMonth();

    int getMonthId();

    /**
     * Times come as a full value and as an HM form without the date, as documented for arunodaya.
     */
    String getMoonRise();

    String getMoonRiseHM();

    String getMoonSet();

    String getMoonSetHM();

    /**
     * @return the time of noon for this day and location
     */
    String getNoon();

    String getNoonHM();

    String getParanaAfter();

    String getParanaFrom();

    String getParanaTo();

    /**
     * Find the time of the Sankranti for the current day.
     */
    String getSankrantiHM();

    ArrayList<Inauspicious> getSpecialEvents();

    IGCalSunrise getSunrise();

    String getSunset();

    String getSunsetHM();

    /**
     * GCalXmlCalendar may fill this backwards from a later day's rasi when the day has none.
     */
    String getSuryaRasi();

    float getTmz();

    float getTmzNow();

    String getVriddhi();

    int getYear();

    /**
     * @return true if there is at least one festival in the current day
     */
    boolean hasFestivals();

    @Override
    int hashCode();

    /**
     * @return true if this day is the current day.
     */
    boolean isCurrentDay();

    /**
     * Returns true when fasting on this day.
     */
    boolean isFasting();

    /**
     * GCalXmlCalendar sets this on the last day before the masa name changes, and the following
     * day gets isMasaStart.
     */
    boolean isMasaEnd();

    /**
     * Return if there is a masa-start on this day.
     */
    boolean isMasaStart();

    boolean isSunriseTurn();

    /**
     * Sets whether this day is the current day.
     */
    void setCurrentDay(boolean isSelected);

    /**
     * Sets the festivals of this day.
     */
    void setFestivals(List<String> festivals);
}
