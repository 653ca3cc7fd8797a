/*
 * Tests deleting a place from the month list's action-bar dropdown. Two places are saved,
 * MainActivity is started, and the dropdown Spinner is found by walking the window's view tree.
 * Long-pressing the icon in a row from PlaceAdapter.getDropDownView opens a dialog titled with the
 * place name. No keeps the place, while Yes removes it from the adapter, the store and its saved
 * file. Once a single place is left, its icon no longer reacts to a long press. The reset before
 * each test runs AsyncTasks inline and clears the PlaceStore and MonthCalendar singletons.
 */
package org.aldedex.ekadasi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.LauncherActivityTest;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.activity.MainActivityTest;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 32: deleting a place by a long press on its icon in the action bar's place dropdown. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAdapterTest {

	@Before
	public void emptyStore() {
		// Running AsyncTasks through Runnable::run executes them on the calling thread, so their
		// results are ready right after idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PlaceStore.getInstance().places.clear();
		final MonthCalendar month = MonthCalendar.getInstance();
		month.place = null;
		// Clears the shared MonthCalendar, which would otherwise carry the previous test's place
		// and month.
		month.month = month.year = 0;
		month.day = -1;
	}

	@Test
	public void aLongPressOnAPlaceIconDeletesThePlaceAfterYes() throws Exception {
		LauncherActivityTest.savePlace("London", "51.5083", "-0.1253", "UTC+00:00");
		LauncherActivityTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final MainActivity activity = MainActivityTest.start();
		final Spinner dropdown = findSpinner(activity.getWindow().getDecorView());
		final PlaceAdapter places = (PlaceAdapter) dropdown.getAdapter();
		assertEquals(2, places.getCount());

		// "No" keeps the place
		final View london = places.getDropDownView(0, null, dropdown);
		assertEquals("London", ((TextView) london.findViewById(R.id.placeTxtTitle)).getText().toString());
		// performLongClick returns true only when a long-click listener consumed it, here by
		// showing the dialog.
		assertTrue(london.findViewById(R.id.placeImgIcon).performLongClick());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("London", shadowOf(ask).getTitle().toString());
		assertEquals(activity.getString(R.string.deletePlaceMessage), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle lets the dialog's click handler and any posted work finish before the count is
		// read.
		MainActivityTest.idle();
		assertEquals(2, places.getCount());

		// "Yes" removes it from the store and its file, and the dropdown shows the primary place
		assertTrue(places.getDropDownView(0, null, dropdown).findViewById(R.id.placeImgIcon).performLongClick());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertEquals(1, places.getCount());
		// After deleting row 0, the selection falls back to index 0, the remaining place.
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
		// Emptying the in-memory list makes the store read its saved file again, so the checks
		// below reflect what was written.
		PlaceStore.getInstance().places.clear();
		assertEquals(1, PlaceStore.getInstance().getPlaces().size());
		assertNull(PlaceStore.getInstance().findPlaceByName("London"));
		assertEquals("Mayapur", MonthCalendar.getInstance().place.getName());

		// the last place cannot be deleted
		final ImageView last = (ImageView) places.getDropDownView(0, null, dropdown).findViewById(R.id.placeImgIcon);
		// With one place left, the long press is not consumed and performLongClick returns false.
		assertFalse(last.performLongClick());
	}

	/**
	 * Depth-first search that returns the first Spinner in the tree, or null if there is none.
	 */
	private static Spinner findSpinner(final View view) {
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
