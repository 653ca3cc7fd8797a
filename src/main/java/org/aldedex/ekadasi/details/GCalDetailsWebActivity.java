/*
 * Shows one calendar day's almanac for a place as an HTML table in a web view, and lets the user
 * step to the neighbouring day or to the nearest eclipse. getContent reads the place, day,
 * optional event and optional widget index from the launching intent and returns an interim page
 * built from the raw header template. onContentLoaded then starts a PageLoadTask on the thread
 * pool, while the synchronized getBackgroundContent builds the full table into that template and
 * keeps it in content. shiftDay and shiftEclipse replace the day field and repeat the same
 * interim-page-then-build cycle. The day, place, headerTemplate and content fields are shared by
 * the menu handlers and the page build.
 */
package org.aldedex.ekadasi.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.valvirio.GCalDayUtils;
import org.valvirio.almanac.Karana;
import org.valvirio.almanac.Nakshatra;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.KaranaNameMapper;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.astro.Naksatra;
import org.aldedex.ekadasi.astro.Rasi;
import org.aldedex.ekadasi.astro.TithiResources;
import org.aldedex.ekadasi.astro.VedicTimeLinks;
import org.aldedex.ekadasi.gcal.image.DayState;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.WidgetRemoteViewsFactory;

import swisseph.u;

public final class GCalDetailsWebActivity extends RawResourceReader {

	/**
	 * Day being shown; shiftDay and shiftEclipse replace it, and the page build reads it.
	 */
	protected IGCalDay day;
	protected IMyPlace place;
	protected IMyEvent event;
	protected Integer index;
	
	protected String headerTemplate;
	/**
	 * Last page handed out: the wait page, a blank string or the finished table.
	 */
	protected String content;
	
	/**
	 * Resolved once, when the activity object is created, from the inherited config.
	 */
	protected final String waitText = config.getString(R.string.wait_calculating);
	
	@Override public final void prepareWebView() {
		installLinkHandler(this);
	}

	@Override @SuppressWarnings("all")
	protected final String getContent() {
		Intent i = getIntent();

		// A null index (extra absent) skips the notification rebuild below and the finish in
		// onStop.
		index = (Integer) i.getSerializableExtra(widgetIdKey);
		place = (IMyPlace) i.getSerializableExtra(gcalPlaceKey);
		event = (IMyEvent) i.getSerializableExtra(gcelEventKey);
		// day must be present when no event is passed, since its date becomes the title; place is
		// read by every later build and day step.
		day = (IGCalDay) i.getSerializableExtra(gcalDayKey);

		String title = null;
		if (event == null) {
			title = day.getDate();
		} else {
			int[] date = event.getDate();
			// Locale.US keeps ASCII digits whatever the device locale; event.getDate() must hold
			// at least five parts: year, month, day, hour, minute.
			title = String.format(
				Locale.US, "%4d-%02d-%02d %02d:%02d", 
				date[0], date[1], date[2], date[3], date[4]
			);
		}
		setTitle(title);
		if (index != null) {
			WidgetRemoteViewsFactory.buildNotification(
				place, day, index, null, GCalDetailsWebActivity.class.getSimpleName(), false, 0
			);
		}
		// The template may come back null, and then the method returns a blank page.
		headerTemplate = loadRawResource(R.raw.gcal_header, true);
		// Only on API levels up to N_MR1 is the wait text put into the template as an interim
		// page; newer levels start blank and show only the finished table.
		if (headerTemplate != null && Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1) {
			return content = headerTemplate.replace("GCAL_DETAILS", waitText); 
		}
		return "";
	}

	/**
	 * an empty string is returned until loaded is set, so a half-built page is never handed
	 * out.
	 */
	@Override public final String getShareText() {
		return loaded ? content : "";
	}
	
