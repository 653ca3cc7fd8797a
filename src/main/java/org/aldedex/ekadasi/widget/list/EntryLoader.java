/*
 * Builds the ordered list of widget entries from today onward for the widget's active place. The
 * constructor reads the widget preferences once. getEntries loads the current month's calendar,
 * finds today in it, then walks the days, keeping fasting, parana, today, festival,
 * first-Caturmasya and tomorrow days until eventRange entries are collected, and loads the
 * following month's calendar whenever one month runs out. createEntry builds each row from the
 * sunrise tithi and naksatra names, and getEntries then relabels fasting and parana rows. A
 * missing place, calendar, day list or today match yields an empty list.
 */
package org.aldedex.ekadasi.widget.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IGCalendar;
import org.aldedex.api.Permissions;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.Naksatra;
import org.aldedex.ekadasi.astro.TithiResources;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.entry.EventEntry;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

final class EntryLoader implements Permissions {

    /**
     * Turns resource ids into localised text for titles and labels.
     */
    private final LocaleResources   strings = AldedexApplication.getInstance().getLocaleResources();

    final WidgetPreferences         prefs;
    final AppPreferences            config;

    private final int               eventRange;
    private final boolean           swapTithi;
    private final boolean           showParana;
    private final boolean           extraDetails;
    private final boolean           showTomorrow;
    private final boolean           showFestivals;

    EntryLoader(WidgetPreferences prefs) {
        this.prefs = prefs;
        this.config = new AppPreferences();

        // The range is stored as a string preference with default "5"; parseInt throws
        // NumberFormatException here if it is not numeric. The value caps the list size and sets
        // its initial capacity.
        this.eventRange         = Integer.parseInt(prefs.getString("widgetEventRange_", "5"));
        this.swapTithi          = prefs.getBoolean("widgetSwapTithi_", true);
        this.showParana         = prefs.getBoolean("widgetShowParana_", true);
        this.extraDetails       = this.prefs.getBoolean("widgetExtraDetails_", false);
        this.showTomorrow       = prefs.getBoolean("widgetShowTomorrow_", true);
        this.showFestivals      = prefs.getBoolean("widgetShowFestivals_", true);
    }

    /**
     * Start and end times default to sunrise and sunset, and the marker colour comes from the
     * naksatra. With swapTithi true, the tithi name becomes the title and the naksatra name the
     * extra text; with false, they are reversed.
     */
    private EventEntry createEntry(IMyPlace place, IGCalDay day, boolean swapTithi) {
        EventEntry entry = new EventEntry();
        IGCalSunrise sunrise = day.getSunrise();

        // Packs the date as a decimal number: month 3 and day 7 contribute 307, so keys compare in
        // calendar order as plain integers.
        entry.dateKey  = day.getYear() * 10000 + day.getMonth() * 100 + day.getDay();
        entry.place    = place;
        entry.day      = day;

        entry.pinned   = false;
        entry.startTime= sunrise.getTimeHM();
        entry.endTime  = day.getSunsetHM();

        String tithiName = sunrise.getTithiName();
        String naksName  = sunrise.getNaksatraName();

        entry.color = Naksatra.colorId(naksName);
        int naksNameId = Naksatra.titleId(naksName);
        int tithiNameId = TithiResources.getNameResId(tithiName);

        if (swapTithi) {
            entry.title = this.strings.getString(tithiNameId);
            entry.extraText = this.strings.getString(naksNameId);
        } else {
            entry.title = this.strings.getString(naksNameId);
            entry.extraText = this.strings.getString(tithiNameId);
        }

        return entry;
    }

