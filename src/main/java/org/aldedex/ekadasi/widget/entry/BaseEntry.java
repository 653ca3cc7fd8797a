/*
 * Models one widget row as a place, a calendar day and display start and end times, and provides
 * static helpers that choose an icon for a day. Both icon helpers test the same priority: parana
 * day, fasting with festival, plain fasting, festival day (main event or not), then a day with a
 * sankranti time. getIconRes returns 0 when nothing matches, while getIconAndType falls back to
 * the launcher icon and also reports an event type. Ordering looks at the day alone, but equality
 * and hashing use both day and place.
 */
package org.aldedex.ekadasi.widget.entry;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.jyo.EEventType;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.astro.Rasi;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.place.IMyPlace;

public class BaseEntry implements Cloneable, Comparable {

    public IMyPlace place;
    public IGCalDay day;
    public String startTime, endTime;

    /**
     * Fasting is tested before parana, so a day that is both gets a fasting icon. For example, a
     * fasting day without a festival yields devoted, and a non-fasting festival day with no main
     * event yields om_gold. A sankranti day maps the sun's rasi name to a zodiac drawable. A day
     * matching no rule returns 0, which callers treat as no icon.
     */
    public static int getIconRes(IGCalDay day, FestivalEvents festivals) {
        boolean isFastingWithFestival = false;
        boolean isFasting = false;
        boolean isParanaDay = false;
        if (day.isFasting()) {
            isFasting = true;
            if (EkadasiFestivals.isFastingWithFestival(day)) {
                isFastingWithFestival = true;
            } else {
                isFastingWithFestival = false;
            }
        } else if (EkadasiFestivals.isParanaDay(day)) {
            isParanaDay = true;
        }

        int iconId = 0;

        if (isParanaDay) {
            iconId = R.drawable.alotus;
        } else if (isFastingWithFestival) {
            iconId = R.drawable.lotos;
        } else if (isFasting) {
            iconId = R.drawable.devoted;
        } else if (day.hasFestivals()) {
            boolean hasMain = festivals.hasMainEvent(day.getFestivals());
            if (hasMain) {
                iconId = R.drawable.devoted;
            } else {
                iconId = R.drawable.om_gold;
            }
        } else if (day.getSankrantiHM() != null) {
            String suryaName = day.getSuryaRasi();
            iconId = Rasi.zodiacDrawableId(suryaName);
        }

        return iconId;
    }

    /**
     * Returns a two-element array {icon, type}. A non-zero forcedIconId skips every check and
     * returns type 0. The type stays 0 in every case except a sankranti day whose rasi symbol is
     * non-zero, which reports the sankranti ordinal.
     */
    public static int[] getIconAndType(IGCalDay day, FestivalEvents festivals, int forcedIconId) {
        if (forcedIconId != 0) {
            return new int[]{forcedIconId, 0};
        }

        boolean isFastingWithFestival = false;
        boolean isFasting = false;
        boolean isParanaDay = false;
        if (day.isFasting()) {
            isFasting = true;
            if (EkadasiFestivals.isFastingWithFestival(day)) {
                isFastingWithFestival = true;
            } else {
                isFastingWithFestival = false;
            }
        } else if (EkadasiFestivals.isParanaDay(day)) {
            isParanaDay = true;
        }

        int iconId   = R.drawable.ic_launcher;
        int iconType = 0;
        if (isParanaDay) {
            iconId = R.drawable.alotus;
        } else if (isFastingWithFestival) {
            iconId = R.drawable.lotos;
        } else if (isFasting) {
            iconId = R.drawable.devoted;
        } else if (day.hasFestivals()) {
            boolean hasMain = festivals.hasMainEvent(day.getFestivals());
            if (hasMain) {
                iconId = R.drawable.devoted;
            } else {
                iconId = R.drawable.om_gold;
            }
        } else if (day.getSankrantiHM() != null) {
            String suryaName = day.getSuryaRasi();
            // Preferences are created on each call so the current coloured or black-and-white
            // zodiac setting is used.
            AppPreferences config = new AppPreferences();
            int symbol = (config.showColoredZodiacIcon) ? Rasi.symbolId(suryaName) : Rasi.bwSymbolId(suryaName);
            // A symbol id of 0 leaves the launcher icon and type 0.
            if (symbol != 0) {
                iconId = symbol;
                iconType = EEventType.sankranti.ordinal();
            }
        }

        return new int[]{iconId, iconType};
    }

    /**
     * Orders by day alone, so entries for different places on the same day compare as 0 even
     * though equals treats them as different.
     */
    @Override
    public int compareTo(Object obj) {
        BaseEntry entry = (BaseEntry) obj;
        return this.day.compareTo(entry.day);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a CopiedEntry never equals an EventEntry with the same day
        // and place.
        if (getClass() != obj.getClass())
            return false;
        BaseEntry other = (BaseEntry) obj;
        if (day == null) {
            if (other.day != null)
                return false;
        } else if (!day.equals(other.day))
            return false;
        if (place == null) {
            if (other.place != null)
                return false;
        } else if (!place.equals(other.place))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal entries get equal hashes.
        result = prime * result + ((day == null) ? 0 : day.hashCode());
        result = prime * result + ((place == null) ? 0 : place.hashCode());
        return result;
    }

}
