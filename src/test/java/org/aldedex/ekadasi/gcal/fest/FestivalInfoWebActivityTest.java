/*
 * Opens the day screen of a masa end and clicks its festival row twice. The first click, with no
 * description file yet, starts a web search. After a description file is written under the app's
 * Events directory, the click opens the festival info page with that text. The main image then
 * starts an activity carrying the festival id. DayPages supplies the day, the place and the
 * launching.
 */
package org.aldedex.ekadasi.gcal.fest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The festival description page (job 18). */
@RunWith(RobolectricTestRunner.class)
public class FestivalInfoWebActivityTest {

	/**
	 * On the day screen of a masa end, the masa row opens a web search until the festival texts are
	 * downloaded (Events/<language>/event<line of the id>); then it opens their page, titled with
	 * the festival's name.
	 */
	@Test
	public void aFestivalRowOpensItsDownloadedDescription() throws Exception {
		DayPages.settle();
		// The day screen for 25 March 2024 at Mayapur, opened as the widget opens it, with
		// gcalDayDetailsKey false.
		final Intent widgetDay = new Intent().putExtra(IntentKeys.gcalDayKey, DayPages.march2024(25)).putExtra(IntentKeys.gcalPlaceKey, DayPages.mayapur())
				.putExtra(IntentKeys.gcalDayDetailsKey, false);
		Activity details = DayPages.launch(widgetDay);
		row(details).performClick();
		// With no file present, the click starts a web search for the festival's name, spaces
		// turned into plus signs.
		assertEquals("https://www.google.com/search?q=Govinda+Masa+ends", shadowOf(details).getNextStartedActivity().getDataString());

		final File events = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Events", true);
		// The id's position in eventIds plus one gives the 1-based number in the file name, so the
		// first id uses "event1". The file goes in the "en" folder.
		final int line = FestivalEvents.getInstance().eventIds.indexOf("Govinda Masa ends") + 1;
		FileUtils.writeStringToFile(new File(events, "en/event" + line), "<p>The month of Govinda ends with the full moon.</p>", "UTF-8");
		// A new day screen is launched after the file exists, so the row's choice between search
		// and page is made with the file present.
		details = DayPages.launch(widgetDay);
		row(details).performClick();
		final Activity page = DayPages.open(shadowOf(details).getNextStartedActivity());
		assertEquals(FestivalInfoWebActivity.class, page.getClass());
		assertEquals("Govinda Masa ends", page.getTitle().toString());
		assertEquals("<p>The month of Govinda ends with the full moon.</p>", DayPages.html(page));
		// The main image passes the festival's id as the festivalIdKey extra.
		details.findViewById(R.id.festMainImageId).performClick();
		assertEquals("Govinda Masa ends", shadowOf(details).getNextStartedActivity().getStringExtra(IntentKeys.festivalIdKey));
	}

	private static android.view.View row(final Activity details) {
		// The first cell of the first row of the festival table is the masa row clicked above.
		return ((TableRow) ((TableLayout) details.findViewById(R.id.festDetailsTableId)).getChildAt(0)).getChildAt(0);
	}
}
