/*
 * Runs GCalManager's month calendar and celebration query for fixed places and compares the days,
 * tithis, masas, fasts and sun times with known dates. Each test asks the GCalManager singleton
 * for a calendar by place, year, month and day count. It then walks the returned IGCalDay list,
 * where index i is day i+1 of the month. The places are the small Place class below, whose zone
 * and dst strings are passed on as given. A last test feeds getDaysInMonth a proxy place whose
 * calendar is set to 31 January.
 */
package org.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.valvirio.api.IMyGCalEvent;
import org.valvirio.api.IMyGCalPlace;

/**
 * The month calendar and the celebration query through GCalManager and the native stand-in
 * (stubs/gcal), checked against published astronomical facts.
 */
@RunWith(RobolectricTestRunner.class)
public class GCalManagerTest {

	private static final IMyGCalPlace LONDON = new Place("London", "51.5074", "-0.1278", "UTC+00:00", "3x0x5x0x10x0x5x0");
	private static final IMyGCalPlace MAYAPUR = new Place("Mayapur", "23.42", "88.39", "UTC+05:30", "0x0x0x0x0x0x0x0");

	@Test
	public void londonMidsummerSunriseIsThePublishedOne() {
		final List<IGCalDay> days = GCalManager.getInstance().getMonthCalendar(LONDON, 2024, 6, 30).getDays();
		assertEquals(30, days.size());
		// Index 20 is 21 June; the date string is checked before the times are compared.
		final IGCalDay midsummer = days.get(20);
		assertEquals("2024-06-21", midsummer.getDate());
		// London's dst rule is in effect on this day, so getDst gives 1 and the published times
		// are in summer time.
		assertEquals(1, midsummer.getDst());
		// Published for London on 21 June 2024: sunrise 04:43 and sunset 21:21 BST.
		assertNear("04:43", midsummer.getSunrise().getTime());
		assertNear("21:21", midsummer.getSunset());
		// Every fasting day must be an Ekadasi and the following day must carry a parana start;
		// June 2024 must hold exactly two such fasts.
		int fasts = 0;
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).isFasting()) {
				fasts++;
				assertTrue(days.get(i).getFastingName().endsWith(" Ekadasi"));
				assertNotNull(days.get(i + 1).getParanaFrom());
			}
		}
		assertEquals(2, fasts);
	}

	@Test
	public void mayapurTithisFollowTheMoon() {
		final List<IGCalDay> days = GCalManager.getInstance().getMonthCalendar(MAYAPUR, 2024, 3, 31).getDays();
		assertEquals(31, days.size());
		// New moon 10 March 2024 09:00 UT and full moon 25 March 2024 07:00 UT, both after sunrise in India.
		assertEquals(15, days.get(9).getSunrise().getTithiIndex());
		assertEquals(30, days.get(24).getSunrise().getTithiIndex());
		// Day 26 follows the full moon and starts a new masa, since masas here end at the Purnima,
		// as the December test also shows.
		assertTrue(days.get(25).isMasaStart());
		for (int i = 1; i < days.size(); i++) {
			// The difference is taken modulo 30 so that wrapping past the end of the cycle counts
			// forward: from 29 to 1 gives (1 - 29 + 30) % 30 = 2, and from 30 to 1 gives 1. A step
			// of 2 allows one tithi that holds at no sunrise, and 0 allows one tithi held over two
			// sunrises.
			final int step = (days.get(i).getSunrise().getTithiIndex() - days.get(i - 1).getSunrise().getTithiIndex() + 30) % 30;
			assertTrue("tithi step " + step + " on day " + (i + 1), step <= 2);
		}
		// The days lengthen towards the equinox: sunrise moves earlier through March.
		assertTrue(days.get(30).getSunrise().getTime().compareTo(days.get(0).getSunrise().getTime()) < 0);
	}

	@Test
	public void gauraPurnimaFallsOnThePhalgunaFullMoonOncePerYear() {
		// Govinda masa, Gaura paksa, Purnima; first year 2023, so the query asks for 2023 to 2025.
		final IGCelebration purnima = GCalManager.getInstance().getCelebration(MAYAPUR, new Event(2023, 3, 7, 11, 1, 15), 2024, false, false, false, false, -1);
		// Full moons of 7 March 2023 12:40 UT, 25 March 2024 07:00 UT and 14 March 2025 06:55 UT.
		final int[][] expected = { { 2023, 3, 7 }, { 2024, 3, 25 }, { 2025, 3, 14 } };
		final List<IGCalEvent> events = purnima.getEvents();
		// The query must give one event for each year of the three-year span, in date order.
		assertEquals(expected.length, events.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], events.get(i).getYear());
			assertEquals(expected[i][1], events.get(i).getMonth());
			assertEquals(expected[i][2], events.get(i).getDay());
		}
	}

	@Test
	public void masasAreNamedByTheSunAtTheirNewMoonAndTheAdhikaMonthRunsFromNewMoonToNewMoon() {
		// New moon of 9 December 2026 with the sun in Vrscika: Kesava, which ends at the Purnima of the 24th.
		final List<IGCalDay> december = GCalManager.getInstance().getMonthCalendar(MAYAPUR, 2026, 12, 31).getDays();
		// Index 23 is 24 December, the last day of Kesava; the 25th already belongs to Narayana.
		assertTrue(december.get(23).isMasaEnd());
		assertEquals("Kesava Masa", december.get(23).getMasaName());
		assertEquals("Narayana Masa", december.get(24).getMasaName());
		// New moons of 16 May and 15 June 2026 both with the sun in Vrsabha: the adhika month between them.
		final List<String> fasts = new ArrayList<>();
		for (int month = 5; month <= 6; month++) {
			// Both months are asked for 30 days, so 31 May is never scanned; fasts are collected
			// in date order across the two months.
			for (IGCalDay day : GCalManager.getInstance().getMonthCalendar(MAYAPUR, 2026, month, 30).getDays()) {
				if (day.isFasting()) {
					fasts.add(day.getDate() + " " + day.getFastingName() + " " + day.getMasaName());
				}
			}
		}
		// The fasts of 27 May and 11 June fall between the new moons of 16 May and 15 June and
		// carry the adhika name, while those on either side are in Trivikrama.
		assertEquals(List.of("2026-05-13 Apara Ekadasi Trivikrama Masa", "2026-05-27 Padmini Ekadasi Purusottama-adhika Masa",
			"2026-06-11 Parama Ekadasi Purusottama-adhika Masa", "2026-06-25 Pandava Nirjala Ekadasi Trivikrama Masa"), fasts);
	}

	/** A month's length holds on any day: on 31 January, February 2023 still has 28 days. */
	@Test
	public void monthLengthDoesNotDependOnTodaysDate() {
		// The handler returns this Calendar for every method, so getDaysInMonth may call only the
		// Calendar-returning methods; any other call would fail with ClassCastException.
		final IMyGCalPlace onThe31st = (IMyGCalPlace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMyGCalPlace.class }, (proxy, method, args) -> {
			final Calendar now = Calendar.getInstance();
			now.set(2023, Calendar.JANUARY, 31);
			return now;
		});
		// A lenient Calendar set to 31 January and then moved to February rolls over to 3 March,
		// so a count taken that way would not give 28.
		assertEquals(28, GCalManager.getDaysInMonth(2023, 2, onThe31st));
	}

	private static void assertNear(final String expectedHM, final String actualHMS) {
		// Each time becomes minutes since midnight and seconds are ignored: "04:43" gives 283, and
		// an actual "04:45:50" gives 285, within the two minutes allowed.
		final int expected = Integer.parseInt(expectedHM.substring(0, 2)) * 60 + Integer.parseInt(expectedHM.substring(3, 5));
		final int actual = Integer.parseInt(actualHMS.substring(0, 2)) * 60 + Integer.parseInt(actualHMS.substring(3, 5));
		assertTrue(actualHMS + " is not within two minutes of " + expectedHM, Math.abs(expected - actual) <= 2);
	}

	/** A place as the place form keeps it; without a code, so nothing is cached. */
	private static final class Place implements IMyGCalPlace {
		private final String name, latitude, longitude, timeZone, dst;

		Place(final String name, final String latitude, final String longitude, final String timeZone, final String dst) {
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.timeZone = timeZone;
			this.dst = dst;
		}

		/**
		 * These ignore their arguments: the calendars hold the current moment and the zone is the
		 * JVM default, whatever day or offset is asked for.
		 */
		@Override public Calendar getCalendar(final IGCalDay day) { return Calendar.getInstance(); }
		@Override public Calendar getCalendarNow(final int timezoneNow) { return Calendar.getInstance(); }
		@Override public String getCode() { return null; }
		@Override public String getDst() { return dst; }
		@Override public String getLatitude() { return latitude; }
		@Override public String getLongitude() { return longitude; }
		@Override public String getName() { return name; }
		@Override public String getTimeZone() { return timeZone; }
		@Override public TimeZone getTimeZone(final int day) { return TimeZone.getDefault(); }
		@Override public String getTimeZoneID() { return null; }
	}

	/** An own event: its date and the masa, paksa and tithi it recurs on. */
	private static final class Event implements IMyGCalEvent {
		/**
		 * getDate hands out this array itself, not a copy.
		 */
		private final int[] date;
		private final byte masa, paksa, tithi;

		Event(final int year, final int month, final int day, final int masa, final int paksa, final int tithi) {
			this.date = new int[] { year, month, day };
			// The byte casts keep the small masa, paksa and tithi numbers used here (11, 1, 15)
			// unchanged.
			this.masa = (byte) masa;
			this.paksa = (byte) paksa;
			this.tithi = (byte) tithi;
		}

		@Override public String getCode() { return null; }
		@Override public int getColor() { return 0; }
		@Override public int[] getDate() { return date; }
		@Override public byte getMasa() { return masa; }
		@Override public String getName() { return "Gaura Purnima"; }
		@Override public byte getPaksa() { return paksa; }
		@Override public String getText() { return null; }
		@Override public byte getTithi() { return tithi; }
	}
}
