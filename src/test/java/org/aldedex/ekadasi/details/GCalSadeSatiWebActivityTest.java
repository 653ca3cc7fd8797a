/*
 * Builds a birth event at a fixed place, opens the event's page and then, from its menu, the sade
 * sati page, and checks the listed cycles and the bounds written back to the event. The two
 * helpers, openBirth and page, are shared with the shani dhaiya test. openBirth resets the
 * app-wide place and event stores, saves the place and event, and launches the event page. page
 * then polls the sade sati page's web view until the background calculation has loaded a table.
 * The event store is emptied before and after each test, so every check sees only events created
 * here.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The sade sati page of an own event, opened from the event's menu. */
@RunWith(RobolectricTestRunner.class)
public class GCalSadeSatiWebActivityTest {

	/** A birth on 15 May 1990, 10:30 at Mayapur, opened on its page so that its chart is computed; returns that page. */
	static CelebrationActivity openBirth() {
		// 10:30 at the place's UTC+05:30 offset is 05:00 UTC, which is the start time the sade
		// sati test expects for the first cycle.
		return openBirth(new int[] { 1990, 5, 15, 10, 30 });
	}

	/**
	 * The date is year, month, day, hour, minute. Both stores are cleared first, so the place and
	 * the event are the only entries. Each store is saved before the page opens, so later lookups
	 * by name, such as findByName("Birth"), find the event.
	 */
	static CelebrationActivity openBirth(final int[] date) {
		MyEventStore.getInstance().events.clear();
		PlaceStore.getInstance().places.clear();
		final IMyPlace mayapur = PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		PlaceStore.getInstance().places.add((MyPlaceEntity) mayapur);
		PlaceStore.getInstance().markDirtyAndSave();
		final IMyEvent birth = MyEventStore.createWithDetails("Birth", mayapur, date, "", 0xFFFFD700, (byte) 2, (byte) 0, (byte) 6);
		MyEventStore.getInstance().events.add((MyEventEntity) birth);
		MyEventStore.getInstance().markChangedAndSave();
		// The event goes in as the serializable extra; setup() runs the page through create, start
		// and resume before it is returned.
		return Robolectric.buildActivity(CelebrationActivity.class, new Intent().putExtra(IntentKeys.serializableKey, birth)).setup().get();
	}

	/** The page's table, once the background calculation has replaced the first (empty) page. */
	static String page(final Activity page) throws InterruptedException {
		// The web view is the first child of the wvll layout; its shadow records the last
		// loadDataWithBaseURL call.
		final ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.wvll)).getChildAt(0));
		// Polls at most 300 times at 100 ms, about 30 seconds. Each round idles the main looper so
		// that results posted by the background calculation get loaded. It stops as soon as the
		// loaded data contains a table.
		for (int i = 0; i < 300 && (web.getLastLoadDataWithBaseURL() == null || !web.getLastLoadDataWithBaseURL().data.contains("<table")); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After a timeout it still returns whatever was loaded last, so the caller's contains
		// checks report the failure.
		return web.getLastLoadDataWithBaseURL().data;
	}

	@Before
	public void clearStores() {
		// Clearing before each test as well means the assertNull in the empty-page test depends
		// only on what that test itself does.
		MyEventStore.getInstance().events.clear();
	}

	/** The store is app-wide: later tests start without these events. */
	@After
	public void forgetTheEvents() {
		MyEventStore.getInstance().events.clear();
	}

	/**
	 * J27: the event's "Sade sati" menu item opens the page: up to four cycles, each with the
	 * dates (UTC) Saturn enters a rashi; the cycle bounds are stored with the event once.
	 */
	@Test
	public void listsTheCyclesAndStoresTheirBounds() throws Exception {
		final CelebrationActivity event = openBirth();
		shadowOf(event).clickMenuItem(R.id.menuActionSadeSatiEvent);
		// The intent started by the menu click is rebuilt into the sade sati page, so the page
		// receives the event the menu passed.
		final GCalSadeSatiWebActivity activity = Robolectric.buildActivity(GCalSadeSatiWebActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
		assertEquals("Birth - " + activity.getString(R.string.menu_event_sadesati_title), activity.getTitle());
		final String html = page(activity);
		assertTrue(html.contains("<b>#1</b></td><td align=\"center\"> </td><td align=\"left\">UTC"));
		// the first cycle is the one running at birth, so it starts at the birth time (05:00 UTC)
		assertTrue(html.contains("1990-05-15 05:00"));
		assertTrue(html.contains("<b>#4</b>"));
		assertTrue(html.contains("raw/rasi_makara\">" + activity.getString(R.string.rashi_makara) + "</a>"));
		final ArrayList<Double> bounds = MyEventStore.getInstance().findByName("Birth").getSadeSati();
		assertEquals(7, bounds.size()); // start and end of three cycles, and the start of the fourth
		// As a Julian day, midnight UT of 15 May 1990 is 2448026.5; adding 5/24 ≈ 0.2083 for 05:00
		// gives 2448026.7083. The 1e-3 tolerance is about 1.4 minutes.
		assertEquals(2448026.7083, bounds.get(0), 1e-3); // 1990-05-15 05:00 UT
	}

	/** Opened without an event (the harmless mistake), the page stays empty and stores nothing. */
	@Test
	public void withoutAnEventThePageStaysEmpty() {
		// A plain Intent with no event extra still creates the page.
		final GCalSadeSatiWebActivity activity = Robolectric.buildActivity(GCalSadeSatiWebActivity.class, new Intent()).setup().get();
		final ShadowWebView web = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.wvll)).getChildAt(0));
		// The page loads an empty string rather than nothing. The store, cleared before the test,
		// gains no event named Birth.
		assertEquals("", web.getLastLoadDataWithBaseURL().data);
		assertNull(MyEventStore.getInstance().findByName("Birth"));
	}
}
