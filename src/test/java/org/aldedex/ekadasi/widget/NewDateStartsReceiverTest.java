/*
 * Checks the daily new-date broadcast. With one place and two bound widgets, an explicit broadcast
 * to NewDateStartsReceiver must arm each widget's fourteen alarms, schedule itself again for 01:01
 * the next day, redraw both widgets with the place's name, and post no notification. It reuses
 * placeAtHour, placeWidget and alarmsOf from the provider test.
 */
package org.aldedex.ekadasi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;

import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J57: the new-date alarm re-arms itself and every widget's alarms, and redraws the widgets without a notification. */
@RunWith(RobolectricTestRunner.class)
public class NewDateStartsReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theNewDateRearmsTheAlarmsAndRedrawsTheWidgets() throws Exception {
		// The place store is shared across tests, so it is emptied before Dawnpur is saved.
		PlaceStore.getInstance().places.clear();
		EventAppWidgetProviderTest.placeAtHour("Dawnpur", 3);
		final int first = EventAppWidgetProviderTest.placeWidget(app, 51);
		final int second = EventAppWidgetProviderTest.placeWidget(app, 52);

		app.sendBroadcast(new Intent(app, NewDateStartsReceiver.class));
		// Idling delivers the broadcast and the widget updates it causes.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(14, EventAppWidgetProviderTest.alarmsOf(app, first).size());
		assertEquals(14, EventAppWidgetProviderTest.alarmsOf(app, second).size());
		// Tomorrow at 01:01:00.000 in the default zone. Calendar.add rolls over month and year
		// ends, so a run on 31 December gives 1 January.
		final Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_YEAR, 1);
		next.set(Calendar.HOUR_OF_DAY, 1);
		next.set(Calendar.MINUTE, 1);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		boolean rearmed = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// The receiver's own alarm is recognised by the class name in its saved intent, and
			// its exact trigger time is then checked.
			if (NewDateStartsReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
				rearmed = true;
			}
		}
		assertTrue(rearmed);
		for (int id : new int[] { first, second }) {
			assertEquals("Dawnpur", ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
					.findViewById(R.id.calendar_current_place)).getText().toString());
		}
		// The redraw must not post notifications; only a WidgetCreate load does that.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
