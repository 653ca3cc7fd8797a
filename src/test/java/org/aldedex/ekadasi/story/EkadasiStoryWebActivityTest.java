/*
 * Launches the app through DayPages with an ekadasiKey naming an Ekadasi. It checks that the
 * launch is routed to EkadasiStoryWebActivity, titled with that name and showing
 * raw/ekadasi_vijaya, and that the Online menu item sends an ACTION_VIEW intent to the Ekadasi
 * site.
 */
package org.aldedex.ekadasi.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Ekadasi story page (job 13; the month list's fasting rows are in FestivalDetailsActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class EkadasiStoryWebActivityTest {

	/** A notification's Ekadasi opens its story, titled with its name; Online leads to the Ekadasi site. */
	@Test
	public void theLauncherOpensTheStoryOfTheNamedEkadasi() throws Exception {
		DayPages.settle();
		DayPages.mayapur();
		final Activity page = DayPages.launch(new Intent().putExtra(IntentKeys.ekadasiKey, "Vijaya Ekadasi"));
		assertEquals(EkadasiStoryWebActivity.class, page.getClass());
		assertEquals("Vijaya Ekadasi", page.getTitle().toString());
		// The page's HTML must equal the raw file text exactly, as StoryPages.raw reads it.
		assertEquals(StoryPages.raw("ekadasi_vijaya"), DayPages.html(page));
		shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
		final Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(page.getString(R.string.urlAumEkadasi), online.getDataString());
	}
}
