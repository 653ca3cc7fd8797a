/*
 * Checks, in one ordered run, how WidgetPreferences names the keys it writes into the
 * application's default SharedPreferences. With the PlaceStore singleton emptied, a write for
 * widget 5 goes to the bare key. Once a place is stored, a newly built WidgetPreferences for that
 * widget suffixes its settings with the place id and its active-places set with the widget id. The
 * preference store and the singleton are shared state, so the steps must keep this order.
 */
package org.aldedex.ekadasi.widget.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.Collections;

import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule the widget screens rest on: a widget's settings are stored under the key plus the id
 * of its place, its place set under the key plus the widget id, and without a place plainly.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPreferencesTest {

	@Test
	public void keysCarryThePlaceIdAndSetsTheWidgetId() throws Exception {
		final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The singleton keeps its places between uses, so it is emptied first; with no place, the
		// first write gets no suffix.
		PlaceStore.getInstance().places.clear();
		new WidgetPreferences(5).edit().putBoolean("widgetShowIcon_", false).commit();
		assertFalse(stored.getBoolean("widgetShowIcon_", true));

		final IMyPlace vrindavan = PlaceStore.createPlaceWithTimeZone("Vrindavan", "27.58", "77.70", "GMT+05:30", "UTC+05:30");
		// invoke casts the argument to MyPlaceEntity at call time, so this throws
		// IllegalArgumentException if createPlaceWithTimeZone returns another IMyPlace type.
		final Method save = PlaceStore.class.getDeclaredMethod("savePlace", MyPlaceEntity.class);
		save.setAccessible(true);
		save.invoke(PlaceStore.getInstance(), vrindavan);
		final WidgetPreferences widget = new WidgetPreferences(5);
		assertEquals("Vrindavan", widget.placeName);
		// The plain key written before the place existed is not this place's value.
		assertTrue(widget.getBoolean("widgetShowIcon_", true));
		widget.edit().putString("widgetEventRange_", "8").commit();
		// If the place id were 3, the key read back would be widgetEventRange_3.
		assertEquals("8", stored.getString("widgetEventRange_" + vrindavan.getId(), null));
		// Puts chained on the editor, as editors are used, keep the place's suffix.
		widget.edit().putString("widgetTextSizeScale_", "1.5").putBoolean("widgetShowIcon_", true).commit();
		assertTrue(stored.getBoolean("widgetShowIcon_" + vrindavan.getId(), false));
		assertFalse(stored.getBoolean("widgetShowIcon_", true));
		widget.edit().putStringSet("widgetActivePlaces_", Collections.singleton("Vrindavan")).commit();
		assertEquals(Collections.singleton("Vrindavan"), stored.getStringSet("widgetActivePlaces_5", null));
		// Another widget of the same place shares its settings but not its place set.
		final WidgetPreferences other = new WidgetPreferences(6);
		// Widget 6 resolves to the same single place, so it reads 8 rather than its default of 5.
		assertEquals("8", other.getString("widgetEventRange_", "5"));
		assertEquals(null, other.getStringSet("widgetActivePlaces_", null));
	}
}
