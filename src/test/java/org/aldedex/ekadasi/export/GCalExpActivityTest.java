/*
 * Drives the export screen the way a user does and checks what reaches the device calendar and the
 * CSV file. setUp grants the permissions, installs a stub calendar provider and sets the shared
 * MonthCalendar to June 2024 at the primary place; the screen reads these when it opens. The
 * export helper picks each spinner and box, answers the empty-first question and waits for the
 * result toast. rows and at then read back calendar rows and turn stored milliseconds into local
 * clock times, so they can be compared with the days MonthCalendar computes.
 */
package org.aldedex.ekadasi.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.LauncherActivityTest;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valvirio.api.IGCalDay;

import stubs.calendar.DeviceCalendarProvider;

/**
 * Export of the selected month to the device calendar (job 33) and to a CSV file (job 34), from
 * the export screen as the month list's Export menu opens it: the month list has chosen the
 * primary place and the month (MonthCalendar), the permissions are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class GCalExpActivityTest {

	/**
	 * The name the screen proposes for a new calendar for this place and year. It is used both to
	 * pick that target and to find the created calendar.
	 */
	private static final String NEW_CALENDAR = "GCal - Mayapur 2024";
	/**
	 * Mayapur's offset; at() renders event times in it so they match the day's clock times.
	 */
	private static final TimeZone IST = TimeZone.getTimeZone("GMT+05:30");

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Before
	public void setUp() throws Exception {
		// Calendar and storage permissions are granted up front, so the screen's permission checks
		// pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers the stub provider under the calendar authority, so resolver calls on
		// CalendarContract URIs reach it.
		Robolectric.buildContentProvider(DeviceCalendarProvider.class).create(CalendarContract.AUTHORITY);
		// The month list shows June 2024 of the primary place, saved as the place form saves it.
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		// The screen takes place, year and month from this shared instance, so these fields must
		// be set before open().
		final MonthCalendar month = MonthCalendar.getInstance();
		month.place = PlaceStore.getInstance().getPrimaryPlace();
		month.year = 2024;
		month.month = 6;
	}

	@Test
	public void exportsTheMonthIntoTheProposedCalendarAndEmptiesItWhenAsked() {
		// The device has a synced calendar and a hidden one: the visible one is offered, then the
		// proposed new calendar, then the file.
		addCalendar("Family", 1);
		addCalendar("Holidays", 0);
		GCalExpActivity screen = open();
		assertEquals("Export: Mayapur 2024-06", screen.getTitle().toString());
		// The hidden Holidays calendar (VISIBLE 0) is not offered. The visible one is listed as
		// name/account.
		assertEquals(List.of("Family/me@example.com", NEW_CALENDAR, "Export to file"), targets(screen));
		// Alert 2 hours before, coloured, all days; the proposed calendar is asked about too: keep.
		export(screen, NEW_CALENDAR, 0, 1, 2, true, false, false);
		assertEquals("Export done", ShadowToast.getTextOfLatestToast());

		final List<String[]> cals = rows(Calendars.CONTENT_URI, "name = ?", NEW_CALENDAR, Calendars._ID,
			Calendars.ACCOUNT_TYPE, Calendars.ACCOUNT_NAME, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE);
		assertEquals(1, cals.size());
		// Joins the columns with "|" and cuts off the provider-assigned id and its separator. What
		// remains is the account type, account name, owner and time zone.
		assertEquals("LOCAL|Ekadasi|Ekadasi|GMT+05:30", String.join("|", cals.get(0)).substring(cals.get(0)[0].length() + 1));
		final String calId = cals.get(0)[0];
		final List<String[]> events = rows(Events.CONTENT_URI, "calendar_id = ?", calId, Events._ID, Events.TITLE,
			Events.EVENT_LOCATION, Events.EVENT_COLOR);
		// June 2024 at Mayapur: Apara and Pandava Nirjala Ekadasi, each followed by its parana, with
		// an alert 2 hours before; the masa change days come without a reminder.
		final List<String> titles = new ArrayList<>();
		// Each title is paired with its reminders concatenated as method|minutes. An event without
		// reminders gets only a trailing space after its title.
		for (String[] e : events) {
			assertEquals("Mayapur", e[2]);
			assertNotNull(e[3]);
			final StringBuilder reminders = new StringBuilder();
			for (String[] r : rows(Reminders.CONTENT_URI, "event_id = ?", e[0], Reminders.METHOD, Reminders.MINUTES)) {
				reminders.append(String.join("|", r));
			}
			titles.add(e[1] + " " + reminders);
		}
		// "1|120" is method 1 (alert) at 120 minutes, i.e. 2 hours before.
		assertEquals(List.of("Fasting for Apara Ekadasi 1|120", "Parana 1|120", "Fasting for Pandava Nirjala Ekadasi 1|120",
			"Parana 1|120", "Trivikrama Masa ends ", "Vamana Masa begins "), titles);

		// Opened again, the calendar exists now and is offered as it is; emptied first, it is not doubled.
		screen = open();
		assertEquals(List.of("Family/me@example.com", NEW_CALENDAR, "Export to file"), targets(screen));
		// The same settings, now answering Yes to emptying the calendar first.
		export(screen, NEW_CALENDAR, 0, 1, 2, true, false, true);
		// Still six events under the same calendar id, because emptying removed the first run's
		// rows before the new ones were added.
		assertEquals(6, rows(Events.CONTENT_URI, "calendar_id = ?", calId, Events._ID).size());
		// Four reminders across all events, one for each of the two fasts and two paranas; none
		// are left from the first run.
		assertEquals(4, rows(Reminders.CONTENT_URI, null, null, Reminders._ID).size());
	}

	@Test
	public void exportsTheWholeYearToTheCsvFile() throws Exception {
		final GCalExpActivity screen = open();
		// The screen shows the destination path after "File: ". The name is place, year-month and
		// .csv, inside an "Exported" folder.
		final File file = new File(((TextView) screen.findViewById(R.id.idExpMiscDetailsDesc)).getText().toString().substring("File: ".length()));
		assertEquals("Mayapur 2024-06.csv", file.getName());
		assertEquals("Exported", file.getParentFile().getName());
		// Period 1 exports the whole year to the file. No empty-first question is asked, hence
		// null.
		export(screen, "Export to file", 1, 1, 2, false, false, null);
		assertEquals("Export done", ShadowToast.getTextOfLatestToast());

		final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertEquals("\"Subject\",\"Start Date\",\"Start Time\",\"End Date\",\"End Time\",\"All Day Event\",\"Reminder On/Off\","
			+ "\"Reminder Date\",\"Reminder Time\",\"Meeting Organizer\",\"Description\",\"Location\",\"Private\"", lines.get(0));
		// Every Ekadasi of 2024, e.g. "Fasting for Apara Ekadasi","6/2/2024","03:13","6/2/2024","18:19",...,
		// from arunodaya to sunset, with its festival as description.
		int fasts = 0;
		// Rebuilds the expected row for every fasting day of 2024. The date is month/day/year
		// without padding, so 2 June gives "6/2/2024". The row runs from arunodaya to sunset, has
		// an unquoted empty organizer, and lists the festivals joined by newlines, then the place
		// and the private flag.
		for (int m = 1; m <= 12; m++) {
			for (IGCalDay day : MonthCalendar.getCalendarFor(2024, m, MonthCalendar.getInstance().place).getDays()) {
				if (day.isFasting()) {
					fasts++;
					final String date = m + "/" + day.getDay() + "/2024";
					final String rest = "\",\"" + date + "\",\"" + day.getArunodayaHM() + "\",\"" + date + "\",\"" + day.getSunsetHM()
						+ "\",\"False\",\"False\",\"\",\"\",,\"" + String.join("\n", day.getFestivals()) + "\",\"Mayapur\",\"False\"";
					// Only the "Fasting for " start of the subject is fixed, since the rest is the
					// Ekadasi's name; the date serves as the failure message.
					assertTrue(date, lines.stream().anyMatch(l -> l.startsWith("\"Fasting for ") && l.endsWith(rest)));
				}
			}
		}
		// At least 24 fasts are required, two for each month of the year. The equal count shows
		// the file holds no fast rows beyond these days.
		assertTrue(fasts >= 24);
		assertEquals(fasts, lines.stream().filter(l -> l.startsWith("\"Fasting for ")).count());
	}

	@Test
	public void onlyFastingDaysKeepsTheFastsAndParanasAndTheFastEndsAtTheNextDaysParana() {
		// Method 3 sets no reminders; reminder position 0, colour off, fast-only on, and No to
		// emptying.
		export(open(), NEW_CALENDAR, 0, 3, 0, false, true, false);
		final List<IGCalDay> days = MonthCalendar.getCalendarFor(2024, 6, MonthCalendar.getInstance().place).getDays();
		// Rows come in _id order, so each fast is directly followed by its parana.
		final List<String[]> events = rows(Events.CONTENT_URI, null, null, Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_COLOR);
		int fast = 0;
		for (int i = 0; i < days.size(); i++) {
			if (!days.get(i).isFasting()) {
				continue;
			}
			// The n-th fasting day maps to row 2n. After the post-increment, 2*fast-1 is the row
			// right after it, the parana.
			final String[] e = events.get(2 * fast++);
			// From arunodaya on the Ekadasi to the start of the parana on the next day.
			assertEquals(days.get(i).getDate() + " " + days.get(i).getArunodayaHM(), at(e[1]));
			// Both the end of the fast and the parana's times come from the day after the Ekadasi
			// in the same month list.
			assertEquals(days.get(i + 1).getDate() + " " + days.get(i + 1).getParanaFrom(), at(e[2]));
			final String[] parana = events.get(2 * fast - 1);
			assertEquals("Parana", parana[0]);
			assertEquals(days.get(i + 1).getDate() + " " + days.get(i + 1).getParanaTo(), at(parana[2]));
			// Not coloured when the box is left unticked.
			assertNull(e[3]);
		}
		// Exactly twice the number of fasts: with fast-only on, masa change days are left out.
		assertEquals(2 * fast, events.size());
		// No reminder method: no reminders.
		assertEquals(0, rows(Reminders.CONTENT_URI, null, null, Reminders._ID).size());
	}

	@Test
	public void remindersComeTheChosenHoursBefore() {
		// Reminder-before positions 1..6 are 1, 2, 3, 5, 8, 13 hours; methods default, alert, e-mail.
		final int[][] choices = { { 0, 4, 300 }, { 2, 6, 780 }, { 1, 1, 60 } };
		for (int[] c : choices) {
			// Deleting the events and answering Yes to emptying gives each round a fresh start, so
			// the four reminders counted are this round's.
			resolver.delete(Events.CONTENT_URI, null, null);
			export(open(), NEW_CALENDAR, 0, c[0], c[1], false, true, true);
			for (String[] r : rows(Reminders.CONTENT_URI, null, null, Reminders.METHOD, Reminders.MINUTES)) {
				assertEquals(c[0] + "|" + c[2], String.join("|", r));
			}
			assertEquals(4, rows(Reminders.CONTENT_URI, null, null, Reminders._ID).size());
		}
	}

	/**
	 * Inserts as a sync adapter with account name and type in the URI, which is how
	 * CalendarContract accepts new calendars. visible is stored as VISIBLE, 0 or 1.
	 */
	private void addCalendar(String name, int visible) {
		final ContentValues values = new ContentValues();
		values.put(Calendars.NAME, name);
		values.put(Calendars.VISIBLE, visible);
		values.put(Calendars.ACCOUNT_NAME, "me@example.com");
		values.put(Calendars.ACCOUNT_TYPE, "com.google");
		resolver.insert(Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
			.appendQueryParameter(Calendars.ACCOUNT_NAME, "me@example.com").appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build(), values);
	}

	private GCalExpActivity open() {
		// Each call builds a new screen up to resume. The month state set in setUp decides its
		// title and file name.
		return Robolectric.buildActivity(GCalExpActivity.class, new Intent(app, GCalExpActivity.class)).setup().get();
	}

	/**
	 * Labels are read via toString in spinner order; export selects a target by its index in this
	 * list.
	 */
	private static List<String> targets(GCalExpActivity screen) {
		final Spinner spinner = screen.findViewById(R.id.idExpToCalendars);
		final List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i).toString());
		}
		return names;
	}

	/** Fills the form as the user does, presses Export, answers the "empty first?" question if asked, and waits for the result. */
	private static void export(GCalExpActivity screen, String target, int period, int method, int before,
			boolean colour, boolean fastOnly, Boolean emptyFirst) {
		// Both shadows are reset so the latest toast and dialog belong to this export; the wait
		// loop below relies on there being no toast yet.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		((Spinner) screen.findViewById(R.id.idExpToCalendars)).setSelection(targets(screen).indexOf(target));
		((Spinner) screen.findViewById(R.id.idExpInTimePeriod)).setSelection(period);
		((Spinner) screen.findViewById(R.id.idExpAlarmMethod)).setSelection(method);
		((Spinner) screen.findViewById(R.id.idExpAlarmBefore)).setSelection(before);
		((CheckBox) screen.findViewById(R.id.idExpColorEvents)).setChecked(colour);
		((CheckBox) screen.findViewById(R.id.idExpEventsToFast)).setChecked(fastOnly);
		// Idling first lets selection and check listeners posted to the main looper run before the
		// button is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.findViewById(R.id.idExpButton).isEnabled());
		screen.findViewById(R.id.idExpButton).performClick();
		// The click shows either the empty-first question or the progress dialog.
		final AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (emptyFirst == null) {
			// No question: the export runs at once behind its progress dialog.
			assertTrue(question instanceof ProgressDialog);
		} else {
			assertEquals("Empty the calendar first?", shadowOf(question).getMessage().toString());
			question.getButton(emptyFirst ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		// Waits up to 60 seconds. Each round advances the main looper 100 ms and sleeps 100 ms, so
		// the background export can finish and post its toast.
		for (long end = System.currentTimeMillis() + 60000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure.
				throw new AssertionError(e);
			}
		}
		assertNotNull("no result toast", ShadowToast.getLatestToast());
	}

	private List<String[]> rows(Uri uri, String selection, String arg, String... columns) {
		final List<String[]> rows = new ArrayList<>();
		// Sorted by _id, so rows come back in insertion order. There is one selection argument, or
		// none when arg is null.
		try (Cursor c = resolver.query(uri, columns, selection, arg == null ? null : new String[] { arg }, "_id")) {
			while (c.moveToNext()) {
				final String[] row = new String[columns.length];
				for (int i = 0; i < row.length; i++) {
					// Every column is read as a string, so ids, colours and milliseconds are
					// compared as text.
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Milliseconds for 03:13 in UTC+05:30 on 2 June 2024 give "2024-06-02 03:13", the same form
	 * the tests build from a day's date and time.
	 */
	private static String at(String millis) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(IST);
		return format.format(Long.parseLong(millis));
	}
}
