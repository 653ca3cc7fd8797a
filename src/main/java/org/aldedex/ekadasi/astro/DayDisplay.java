/*
 * Static helpers that turn a calendar day into what the widget shows: fasting label resources, the
 * day icon, weekday names, colours and vaar texts. They also pick a random downloaded image,
 * enqueue ZIP downloads and rate-limit actions through timestamps kept in widget preferences.
 * Weekday helpers key on the two-letter codes "Su" to "Sa" and return an empty string or 0 for any
 * other code. Content lookups first try files under app subdirectories, sorted by language, and
 * readEventText falls back to bundled raw resources. Localized strings and colours come from the
 * LocaleResources held in a static field.
 */
package org.aldedex.ekadasi.astro;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.valvirio.api.IGCalDay;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class DayDisplay implements IntentKeys {

	/**
	 * Resolved once when the class loads, so the application instance must exist before any method
	 * here is first used.
	 */
	private static final LocaleResources resources = AldedexApplication.getInstance().getLocaleResources();

	private DayDisplay() {
	}

	/**
	 * Matching is exact and case-sensitive; any other label gets the empty-string resource, and a
	 * null label throws NullPointerException in the string switch.
	 */
	public static int getFastingLabelId(String timeLabel) {
		switch (timeLabel) {
			case "Fast today":
				return R.string.fastToday;
			case "till noon":
				return R.string.tillNoon;
			case "till midnight":
				return R.string.tillMidnight;
			case "till dusk":
				return R.string.tillDusk;
			case "till sunset":
				return R.string.tillSunset;
			case "till sunrise":
				return R.string.tillSunrise;
			case "till moonrise":
				return R.string.tillMoonrise;
			case "till moonset":
				return R.string.tillMoonset;
			default:
				return R.string.app_empty_str;
		}
	}

	/**
	 * Returns null when the base directory or language folder is missing, when no jpg or png file
	 * exists in any subfolder, or on any error. A random index is drawn, and the loop walks the
	 * collection's iteration order up to it; for example, with 3 files and index 2, the third file
	 * iterated is returned.
	 */
	public static File pickRandomImage(Locale locale) {
		final AldedexApplication app = AldedexApplication.getInstance();
		try {
			final File baseDir = app.getAppDirectories().getSubDirectory("Krishna", false);
			if (baseDir == null) {
				return null;
			}
			if (!baseDir.exists()) {
				return null;
			}
			final File languageDir = new File(baseDir, locale.getLanguage());
			if (!languageDir.exists()) {
				return null;
			}
			final Collection<File> imageFiles = org.apache.commons.io.FileUtils.listFiles(languageDir, new String[]{"jpg", "png"}, true);
			if (imageFiles.isEmpty()) {
				return null;
			}
			final int chosenIndex = NumberUtils.getRandom().nextInt(imageFiles.size());
			int index = 0;
			for (File imageFile : imageFiles) {
				if (chosenIndex == index++) {
					return imageFile;
				}
			}
		} catch (Exception e) {
			app.getErrorReporter().logError(DayDisplay.class, e);
		}
		return null;
	}

	/**
	 * Priority runs: festival picture, if enabled and found; then the Ekadasi-only filter; then
	 * parana lotus, fasting with festival, plain fasting, and last the festival icon setting. For
	 * example, a plain fasting day with showOnlyEkadasiRelatedDays on returns null, because only
	 * fasting-with-festival or parana days pass. A null result means no icon.
	 */
	public static Integer getDayIconId(IGCalDay day, FestivalEvents fest, AppPreferences appPrefs) {
		final List<String> dayFestivals = day.getFestivals();
		boolean isFastingWithFestival = false;
		boolean isFasting = false;
		boolean isParing = false;
		if (appPrefs.showFestivalPicture) {
			final Integer festivalIconResId = fest.findIcon(dayFestivals);
			if (festivalIconResId != null) {
				return festivalIconResId;
			}
		}
		if (day.isFasting()) {
			isFasting = true;
			if (EkadasiFestivals.isFastingWithFestival(day)) {
				isFastingWithFestival = true;
			}
		} else if (EkadasiFestivals.isParanaDay(day)) {
			isParing = true;
		}
		if (appPrefs.showOnlyEkadasiRelatedDays && !(isFastingWithFestival || isParing)) {
			return null;
		}

		final Integer selectedIconResId;
		if (isParing) {
			selectedIconResId = R.drawable.alotus;
		} else if (isFastingWithFestival) {
			selectedIconResId = R.drawable.lotos;
		} else if (isFasting) {
			selectedIconResId = R.drawable.devoted;
		} else if (!appPrefs.showFestivalIcon) {
			selectedIconResId = null;
		} else if (!fest.hasMainEvent(dayFestivals)) {
			selectedIconResId = R.drawable.om_moon;
		} else {
			selectedIconResId = R.drawable.devoted;
		}
		return selectedIconResId;
	}

	/**
	 * The URL is the resource base plus fileNamePart plus ".zip", saved as
	 * baseFileName_fileNamePart.zip; for example, base "texts" and part "en" give texts_en.zip.
	 * Failures are logged, and the caller gets no download id.
	 */
	public static void enqueueZipDownload(String subDirName, int baseUrlResId, String baseFileName,
										  int downloadTextResId, DownloadManager downloader, String fileNamePart) {
		try {
			final AldedexApplication app = AldedexApplication.getInstance();
			final File zipDir = app.getAppDirectories().getSubDirectory(subDirName, true);
			if (zipDir == null) {
				return;
			}
			final String zipUrlStr = resources.getString(baseUrlResId) + fileNamePart + ".zip";
			final Uri zipUri = Uri.parse(zipUrlStr);
			final DownloadManager.Request request = new DownloadManager.Request(zipUri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
					DownloadManager.Request.NETWORK_MOBILE);
			request.setDescription(resources.getString(R.string.app_download_texts_zip_title));
			request.setTitle(resources.getString(downloadTextResId));
			request.setVisibleInDownloadsUi(true);
			final String zipFileName = baseFileName + "_" + fileNamePart + ".zip";
			final File zipFile = new File(zipDir, zipFileName);
			// An older copy is removed first so the new download lands at the same path.
			if (zipFile.exists()) {
				zipFile.delete();
			}
			request.setDestinationUri(Uri.parse(zipFile.toURI().toString()));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			downloader.enqueue(request);
		} catch(Exception e) {
			EkadasiApp.getLogger().logError(DayDisplay.class, e);
		}
	}

	/**
	 * Tests and claims the slot in one call: true if this slot's key was stamped less than 48
	 * minutes ago, otherwise it stamps the current time and returns false. The two slots,
	 * prefix+"1_" and prefix+"2_", are tracked independently. Example: stamped at 10:00, a call at
	 * 10:30 returns true, and one at 10:50 returns false and restamps. Zero or future stamps never
	 * limit, and errors also return false.
	 */
	public static boolean isRateLimited(Context context, WidgetPreferences widgetPrefs, String rateLimitKeyPrefix,
										boolean useEvenSlot) {
		try {
			if (widgetPrefs == null) {
				widgetPrefs = new WidgetPreferences(0, 0);
			}
			final String rateLimitKey = rateLimitKeyPrefix + (useEvenSlot ? "1_" : "2_");
			final long currTime = System.currentTimeMillis();
			final long lastMillis = widgetPrefs.getLong(rateLimitKey, 0L);
			final long millisDiff = currTime - lastMillis;
			// limited while less than 48 min have passed since the stored time
			if (lastMillis > 0 && millisDiff > 0 && millisDiff < 48 * 60 * 1000) {
				return true;
			}
			widgetPrefs.edit().putLong(rateLimitKey, currTime).apply();
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(context, e);
		}
		return false;
	}

	/**
	 * Returns base names that match the raw resources read in readVaarResource.
	 */
	public static String getVaarFileName(String isoShortWeekday) {
		switch (isoShortWeekday) {
			case "Su": return "vaar_suryavaar";
			case "Mo": return "vaar_chandravaar";
			case "Tu": return "vaar_mangalvaar";
			case "We": return "vaar_buddhavar";
			case "Th": return "vaar_guruvaar";
			case "Fr": return "vaar_shukravaar";
			case "Sa": return "vaar_shanivaar";
		}
		return "";
	}

	/**
	 * The file "event"+code is looked up under Vaars/<default-locale language>. A missing
	 * directory or unreadable file falls back to the bundled text, and only an exception yields an
	 * empty string.
	 */
	public static String readEventText(String isoShortWeekday) {
		final String fileName = "event" + isoShortWeekday;
		final AldedexApplication app = AldedexApplication.getInstance();
		try {
			final File vaarBaseDir = app.getAppDirectories().getSubDirectory("Vaars", false);
			if (vaarBaseDir == null) {
				return readVaarResource(isoShortWeekday);
			}
			if (!vaarBaseDir.exists()) {
				return readVaarResource(isoShortWeekday);
			}
			final File vaarFile = new File(vaarBaseDir, Locale.getDefault().getLanguage() + File.separator + fileName);
			if (!vaarFile.canRead()) {
				return readVaarResource(isoShortWeekday);
			}
			return org.apache.commons.io.FileUtils.readFileToString(vaarFile, "UTF-8");
		} catch (Exception e) {
			app.getErrorReporter().logError(DayDisplay.class, e);
		}
		return "";
	}

	public static String getShortWeekdayName(String isoShortWeekday) {
		switch (isoShortWeekday) {
			case "Su": return resources.getString(R.string.Su);
			case "Mo": return resources.getString(R.string.Mo);
			case "Tu": return resources.getString(R.string.Tu);
			case "We": return resources.getString(R.string.We);
			case "Th": return resources.getString(R.string.Th);
			case "Fr": return resources.getString(R.string.Fr);
			case "Sa": return resources.getString(R.string.Sa);
		}
		return "";
	}

	/**
	 * An unknown code returns 0, which as a colour int is fully transparent black.
	 */
	public static int getWeekdayColor(String isoShortWeekday) {
		switch (isoShortWeekday) {
			case "Su": return resources.getColor(R.color.LightPink);
			case "Mo": return resources.getColor(R.color.GhostWhite);
			case "Tu": return resources.getColor(R.color.LightSalmon);
			case "We": return resources.getColor(R.color.PaleGreen);
			case "Th": return resources.getColor(R.color.Gold);
			case "Fr": return resources.getColor(R.color.LightSkyBlue);
			case "Sa": return resources.getColor(R.color.LightSteelBlue);
		}
		return 0;
	}

	public static String getFullWeekdayName(String isoShortWeekday) {
		switch (isoShortWeekday) {
			case "Su": return resources.getString(R.string.fullSu);
			case "Mo": return resources.getString(R.string.fullMo);
			case "Tu": return resources.getString(R.string.fullTu);
			case "We": return resources.getString(R.string.fullWe);
			case "Th": return resources.getString(R.string.fullTh);
			case "Fr": return resources.getString(R.string.fullFr);
			case "Sa": return resources.getString(R.string.fullSa);
		}
		return "";
	}

	public static String getVaarName(String isoShortWeekday) {
		switch (isoShortWeekday) {
			case "Su": return resources.getString(R.string.vaarSu);
			case "Mo": return resources.getString(R.string.vaarMo);
			case "Tu": return resources.getString(R.string.vaarTu);
			case "We": return resources.getString(R.string.vaarWe);
			case "Th": return resources.getString(R.string.vaarTh);
			case "Fr": return resources.getString(R.string.vaarFr);
			case "Sa": return resources.getString(R.string.vaarSa);
		}
		return "";
	}

	/**
	 * Zero serves as the no-match marker, since Android resource ids are never 0.
	 */
	private static String readVaarResource(String isoShortWeekday) {
		int textResId = 0;
		switch (isoShortWeekday) {
			case "Su":
				textResId = R.raw.vaar_suryavaar;
				break;
			case "Mo":
				textResId = R.raw.vaar_chandravaar;
				break;
			case "Tu":
				textResId = R.raw.vaar_mangalvaar;
				break;
			case "We":
				textResId = R.raw.vaar_buddhavar;
				break;
			case "Th":
				textResId = R.raw.vaar_guruvaar;
				break;
			case "Fr":
				textResId = R.raw.vaar_shukravaar;
				break;
			case "Sa":
				textResId = R.raw.vaar_shanivaar;
				break;
		}
		if (textResId == 0) {
			return "";
		}
		return RawResourceReader.loadRawResource(textResId, true);
	}
}
