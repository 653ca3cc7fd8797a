/*
 * Snapshot of user settings read from the default SharedPreferences when an instance is
 * constructed; the fields do not change until loadPreferences is called again. Each field maps to
 * a key made of "app" plus its capitalized name, for example showTithiNumber reads
 * "appShowTithiNumber". A hard-coded default applies when the key is absent.
 */
package org.aldedex.ekadasi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.aldedex.app.AldedexApplication;

/** User-preferences service and environment settings. */
public final class AppPreferences
{
	/**
	 * The three caturmasya toggles are independent; only the Purnima one defaults to true.
	 */
	public boolean showCaturmasyaEkadasi;
	public boolean showCaturmasyaPurnima;
	public boolean showCaturmasyaPratipat;
	public boolean showOnlyEkadasiRelatedDays;
	public boolean showFestivalBadge;
	public boolean showFestivalPicture;
	public boolean showFestivalName;
	public boolean showFestivalIcon;
	public boolean showCelebrations;
	public boolean showStandardEventTithi;
	public boolean showColoredWeekDayIcon;
	public boolean showColoredZodiacIcon;
	public boolean showSmallZodiacIcon;
	public boolean showDownloadedPictures;
	public boolean showInauspiciousEvents;
	public boolean showSadeSatiEvents;
	public boolean showSuryaChandraGrahan;
	public boolean showMahaMantraOnStart;
	public boolean showTithiNumber;
	public boolean showAstrologyInEventsList;
	public boolean webViewHardwareAcceleration;
	/**
	 * Package-private because EkadasiConfig.isGCalCacheEnabled reads it.
	 */
	boolean cacheSerializedGCalData;
	/**
	 * Field initializers run before the constructor body, so context is already set when the
	 * constructor calls loadPreferences.
	 */
	private final Context context = AldedexApplication.getInstance().getContext();

	public AppPreferences() { loadPreferences();	}

   /** Load all user-preferences from the SharedPreferences framework service. */
	public final void loadPreferences() {
		// A missing or renamed key raises no error: getBoolean returns the default given beside
		// it, and a value stored under another type makes getBoolean throw ClassCastException.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Every flag defaults to true except showCaturmasyaEkadasi, showCaturmasyaPratipat,
		// showOnlyEkadasiRelatedDays and showMahaMantraOnStart.
		showCaturmasyaEkadasi = settings.getBoolean("appShowCaturmasyaEkadasi", false);
		showCaturmasyaPurnima = settings.getBoolean("appShowCaturmasyaPurnima", true);
		showCaturmasyaPratipat = settings.getBoolean("appShowCaturmasyaPratipat", false);

      showStandardEventTithi = settings.getBoolean("appShowStandardEventTithi", true);
		showDownloadedPictures = settings.getBoolean("appShowDownloadedPictures", true);
		showInauspiciousEvents = settings.getBoolean("appShowInauspiciousEvents", true);
		showSadeSatiEvents = settings.getBoolean("appShowSadeSatiEvents", true);
		showColoredZodiacIcon = settings.getBoolean("appShowColoredZodiacIcon", true);
		showSmallZodiacIcon = settings.getBoolean("appShowSmallZodiacIcon", true);
		showColoredWeekDayIcon = settings.getBoolean("appShowColoredWeekDayIcon", true);

		showFestivalPicture = settings.getBoolean("appShowFestivalPicture", true);
		showOnlyEkadasiRelatedDays = settings.getBoolean("appShowOnlyEkadasiRelatedDays", false);
		showFestivalBadge = settings.getBoolean("appShowFestivalBadge", true);
		showFestivalName = settings.getBoolean("appShowFestivalName", true);
		showFestivalIcon = settings.getBoolean("appShowFestivalIcon", true);
		showCelebrations = settings.getBoolean("appShowCelebrations", true);
		showTithiNumber = settings.getBoolean("appShowTithiNumber", true);

		cacheSerializedGCalData = settings.getBoolean("appCacheSerializedGCalData", true);
		showAstrologyInEventsList = settings.getBoolean("appShowAstrologyInEventsList", true);
		webViewHardwareAcceleration = settings.getBoolean("appWebViewHardwareAcceleration", true);
		showSuryaChandraGrahan = settings.getBoolean("appShowSuryaChandraGrahan", true);

		showMahaMantraOnStart = settings.getBoolean("appShowMahaMantraOnStart", false);
	}
}
