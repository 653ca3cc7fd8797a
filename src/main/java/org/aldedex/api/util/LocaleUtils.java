/*
 * For a Ukrainian or Belarusian locale, switches the given Resources to Russian. It returns a copy
 * of the previous configuration so the caller can restore it. Any other language leaves the
 * resources untouched and returns null.
 */
package org.aldedex.api.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches Ukrainian and Belarusian locales to Russian resources
 */
public final class LocaleUtils {

	public static final Locale RUSSIAN_LOCALE;

	public static Configuration switchToRussian(final Resources resources, final Locale locale) {

		final String nativeLanguage = locale.getLanguage();

		if ("uk".equals(nativeLanguage) || "be".equals(nativeLanguage)) {

			final Configuration savedConfig = new Configuration(resources.getConfiguration());
			final Configuration temp = new Configuration();

			temp.locale = RUSSIAN_LOCALE;

			resources.updateConfiguration(temp, resources.getDisplayMetrics());

			return savedConfig;
		}

		return null;
	}

	static {
		RUSSIAN_LOCALE = new Locale("ru");
	}
}