    /*
     * Get events from place calendar
     */
    public final List<EventEntry> getEntries() {
        // initialise the place store
        PlaceStore.getInstance();
        // Kept for parsing a calendar's start date when moving on to later months.
        MonthCalendar mc = MonthCalendar.getInstance();

        IMyPlace place = prefs.findActivePlace();
        if (place == null) {
            return Collections.emptyList();
        }

        IGCalendar gcal = MonthCalendar.getCalendarNow(place);
        if (gcal == null) {
            return Collections.emptyList();
        }

        List<IGCalDay> days = gcal.getDays();
        if (days.isEmpty()) {
            return Collections.emptyList();
        }

        IGCalDay firstDay = days.get(0);
        // Today is the place's current date, taken with the first day's DST setting and matched
        // within this month's days. If it is not there, nothing is shown.
        IGCalDay today = GCalDayUtils.findDay(place.getCalendarNow(firstDay.getDst()), gcal.getDays());
        if (today == null) {
            return Collections.emptyList();
        }

        // True only when parana labels and swapping are both on. It steers only the relabelling
        // below, while createEntry receives the field value.
        final boolean swapTithi = (this.showParana && this.swapTithi) ? true : false;
        List<EventEntry> list   = new ArrayList<EventEntry>(this.eventRange);

        while (gcal != null) {
            // Each pass works on a copy of the month's days.
            List<IGCalDay> all = new ArrayList<IGCalDay>(gcal.getDays());
            if (all.isEmpty()) {
                break;
            }

            Iterator<IGCalDay> iter = all.iterator();
            // Stops taking days as soon as eventRange entries exist; the rest of the month is
            // ignored.
            while (iter.hasNext() && list.size() < this.eventRange) {
                IGCalDay day = iter.next();
                iter.remove();
                // A result of 0 marks today itself; negative values are earlier days and are
                // skipped.
                int not_before_today = day.compareTo(today);
                if (not_before_today >= 0) {
                    // A failure on one day is logged and that day is skipped, so the remaining
                    // days are still processed.
                    try {
                        if(day.isFasting()) {
                            // add fasting
                            EventEntry event = createEntry(place, day, this.swapTithi);
                            list.add(event);
                            if (this.showParana) {
                                // With swap and extraDetails on, the title becomes "<tithi> -
                                // <fasting text>". With swap on and extraDetails off, it stays the
                                // tithi name. With swap off, only the fasting text remains, and
                                // the naksatra moves aside while the tithi stays in extraText.
                                String title = swapTithi
                                        ? (this.extraDetails)
                                          ? event.title + " - " + this.strings.getString(R.string.gcTextFasting)
                                          : event.title
                                        : this.strings.getString(R.string.gcTextFasting);
                                event.title = title;
                            }
                            // Set regardless of showParana; the view factory then shows the
                            // fasting name instead of times.
                            event.fasting = true;
                        } else {
                            // parana starts today
                            if(day.getParanaFrom() != null) {
                                String title;
                                EventEntry event = createEntry(place, day, this.swapTithi);
                                list.add(event);
                                // The parana window replaces the sunrise-to-sunset times.
                                event.startTime = day.getParanaFrom();
                                event.endTime = day.getParanaTo();
                                if (this.showParana) {
                                    title = swapTithi
                                            ? (this.extraDetails)
                                              ? event.title + " - " + this.strings.getString(R.string.gcTextParana)
                                              : event.title
                                            : this.strings.getString(R.string.gcTextParana);
                                    event.title = title;
                                }
                            // parana started in prev day
                            } else if(day.getParanaAfter() != null) {
                                EventEntry event = createEntry(place, day, this.swapTithi);
                                // Only the start is known here, so the end keeps the sunset time
                                // from createEntry.
                                event.startTime = day.getParanaAfter();
                                list.add(event);
                                if (this.showParana) {
                                    String title = swapTithi
                                            ? (this.extraDetails)
                                              ? event.title + " - " + this.strings.getString(R.string.gcTextParana)
                                              : event.title
                                            : this.strings.getString(R.string.gcTextParana);
                                    event.title = title;
                                }
                            // a usual day
                            } else {
                                // The checks run in this order and at most one matches, so a day
                                // is added once. Today is always kept, while later ordinary days
                                // are kept only for festivals (if enabled), the first day of
                                // Caturmasya, or tomorrow (if enabled).
                                if(not_before_today == 0) {
                                    EventEntry event = createEntry(place, day, this.swapTithi);
                                    list.add(event);
                                    event.startTime = day.getSunrise().getTimeHM();
                                    event.endTime = day.getSunsetHM();
                                } else if (this.showFestivals && day.hasFestivals()) {
                                    // festival day
                                    EventEntry event = createEntry(place, day, this.swapTithi);
                                    list.add(event);
                                    event.startTime = day.getSunrise().getTimeHM();
                                    event.endTime = day.getSunsetHM();
                                } else if (CaturmasyaUtils.hasCaturmasyaFirst(day, config)) {
                                    // first day of Caturmasya
                                    EventEntry event = createEntry(place, day, this.swapTithi);
                                    list.add(event);
                                    event.startTime = day.getSunrise().getTimeHM();
                                    event.endTime = day.getSunsetHM();
                                } else if (this.showTomorrow && GCalDayUtils.isTomorrow(place, day)) {
                                    EventEntry event = createEntry(place, day, this.swapTithi);
                                    list.add(event);
                                    event.startTime = day.getSunrise().getTimeHM();
                                    event.endTime = day.getSunsetHM();
                                }
                            }
                        }
                    } catch (Exception exc) {
                        EkadasiApp.getLogger().logError(this, exc);
                    }
                }
            }

            // Too few entries: the next month is derived from the current request's start date. A
            // null or empty start date ends the search.
            if (list.size() < this.eventRange) {
                // query more
                String startdate = gcal.getRequest().getStartdate();
                if (startdate == null || startdate.length() == 0) {
                    break;
                }

                if(place != null) {
                    int[] my = mc.parseMonthYearAt(startdate, place);
                    int month = my[1];
                    int year = my[0];
                    // December wraps: 12 + 1 - 12 = 1, and the year advances by one; other months
                    // just increment.
                    if (month == 12) {
                        ++month;
                        month -= 12;
                        ++year;
                    } else {
                        ++month;
                    }
                    // A null calendar ends the outer loop through its condition.
                    gcal = MonthCalendar.getCalendarFor(year, month, place);
                } else {
                    gcal = null;
                }
            } else {
                break;
            }
        }

        return list;
    }
}
