/*
 * Covers the texts and pictures items of the month list's menu from click to unpacked files. A
 * click files DownloadManager requests, whose ids are 0 and 1 in the order filed, and complete
 * sends the finish broadcast for an id. The texts test first passes through the storage permission
 * request, then checks that a failed download stays packed and that a successful one is unpacked
 * under Sites/ and Events/ and reloads the festival texts. An archive holding an entry that leaves
 * its folder is refused whole. Unpacked pictures under Krishna/ appear on the day details page
 * only while the appShowDownloadedPictures setting allows it.
 */
package org.aldedex.ekadasi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.valvirio.GCalManager;

/**
 * The text and picture downloads from the month list's menu. Robolectric's download manager
 * fetches nothing, so each test puts the archive where the request says and sends the completion
 * broadcast as the device would; the app's own receiver unpacks it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDownloadsTest {

	/**
	 * URLs, zip names and unpacked folders all carry the default language. With English as default
	 * this gives Events_en.zip, unpacked to Events/en/.
	 */
	private static final String LANG = Locale.getDefault().getLanguage();
	private static final String DAGDHA = "inauspicious_dagdha_tithi"; // line 3 of raw/all_events_ids

	@Test
	public void textsDownloadAsksForStorageThenUnpacksAndReloadsTheFestivalTexts() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		shadowOf(activity).clickMenuItem(R.id.menuActionTextsUpdates);
		// No request is filed before storage is granted; the menu click only asks for permission,
		// with request code 10.
		assertEquals(0, downloads.getRequestCount());
		final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10, asked.requestCode);
		shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
		// The result callback is called by hand with two grants, one for each requested
		// permission, and the two downloads are filed only then.
		activity.onRequestPermissionsResult(10, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		// Sites is request 0 and events is request 1. These indexes are also the download ids
		// passed to complete.
		assertEquals(2, downloads.getRequestCount());
		final DownloadManager.Request sites = downloads.getRequest(0);
		final DownloadManager.Request events = downloads.getRequest(1);
		assertEquals("http://127.0.0.1/ekadasi/Sites_" + LANG + ".zip", shadowOf(sites).getUri().toString());
		assertEquals("http://127.0.0.1/ekadasi/Events_" + LANG + ".zip", shadowOf(events).getUri().toString());
		assertEquals("Holy sites", shadowOf(sites).getTitle().toString());
		assertEquals("Festival descriptions", shadowOf(events).getTitle().toString());
		final File storage = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
		final File eventsZip = new File(storage, "Events_" + LANG + ".zip");
		// The events archive must be saved straight into the storage folder under its language
		// name.
		assertEquals(eventsZip, destination(events));

		// The sites archive is written now but completed only later, after the failed events
		// attempt.
		zip(destination(sites), LANG + "/_sites", "Mayapur\nVrindavan\n");
		// A failed download is ignored: its file stays packed.
		zip(eventsZip, LANG + "/_events", "Chandra grahan\nSurya grahan\nBurnt tithi\n", LANG + "/event3", "<title>Burnt tithi</title>No new work.");
		// Completing id 1 with a failed status must leave the zip in place and DAGDHA still
		// without a description (null).
		shadowOf(events).setStatus(DownloadManager.STATUS_FAILED);
		complete(activity, 1);
		assertTrue(eventsZip.exists());
		assertNull(FestivalEvents.getInstance().readDescription(DAGDHA, true, Locale.getDefault()));

		shadowOf(sites).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		shadowOf(events).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// After both succeed, each archive is unpacked into a folder named after it (Sites/ or
		// Events/) and the events zip is removed.
		complete(activity, 0);
		complete(activity, 1);
		assertTrue(new File(storage, "Sites/" + LANG + "/_sites").isFile());
		assertFalse(eventsZip.exists());
		assertEquals("<title>Burnt tithi</title>No new work.",
				new String(Files.readAllBytes(new File(storage, "Events/" + LANG + "/event3").toPath()), StandardCharsets.UTF_8));
		// The festival texts were reloaded: the downloaded name is used and the label finds its
		// description (CalendarAdapter.bindFestivalLabel opens it when this is "").
		assertEquals("Burnt tithi", FestivalEvents.getInstance().getEventName(DAGDHA));
		assertEquals("", FestivalEvents.getInstance().readDescription(DAGDHA, true, Locale.getDefault()));
	}

	@Test
	public void anArchiveWithAnEntryOutsideItsFolderIsRefusedWhole() throws Exception {
		grantStorage();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		shadowOf(activity).clickMenuItem(R.id.menuActionTextsUpdates);
		final DownloadManager.Request events = downloads.getRequest(1);
		final File eventsZip = destination(events);
		// One entry stays in the language folder and the other climbs to the parent folder with
		// ../.
		zip(eventsZip, LANG + "/event3", "fine", "../evil", "escaped");
		shadowOf(events).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(activity, 1);

		final File storage = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
		// Neither entry is written, not even the proper event3, and the zip is kept, so the
		// archive is never partly unpacked.
		assertFalse(new File(storage, "evil").exists());
		assertFalse(new File(storage, "Events/" + LANG + "/event3").exists());
		assertTrue(eventsZip.exists());
	}

	@Test
	public void picturesDownloadShowsARandomPictureOnTheDayDetailsWhenTheSettingAsks() throws Exception {
		// Storage is granted up front so the menu click files its request at once, with no
		// permission step.
		grantStorage();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		shadowOf(activity).clickMenuItem(R.id.menuActionPicsUpdates);
		assertEquals(1, downloads.getRequestCount());
		final DownloadManager.Request pictures = downloads.getRequest(0);
		assertEquals("http://127.0.0.1/ekadasi/Krishna_" + LANG + ".zip", shadowOf(pictures).getUri().toString());
		assertEquals("Krishna pictures", shadowOf(pictures).getTitle().toString());
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG is encoded so the unpacked files can be decoded as pictures.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// ISO-8859-1 maps each byte to one char and back. Using it both here and in zip keeps the
		// PNG bytes exact inside the archive.
		zip(destination(pictures), LANG + "/krishna1.png", png.toString("ISO-8859-1"), LANG + "/krishna2.png", png.toString("ISO-8859-1"));
		shadowOf(pictures).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(activity, 0);

		// A picture must be picked from Krishna/<language> in the storage folder, which holds the
		// two unpacked files.
		final File unpacked = DayDisplay.pickRandomImage(Locale.getDefault());
		assertNotNull(unpacked);
		assertEquals(new File(AldedexApplication.getInstance().getAppDirectories().getStorageDirectory(), "Krishna/" + LANG), unpacked.getParentFile());

		// A January day (no caturmasya picture competes): the picture is shown and tapping it
		// searches for the maha mantra.
		final IMyPlace mayapur = PlaceStore.createPlaceWithTimeZone("Mayapur", "23.42", "88.39", "GMT+05:30", "UTC+05:30");
		// Index 9 of January 2025 is the 10th of January. The place is only created here, not
		// saved to the store.
		final Intent day = new Intent(activity, FestivalDetailsActivity.class)
				.putExtra(IntentKeys.gcalDayKey, GCalManager.getInstance().getMonthCalendar(mayapur, 2025, 1, 31).getDays().get(9))
				.putExtra(IntentKeys.gcalPlaceKey, (Serializable) mayapur);
		final FestivalDetailsActivity details = Robolectric.buildActivity(FestivalDetailsActivity.class, day).setup().get();
		((ImageView) details.findViewById(R.id.festDetailsImageId)).performClick();
		assertEquals("https://www.google.com/search?q=Hare+Krishna", shadowOf(details).getNextStartedActivity().getDataString());

		// With appShowDownloadedPictures off, a new details page for the same day starts nothing
		// when its picture is tapped.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("appShowDownloadedPictures", false).commit();
		final FestivalDetailsActivity without = Robolectric.buildActivity(FestivalDetailsActivity.class, day).setup().get();
		((ImageView) without.findViewById(R.id.festDetailsImageId)).performClick();
		assertNull(shadowOf(without).getNextStartedActivity());
	}

	private static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static File destination(final DownloadManager.Request request) {
		// The request destination is a file URI; it is turned into a File so the test can write
		// the archive there.
		return new File(URI.create(shadowOf(request).getDestination().toString()));
	}

	/** Writes a zip of name/content pairs, as the download would leave it. */
	private static void zip(final File file, final String... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// entries alternates name and content, so an odd count throws
			// ArrayIndexOutOfBoundsException on the last name. Content is written as ISO-8859-1
			// bytes.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
				out.closeEntry();
			}
		}
	}

	/** The broadcast the platform's download manager sends when download id has finished. */
	private static void complete(final Context context, final long id) {
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The broadcast is only queued; idling the main looper delivers it to the receiver before
		// the caller checks any files.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
