/*
 * Exercises MainActivity's month list: the days it loads for the primary place, how
 * CalendarAdapter draws and reuses rows, pulls at either end, the Today item, the place dropdown,
 * the Ekadasi-only year mode and the links from the menu and rows. Every test starts from
 * emptyStores, which empties the app-wide stores and the month state and runs AsyncTasks inline.
 * It then saves places with LauncherActivityTest.savePlace, starts the activity and idles the main
 * looper so loading can finish. start, idle and pull are public statics so other test classes can
 * reuse them; pull sends touch events to the PullToRefreshListView as a finger drag would.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.aldedex.api.jyo.EPaksa;
import org.aldedex.ekadasi.PullRefreshListActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.about.AboutAppWebActivity;
import org.aldedex.ekadasi.about.AboutSadeSatiWebActivity;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.details.CelebrationsActivity;
import org.aldedex.ekadasi.export.GCalExpActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceActivity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.valvirio.GCalManager;
import org.valvirio.almanac.MasaNumbers;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;

/** Jobs 2-6, 11 and 12: the month list, its pulls, Today, the place dropdown and its links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Public so that LauncherActivityTest can run the same reset before and after its own tests.
	 */
	@Before
	@After
	public void emptyStores() {
		// The stores and the month are app-wide singletons; each test starts from a fresh install.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PlaceStore.getInstance().places.clear();
		MyEventStore.getInstance().events.clear();
		MyEventStore.getInstance().loaded = false;
		final MonthCalendar month = MonthCalendar.getInstance();
		month.place = null;
		// Month and year 0, day -1 and a null place match no real month, so no month from an
		// earlier test is taken as already loaded.
		month.month = month.year = 0;
		month.day = -1;
	}

	public static MainActivity start() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		// Advances simulated time by 100 ms, so posted and briefly delayed tasks of the list and
		// its loaders run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Today's row is on screen (the list's first row is the pull header). */
	private static void assertTodayShown(final MainActivity activity) {
		final ListView list = activity.getListView();
		boolean shown = false;
		// List position p shows days.get(p - 1), because position 0 is the pull header. Positions
		// past the adapter count belong to the footer and are skipped.
		for (int position = list.getFirstVisiblePosition(); position <= list.getLastVisiblePosition(); position++) {
			shown |= position > 0 && position <= activity.getEventAdapter().getCount() && activity.getEventAdapter().days.get(position - 1).isCurrentDay();
		}
		assertTrue("today is on screen", shown);
	}

	/** Drags the list down at its top (fromTop) or up at its bottom, as a finger would. */
	public static void pull(final PullRefreshListActivity activity, final boolean fromTop) {
		final ListView list = activity.getListView();
		// The pull header and footer are list rows too, but not selectable ones.
		list.setSelection(fromTop ? 1 : list.getCount() - 2);
		idle();
		final PullToRefreshListView view = activity.getRefreshList();
		// Ten moves of 40 px, 10 ms apart, drag the finger 400 px. A top pull goes down from 40 px
		// below the top edge; a bottom pull goes up from 40 px above the bottom edge.
		final float x = view.getWidth() / 2f, from = fromTop ? 40 : view.getHeight() - 40, step = fromTop ? 40 : -40;
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + step * i, 0));
		}
		// The finger is released at the last point, 120 ms after the press; the idle that follows
		// lets the resulting month load settle.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + step * 10, 0));
		idle();
	}

	@Test
	public void theMonthOfThePrimaryPlaceOpensAtTodayWithOwnEventsAndInauspiciousMarks() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final Calendar now = place.getCalendarNow(0);
		// An own event recurring on the tithi of the 10th of this month, calculated and stored as the event form does.
		final IGCalDay tenth = MonthCalendar.getCalendarFor(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, place).getDays().get(9);
		final MyEventEntity event = (MyEventEntity) MyEventStore.createWithDetails("Guru's appearance", place,
				new int[] { tenth.getYear(), tenth.getMonth(), 10, 12, 0 }, "", 0xFF00AA00, MasaNumbers.getMasaNumber(tenth.getMasaName()),
				EPaksa.getPaksaId(tenth.getSunrise().isPaksaKrsna()), Tithi.getTithiInPaksa(tenth.getSunrise()));
		// A celebration for this year must be computable before the event is stored; otherwise the
		// search for it in the list would prove nothing.
		assertNotNull(GCalManager.getInstance().getCelebration(place, event, now.get(Calendar.YEAR), true, true, false, false, -1));
		MyEventStore.getInstance().events.add(event);
		MyEventStore.getInstance().markChangedAndSave();
		// Month caches are cleared after saving the event, so the month shown next is computed
		// with the event present.
		MonthCalendar.getInstance().clearCaches();

		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();
		// The list holds one row per day of the current month, for example 31 in January and 28 or
		// 29 in February.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), rows.getCount());
		// Day N of the month sits at index N - 1.
		final IGCalDay today = rows.days.get(now.get(Calendar.DAY_OF_MONTH) - 1);
		assertTrue(today.isCurrentDay());
		assertTodayShown(activity);
		assertEquals("Mayapur", rows.myPlace.getName());

		// Today's row is drawn apart from the ivory of a plain day.
		final int ivory = activity.getResources().getColor(R.color.Ivory);
		final int todayIndex = rows.days.indexOf(today);
		final View todayRow = rows.getView(todayIndex, null, activity.getListView());
		// Today's row background must be a ColorDrawable whose colour differs from Ivory.
		assertNotEquals(ivory, ((ColorDrawable) todayRow.getBackground()).getColor());

		boolean ownEvent = false, marked = false;
		for (int i = 0; i < rows.getCount(); i++) {
			final List<IGCalEvent> celebrations = rows.days.get(i).getCelebrations();
			// The own event is recognised only as the first celebration of its day, matched by the
			// name of its source.
			if (celebrations != null && !celebrations.isEmpty() && "Guru's appearance".equals(celebrations.get(0).getSource().getName())) {
				ownEvent = true;
				assertEquals(View.VISIBLE, rows.getView(i, null, activity.getListView()).findViewById(R.id.gcDateBadgeId).getVisibility());
			}
			// A day with any special events counts as marked. Both marked days and own-event days
			// must show the date badge.
			if (rows.days.get(i).getSpecialEvents() != null && !rows.days.get(i).getSpecialEvents().isEmpty()) {
				marked = true;
				assertEquals(View.VISIBLE, rows.getView(i, null, activity.getListView()).findViewById(R.id.gcDateBadgeId).getVisibility());
			}
		}
		assertTrue("own event attached", ownEvent);
		assertTrue("inauspicious mark attached", marked);
	}

	/** A row that the list reuses for a day without moonrise ("N/A") keeps no moonrise tap of its last day. */
	@Test
	public void aReusedRowOfADayWithoutMoonriseIsNotClickable() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();
		// The adapter's days are replaced with December 2026, whose second day has no moonrise.
		rows.days.clear();
		rows.days.addAll(MonthCalendar.getCalendarFor(2026, 12, place).getDays());
		assertEquals("N/A", rows.days.get(1).getMoonRiseHM());
		// The row drawn for the 1st has a working moonrise tap. It is then reused for the 2nd, and
		// the tap must be gone.
		final View row = rows.getView(0, null, activity.getListView());
		assertTrue(row.findViewById(R.id.gcMoonTimeId).performClick());
		assertFalse(rows.getView(1, row, activity.getListView()).findViewById(R.id.gcMoonTimeId).isClickable());
	}

	/** With eclipses off, a row reused from a day drawn while they were on shows no sun icon of that day. */
	@Test
	public void aReusedRowShowsNoSunIconOnceEclipsesAreOff() throws Exception {
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();
		final View row = rows.getView(0, null, activity.getListView());
		// The sun icon is set by background work, so the idle lets it appear before the check.
		idle();
		assertNotNull(((ImageView) row.findViewById(R.id.gcSunTitleId)).getDrawable());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("appShowSuryaChandraGrahan", false).commit();
		// The loader is refreshed after the setting changes, and the same row is then redrawn for
		// the second day.
		activity.getNextMonthLoader().refresh();
		rows.getView(1, row, activity.getListView());
		idle();
		assertNull(((ImageView) row.findViewById(R.id.gcSunTitleId)).getDrawable());
	}

	/**
	 * With weekday colours off, the Ekadasi-only list of a year keeps each tinted row's own weekday
	 * icon: here two sankranti days (FloralWhite) of one day number in two months.
	 */
	@Test
	public void tintedRowsOfOneDayNumberInTwoMonthsShowTheirOwnWeekday() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("appShowOnlyEkadasiRelatedDays", true).putBoolean("appShowColoredWeekDayIcon", false).commit();
		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();
		final List<IGCalDay> sankranti = new ArrayList<IGCalDay>();
		// Collects the sankranti days of all twelve months of 2026, leaving out those that start
		// or end a masa.
		for (int month = 1; month <= 12; month++) {
			for (final IGCalDay day : MonthCalendar.getCalendarFor(2026, month, place).getDays()) {
				if (day.getSankrantiHM() != null && !day.isMasaStart() && !day.isMasaEnd()) sankranti.add(day);
			}
		}
		rows.days.clear();
		for (final IGCalDay a : sankranti) {
			for (final IGCalDay b : sankranti) {
				// Only the first pair is kept, because rows.days must still be empty: two days
				// with the same day number but different weekdays.
				if (rows.days.isEmpty() && a.getDay() == b.getDay() && a.getDayWeekId() != b.getDayWeekId()) {
					rows.days.add(a);
					rows.days.add(b);
				}
			}
		}
		// The test depends on 2026 holding at least one such pair.
		assertEquals(2, rows.days.size());
		final Drawable first = ((ImageView) rows.getView(0, null, activity.getListView()).findViewById(R.id.gcCalWeekId)).getDrawable();
		// The two rows must show weekday icons that are different objects, even though they share
		// a day number.
		assertNotSame(first, ((ImageView) rows.getView(1, null, activity.getListView()).findViewById(R.id.gcCalWeekId)).getDrawable());
	}

	@Test
	public void pullingAtTheEndsMovesOneMonthAndTodayComesBack() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		final Calendar month = place.getCalendarNow(0);

		// A pull at the bottom moves one month forward. The two pulls at the top then go back two
		// months, ending one month before the current one.
		pull(activity, false);
		month.add(Calendar.MONTH, 1);
		assertMonth(month, activity);
		pull(activity, true);
		pull(activity, true);
		month.add(Calendar.MONTH, -2);
		assertMonth(month, activity);
		// MonthCalendar.month is 1-based while Calendar.MONTH is 0-based, hence the +1.
		assertEquals(month.get(Calendar.MONTH) + 1, MonthCalendar.getInstance().month);

		// Today (menu) brings back the current month, positioned at today.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuActionTodayId));
		idle();
		final Calendar now = place.getCalendarNow(0);
		assertMonth(now, activity);
		assertTrue(activity.getEventAdapter().days.get(now.get(Calendar.DAY_OF_MONTH) - 1).isCurrentDay());
		assertTodayShown(activity);
	}

	/**
	 * Checks that a whole month is loaded: the row count equals the month's length and the first
	 * row is day 1 of the expected year and month.
	 */
	private static void assertMonth(final Calendar expected, final MainActivity activity) {
		final List<IGCalDay> days = activity.getEventAdapter().days;
		assertEquals(expected.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
		assertEquals(expected.get(Calendar.YEAR), days.get(0).getYear());
		assertEquals(expected.get(Calendar.MONTH) + 1, days.get(0).getMonth());
		assertEquals(1, days.get(0).getDay());
	}

	@Test
	public void oneMonthPullWrapsTheYear() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();

		// The label is set to the start date of December 2026, so the next-month loader must
		// compute January 2027, crossing the year.
		rows.label = MonthCalendar.getCalendarFor(2026, 12, place).getRequest().getStartdate();
		final IGCalDay january = activity.getNextMonthLoader().getCalendar().getDays().get(0);
		assertEquals("2027-01-01", january.getDate());
		// From January 2027 the previous-month loader goes back to December 2026, and
		// MonthCalendar then records month 12 of 2026.
		rows.label = MonthCalendar.getCalendarFor(2027, 1, place).getRequest().getStartdate();
		final IGCalDay december = activity.getPreviousMonthLoader().getCalendar().getDays().get(0);
		assertEquals("2026-12-01", december.getDate());
		assertEquals(12, MonthCalendar.getInstance().month);
		assertEquals(2026, MonthCalendar.getInstance().year);
	}

	@Test
	public void choosingAnotherPlaceInTheDropdownRecalculatesTheMonthForIt() throws Exception {
		LauncherActivityTest.savePlace("London", "51.5074", "-0.1278", "UTC+00:00");
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		// Both places appear in the dropdown. Mayapur, saved last and therefore primary, is
		// selected at index 1.
		assertEquals(2, activity.getActionBar().getNavigationItemCount());
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		final String mayapurSunrise = activity.getEventAdapter().days.get(0).getSunrise().getTimeHM();

		// Choosing London at index 0 recalculates the month. Its first sunrise must then differ
		// from the time recorded for Mayapur.
		activity.getActionBar().setSelectedNavigationItem(0);
		idle();
		assertEquals("London", MonthCalendar.getInstance().place.getName());
		assertEquals("London", activity.getEventAdapter().myPlace.getName());
		assertNotEquals(mayapurSunrise, activity.getEventAdapter().days.get(0).getSunrise().getTimeHM());
		// Choosing the place that is already primary does nothing.
		assertFalse(activity.onNavigationItemSelected(0, 0));
	}

	@Test
	public void theEkadasiOnlyModeListsTheFastsOfTheWholeYear() throws Exception {
		final IMyPlace place = LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("appShowOnlyEkadasiRelatedDays", true).putBoolean("appShowFestivalPicture", false).commit();
		final MainActivity activity = start();
		final List<IGCalDay> days = activity.getEventAdapter().days;
		final int year = place.getCalendarNow(0).get(Calendar.YEAR);
		// The list starts in January and ends in December, and every day belongs to the current
		// year.
		assertEquals(1, days.get(0).getMonth());
		assertEquals(12, days.get(days.size() - 1).getMonth());
		int fasts = 0, current = 0;
		for (final IGCalDay day : days) {
			assertEquals(year, day.getYear());
			fasts += day.isFasting() ? 1 : 0;
			current += day.isCurrentDay() ? 1 : 0;
			// Each listed day must have a reason to be there: a fast, a parana time, being today,
			// or a caturmasya entry. The date labels any failure.
			assertTrue(day.getDate(), day.isFasting() || day.getParanaFrom() != null || day.getParanaAfter() != null
					|| day.isCurrentDay() || day.getCaturmasya() != null);
		}
		assertTrue("two fasts a month, sometimes three: " + fasts, fasts >= 24 && fasts <= 27);
		// Exactly one row is today, since the current year is shown.
		assertEquals(1, current);
		// An Ekadasi row keeps its lotus icon (a picture) over the drawn tithi number; a sankranti
		// would draw its sign there.
		int ekadasi = 0;
		// Finds the first fasting day with a festival that is not also a sankranti. If there is
		// none, the index runs past the list and throws.
		while (!EkadasiFestivals.isFastingWithFestival(days.get(ekadasi)) || days.get(ekadasi).getSankrantiHM() != null) {
			ekadasi++;
		}
		final ListView list = activity.getListView();
		// List position is index + 1 because of the pull header. The child index subtracts the
		// first visible position to reach the drawn row.
		list.setSelection(ekadasi + 1);
		idle();
		final ImageView icon = (ImageView) list.getChildAt(ekadasi + 1 - list.getFirstVisiblePosition()).findViewById(R.id.gcTithiImageId);
		// The icon is set later by background work, so the test keeps idling for up to 10 s of
		// real time until it is a BitmapDrawable.
		for (long end = System.currentTimeMillis() + 10000; !(icon.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertTrue(days.get(ekadasi).getDate(), icon.getDrawable() instanceof BitmapDrawable);
		// Pulling at the top shows the whole year before.
		pull(activity, true);
		// In this mode one pull at the top loads the whole previous year, so both the first and
		// the last row fall in year - 1.
		assertEquals(year - 1, activity.getEventAdapter().days.get(0).getYear());
		assertEquals(year - 1, activity.getEventAdapter().days.get(activity.getEventAdapter().getCount() - 1).getYear());
	}

	@Test
	public void tappingSunriseOrMoonriseAddsAnEventToTheDeviceCalendar() throws Exception {
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();
		final CalendarAdapter rows = activity.getEventAdapter();
		int i = 0;
		// Skips to the first day that has a moonrise, because an N/A day has no moonrise tap to
		// test.
		while ("N/A".equals(rows.days.get(i).getMoonRiseHM())) {
			i++;
		}
		final IGCalDay day = rows.days.get(i);
		final View row = rows.getView(i, null, activity.getListView());

		// A tap on the sunrise time starts an ACTION_INSERT on the calendar events URI, with
		// title, location and begin time filled in.
		assertTrue(row.findViewById(R.id.gcSunTimeId).performClick());
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Sunrise", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Mayapur", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertBegins(day, day.getSunrise().getTimeHM(), insert);

		assertTrue(row.findViewById(R.id.gcMoonTimeId).performClick());
		insert = shadowOf(activity).getNextStartedActivity();
		assertEquals("Moonrise", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertBegins(day, day.getMoonRiseHM(), insert);
	}

	private static void assertBegins(final IGCalDay day, final String hm, final Intent insert) {
		// The begin time is read in GMT+05:30, Mayapur's zone, so it formats back to the shown
		// date and HH:MM, as in "2026-12-01 06:20".
		final Calendar begin = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+05:30"));
		begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(day.getDate() + " " + hm, String.format("%tF %<tH:%<tM", begin));
	}

	@Test
	public void menuAndRowLinksStartTheirPages() throws Exception {
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = start();

		// VedaBase and VedicTime each open their site in a browser, checked by assertBrowser.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuActionVedaBaseId));
		assertBrowser(activity, activity.getString(R.string.urlBhaktivedantaVedaBase));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuActionVedicTimeId));
		assertBrowser(activity, activity.getString(R.string.urlVedictimeHome));
		// The day icon of a row opens that day's panchang on VedicTime.
		final CalendarAdapter rows = activity.getEventAdapter();
		assertTrue(rows.getView(0, null, activity.getListView()).findViewById(R.id.gcJyotishImageId).performClick());
		final Intent panchang = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, panchang.getAction());
		// The panchang URL is the base URL followed by latitude/longitude/date of the row's day.
		// Only its start is checked, so more may follow.
		assertTrue(panchang.getDataString(), panchang.getDataString().startsWith(activity.getString(R.string.urlVedictimePanchang) + "23.42/88.39/" + rows.days.get(0).getDate()));

		final List<String> started = new ArrayList<String>();
		// Each item must start exactly one activity; the class names are compared in the order
		// clicked.
		for (final int item : new int[] { R.id.menuActionNewPlaceId, R.id.menuActionAppSettings, R.id.menuActionAboutAppId,
				R.id.menuActionAboutSadeSatiId, R.id.menuActionAllEventsId }) {
			assertTrue(shadowOf(activity).clickMenuItem(item));
			started.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(java.util.Arrays.asList(MyPlaceActivity.class.getName(), SettingsActivity.class.getName(),
				AboutAppWebActivity.class.getName(), AboutSadeSatiWebActivity.class.getName(), CelebrationsActivity.class.getName()), started);

		// Export asks for storage access first; once granted, it opens the export screen.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuActionExportId));
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Calendar permissions are granted together with the storage ones before the second click.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuActionExportId));
		assertEquals(GCalExpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Takes the next started intent and requires it to be a VIEW whose data is exactly url.
	 */
	private static void assertBrowser(final MainActivity activity, final String url) {
		final Intent browser = shadowOf(activity).getNextStartedActivity();
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}
}
