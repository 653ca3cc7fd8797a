/*
 * Robolectric tests for the screen that lists the user's own events. They run against the
 * process-wide event and place stores, which each test seeds directly. Setup empties both stores
 * and registers one place that every stored event uses, and teardown empties the events again.
 * Tests fill the store through a helper that saves after each add, then build the activity so its
 * table is drawn from that saved state. Menus and dialogs are driven through Robolectric shadows,
 * and the main looper is idled after each click so that posted work has run before the asserts.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.aldedex.api.Permissions;

import org.aldedex.api.eph.Ephemeris;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import swisseph.u;

/** The list of own events ("all events" of the month list). */
@RunWith(RobolectricTestRunner.class)
public class CelebrationsActivityTest {

	/**
	 * The only place in the store after setup. Every event built by store() is tied to it, so the
	 * place columns and time zones in the backup CSV come from it.
	 */
	private IMyPlace mayapur;

	@Before
	public void primaryPlace() {
		// the stores are process-wide singletons; each test starts as a new user
		MyEventStore.getInstance().events.clear();
		PlaceStore.getInstance().places.clear();
		// Both zone strings are kept as given. The export writes them back as the TimeZoneID and
		// TimeZone columns, and the backup test compares them verbatim.
		mayapur = PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		PlaceStore.getInstance().places.add((MyPlaceEntity) mayapur);
		PlaceStore.getInstance().markDirtyAndSave();
	}

	/** The store is app-wide: later tests start without these events. */
	@After
	public void forgetTheEvents() {
		MyEventStore.getInstance().events.clear();
	}

	/**
	 * Adds an event to the shared store and saves at once, so activities built later in the test
	 * list it. The three trailing bytes set masa 1, paksa 1 and tithi 11. The backup test finds
	 * these in the CSV row as "1","1","11" and reads tithi 11 back after import.
	 */
	private IMyEvent store(final String name, final int[] date, final int color) {
		final IMyEvent event = MyEventStore.createWithDetails(name, mayapur, date, "", color, (byte) 1, (byte) 1, (byte) 11);
		MyEventStore.getInstance().events.add((MyEventEntity) event);
		MyEventStore.getInstance().markChangedAndSave();
		return event;
	}

