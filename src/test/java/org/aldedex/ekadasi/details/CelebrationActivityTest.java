/*
 * Tests CelebrationActivity for one saved own event. Each test starts from stores holding only
 * Mayapur as place and a Gaura Purnima 2023 event, both saved, and opens the page with the event
 * as its serializable extra. The first test reads the details table and the chart images, then
 * clicks the extend button until the dates reach 2100. Its extend helper waits on real background
 * work by polling the button's label and visibility while idling the main looper. The second test
 * deletes the event through the confirmation dialog, then reloads the store to prove the deletion
 * was written. The event store is cleared after each test.
 */
package org.aldedex.ekadasi.details;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** One own event: its page, the extension of its dates towards 2100, its deletion. */
@RunWith(RobolectricTestRunner.class)
public class CelebrationActivityTest {

	/**
	 * Created anew before each test; open passes this instance to the activity.
	 */
	private IMyEvent purnima;

	@Before
	public void primaryPlaceAndEvent() {
		MyEventStore.getInstance().events.clear();
		PlaceStore.getInstance().places.clear();
		// The zone is given in both GMT and UTC forms; the page shows the UTC one.
		final IMyPlace mayapur = PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		PlaceStore.getInstance().places.add((MyPlaceEntity) mayapur);
		// Saving before the event is created means the place is on file when the activity opens.
		PlaceStore.getInstance().markDirtyAndSave();
		// Gaura Purnima 2023 at noon: Govinda masa (11), Gaura paksa (1), Purnima (15)
		purnima = MyEventStore.createWithDetails("Gaura Purnima", mayapur, new int[] { 2023, 3, 7, 12, 0 }, "www.example.org", 0xFFFFD700, (byte) 11, (byte) 1, (byte) 15);
		MyEventStore.getInstance().events.add((MyEventEntity) purnima);
		MyEventStore.getInstance().markChangedAndSave();
	}

	/** The store is app-wide: later tests start without these events. */
	@After
	public void forgetTheEvents() {
		MyEventStore.getInstance().events.clear();
	}

	private CelebrationActivity open() {
		// setup runs the activity up to resume, so its views and options menu exist.
		return Robolectric.buildActivity(CelebrationActivity.class, new Intent().putExtra(IntentKeys.serializableKey, purnima)).setup().get();
	}

	/**
	 * J23: the chart images and rows, the website link, and the button that calculates 25 more
	 * years of celebration dates (its label ends with the year it calculates to).
	 */
	@Test
	public void showsTheEventAndExtendsItsDates() throws Exception {
		final CelebrationActivity activity = open();
		assertEquals("Gaura Purnima", activity.getTitle());
		final TableLayout rows = (TableLayout) activity.findViewById(R.id.celevent_table);
		// Rows and cells are read at fixed positions, so inserting a row into the details layout
		// shifts every index used here.
		assertEquals("2023-03-07 12:00", cell(rows, 1, 1));
		assertEquals("Mayapur", cell(rows, 4, 1));
		assertEquals("UTC+05:30", cell(rows, 5, 1)); // GMT shown as UTC
		assertEquals("23.42", cell(rows, 6, 1));
		assertEquals("88.39", cell(rows, 7, 1));
		assertEquals("www.example.org", cell(rows, 9, 1));
		assertEquals(View.GONE, activity.findViewById(R.id.celevent_text).getVisibility());
		for (final int image : new int[] { R.id.celevent_lagna, R.id.celevent_janma_rashi, R.id.celevent_surya_rashi, R.id.celevent_vaar,
				R.id.celevent_tithi, R.id.celevent_nakshatra }) {
			assertNotNull(((ImageView) activity.findViewById(image)).getDrawable());
		}
		// the chart is stored with the event once computed
		assertNotNull(MyEventStore.getInstance().findByName("Gaura Purnima").getChandra());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuActionSadeSatiEvent).isVisible());

		final Button more = (Button) activity.findViewById(R.id.celevent_complete_calc);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The first label spans 2023 to 2048, 25 years from the event's year.
		assertEquals(activity.getString(R.string.event_complete_calculation, 2023, 2048, "Mayapur"), more.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.celevent_calc_tip).getVisibility());
		extend(more);
		// The first click calculated up to 2048 + 5 = 2053, and the new label runs 25 years on
		// from there, 2053 to 2078; the last date row starts with 2053.
		assertEquals(activity.getString(R.string.event_complete_calculation, 2053, 2078, "Mayapur"), more.getText().toString());
		final TableLayout dates = (TableLayout) activity.findViewById(R.id.celevents_table);
		// the full moons of 7 March 2023, 25 March 2024, 14 March 2025, ... two a row
		assertEquals("2023-03-07", cell(dates, 1, 0));
		assertEquals("2024-03-25", cell(dates, 1, 1));
		assertEquals("2025-03-14", cell(dates, 2, 0));
		assertEquals("2053-03-04", cell(dates, dates.getChildCount() - 1, 0));
		// each step calculates five years past the year its label ends with; the last one reaches 2100 and the button goes
		extend(more);
		// 2078 + 5 = 2083, and 25 more years would pass 2100, so the label stops at 2100.
		assertEquals(activity.getString(R.string.event_complete_calculation, 2083, 2100, "Mayapur"), more.getText().toString());
		extend(more);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.celevent_calc_tip).getVisibility());
		// The last date, 2100-03-26, sits in the right-hand cell of the final row.
		assertEquals("2100-03-26", cell(dates, dates.getChildCount() - 1, 1));
	}

	/** J25: Delete asks first; No keeps the event, Yes removes it from the stored events and closes the page. */
	@Test
	public void deletesTheEventAfterAsking() {
		final CelebrationActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menuActionDeleteEvent);
		// The latest dialog is cast to AlertDialog to reach its buttons.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Gaura Purnima", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle runs the button's handler before the page and store are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertNotNull(MyEventStore.getInstance().findByName("Gaura Purnima"));

		shadowOf(activity).clickMenuItem(R.id.menuActionDeleteEvent);
		ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// read back from my_events.obj
		MyEventStore.getInstance().events.clear();
		MyEventStore.getInstance().loaded = false;
		assertNull(MyEventStore.getInstance().findByName("Gaura Purnima"));
	}

	/** Clicks the button and waits until its calculation has relabelled or hidden it. */
	private static void extend(final Button more) throws InterruptedException {
		// The label is saved so the loop can tell when the calculation has relabelled the button.
		final String label = more.getText().toString();
		more.performClick();
		// Waits at most 300 × 100 ms, about 30 seconds, stopping once the label changes or the
		// button is hidden. On timeout it just returns, and the caller's assertion fails.
		for (int i = 0; i < 300 && label.equals(more.getText().toString()) && more.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String cell(final TableLayout table, final int row, final int column) {
		// Assumes every table child is a TableRow whose cells are TextViews; any other view throws
		// ClassCastException.
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}
}
