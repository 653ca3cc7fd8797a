/*
 * Helpers shared by the story tests. fastingDay opens the day screen as a widget would, with a day
 * and a place in the intent. raw reads a raw resource into one string for comparison with a page's
 * HTML.
 */
package org.aldedex.ekadasi.story;

import android.app.Activity;
import android.content.Intent;

import java.io.InputStream;
import java.util.Scanner;

import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.robolectric.RuntimeEnvironment;

/** The fasting day the information pages are opened from, and the raw pages they should show. */
final class StoryPages {

	private StoryPages() {
	}

	/** The day screen of Vijaya Ekadasi (6 March 2024 at Mayapur), as a widget opens it. */
	static Activity fastingDay() throws Exception {
		DayPages.settle();
		return DayPages.launch(new Intent().putExtra(IntentKeys.gcalDayKey, DayPages.march2024(6)).putExtra(IntentKeys.gcalPlaceKey, DayPages.mayapur()));
	}

	/** The text of raw/<name>. */
	static String raw(final String name) {
		// getIdentifier returns 0 for an unknown name; openRawResource then throws, and the test
		// fails with that name.
		final int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "raw", "org.aldedex.ekadasi");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// file as one token.
			return s.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(name, e);
		}
	}
}
