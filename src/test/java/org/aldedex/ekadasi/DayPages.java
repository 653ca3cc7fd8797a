/*
 * Helpers shared by the page tests. They store one place as primary, fetch a day of a fixed month
 * from the calendar engine, start activities under Robolectric and wait for their background work,
 * then reach into the loaded WebView for the page's HTML. dayPage chains them: launcher, day
 * screen, menu click, details page.
 */
package org.aldedex.ekadasi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.concurrent.ThreadPoolExecutor;

import org.aldedex.ekadasi.activity.LauncherActivity;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.robolectric.Robolectric;
import org.valvirio.GCalManager;
import org.valvirio.api.IGCalDay;

/** What the tests of the day and information pages share: a place, a day of the engine, the pages. */
public final class DayPages {

	private DayPages() {
	}

	/** Mayapur (UTC+05:30, no DST), stored and made the primary place as a widget's place name does. */
	public static IMyPlace mayapur() {
		final PlaceStore store = PlaceStore.getInstance();
		// The place is added only when absent, so repeated calls share one stored place; making it
		// primary still runs every time.
		if (store.findPlaceByName("Mayapur") == null) {
			store.places.add((MyPlaceEntity) PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30"));
		}
		store.setPrimaryByName("Mayapur");
		return store.getPrimaryPlace();
	}

	/** A day of March 2024 at Mayapur as the engine gives it. */
	public static IGCalDay march2024(final int day) {
		// The day is 1-based, so get(day - 1) turns day 1 into index 0 of the month's list.
		return GCalManager.getInstance().getMonthCalendar(mayapur(), 2024, 3, 31).getDays().get(day - 1);
	}

	/**
	 * Lets the background tasks (pages are built on the AsyncTask pool) finish and runs what they
	 * post, until the pool has been idle for 50 ms (a task just handed to a new worker thread is
	 * not counted at once).
	 */
	public static void settle() throws InterruptedException {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Needs five idle checks in a row, 10 ms apart; any busy check resets the count to 0.
		for (int quiet = 0; quiet < 5; ) {
			Thread.sleep(10);
			// Runs what finished tasks posted to the main thread before the pool is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			// Comparing the task count with the completed count also catches work that no thread
			// has picked up yet.
			final boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && pool.getTaskCount() == pool.getCompletedTaskCount();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** Opens the activity an intent names, as the system would, and lets its page load. */
	public static Activity open(final Intent intent) throws Exception {
		// setup drives the activity through create, start and resume, so its page is already
		// loading when settle waits.
		final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the launcher with the extras a widget or notification gives it and opens where it leads. */
	public static Activity launch(final Intent extras) throws Exception {
		final Activity launcher = Robolectric.buildActivity(LauncherActivity.class, extras).setup().get();
		// Lets the launcher's posted work run, so its start request is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return open(shadowOf(launcher).getNextStartedActivity());
	}

	/**
	 * The day screen of a day as a widget's day header opens it, and from its Day details item the
	 * panchang page of that day.
	 */
	public static Activity dayPage(final IGCalDay day) throws Exception {
		final Activity details = launch(new Intent().putExtra(IntentKeys.gcalDayKey, day).putExtra(IntentKeys.gcalPlaceKey, mayapur())
				.putExtra(IntentKeys.gcalDayDetailsKey, false));
		// The menu click records the start of the details page on the shadow, and open then builds
		// that page.
		shadowOf(details).clickMenuItem(R.id.menuActionEventDetails);
		return open(shadowOf(details).getNextStartedActivity());
	}

	/** The web page a page activity shows (its WebView sits in the layout's wvll). */
	public static WebView webView(final Activity activity) {
		// Relies on the WebView being the first child of wvll.
		return (WebView) ((LinearLayout) activity.findViewById(R.id.wvll)).getChildAt(0);
	}

	/** The HTML the page loaded last. */
	public static String html(final Activity activity) {
		// The data of the last loadDataWithBaseURL call, as the shadow recorded it.
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}
}
