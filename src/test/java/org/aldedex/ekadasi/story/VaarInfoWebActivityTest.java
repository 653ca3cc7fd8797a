/*
 * Taps the weekday image on the fasting-day screen and checks the Vaar page. The page must show
 * raw/vaar_buddhavar, which is the file DayDisplay.getVaarFileName picks for the day's weekday.
 * Online must open the weekday site.
 */
package org.aldedex.ekadasi.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/** The weekday page (job 17). */
@RunWith(RobolectricTestRunner.class)
public class VaarInfoWebActivityTest {

	/** The weekday image opens the page of the day's weekday (Wednesday, Buddhavar) while no weekday texts are downloaded. */
	@Test
	public void theWeekdayImageOpensThePageOfTheWeekday() throws Exception {
		final Activity details = StoryPages.fastingDay();
		final IGCalDay day = DayPages.march2024(6);
		details.findViewById(R.id.festWeekDayImageId).performClick();
		final Activity page = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals("Vaar", page.getTitle().toString());
		// Pins the mapping from the day's weekday number to its file name, so the fixed file read
		// below is the right one.
		assertEquals("vaar_buddhavar", DayDisplay.getVaarFileName(day.getDayWeek()));
		assertEquals(StoryPages.raw("vaar_buddhavar"), DayPages.html(page));
		shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
		final Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(page.getString(R.string.urlAumVaara), online.getDataString());
	}
}
