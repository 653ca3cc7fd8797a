/*
 * Shows the Sade Sati periods computed from a stored event's Moon data as a table of dates inside
 * a raw template, and saves the cycle boundaries back to the event store once. getContent reads
 * the event from the intent, sets the title and returns the template with a waiting message.
 * onContentLoaded then starts a PageLoadTask on the thread-pool executor. getBackgroundContent
 * groups the ephemeris periods into numbered cycles, labels each date with a rashi from the
 * position summary and fills the GCAL_DETAILS slot.
 */
package org.aldedex.ekadasi.details;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.MyChandra;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.api.eph.shani.IMyShaniPeriod;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.ekadasi.astro.Rasi;
import org.aldedex.ekadasi.astro.RasiMapper;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventStore;

public final class GCalSadeSatiWebActivity extends BaseWebActivity {

	protected IMyEvent event;
    protected String template;
    protected String html;

    @Override
    public final void prepareWebView() {
        installLinkHandler(this);
    }

    @Override
    protected final String getContent() throws IOException {
        event = (IMyEvent) getIntent().getSerializableExtra(gcelEventKey);

        if (event == null) {
            return "";
        }

        String caption = config.getString(R.string.menu_event_sadesati_title);
        setTitle(event.getName() + " - " + caption);

		InputStream raw = null;
		try {
			// The raw template is read as UTF-8. closeQuietly runs even when opening fails and raw
			// is still null, and an IOException from reading propagates out of getContent.
			raw = getResources().openRawResource(R.raw.sadesati_tpl);
			template = IOUtils.toString(raw, "UTF-8");
		} finally {
			IOUtils.closeQuietly(raw);
		}

        // On SDK levels above N_MR1 the page is empty, while template stays set.
        if (template == null || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return "";
        }

		html = template.replace("GCAL_DETAILS", config.getString(R.string.wait_calculating));
		return html;
	}

	@Override
    public final String getShareText() {
        return loaded ? html : "";
    }

	@Override
	public final String getOnlineUrl() {
		// Read from the application's locale resources instead of config.
		return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumSadeSati);
	}

	@Override
    public final void onContentLoaded() {
        RawResourceReader.PageLoadTask pageLoad = new RawResourceReader.PageLoadTask(this);
        pageLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	@Override
    public final String getBackgroundContent() {
		// template is cleared in the finally below, so the table is built at most once per
		// getContent. A later call returns null.
		if (template == null) {
			return null;
		}

	    StringBuilder contentBuilder = new StringBuilder(4096);
	    Ephemeris ephemeris = Ephemeris.getInstance();

	    try {
	    	openTable(contentBuilder, 45);
	    	MyChandra chandra = event.getChandra();

	    	ArrayList<IMyShaniPeriod> periods = ephemeris.sadeSatiPeriods(chandra).getPeriods();

            appendRow(contentBuilder, "", "");

	    	// Collects the date of each shown cycle's first period and, where a cycle ends, its
	    	// last period date, e.g. [start1, end1, start2, end2, ...].
	    	ArrayList<Double> toSave = new ArrayList<Double>(8);

	    	int index = 1;
	    	int size = periods.size();
	    	boolean show = true;
	    	for (int i = 0; i < size; i++) {
	    		double julDate = periods.get(i).getJulDate();

	    		int[] dateParts = TimeUtil.toDateParts(julDate, 0.0f);

	    		String title = null;
	    		// The first period of a cycle gets a blank row and a "#n" header row. When index
	    		// would pass 4 the loop stops, so at most four cycles are listed.
	    		if (show) {
	    			if (index > 4) {
	    				break;
	    			}

                    appendRow(contentBuilder, "", "");
	    			title = "#" + index;
                    appendRow(contentBuilder, title, "UTC");
	    			index++;
	    			toSave.add(julDate);
	    			
	    			show = false;
	    		}

	    		// A gap of more than 10 years to the next period starts a new cycle
	    		if (i + 1 < size) {
	    			double nextDate = periods.get(i+1).getJulDate();
	    			int[] nexDateParts = TimeUtil.toDateParts(nextDate, 0.0f);

	    			// Only calendar years are compared: periods dated 2020-12 and 2031-01 differ
	    			// by 11 and start a new cycle, while 2020-01 and 2030-12 differ by 10 and do
	    			// not.
	    			if (nexDateParts[0] - dateParts[0] > 10) {
		    			toSave.add(julDate);
	    				show = true;
	    			}
	    		}

	    		// The rashi is read one day after the period date, for the Moon's lagna;
	    		// posSummary[0] is the rashi index.
	    		byte[] posSummary = ephemeris.positionSummary(julDate + 1.0, chandra.getLagna());
	    		String label = null;
	    		String time = null;
	    		String caption = null;
	    		if (posSummary != null) {
	    			int rasiName = Rasi.rashiTitleId(posSummary[0]);
	    			if (rasiName != 0) {
	    				label = config.getString(rasiName);
	    				caption = buildHelpUrl(RasiMapper.rasiName(posSummary[0]), label);
	    				time = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d",
	    						dateParts[0], dateParts[1], dateParts[2], dateParts[3], dateParts[4]);
	    			}
	    		}

	    		// Without a rashi title, the row shows the date and the time split across the two
	    		// columns.
	    		if (label == null || time == null) {
	    			label = String.format(Locale.US, "%4d-%02d-%02d", dateParts[0], dateParts[1], dateParts[2]);
	    			time = String.format(Locale.US, "%02d:%02d", dateParts[3], dateParts[4]);
	    		}

	    		// Rows link to rashi help only when a title was found.
	    		if (caption == null) {
                    appendRow(contentBuilder, label, time);
	    		} else {
                    appendLinkRow(contentBuilder, label, time, caption);
	    		}
	    	}
	    	
	    	// The event is looked up in the store by name. Dates are saved only when the stored
	    	// event has none yet, and the same list is set on the intent copy too, so later visits
	    	// leave them unchanged.
	    	MyEventStore store = MyEventStore.getInstance();
	    	IMyEvent savedEvent = store.findByName(event.getName());
	    	ArrayList<Double> saved = savedEvent.getSadeSati();

	    	if ((saved == null || saved.isEmpty()) && toSave.size() > 0) {
	    		event.setSadeSati(toSave);
	    		savedEvent.setSadeSati(toSave);
	    		store.markChangedAndSave();
	    	}
	    	
		    contentBuilder.append("</table>");
	    	html = template.replace("GCAL_DETAILS", contentBuilder.toString());
	    } catch (Exception e) {
            // On failure html keeps its earlier value, which is the "calculating" page if
            // getContent got that far.
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            // On failure the Swiss Ephemeris resources are released.
            ephemeris.releaseSwissEph();
        } finally {
            template = null;
        }

	    return html;
	}

    @Override
    protected final void onDestroy() {
        event = null;
        template = null;
        html = null;
        super.onDestroy();
    }

    @Override
	public final void setContentView(int resID) {
        super.setContentView(R.layout.activity_web_shani);
	}
}
