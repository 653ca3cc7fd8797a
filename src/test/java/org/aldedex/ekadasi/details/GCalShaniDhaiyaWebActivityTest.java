/*
 * Reuses the sade sati test's helpers to open the shani dhaiya page from an event's menu. It
 * checks the 4th and 8th rashi headings and the entry dates for two birth moons, and that the page
 * leaves the stored event unchanged. It also checks that an event whose uuid marks a sompad tithi
 * hides both Saturn menu items. The event store is emptied after each test because openBirth fills
 * app-wide stores.
 */
package org.aldedex.ekadasi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shani dhaiya page of an own event, opened from the event's menu. */
@RunWith(RobolectricTestRunner.class)
public class GCalShaniDhaiyaWebActivityTest {

	/** The store is app-wide: later tests start without these events. */
	@After
	public void forgetTheEvents() {
		MyEventStore.getInstance().events.clear();
	}

	/**
	 * J28: Saturn's transits of the 4th and 8th rashi from the birth moon, each with the dates
	 * (UTC) it enters a rashi, retrograde entries in brackets; nothing is stored.
	 */
	@Test
	public void listsTheTransitsOfThe4thAnd8thRashi() throws Exception {
		// The same birth as the sade sati test: 15 May 1990, 10:30 at Mayapur.
		final CelebrationActivity event = GCalSadeSatiWebActivityTest.openBirth();
		shadowOf(event).clickMenuItem(R.id.menuActionShaniDhaiyaEvent);
		final GCalShaniDhaiyaWebActivity activity = Robolectric.buildActivity(GCalShaniDhaiyaWebActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
		assertEquals("Birth - " + activity.getString(R.string.menu_event_dhaiya_title), activity.getTitle());
		final String html = GCalSadeSatiWebActivityTest.page(activity);
		assertTrue(html.contains("<b>" + activity.getString(R.string.shani_transit_4th_rashi) + " #1</b></td><td align=\"center\"> </td><td align=\"left\">UTC"));
		// The bracketed Kumbha entry is followed in the next cell by its entry date, 1995-08-09
		// 20:32 UTC.
		assertTrue(html.contains("(" + activity.getString(R.string.rashi_kumbha) + ")</a></b></td><td align=\"center\"> </td><td align=\"left\">1995-08-09 20:32"));
		assertTrue(html.contains("<b>" + activity.getString(R.string.shani_transit_8th_rashi) + " #1</b>"));
		// An unbracketed Karka entry on 2004-09-05 23:00 UTC appears under the 8th rashi transits.
		assertTrue(html.contains(activity.getString(R.string.rashi_karka) + "</a></b></td><td align=\"center\"> </td><td align=\"left\">2004-09-05 23:00"));
		// openBirth builds a fresh event with no bounds, so null here shows the dhaiya page wrote
		// nothing back to the stored event.
		assertNull(MyEventStore.getInstance().findByName("Birth").getSadeSati());
	}

	/** A moon in Kumbha, near the end of the zodiac: Vrsabha is its 4th rashi, Kanya its 8th. */
	@Test
	public void aMoonInKumbhaGetsBoth4thAnd8thRashiHeadings() throws Exception {
		// 2 November 1984, 23:15 at UTC+05:30, which is 17:45 UTC. Counting from Kumbha wraps past
		// the end of the zodiac: Kumbha 1, Mina 2, Mesa 3, Vrsabha 4; then Mithuna 5, Karka 6,
		// Simha 7, Kanya 8.
		final CelebrationActivity event = GCalSadeSatiWebActivityTest.openBirth(new int[] { 1984, 11, 2, 23, 15 });
		shadowOf(event).clickMenuItem(R.id.menuActionShaniDhaiyaEvent);
		final GCalShaniDhaiyaWebActivity activity = Robolectric.buildActivity(GCalShaniDhaiyaWebActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
		final String html = GCalSadeSatiWebActivityTest.page(activity);
		assertTrue(html.contains("<b>" + activity.getString(R.string.shani_transit_4th_rashi) + " #1</b>"));
		assertTrue(html.contains("<b>" + activity.getString(R.string.shani_transit_8th_rashi) + " #1</b>"));
	}

	/** A sompad tithi event has no birth chart: its page offers neither sade sati nor shani dhaiya. */
	@Test
	public void aSompadTithiOffersNoSaturnPages() {
		// Takes the event from an opened page and gives it a uuid starting "sompad_tithi_", so it
		// differs from the other tests' event only in its uuid.
		final IMyEvent tithi = GCalSadeSatiWebActivityTest.openBirth().event;
		tithi.setUuid("sompad_tithi_1");
		final CelebrationActivity page = Robolectric.buildActivity(CelebrationActivity.class, new Intent().putExtra(IntentKeys.serializableKey, tithi)).setup().get();
		// findItem still finds both items, so they stay in the menu and are only hidden.
		assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.menuActionSadeSatiEvent).isVisible());
		assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.menuActionShaniDhaiyaEvent).isVisible());
		// The images row is INVISIBLE, not GONE, so it keeps its space in the layout.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.celevent_images_row).getVisibility());
	}
}
