/*
 * Checks the city search over the bundled city files and the offline time zone lookup for a found
 * city. findCities matches typed text, ignoring case, against the start of lower-case city names
 * and returns at most nine WorldCityInfo hits. A hit is then wrapped in MyWorldCityTz, whose
 * updateLocationTimeZone is given R.raw.cities_zones while no network is active.
 */
package org.aldedex.ekadasi.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import org.aldedex.api.db.WorldCityInfo;
import org.aldedex.api.geo.MyWorldCityTz;
import org.aldedex.ekadasi.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled city files: the prefix search over raw/cities_a..z and the offline time zone of a hit from
 * raw/cities_zones.
 */
@RunWith(RobolectricTestRunner.class)
public class CityFileSelectorTest {

	/**
	 * Robolectric's application context; findCities reads the raw resources through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void findsCitiesByTheStartOfTheirName() {
		// Upper-case input still finds lower-case names, so matching ignores case; "LON" yields
		// exactly london, then longyearbyen.
		final List<WorldCityInfo> lon = new CityFileSelector().findCities("LON", context);
		assertEquals(2, lon.size());
		assertEquals("london", lon.get(0).getLname());
		assertEquals("GB", lon.get(0).getCcode());
		// The delta is zero, so the coordinates must come out exactly as stored in the file.
		assertEquals(51.5083f, lon.get(0).getLat(), 0f);
		assertEquals(-0.1253f, lon.get(0).getLng(), 0f);
		assertEquals("longyearbyen", lon.get(1).getLname());
		// a search stops at nine hits; every hit starts with the typed text
		final List<WorldCityInfo> ma = new CityFileSelector().findCities("ma", context);
		assertEquals(9, ma.size());
		for (final WorldCityInfo city : ma) {
			assertTrue(city.getLname(), city.getLname().startsWith("ma"));
		}
		assertEquals("mayapur", new CityFileSelector().findCities("Mayapur", context).get(0).getLname());
		// no city under x, none for a name not starting with a letter a-z, none for a name that starts no city
		assertTrue(new CityFileSelector().findCities("xanadu", context).isEmpty());
		// A leading digit has no letter file to search, so the result is an empty list rather than
		// an error.
		assertTrue(new CityFileSelector().findCities("1st street", context).isEmpty());
		assertTrue(new CityFileSelector().findCities("londres", context).isEmpty());
	}

	@Test
	public void offlineTheTimeZoneOfAHitComesFromCitiesZones() {
		// With no active network the lookup has to use the raw zone file passed to it below.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// Each row holds the typed name, the expected zone id and the raw offset in seconds: 36000
		// is 10 h for Sydney and 19800 is 5 h 30 for Mayapur.
		final String[][] expected = { { "Sydney", "Australia/Sydney", "36000" }, { "Mayapur", "Asia/Kolkata", "19800" },
				{ "New York", "America/New_York", "-18000" }, { "London", "Europe/London", "0" } };
		for (final String[] city : expected) {
			// Only the first hit is used, so each name must put the intended city first.
			final MyWorldCityTz tz = new MyWorldCityTz(new CityFileSelector().findCities(city[0], context).get(0));
			tz.updateLocationTimeZone(R.raw.cities_zones);
			assertEquals(city[1], tz.getTimeZoneID());
			assertEquals(Integer.parseInt(city[2]), tz.getRawOffset());
		}
	}
}
