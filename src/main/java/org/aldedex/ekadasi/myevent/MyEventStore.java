package org.aldedex.ekadasi.myevent;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.DefaultEphemerisConfig;
import org.aldedex.ekadasi.place.IMyPlace;

/**
 * Keeps the user's events in memory and persists them to "my_events.obj".
 */

public final class MyEventStore extends DefaultEphemerisConfig implements IntentKeys {
	/**
	 * Color, masa, paksa and tithi keep the entity's defaults here.
	 */
	public static IMyEvent create(final String name, final IMyPlace place, final int[] date, final String type) {
		return new MyEventEntity(name, place, date, type);
	}

	public static IMyEvent createWithDetails(final String name, final IMyPlace place, final int[] date,
		final String type, final int color, final byte masa, final byte paksa, final byte tithi) {
		final MyEventEntity mee = new MyEventEntity(name, place, date, type);
		mee.setColor(color);
		mee.setMasa(masa);
		mee.setPaksa(paksa);
		mee.setTithi(tithi);
		return mee;
	}

	public static MyEventStore getInstance() {
		return INSTANCE;
	}

	/**
	 * The single shared store. All access goes through getInstance().
	 */
	private static final MyEventStore INSTANCE = new MyEventStore();
	/** User events, loaded lazily from disk */
	public final HashSet<MyEventEntity> events = new HashSet<MyEventEntity>();
	/** Whether changed since last persist() */
	public boolean changed = false;

	/** Tracks if `events` have been loaded from disk to memory; does NOT track if modified, see `changed` */
	public boolean loaded = false;

	private MyEventStore() {
		super();
	}

	public final IMyEvent findByName(final String name) {
		// An empty set counts as not loaded. With no events on disk, every call reads the file
		// again.
		if (events.isEmpty()) {
			load();
		}
		if (events.isEmpty()) {
			return null;
		}
		for (final IMyEvent event : events) {
			if (event.getName().equals(name)) {
				return event;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void onTrim(final int level) {
		// Unsaved changes are written out before the set is cleared. Otherwise they would be lost.
		super.onTrim(level);
		persist();
		events.clear();
		loaded = false;
		changed = false;
	}

	/** Non-public API */
	final synchronized void addEvent(final MyEventEntity mee) {
		if (events.isEmpty()) {
			load();
		}
		// Replacement relies on MyEventEntity.equals. An event that compares equal is dropped and
		// a warning is logged.
		if (events.remove(mee)) {
			AldedexApplication.getInstance().getErrorReporter().warn(this, "New event will overwrite existing one: " + mee.getName());
		}
		events.add(mee);
		this.changed = true;
		persist();
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public final Set<? extends IMyEvent> getEvents() {
		if (loaded) {
			return events;
		}
		if (events.isEmpty()) {
			load();
		}
		return events;
	}

	/** Saves the events if they were changed */
	public final synchronized void persist() {
		if (!this.changed) {
			return;
		}
		try {
			final File f = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
			final File object = new File(f, "my_events.obj");
			AldedexApplication.getInstance().getFstStore()
				.writeFstObject(events, object);
			this.changed = false;
		} catch (final Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		} finally {
			// changed is reset only after a write, so a failed one is tried again at the next
			// persist. Because loaded becomes false, the next load() re-reads the file.
			this.loaded = false;
		}
	}

	public final synchronized void load() {
		// Do not reload it if it's already loaded
		if (this.loaded) {
			return;
		}
		try {
			final File f = AldedexApplication.getInstance().getAppDirectories().getStorageDirectory();
			final File object = new File(f, "my_events.obj");
			@SuppressWarnings("unchecked")
			final HashSet<MyEventEntity> ol = (HashSet<MyEventEntity>) AldedexApplication.getInstance()
				.getFstStore().readFstObject(object);
			// A missing or empty file leaves the in-memory set untouched and loaded false.
			if (ol != null && ol.size() > 0) {
				events.clear();
				events.addAll(ol);
				this.loaded = true;
			}
		} catch (final Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
			this.loaded = false;
		} finally {
			// changed is always cleared, even when loading fails.
			changed = false;
		}
	}

	/** Marks the events as changed and saves them */
	public final void markChangedAndSave() {
		changed = true;
		persist();
	}

}
