/*
 * Tests the month search. The month list declares SearchEkadasiActivity as its searchable target,
 * so each query is delivered as an ACTION_SEARCH intent carrying SearchManager.QUERY. The search
 * helper builds the activity from that intent and idles until the rows are posted. The title then
 * shows the primary place and the first day of the chosen month, and pulls on the list move it by
 * one month. Stores are emptied before and after every test, so places saved by one test never
 * reach the next.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.widget.SearchView;

import java.util.Calendar;

import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.place.IMyPlace;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: search a month or a year from the month list. */
@RunWith(RobolectricTestRunner.class)
public class SearchEkadasiActivityTest {

	/**
	 * Runs both before and after each test, reusing MainActivityTest's reset through a throwaway
	 * instance.
	 */
	@Before
	@After
	public void emptyStores() {
		new MainActivityTest().emptyStores();
	}

	/** The activity the system starts when the search field of the month list is submitted. */
	private static SearchEkadasiActivity search(final String query) {
		// Naming the component starts the search activity directly with the same action and query
		// the system would deliver.
		final Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SearchEkadasiActivity.class));
		final SearchEkadasiActivity activity = Robolectric.buildActivity(SearchEkadasiActivity.class, intent).setup().get();
		// idle lets the activity's month calculation post its rows before the caller reads the
		// adapter.
		MainActivityTest.idle();
		return activity;
	}

	@Test
	public void theMonthListSearchesAMonthWhichPullsOnByOneMonth() throws Exception {
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity main = MainActivityTest.start();
		final SearchView field = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menuActionSearchId).getActionView();
		// The field takes date-time input, so digits, slashes and dashes can be typed.
		assertEquals(InputType.TYPE_CLASS_DATETIME, field.getInputType());
		// The month list names the search screen, which takes the system's search intent.
		final PackageManager pm = main.getPackageManager();
		// The month list's meta-data names the search screen relative to the package, with a
		// leading dot.
		assertEquals(".activity.SearchEkadasiActivity", pm.getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable"));
		// An ACTION_SEARCH intent limited to this package must resolve to the search activity.
		final ResolveInfo target = pm.resolveActivity(new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName()), 0);
		assertEquals(SearchEkadasiActivity.class.getName(), target.activityInfo.name);

		final SearchEkadasiActivity found = search("3 2026");
		assertEquals("Mayapur: 2026-03-01", found.getTitle());
		// March has 31 days, one row per day.
		assertEquals(31, found.getEventAdapter().getCount());
		// A pull with false moves on one month (March to April); two pulls with true step back two
		// months (April to March to February).
		MainActivityTest.pull(found, false);
		assertEquals("2026-04-01", found.getEventAdapter().days.get(0).getDate());
		MainActivityTest.pull(found, true);
		MainActivityTest.pull(found, true);
		assertEquals("2026-02-01", found.getEventAdapter().days.get(0).getDate());
	}

	@Test
	public void queryForms() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		MainActivityTest.start();
		// The fallback month is read from the saved place's calendar, so the expected title
		// follows that place's clock.
		final Calendar now = place.getCalendarNow(0);
		final int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 in the formatted month.
		final String thisMonth = String.format("Mayapur: %d-%02d-01", year, now.get(Calendar.MONTH) + 1);

		// Month and year are accepted in either order, separated by space, slash or dash, and the
		// two-digit year 26 is read as 2026.
		assertEquals("Mayapur: 2026-03-01", search("2026 3").getTitle());
		assertEquals("Mayapur: 2026-03-01", search("3/26").getTitle());
		assertEquals("Mayapur: 2027-11-01", search("11-2027").getTitle());
		// A month alone is that month of this year; a year alone (two or four digits) its January.
		assertEquals(String.format("Mayapur: %d-07-01", year), search("7").getTitle());
		assertEquals("Mayapur: 2030-01-01", search("2030").getTitle());
		// "7" alone is taken as a month, but "30", too large for a month, is taken as the year
		// 2030.
		assertEquals("Mayapur: 2030-01-01", search("30").getTitle());
		assertEquals(String.format("Mayapur: %d-01-01", year), search(String.valueOf(year)).getTitle());
		// Words fall back to this month; a blank query searches nothing.
		assertEquals(thisMonth, search("abc").getTitle());
		// A blank query leaves the list empty and the title plain "Search".
		final SearchEkadasiActivity blank = search("   ");
		assertEquals(0, blank.getEventAdapter().getCount());
		assertTrue(blank.getTitle().toString(), blank.getTitle().toString().equals("Search"));
	}
}
