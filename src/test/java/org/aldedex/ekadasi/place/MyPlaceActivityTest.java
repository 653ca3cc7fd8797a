/*
 * Drives MyPlaceActivity through Robolectric by typing into its fields, clicking Find and Save and
 * picking spinner positions, then reads back what PlaceStore wrote to my_places.obj. Before each
 * test, @Before switches the network off and empties the shared store, so the time zone comes from
 * bundled data and every save starts from no places. Searches and the time zone lookup finish
 * later on the main looper, so the tests poll with waitUntil. Plain field edits only need idle.
 * storedPlaces clears the store again before reading, so only what reached the file is checked.
 */
package org.aldedex.ekadasi.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.aldedex.api.Permissions;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The place form (jobs 30 and 31): search, checks, time zone and DST presets, saving.
 * The device is offline, so the time zone comes from the bundled cities_zones.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPlaceActivityTest {

	/**
	 * Set by each test; the view helpers below look their views up in it.
	 */
	private MyPlaceActivity activity;

	@Before
	public void offlineAndEmptyStore() {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Storage permissions are granted up front because saving writes my_places.obj in the
		// app's storage directory, which storedPlaces reads back.
		shadowOf(app).grantPermissions(Permissions.STORAGE_PERMISSIONS);
		// the store is a process-wide singleton; each test starts with no places
		PlaceStore.getInstance().places.clear();
	}

	@Test
	public void firstRunFindsLondonAndSavesItAsThePrimaryPlace() {
		// With no intent extra the form acts as the first run, which the save step below shows by
		// starting MainActivity.
		activity = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
		type(R.id.idLocName, "London");
		click(R.id.idLocButtonFind);
		// The hit list appears as a ListPopupWindow only after the background search returns,
		// hence polling rather than a single idle.
		waitUntil(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
		final ListPopupWindow hits = ShadowListPopupWindow.getLatestListPopupWindow();
		// A hit row reads country code and upper-case name, then the country, then latitude and
		// longitude.
		assertEquals("GB LONDON\nBritain (UK)\n51.5083, -0.1253", hits.getListView().getAdapter().getItem(0));
		// Choosing the hit fills the coordinates and starts the time zone lookup, which shows a
		// dialog while it runs.
		hits.performItemClick(0);
		assertEquals("51.5083", text(R.id.idLocLatitude));
		assertEquals("-0.1253", text(R.id.idLocLongitude));
		// the time zone lookup (offline: Europe/London from cities_zones) selects UTC+00:00 and its DST preset
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("GMT+00:00", spinner(R.id.idLocSpinnerTz).getSelectedItem());
		assertTrue(((CheckBox) activity.findViewById(R.id.idLocCheckBoxDST)).isChecked());
		assertTrue(button(R.id.idLocButtonSave).isEnabled());
		click(R.id.idLocButtonSave);

		// On a first run, saving starts MainActivity and also finishes the form.
		final Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		final IMyPlace saved = storedPlaces().iterator().next();
		assertEquals("London", saved.getName());
		assertEquals("51.5083", saved.getLatitude());
		assertEquals("GMT+00:00", saved.getTimeZoneID());
		// getTimeZoneID holds the GMT label and getTimeZone the UTC label of the same offset; the
		// DST string is the preset chosen with that zone.
		assertEquals("UTC+00:00", saved.getTimeZone());
		assertEquals("3x0x5x0x10x0x5x0", saved.getDst());
		// The only stored place becomes the primary one.
		assertTrue(saved.isPrimary());
	}

	@Test
	public void emptyNameFindsTheCurrentPlaceByGps() {
		final Application app = RuntimeEnvironment.getApplication();
		// With location permission and a simulated GPS fix, an empty name turns Find into the GPS
		// button.
		shadowOf(app).grantPermissions(Permissions.LOCATION_PERMISSIONS);
		final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.4232);
		here.setLongitude(88.3883);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		activity = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
		assertEquals(app.getString(R.string.plBtnGpsTitle), button(R.id.idLocButtonFind).getText().toString());
		click(R.id.idLocButtonFind);
		waitUntil(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
		final ListPopupWindow hits = ShadowListPopupWindow.getLatestListPopupWindow();
		// The GPS hit shows the default place text above the fix's coordinates.
		assertEquals(app.getString(R.string.plDefPlaceText1) + "\n23.4232, 88.3883", hits.getListView().getAdapter().getItem(0));
		hits.performItemClick(0);
		// Choosing the hit fills in the default place name as well as the coordinates.
		assertEquals(app.getString(R.string.plDefPlaceName), text(R.id.idLocName));
		assertEquals("23.4232", text(R.id.idLocLatitude));
		assertEquals("88.3883", text(R.id.idLocLongitude));
	}

	@Test
	public void savingUnderTheSameNameReplacesThePlace() {
		// The ekadasiKey extra marks the form as opened from the menu, which changes where Save
		// leads.
		final Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), MyPlaceActivity.class)
				.putExtra(IntentKeys.ekadasiKey, Boolean.TRUE);
		// Two saves whose names differ only in case; the second replaces the first instead of
		// adding a place.
		for (final String[] entry : new String[][] { { "Mayapur", "23.42", "88.39" }, { "mayapur", "23.4232", "88.3883" } }) {
			activity = Robolectric.buildActivity(MyPlaceActivity.class, fromMenu).setup().get();
			type(R.id.idLocName, entry[0]);
			type(R.id.idLocLatitude, entry[1]);
			type(R.id.idLocLongitude, entry[2]);
			// Position 22 is GMT+05:30, and the DST rule saved with it is all zeros.
			spinner(R.id.idLocSpinnerTz).setSelection(22, false);
			// idle lets the spinner's selection listener apply the zone and its DST preset before
			// Save is clicked.
			idle();
			click(R.id.idLocButtonSave);
			// from the menu the form returns to the month list instead of starting it
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertTrue(activity.isFinishing());
		}
		final Set<? extends IMyPlace> places = storedPlaces();
		// Only one place remains, holding the later name and coordinates.
		assertEquals(1, places.size());
		final IMyPlace mayapur = places.iterator().next();
		assertEquals("mayapur", mayapur.getName());
		assertEquals("23.4232", mayapur.getLatitude());
		assertEquals("GMT+05:30", mayapur.getTimeZoneID());
		assertEquals("0x0x0x0x0x0x0x0", mayapur.getDst());
	}

	@Test
	public void theChecksKeepSaveDisabledUntilNameAndCoordinatesAreValid() {
		activity = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
		final Application app = RuntimeEnvironment.getApplication();
		// With every field invalid, each field shows its own error text and both Find and Save are
		// disabled.
		type(R.id.idLocName, "ab");
		type(R.id.idLocLatitude, "91");
		type(R.id.idLocLongitude, "abc");
		assertEquals(app.getString(R.string.plErrPlaceName), edit(R.id.idLocName).getError().toString());
		assertEquals(app.getString(R.string.plErrPlaceLat), edit(R.id.idLocLatitude).getError().toString());
		assertEquals(app.getString(R.string.plErrPlaceLng), edit(R.id.idLocLongitude).getError().toString());
		assertFalse(button(R.id.idLocButtonFind).isEnabled());
		assertFalse(button(R.id.idLocButtonSave).isEnabled());
		// Each pair breaks one rule while the name stays valid: latitude below -90, longitude
		// above 180, a malformed number, and an empty latitude.
		for (final String[] bad : new String[][] { { "-91", "0" }, { "45", "181" }, { "45", "12.5.3" }, { "", "10" } }) {
			type(R.id.idLocName, "Bern");
			type(R.id.idLocLatitude, bad[0]);
			type(R.id.idLocLongitude, bad[1]);
			assertFalse(bad[0] + " " + bad[1], button(R.id.idLocButtonSave).isEnabled());
		}
		// A comma is accepted as the decimal separator, and the bounds -90 and -180 themselves are
		// valid.
		type(R.id.idLocLatitude, "-90,0");
		type(R.id.idLocLongitude, "-180.000");
		assertNull(edit(R.id.idLocLatitude).getError());
		assertTrue(button(R.id.idLocButtonSave).isEnabled());
		assertTrue(button(R.id.idLocButtonFind).isEnabled());
		// Clearing the name keeps Find enabled as the GPS button but disables Save.
		type(R.id.idLocName, "");
		assertEquals(app.getString(R.string.plBtnGpsTitle), button(R.id.idLocButtonFind).getText().toString());
		assertTrue(button(R.id.idLocButtonFind).isEnabled());
		assertFalse(button(R.id.idLocButtonSave).isEnabled());
	}

	@Test
	public void theFormWritesTheDstRuleOfItsSpinners() {
		activity = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
		type(R.id.idLocName, "Chicago");
		type(R.id.idLocLatitude, "41.85");
		type(R.id.idLocLongitude, "-87.65");
		// The user's choices use setSelection(int, false): Robolectric's AbsSpinner shadow fires an extra, immediate
		// onItemSelected on setSelection(int), which a device does not (it would use up the DST listener's count).
		// UTC-06:00 presets March to November; the user picks the 2nd week of March and the last day of October
		spinner(R.id.idLocSpinnerTz).setSelection(7, false);
		idle();
		// Choosing UTC-06:00 set the DST months from its preset: From at position 2 and To at
		// position 10.
		assertEquals(2, spinner(R.id.idLocSpinnerDstFromMonth).getSelectedItemPosition());
		assertEquals(10, spinner(R.id.idLocSpinnerDstToMonth).getSelectedItemPosition());
		// The user's own choices replace the preset: From day at position 2, To month at position
		// 9 and To period at position 1.
		spinner(R.id.idLocSpinnerDstFromDay).setSelection(2, false);
		spinner(R.id.idLocSpinnerDstToMonth).setSelection(9, false);
		spinner(R.id.idLocSpinnerDstToPeriod).setSelection(1, false);
		idle();
		// Changing the To period rebuilt the To day spinner with 32 entries.
		assertEquals(32, spinner(R.id.idLocSpinnerDstToDay).getCount());
		spinner(R.id.idLocSpinnerDstToDay).setSelection(0, false);
		idle();
		click(R.id.idLocButtonSave);
		final IMyPlace chicago = storedPlaces().iterator().next();
		assertEquals("GMT-06:00", chicago.getTimeZoneID());
		// The saved rule joins the spinner values with x; From month position 2 and To month
		// position 9 appear as months 3 and 10.
		assertEquals("3x0x2x0x10x1x31x0", chicago.getDst());
	}

	/**
	 * Clearing the in-memory set makes getPlaces load from the file, so a place shows up here only
	 * if the save persisted it.
	 */
	private static Set<? extends IMyPlace> storedPlaces() {
		// read back what the store wrote to SD/my_places.obj
		PlaceStore.getInstance().places.clear();
		final File file = new File(AldedexApplication.getInstance().getAppDirectories().getStorageDirectory(), "my_places.obj");
		assertTrue(file.exists());
		final Set<? extends IMyPlace> places = PlaceStore.getInstance().getPlaces();
		assertNotNull(places);
		return places;
	}

	private void type(final int id, final String value) {
		// The idle after setText runs the work the change triggers, such as the checks that set
		// errors and enable or disable buttons, before the next assertion.
		edit(id).setText(value);
		idle();
	}

	private void click(final int id) {
		// performClick returns true only when a click listener ran, so clicking a button without
		// one fails the test.
		assertTrue(button(id).performClick());
		idle();
	}

	private String text(final int id) {
		return edit(id).getText().toString();
	}

	private EditText edit(final int id) {
		return (EditText) activity.findViewById(id);
	}

	private Button button(final int id) {
		return (Button) activity.findViewById(id);
	}

	private Spinner spinner(final int id) {
		return (Spinner) activity.findViewById(id);
	}

	/**
	 * Advances the paused main looper by 50 ms and runs everything posted up to then, including
	 * short delayed posts.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The searches run as AsyncTasks on a real background thread; their results come back through the main looper. */
	public static void waitUntil(final BooleanSupplier done) {
		// Polls at most 600 times, each with a 50 ms sleep and 50 ms of looper time, about 30 s of
		// sleeping in all, before the final assert fails.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				// An interrupted sleep fails the test instead of going on polling.
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
