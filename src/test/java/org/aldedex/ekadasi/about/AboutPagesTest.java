/*
 * Runs each of the six About items of the month list's menu against a Robolectric activity, after
 * the DayPages.settle and DayPages.mayapur preparations. Each click records a started intent,
 * DayPages.open turns it into the page, and the test checks that page's title, HTML body and
 * Online link. For the app page alone it also checks the share text. The items, titles and sites
 * arrays are read by one shared index, so their order and length decide which page is held to
 * which title and site.
 */
package org.aldedex.ekadasi.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The six About pages (job 20). */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	/**
	 * Each About item of the month list's menu opens its page, titled as the menu names it, with
	 * Online leading to its site; About app shares the store link.
	 */
	@Test
	public void theMenuOpensEachAboutPageWithItsOnlineSite() throws Exception {
		DayPages.settle();
		DayPages.mayapur();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Entry i of items, titles and sites describe the same page, so a new About page needs one
		// entry in each array at the same position.
		final int[] items = { R.id.menuActionAboutAppId, R.id.menuActionAboutCalendarId, R.id.menuActionAboutEkadasiId, R.id.menuActionAboutPanchangaId,
				R.id.menuActionAboutJyotishId, R.id.menuActionAboutSadeSatiId };
		final String[] titles = { "About the app", "About the calendar", "About Ekadasi", "About Panchanga", "About Jyotish", "About Sade sati" };
		final int[] sites = { R.string.urlAppHome, R.string.urlAumCalendar, R.string.urlAumEkadasi, R.string.urlAumPanchang, R.string.urlAumJyotish,
				R.string.urlAumSadeSati };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			// The menu click only records an Intent; DayPages.open turns that intent into the
			// Activity whose title and HTML are read below.
			final Activity page = DayPages.open(shadowOf(main).getNextStartedActivity());
			assertEquals(titles[i], page.getTitle().toString());
			// The body must hold the title as its own paragraph ending in a full stop, for example
			// <p>About Ekadasi.</p> for the third item.
			assertTrue(DayPages.html(page).contains("<p>" + titles[i] + ".</p>"));
			shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
			final Intent online = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, online.getAction());
			assertEquals(page.getString(sites[i]), online.getDataString());
			// Only index 0, About the app, has a share step. The share item is passed straight to
			// onOptionsItemSelected, and the started intent carries the send intent in
			// EXTRA_INTENT, as a chooser does.
			if (i == 0) {
				page.onOptionsItemSelected(shadowOf(page).getOptionsMenu().findItem(R.id.menuActionShareContent));
				final Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(page.getString(R.string.url_ekadasi_playmarket), send.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}
}
