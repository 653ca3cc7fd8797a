/*
 * Checks the settings screen against AppPreferences. The first test walks every preference, finds
 * the AppPreferences field of the same name by reflection, toggles the box through the list view
 * and compares it with a freshly built AppPreferences. The second saves a primary place and fixes
 * the shared MonthCalendar to June 2024. It then opens the month list and goes to Settings through
 * its menu item, where it turns off the inauspicious days. Pausing Settings must empty both the
 * calendar cache and the list, and resuming the list reloads 30 unmarked days. Rows load
 * asynchronously, so every count goes through waitForRows.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.valvirio.api.IGCalDay;

/** The app settings screen (R.xml.settings) and what AppPreferences reads from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Every check box shows the default AppPreferences uses for its key before the screen was
	 * ever opened (opening it stores what it shows), and ticking it changes the value
	 * AppPreferences reads (the key "appShowX" is read into the field "showX").
	 */
	@Test
	public void eachCheckBoxShowsAndSetsWhatAppPreferencesReads() throws Exception {
		// Built before the screen is ever opened, so it holds the pure defaults that opening the
		// screen then stores.
		final AppPreferences defaults = new AppPreferences();
		final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Settings", activity.getTitle().toString());
		final PreferenceScreen screen = activity.getPreferenceScreen();
		// The count must match the screen, and every entry is cast to CheckBoxPreference, so a
		// preference of another kind would fail the cast.
		assertEquals(22, screen.getPreferenceCount());
		final ListView list = activity.getListView();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			final CheckBoxPreference box = (CheckBoxPreference) screen.getPreference(i);
			final String key = box.getKey();
			// Drops the three-letter "app" prefix and lowercases the next letter, so "appShowX"
			// becomes "showX"; a key with no such field throws NoSuchFieldException.
			final Field field = AppPreferences.class.getDeclaredField(Character.toLowerCase(key.charAt(3)) + key.substring(4));
			field.setAccessible(true);
			final boolean shown = box.isChecked();
			assertEquals(key, field.getBoolean(defaults), shown);
			// The click on list row i is expected to toggle preference i.
			shadowOf(list).performItemClick(i);
			assertEquals(key, !shown, box.isChecked());
			// A newly built AppPreferences reads the stored value, so this shows the click was
			// persisted and not only shown.
			assertEquals(key, !shown, field.getBoolean(new AppPreferences()));
		}
	}

	/**
	 * The month list keeps calculated months in memory with the inauspicious days attached.
	 * Switching those off in the settings empties the caches and the list on leaving, so the
	 * list the user returns to no longer marks any day.
	 */
	@Test
	public void leavingSettingsClearsTheCachesSoTheListShowsTheChange() throws Exception {
		final MyPlaceEntity mayapur = (MyPlaceEntity) PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		mayapur.setPrimary(true);
		// savePlace is private and is reached by reflection; the place is marked primary so the
		// month list uses it.
		final Method save = PlaceStore.class.getDeclaredMethod("savePlace", MyPlaceEntity.class);
		save.setAccessible(true);
		save.invoke(PlaceStore.getInstance(), mayapur);
		// June 2024 has no eclipse, so only the inauspicious days are marked.
		MonthCalendar.getInstance().year = 2024;
		MonthCalendar.getInstance().month = 6;
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final CalendarAdapter list = main.get().getEventAdapter();
		// Before the change some days carry special events and the cache holds calculated months.
		assertTrue(markedDays(list) > 0);
		assertTrue(EkadasiApp.getStorage().getCalendarCache().size() > 0);

		shadowOf(main.get()).clickMenuItem(R.id.menuActionAppSettings);
		final Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// Pausing the list as it would be on leaving for Settings lets the later resume reload it.
		main.pause();
		final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		final PreferenceScreen screen = settings.get().getPreferenceScreen();
		// The box is found by key rather than by position, so reordering the screen does not break
		// this.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if ("appShowInauspiciousEvents".equals(screen.getPreference(i).getKey())) {
				shadowOf(settings.get().getListView()).performItemClick(i);
			}
		}
		// The cache and the list are already empty when Settings pauses, before the list is
		// resumed.
		settings.pause();
		assertEquals(0, EkadasiApp.getStorage().getCalendarCache().size());
		assertEquals(0, list.getCount());

		main.resume();
		waitForRows(list);
		// June has 30 days, one row each.
		assertEquals(30, list.getCount());
		assertEquals(0, markedDays(list));
	}

	private static int markedDays(final CalendarAdapter list) throws InterruptedException {
		waitForRows(list);
		int marked = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// A day counts as marked when getSpecialEvents is non-null.
			if (((IGCalDay) list.getItem(i)).getSpecialEvents() != null) {
				marked++;
			}
		}
		return marked;
	}

	/** The list loads in an AsyncTask: waits until its rows arrive. */
	private static void waitForRows(final CalendarAdapter list) throws InterruptedException {
		// Polls up to 600 times at 100 ms, about a minute, idling the main looper each time so
		// results posted from the task run. On timeout it returns quietly and the caller's
		// assertion fails.
		for (int i = 0; i < 600 && list.getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