	@Override public final void onContentLoaded() {
		// Each call starts a new task; because getBackgroundContent is synchronized, overlapping
		// builds run one after another.
		new PageLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Moves to the calendar day after or before the current one as the place computes it; returns
	 * false without changing anything when MonthCalendar has no entry for that date, so the menu
	 * event is reported as not handled.
	 */
	private boolean shiftDay(boolean next) {
		Calendar cal;
		if (next) {
			cal = place.getForTomorrow(day);
		} else {
			cal = place.getForYesterday(day);
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added for MonthCalendar; MONTH 0 becomes month 1.
		int month = cal.get(Calendar.MONTH) + 1;
		// This local day shadows the field, so the field is written through this.day below.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		IGCalDay shiftedDay = MonthCalendar.getInstance(
		).getDay(year, month, day, place);
		if (shiftedDay != null) {
			this.day = shiftedDay;
			// content is reset to the wait page, or blank on newer API levels, before the build
			// starts, so the previous day's table is not shown while the new one is built.
			content = headerTemplate != null && Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1 ?
				headerTemplate.replace("GCAL_DETAILS", waitText)
			:	"";
			setTitle(this.day.getDate());
			// The build is started before loadHtml shows the interim page, and both use the
			// already replaced this.day.
			onContentLoaded();
			loadHtml(content);
			return true;
		}
		return false;
	}

	/**
	 * Jumps to the nearest eclipse after or before the current day, but only when the sunrise
	 * tithi index is 15, 16, 30 or 1. Any other index, a null ephemeris result or a missing
	 * MonthCalendar entry returns false and leaves the state untouched.
	 */
	private boolean shiftEclipse(boolean next) {
		Calendar cal;
		if (next) {
			cal = place.getForTomorrow(day);
		} else {
			cal = place.getForYesterday(day);
		}
		// The search starts at 12:00 local time on the neighbouring day, with date parts in the
		// order year, 1-based month, day, hour, minute.
		int[] date = new int[]{
			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 12, 0
		};
		int tithi = day.getSunrise().getTithiIndex();
		double jd = TimeUtil.toJulianDay(date, day.getTmzNow());
		int[] updated = null;
		// Indices 15 and 16 query eclipseInfo, and 30 and 1 query eclipseSummary; the last
		// argument is !next, so it is true when stepping backwards.
		if (tithi==15 || tithi==16) {
			double[] eclipse = Ephemeris.getInstance().eclipseInfo(
				jd, day.getLatitude(), day.getLongitude(), !next
			);
			if (eclipse == null)
				return false;
			// Only element 0 of the result is used; it is turned into local date parts with the
			// current day's time zone.
			updated = TimeUtil.toDateParts(eclipse[0], day.getTmzNow());
		} else if (tithi==30 || tithi==1){
			double[] eclipse = Ephemeris.getInstance().eclipseSummary(
				jd, day.getLatitude(), day.getLongitude(), !next
			);
			if (eclipse == null)
				return false;
			updated = TimeUtil.toDateParts(eclipse[0], day.getTmzNow());
		}
		if (updated == null)
			return false;

		IGCalDay shiftedDay = MonthCalendar.getInstance(
		).getDay(updated[0], updated[1], updated[2], place);
		if (shiftedDay != null) {
			this.day = shiftedDay;
			// Same reset and rebuild order as in shiftDay.
			content = headerTemplate != null && Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1 ? 
				headerTemplate.replace("GCAL_DETAILS", waitText)
			:	"";
			setTitle(this.day.getDate());
			onContentLoaded();
			loadHtml(content);
			return true;
		}
		return false;
	}
	
	/**
	 * builds the whole table in a fixed row order, stores it in content and returns it; the header
	 * must contain GCAL_DETAILS for the table to appear. One page is built at a time, so after
	 * quick day steps the page of the last step is built last and replaces the others.
	 */
	@Override @SuppressWarnings("all")
	public final synchronized String getBackgroundContent() {
		// 4096 is only the initial capacity; the builder grows as rows are added.
		StringBuilder b = new StringBuilder(4096);
		// The day's calendar for the place, passed to every GCalDayUtils call below; it is cloned
		// before any field is changed.
		Calendar calendar = place.getCalendar(day);
		Locale locale = config.getLocale();
		IGCalSunrise sunrise = day.getSunrise();
		boolean paksa = sunrise.isPaksaKrsna();
		String tithiName = sunrise.getTithiName();
		LocaleResources resources = getLocaleResources();

		String value = null; 
		String vaar = null;
		vaar = day.getDayWeek();
		// From here on, day is the date string, and the field is reached through this.day.
		String day = this.day.getDate();
		String masaName = this.day.getMasaName();
		String masaLine = ""; 
		// A resource id of 0 means MasaNames does not know the name; the untranslated name and an
		// empty short line are then kept.
		int masaId = MasaNames.masaResource(masaName);
		int masaCodeId = MasaNames.masaShortResource(masaName);
		if (masaId != 0)
			masaName = resources.getString(masaId);
		if (masaCodeId != 0)
			masaLine = resources.getString(masaCodeId);
		// getMasaYear must contain a space, because year[1], the second token, is used below; a
		// value without one throws ArrayIndexOutOfBoundsException.
		String[] year = this.day.getMasaYear().split(" ");
		
		openTable(b, 55);
		if (event == null) {
			// The first row pairs the place name with the day's date, or with the event's
			// minute-precision time when an event was passed.
			appendRow(b, this.place.getName(), day);
		} else {
			int[] date = event.getDate();
			value = String.format(
				Locale.US, "%4d-%02d-%02d %02d:%02d", 
				date[0], date[1], date[2], date[3], date[4]
			);
			appendRow(b, this.place.getName(), value);
		}
		int valvirioId = R.string.valvirioTitle;
		String valvirioBlock = resources.getString(valvirioId);
		value = valvirioBlock + " " + year[1];
		String link = localizedUrl("valvirio.html", value);
		appendLinkRow(b, valvirioBlock, year[1], link);
		value = masaName + " - " + masaLine; 
		link = localizedUrl("masa.html", value);
		appendLinkRow(b, masaName, masaLine, link);
		
		appendRow(b, "", "");
		
		String moonRiseSet = resources.getString(R.string.moonRiseSetTitle); 
		appendRow(b, 
			moonRiseSet, String.format("%s - %s", this.day.getMoonRiseHM(), this.day.getMoonSetHM()));
		DayState ds = new DayState(this.day, null);
		// evaluate fills ds; the eclipse rows appear only when it returns non-null and the angles
		// are set.
		if (getCalendarStore().chandraGrahan.evaluate(ds) != null && ds.getAngles() != null) {
			double[] eclipse = ds.getAngles();
			// totality first, then the partial and the penumbral phase
			double start = eclipse[4];
			double finish = eclipse[5];
			int totalT = R.string.chandra_grahan_total;
			value = "__:__";
			// A start of 0 marks a missing phase, so the choice falls from total (4, 5) to partial
			// (2, 3) to penumbral (6, 7). For example, a partial eclipse has eclipse[4] == 0 and
			// shows eclipse[2] to eclipse[3] under the partial title.
			if (start == 0) {
				totalT = R.string.chandra_grahan_partial;
				start = eclipse[2];
				finish = eclipse[3];
			}
			if (start == 0) {
				totalT = R.string.chandra_grahan_penumbral;
				start = eclipse[6];
				finish = eclipse[7];
			}
			// If every phase start is 0, the range keeps the __:__ placeholder; the end falls back
			// to __:__ on its own.
			if (start != 0) {
				int[] lunarEclipse = TimeUtil.toDateParts(start, this.day.getTmzNow());
				value = String.format(locale, "%02d:%02d", lunarEclipse[3], lunarEclipse[4]);
			}
			value += " - ";
			if (finish != 0) {
				int[] end = TimeUtil.toDateParts(finish, this.day.getTmzNow());
				value += String.format(locale, "%02d:%02d", end[3], end[4]);
			} else {
				value += "__:__";
			}
			// When eclipse[0] is 0, neither eclipse row is written, even if a phase range was
			// found.
			if (eclipse[0] != 0) {
				appendRow(b, resources.getString(totalT), value);
				value = TimeUtil.formatTime(eclipse[0], "%4d-%02d-%02d %02d:%02d", this.day.getTmzNow());
				appendRow(b, resources.getString(R.string.chandra_grahan_max), value);
			}
		}
		appendRow(b, "", "");

		appendRow(b, resources.getString(R.string.sunRiseSetTitle), String.format("%s - %s", sunrise.getTimeHM(), this.day.getSunsetHM()));
		ds = new DayState(this.day, null);
		// Here only the time in element 0 is shown, without the phase ranges used for the lunar
		// rows.
		if (getCalendarStore().suryaGrahan.evaluate(ds) != null && ds.getAngles() != null) {
			double[] eclipse = ds.getAngles();
			value = TimeUtil.formatTime(eclipse[0], "%4d-%02d-%02d %02d:%02d", this.day.getTmzNow());
			appendRow(b, resources.getString(R.string.surya_grahan_max), value);
		}
		appendRow(b, resources.getString(R.string.noonTitle), this.day.getNoonHM());
		appendRow(b, "", "");

		//---------------------------------------------------------------
		value = this.day.getArunodaya();
		// getArunodaya must return at least eight characters, with two-digit hour, minute and
		// second at offsets 0, 3 and 6, as in 04:12:30; the fourth slot is filled below.
		int[] arunodaya = {
			NumberUtils.parseIntSafe(value.substring( 0,2)),
			NumberUtils.parseIntSafe(value.substring( 3,5)),
			NumberUtils.parseIntSafe(value.substring( 6,8)),
			0
		};
		//---------------------------------------------------------------
		Calendar cal = (Calendar) calendar.clone();
		// The date is set from this.day on the clone, so the shared calendar stays unchanged for
		// the window calculations below.
		cal.set(Calendar.DAY_OF_MONTH, this.day.getDay()    );
		cal.set(Calendar.MONTH       , this.day.getMonthId());
		cal.set(Calendar.YEAR        , this.day.getYear()   );
		cal.set(Calendar.HOUR_OF_DAY , arunodaya[0]);
		cal.set(Calendar.MILLISECOND , 0);
		cal.set(Calendar.MINUTE      , arunodaya[1]);
		cal.set(Calendar.SECOND      , arunodaya[2]);
		// Reading the fields back gives the values after Calendar has normalised them, and the end
		// is 48 minutes later. For example, 04:12:30 yields 04:12 - 05:00, with seconds dropped
		// from the output.
		arunodaya[0]  = cal.get(Calendar.HOUR_OF_DAY);
		arunodaya[1]  = cal.get(Calendar.MINUTE);
		cal.add(Calendar.MINUTE, 48);
		arunodaya[2]  = cal.get(Calendar.HOUR_OF_DAY);
		arunodaya[3]  = cal.get(Calendar.MINUTE);
		//---------------------------------------------------------------

		int arunaId = R.string.arunodayaTitle;
		String arunodayaBlock  = resources.getString(arunaId);
		value = String.format(locale, "%02d:%02d - %02d:%02d", arunodaya[0], arunodaya[1], arunodaya[2], arunodaya[3]);
		link = localizedUrl("brahma.html", arunodayaBlock);
		appendLinkRow(b, arunodayaBlock, value, link);

		int msandhyaId = R.string.morningSandhyaTitle;
		String msandhyaBlock= resources.getString(msandhyaId);
		// getTimeWindow is given sunrise, noon and sunset in turn, and each result is read as
		// start hour, start minute, end hour, end minute.
		int[] mSandhya = GCalDayUtils.getTimeWindow(calendar, this.day, sunrise.getTime());
		value = String.format(locale, "%02d:%02d - %02d:%02d", mSandhya[0], mSandhya[1], mSandhya[2], mSandhya[3]);
		link = localizedUrl("sandhya_1.html", msandhyaBlock);
		appendLinkRow(b, msandhyaBlock, value, link);

		int amuhuId = R.string.abhijitMuhurtaTitle;
		String amuhuBlock = resources.getString(amuhuId);
		int[] aMuhurta = GCalDayUtils.getTimeWindow(calendar, this.day, this.day.getNoon());
		value = String.format(locale, "%02d:%02d - %02d:%02d", aMuhurta[0], aMuhurta[1], aMuhurta[2], aMuhurta[3]);
		link = localizedUrl("sandhya_2.html", amuhuBlock);
		appendLinkRow(b, amuhuBlock, value, link);

		int esandhyaId = R.string.eveningSandhyaTitle;
		String esandhyaBlock = resources.getString(esandhyaId);
		int[] eSandhya = GCalDayUtils.getTimeWindow(calendar, this.day, this.day.getSunset());
		value = String.format(locale, "%02d:%02d - %02d:%02d", eSandhya[0], eSandhya[1], eSandhya[2], eSandhya[3]);
		link = localizedUrl("sandhya_3.html", esandhyaBlock);
		appendLinkRow(b, esandhyaBlock, value, link);

		appendRow(b, "", "");
		// Three different GCalDayUtils period functions fill the same four-slot layout for the
		// gulika, yama ganda and rahu rows.
		int[] kala = GCalDayUtils.getSunPeriodShifted(calendar, this.day);
		int gulikaId = R.string.gulikaKalamTitle;
		String gulikaBlock = resources.getString(gulikaId);
		value = String.format(locale, "%02d:%02d - %02d:%02d", kala[0], kala[1], kala[2], kala[3]);
		link = localizedUrl("gulika_kala.html", gulikaBlock);
		appendLinkRow(b, gulikaBlock, value, link);

		kala  = GCalDayUtils.getSunPeriodOffset(calendar, this.day);
		int gandamId = R.string.yamaGandamTitle;
		String gandamBlock = resources.getString(gandamId);
		value = String.format(locale, "%02d:%02d - %02d:%02d", kala[0], kala[1], kala[2], kala[3]);
		link = localizedUrl("yama_ganda.html", gandamBlock);
		appendLinkRow(b, gandamBlock, value, link);

		kala  = GCalDayUtils.getSunPeriod(calendar, this.day);
		int rahuKId = R.string.rahuKalamTitle;
		String rahuKBlock = resources.getString(rahuKId);
		value = String.format(locale, "%02d:%02d - %02d:%02d", kala[0], kala[1], kala[2], kala[3]);
		link = localizedUrl("rahu_kala.html", rahuKBlock);
		appendLinkRow(b, rahuKBlock, value, link);

		//---------------------------------------------------------------
		String[] nakt = null;
		String[] yoga = null;
		String tithiStart = null;
		String tithiEnd   = null;
		try {
			// A failure anywhere in this block is logged; any of tithiStart, tithiEnd, nakt and
			// yoga not yet set stays null, and the matching start and end rows are then skipped.
			Map<String, Object> result = Tithi.getTithiTimes(this.place, this.day); 
			// A map with at most one entry is taken to carry no times; otherwise both keys must be
			// present, or toString on the missing value throws and lands in the catch.
			if (result.size()>1) {
				tithiEnd   = result.get("tithiEnds").toString();
				tithiStart = result.get("tithiStarts").toString();
			}
			nakt = Nakshatra.getNakshatraTimes(this.place, this.day); 

			int yogaIndex;
			// Turns the yoga name into a 1-based position among the 27 names; an unknown name
			// gives 0 and skips the time search.
			switch (this.day.getSunrise().getYogaName()) {
				case "Viskumba"   : yogaIndex = 1  ; break;
				case "Priti"      : yogaIndex = 2  ; break;
				case "Ayusmana"   : yogaIndex = 3  ; break;
				case "Saubhagya"  : yogaIndex = 4  ; break;
				case "Sobana"     : yogaIndex = 5  ; break;
				case "Atiganda"   : yogaIndex = 6  ; break;
				case "Sukarma"    : yogaIndex = 7  ; break;
				case "Dhriti"     : yogaIndex = 8  ; break;
				case "Sula"       : yogaIndex = 9  ; break;
				case "Ganda"      : yogaIndex = 10 ; break;
				case "Vriddhi"    : yogaIndex = 11 ; break;
				case "Dhruva"     : yogaIndex = 12 ; break;
				case "Vyagata"    : yogaIndex = 13 ; break;
				case "Harsana"    : yogaIndex = 14 ; break;
				case "Vajra"      : yogaIndex = 15 ; break;
				case "Siddhi"     : yogaIndex = 16 ; break;
				case "Vyatipata"  : yogaIndex = 17 ; break;
				case "Variyana"   : yogaIndex = 18 ; break;
				case "Parigha"    : yogaIndex = 19 ; break;
				case "Siva"       : yogaIndex = 20 ; break;
				case "Siddha"     : yogaIndex = 21 ; break;
				case "Sadhya"     : yogaIndex = 22 ; break;
				case "Subha"      : yogaIndex = 23 ; break;
				case "Sukla"      : yogaIndex = 24 ; break;
				case "Brahma"     : yogaIndex = 25 ; break;
				case "Indra"      : yogaIndex = 26 ; break;
				case "Vaidhriti"  : yogaIndex = 27 ; break;
				default           : yogaIndex = 0  ; break;
			}
			if (yogaIndex != 0) {
				Ephemeris ephemeris = Ephemeris.getInstance();
				// Made 0-based for findYogaTime, so the next yoga is (yogaIndex + 1) % 27;
				// Vaidhriti, at 26, wraps to 0, Viskumba.
				yogaIndex--;
				u sweDate = new u();
				// The fourth argument is 0 minus the day's time zone offset; an offset of 5.5
				// gives -5.5.
				sweDate.a(this.day.getYear(), this.day.getMonth(), this.day.getDay(), 0.0F - this.day.getTmzNow());
				double jd = sweDate.a;
				double latitude  = this.day.getLatitude();
				double longitude = this.day.getLongitude();
				// the yoga ends where the next one starts; search backwards if its start lies after that
				double yogaStart = ephemeris.findYogaTime(jd, yogaIndex, latitude, longitude, false);
				double yogaEnd   = ephemeris.findYogaTime(jd, (yogaIndex + 1) % 27, latitude, longitude, false);
				if (yogaStart > yogaEnd)
					yogaStart = ephemeris.findYogaTime(yogaEnd, yogaIndex, latitude, longitude, true);
				float tmzNow = this.day.getTmzNow();
				// Each end is formatted with the offset TimeUtil reports for the place at that
				// instant rather than the day's single offset.
				yoga = new String[]{
					TimeUtil.formatTime(yogaStart, "%4d-%02d-%02d %02d:%02d",
						TimeUtil.getTimezoneOn(this.place, yogaStart, tmzNow)),
					TimeUtil.formatTime(yogaEnd, "%4d-%02d-%02d %02d:%02d",
						TimeUtil.getTimezoneOn(this.place, yogaEnd, tmzNow))
				};
			}
		} catch (Exception x) {
			getErrorReporter().logError(this, x);
		}
		//---------------------------------------------------------------
		value = sunrise.getNaksatraName();
		// resourceName gives the image and titleId the localized label; a titleId of 0 keeps the
		// raw name.
		String naktImage = Naksatra.resourceName(value);
		String naktName  = value;
		int naktId = Naksatra.titleId(naktName);
		if (naktId != 0) 
			naktName = resources.getString(naktId);
		appendRow(b, "", "");
		int gcNakshatraId = R.string.gcNakshatraImgText;
		String naktHeader   = resources.getString(gcNakshatraId);
		value = naktHeader + " " + naktName;
		link = localizedUrl("nakshatra.html", value);
		// value is reused: first as the title passed to localizedUrl, then replaced by the help
		// URL for the image.
		value = buildHelpUrl(naktImage, value);
		appendDualLinkRow(b, naktHeader, naktName, link, value);
		// Start and end rows appear only when the search returned exactly two strings.
		if (nakt != null && nakt.length == 2) {
			int rStart = R.string.nakshatraStartsTitle;
			int rEnd   = R.string.nakshatraEndsTitle;
			appendRow(b, resources.getString(rStart), nakt[0]);
			appendRow(b, resources.getString(rEnd  ), nakt[1]);
		}
		appendRow(b, "", "");

		//---------------------------------------------------------------
		final int vaarId = R.string.title_activity_vaar;
		String vaarBlock   = resources.getString(vaarId);
		link = localizedUrl("vaar.html", vaarBlock);
		String vaarName = DayDisplay.getVaarName(vaar);
		String vaarImage = DayDisplay.getVaarFileName(vaar);
		// The weekday image is addressed directly under rawResourceBase, not through buildHelpUrl.
		value = rawResourceBase + vaarImage;
		appendDualLinkRow(b, vaarBlock, vaarName, link, value);

		//---------------------------------------------------------------
		int tithiId = TithiResources.getNameResId(tithiName);
		final String tithiImage = TithiResources.getAssetName(tithiName, paksa); 
		String tithiTitle = tithiId != 0 ?
			resources.getString(tithiId)
		:	tithiName;
		// The paksa title is joined to the tithi title with no separator, so any spacing must come
		// from the string resources.
		String pakshaTithiName = (paksa ? resources.getString(R.string.krishnaTitle) : resources.getString(R.string.shuklaTitle)) + tithiTitle;
		appendRow(b, "", "");

		// A ksaya range row is added only when getKsayaFrom is set; getKsayaTo is printed as it
		// is.
		if (this.day.getKsayaFrom() != null) {
			int mTithiKsayaId = R.string.ksayaTitle;
			String mTithiKsayaBlock = resources.getString(mTithiKsayaId);
			value = this.day.getKsayaFrom() + " - " + this.day.getKsayaTo();
			link = localizedUrl("kshaya.html", mTithiKsayaBlock);
			appendLinkRow(b, mTithiKsayaBlock, value, link);
			appendRow(b, "", "");
		}

		link  = null;
		value = this.day.getVriddhi();
		int gcTithiImgNameId = R.string.gcTithiImgName;
		String gcTithiImgName  = resources.getString(gcTithiImgNameId);
		// Only the exact value yes switches the label and link to the vriddhi ones; otherwise the
		// plain tithi help page is linked below.
		if (value!=null && value.equals("yes")) {
			gcTithiImgNameId = R.string.vriddhi_tithi_title;
			gcTithiImgName   = resources.getString(gcTithiImgNameId);
			link = localizedUrl("vriddhi.html", gcTithiImgName);
		}
		value = gcTithiImgName + " " + pakshaTithiName;
		if (link==null)
			link = localizedUrl("tithi.html", value);
		value = buildHelpUrl(tithiImage, value);
		appendDualLinkRow(b, gcTithiImgName, pakshaTithiName, link, value);

		int tithiStartsId = R.string.tithiStartsTitle;
		int tithiEndsId   = R.string.tithiEndsTitle;
		String tithiStartsBlock  = resources.getString(tithiStartsId);
		String tithiEndsBlock    = resources.getString(tithiEndsId);
		// Both times are required; if only one is present, neither row is written.
		if (tithiStart!=null && tithiEnd !=null) {
			appendRow(b, tithiStartsBlock, tithiStart);
			appendRow(b, tithiEndsBlock  , tithiEnd  );
		}
		appendRow(b, "", "");

		//---------------------------------------------------------------
		value = sunrise.getYogaName();
		int mYogaNameId   = 0;
		int mYogaUrlId = 0;
		// Maps the yoga name to its localized name and URL resources; an unmatched name leaves
		// both at 0, so the raw name is shown in a plain row.
		switch (value) {
			case "Priti"      : mYogaUrlId = R.string.urlPriti     ; mYogaNameId = R.string.Priti     ; break;
			case "Ayusmana"   : mYogaUrlId = R.string.urlAyusmana  ; mYogaNameId = R.string.Ayusmana  ; break;
			case "Saubhagya"  : mYogaUrlId = R.string.urlSaubhagya ; mYogaNameId = R.string.Saubhagya ; break;
			case "Sobana"     : mYogaUrlId = R.string.urlSobana    ; mYogaNameId = R.string.Sobana    ; break;
			case "Atiganda"   : mYogaUrlId = R.string.urlAtiganda  ; mYogaNameId = R.string.Atiganda  ; break;
			case "Sukarma"    : mYogaUrlId = R.string.urlSukarma   ; mYogaNameId = R.string.Sukarma   ; break;
			case "Dhriti"     : mYogaUrlId = R.string.urlDhriti    ; mYogaNameId = R.string.Dhriti    ; break;
			case "Sula"       : mYogaUrlId = R.string.urlSula      ; mYogaNameId = R.string.Sula      ; break;
			case "Ganda"      : mYogaUrlId = R.string.urlGanda     ; mYogaNameId = R.string.Ganda     ; break;
			case "Vriddhi"    : mYogaUrlId = R.string.urlVriddhi   ; mYogaNameId = R.string.Vriddhi   ; break;
			case "Dhruva"     : mYogaUrlId = R.string.urlDhruva    ; mYogaNameId = R.string.Dhruva    ; break;
			case "Vyagata"    : mYogaUrlId = R.string.urlVyagata   ; mYogaNameId = R.string.Vyagata   ; break;
			case "Harsana"    : mYogaUrlId = R.string.urlHarsana   ; mYogaNameId = R.string.Harsana   ; break;
			case "Vajra"      : mYogaUrlId = R.string.urlVajra     ; mYogaNameId = R.string.Vajra     ; break;
			case "Siddhi"     : mYogaUrlId = R.string.urlSiddhi    ; mYogaNameId = R.string.Siddhi    ; break;
			case "Viskumba"   : mYogaUrlId = R.string.urlViskumba  ; mYogaNameId = R.string.Viskumba  ; break;
			case "Vyatipata"  : mYogaUrlId = R.string.urlVyatipata ; mYogaNameId = R.string.Vyatipata ; break;
			case "Variyana"   : mYogaUrlId = R.string.urlVariyana  ; mYogaNameId = R.string.Variyana  ; break;
			case "Parigha"    : mYogaUrlId = R.string.urlParigha   ; mYogaNameId = R.string.Parigha   ; break;
			case "Siva"       : mYogaUrlId = R.string.urlSiva      ; mYogaNameId = R.string.Siva      ; break;
			case "Siddha"     : mYogaUrlId = R.string.urlSiddha    ; mYogaNameId = R.string.Siddha    ; break;
			case "Sadhya"     : mYogaUrlId = R.string.urlSadhya    ; mYogaNameId = R.string.Sadhya    ; break;
			case "Subha"      : mYogaUrlId = R.string.urlSubha     ; mYogaNameId = R.string.Subha     ; break;
			case "Sukla"      : mYogaUrlId = R.string.urlSukla     ; mYogaNameId = R.string.Sukla     ; break;
			case "Brahma"     : mYogaUrlId = R.string.urlBrahma    ; mYogaNameId = R.string.Brahma    ; break;
			case "Indra"      : mYogaUrlId = R.string.urlIndra     ; mYogaNameId = R.string.Indra     ; break;
			case "Vaidhriti"  : mYogaUrlId = R.string.urlVaidhriti ; mYogaNameId = R.string.Vaidhriti ; break;
		}
		if (mYogaNameId != 0) {
			value = resources.getString(mYogaNameId);
		}
		int mYogaId   = R.string.yoga_title;
		String mYogaBlock   = resources.getString(mYogaId);
		if (mYogaUrlId != 0) {
			String mYogaUrl = resources.getString(mYogaUrlId);
			String path     = "";
			// The help page paths cover the same 27 names, numbered 01 to 27 in the order used by
			// the index switch above.
			switch (sunrise.getYogaName()) {
				case "Viskumba" :  path = "yoga/01_vishkumbha.html"; break;
				case "Priti"    :  path = "yoga/02_priti.html";      break;
				case "Ayusmana" :  path = "yoga/03_ayushman.html";   break;
				case "Saubhagya":  path = "yoga/04_saubhagya.html";  break;
				case "Sobana"   :  path = "yoga/05_shobhana.html" ;  break;
				case "Atiganda" :  path = "yoga/06_atiganda.html";   break;
				case "Sukarma"  :  path = "yoga/07_sukarma.html";    break;
				case "Dhriti"   :  path = "yoga/08_dhriti.html";     break;
				case "Sula"     :  path = "yoga/09_shula.html";      break;
				case "Ganda"    :  path = "yoga/10_ganda.html";      break;
				case "Vriddhi"  :  path = "yoga/11_vriddhi.html";    break;
				case "Dhruva"   :  path = "yoga/12_dhruva.html";     break;
				case "Vyagata"  :  path = "yoga/13_vyaghata.html";   break;
				case "Harsana"  :  path = "yoga/14_harshana.html";   break;
				case "Vajra"    :  path = "yoga/15_vajra.html" ;     break;
				case "Siddhi"   :  path = "yoga/16_siddhi.html";     break;
				case "Vyatipata":  path = "yoga/17_vyatipata.html";  break;
				case "Variyana" :  path = "yoga/18_variyana.html";   break;
				case "Parigha"  :  path = "yoga/19_parigha.html";    break;
				case "Siva"     :  path = "yoga/20_shiva.html";      break;
				case "Siddha"   :  path = "yoga/21_siddha.html";     break;
				case "Sadhya"   :  path = "yoga/22_sadhya.html";     break;
				case "Subha"    :  path = "yoga/23_shubha.html";     break;
				case "Sukla"    :  path = "yoga/24_shukla.html";     break;
				case "Brahma"   :  path = "yoga/25_brahma.html";     break;
				case "Indra"    :  path = "yoga/26_indra.html";      break;
				case "Vaidhriti":  path = "yoga/27_vaidhriti.html";  break;
			}
			if (org.apache.commons.lang3.StringUtils.isEmpty(path)) {
				appendBlankTargetRow(b, mYogaBlock, value, mYogaUrl);
			} else {
				String nityaTitle = resources.getString(R.string.nityaYogaTitle);
				link = localizedUrl(path, nityaTitle + " " + value);
				appendDualLinkRow(b, mYogaBlock, value, localizedUrl("nitya_yoga.html", nityaTitle), link);
			}
		} else {
			appendRow(b, mYogaBlock, value);
		}
		// The yoga rows reuse the tithi start and end labels.
		if (yoga != null && yoga.length == 2) {
			appendRow(b, tithiStartsBlock, yoga[0]); 
			appendRow(b, tithiEndsBlock, yoga[1]);
		}
		appendRow(b, "", "");

		//---------------------------------------------------------------
		int mKaranaId = R.string.karana_title;
		String mKaranaBlock = resources.getString(mKaranaId);
		// true selects the first karana and false, further down, the second; both come from the
		// tithi name and paksa.
		String karana = Karana.getKaranaName(true, tithiName, paksa);

		int myKaranaId = R.string.karana_1st_title;
		String myKaranaBlock  = resources.getString(myKaranaId);
		value = resources.getString(KaranaNameMapper.karanaResource(karana));
		appendDualLinkRow(b, myKaranaBlock, value, localizedUrl("karana.html", myKaranaBlock), localizedUrl("karana/" + karana + ".html", mKaranaBlock + " " + karana));
		// the first karana ends in the middle of the tithi
		String middle = null;
		FastDateFormat sdf = null;
		// Times are parsed as yyyy-MM-dd HH:mm in the place's zone for the day's DST flag. The
		// midpoint is the mean of the two instants, so 10:00 to 22:00 gives 16:00, and a parse
		// error drops only the midpoint rows.
		if (tithiStart!=null && tithiEnd !=null) {
			sdf = FastDateFormat.getInstance(
				"yyyy-MM-dd HH:mm", place.getTimeZone(this.day.getDst()), Locale.ENGLISH
			);
			try {
				Date tStart = sdf.parse(tithiStart);
				Date tEnd = sdf.parse(tithiEnd);
				long diff = (tStart.getTime() + tEnd.getTime()) / 2;
				middle = sdf.format(diff);
			} catch (Exception x) {
				getErrorReporter().logError(this, x);
			}
			appendRow(b, tithiStartsBlock, tithiStart); 
			if (middle != null)
				appendRow(b, tithiEndsBlock  , middle   );
		}
		appendRow(b, "", "");

		//---------------------------------------------------------------
		karana = Karana.getKaranaName(false, tithiName, paksa);
		myKaranaId = R.string.karana_2nd_title;
		myKaranaBlock  = resources.getString(myKaranaId);
		value = resources.getString(KaranaNameMapper.karanaResource(karana));
		appendDualLinkRow(b, myKaranaBlock, value, localizedUrl("karana.html", myKaranaBlock), localizedUrl("karana/" + karana + ".html", mKaranaBlock + " " + karana));
		// The second karana runs from that midpoint to the tithi end; without a midpoint, only the
		// end row is written.
		if (tithiStart!=null && tithiEnd !=null) {
			if (middle != null)
				appendRow(b, tithiStartsBlock, middle    );
			appendRow(b, tithiEndsBlock  , tithiEnd  );
		}
		appendRow(b, "", "");

		//---------------------------------------------------------------
		value = VedicTimeLinks.buildVedicTimeUrl(place, this.day);
		int vedicTimeId = R.string.VedicTimeDetails;
		String vedicTimeBlock  = resources.getString(vedicTimeId);
		vedicTimeId = R.string.VedicTimeCom;
		String vedicTimeName  = resources.getString(vedicTimeId);
		// The external time link is opened as a blank-target row, not through localizedUrl.
		appendBlankTargetRow(b, vedicTimeBlock, vedicTimeName, value);

		//---------------------------------------------------------------
		String rasiSur = this.day.getSuryaRasi();
		String sankrantiHM = this.day.getSankrantiHM();
		// The sankranti row is added only when both the solar rasi and its time are known.
		if (rasiSur != null && sankrantiHM != null) {
			appendRow(b, "", "");
			int suryaRasiTitleId = Rasi.titleId(rasiSur);
			String suryaRasiBlock  = resources.getString(suryaRasiTitleId);
			value = resources.getString(R.string.prefixSankranti) + sankrantiHM;
			appendBlankTargetRow(b, suryaRasiBlock, value, localizedUrl("sankranti.html", value));
		}

		closeTable(b);
		// headerTemplate must not be null here; the finished table replaces GCAL_DETAILS and is
		// both stored in content and returned.
		return this.content = headerTemplate.replace("GCAL_DETAILS", b.toString());
	}
	
	@Override public final boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.next_details, menu);
		if (this.day != null) {
			// The eclipse actions are made visible only for tithi indices 1, 15, 16 and 30, the
			// same set shiftEclipse searches from; on other days they keep the visibility the menu
			// resource gives them.
			byte tithi = this.day.getSunrise().getTithiIndex();
			if (tithi==1 || 15==tithi || tithi==16 || 30==tithi) {
				menu.findItem(R.id.menuActionPrevEclipse).setVisible(true);
				menu.findItem(R.id.menuActionNextEclipse).setVisible(true);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override protected final void onDestroy() {
		// Dropping these references lets the day, place and built page be collected once the
		// activity is gone.
		place = null;
		event = null;
		day = null;
		headerTemplate = null;
		content = null;
		super.onDestroy();
	}

	@Override public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuActionLagnaDayDetails:
				// Opens the lagna details for the same place and day; the event and widget index
				// are not passed on.
				Intent intent = new Intent(this, GCalLagnasWebActivity.class);
				intent.putExtra(gcalPlaceKey  , this.place);
				intent.putExtra(gcalDayKey    , this.day  );
				startActivity(intent);
				return true;

			case R.id.menuActionPrevDayDetails:
				return shiftDay(false);

			case R.id.menuActionNextDayDetails:
				return shiftDay(true);

			case R.id.menuActionPrevEclipse:
				return shiftEclipse(false);

			case R.id.menuActionNextEclipse:
				return shiftEclipse(true);

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override protected final void onStop() {
		// When opened with a widget index, the activity finishes as soon as it stops, instead of
		// staying in the back stack.
		if (index != null) {
			finish();
		}
		super.onStop();
	}
}
