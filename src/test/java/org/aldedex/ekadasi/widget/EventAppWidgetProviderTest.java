/*
 * Drives the home-screen widget end to end under Robolectric. Each test binds a widget id through
 * the shadow AppWidgetManager, then triggers an update, a broadcast or a list load, and inspects
 * the result: the rendered widget view, the list factory's rows, started activities, scheduled
 * alarms or posted notifications. Places live in the PlaceStore singleton, which is emptied before
 * each test, so a test saves its places first, then binds its widget, then updates it. Updates
 * reach the widget only after the main looper is idled. The static helpers placeWidget, list,
 * alarmsOf, savePlace and placeAtHour are shared with the other widget tests, so changing them
 * changes those tests too.
 */
package org.aldedex.ekadasi.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.LauncherActivity;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.details.GCalDetailsWebActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;

/** The home-screen widget (jobs 38, 39, 41, 42): updates, taps, removal and its notification. */
@RunWith(RobolectricTestRunner.class)
public class EventAppWidgetProviderTest {

	/**
	 * The Robolectric application of the running test; every system service and shadow below is
	 * looked up from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Resolved from the same application, so its shadow holds the views of every widget bound by
	 * placeWidget.
	 */
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

	@Before
	public void noPlaces() {
		// PlaceStore is a process-wide singleton, so places saved by an earlier test would
		// otherwise remain. Clearing it makes the primary place and the widget's place depend only
		// on what this test saves.
		PlaceStore.getInstance().places.clear();
	}

	/** J38: without a place the header shows today's date and the list is empty. */
	@Test
	public void withoutPlaceTheHeaderShowsTodayAndTheListIsEmpty() {
		final int id = placeWidget(app, 7);
		// A null place name takes the no-place path. The action string is the same value the list
		// factory later reads from widgetActKey.
		EventAppWidgetProvider.sendWidgetUpdate(app, id, null, "WidgetUpdate");
		// The update is delivered through work queued on the main looper, so the widget view
		// exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		final View widget = shadowOf(widgets).getViewFor(id);
		// Built the way the header is expected to build it: date plus weekday, upper-cased in the
		// default locale. The assertion therefore follows the current day and locale.
		final String today = DateUtils.formatDateTime(app, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY).toUpperCase(Locale.getDefault());
		assertEquals(today, text(widget, R.id.calendar_current_place));
		assertEquals(app.getString(R.string.no_upcoming_events), text(widget, R.id.empty_event_list));
		// With no place the factory yields no rows at all, which matches the empty view's text.
		final RemoteViewsService.RemoteViewsFactory list = list(app, id, "WidgetUpdate");
		assertEquals(0, list.getCount());
	}

