/*
 * Holds shared in-memory caches: resource values and compiled patterns keyed by resource id, and
 * calendar and celebration objects keyed by their file. LocaleResources fills the first two
 * directly, and the file maps are handed out through getters. Memory trim events empty the caches
 * by level.
 */
package org.aldedex.app;

import android.content.ComponentCallbacks2;
import android.util.SparseArray;

import java.io.File;
import java.util.Map;

import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.api.map.MyFiFoMap;

/**
 * NOT thread safe!
 */
public final class ResourceCache extends ComponentAdapter {
	/**
	 * resource values by resource id
	 */
	protected final SparseArray<Object> generalCache = new SparseArray<Object>(100);
	/**
	 * compiled patterns by resource id
	 */
	protected final MyFiFoMap<Integer, Object> patternCache = new MyFiFoMap<Integer, Object>(21,
			(short) 250);
	protected final Map<File, IGCelebration> celebrationCache = new MyFiFoMap<File, IGCelebration>(
			21, (short) 250);
	protected final Map<File, IGCalendar> calendarCache = new MyFiFoMap<File, IGCalendar>(21,
			(short) 125);

	protected ResourceCache() {
		super();
	}

	public final Map<File, IGCelebration> getCelebrationCache() {
		return celebrationCache;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onTrim(int level) {
		if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			// Above TRIM_MEMORY_UI_HIDDEN the value, calendar and celebration caches are emptied
			// too.
			generalCache.clear();
			calendarCache.clear();
			celebrationCache.clear();
		}
		// Compiled patterns are dropped on every trim, whatever the level.
		patternCache.clear();
	}

	public final Map<File, IGCalendar> getCalendarCache() {
		return calendarCache;
	}
}
