/*
 * Robolectric tests for the day screen, reached in two ways. One is tapping rows of the main month
 * list; the other is launching it with a day and place, as a widget does. Both tests first call
 * DayPages.settle() and rely on DayPages for the place, the days and starting captured intents.
 * The first test plants an own event on today's tithi in the shared event store and removes it in
 * a finally block. The second uses a fixed fasting day and checks the festival row, every image
 * link and the menu.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.aldedex.api.jyo.EPaksa;
import org.aldedex.ekadasi.DayPages;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.valvirio.GCalManager;
import org.valvirio.almanac.MasaNumbers;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalEvent;

/** The day screen (job 8), opened from the rows of the month list and from a widget's day. */
@RunWith(RobolectricTestRunner.class)
public class FestivalDetailsActivityTest {

	/**
	 * On the current month: a fasting row opens its Ekadasi story, a row with festivals or a masa
	 * change opens the day screen, other rows open nothing. An own event kept for today's tithi
	 * (as the event form keeps it) shows on the day screen its tithi icon opens, as a row that opens
	 * the event.
	 */
	@Test
	public void monthRowsOpenTheStoryOrTheDayAndTheDayListsOwnEvents() throws Exception {
		DayPages.settle();
		final IMyPlace place = DayPages.mayapur();
		final java.util.Calendar now = place.getCalendarNow(0);
		// Today at 10:00 at the place, in the int[] form events use. Calendar months are 0-based,
		// hence the +1.
		final int[] date = { now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH), 10, 0 };
		// Today's calendar day supplies the masa, paksa and tithi at sunrise, which are copied
		// into the event so it is kept for today's tithi.
		final IGCalDay today = GCalManager.fetchCalendar(place, date[0], date[1], date[2]).getDays().get(0);
		final MyEventEntity event = (MyEventEntity) MyEventStore.createWithDetails("Guru puja", place, date, "own", 0xff9acd32,
				MasaNumbers.getMasaNumber(today.getMasaName()), EPaksa.getPaksaId(today.getSunrise().isPaksaKrsna()), Tithi.getTithiInPaksa(today.getSunrise()));
		MyEventStore.getInstance().events.add(event);
		MyEventStore.getInstance().markChangedAndSave();
		// The store is process-wide. Removing and saving in finally keeps the event out of later
		// tests even when an assert fails.
		try {
			openTheRowsAndTheOwnEvent();
		} finally {
			MyEventStore.getInstance().events.remove(event);
			MyEventStore.getInstance().markChangedAndSave();
		}
	}

	private static void openTheRowsAndTheOwnEvent() throws Exception {

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final CalendarAdapter rows = main.getEventAdapter();
		// The month rows are filled in the background. The loop polls up to 600 times at 100 ms
		// (about a minute), idling the main looper, until the adapter has rows.
		for (int i = 0; i < 600 && rows.getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final ListView list = (ListView) main.getRefreshList().getRefreshableView();
		// celebrated stays -1 until a row's celebrations include Guru puja; if several rows do, it
		// keeps the last one.
		int stories = 0, days = 0, celebrated = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			final IGCalDay day = rows.getDay(i);
			// Header views shift list positions, so the adapter index is offset by the header
			// count.
			shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
			final Intent started = shadowOf(main).getNextStartedActivity();
			// Each row is checked against the day it shows. A fasting day with a non-zero story
			// resource opens that story. A day with festivals, a masa start or end, or a
			// caturmasya value opens the day screen. Any other row starts nothing, and the date
			// serves as the failure message.
			if (day.isFasting() && EkadasiFestivals.festivalResource(day.getFastingName()) != 0) {
				assertEquals(EkadasiStoryWebActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(day.getFastingName(), started.getStringExtra(IntentKeys.ekadasiKey));
				stories++;
			} else if (day.hasFestivals() || day.isMasaStart() || day.isMasaEnd() || day.getCaturmasya() != null) {
				assertEquals(FestivalDetailsActivity.class.getName(), started.getComponent().getClassName());
				days++;
			} else {
				assertNull(day.getDate(), started);
			}
			for (int c = 0; day.getCelebrations() != null && c < day.getCelebrations().size(); c++) {
				if ("Guru puja".equals(day.getCelebrations().get(c).getSource().getName())) {
					celebrated = i;
				}
			}
		}
		assertTrue(stories >= 1 && days >= 1);

		assertTrue("own event in the list", celebrated >= 0);
		// The row view comes straight from the adapter, so its tithi icon can be clicked without
		// the list laying it out.
		final View row = rows.getView(celebrated, null, list);
		row.findViewById(R.id.gcTithiImageId).performClick();
		final Activity details = DayPages.open(shadowOf(main).getNextStartedActivity());
		final IGCalDay day = rows.getDay(celebrated);
		// The title is the place, the row's date and a space; the weekday follows.
		assertTrue(details.getTitle().toString().startsWith("Mayapur: " + day.getDate() + " "));
		final TableLayout table = (TableLayout) details.findViewById(R.id.festDetailsTableId);
		TextView own = null;
		for (int i = 0; i < table.getChildCount(); i++) {
			final TextView text = (TextView) ((TableRow) table.getChildAt(i)).getChildAt(0);
			// Every table row is scanned, keeping the last one whose first cell reads Guru puja.
			own = "Guru puja".equals(text.getText().toString()) ? text : own;
		}
		assertNotNull("own event row", own);
		own.performClick();
		final Intent opened = shadowOf(details).getNextStartedActivity();
		assertEquals(CelebrationActivity.class.getName(), opened.getComponent().getClassName());
		// The day screen passes the celebration as an IMyGCalEvent under serializableKey.
		assertEquals("Guru puja", ((IMyGCalEvent) opened.getSerializableExtra(IntentKeys.serializableKey)).getName());
	}

	/**
	 * A widget's fasting day: the title, the festival row (a web search while no description is
	 * downloaded), the images bound to their pages, the main image and the menu to the day page.
	 */
	@Test
	public void aFastingDayShowsItsRowImagesAndMenu() throws Exception {
		DayPages.settle();
		final IGCalDay day = DayPages.march2024(6);
		// Only the day and place extras are given, as a widget supplies them.
		final Activity details = DayPages.launch(new Intent().putExtra(IntentKeys.gcalDayKey, day).putExtra(IntentKeys.gcalPlaceKey, DayPages.mayapur()));
		assertEquals("Mayapur: 2024-03-06 Wednesday", details.getTitle().toString());

		final TableLayout table = (TableLayout) details.findViewById(R.id.festDetailsTableId);
		// A single table row: the fasting is this day's only festival.
		assertEquals(1, table.getChildCount());
		final TextView festival = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals("Fasting for Vijaya Ekadasi", festival.getText().toString());
		festival.performClick();
		// With no downloaded description, tapping the row starts a web search whose query is the
		// row text, with spaces turned into plus signs.
		assertEquals("https://www.google.com/search?q=Fasting+for+Vijaya+Ekadasi", shadowOf(details).getNextStartedActivity().getDataString());

		// images and pages are parallel arrays, so index i of one pairs with index i of the other.
		// performClick() is true only when a click listener is set.
		final int[] images = { R.id.festRasiImageId, R.id.festTithiImageId, R.id.festWeekDayImageId, R.id.festNaksatraImageId, R.id.festLagnaImageId, R.id.festMainImageId };
		final String[] pages = { "story.RashiInfoWebActivity", "story.TithiInfoWebActivity", "story.VaarInfoWebActivity", "story.NakshatraInfoWebActivity", "details.GCalLagnasWebActivity", "details.GCalDetailsWebActivity" };
		for (int i = 0; i < images.length; i++) {
			assertTrue(details.findViewById(images[i]).performClick());
			assertEquals("org.aldedex.ekadasi." + pages[i], shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		}

		shadowOf(details).clickMenuItem(R.id.menuActionEventDetails);
		final Intent dayPage = shadowOf(details).getNextStartedActivity();
		assertEquals(GCalDetailsWebActivity.class.getName(), dayPage.getComponent().getClassName());
		// The menu hands the panchang page both the shown day and the place.
		assertEquals("2024-03-06", ((IGCalDay) dayPage.getSerializableExtra(IntentKeys.gcalDayKey)).getDate());
		assertNotNull(dayPage.getSerializableExtra(IntentKeys.gcalPlaceKey));
	}
}
