/*
 * Drives the app's page readers through Robolectric. The first test loads the About Jyotish page
 * and hands each href in its HTML to the page's WebViewClient, collecting the activity each link
 * starts. It then opens those intents with DayPages helpers and checks each page's class, title,
 * body and Online target. The second test presses Share on an About page and on a day page, then
 * unwraps the chooser to reach the inner ACTION_SEND intent. The third calls
 * LocaleUtils.switchToRussian directly on the application's Resources. The day-page part calls
 * DayPages.settle before building the page.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aldedex.api.util.LocaleUtils;
import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.about.AboutCalendarWebActivity;
import org.aldedex.ekadasi.about.AboutJyotishWebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links inside a page (job 19) and sharing a page (job 21). */
@RunWith(RobolectricTestRunner.class)
public class RawResourceReaderTest {

	/**
	 * The About Jyotish page links an asset page, two raw pages and a web page: the first opens in
	 * the asset reader, the raw ones in the raw reader (each titled from its own title, with Online
	 * only for graha, rashi and nakshatra pages), the last in the browser. A raw link to a page the
	 * app does not have opens a blank page.
	 */
	@Test
	public void linksOpenAssetRawAndWebPages() throws Exception {
		// setup() runs the create, start and resume steps, so the WebView and its client exist
		// before any link is followed.
		final Activity about = Robolectric.buildActivity(AboutJyotishWebActivity.class).setup().get();
		final WebView view = DayPages.webView(about);
		final List<Intent> opened = new ArrayList<Intent>();
		// Hrefs are pulled from the page HTML by regex in document order, so the indices used
		// below follow the order of the links in the page.
		final Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(DayPages.html(about));
		while (link.find()) {
			// A true result means the app handled the link itself by starting an activity instead
			// of letting the WebView navigate. That started intent is popped from the shadow's
			// queue, one per link.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
			opened.add(shadowOf(about).getNextStartedActivity());
		}
		// Exactly four links; adding a link to the page changes this count and shifts the indices
		// below.
		assertEquals(4, opened.size());
		assertEquals("https://www.google.com/search?q=Jyotish", opened.get(3).getDataString());
		assertEquals(Intent.ACTION_VIEW, opened.get(3).getAction());

		// titles and online are parallel to opened: index 0 is the asset page, and indices 1 and 2
		// are the raw pages.
		final String[] titles = { "Graha", "Rasi Mesa", "Naksatra Ashwini" };
		final int[] online = { R.string.urlAumGraha, R.string.urlAumRashi, R.string.urlAumNakshatra };
		for (int i = 0; i < 3; i++) {
			final Activity page = DayPages.open(opened.get(i));
			// Only index 0 must open in AssetWebActivity; every other index must open in
			// ResRawWebActivity.
			assertEquals(i == 0 ? AssetWebActivity.class : ResRawWebActivity.class, page.getClass());
			assertEquals(titles[i], page.getTitle().toString());
			// The body must hold a paragraph that is the title plus a full stop, which ties the
			// loaded content to the title it came from.
			assertTrue(DayPages.html(page).contains("<p>" + titles[i] + ".</p>"));
			// Online starts a view of the page's own URL string resource; for i = 1 that is
			// R.string.urlAumRashi.
			shadowOf(page).clickMenuItem(R.id.menuActionOnlineNow);
			assertEquals(page.getString(online[i]), shadowOf(page).getNextStartedActivity().getDataString());
		}

		// The extra is the raw-resource prefix from IntentKeys joined to a name that has no raw
		// resource.
		final Activity missing = DayPages.open(new Intent(about, ResRawWebActivity.class).putExtra(IntentKeys.serializableKey, IntentKeys.rawResourceBase + "no_such_page"));
		assertEquals("", DayPages.html(missing));
		// For a missing page the Online item is absent from the menu (findItem returns null), not
		// merely hidden.
		assertNull(shadowOf(missing).getOptionsMenu().findItem(R.id.menuActionOnlineNow));
	}

	/**
	 * Share on a loaded page offers the page as plain text, under "Share <title>"; the day page
	 * shares its table once it is built.
	 */
	@Test
	public void shareSendsThePageAsPlainText() throws Exception {
		final Activity about = Robolectric.buildActivity(AboutCalendarWebActivity.class).setup().get();
		final Menu menu = shadowOf(about).getOptionsMenu();
		// The Share item must be visible on the loaded page before it is selected.
		assertTrue(menu.findItem(R.id.menuActionShareContent).isVisible());
		about.onOptionsItemSelected(menu.findItem(R.id.menuActionShareContent));
		// Share goes through a chooser whose title is "Share " plus the page title, and the real
		// send intent travels in EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share About the calendar", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("About the calendar", send.getStringExtra(Intent.EXTRA_SUBJECT));
		final String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the failure message; the absence of '<' shows markup was stripped
		// before sharing.
		assertTrue(text, text.contains("About the calendar.") && !text.contains("<"));

		DayPages.settle();
		// For a day page the subject is the ISO date of the day, and the text carries the place
		// name and a time range with no table-cell tags.
		final Activity day = DayPages.dayPage(DayPages.march2024(25));
		day.onOptionsItemSelected(shadowOf(day).getOptionsMenu().findItem(R.id.menuActionShareContent));
		send = shadowOf(day).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("2024-03-25", send.getStringExtra(Intent.EXTRA_SUBJECT));
		final String table = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(table, table.contains("Mayapur") && table.contains("05:35 - 17:49") && !table.contains("<td"));
	}

	/**
	 * A Ukrainian reader gets the Russian pages; the switch gives back the configuration before it,
	 * which restores the reader's own.
	 */
	@Test
	public void russianPagesSwitchBackToTheReadersConfiguration() {
		// switchToRussian changes the Resources configuration in place and returns the
		// configuration in effect before the call. Here a "uk" reader gets "ru", while the
		// returned snapshot still holds the test default "en".
		final Resources resources = RuntimeEnvironment.getApplication().getResources();
		final Configuration before = LocaleUtils.switchToRussian(resources, new Locale("uk"));
		assertEquals("ru", resources.getConfiguration().locale.getLanguage());
		assertEquals("en", before.locale.getLanguage());
	}
}
