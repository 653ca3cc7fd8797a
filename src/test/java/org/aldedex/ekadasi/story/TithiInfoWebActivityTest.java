/*
 * Taps the tithi image on the fasting-day screen and checks that the Tithi page shows the raw file
 * for the day's sunrise tithi and paksha, and that Online opens the tithi site.
 */
package org.aldedex.ekadasi.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.TithiResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/** The tithi page (job 14). */
@RunWith(RobolectricTestRunner.class)
public class TithiInfoWebActivityTest {

	/** The tithi image of a day opens the page of its tithi in its paksha; Online leads to the tithi site. */
	@Test
	public void theTithiImageOpensThePageOfTheDaysTithi() throws Exception {
		final Activity details = StoryPages.fastingDay();
		final IGCalDay day = DayPages.march2024(6);
		details.findViewById(R.id.festTithiImageId).performClick();
		final Activity page = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals("Tithi", page.getTitle().toString());
		// The asset name depends on both the sunrise tithi and whether the paksha is krsna; for
		// this day it is krishna_dashami, which is pinned below so a change in the calendar shows
		// up.
		final String name = TithiResources.getAssetName(day.getSunrise().getTithiName(), day.getSunrise().isPaksaKrsna());
		assertEquals("krishna_dashami", name);
		assertEquals(StoryPages.raw(name), DayPages.html(page));
		shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
		final Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(page.getString(R.string.urlAumTithi), online.getDataString());
	}
}
