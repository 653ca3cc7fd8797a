/*
 * Shows, for one place and day, the time at which each lagna (rising rashi) begins, as an HTML
 * table inside a raw template. getContent reads the place, event and day from the intent. When no
 * day is given it derives one from the event's date, then sets the title and returns the template
 * with a waiting message in the GCAL_DETAILS slot. onContentLoaded starts a PageLoadTask on the
 * thread-pool executor, and getBackgroundContent builds the table from the ephemeris into that
 * slot. The template and html fields carry the page between these calls and are cleared in
 * onDestroy.
 */
package org.aldedex.ekadasi.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;
import java.util.Set;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.RasiMapper;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.image.DayState;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.inauspicious.Inauspicious;
import org.aldedex.ekadasi.inauspicious.InauspiciousRules;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.place.IMyPlace;

public final class GCalLagnasWebActivity extends RawResourceReader {

    /**
     * Intent extras read in getContent; day may instead come from MonthCalendar when only an event
     * is given, and day is what getBackgroundContent computes from.
     */
    protected IMyPlace place;
    protected IMyEvent event;
    protected IGCalDay day;
    /**
     * Raw template holding the GCAL_DETAILS marker; set in getContent and set to null when
     * getBackgroundContent fails.
     */
    protected String template;
    /**
     * Last page built, first the waiting page and then the full table page; it is also the share
     * text.
     */
    protected String html;

    @Override
    public final void prepareWebView() {
        installLinkHandler(this);
    }

    @Override
    protected final String getContent() {
        Intent intent =	getIntent();
        place = (IMyPlace)intent.getSerializableExtra(gcalPlaceKey);
        event = (IMyEvent)intent.getSerializableExtra(gcelEventKey);
        day = (IGCalDay)intent.getSerializableExtra(gcalDayKey);

        // Without a day extra, the event's date array is read as year, month and day (elements 0
        // to 2), and the day is looked up for the event's own place rather than the place extra.
        if (day == null && event != null) {
            int[] date = event.getDate();
            MonthCalendar.getInstance();
            day = MonthCalendar.getDay(date[0], date[1], date[2], event.getPlace());
        }

        // Both are needed for the title and for the computation; without either the page stays
        // empty.
        if (place == null || day == null) {
            return "";
        }
        String weekName = DayDisplay.getFullWeekdayName(day.getDayWeek());
        setTitle(String.format("%s: %s %s", place.getName(), day.getDate(), weekName));
        template = loadRawResource(R.raw.about_lagna_tpl, true);

        if (template == null) {
            return "";
        }

        // On SDK levels above N_MR1 getContent returns an empty page and html is not set here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return "";
        }
        
