/*
 * Shows Shani dhaiya periods for a stored event's Moon as a table inside the same raw template as
 * the Sade Sati page. The flow matches that page: getContent puts a waiting message in the
 * GCAL_DETAILS slot, onContentLoaded starts a PageLoadTask, and getBackgroundContent builds the
 * table once per loaded template. Each transit is titled as the 4th or 8th rashi transit by
 * comparing the period's degree with the Moon's rashi. Retrograde dates are wrapped in
 * parentheses, and nothing is written back to the event store.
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

public final class GCalShaniDhaiyaWebActivity extends BaseWebActivity {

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

        String caption = config.getString(R.string.menu_event_dhaiya_title);
        setTitle(event.getName() + " - " + caption);

		InputStream raw = null;
		try {
			// Same template as the Sade Sati page; only the title and the rows differ.
			raw = getResources().openRawResource(R.raw.sadesati_tpl);
			template = IOUtils.toString(raw, "UTF-8");
		} finally {
			IOUtils.closeQuietly(raw);
		}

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
		// The online link is a search URL joined, through concatEncoded, with the dhaiya title.
		String googleIt = config.getString(R.string.urlGoogleIt);
		String caption = config.getString(R.string.menu_event_dhaiya_title);
		return concatEncoded(googleIt, caption);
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

	    	// The Moon's rashi times 30 degrees, with rashi 12 taken as 0; e.g. rashi 4 gives 120.
	    	int limit = chandra.getRashi() == 12 ? 0 : 30 * chandra.getRashi();
	    	
	    	ArrayList<IMyShaniPeriod> periods = ephemeris.dhaiyaPeriods(chandra).getPeriods();

            appendRow(contentBuilder, "", "");

	    	ArrayList<Double> toSave = new ArrayList<Double>(8);

	    	int index = 1;
	    	int size = periods.size();
	    	boolean show = true;
	    	int pc = 0;

	    	for (int i = 0; i < size; i++) {
	    		IMyShaniPeriod period = periods.get(i);
	    		double julDate = period.getJulDate();

	    		int[] dateParts = TimeUtil.toDateParts(julDate, 0.0f);

	    		String title = null;
	    		if (show) {
	    			// index grows every second transit, so the loop stops once 20 transits have
	    			// been shown.
	    			if (index > 10) {
	    				break;
	    			}
	    			String string = period.getDegree();
	    			// The degree text is cut at its last '.', e.g. "247.35" gives 247; text
	    			// without a '.' makes substring throw, which ends in the catch below.
	    			String degTxt = string.substring(0,
	    					string.lastIndexOf('.'));
	    			int degree = Integer.parseInt(degTxt);
	    			// Measured around the circle, so that rashis on both sides of 0 degrees are near
	    			int diff = Math.abs(limit - degree);
	    			// E.g. with limit 330 and degree 10, |330 - 10| = 320 and the shorter way
	    			// round is 40, giving a 4th rashi title; degree 200 gives 130 and an 8th rashi
	    			// title.
	    			diff = Math.min(diff, 360 - diff);

                    appendRow(contentBuilder, "", "");
	    			// A distance of more than 100 degrees from the Moon's rashi is the 8th rashi transit
	    			if (diff > 100) {
	    				title = config.getString(R.string.shani_transit_8th_rashi) + " #" + index;
	    			} else {
	    				title = config.getString(R.string.shani_transit_4th_rashi) + " #" + index;
	    			}
	    			// The number advances after every second period
	    			pc++;
	    			// With pc 1 the index stays and with pc 2 it grows, so each pair of transits
	    			// shares one number.
	    			if (pc % 2 == 0) {
	    				index++;
	    			}
                    appendRow(contentBuilder, title, "UTC");
	    			toSave.add(julDate);
	    			
	    			show = false;
	    		}

	    		// A gap of more than 5 years to the next period starts a new transit
	    		if (i + 1 < size) {
	    			double nextDate = periods.get(i+1).getJulDate();
	    			int[] nexDateParts = TimeUtil.toDateParts(nextDate, 0.0f);

	    			// Only calendar years are compared, as on the Sade Sati page: years 2020 and
	    			// 2026 differ by 6 and start a new transit.
	    			if (nexDateParts[0] - dateParts[0] > 5) {
	    				toSave.add(julDate);
	    				show = true;
	    			}
	    		}

	    		// The rashi is read one day after the period date, for the Moon's lagna.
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
	    				// Retrograde periods show their rashi in parentheses; the fallback date
	    				// label gets no marker.
	    				if (period.isRetrograde()) {
	    					label = "(" + label + ")"; 
	    				}
	    			}
	    		}

	    		if (label == null || time == null) {
	    			label = String.format(Locale.US, "%4d-%02d-%02d", dateParts[0], dateParts[1], dateParts[2]);
	    			time = String.format(Locale.US, "%02d:%02d", dateParts[3], dateParts[4]);
	    		}

	    		if (caption == null) {
                    appendRow(contentBuilder, label, time);
	    		} else {
                    appendLinkRow(contentBuilder, label, time, caption);
	    		}
	    	}
	    	
		    contentBuilder.append("</table>");
	    	html = template.replace("GCAL_DETAILS", contentBuilder.toString());
	    } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            // On failure html keeps its earlier value, and the Swiss Ephemeris resources are
            // released.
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
