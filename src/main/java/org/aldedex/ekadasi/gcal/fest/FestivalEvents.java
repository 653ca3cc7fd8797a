package org.aldedex.ekadasi.gcal.fest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.DefaultEphemerisConfig;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;

/**
 * Festival events helper.
 * Single instance, use {@link #getInstance()}.
 */
public final class FestivalEvents extends DefaultEphemerisConfig implements IntentKeys {

	/** The single instance. */
	private static final FestivalEvents instance = new FestivalEvents();
	/** List of all event (festival) names. */
	public final ArrayList<String> eventNames = new ArrayList<String>();
	/** List of all event (festival) icons. */
	public final ArrayList<Integer> eventIcons = new ArrayList<Integer>();
	/** List of all event (festival) IDs. */
	public final ArrayList<String> eventIds = new ArrayList<String>();
	/** List of most important/relevant event (festival) IDs. */
	public final HashSet<String> mainEventIds = new HashSet<String>();
	/** List of all event (festival) holy site names. */
	private final ArrayList<String> siteNames = new ArrayList<String>();

	// CONS - use single-ton

	/**
	 * Default constructor.
	 */
	private FestivalEvents() {
		super();
	}

	/**
	 * Get a single instance of the festival events helper.
	 *
	 * @return always returns the single instance
	 */
	public static FestivalEvents getInstance() {
		return instance;
	}

	/**
	 * Finds the icon of the first main festival ID in the list that has one,
	 * otherwise the icon of the first festival ID.
	 *
	 * @param ids event (festival) ID list
	 * @return an icon
	 */
	@Nullable
	public final Integer findIcon(@Nullable final List<String> ids) {
		if (null == ids) {
			return null;
		}
		if (ids.isEmpty()) {
			return null;
		}
		if (this.eventIds.isEmpty()) {
			return null;
		}
		// Main IDs are tried in list order, so the earliest main ID that has an icon wins.
		for (int i = 0, size = ids.size(); i < size; i++) {
			String id = ids.get(i);
			if (!isMainEvent(id)) {
				continue;
			}
			Integer iconId = getIcon(id);
			if (null != iconId) {
				return iconId;
			}
		}
		// If no main ID has an icon, the first ID's icon is used, which may itself be null.
		return getIcon(ids.get(0));
	}

	/**
	 * Finds the event name for the target event key.
	 *
	 * @param eventKey event festival key
	 * @return the name
	 */
	@NonNull
	public final String getEventName(@NonNull final String eventKey) {
		// The lists are loaded lazily here. If loading still yields no IDs, the key itself serves
		// as the name.
		if (this.eventIds.isEmpty()) {
			loadMainEvents();
			if (this.eventIds.isEmpty()) {
				return eventKey;
			}
		}
		int idx = this.eventIds.indexOf(eventKey);
		if (-1 == idx) {
			return eventKey;
		}
		// Names from the place's events file match IDs by position. Entries of one character or
		// less fall back to the bundled array.
		if (idx < this.eventNames.size()) {
			final String s = this.eventNames.get(idx);
			if (s != null && s.length() > 1) {
				return s;
			}
		}
		final String names[] = AldedexApplication.getInstance().getAppResources().getStringArray(R.array.allEventsNames);
		if (idx > names.length) {
			return eventKey;
		}
		// Any failure reading the bundled array ends in returning the key.
		try {
			final String s = names[idx];
			if (s != null && s.length() > 1) {
				return s;
			}
		} catch (Exception ign) { /* no-op */ }
		return eventKey;
	}

