/*
 * Reads strings, integers, booleans, colors and compiled patterns from Android resources and keeps
 * them by resource id in the shared ResourceCache, so repeated lookups skip the resources. Locale
 * and language are filled lazily on first use and reset on memory trim and critical memory events,
 * so the next call reads the current default again.
 */
package org.aldedex.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;
import java.util.regex.Pattern;

import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.ekadasi.R;

/**
 * Cached access to resources and the current locale
 * 
 * @see Resources
 */
public final class LocaleResources extends ComponentAdapter {

	/**
	 * Taken from the context once in the constructor.
	 */
	protected final Resources resources;
	protected final ResourceCache cache;
	/**
	 * Filled lazily by getLocale and cleared on trim events; null means not yet read.
	 */
	private Locale locale;
	/**
	 * Filled lazily by getLanguage independently of locale and cleared together with it.
	 */
	private String language;

	protected LocaleResources(Context context, ResourceCache cache) {
		super();
		if (cache == null || context == null) {
			throw new IllegalArgumentException();
		}
		resources = context.getResources();
		this.cache = cache;
	}

	/**
	 * @return current {@link Locale} not from any preference setting
	 * 
	 * @see #getResources()
	 */
	public final Locale getLocale() {
		if (locale != null) {
			return locale;
		}
		// From API 24 the display category is used, which is the locale for showing text; earlier
		// versions have only the single default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = Locale.getDefault(Locale.Category.DISPLAY);
		} else {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * invalidates the cached locale since the parent context can have other
	 * locale settings
	 */
	@Override
	public final void onTrim(int level) {
		// Both cached values are cleared before the superclass handling runs, so the next call
		// reads the current default.
		language = null;
		locale = null;
		super.onTrim(level);
	}

	public final Pattern getPattern(final int resId) {
		// Keys are boxed resource ids, and getLatinPattern uses the same cache, so whichever
		// method first compiles R.string.myPatternLatine decides the flags both of them get.
		Pattern pattern = (Pattern) cache.patternCache.get(resId);
		if (pattern != null) {
			return pattern;
		}
		final String text = getString(resId);
		if (text == null) {
			return null;
		}
		// Patterns from this method ignore case; getLatinPattern compiles without that flag.
		pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
		cache.patternCache.put(resId, pattern);

		return pattern;
	} // getPattern(int)

	public final String getString(final int resId) {
		// generalCache holds strings, integers, booleans and colors together, keyed only by id, so
		// each id must always be read through the same getter or the cast fails.
		String data = (String) cache.generalCache.get(resId);
		if (data != null) {
			return data;
		}
		data = resources.getString(resId);
		cache.generalCache.put(resId, data);
		return data;
	} // getString(int)

	/**
	 * {@inheritDoc}
	 * <p>
	 * invalidates the cached locale since the parent context can have other
	 * locale settings
	 * 
	 * @see #getLocale()
	 */
	@Override
	public final void onCriticalMemory() {
		// Same reset as onTrim, for the critical memory event.
		language = null;
		locale = null;
		super.onCriticalMemory();
	}

	/**
	 * get cached integer resource
	 * 
	 * @param resId
	 *            resource id of the integer
	 * @return the resource value
	 */
	public final Integer getInteger(final int resId) {
		Integer data = (Integer) cache.generalCache.get(resId);
		if (data != null) {
			return data;
		}
		data = resources.getInteger(resId);
		cache.generalCache.put(resId, data);
		return data;
	} // getInteger(int)

	/**
	 * get only the language from current {@link Locale}
	 * 
	 * @return current language like "en"
	 * 
	 * @see #getLocale()
	 */
	public final String getLanguage() {
		if (language != null) {
			return language;
		}
		Locale current;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			current = Locale.getDefault(Locale.Category.DISPLAY);
		} else {
			current = Locale.getDefault();
		}
		// Only the language code is kept, for example "en" from en_US.
		language = current.getLanguage();
		return language;
	}

	/**
	 * get cached boolean resource
	 * 
	 * @param resId
	 *            resource id of the boolean
	 * @return the resource value
	 */
	public final Boolean getBoolean(final int resId) {
		Boolean data = (Boolean) this.cache.generalCache.get(resId);
		if (data != null) {
			return data;
		}
		data = resources.getBoolean(resId);
		this.cache.generalCache.put(resId, data);
		return data;
	}

	/**
	 * @return compiled pattern of {@code R.string.myPatternLatine}
	 */
	public final Pattern getLatinPattern() {
		// Cached under the resource id of the pattern text, shared with getPattern.
		Pattern pattern = (Pattern) cache.patternCache.get(R.string.myPatternLatine);
		if (pattern != null) {
			return pattern;
		}
		final String text = getString(R.string.myPatternLatine);
		if (text == null) {
			return null;
		}
		// Compiled without CASE_INSENSITIVE, so matching is case sensitive unless the cache
		// already holds a getPattern result.
		pattern = Pattern.compile(text);
		cache.patternCache.put(R.string.myPatternLatine, pattern);

		return pattern;
	} // getLatinPattern()

	/**
	 * @return resources
	 * 
	 * @see #getLocale()
	 * @see #getInteger(int)
	 * @see #getString(int)
	 */
	public final Resources getResources() {
		return resources;
	}

	/**
	 * get cached color resource
	 * 
	 * @param resId
	 *            resource id of the color
	 * @return the color value
	 */
	public final Integer getColor(final int resId) {
		Integer data = (Integer) cache.generalCache.get(resId);
		if (data != null) {
			return data;
		}
		data = resources.getColor(resId);
		cache.generalCache.put(resId, data);
		return data;
	} // getColor(int)
}
