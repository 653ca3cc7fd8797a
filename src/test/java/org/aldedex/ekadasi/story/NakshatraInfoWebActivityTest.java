/*
 * Opens the fasting-day screen from StoryPages, taps its nakshatra image and starts the page from
 * the recorded intent. It checks the title, that the page shows the raw file for the nakshatra at
 * sunrise, and that Online opens the nakshatra site.
 */
package org.aldedex.ekadasi.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.Naksatra;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/** The nakshatra page (job 15). */
@RunWith(RobolectricTestRunner.class)
public class NakshatraInfoWebActivityTest {

	/** The nakshatra image of a day opens the page of the nakshatra at sunrise; Online leads to the nakshatra site. */
	@Test
	public void theNakshatraImageOpensThePageOfTheDaysNakshatra() throws Exception {
		final Activity details = StoryPages.fastingDay();
		final IGCalDay day = DayPages.march2024(6);
		details.findViewById(R.id.festNaksatraImageId).performClick();
		// The image click only records the next started intent in the shadow; DayPages.open turns
		// it into the running page.
		final Activity page = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals("Nakshatra", page.getTitle().toString());
		// The expected file name comes from the day's own sunrise nakshatra through
		// Naksatra.resourceName, so the check follows the calendar's result rather than a fixed
		// name.
		assertEquals(StoryPages.raw(Naksatra.resourceName(day.getSunrise().getNaksatraName())), DayPages.html(page));
		shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
		final Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(page.getString(R.string.urlAumNakshatra), online.getDataString());
	}
}
