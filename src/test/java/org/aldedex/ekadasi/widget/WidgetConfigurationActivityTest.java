/*
 * Exercises WidgetConfigurationActivity, the PreferenceActivity opened from the widget's overflow
 * icon. The open helper starts it with the widget id, Mayapur as place and the WidgetUpdate
 * action, and can jump straight to one sub-screen fragment without headers. Tests tap preference
 * rows through each fragment's ListView, then pause the activity, which stores the settings and
 * pushes an update to the widget. The stored values are read from the default SharedPreferences
 * under keys ending in Mayapur's id, or in the widget id for the active-places set. Before each
 * test, Mayapur and then London are saved, so Mayapur is primary, and widget 21 is bound.
 */
package org.aldedex.ekadasi.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Collections;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.prefs.AppearancePreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.CalendarPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.EventDetailsPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.FeedbackPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.RingtonesPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.VibratorsPreferencesFragment;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * J40: the widget's configuration screen, opened from the widget's overflow icon, and what its
 * sub-screens store (under the widget place's id) and show on the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {

	/**
	 * Widget id used by every test here; it keys the active-places set and WidgetPreferences.
	 */
	private static final int ID = 21;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The screens write to the default preferences, so tests read them directly to see what was
	 * stored.
	 */
	private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Its id is the suffix of the appearance, details, ringtone and vibration keys checked below.
	 */
	private IMyPlace mayapur;

	@Before
	public void placeAndWidget() throws Exception {
		PlaceStore.getInstance().places.clear();
		mayapur = EventAppWidgetProviderTest.savePlace("Mayapur", "23.42", "88.39", "UTC+05:30");
		EventAppWidgetProviderTest.savePlace("London", "51.5074", "-0.1278", "UTC+00:00");
		EventAppWidgetProviderTest.placeWidget(app, ID);
	}

	/** J40: the screen answers the widget host with RESULT_OK and lists the seven sub-screens. */
	@Test
	public void theHeadersListTheSevenScreensAndOpenThem() {
		final Activity activity = open(null).get();
		// The widget host keeps a configured widget only when the result is RESULT_OK with its id,
		// so both are set as soon as the screen is created.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		final ListView headers = ((PreferenceActivity) activity).getListView();
		assertEquals(7, headers.getAdapter().getCount());
		final String[] titles = new String[7];
		for (int i = 0; i < 7; i++) {
			titles[i] = ((PreferenceActivity.Header) headers.getAdapter().getItem(i)).getTitle(app.getResources()).toString();
		}
		assertArrayEquals(new String[] { "Place", "Appearance", "Event details", "Notifications", "Ringtones", "Vibration", "Feedback" }, titles);
		// Index 4 is Ringtones in the title order asserted above.
		shadowOf(headers).performItemClick(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The header's screen replaces the list in the same window.
		assertTrue(fragment(activity) instanceof RingtonesPreferencesFragment);
	}

	/** J42: the launcher opens the screen for a new widget with its id alone; its first update posts the place's notification. */
	@Test
	public void aNewWidgetPostsThePlacesNotification() {
		final Intent launcher = new Intent(app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		// Pausing is what pushes the update that draws the widget; idling delivers it.
		Robolectric.buildActivity(WidgetConfigurationActivity.class, launcher).setup().pause();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID).findViewById(R.id.overflow_menu).performClick();
		// The action is taken from the overflow intent, so the test follows whatever action the
		// newly drawn widget carries. Loading the list with it must post Mayapur's notification.
		EventAppWidgetProviderTest.list(app, ID, shadowOf(app).getNextStartedActivity().getStringExtra(IntentKeys.widgetActKey));
		final Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ID);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Mayapur: "));
	}

	/** J40a/b: turning the header off and picking a background colour reach the widget when the screen closes. */
	@Test
	public void appearanceAndBackgroundColourReachTheWidget() {
		final ActivityController<WidgetConfigurationActivity> screen = open(AppearancePreferencesFragment.class);
		final PreferenceFragment appearance = fragment(screen.get());
		// The warning toast appears at once; the setting itself is stored and checked only after
		// the pause.
		click(appearance, "widgetShowHeader_");
		assertEquals(app.getString(R.string.appearance_display_header_warning), ShadowToast.getTextOfLatestToast());

		// Background colour: Cancel stores nothing, OK stores the picked colour.
		click(appearance, "widgetBackgroundColor_");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel();
		// The cancelled dialog leaves no key at all, not even a default.
		assertFalse(stored.contains("widgetBackgroundColor_" + mayapur.getId()));
		click(appearance, "widgetBackgroundColor_");
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.background_color_picker);
		picker.setColor(0x80FF0000);
		// The stored value is compared with what the picker reports rather than with the literal
		// passed to it.
		final int picked = picker.getColor();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picked, stored.getInt("widgetBackgroundColor_" + mayapur.getId(), 0));

		// Pausing writes the settings and redraws the widget, so the checks after it see both
		// changes.
		screen.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(stored.getBoolean("widgetShowHeader_" + mayapur.getId(), true));
		final View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
		assertEquals(View.GONE, widget.findViewById(R.id.action_bar).getVisibility());
		// The image alpha is the picked colour's top byte. The unsigned shift keeps it within
		// 0..255, so 0x80FF0000 gives 0x80, that is 128, rather than a negative number.
		assertEquals(picked >>> 24, ((android.widget.ImageView) widget.findViewById(R.id.background_image)).getImageAlpha());
	}

	/** J40c: the place screen lists the places, checks the primary one and switches the widget to the one ticked. */
	@Test
	public void thePlaceTickedBecomesTheWidgetsPlace() {
		final ActivityController<WidgetConfigurationActivity> screen = open(CalendarPreferencesFragment.class);
		final PreferenceFragment places = fragment(screen.get());
		// London is row 0 and Mayapur row 1, the reverse of the order in which they were saved.
		final CheckBoxPreference london = (CheckBoxPreference) places.getPreferenceScreen().getPreference(0);
		final CheckBoxPreference mayapurBox = (CheckBoxPreference) places.getPreferenceScreen().getPreference(1);
		assertEquals("London", london.getTitle());
		// The summary is the zone id with a parenthesized offset, then the coordinates on a second
		// line.
		assertEquals("GMT+05:30 (+00:00)\n23.42, 88.39", mayapurBox.getSummary());
		assertFalse(london.isChecked());
		assertTrue(mayapurBox.isChecked());

		// Ticking London unticks Mayapur and stores the set under the widget id at once, before
		// the pause.
		shadowOf((ListView) places.getView().findViewById(android.R.id.list)).performItemClick(0);
		assertTrue(london.isChecked());
		assertFalse(mayapurBox.isChecked());
		assertEquals(Collections.singleton("London"), stored.getStringSet("widgetActivePlaces_" + ID, null));
		screen.pause();
		shadowOf(Looper.getMainLooper()).idle();
		final View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
		assertEquals("London", ((TextView) widget.findViewById(R.id.calendar_current_place)).getText().toString());
	}

	/** J40d: hiding the end time leaves only the start time in the widget's rows. */
	@Test
	public void eventDetailsReachTheWidgetsList() {
		final ActivityController<WidgetConfigurationActivity> screen = open(EventDetailsPreferencesFragment.class);
		click(fragment(screen.get()), "widgetShowEndTime_");
		screen.pause();
		assertFalse(stored.getBoolean("widgetShowEndTime_" + mayapur.getId(), true));
		// Row 1 is the first entry under today's header. It is applied without a parent to read
		// its details.
		final View row = EventAppWidgetProviderTest.list(app, ID, "WidgetUpdate").getViewAt(1).apply(app, null);
		final String details = ((TextView) row.findViewById(R.id.event_entry_details)).getText().toString();
		// Only one time remains, optionally followed by a bar and more text.
		assertTrue(details, details.matches("\\d\\d:\\d\\d( \\|.*)?"));
	}

	/**
	 * J40f: ticking a ring-when box opens the system ringtone picker with the app's own sound as
	 * default; the pick is stored, a cancelled pick stores nothing.
	 */
	@Test
	public void ringtonePickerResultIsStoredAndCancelStoresNothing() throws Exception {
		final ActivityController<WidgetConfigurationActivity> screen = open(RingtonesPreferencesFragment.class);
		final ShadowActivity shadow = shadowOf(screen.get());
		final PreferenceFragment ringtones = fragment(screen.get());

		click(ringtones, "widgetRingWhenEkadasi_");
		// Ticking a ring-when box starts the system picker for a result. receiveResult feeds the
		// pick back as the picker would.
		final ShadowActivity.IntentForResult ekadasi = shadow.getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ekadasi.intent.getAction());
		final Uri picked = Uri.parse("content://media/internal/audio/media/7");
		shadow.receiveResult(ekadasi.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), stored.getString("widgetRingtoneEkadasi_" + mayapur.getId(), null));

		click(ringtones, "widgetRingWhenFasting_");
		// A cancelled pick comes back with no data, and no ringtone key is written.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(stored.getString("widgetRingtoneFasting_" + mayapur.getId(), null));

		// Every box's default sound is one of the nine raw tones the app ships, named by its numeric id.
		for (String kind : new String[] { "Special", "Other", "BrahmaMuhurta", "AbhijitMuhurta", "Sunrise", "Noon", "Sunset", "Midnight", "RahuKalam", "GulikaKalam", "YamaGandam" }) {
			click(ringtones, "widgetRingWhen" + kind + "_");
			final Uri sound = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI);
			final int id = Integer.parseInt(sound.getLastPathSegment());
			assertEquals("raw", app.getResources().getResourceTypeName(id));
			try (InputStream in = app.getResources().openRawResource(id)) {
				final byte[] head = new byte[4];
				assertEquals(4, in.read(head));
				assertEquals(kind, "RIFF", new String(head, "US-ASCII"));
			}
		}
		screen.pause();
		// The ticked Ekadasi box is still stored as true after the pick.
		assertTrue(stored.getBoolean("widgetRingWhenEkadasi_" + mayapur.getId(), false));
	}

	/** J40g/h: a vibration count previews its pattern and is stored; the feedback links open the browser. */
	@Test
	public void vibrationCountIsPreviewedAndStoredAndFeedbackOpensItsLink() {
		final ActivityController<WidgetConfigurationActivity> screen = open(VibratorsPreferencesFragment.class);
		final PreferenceFragment vibrators = fragment(screen.get());
		click(vibrators, "widgetActivateVibrators_");
		((ListPreference) vibrators.findPreference("widgetVibrateWhenEkadasi_")).setValue("3");
		assertArrayEquals(new long[] { 777, 1111, 777, 1111, 777, 1111 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		screen.pause();
		final WidgetPreferences prefs = new WidgetPreferences(ID);
		// WidgetPreferences for the widget id reads the same value that the screen stored under
		// the place's key.
		assertTrue(prefs.getBoolean("widgetActivateVibrators_", false));
		assertEquals("3", stored.getString("widgetVibrateWhenEkadasi_" + mayapur.getId(), null));

		final Activity feedback = open(FeedbackPreferencesFragment.class).get();
		final PreferenceFragment links = fragment(feedback);
		// The feedback screen holds five links; row 0 opens the store page through ACTION_VIEW.
		assertEquals(5, links.getPreferenceScreen().getPreferenceCount());
		shadowOf((ListView) links.getView().findViewById(android.R.id.list)).performItemClick(0);
		final Intent rate = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(app.getString(R.string.url_ekadasi_playmarket), rate.getDataString());
	}

	/** The screen as the widget's overflow icon opens it, showing one sub-screen (or the headers). */
	private ActivityController<WidgetConfigurationActivity> open(final Class<? extends Fragment> screen) {
		// The same extras the overflow intent carries, so the screen resolves the widget and its
		// place as it does in use.
		final Intent intent = new Intent(app, WidgetConfigurationActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		intent.putExtra(IntentKeys.gcalPlaceKey, "Mayapur");
		intent.putExtra(IntentKeys.widgetActKey, "WidgetUpdate");
		if (screen != null) {
			// Showing one fragment without headers opens that sub-screen directly; a null screen
			// leaves the header list.
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
			intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		}
		return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup();
	}

	private static PreferenceFragment fragment(final Activity activity) {
		// Returns the first PreferenceFragment attached to the activity, and fails the test when
		// there is none.
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof PreferenceFragment) {
				return (PreferenceFragment) f;
			}
		}
		throw new AssertionError("no preference screen");
	}

	/** Taps the row of the preference with the key, as the user does. */
	private static void click(final PreferenceFragment screen, final String key) {
		final ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		final ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				// Selecting the row before clicking it mirrors a user's tap. An unknown key fails
				// the test, with the key as the message.
				list.setSelection(i);
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		fail(key);
	}
}
