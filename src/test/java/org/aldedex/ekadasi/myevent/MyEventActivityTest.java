/*
 * Exercises the form for adding an own event, offline and without a geocoder. Text typed into each
 * field is followed by an idle of the main looper, so validation has run before Save's state is
 * read. The first test walks the whole path: invalid fields, Find with a city pick, the colour
 * wheel, Save, the event page and the month list. The others check each field's rule and a
 * hand-typed place. setUp resets the app-wide stores to a single primary place, and the event
 * store is emptied after each test.
 */
package org.aldedex.ekadasi.myevent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.aldedex.ekadasi.place.MyPlaceActivityTest.idle;
import static org.aldedex.ekadasi.place.MyPlaceActivityTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.Calendar;
import java.util.List;

import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.details.CelebrationActivity;
import org.aldedex.ekadasi.details.CelebrationsActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.valvirio.api.IGCalEvent;

/**
 * Job 24: adding an own event from the events list. The device is offline and has no geocoder,
 * so Find takes the place from the bundled city files and the time zone from cities_zones.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEventActivityTest {

	/**
	 * Set by each test; type() and edit() look up fields in it.
	 */
	private MyEventActivity activity;

	@Before
	public void offlineWithAPrimaryPlace() {
		final Application app = RuntimeEnvironment.getApplication();
		// No active network and no geocoder, so Find falls back to the bundled data; storage
		// permission lets it read those files.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(app).grantPermissions(Permissions.STORAGE_PERMISSIONS);
		ShadowGeocoder.setIsPresent(false);
		MyEventStore.getInstance().events.clear();
		PlaceStore.getInstance().places.clear();
		final IMyPlace mayapur = PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		PlaceStore.getInstance().places.add((MyPlaceEntity) mayapur);
		PlaceStore.getInstance().markDirtyAndSave();
		// The shared MonthCalendar place is cleared, so no place set by another test carries over
		// into the month list.
		MonthCalendar.getInstance().place = null;
	}

	/** The store is app-wide: later tests start without these events. */
	@After
	public void forgetTheEvents() {
		MyEventStore.getInstance().events.clear();
	}

	/**
	 * Name, date, time and latitude each keep Save disabled while wrong (a 2-character name,
	 * 2024-13-01, 25:00, latitude 95); Find fills London and its time zone; the colour wheel
	 * sets the colour; Save calculates the event, stores it and opens its page; the month
	 * list then shows it on its day.
	 */
	@Test
	public void checksTheFormThenSavesAndShowsTheEvent() {
		final CelebrationsActivity list = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menuActionAddEvent);
		activity = Robolectric.buildActivity(MyEventActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final Application app = RuntimeEnvironment.getApplication();
		final Button save = (Button) activity.findViewById(R.id.idEvtButtonSave);
		final Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives 1-12 as the form expects. Using the
		// current month puts the event among the days of the month list opened at the end.
		final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;

		type(R.id.idEvtName, "Ma");
		assertEquals(app.getString(R.string.evtErrEventName), edit(R.id.idEvtName).getError().toString());
		type(R.id.idEvtName, "Guru's visit");
		type(R.id.idEvtDesc, "www.example.org");
		type(R.id.idEvtDate, "2024-13-01");
		assertEquals(app.getString(R.string.evtErrEventDate), edit(R.id.idEvtDate).getError().toString());
		type(R.id.idEvtDate, year + "-" + month + "-10");
		type(R.id.idEvtTime, "25:00");
		assertEquals(app.getString(R.string.evtErrEventTime), edit(R.id.idEvtTime).getError().toString());
		type(R.id.idEvtTime, "9:15");
		// Name, date and time are valid, but Save stays off because the place fields are still
		// empty.
		assertFalse(save.isEnabled());

		type(R.id.idLocName, "London");
		assertTrue(((Button) activity.findViewById(R.id.idLocButtonFind)).performClick());
		// Find runs in the background; waiting for the hit list keeps the next lines from reading
		// a popup that isn't there yet.
		waitUntil(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
		final ListPopupWindow hits = ShadowListPopupWindow.getLatestListPopupWindow();
		// The first hit shows country code and name, the country, and the coordinates.
		assertEquals("GB LONDON\nBritain (UK)\n51.5083, -0.1253", hits.getListView().getAdapter().getItem(0));
		hits.performItemClick(0);
		// Picking a hit looks up its time zone behind a dialog, which must close before the zone
		// spinner is read.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("GMT+00:00", ((Spinner) activity.findViewById(R.id.idLocSpinnerTz)).getSelectedItem());
		assertTrue(save.isEnabled());
		type(R.id.idLocLatitude, "95");
		assertEquals(app.getString(R.string.plErrPlaceLat), edit(R.id.idLocLatitude).getError().toString());
		assertFalse(save.isEnabled());
		type(R.id.idLocLatitude, "51.5083");
		assertTrue(save.isEnabled());

		// The colour before the wheel is used.
		final int khaki = activity.color;
		assertTrue(activity.findViewById(R.id.idEvtColor).performClick());
		final AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		final ColorPicker picker = (ColorPicker) wheel.findViewById(R.id.event_bg_color_picker);
		picker.setColor(0xFF3366CC);
		// OK applies the picker's colour; the idle lets the dialog's handler update
		// activity.color.
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(picker.getColor(), activity.color);
		assertNotEquals(khaki, activity.color);

		assertTrue(save.performClick());
		// Save calculates in the background and then finishes the form, so the test waits for
		// finishing before reading the opened page.
		waitUntil(() -> activity.isFinishing());
		final Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CelebrationActivity.class.getName(), opened.getComponent().getClassName());
		MyEventStore.getInstance().events.clear(); // read back from my_events.obj
		final IMyEvent stored = MyEventStore.getInstance().findByName("Guru's visit");
		// The stored date is {year, month, day, hour, minute}.
		assertArrayEquals(new int[] { year, month, 10, 9, 15 }, stored.getDate());
		assertEquals("www.example.org", stored.getText());
		assertEquals(activity.color, stored.getColor());
		assertEquals("London", stored.getPlace().getName());
		assertEquals("GMT+00:00", stored.getPlace().getTimeZoneID());
		// Positive masa and tithi show the calculation ran at Save.
		assertTrue(stored.getMasa() > 0 && stored.getTithi() > 0);

		// its page lists its celebration dates at once, from the calculation Save made
		final CelebrationActivity page = Robolectric.buildActivity(CelebrationActivity.class, opened).setup().get();
		assertEquals("Guru's visit", page.getTitle());
		final TableLayout dates = (TableLayout) page.findViewById(R.id.celevents_table);
		assertTrue(dates.getChildCount() > 1);
		// at the primary place (Mayapur, 5.5 hours ahead of London) the tithi falls on the 10th or the 11th
		final String first = ((TextView) ((TableRow) dates.getChildAt(1)).getChildAt(0)).getText().toString();
		// For March 2024 the pattern is "2024-03-1[01]", matching the 10th or the 11th.
		assertTrue(first, first.matches(String.format("%4d-%02d-1[01]", year, month)));

		// the month list shows it on its day
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final CalendarAdapter rows = main.getEventAdapter();
		// The adapter is filled in the background, so the test waits until it has rows.
		waitUntil(() -> rows.getCount() > 0);
		String shown = null;
		// Keeps the last day that has celebrations. Only one event exists, so that is the Guru's
		// visit day.
		for (int i = 0; i < rows.getCount(); i++) {
			final List<IGCalEvent> celebrations = rows.days.get(i).getCelebrations();
			if (celebrations != null && !celebrations.isEmpty()) {
				shown = celebrations.get(0).getSource().getName() + " " + rows.days.get(i).getDay();
			}
		}
		// substring(8) takes the day digits, so "2024-03-11" gives 11.
		assertEquals("Guru's visit " + Integer.parseInt(first.substring(8)), shown);
	}

	/**
	 * The form's checks: name over 2 characters; date of 8 to 10 characters in three numeric
	 * parts, year 1600-2099, month 1-12, day 1-31; time of 3 to 5 characters, hour 0-23,
	 * minute 0-59; place name over 2 characters; latitude -90..90, longitude -180..180.
	 */
	@Test
	public void saveIsEnabledOnlyWhenEveryFieldPassesItsCheck() {
		activity = Robolectric.buildActivity(MyEventActivity.class).setup().get();
		final Button save = (Button) activity.findViewById(R.id.idEvtButtonSave);
		final int[] fields = { R.id.idEvtName, R.id.idEvtDate, R.id.idEvtTime, R.id.idLocName, R.id.idLocLatitude, R.id.idLocLongitude };
		final String[] good = { "Abc", "2024-3-5", "9:5", "Mayapur", "23.42", "88.39" };
		// Each row holds the bad values for the field at the same index in fields.
		final String[][] cases = {
				{ "Ab", "  Ab  " }, // name
				{ "2024-13-01", "2024-03-32", "1599-12-31", "2100-01-01", "24-3-5", "2024-03-05-1", "2024.3.x" }, // date
				{ "25:00", "12:60", "12", "123456", "12-30-1" }, // time
				{ "Ma" }, // place name
				{ "95", "-91", "north" }, // latitude
				{ "181", "-180.5.1" } }; // longitude
		// All fields are made valid first, so a disabled Save later can come only from the field
		// under test.
		for (int f = 0; f < fields.length; f++) {
			type(fields[f], good[f]);
		}
		assertTrue(save.isEnabled());
		// The boundary years and a slash separator are accepted.
		for (final String date : new String[] { "1600-1-1", "2099-12-31", "2024/03/05" }) {
			type(R.id.idEvtDate, date);
			assertTrue(date, save.isEnabled());
		}
		// Each bad value is typed on its own; then the good value is restored and Save must come
		// back on, showing that no check stays stuck on an earlier error.
		for (int f = 0; f < fields.length; f++) {
			for (final String bad : cases[f]) {
				type(fields[f], bad);
				assertFalse(bad, save.isEnabled());
			}
			type(fields[f], good[f]);
			assertTrue(save.isEnabled());
		}
	}

	/** A place typed by hand is saved with the time zone picked from the place form's list; DST stays off. */
	@Test
	public void aPlaceTypedByHandIsSavedWithThePickedTimeZone() {
		activity = Robolectric.buildActivity(MyEventActivity.class).setup().get();
		assertFalse(((CheckBox) activity.findViewById(R.id.idLocCheckBoxDST)).isChecked());
		final int[] fields = { R.id.idEvtName, R.id.idEvtDate, R.id.idEvtTime, R.id.idLocName, R.id.idLocLatitude, R.id.idLocLongitude };
		final String[] values = { "Mother's birthday", "1958-08-21", "6:40", "Kolkata", "22.5726", "88.3639" };
		for (int f = 0; f < fields.length; f++) {
			type(fields[f], values[f]);
		}
		final Spinner zones = (Spinner) activity.findViewById(R.id.idLocSpinnerTz);
		// Selects the zone by scanning the labels; if none matches, the default selection stays.
		for (int i = 0; i < zones.getCount(); i++) {
			if ("GMT+05:30".equals(zones.getItemAtPosition(i))) {
				zones.setSelection(i);
			}
		}
		assertTrue(activity.findViewById(R.id.idEvtButtonSave).performClick());
		waitUntil(() -> activity.isFinishing());
		final IMyPlace kolkata = MyEventStore.getInstance().findByName("Mother's birthday").getPlace();
		assertEquals("GMT+05:30", kolkata.getTimeZoneID());
		// The place keeps the zone id GMT+05:30 alongside the display form UTC+05:30.
		assertEquals("UTC+05:30", kolkata.getTimeZone());
	}

	private void type(final int id, final String value) {
		// Idling after setText lets validation posted to the main looper run before the caller
		// checks errors or Save.
		edit(id).setText(value);
		idle();
	}

	private EditText edit(final int id) {
		return (EditText) activity.findViewById(id);
	}
}