        // The page first shows the "calculating" text in the GCAL_DETAILS slot. getBackgroundContent later
        // fills the same slot in the raw template, not in this html.
        html = template.replace("GCAL_DETAILS", config.getString(R.string.wait_calculating));
        return html;
    }

    @Override
    public final String getShareText() {
        // Nothing is shared until loading has finished; after that the page last stored in html is
        // shared.
        return loaded ? html : "";
    }

    @Override
    public final void onContentLoaded() {
        PageLoadTask pageLoad = new PageLoadTask(this);
        // Runs on the shared thread pool rather than the serial default executor of AsyncTask.
        pageLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final String getBackgroundContent() {
	    StringBuilder contentBuilder = new StringBuilder(4096);
	    try {
	        Ephemeris eph = Ephemeris.getInstance();
	        // Asks for rashi change times starting at midnight (hour 0, minute 0) of the day, for
	        // the day's time zone and coordinates. Each key is a time, formatted below with the
	        // zone offset, and each value is the rashi number rising from then.
	        Set<Map.Entry<Double, Byte>> lagnas = eph.sankrantiTimes(
	                        new int[]{day.getYear(), day.getMonth(), day.getDay(), 0, 0},
	                        day.getTmzNow(),
	                        day.getLatitude(),
	        				day.getLongitude()).entrySet();
	        // With no entries the slot is filled with an empty string and no table is written.
	        if (lagnas.size() > 0) {
                openTable(contentBuilder, 60);

	            String column2name = config.getString(R.string.lagnaBeginsTitle);
                String column1name = config.getString(R.string.lagnaTitle);

                // Header row whose first column links to the localized lagna help page.
                appendLinkRow(contentBuilder,
                          column1name, column2name,
                          localizedUrl("lagna.html", column1name));

                appendRow(contentBuilder, "", "");
	            //noinspection ConstantConditions
	            if (day == null) {
	                return "";
	            }
	        
	            InauspiciousRules rules = InauspiciousRules.getInstance();
	            FestivalEvents festivalEvents = FestivalEvents.getInstance();
	            DayState state = new DayState(day, null);
	            float tmz = day.getTmzNow();
	            String labelPrefix = config.getString(R.string.lagnaPrefix);
	            // Rows follow the map's iteration order.
	            for (Map.Entry<Double, Byte> lagna : lagnas) {
        	        Byte rasi = lagna.getValue();
	                int lagnaName = 0;
	                // Maps rashi numbers 1 to 12 to their names, e.g. 5 gives R.string.Simha; any
	                // other value keeps 0, and that entry is skipped at the lagnaName > 0 check.
	                switch (rasi) {
	                case 1:
	                        lagnaName = R.string.Mesa;
	                        break;
	                case 2:
	                        lagnaName = R.string.Vrsabha;
	                        break;
	                case 3:
	                        lagnaName = R.string.Mithuna;
	                        break;
	                case 4:
	                        lagnaName = R.string.Karka;
	                        break;
	                case 5:
	                        lagnaName = R.string.Simha;
	                        break;
	                case 6:
	                        lagnaName = R.string.Kanya;
	                        break;
	                case 7:
	                        lagnaName = R.string.Tula;
	                        break;
	                case 8:
	                        lagnaName = R.string.Vrscika;
	                        break;
	                case 9:
	                        lagnaName = R.string.Dhanus;
	                        break;
	                case 10:
	                        lagnaName = R.string.Makara;
	                        break;
	                case 11:
	                        lagnaName = R.string.Kumbha;
	                        break;
	                case 12:
	                        lagnaName = R.string.Mina;
	                        break;
	                default:
	                }
	                String rasiName = RasiMapper.rasiName(rasi);

	                if (lagnaName > 0) {
	                    String name = config.getString(lagnaName);
	                    // The key is formatted as hours, minutes and seconds, shifted by tmz.
	                    String time = TimeUtil.formatTime(lagna.getKey(), "%02d:%02d:%02d", tmz);

	                    String caption = buildHelpUrl(rasiName, labelPrefix + name);
	                
	                    // The shunya-lagna rule reads the rashi from the shared DayState, so mode
	                    // must be set before each evaluate call.
	                    state.mode = rasi;
	                    Inauspicious shunyaEvent = rules.shoonyaLagna.evaluate(state);

	                    // Lagnas with a shunya event are marked with "!" and get a link to it
	                    if (shunyaEvent != null) {
	                        // The same key selects both the festival event name and the linked
	                        // page.
	                        String key = shunyaEvent.getKey();
	                        String eventName = festivalEvents.getEventName(key);
	                        String eventUrl = RawResourceReader.localizedUrl(key, eventName);
	                        appendDualLinkRow(contentBuilder, name, time + " !", caption, eventUrl);
	                    } else {
	                	    appendLinkRow(contentBuilder, name, time, caption);
	                    }
	                }
	            }
	            contentBuilder.append("</table>");
	        }
	    } catch (Exception e) {
            // A failure is logged and the page is shown with an empty slot; template is null
            // afterwards.
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            html = template.replace("GCAL_DETAILS", "");
            template = null;
	        return html;
        }

        // On success template is kept, so a later call rebuilds from the same raw template.
        html = template.replace("GCAL_DETAILS", contentBuilder.toString());
        return html;
	}

    @Override
    protected final void onDestroy() {
        // Drops the references before the superclass teardown.
        place = null;
        event = null;
        day = null;
        template = null;
        html = null;
        super.onDestroy();
    }
}
