/*
 * Checks that the application writes the place and event stores to the storage folder only on a
 * memory trim at the UI hidden level. It saves two places, changes the primary place and adds an
 * event in memory, then confirms the files keep the old state after a lower trim. After the higher
 * trim it finds them written and the in-memory stores emptied, and it reads both back.
 */
package org.aldedex.ekadasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import java.io.File;
import java.util.TreeSet;

import org.aldedex.app.AldedexApplication;
import org.aldedex.app.FstStore;
import org.aldedex.ekadasi.activity.LauncherActivityTest;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.activity.MainActivityTest;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 58: a memory trim of the application writes the place and event stores out. */
@RunWith(RobolectricTestRunner.class)
public class EkadasiAppTest {

	@Before
	@After
	public void emptyStores() {
		// Runs both before and after each test, so no stored place or event leaks between tests.
		new MainActivityTest().emptyStores();
	}

	@Test
	public void aMemoryTrimSavesThePlaceAndEventStores() throws Exception {
		LauncherActivityTest.savePlace("London", "51.5074", "-0.1278", "UTC+00:00");
		final IMyPlace mayapur = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = MainActivityTest.start();
		// Switching the place in the dropdown changes the stores in memory only.
		activity.getActionBar().setSelectedNavigationItem(0);
		MainActivityTest.idle();
		MyEventStore.getInstance().events.add((MyEventEntity) MyEventStore.create("Guru's appearance", mayapur, new int[] { 2026, 3, 10, 12, 0 }, ""));
		// The event goes straight into the list, so the changed flag is set by hand for the trim
		// to write it.
		MyEventStore.getInstance().changed = true;
		final File storage = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
		// The file still holds Mayapur, the last saved primary place, since the switch was not
		// written.
		assertEquals("Mayapur", primaryIn(new File(storage, "my_places.obj")));

		// A trim below the "UI hidden" level is ignored.
		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals("Mayapur", primaryIn(new File(storage, "my_places.obj")));
		// The events file does not exist yet, which shows the lower trim wrote nothing.
		assertTrue(!new File(storage, "my_events.obj").exists());

		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals("London", primaryIn(new File(storage, "my_places.obj")));
		// After writing, the trim empties the stores in memory.
		assertTrue(PlaceStore.getInstance().places.isEmpty());
		assertTrue(MyEventStore.getInstance().events.isEmpty());
		// Both come back from the storage folder on their next use.
		assertEquals("London", PlaceStore.getInstance().getPrimaryPlace().getName());
		assertEquals("Guru's appearance", MyEventStore.getInstance().getEvents().iterator().next().getName());
	}

	/**
	 * Reads the stored set and returns the name of its first primary place, or null when none is
	 * primary.
	 */
	private static String primaryIn(final File file) throws Exception {
		final TreeSet<MyPlaceEntity> places = FstStore.readJavaObject(file);
		for (final MyPlaceEntity place : places) {
			if (place.isPrimary()) {
				return place.getName();
			}
		}
		return null;
	}
}
