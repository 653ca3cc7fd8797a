/*
 * A singleton holding the selected place, month (1 to 12), year and day, which builds month
 * calendars through GCalManager. The static helpers take an explicit place. The instance methods
 * use the stored place, so it must be set first: getSelected and getCurrent return null without
 * it, and getDaysInMonth returns 31. parseMonthYear turns text into a year and month, falling back
 * to the place's current month on failure. The cache methods clear a place's cache directory or
 * the storage caches.
 */
package org.aldedex.ekadasi.gcal.image;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.valvirio.GCalManager;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalendar;
import org.aldedex.app.AldedexApplication;
import org.aldedex.api.util.HashUtils;
import org.aldedex.ekadasi.DefaultEphemerisConfig;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.place.IMyPlace;

/** Selected place and month, with month calendars built for them. */
public final class MonthCalendar extends DefaultEphemerisConfig implements IntentKeys {

	 private static final MonthCalendar instance = new MonthCalendar();

	public IMyPlace place;
	
	/** 1-12 */
	public int month;
	public int year;
	public int day = -1;
	
	private MonthCalendar() { }
	
	public static IGCalDay getDay(int year, int month, int day, IMyPlace place) {
			
		IGCalendar coll = getCalendarFor(year, month, place);
		
		List<IGCalDay> collection = coll.getDays();
        // The day is 1-based. A day beyond the list size gives null; for example, day 31 in a
        // 30-day list returns null.
        return collection.size() >= day? collection.get(day-1) : null;
	}
	
	public static IGCalendar getCalendarFor(int year, int month, IMyPlace place) {
		// The day count comes from GCalManager, while the instance path uses this class's own
		// getDaysInMonth.
		int days = GCalManager.getDaysInMonth(year, month, place);
		return GCalManager.getInstance().getMonthCalendar(place, year, month, days);		
	}
	
	public static IGCalendar getCalendarNow(IMyPlace place) {
		if(place == null)
			return null;
		Calendar calendar = place.getCalendarNow(0);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int month = calendar.get(Calendar.MONTH)+1;
		return getCalendarFor(calendar.get(Calendar.YEAR), month, place);
	}
	
	public static final MonthCalendar getInstance() {
		return instance;
	}

	public final IGCalendar getMonthCalendar(int year, int month) {
		int days = this.getDaysInMonth(year, month);
		return GCalManager.getInstance().getMonthCalendar(place, year, month, days);
	}

	/**
	 * Identify month and year from the given text.
	 *
	 * @return array of length 2, containing year and month values
	 */
	public final int[] parseMonthYear(String data) {
		return parseMonthYearAt(data, place);
	}

	/**
	 * Identify month and year from the given text.
	 *
	 * @return array of length 2, containing year and month values
	 */
	public final int[] parseMonthYearAt(String data, IMyPlace place) {
		
		String query;
		// Text that starts with a letter or digit gets a leading "+". Empty text throws here,
		// before the try, so that error is not caught.
		if(Character.isLetterOrDigit(data.charAt(0)))
			query = "+" + data;
		else
			query = data;
        ArrayList<String> arguments = new ArrayList<String>(4);
        String[] parts = HashUtils.splitOnLastSeparator(arguments, query);
		try {
			String monthStr = parts[1];
			// A leading "+" is dropped from each part. The month is made non-negative, so "-3"
			// gives 3, but the year keeps its sign.
			int offset = monthStr.charAt(0)=='+'? 1: 0;
			int month = Math.abs(Integer.parseInt(monthStr.substring(offset)));
			String yearStr = parts[2];
			offset = yearStr.charAt(0)=='+'? 1: 0;
			int year = Integer.parseInt(yearStr.substring(offset));
			return new int[] { year, month };
		}
		catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
			// Any parse failure is logged and gives the place's current year and month; this
			// fallback needs a non-null place.
			Calendar calendar = place.getCalendarNow(0);
			int month = calendar.get(Calendar.MONTH)+1;
			return new int[] { calendar.get(Calendar.YEAR), month };
		}
	}
	
	/** Number of days of month  */
	public final int getDaysInMonth(int year, int month) {
		if(place == null)
			return 31;
		Calendar calendar = place.getCalendarNow(0);
		// The 1st, so that today's 29th-31st does not roll a shorter month into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.YEAR, year);		
		// The actual maximum reflects leap years; month 2 gives 29 in a leap year and 28
		// otherwise.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);		
	}

	/**
	 * Deletes the whole cache subdirectory named by the place code. The method is synchronized on
	 * the singleton, and failures are only logged.
	 */
	public final synchronized void clearCache(IMyPlace place) {
		File cacheDir = AldedexApplication.getInstance().getAppDirectories().getCacheDirectory();
		File cacheFiles = new File(cacheDir + File.separator + place.getCode());
		try {
			FileUtils.deleteDirectory(cacheFiles);
		}
		catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

	public final IGCalendar getSelected() {
		if(place == null)
			return null;
		return getMonthCalendar(year, month);
	}

	public final IGCalendar getCurrent() {
		if(place == null)
			return null;
		Calendar todayCal = place.getCalendarNow(0);
		
		// Overwrites the selected month and year with today's, so a later getSelected also returns
		// the current month.
		month = todayCal.get(Calendar.MONTH) + 1;
		year = todayCal.get(Calendar.YEAR);
		return getMonthCalendar(year, month);
	}

	public final void clearCaches() {
		try {
			// If clearing the calendar cache throws, the celebration cache is left as it is.
			EkadasiApp.getStorage().getCalendarCache().clear();
			EkadasiApp.getStorage().getCelebrationCache().clear();
		}
		catch(Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

}