	/**
	 * commit() writes synchronously, so an activity built on the next line already sees both
	 * flags. Every test sets both flags, so neither keeps a value from an earlier call.
	 */
	private static void showAstrology(final boolean astrology, final boolean sadeSati) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("appShowAstrologyInEventsList", astrology).putBoolean("appShowSadeSatiEvents", sadeSati).commit();
	}

	/**
	 * J22: own events newest first, each with its date and colour badge; tapping a name opens
	 * that event; with the astrology setting the row carries the rashi and lagna images.
	 */
	@Test
	public void listsTheEventsNewestFirstAndOpensOne() {
		// Astrology on, sade sati off: the rows use the layout that holds the rashi and lagna
		// image views.
		showAstrology(true, false);
		store("Wedding", new int[] { 1990, 5, 15, 10, 30 }, 0xFF00FF00);
		// Birthday (2001) is stored after Wedding (1990) but must appear in row 0. This shows the
		// list orders by date, not by insertion.
		final IMyEvent birthday = store("Birthday", new int[] { 2001, 2, 3, 7, 5 }, 0xFFFF0000);
		// the chart CelebrationActivity computes and stores on first opening
		birthday.setSuryaRashi((byte) 10);
		birthday.setChandra(Ephemeris.getInstance().calculateChart(birthday.getDate(),
			MonthCalendar.getDay(2001, 2, 3, mayapur), 23.42f, 88.39f));
		MyEventStore.getInstance().markChangedAndSave();

		final CelebrationsActivity activity = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		final TableLayout table = (TableLayout) activity.findViewById(R.id.gcalDetailsTableId);
		// Each event adds one row, plus one trailing blank row: two events give 3.
		assertEquals(3, table.getChildCount()); // two events and the closing blank row
		final TableRow first = (TableRow) table.getChildAt(0);
		assertEquals("Birthday", text(first, R.id.event_detail_col1));
		// From the date {2001, 2, 3, 7, 5} only year, month and day are shown, zero-padded; hour
		// and minute do not appear.
		assertEquals("2001-02-03", text(first, R.id.event_detail_col2));
		assertEquals("Wedding", text(table.getChildAt(1), R.id.event_detail_col1));
		assertEquals("1990-05-15", text(table.getChildAt(1), R.id.event_detail_col2));
		assertEquals("", text(table.getChildAt(2), R.id.event_detail_col1));
		assertEquals(View.VISIBLE, first.findViewById(R.id.event_detail_badge).getVisibility());
		assertNotNull(((ImageView) first.findViewById(R.id.event_detail_badge)).getDrawable());
		for (final int image : new int[] { R.id.event_detail_surya_rashi, R.id.event_detail_janma_rashi, R.id.event_detail_janma_lagna }) {
			assertNotNull(((ImageView) first.findViewById(image)).getDrawable());
		}

		// the closing blank row is no link
		table.getChildAt(2).findViewById(R.id.event_detail_col1).performClick();
		// The blank row starts nothing, so the next intent is null. The Birthday click below is
		// then the only started activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		first.findViewById(R.id.event_detail_col1).performClick();
		final Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CelebrationActivity.class.getName(), opened.getComponent().getClassName());
		// The whole event travels as a Serializable extra under serializableKey; here only its
		// name is checked.
		assertEquals("Birthday", ((IMyEvent) opened.getSerializableExtra(IntentKeys.serializableKey)).getName());
	}

	/**
	 * The sade sati mark: the stored list holds start/end Julian days of the periods; the mark
	 * shows while now lies inside one of them, and only with the setting on.
	 */
	@Test
	public void sadeSatiMarkShowsOnlyInsideAStoredPeriod() {
		final double now = new u().a;
		// Dated 1980, 1981 and 1982, so newest first gives Before in row 0, Between in row 1 and
		// Inside in row 2.
		final IMyEvent inside = store("Inside", new int[] { 1980, 1, 1, 12, 0 }, 0xFF0000FF);
		// The list is read as start/end pairs. Here they are (now-9000, now-8000) and (now-100,
		// now+100), and the second pair contains now, so the mark shows.
		inside.setSadeSati(new ArrayList<Double>(Arrays.asList(now - 9000, now - 8000, now - 100, now + 100)));
		final IMyEvent between = store("Between", new int[] { 1981, 1, 1, 12, 0 }, 0xFF0000FF);
		// Pairs (now-9000, now-100) and (now+100, now+900): now falls in the gap between them, so
		// no mark.
		between.setSadeSati(new ArrayList<Double>(Arrays.asList(now - 9000, now - 100, now + 100, now + 900)));
		final IMyEvent before = store("Before", new int[] { 1982, 1, 1, 12, 0 }, 0xFF0000FF);
		// A single pair that starts 100 after now: the period has not begun, so no mark.
		before.setSadeSati(new ArrayList<Double>(Arrays.asList(now + 100, now + 900)));
		MyEventStore.getInstance().markChangedAndSave();

		// Astrology off, sade sati on: the plain row layout, which still carries the sade sati
		// view.
		showAstrology(false, true);
		final CelebrationsActivity activity = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		TableLayout table = (TableLayout) activity.findViewById(R.id.gcalDetailsTableId);
		assertEquals("Before", text(table.getChildAt(0), R.id.event_detail_col1));
		// With astrology off, the row has no rashi view at all, so findViewById gives null rather
		// than a hidden view.
		assertNull(table.getChildAt(0).findViewById(R.id.event_detail_surya_rashi)); // astrology off: the plain row
		assertEquals(View.GONE, table.getChildAt(0).findViewById(R.id.event_detail_sade_sati).getVisibility());
		assertEquals("Between", text(table.getChildAt(1), R.id.event_detail_col1));
		assertEquals(View.GONE, table.getChildAt(1).findViewById(R.id.event_detail_sade_sati).getVisibility());
		assertEquals("Inside", text(table.getChildAt(2), R.id.event_detail_col1));
		final View mark = table.getChildAt(2).findViewById(R.id.event_detail_sade_sati);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		final Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(GCalSadeSatiWebActivity.class.getName(), page.getComponent().getClassName());
		// The sade sati page receives the event under gcelEventKey, not the serializableKey the
		// event screen uses.
		assertEquals("Inside", ((IMyEvent) page.getSerializableExtra(IntentKeys.gcelEventKey)).getName());

		showAstrology(false, false);
		// A new activity is built after switching the setting off. The same Inside row, at index
		// 2, now hides its mark although its period still contains now.
		table = (TableLayout) Robolectric.buildActivity(CelebrationsActivity.class).setup().get().findViewById(R.id.gcalDetailsTableId);
		assertEquals(View.GONE, table.getChildAt(2).findViewById(R.id.event_detail_sade_sati).getVisibility());
	}

	/**
	 * J26: "Add sompad tithis" is offered while none is present; No adds nothing, Yes adds the
	 * seven tithis (each dated on its first celebration since January of last year) and closes
	 * the list; the list then shows them after the own events and no longer offers the item.
	 */
	@Test
	public void addsTheSevenSompadTithisOnce() {
		// One own event, so the store counts 1 before the sompad tithis and 8 after.
		store("Birthday", new int[] { 2001, 2, 3, 7, 5 }, 0xFFFF0000);
		CelebrationsActivity activity = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuActionAddSompad).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menuActionAddSompad);
		// The negative button answers No: the store keeps its single event and the list stays
		// open.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, MyEventStore.getInstance().getEvents().size());
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.menuActionAddSompad);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// 1 own event plus the 7 tithis.
		assertEquals(8, MyEventStore.getInstance().getEvents().size());
		final IMyEvent first = MyEventStore.getInstance().findByName("Sompad tithi 1");
		// Each tithi gets a fixed uuid of the form sompad_tithi_N. The first has masa 1 and takes
		// its colour from the YellowGreen resource.
		assertEquals("sompad_tithi_1", first.getUuid());
		assertEquals(1, first.getMasa());
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.YellowGreen), first.getColor());
		// Dated in last year: the year field is the current calendar year minus one.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1, first.getDate()[0]);

		activity = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		final TableLayout table = (TableLayout) activity.findViewById(R.id.gcalDetailsTableId);
		// 8 events plus the blank row. Birthday stays in row 0 although the tithis are dated
		// later, because the tithis are placed after the own events.
		assertEquals(9, table.getChildCount());
		assertEquals("Birthday", text(table.getChildAt(0), R.id.event_detail_col1));
		assertTrue(text(table.getChildAt(1), R.id.event_detail_col1).startsWith("Sompad tithi "));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menuActionAddSompad).isVisible());
	}

	/**
	 * J29: Backup exports the own events to Exported/my_events.csv (a header and one row per
	 * event) and imports them back; importing before any export fails, a short or malformed
	 * row in the file is skipped, and a new export keeps the previous file.
	 */
	@Test
	public void backsTheEventsUpToCsvAndImportsThemBack() throws Exception {
		store("Wedding", new int[] { 1990, 5, 15, 10, 30 }, 0xFF00FF00);
		store("Birthday", new int[] { 2001, 2, 3, 7, 5 }, 0xFFFF0000);
		// Storage permissions are granted before the activity is built, since export and import in
		// this test write and read files under the app directories.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
		final CelebrationsActivity activity = Robolectric.buildActivity(CelebrationsActivity.class).setup().get();
		final File csv = new File(AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Exported", false), "my_events.csv");

		// Import with no CSV yet written ends with the error toast.
		assertEquals(activity.getString(R.string.toastExpError), exchange(activity, DialogInterface.BUTTON_NEGATIVE)); // import: nothing exported yet
		assertEquals(activity.getString(R.string.toastExpOkey), exchange(activity, DialogInterface.BUTTON_POSITIVE));
		final List<String> lines = FileUtils.readLines(csv, "UTF-8");
		// The header plus one line for each of the two events.
		assertEquals(3, lines.size());
		assertEquals("\"Name\",\"Text\",\"DateTime\",\"Color\",\"Masa\",\"Paksa\",\"Tithi\",\"Place\",\"Latitude\",\"Longitude\",\"TimeZoneID\",\"TimeZone\"", lines.get(0));
		// contains() is used because the row order is not asserted. Colour 0xFFFF0000 is written
		// as its signed int value -65536, and the date array as "2001,2,3,7,5" inside one quoted
		// field.
		assertTrue(lines.contains("\"Birthday\",\"\",\"2001,2,3,7,5\",\"-65536\",\"1\",\"1\",\"11\",\"Mayapur\",\"23.42\",\"88.39\",\"GMT+05:30\",\"UTC+05:30\""));

		// a short row and one with a colour that is no number are skipped
		FileUtils.writeStringToFile(csv, "\"Short\",\"row\"\n\"Bad\",\"\",\"2002,1,1,12,0\",\"red\",\"1\",\"1\",\"1\",\"Mayapur\",\"23.42\",\"88.39\",\"GMT+05:30\",\"UTC+05:30\"\n", "UTF-8", true);
		// Emptying memory first makes the import the only source of the events counted below.
		MyEventStore.getInstance().events.clear();
		assertEquals(activity.getString(R.string.toastExpOkey), exchange(activity, DialogInterface.BUTTON_NEGATIVE));
		MyEventStore.getInstance().events.clear(); // read back from my_events.obj
		// Only Wedding and Birthday come back. "Short" has 2 of the 12 fields, and "Bad" has the
		// colour "red", which is no number.
		assertEquals(2, MyEventStore.getInstance().getEvents().size());
		final IMyEvent birthday = MyEventStore.getInstance().findByName("Birthday");
		assertArrayEquals(new int[] { 2001, 2, 3, 7, 5 }, birthday.getDate());
		assertEquals(0xFFFF0000, birthday.getColor());
		assertEquals(11, birthday.getTithi());
		assertEquals("GMT+05:30", birthday.getPlace().getTimeZoneID());
		// The table is rebuilt after import: two event rows plus the blank row.
		assertEquals(3, ((TableLayout) activity.findViewById(R.id.gcalDetailsTableId)).getChildCount());

		// a new export first moves the previous file to Exported/<millis>/my_events.csv
		assertEquals(activity.getString(R.string.toastExpOkey), exchange(activity, DialogInterface.BUTTON_POSITIVE));
		// The new file again holds only the header and the two stored events. The previous file,
		// with the appended rows, now sits in a subdirectory.
		assertEquals(3, FileUtils.readLines(csv, "UTF-8").size());
		final File[] backups = csv.getParentFile().listFiles(File::isDirectory);
		// Only one earlier file existed when this export ran (the first export had none to move),
		// so exactly one backup directory.
		assertEquals(1, backups.length);
		assertTrue(FileUtils.readFileToString(new File(backups[0], "my_events.csv"), "UTF-8").contains("\"Short\",\"row\""));
	}

	/** Picks Export (positive) or Import (negative) in the Backup dialog and returns the toast the task ends with. */
	private static String exchange(final CelebrationsActivity activity, final int which) throws InterruptedException {
		// Resetting means the loop below waits for this exchange's toast, not one left from an
		// earlier call.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menuActionBakEvents);
		click(which);
		// Export and import finish in the background. The loop polls up to 200 times at 50 ms
		// (about 10 s), idling the main looper each time so the posted toast can appear.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks a button of the most recent dialog, then idles the main looper so the handler's
	 * posted work has run before the caller asserts.
	 */
	private static void click(final int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws a NullPointerException if the row has no view with that id.
	 */
	private static String text(final View row, final int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
