/*
 * Checks the Ephemeris singleton against published moon phases, eclipse contacts and Saturn
 * ingresses, with every time given as a Julian day in UT through utc. A setup step first waits for
 * the ephemeris files the app copies in the background. The tests compare results within one or
 * two minutes, or within one day for the slow Saturn ingresses. They also check the order of the
 * twelve ascendant changes over one local day.
 */
package org.aldedex.api.eph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Map;

import org.aldedex.api.eph.shani.IMyShaniPeriod;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/**
 * Ephemeris over the Swiss Ephemeris stand-in (stubs/src/main/java/swisseph and Debian's libswe),
 * checked against published almanac and eclipse times (UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class EphemerisTest {

	/**
	 * One minute as a fraction of a day, the unit of Julian days; 43 * MINUTE / 60 is 43 seconds.
	 */
	private static final double MINUTE = 1.0 / 1440;

	/**
	 * The app copies the ephemeris files in the background when it starts (Ephemeris.onAttach), and
	 * the synchronous check only asks whether the files are readable: wait until the copies are whole
	 * (the build takes them from swe-basic-data).
	 */
	@Before
	public void waitForTheEphemerisFiles() throws InterruptedException {
		for (String name : new String[] { "semo_18.se1", "sepl_18.se1" }) {
			File copy = new File(Ephemeris.getEphemerisDir(), name);
			// A missing reference file has length 0, so no wait happens for it.
			long size = new File("/usr/share/libswe/ephe", name).length();
			// At most 3000 waits of 10 ms, about 30 seconds per file, before the tests run anyway.
			for (int i = 0; i < 3000 && copy.length() < size; i++) {
				Thread.sleep(10);
			}
		}
	}

	@Test
	public void tithiBoundariesAreThePublishedMoonPhases() {
		Ephemeris eph = Ephemeris.getInstance();
		double from = utc(2024, 4, 5, 0, 0);
		// New moon 8 April 2024 18:21 UT, the one before 10 March 2024 09:00 UT, full moon 23 April 2024 23:49 UT.
		assertEquals(utc(2024, 4, 8, 18, 21), eph.nextTithiTransit(from, 0, 22.57, 88.36, false), 2 * MINUTE);
		// With the last flag true, the same new-moon boundary is searched before from instead of
		// after it.
		assertEquals(utc(2024, 3, 10, 9, 0), eph.nextTithiTransit(from, 0, 22.57, 88.36, true), 2 * MINUTE);
		// Index 15 asks for the next full-moon boundary from the same start.
		assertEquals(utc(2024, 4, 23, 23, 49), eph.nextTithiTransit(from, 15, 22.57, 88.36, false), 2 * MINUTE);
	}

	@Test
	public void eclipsesAreThePublishedOnes() {
		Ephemeris eph = Ephemeris.getInstance();
		// Total solar eclipse of 8 April 2024, seen from Dallas: totality 18:40:43 to 18:44:35 UT.
		double[] solar = eph.eclipseInfo(utc(2024, 4, 1, 0, 0), 32.78, -96.80, false);
		assertNotNull(solar);
		// Elements 2 and 3 of eclipseInfo are checked as the start and end of totality, within one
		// minute.
		assertEquals(utc(2024, 4, 8, 18, 40) + 43 * MINUTE / 60, solar[2], MINUTE);
		assertEquals(utc(2024, 4, 8, 18, 44) + 35 * MINUTE / 60, solar[3], MINUTE);
		// Total lunar eclipse of 14 March 2025, seen from New York: totality 06:26 to 07:31 UT, greatest 06:59 UT.
		double[] lunar = eph.eclipseSummary(utc(2025, 3, 1, 0, 0), 40.71, -74.01, false);
		assertNotNull(lunar);
		assertEquals(utc(2025, 3, 14, 6, 26), lunar[4], MINUTE);
		assertEquals(utc(2025, 3, 14, 7, 31), lunar[5], MINUTE);
		// For eclipseSummary, element 0 is checked as the greatest phase and elements 4 and 5 as
		// totality.
		assertEquals(utc(2025, 3, 14, 6, 59), lunar[0], MINUTE);
	}

	@Test
	public void lagnasFollowEachOtherThroughTheDay() {
		float tz = 5.5f;
		// Gives local midnight in UT: 5.5 / 24 is about 0.229 day, so the window opens 5 h 30 min
		// before UT midnight and lasts one day.
		double midnight = utc(2024, 1, 15, 0, 0) - tz / 24;
		Map<Double, Byte> lagnas = Ephemeris.getInstance().sankrantiTimes(new int[]{2024, 1, 15}, tz, 22.57, 88.36);
		// The ascendant passes every sign once a (sidereal) day, in the order of the zodiac.
		assertEquals(12, lagnas.size());
		int previous = 0;
		for (Map.Entry<Double, Byte> e : lagnas.entrySet()) {
			assertTrue(e.getKey() > midnight && e.getKey() < midnight + 1);
			// Signs run from 1 to 12 and wrap, since after 12 the expression 12 % 12 + 1 gives 1.
			// The first entry is not checked, and the test relies on the map iterating in time
			// order.
			assertTrue(previous == 0 || e.getValue() == previous % 12 + 1);
			previous = e.getValue();
		}
	}

	@Test
	public void sadeSatiOfACapricornMoonIsSaturnsPublishedIngresses() {
		// Mauni Amavasya: new moon of 8 February 2016, 14:39 UT, with Sun and Moon in (sidereal) Capricorn.
		int[] dt = {2016, 2, 8, 20, 9};
		// Local 20:09 at UTC+05:30 is 14:39 UT, the time of the new moon.
		MyChandra chandra = Ephemeris.getInstance().calculateChart(dt, dayIn(5.5f), 28.61f, 77.21f);
		assertNotNull(chandra);
		assertEquals(10, chandra.getRashi());
		ArrayList<IMyShaniPeriod> periods = Ephemeris.getInstance().sadeSatiPeriods(chandra).getPeriods();
		// Saturn (Lahiri) enters Sagittarius for good on 26 October 2017, Capricorn 24 January 2020,
		// Aquarius 29 April 2022, back into Capricorn 12 July 2022, Aquarius again 17 January 2023,
		// and leaves it for Pisces on 29 March 2025. Its short stay in Sagittarius from 26 January
		// to 20 June 2017 is dropped by the retrograde filter.
		double[] published = {
			utc(2017, 10, 26, 12, 0), utc(2020, 1, 24, 12, 0), utc(2022, 4, 29, 12, 0),
			utc(2022, 7, 12, 12, 0), utc(2023, 1, 17, 12, 0), utc(2025, 3, 29, 12, 0)
		};
		assertTrue(periods.size() > published.length);
		for (int i = 0; i < published.length; i++) {
			// Ingress times only need to agree within one day.
			assertEquals(published[i], periods.get(i).getJulDate(), 1.0);
		}
		// The period after the listed ones must lie far beyond them, so no extra period falls in
		// between.
		assertTrue(periods.get(published.length).getJulDate() > utc(2040, 1, 1, 0, 0));
	}

	private static double utc(int year, int month, int day, int hour, int minute) {
		// Epoch second 0 maps to Julian day 2440587.5, and each further 86400 seconds adds 1.0.
		return LocalDateTime.of(year, month, day, hour, minute).toEpochSecond(ZoneOffset.UTC) / 86400.0 + 2440587.5;
	}

	/** A day of which calculateChart reads only the time zone. */
	private static IGCalDay dayIn(float timezone) {
		// The proxy answers getTmzNow with the offset and every other method with null, so any
		// other method with a primitive result throws when its null is unboxed.
		return (IGCalDay) Proxy.newProxyInstance(IGCalDay.class.getClassLoader(), new Class<?>[]{IGCalDay.class},
				(proxy, method, args) -> "getTmzNow".equals(method.getName()) ? timezone : null);
	}
}