	/**
	 * Reads the description file of an event from external storage and returns
	 * its content as string.
	 *
	 * @param eventKey the event festival key
	 * @param quickCheck only check if the file exists, does not read into memory
	 * @param locale the language of the description
	 * @return the file content, an empty string if quick check is enabled and
	 * the file exists, or {@code null} if the file could not be found or read
	 */
	@SuppressWarnings("deprecation")
	@Nullable
	public final String readDescription(@Nullable final String eventKey, final boolean quickCheck, @NonNull final Locale locale) {
		// No loading is triggered here, so before the IDs are loaded every key yields null.
		if (this.eventIds.isEmpty()) {
			return null;
		}
		final int idx = this.eventIds.indexOf(eventKey);
		if (-1 == idx) {
			return null;
		}
		// File names are one-based. The ID at index 0 maps to "event1", read under the locale's
		// language code, such as "en/event1" in the Events directory.
		final String filenameEvent = "event" + (idx + 1);
		try {
			final File dir = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Events", false);
			if (dir == null) {
				return null;
			}
			if (!dir.exists()) {
				return null;
			}
			final String code = locale.getLanguage();
			final File file = new File(dir, code + File.separator + filenameEvent);
			if (file.exists() && file.canRead()) {
				// An empty string only marks that the file exists and is readable. Null means it
				// is missing or unreadable.
				if (quickCheck) {
					return "";
				}
				return FileUtils.readFileToString(file, "UTF-8");
			}
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
		return null;
	}

	/**
	 * Loads the event IDs, the main event IDs, the event files and the event icons
	 * if they are not loaded yet.
	 */
	private void loadMainEvents() {
		// Reloading the IDs also clears the main set, so both are rebuilt from the same load.
		if (this.eventIds.isEmpty()) {
			this.mainEventIds.clear();
			loadIds();
		}
		// A filled main set means IDs, files and icons were loaded already, so the steps below run
		// once.
		if (this.mainEventIds.size() > 0) {
			return;
		}
		// populate from main events list
		final String[] mainEvents = AldedexApplication.getInstance().getAppResources().getStringArray(R.array.mainEventsIDs);
		Collections.addAll(this.mainEventIds, mainEvents);
		loadEventFiles();
		if (this.eventIcons.size() <= 0) {
			final int size = instance.eventIds.size();
			// Icons are looked up by reflection as drawables named "event1" to "eventN". A missing
			// drawable adds null, so eventIcons stays aligned by index with eventIds.
			for (int i = 1; i <= size; i++) {
				final String editorKey = "event" + i;
				try {
					final Field field = R.drawable.class.getField(editorKey);
					int idInt = field.getInt(null);
					this.eventIcons.add(idInt);
				} catch (Exception e) {
					this.eventIcons.add(null);
				}
			}
		}
	}

	/**
	 * Loads the main events.
	 */
	@Override
	public final void onAttach() {
		// Attaching triggers the one-time loading of IDs, main IDs, event files and icons.
		loadMainEvents();
	}

	/**
	 * Loads the list of all event IDs from the raw resource, unless already loaded.
	 */
	@SuppressWarnings("deprecation")
	private synchronized void loadIds() {
		InputStream in = null;
		try {
			// The check sits inside the synchronized method, so concurrent calls to loadIds cannot
			// add the IDs twice.
			if (this.eventIds.size() > 0) {
				return;
			}
			in = AldedexApplication.getInstance().getAppResources().openRawResource(R.raw.all_events_ids);
			final List<String> list = IOUtils.readLines(in, "UTF-8");
			this.eventIds.addAll(list);
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(FestivalEvents.class, e);
		} finally {
			// closeQuietly also accepts the null stream left when loading returns early or fails.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Gets the event icon by the specified event ID.
	 *
	 * @param id event ID
	 * @return event icon resource ID
	 */
	@Nullable
	private Integer getIcon(@NonNull final String id) {
		if (this.eventIds.isEmpty()) {
			return null;
		}
		final int idx = this.eventIds.indexOf(id);
		if (-1 == idx) {
			return null;
		}
		// eventIcons is indexed like eventIds, so this relies on the icons having been loaded for
		// every ID.
		Integer iconId = this.eventIcons.get(idx);
		if (null == iconId) {
			return null;
		}
		return iconId;
	}

	/**
	 * Loads the event files - event names list and site names.
	 */
	public final void loadEventFiles() {
		final String languageCode = AldedexApplication.getInstance().getLocaleResources().getLanguage();
		try {
			final File dir = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Events", false);
			// A missing Events directory skips only the event names; site names still load below.
			if (dir != null && dir.exists()) {
				// Names come from the file "_events" under the language code. An unreadable file
				// keeps the names loaded before.
				final File file = new File(dir, languageCode + File.separator + "_events");
				if (file.canRead()) {
					this.eventNames.clear();
					this.eventNames.addAll(FileUtils.readLines(file, "UTF-8"));
				}
			}
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
		try {
			final File dir = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Sites", false);
			if (dir == null) {
				return;
			}
			if (!dir.exists()) {
				return;
			}
			// Site lines come from "_sites" under the same language code. A failure here keeps the
			// earlier site names.
			final File file = new File(dir, languageCode + File.separator + "_sites");
			if (file.canRead()) {
				this.siteNames.clear();
				this.siteNames.addAll(FileUtils.readLines(file, "UTF-8"));
			}
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

	/**
	 * @param ids the event ID list to check
	 * @return true if disappearance event ID
	 */
	public static boolean isDisappearance(@Nullable final List<String> ids) {
		if (null == ids) {
			return false;
		}
		if (ids.isEmpty()) {
			return false;
		}
		// Only the first ID is checked, by substring, so any ID containing "Disappearance" counts.
		return ids.get(0).contains("Disappearance");
	}

	/**
	 * Picks and returns holy site name as reference data.
	 *
	 * @return the site name as string or {@code null} if not found
	 */
	@Nullable
	public final String[] randomSite() {
		if (this.siteNames.isEmpty()) {
			loadMainEvents();
			if (this.siteNames.isEmpty()) {
				return null;
			}
		}
		// One line is picked at random. A line of 8 characters or fewer, or one without at least
		// two ";"-separated fields, returns null instead of trying another line.
		final int idx = NumberUtils.getRandom().nextInt(this.siteNames.size());
		String line = this.siteNames.get(idx);
		if (line == null || line.length() <= 8) {
			return null;
		}
		String[] tokens = line.split(";");
		if (tokens.length > 1) {
			return tokens;
		}
		return null;
	}

	/**
	 * Whether the specified days celebration IDs list contain at least
	 * one important/relevant festival ID. The main festival ID list is cached
	 *
	 * @param ids the list to check
	 * @return true if the list contains at least one main event ID
	 */
	public final boolean hasMainEvent(@Nullable final List<String> ids) {
		if (null == ids) {
			return false;
		}
		if (ids.isEmpty()) {
			return false;
		}
		for (int i = 0, size = ids.size(); i < size; i++) {
			String id = ids.get(i);
			if (!isMainEvent(id)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Finds the main/primary event/festival ID.
	 * This is a position sensitive list. The first element of the list is the
	 * most relevant and important event/festival.
	 *
	 * @param ids the post processed events list
	 * @return one main event ID
	 */
	@Nullable
	public final String findMainEvent(@Nullable final List<String> ids) {
		if (null == ids || ids.isEmpty()) {
			return null;
		}
		// Unlike hasMainEvent, a main ID only counts here if it also has an icon. Otherwise the
		// first ID is returned.
		for (String id : ids) {
			if (!isMainEvent(id)) {
				continue;
			}
			int idx = this.eventIds.indexOf(id);
			if (-1 == idx) {
				continue;
			}
			Integer iconId = this.eventIcons.get(idx);
			if (null == iconId) {
				continue;
			}
			return id;
		}
		return ids.get(0);
	}

	/**
	 * Whether the specified event ID is a main/primary event/festival ID.
	 *
	 * @param id the event/festival ID
	 * @return true if in collection
	 */
	private boolean isMainEvent(@NonNull final String id) {
		// Until loadMainEvents has run, the main set is empty and no ID is a main event.
		if (this.mainEventIds.isEmpty()) {
			return false;
		}
		return this.mainEventIds.contains(id);
	}
}
