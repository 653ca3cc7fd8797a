/*
 * Bounded map in insertion order: after each put, the inherited removeEldestEntry hook drops the
 * first inserted entry once the size exceeds maxEntries. With a limit of 3, the fourth key evicts
 * the first; putting an existing key again does not move it.
 */
package org.aldedex.api.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most {@code maxEntries} entries and drops the oldest
 * inserted ones first.
 * <p>
 * NOT thread safe!
 */
public final class MyFiFoMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	protected final short maxEntries;

	/**
	 * @param initialCapacity
	 *            of the map
	 * @param maxEntries
	 *            the entry count above which the oldest entry is removed
	 */
	public MyFiFoMap(int initialCapacity, short maxEntries) {
		super(initialCapacity);
		this.maxEntries = maxEntries;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// The short type caps the limit at 32767. With 0 or less, each put removes the entry just
		// added, so the map stays empty.
		return size() > maxEntries;
	}
}
