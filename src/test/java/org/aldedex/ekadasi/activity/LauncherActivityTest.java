/*
 * Tests where LauncherActivity sends the user: to the place form when no place is stored, to the
 * month list once one is, after a timed splash when a setting asks for it, and to story, details
 * or festival pages for widget and notification extras. Places are saved through PlaceStore's
 * private savePlace, reached by reflection. MainActivityTest's emptyStores reset runs before and
 * after every test so the singletons start empty. The launch helper builds the activity, advances
 * the main looper, requires the launcher to have finished and returns the intent it started. The
 * last test writes a corrupt places file and checks that each failed read is appended to
 * error.log.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.details.GCalDetailsWebActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceActivity;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valvirio.api.IGCalDay;

/** Job 1 (launch: splash and routing) and job 59 (errors appended to the log files). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/**
	 * The reset runs after each test as well as before, so a test that fails midway leaves no
	 * places or events behind for the next one.
	 */
	@Before
	@After
	public void emptyStores() {
		new MainActivityTest().emptyStores();
	}

	/** Saves a place as the place form does (PlaceFormHelper.savePlaceFromForm). */
	public static IMyPlace savePlace(final String name, final String latitude, final String longitude, final String zone) throws Exception {
		// The GMT zone id is built by dropping the first three letters of zone: "UTC+05:30" gives
		// "GMT+05:30". Every caller therefore passes a zone with a three-letter prefix.
		final MyPlaceEntity place = (MyPlaceEntity) PlaceStore.createPlaceWithTimeZone(name, latitude, longitude, "GMT" + zone.substring(3), zone);
		// Every saved place is marked primary, so of several saved places the last one saved ends
		// up primary. The widget test relies on this when London, saved second, is primary.
		place.setPrimary(true);
		// Month caches are cleared before the place is stored, so no month computed for an earlier
		// primary place is reused.
		MonthCalendar.getInstance().clearCaches();
		// savePlace is private and is looked up by name and parameter type. Renaming it or
		// changing its parameter breaks this helper at run time, not at compile time.
		final Method save = PlaceStore.class.getDeclaredMethod("savePlace", MyPlaceEntity.class);
		save.setAccessible(true);
		save.invoke(PlaceStore.getInstance(), place);
		return place;
	}

	private static Intent launch(final Intent intent, final int seconds) {
		final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		// Any delayed routing is posted to the main looper, so idling it for the given seconds
		// lets that routing run. A value of 0 runs only the tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// Every launch must end with the launcher finishing itself after it has started the next
		// screen.
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensThePlaceFormAndLaterRunsTheMonthList() throws Exception {
		// With an empty store, a plain launch with no extras opens the place form.
		assertEquals(MyPlaceActivity.class.getName(), launch(new Intent(), 0).getComponent().getClassName());

		savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		// Only the in-memory list is emptied; the file written by savePlace stays on disk.
		PlaceStore.getInstance().places.clear();
		// The saved place is read back from my_places.obj in the storage folder.
		assertEquals(MainActivity.class.getName(), launch(new Intent(), 0).getComponent().getClassName());
	}

	@Test
	public void theSplashStaysFourSecondsWhenTheSettingAsksForIt() throws Exception {
		savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("appShowMahaMantraOnStart", true).commit();
		final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertNotNull(launcher.findViewById(R.id.imageOmGold));
		assertEquals("Hare Krishna", launcher.getTitle());
		// After three of the four seconds nothing has been started; one more second releases the
		// month list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetAndNotificationExtrasOpenTheirPages() throws Exception {
		final IMyPlace mayapur = savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		// London is saved after Mayapur and so becomes primary. The place-name extra later
		// switches the primary place back to Mayapur.
		savePlace("London", "51.5074", "-0.1278", "UTC+00:00");

		// With both an Ekadasi name and a widget id, the story page opens and receives the same
		// name unchanged.
		final Intent story = launch(new Intent().putExtra(IntentKeys.ekadasiKey, "Utpanna Ekadasi").putExtra(IntentKeys.widgetIdKey, 7), 0);
		assertEquals(EkadasiStoryWebActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("Utpanna Ekadasi", story.getStringExtra(IntentKeys.ekadasiKey));

		assertEquals(GCalDetailsWebActivity.class.getName(),
				launch(new Intent().putExtra(IntentKeys.gcalDayDetailsKey, true), 0).getComponent().getClassName());

		// A day with festivals opens the day's festival page, a plain day its details page.
		final List<IGCalDay> days = MonthCalendar.getCalendarFor(2026, 12, mayapur).getDays();
		// After the loop, festive is the last day of December 2026 that has festivals and plain is
		// the last day that has none. Both must exist, or the launches below fail on null.
		IGCalDay festive = null, plain = null;
		for (final IGCalDay day : days) {
			if (day.hasFestivals()) festive = day; else plain = day;
		}
		final Intent festival = launch(new Intent().putExtra(IntentKeys.gcalDayKey, festive).putExtra(IntentKeys.gcalPlaceKey, mayapur), 0);
		assertEquals(FestivalDetailsActivity.class.getName(), festival.getComponent().getClassName());
		// The day arrives as a Serializable extra and is compared by its date.
		assertEquals(festive.getDate(), ((IGCalDay) festival.getSerializableExtra(IntentKeys.gcalDayKey)).getDate());
		assertEquals(GCalDetailsWebActivity.class.getName(),
				launch(new Intent().putExtra(IntentKeys.gcalDayKey, plain).putExtra(IntentKeys.gcalPlaceKey, mayapur), 0).getComponent().getClassName());

		// The widget's place name makes that place the primary one before the month list opens.
		assertEquals("London", PlaceStore.getInstance().getPrimaryPlace().getName());
		assertEquals(MainActivity.class.getName(),
				launch(new Intent().putExtra(IntentKeys.gcalPlaceNameKey, "Mayapur"), 0).getComponent().getClassName());
		assertEquals("Mayapur", PlaceStore.getInstance().getPrimaryPlace().getName());
	}

	@Test
	public void anUnreadablePlacesFileIsLoggedInTheStorageFolder() throws Exception {
		// The corrupt file goes where the launcher reads places from: my_places.obj in the storage
		// folder.
		final File storage = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
		Files.write(new File(storage, "my_places.obj").toPath(), "not a place list".getBytes(StandardCharsets.UTF_8));

		// A list that cannot be read counts as no place, so the launcher opens the place form.
		assertEquals(MyPlaceActivity.class.getName(), launch(new Intent(), 0).getComponent().getClassName());
		final String log = new String(Files.readAllBytes(new File(storage, "error.log").toPath()), StandardCharsets.UTF_8);
		// The log entry must name PlaceStore followed by @.
		assertTrue(log, log.contains("PlaceStore@"));
		final long size = new File(storage, "error.log").length();
		// A second launch meets the same bad file. error.log must grow, which shows that errors
		// are appended rather than the file being rewritten.
		launch(new Intent(), 0);
		assertTrue("a second error is appended", new File(storage, "error.log").length() > size);
	}
}
