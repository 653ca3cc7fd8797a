/*
 * Robolectric test of the lagna page opened from a day page's menu. It checks the twelve rows in
 * the page's HTML for sign order and rising start times, then opens the page with no extras and
 * checks it is blank with the plain title.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lagna page of a day (job 10). */
@RunWith(RobolectricTestRunner.class)
public class GCalLagnasWebActivityTest {

	/**
	 * The day page's Lagna item opens the twelve ascendants of the day, one after the other in
	 * zodiac order, each linked to its rashi page; opened without a day the page stays blank.
	 */
	@Test
	public void theDayPageOpensTheTwelveLagnasOfTheDay() throws Exception {
		DayPages.settle();
		final Activity day = DayPages.dayPage(DayPages.march2024(25));
		shadowOf(day).clickMenuItem(R.id.menuActionLagnaDayDetails);
		final Activity page = DayPages.open(shadowOf(day).getNextStartedActivity());
		assertEquals("Mayapur: 2024-03-25 Monday", page.getTitle().toString());

		// The zodiac is written out twice, so a run of twelve signs that starts at any sign and
		// wraps past mina is still a substring.
		final String order = "mesa vrsabha mithuna karka simha kanya tula vrscika dhanus makara kumbha mina mesa vrsabha mithuna karka simha kanya tula vrscika dhanus makara kumbha mina";
		// Each match captures the sign from its rashi image link and the start time in hh:mm:ss.
		final Matcher row = Pattern.compile("raw/rasi_(\\w+)\">\\w+</a></b></td><td align=\"center\"> </td><td align=\"left\">(\\d\\d:\\d\\d:\\d\\d)").matcher(DayPages.html(page));
		final StringBuilder signs = new StringBuilder();
		String time = "";
		int rows = 0;
		while (row.find()) {
			signs.append(row.group(1)).append(' ');
			// Fixed-width hh:mm:ss strings compare in time order. The first row is compared with
			// the empty string, which every time exceeds, so the times must strictly increase.
			assertTrue(row.group(2).compareTo(time) > 0);
			time = row.group(2);
			rows++;
		}
		assertEquals(12, rows);
		assertTrue(signs.toString(), order.contains(signs.toString().trim()));

		// An intent with no extras gives empty HTML and just "Lagna" as the title.
		final Activity blank = DayPages.open(new Intent().setClassName("org.aldedex.ekadasi", GCalLagnasWebActivity.class.getName()));
		assertEquals("", DayPages.html(blank));
		assertEquals("Lagna", blank.getTitle().toString());
	}
}
