/*
 * Robolectric tests of the panchang web page for a day, opened through DayPages helpers and
 * checked on the HTML the WebView holds. The first test steps through the menu by day and by
 * eclipse, calling DayPages.settle() after each click before reading the title. The second builds
 * the page for days around new and full moon and compares the eclipse items with the sunrise
 * tithi. The third follows three explanation links through the page's WebViewClient into the asset
 * reader.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.AssetWebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/** The panchang page of a day (job 9). */
@RunWith(RobolectricTestRunner.class)
public class GCalDetailsWebActivityTest {

	/**
	 * The day screen of Gaura Purnima (25 March 2024) opens the panchang page; its menu steps
	 * to the next and previous day and, on a full moon, to the next eclipse seen at the place: the
	 * total lunar eclipse of 7 September 2025 (greatest 18:11 UT, 23:41 in India).
	 */
	@Test
	public void aDayPageStepsByDayAndByEclipse() throws Exception {
		DayPages.settle();
		final Activity page = DayPages.dayPage(DayPages.march2024(25));
		assertEquals(GCalDetailsWebActivity.class, page.getClass());
		assertEquals("2024-03-25", page.getTitle().toString());
		String html = DayPages.html(page);
		// Each row has three cells: a bold label, a centre cell holding a space, and the value.
		assertTrue(html, html.contains("<b>Mayapur</b></td><td align=\"center\"> </td><td align=\"left\">2024-03-25<"));
		assertTrue(html.contains(">05:35 - 17:49<"));
		// Each row once: the separator rows (two empty cells) too.
		final String blank = "<tr><td align=\"right\"><b></b></td><td align=\"center\"> </td><td align=\"left\"></td></tr>";
		// A separator row is present but never two in a row, so no separator is doubled.
		assertTrue(html.contains(blank));
		assertFalse(html.contains(blank + blank));
		assertTrue(html.contains("<a href=\"android.resource://org.aldedex.ekadasi/raw/shukla_poornima\">"));
		assertTrue(html.contains("<a href=\"android.resource://org.aldedex.ekadasi/raw/vaar_chandravaar\">"));
		assertTrue(html.contains("<b>Panchang online</b></td><td align=\"center\"> </td><td align=\"left\"><a target=\"_blank\" href=\"http://127.0.0.1/vedictimehome\">vedictime.com</a>"));

		// The same activity is reloaded rather than a new one started, so page is read again after
		// settle().
		shadowOf(page).clickMenuItem(R.id.menuActionNextDayDetails);
		DayPages.settle();
		assertEquals("2024-03-26", page.getTitle().toString());
		assertTrue(DayPages.html(page).contains(">2024-03-26<"));
		shadowOf(page).clickMenuItem(R.id.menuActionPrevDayDetails);
		DayPages.settle();
		assertEquals("2024-03-25", page.getTitle().toString());

		shadowOf(page).clickMenuItem(R.id.menuActionNextEclipse);
		DayPages.settle();
		// The next eclipse seen at the place lies more than a year ahead of the starting day.
		assertEquals("2025-09-07", page.getTitle().toString());
		html = DayPages.html(page);
		// The time is in the place's time, UT plus 5:30, so the greatest phase at 18:11 UT reads
		// 23:41.
		assertTrue(html, html.contains("<b>Chandra grahan max</b></td><td align=\"center\"> </td><td align=\"left\">2025-09-07 23:41<"));
		shadowOf(page).clickMenuItem(R.id.menuActionPrevEclipse);
		DayPages.settle();
		// Only the direction is checked. yyyy-MM-dd titles compare as strings in date order.
		assertTrue(page.getTitle().toString().compareTo("2025-09-07") < 0);
	}

	/** The eclipse items show only on the tithis the eclipse search starts from: 1, 15, 16 and 30. */
	@Test
	public void eclipseItemsShowOnNewAndFullMoonOnly() throws Exception {
		DayPages.settle();
		// Days around both new and full moon of the month, so some sunrise tithis are 1, 15, 16 or
		// 30 and others are not.
		final int[] days = { 9, 10, 11, 12, 24, 25, 26, 27 };
		for (final int d : days) {
			final IGCalDay day = DayPages.march2024(d);
			// The page is built by class name with just the two extras, not from the day screen.
			final Activity page = DayPages.open(new Intent().setClassName("org.aldedex.ekadasi", GCalDetailsWebActivity.class.getName())
					.putExtra(IntentKeys.gcalPlaceKey, DayPages.mayapur()).putExtra(IntentKeys.gcalDayKey, day));
			final Menu menu = shadowOf(page).getOptionsMenu();
			final int tithi = day.getSunrise().getTithiIndex();
			final boolean shown = tithi == 1 || tithi == 15 || tithi == 16 || tithi == 30;
			assertEquals("tithi " + tithi, shown, menu.findItem(R.id.menuActionPrevEclipse).isVisible());
			assertEquals("tithi " + tithi, shown, menu.findItem(R.id.menuActionNextEclipse).isVisible());
			assertTrue(menu.findItem(R.id.menuActionNextDayDetails).isVisible());
		}
	}

	/**
	 * The rahu kalam, yoga and first karana rows read as words and link to the app's own
	 * explanation pages, each opening in the asset reader under the name the row shows (issue 19).
	 */
	@Test
	public void rahuKalamYogaAndKaranaOpenTheirOwnPages() throws Exception {
		DayPages.settle();
		final Activity page = DayPages.dayPage(DayPages.march2024(25));
		final WebView view = DayPages.webView(page);
		// Each pattern captures the link in group 1 and the name to compare in group 2. For
		// karana, group 2 is taken from the link's file name, because the link text is "Karana"
		// plus a word. The lazy .*? stops at the first link after the label.
		final String[] rows = {
			"href=\"(asset://en/rahu_kala.html)\">(Rahu kalam)</a>",
			">Yoga</a></b>.*?href=\"(asset://en/yoga/\\d\\d_\\w+.html)\">(\\w+)</a>",
			">First karana</a></b>.*?href=\"(asset://en/karana/(\\w+).html)\">Karana \\w+</a>" };
		for (final String row : rows) {
			final Matcher link = Pattern.compile(row).matcher(DayPages.html(page));
			assertTrue(row, link.find());
			// The client returns true for these asset links and starts the asset reader itself;
			// the next started intent is that reader.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
			final Activity asset = DayPages.open(shadowOf(page).getNextStartedActivity());
			assertEquals(AssetWebActivity.class, asset.getClass());
			assertTrue(asset.getTitle() + " " + row, asset.getTitle().toString().equalsIgnoreCase(link.group(2)));
		}
	}
}
