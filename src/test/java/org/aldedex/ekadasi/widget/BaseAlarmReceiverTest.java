/*
 * Tests BaseAlarmReceiver.scheduleDay and the fourteen receivers it targets, using Robolectric's
 * alarm, notification, vibrator and media player shadows. Places and widgets come from
 * EventAppWidgetProviderTest helpers, which store a place whose local time is a chosen hour and
 * bind a widget id. Scheduled alarms are found through the intents saved in their PendingIntents.
 * deliver copies one with a fire time moved into the past, broadcasts it and idles the main
 * looper, so the receiver has run before the asserts. The PlaceStore singleton is cleared before
 * each test, while the system managers are shared, so each test uses its own widget ids.
 */
package org.aldedex.ekadasi.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.valvirio.api.IGCalDay;

/**
 * Jobs 43-56: the fourteen alarms BaseAlarmReceiver.scheduleDay sets per widget, and what each
 * receiver does when the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAlarmReceiverTest {

	/**
	 * Receiver class names in the order of the day; sorted uses this order so that sets of alarms
	 * compare as lists.
	 */
	private static final List<String> ALL = Arrays.asList(".widget.BrahmaMuhurtaAlarm", ".widget.MorningSandhyaAlarm",
			".widget.SunriseAlarm", ".widget.AbhijitMuhurtaAlarm", ".widget.NoonAlarm", ".widget.GulikaKalamAlarm",
			".widget.CancelGulikaKalam", ".widget.YamaGandamAlarm", ".widget.CancelYamaGandam", ".widget.RahuKalamAlarm",
			".widget.CancelRahuKalam", ".widget.EveningSandhyaAlarm", ".widget.SunsetAlarm", ".widget.MidnightAlarm");

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These managers are shadowed by Robolectric, so scheduled alarms and posted notifications can
	 * be read back.
	 */
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void noPlaces() {
		PlaceStore.getInstance().places.clear();
	}

	/** The rule: which groups are set depends on the hour of the day at the place. */
	@Test
	public void theAlarmsSetDependOnTheHourAtThePlace() throws Exception {
		// Before dawn every alarm is ahead; at hour 0 midnight is not set; after sunset only midnight.
		assertEquals(ALL, sorted(scheduleToday(EventAppWidgetProviderTest.placeAtHour("Dawnpur", 3), 31)));
		final List<String> atZero = new ArrayList<>(ALL);
		atZero.remove(".widget.MidnightAlarm");
		assertEquals(atZero, sorted(scheduleToday(EventAppWidgetProviderTest.placeAtHour("Zeropur", 0), 32)));
		// A single alarm needs no reordering, so sorted is skipped.
		assertEquals(Arrays.asList(".widget.MidnightAlarm"), scheduleToday(EventAppWidgetProviderTest.placeAtHour("Duskpur", 20), 33));

		// Sunrise fires at the sunrise minute, midnight 30 s into the next day, each with its day and place.
		final IMyPlace place = PlaceStore.getInstance().findPlaceByName("Dawnpur");
		final IGCalDay day = today(place);
		final Intent sunrise = scheduled(31, SunriseAlarm.class);
		final Calendar at = place.getCalendar(day);
		// The sunrise time is HH:MM text: characters 0-2 give the hour and 3-5 the minute, so
		// 05:47 gives 5 and 47.
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(day.getSunrise().getTimeHM().substring(0, 2)));
		at.set(Calendar.MINUTE, Integer.parseInt(day.getSunrise().getTimeHM().substring(3, 5)));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), sunrise.getSerializableExtra(IntentKeys.timeToFireKey));
		assertEquals("Dawnpur", sunrise.getStringExtra(IntentKeys.gcalPlaceNameKey));
		assertArrayEquals(new int[] { day.getYear(), day.getMonth(), day.getDay() }, sunrise.getIntArrayExtra(IntentKeys.alarmDateKey));
		// Adding the day before setting the time keeps the place's zone and rolls over month and
		// year ends.
		at.add(Calendar.DAY_OF_YEAR, 1);
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 30);
		assertEquals(at.getTimeInMillis(), scheduled(31, MidnightAlarm.class).getSerializableExtra(IntentKeys.timeToFireKey));
	}

	/** The rule: only an alarm of a bound widget, with its place, at most 24 minutes late, counts. */
	@Test
	public void onlyATimelyAlarmOfAPlacedWidgetIsValid() throws Exception {
		// placeWidget binds id 34, so getValidAlarmId can find that widget on the home screen.
		scheduleToday(EventAppWidgetProviderTest.placeAtHour("Dawnpur", 3), EventAppWidgetProviderTest.placeWidget(app, 34));
		final Intent alarm = scheduled(34, RahuKalamAlarm.class);
		final long now = System.currentTimeMillis();
		// Alarms 1 and 23 minutes late fall inside the 24-minute window; 25 minutes late and 1
		// minute ahead fall outside it.
		assertEquals(Integer.valueOf(34), BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 60_000)));
		assertEquals(Integer.valueOf(34), BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 23 * 60_000)));
		assertNull(BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 25 * 60_000)));
		assertNull(BaseAlarmReceiver.getValidAlarmId(at(alarm, now + 60_000)));
		// An empty place name or a widget id of 0 rejects an alarm that is otherwise on time.
		assertNull(BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 60_000).putExtra(IntentKeys.gcalPlaceNameKey, "")));
		assertNull(BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 60_000).putExtra(IntentKeys.widgetIdKey, 0)));
		// A widget id the home screen no longer has.
		assertNull(BaseAlarmReceiver.getValidAlarmId(at(alarm, now - 60_000).putExtra(IntentKeys.widgetIdKey, 35)));
	}

	/**
	 * J43, J44, J46, J48, J50, J52, J54: a period alarm posts the day's notification on its
	 * channel, vibrates its count and rings its ringtone at the chosen volume; a stale one does nothing.
	 */
	@Test
	public void aPeriodAlarmNotifiesVibratesAndRings() throws Exception {
		final int id = armedWidget(41);
		// This widget's preferences; the keys below must match the names the receiver reads.
		final WidgetPreferences prefs = new WidgetPreferences(id);
		final Uri tone = Uri.parse(IntentKeys.resourceUriBase + R.raw.sandhya);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("widgetActivateVibrators_", true);
		editor.putString("widgetVibrateBrahmaMuhurta_", "2");
		editor.putBoolean("widgetActivateRingtones_", true);
		editor.putBoolean("widgetRingWhenBrahmaMuhurta_", true);
		editor.putString("widgetRingtoneBrahmaMuhurta_", tone.toString());
		// The volume is stored as text and applied to both channels.
		editor.putString("widgetRingtoneVolume_", "0.3");
		editor.commit();
		// Registering the tone's media info lets the shadow player prepare and start it; the
		// create listener collects every player made.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(300, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		// At 25 minutes late the alarm is past the window, so nothing is posted.
		deliver(id, RahuKalamAlarm.class, 25 * 60_000);
		assertEquals(0, shadowOf(nm).size());

		deliver(id, BrahmaMuhurtaAlarm.class, 60_000);
		final Notification n = shadowOf(nm).getNotification(id);
		// The channel id is the ring preference key followed by Ekadasi.
		assertEquals("widgetRingWhenBrahmaMuhurta_Ekadasi", n.getChannelId());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Dawnpur: "));
		// With a vibrate count of 2, the pattern holds two 777/1111 pairs.
		assertArrayEquals(new long[] { 777, 1111, 777, 1111 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(1, players.size());
		assertEquals(tone, players.get(0).getSourceUri());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(0.3f, players.get(0).getLeftVolume(), 0f);
		assertEquals(0.3f, players.get(0).getRightVolume(), 0f);

		// Evening sandhya follows the abhijit muhurta settings and channel.
		nm.cancelAll();
		deliver(id, EveningSandhyaAlarm.class, 60_000);
		assertEquals("widgetRingWhenAbhijitMuhurta_Ekadasi", shadowOf(nm).getNotification(id).getChannelId());
	}

	/** J49, J51, J53: the end of a period clears the widget's notification, unless the alarm is stale. */
	@Test
	public void theEndOfAPeriodClearsTheNotification() throws Exception {
		final int id = armedWidget(42);
		deliver(id, GulikaKalamAlarm.class, 60_000);
		assertEquals("widgetRingWhenGulikaKalam_Ekadasi", shadowOf(nm).getNotification(id).getChannelId());
		// At 30 minutes late the cancel alarm is stale and leaves the notification in place.
		deliver(id, CancelGulikaKalam.class, 30 * 60_000);
		assertNotNull(shadowOf(nm).getNotification(id));
		deliver(id, CancelGulikaKalam.class, 60_000);
		assertNull(shadowOf(nm).getNotification(id));
		deliver(id, YamaGandamAlarm.class, 60_000);
		// Yama gandam's cancel clears what its own alarm posted.
		deliver(id, CancelYamaGandam.class, 60_000);
		assertNull(shadowOf(nm).getNotification(id));
		deliver(id, RahuKalamAlarm.class, 60_000);
		assertEquals("widgetRingWhenRahuKalam_Ekadasi", shadowOf(nm).getNotification(id).getChannelId());
		deliver(id, CancelRahuKalam.class, 60_000);
		assertNull(shadowOf(nm).getNotification(id));
	}

	/**
	 * J45, J47, J55: sunrise, noon and sunset have no channel of their own; on a day without
	 * festivals sunrise and sunset clear the widget's notification and noon posts none.
	 */
	@Test
	public void sunriseNoonAndSunsetNotifyOnlyForFestivals() throws Exception {
		final int id = armedWidget(43);
		final IGCalDay day = today(PlaceStore.getInstance().findPlaceByName("Dawnpur"));
		// Whether today has festivals is read from the day itself, so the test holds either way.
		final boolean festival = day.hasFestivals();
		// Brahma muhurta posts a notification first, so a clearing by sunrise can be seen.
		deliver(id, BrahmaMuhurtaAlarm.class, 60_000);
		deliver(id, SunriseAlarm.class, 60_000);
		assertEquals(festival, shadowOf(nm).getNotification(id) != null);
		// Cleared so that noon is judged only by what it posts itself.
		nm.cancelAll();
		deliver(id, NoonAlarm.class, 60_000);
		assertEquals(festival, shadowOf(nm).getNotification(id) != null);
		deliver(id, BrahmaMuhurtaAlarm.class, 60_000);
		deliver(id, SunsetAlarm.class, 60_000);
		assertEquals(festival, shadowOf(nm).getNotification(id) != null);
	}

	/** J56: midnight clears every notification and redraws all widgets as a new date. */
	@Test
	public void midnightClearsAllNotificationsAndRedrawsTheWidgets() throws Exception {
		final int id = armedWidget(44);
		deliver(id, RahuKalamAlarm.class, 60_000);
		assertNotNull(shadowOf(nm).getNotification(id));
		deliver(id, MidnightAlarm.class, 60_000);
		assertEquals(0, shadowOf(nm).size());
		// The place name in the widget's current view, read through the AppWidgetManager shadow,
		// shows that the widget was redrawn.
		assertEquals("Dawnpur", ((android.widget.TextView) shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
				.getViewFor(id).findViewById(R.id.calendar_current_place)).getText().toString());
	}

	/** A placed widget whose list was loaded at 03:00 at its place, which set its fourteen alarms. */
	private int armedWidget(final int id) throws Exception {
		// Stores Dawnpur at 03:00, when every alarm still lies ahead, binds the widget and loads
		// its list, which schedules the alarms.
		EventAppWidgetProviderTest.placeAtHour("Dawnpur", 3);
		EventAppWidgetProviderTest.placeWidget(app, id);
		EventAppWidgetProviderTest.list(app, id, "WidgetUpdate");
		assertEquals(14, EventAppWidgetProviderTest.alarmsOf(app, id).size());
		return id;
	}

	/** The system delivers the widget's alarm of that receiver, late by the given time. */
	private void deliver(final int id, final Class<?> receiver, final long late) {
		// The copy's fire time is now minus late, so late = 60_000 delivers the alarm one minute
		// late.
		app.sendBroadcast(at(scheduled(id, receiver), System.currentTimeMillis() - late));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent at(final Intent alarm, final long firingTime) {
		// Copies the intent so the scheduled one keeps its own fire time.
		return new Intent(alarm).putExtra(IntentKeys.timeToFireKey, firingTime);
	}

	private Intent scheduled(final int id, final Class<?> receiver) {
		// Returns the first alarm whose intent targets the receiver class and carries this widget
		// id as an Integer extra; if none does, it throws with both names.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			final Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (receiver.getName().equals(intent.getComponent().getClassName())
					&& Integer.valueOf(id).equals(intent.getSerializableExtra(IntentKeys.widgetIdKey))) {
				return intent;
			}
		}
		throw new AssertionError(receiver.getSimpleName() + " not set for widget " + id);
	}

	private static IGCalDay today(final IMyPlace place) {
		final Calendar now = place.getCalendarNow(0);
		// Calendar months start at 0, hence the +1 for MonthCalendar.getDay.
		return MonthCalendar.getDay(now.get(Calendar.YEAR), 1 + now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), place);
	}

	private List<String> scheduleToday(final IMyPlace place, final int id) {
		// Calls scheduleDay directly, without a bound widget, and returns the receiver names that
		// alarmsOf reports for the id.
		BaseAlarmReceiver.scheduleDay(alarms, place, today(place), new WidgetPreferences(id));
		return EventAppWidgetProviderTest.alarmsOf(app, id);
	}

	private static List<String> sorted(final List<String> classes) {
		// Keeps ALL's order, so [.widget.SunsetAlarm, .widget.SunriseAlarm] becomes
		// [.widget.SunriseAlarm, .widget.SunsetAlarm]; the size check fails if classes holds a
		// name outside ALL or a duplicate.
		final List<String> inOrder = new ArrayList<>(ALL);
		inOrder.retainAll(classes);
		assertEquals(classes.size(), inOrder.size());
		return inOrder;
	}
}
