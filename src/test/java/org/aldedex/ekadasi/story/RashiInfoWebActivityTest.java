/*
 * Taps the rashi image on the fasting-day screen and checks the sun sign page. It then triggers a
 * rashi listener directly for a birth sign and checks the janma rashi page. Both pages are
 * compared with the raw rasi_ file of their sign.
 */
package org.aldedex.ekadasi.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.listeners.RashiListeners;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.api.IGCalDay;

/** The rashi page (job 16). */
@RunWith(RobolectricTestRunner.class)
public class RashiInfoWebActivityTest {

	/** The rashi image of a day opens the sun sign page (Kumbha on 6 March); an event's birth sign opens the same kind of page as janma rashi. */
	@Test
	public void theRashiImageOpensTheSunSignAndAnEventTheBirthSign() throws Exception {
		final Activity details = StoryPages.fastingDay();
		final IGCalDay day = DayPages.march2024(6);
		details.findViewById(R.id.festRasiImageId).performClick();
		final Activity page = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals("Surya rashi", page.getTitle().toString());
		// Pinning the sun sign to Kumbha ties the day to the fixed file name rasi_kumbha used
		// below.
		assertEquals("Kumbha", day.getSuryaRasi());
		assertEquals(StoryPages.raw("rasi_kumbha"), DayPages.html(page));
		shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
		final Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(page.getString(R.string.urlAumRashi), online.getDataString());
		// Passing true gives the janma rashi page for Mesa; the listener is invoked directly with
		// a null view, so no screen element is needed.
		RashiListeners.createRashiListener(details, "Mesa", true).onClick(null);
		final Activity janma = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals("Janma rashi", janma.getTitle().toString());
		assertEquals(StoryPages.raw("rasi_mesa"), DayPages.html(janma));
	}
}
