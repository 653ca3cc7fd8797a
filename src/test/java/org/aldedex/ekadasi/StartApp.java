/*
 * Runs the app from the launcher under Robolectric with native graphics and reports the first real
 * screen. It can save a place given on the command line, registers the calendar provider, and
 * follows the activity the launcher starts. It waits for the month list to fill, prints each row's
 * texts or the whole window's texts, and writes the window as a PNG.
 */
package org.aldedex.ekadasi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.aldedex.ekadasi.activity.LauncherActivity;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.calendar.DeviceCalendarProvider;

/**
 * The start command (README): runs the app's LauncherActivity under Robolectric, follows the
 * activity it starts, prints that screen's title and texts and writes target/start.png. With
 * -Dplace="name,latitude,longitude,UTC+hh:mm" the place is first saved as the place form saves it.
 * Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final String place = System.getProperty("place");
		// A blank or missing property leaves the stored places as they are.
		if (place != null && !place.trim().isEmpty()) {
			final String[] p = place.split(",");
			final String zone = p[3].trim();
			// zone.substring(3) drops the UTC prefix, so UTC+05:30 gives GMT+05:30; fewer than
			// four comma-separated fields throw.
			final MyPlaceEntity entity = (MyPlaceEntity) PlaceStore.createPlaceWithTimeZone(p[0].trim(), p[1].trim(), p[2].trim(), "GMT" + zone.substring(3), zone);
			entity.setPrimary(true);
			// Cached month images are cleared so they are rebuilt for the new place.
			MonthCalendar.getInstance().clearCaches();
			// savePlace is private, so it is reached by reflection to store the place the way the
			// form does.
			final Method save = PlaceStore.class.getDeclaredMethod("savePlace", MyPlaceEntity.class);
			save.setAccessible(true);
			save.invoke(PlaceStore.getInstance(), entity);
		}
		// The device's calendar provider, as a device has it (stubs/).
		Robolectric.buildContentProvider(DeviceCalendarProvider.class).create(CalendarContract.AUTHORITY);
		final Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Five seconds of main looper time let the launcher run its posted work and start its next
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final Intent next = shadowOf(launcher).getNextStartedActivity();
		final Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// The month list loads in an AsyncTask: wait until its rows arrive.
		final CalendarAdapter rows = screen instanceof PullRefreshListActivity ? ((PullRefreshListActivity) screen).getEventAdapter() : null;
		// Up to 600 polls of 100 ms, one minute in all; a screen without the month list has rows
		// set to null and skips the wait.
		for (int i = 0; i < 600 && rows != null && rows.getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle runs whatever the final rows posted.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
		if (rows != null) {
			System.out.println("Place: " + rows.myPlace.getName() + " (" + rows.myPlace.getTimeZone() + ")");
			for (int i = 0; i < rows.getCount(); i++) {
				// A null convertView makes the adapter build a fresh row for each day.
				final View row = rows.getView(i, null, (ViewGroup) screen.findViewById(android.R.id.list));
				System.out.println(rows.days.get(i).getDate() + (rows.days.get(i).isCurrentDay() ? " (today)" : "") + "  " + texts(row, new StringBuilder()));
			}
		} else {
			// Screens without the month list print every visible text of the window instead.
			System.out.println(texts(screen.getWindow().getDecorView(), new StringBuilder()));
		}
		final View decor = screen.getWindow().getDecorView();
		// The bitmap matches the window's laid-out size.
		final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window " + decor.getWidth() + "x" + decor.getHeight() + " written to target/start.png");
	}

	/** The texts of the visible TextViews under view, in layout order, separated by " | ". */
	private static StringBuilder texts(final View view, final StringBuilder into) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return into;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// The separator is added only once a text has been collected, so the first text has
			// none.
			into.append(into.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}
}