	/** J38: with a place the header names it over the default background and the list holds its days. */
	@Test
	public void withPlaceTheHeaderNamesItAndTheListHasDayHeadersAndEntries() throws Exception {
		// Being the only place saved, Mayapur becomes primary; the tap test shows that the first
		// place saved is the primary one.
		final IMyPlace place = savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		final int id = placeWidget(app, 8);
		EventAppWidgetProvider.sendWidgetUpdate(app, id, place.getName(), "WidgetUpdate");
		shadowOf(Looper.getMainLooper()).idle();
		final View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("Mayapur", text(widget, R.id.calendar_current_place));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.action_bar).getVisibility());
		// Default background 0xA6001F3B: RGB as colour filter, alpha 0xA6 on the image.
		final ImageView background = (ImageView) widget.findViewById(R.id.background_image);
		assertEquals(0xA6, background.getImageAlpha());
		// The filter uses the background colour with its alpha forced to 0xFF, so the transparency
		// is applied once only, through the image alpha.
		assertEquals(new PorterDuffColorFilter(0xFF001F3B, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());

		final RemoteViewsService.RemoteViewsFactory list = list(app, id, "WidgetUpdate");
		// 5 entries (widgetEventRange_ "5"), each after the header of its day.
		assertEquals(10, list.getCount());
		// Ten rows for five entries means each day holds one entry. Even indexes are therefore day
		// headers and odd indexes entries, so row 0 is today's header and row 2 is tomorrow's.
		final View today = apply(list.getViewAt(0));
		final View tomorrow = apply(list.getViewAt(2));
		assertTrue(text(today, R.id.day_header_title), text(today, R.id.day_header_title).startsWith("Today "));
		assertTrue(text(tomorrow, R.id.day_header_title), text(tomorrow, R.id.day_header_title).startsWith("Tomorrow "));
		final View entry = apply(list.getViewAt(1));
		// With end times shown, the details begin with "HH:mm - HH:mm". The event-details test
		// checks the shorter form used when end times are hidden.
		assertTrue(text(entry, R.id.event_entry_details), text(entry, R.id.event_entry_details).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d.*"));
		boolean fasting = false;
		for (int i = 0; i < list.getCount(); i++) {
			final View row = apply(list.getViewAt(i));
			// Day-header rows have no details view, and the null check short-circuits before
			// text() would fail on them. A fasting row reads as a name, a bar and the localized
			// fasting text.
			fasting |= row.findViewById(R.id.event_entry_details) != null && text(row, R.id.event_entry_details).matches("[A-Za-z ]+ \\| " + app.getString(R.string.gcTextFasting));
		}
		// Ekadasi comes twice a month, so five entries reach at least one fast.
		assertTrue(fasting);
	}

	/** J39: the taps of header, day header, entry and overflow start the launcher or the settings with their extras. */
	@Test
	public void tapsOpenTheLauncherWithTheExtrasOfTheirTarget() throws Exception {
		// Mayapur is saved first, so it is primary. London stays non-primary until the header tap
		// below.
		final IMyPlace mayapur = savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		savePlace("London", "51.5074", "-0.1278", "UTC+00:00");
		assertEquals("Mayapur", PlaceStore.getInstance().getPrimaryPlace().getName());
		final int id = placeWidget(app, 9);
		// The widget shows London once the configuration made it its place.
		final WidgetPreferences prefs = new WidgetPreferences(id);
		// The widget takes its place from the widgetActivePlaces_ set in its own preferences.
		// commit writes synchronously, so the update below already reads London.
		prefs.edit().putStringSet("widgetActivePlaces_", Collections.singleton("London")).commit();
		EventAppWidgetProvider.sendWidgetUpdate(app, id, "London", "WidgetUpdate");
		shadowOf(Looper.getMainLooper()).idle();
		final View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("London", text(widget, R.id.calendar_current_place));

		// Header: the launcher makes London the primary place and opens the month list.
		widget.findViewById(R.id.calendar_current_place).performClick();
		// The header's intent targets LauncherActivity and carries only the place name, under
		// gcalPlaceNameKey.
		final Intent header = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), header.getComponent().getClassName());
		assertEquals("London", header.getStringExtra(IntentKeys.gcalPlaceNameKey));
		// launch runs the launcher for real. As a side effect it makes London primary, and then it
		// starts MainActivity.
		assertEquals(MainActivity.class.getName(), launch(header).getComponent().getClassName());
		assertEquals("London", PlaceStore.getInstance().getPrimaryPlace().getName());
		// The earlier primary place loses its flag once London is made primary.
		assertTrue(!mayapur.isPrimary());

		// Overflow: the configuration screen of this widget.
		widget.findViewById(R.id.overflow_menu).performClick();
		final Intent overflow = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetConfigurationActivity.class.getName(), overflow.getComponent().getClassName());
		assertEquals(id, overflow.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Here gcalPlaceKey holds a name string, while the day-header intent below stores the
		// place object under the same key.
		assertEquals("London", overflow.getStringExtra(IntentKeys.gcalPlaceKey));

		// Day header: the day's details page.
		final RemoteViewsService.RemoteViewsFactory list = list(app, id, "WidgetUpdate");
		// Row 0 is today's header. Its fill-in intent carries the day, the place object and a
		// day-details flag set to true.
		final Intent dayHeader = fillIn(list.getViewAt(0), R.id.day_header);
		assertEquals(Boolean.TRUE, dayHeader.getSerializableExtra(IntentKeys.gcalDayDetailsKey));
		final IGCalDay today = (IGCalDay) dayHeader.getSerializableExtra(IntentKeys.gcalDayKey);
		assertEquals("London", ((IMyPlace) dayHeader.getSerializableExtra(IntentKeys.gcalPlaceKey)).getName());
		final Intent details = launch(dayHeader);
		assertEquals(GCalDetailsWebActivity.class.getName(), details.getComponent().getClassName());
		// Dates are compared rather than the day objects, so only the day itself is checked, not
		// which instance carries it.
		assertEquals(today.getDate(), ((IGCalDay) details.getSerializableExtra(IntentKeys.gcalDayKey)).getDate());

		// Entry of today: the day with its place, shown by the festival details screen.
		final Intent entry = fillIn(list.getViewAt(1), R.id.widget_eentry);
		// The same flag set to false is what separates an entry tap from a day-header tap.
		assertEquals(Boolean.FALSE, entry.getSerializableExtra(IntentKeys.gcalDayDetailsKey));
		assertEquals(today.getDate(), ((IGCalDay) entry.getSerializableExtra(IntentKeys.gcalDayKey)).getDate());
		assertEquals(FestivalDetailsActivity.class.getName(), launch(entry).getComponent().getClassName());
		// Entry of an Ekadasi: the launcher opens the story of that Ekadasi, the primary place stays.
		for (int i = 0; i < list.getCount(); i++) {
			final Intent tap = fillIn(list.getViewAt(i), R.id.widget_eentry);
			if (tap != null && tap.getStringExtra(IntentKeys.ekadasiKey) != null) {
				final Intent story = launch(tap);
				assertEquals(EkadasiStoryWebActivity.class.getName(), story.getComponent().getClassName());
				assertTrue(story.getStringExtra(IntentKeys.ekadasiKey).endsWith(" Ekadasi"));
				// Unlike the header tap, opening a story leaves the primary place as London.
				assertEquals("London", PlaceStore.getInstance().getPrimaryPlace().getName());
				return;
			}
		}
		// Reached only when no row in the list carries an ekadasiKey extra.
		fail("no Ekadasi among the entries");
	}

	/** J41: removing the widget cancels its alarms and its notification. */
	@Test
	public void removingTheWidgetCancelsItsAlarmsAndItsNotification() throws Exception {
		// Dawnpur's clock shows 03:00 right now, per placeAtHour.
		placeAtHour("Dawnpur", 3);
		final int id = placeWidget(app, 10);
		// A list load with the WidgetCreate action is what posts the notification and arms the
		// alarms checked below.
		final RemoteViewsService.RemoteViewsFactory list = list(app, id, "WidgetCreate");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(id));
		// alarmsOf counts only alarms whose intent carries this widget id under widgetIdKey.
		// Alarms of other widgets, or ones without that extra, add nothing to the fourteen.
		assertEquals(14, alarmsOf(app, id).size());

		// An explicit broadcast of the deleted action reaches the provider directly. The id extra
		// tells it which widget's alarms and notification to cancel.
		final Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, EventAppWidgetProvider.class);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		app.sendBroadcast(deleted);
		// Idling delivers the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alarmsOf(app, id).size());
		assertNull(shadowOf(nm).getNotification(id));
	}

	/** J42: a widget update with an action posts the day's notification once, on its channel, with its actions. */
	@Test
	public void anUpdateWithAnActionPostsTheDaysNotification() throws Exception {
		placeAtHour("Noonpur", 9);
		final int id = placeWidget(app, 11);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		list(app, id, "WidgetUpdate");
		// A WidgetUpdate load posts nothing, so the only notification below comes from the
		// WidgetCreate load.
		assertEquals(0, shadowOf(nm).size());

		list(app, id, "WidgetCreate");
		// The notification is posted under the widget id itself.
		final Notification n = shadowOf(nm).getNotification(id);
		final String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		final String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(title, title.startsWith("Noonpur: "));
		assertTrue(text, text.contains(", TODAY "));
		// The channel id is a widgetRingWhen key for one of the five kinds followed by _Ekadasi.
		// The test fixes only this pattern, not which kind is used.
		assertTrue(n.getChannelId(), n.getChannelId().matches("widgetRingWhen(DailyEvent|Ekadasi|Fasting|Special|Other)_Ekadasi"));
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(n.getChannelId()).getImportance());
		assertEquals("FB", n.actions[0].title.toString());
		assertEquals("VedicTime", n.actions[1].title.toString());
		// The saved intent of the content PendingIntent shows where tapping the notification
		// leads.
		final Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());

		// Notifications switched off for this widget's place: nothing is posted.
		nm.cancelAll();
		// With widgetActivateApns_ set to false for this widget, the next WidgetCreate load must
		// post nothing.
		new WidgetPreferences(id).edit().putBoolean("widgetActivateApns_", false).commit();
		list(app, id, "WidgetCreate");
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * J42: the festival notice for a coming day rings the chosen ringtone and vibrates as the
	 * settings say, but not again within 48 minutes (rate limit).
	 */
	@Test
	public void aFestivalNoticeRingsAndVibratesOnlyOnceIn48Minutes() throws Exception {
		// At 14:00 any parana of the day is over, which the alert waits for.
		final IMyPlace place = placeAtHour("Festpur", 14);
		final int id = placeWidget(app, 12);
		final WidgetPreferences prefs = new WidgetPreferences(id);
		// The resource URI base followed by the numeric id of the bundled raw sound; the same
		// string must come back as the Uri to play.
		final String tone = IntentKeys.resourceUriBase + R.raw.ekadasi;
		// As the configuration screens store them (each put on the keyed editor itself).
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("widgetActivateVibrators_", true);
		editor.putBoolean("widgetActivateRingtones_", true);
		for (String kind : new String[] { "Ekadasi", "Fasting", "Special", "Other" }) {
			editor.putBoolean("widgetRingWhen" + kind + "_", true);
			editor.putString("widgetRingtone" + kind + "_", tone);
			// A vibrate count of "2" yields the two 777/1111 pairs asserted below. In the
			// vibration test, "3" yields three pairs.
			editor.putString("widgetVibrateWhen" + kind + "_", "2");
		}
		editor.commit();
		IGCalDay festival = null;
		// Scans the current month for days with festivals that are not today in the place's
		// calendar; the last such day is kept. If no day matches, festival stays null.
		for (IGCalDay day : MonthCalendar.getCalendarNow(place).getDays()) {
			if (day.hasFestivals() && !GCalDayUtils.isSameDay(place.getCalendarNow(day.getDst()), day)) {
				festival = day;
			}
		}
		final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Called directly with the WidgetCreate action. Index 0 is TRUE on every call here, while
		// index 1 holds the tone's Uri only when the alert actually sounds.
		final Object[] first = WidgetRemoteViewsFactory.buildNotification(place, festival, id, prefs, "WidgetCreate", true, 0);
		assertEquals(Boolean.TRUE, first[0]);
		assertEquals(Uri.parse(tone), first[1]);
		assertArrayEquals(new long[] { 777, 1111, 777, 1111 }, shadowOf(vibrator).getPattern());
		// Playing the alert stamps the time under widgetLastTimeAlertPlayed_2_; that stamp is what
		// the 48-minute limit compares against.
		assertTrue(prefs.getLong("widgetLastTimeAlertPlayed_2_", 0) > 0);

		// Stopping the first vibration lets the next call prove that it starts none of its own.
		vibrator.cancel();
		final Object[] again = WidgetRemoteViewsFactory.buildNotification(place, festival, id, prefs, "WidgetCreate", true, 0);
		assertEquals(Boolean.TRUE, again[0]);
		// A call inside the limit still yields TRUE but no sound.
		assertNull(again[1]);
		assertTrue(!shadowOf(vibrator).isVibrating());

		// 49 minutes later the alert sounds again.
		prefs.edit().putLong("widgetLastTimeAlertPlayed_2_", System.currentTimeMillis() - 49 * 60 * 1000).commit();
		assertEquals(Uri.parse(tone), WidgetRemoteViewsFactory.buildNotification(place, festival, id, prefs, "WidgetCreate", true, 0)[1]);
	}

	/** A widget of this provider bound under id, as the launcher binds it. */
	static int placeWidget(final Application app, final int id) {
		// Registering the provider as installed before binding lets the shadow manager know which
		// component stands behind the id. The caller picks the id, and each test uses its own.
		final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, EventAppWidgetProvider.class);
		shadowOf(widgets).addInstalledProvider(info);
		shadowOf(widgets).bindAppWidgetId(id, info.provider);
		return id;
	}

	/** The list the home screen gets from the widget's RemoteViewsService, loaded. */
	static RemoteViewsService.RemoteViewsFactory list(final Application app, final int id, final String action) {
		final Intent intent = new Intent(app, EventWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		intent.putExtra(IntentKeys.widgetActKey, action);
		// setupService runs the service through its creation. The factory is then driven as a host
		// drives it: onCreate, then onDataSetChanged, which builds the rows and, for WidgetCreate,
		// the notification and alarms.
		final RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(EventWidgetService.class).onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		return factory;
	}

	/** The alarms set for the widget id, by receiver class. */
	static List<String> alarmsOf(final Application app, final int id) {
		final List<String> classes = new ArrayList<>();
		// Each scheduled alarm's PendingIntent keeps its intent. The widget id is compared as an
		// Integer against the serializable extra, so an alarm without that extra never matches.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			final Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (Integer.valueOf(id).equals(intent.getSerializableExtra(IntentKeys.widgetIdKey))) {
				// Short class names are collected, so the result shows which receivers were armed
				// as well as how many.
				classes.add(intent.getComponent().getShortClassName());
			}
		}
		return classes;
	}

	/** Starts the launcher with the intent and returns what it starts. */
	private Intent launch(final Intent intent) {
		// setup drives the launcher through create, start and resume, so it handles its intent at
		// once. Idling lets queued work finish before the next started activity is read.
		final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** The fill-in intent a tap on the list row's view adds to the list's template. */
	private Intent fillIn(final RemoteViews row, final int viewId) {
		// As the home screen's list adapter marks its rows (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD).
		ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
		final View view = apply(row).findViewById(viewId);
		// The fill-in intent is kept in the view's tag under the framework id fillInIntent, in its
		// mFillIntent field, and is read here by reflection. A row without the view yields null,
		// which the Ekadasi loop relies on.
		return view == null ? null : (Intent) ReflectionHelpers.getField(view.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android")), "mFillIntent");
	}

	private View apply(final RemoteViews views) {
		// Inflating onto a throw-away FrameLayout parent gives real views to query.
		return views.apply(app, new FrameLayout(app));
	}

	private static String text(final View root, final int id) {
		// Fails with an exception when the id is absent or is not a TextView, which fails the
		// test.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Saves a place as the place form does (PlaceStore.savePlace). */
	static IMyPlace savePlace(final String name, final String lat, final String lng, final String zone) throws Exception {
		// The zone's first three characters ("UTC") are replaced by "GMT", so "UTC+05:30" gives
		// "GMT+05:30" as the zone id, passed along with the original string.
		final IMyPlace place = PlaceStore.createPlaceWithTimeZone(name, lat, lng, "GMT" + zone.substring(3), zone);
		// Cleared so that no month calendar cached before this place was saved is reused.
		MonthCalendar.getInstance().clearCaches();
		// PlaceStore.savePlace is private, so it is reached by reflection to store the place the
		// way the place form does.
		final Method save = PlaceStore.class.getDeclaredMethod("savePlace", MyPlaceEntity.class);
		save.setAccessible(true);
		save.invoke(PlaceStore.getInstance(), place);
		return place;
	}

	/**
	 * A place at latitude 10 whose clock shows the given hour now: its zone is chosen for that hour
	 * and its longitude for that zone, so the sun rises near 06:00 and sets near 18:00 there.
	 */
	static IMyPlace placeAtHour(final String name, final int hour) throws Exception {
		final int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is the wanted hour minus the UTC hour, wrapped into 0..23 and then into
		// -11..12. For example, wanting 03:00 at 20:00 UTC gives (3-20)%24 = -17, and -17+24 = 7,
		// so the offset is +7.
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		if (offset > 12) {
			// Wanting 14:00 at 00:00 UTC gives 14, which becomes -10, so a zone can never be more
			// than twelve hours ahead.
			offset -= 24;
		}
		// Longitude is 15 degrees per hour of offset, so +7 gives "105" and "UTC+07:00". %+03d
		// always writes a sign and two digits, for example "-10".
		return savePlace(name, "10.0", String.valueOf(15 * offset), String.format(Locale.US, "UTC%+03d:00", offset));
	}
}
