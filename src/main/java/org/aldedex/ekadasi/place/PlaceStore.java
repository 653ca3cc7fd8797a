package org.aldedex.ekadasi.place;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.aldedex.app.FstStore;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.DefaultEphemerisConfig;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;

/**
 * Container for user places internal data, also provides the
 * business logic required for saving/updating custom places.
 * <p/>
 * Uses a single static instance; places are loaded lazily from a file and then
 * kept in memory.
 */
public final class PlaceStore extends DefaultEphemerisConfig implements IntentKeys {

    /**
     * Created eagerly. Every caller shares this one store and its in-memory set.
     */
    private static final PlaceStore instance = new PlaceStore();

    /**
     * User places.
     */
    public final TreeSet<MyPlaceEntity> places = new TreeSet<MyPlaceEntity>();

    /**
     * Flag that indicates if data was modified (e.g. an existing place was updated, or a new one
     * was added). If it is set to be true, the data is overwritten into a file.
     */
    public volatile boolean dirty = false;

    private PlaceStore() {

    }

    /**
     * Creates a new place using specified parameters, but does not save it on
     * a file system.
     *
     * @return a new instance of {@link IMyPlace}.
     */
    public static IMyPlace createPlace(final String name,
                                       final String latitude,
                                       final String longitude) {
        return new MyPlaceEntity(name, latitude, longitude);
    }

    /**
     * Creates a new place using specified parameters, but does not save it on
     * a file system.
     *
     * @return a new instance of {@link IMyPlace}.
     */
    public static IMyPlace createPlaceWithTimeZone(final String name,
                                                   final String latitude,
                                                   final String longitude,
                                                   final String timeZoneID,
                                                   final String timeZone) {
        final MyPlaceEntity myPlace = new MyPlaceEntity(name, latitude, longitude);
        myPlace.setTimeZoneID(timeZoneID);
        myPlace.setTimeZone(timeZone);
        return myPlace;
    }

    public static PlaceStore getInstance() {
        return instance;
    }

    /**
     * Places are written out before clearing, so trimming loses no edits. The next access reloads
     * them, because an empty set triggers a load.
     */
    @Override
    public final void onTrim(final int level) {
        super.onTrim(level);
        saveToFile();
        // And then release resources to the heap.
        this.places.clear();
        this.dirty = false;
    }

    /**
     * Loads places from file system, if needed, and marks every place with
     * the given name as the primary one. All other places are no longer primary.
     *
     * @param nameToCheck a name to compare with.
     */
    public final void setPrimaryByName(final String nameToCheck) {
        // An empty set always triggers a load, so with no saved places every call rereads the
        // file.
        if (places.isEmpty()) {
            loadFromFile();
        }
        // Only a match that was not already primary marks the store dirty. Demoting the other
        // places alone does not cause a save. Every place with a duplicate name becomes primary.
        boolean isDirty = false;
        for (final MyPlaceEntity place : places) {
            if (place.getName().equals(nameToCheck)) {
                if (!place.isPrimary()) {
                    isDirty = true;
                }
                place.setPrimary(true);
            } else {
                place.setPrimary(false);
            }
        }

        if (isDirty) {
            dirty = true;
            saveToFile();
        }
    }

    /**
     * Saves a new or updates existing place on a file system.
     *
     * @param myPlace a user place.
     */
    final synchronized void savePlace(final MyPlaceEntity myPlace) {
        // Lazy load, some data may already exist.
        if (places.isEmpty()) {
            loadFromFile();
        }

        // Add or replace an existing place.
        final boolean wasRemoved = places.remove(myPlace);

        // If an existing place was removed, then we need to clear month calendar caches
        // for it, since schedule may completely change after such place is re-inserted
        // or updated.
        if (wasRemoved) {
            final MonthCalendar cal = MonthCalendar.getInstance();
            cal.clearCache(myPlace);
        }

        // If current place becomes default one, update all other places
        // (they must not be checked, only one must be checked at each moment of time).
        if (myPlace.isPrimary()) {
            // Demotes the others before adding, so at most one place stays primary.
            for (final MyPlaceEntity place : places) {
                place.setPrimary(false);
            }
        }

        // If there are no places entered by user currently, make this one to be default.
        if (places.isEmpty()) {
            // A first place, or the only place after its old version was removed, becomes primary
            // whatever the form said.
            myPlace.setPrimary(true);
        }

        // Save a new (or update) by replacing TreeSet key.
        places.add(myPlace);

        // Indicate that in-memory "places" field and "my_places.obj" file are no longer
        // synchronized with each other.
        dirty = true;
        // saveToFile clears dirty even when writing fails.
        saveToFile();
    }

    /**
     * Finds a place by name, if one was previously entered and persisted to storage.
     *
     * @param searchName a name to lookup.
     * @return a {@link IMyPlace} that matches the given name, or {@code null} otherwise.
     */
    public final IMyPlace findPlaceByName(final String searchName) {
        // Lazy load, some data may already exist.
        if (places.isEmpty()) {
            loadFromFile();
        }
        // Still no places, have not entered any yet.
        if (places.isEmpty()) {
            return null;
        }

        // Linear scan that returns the first name match in set order.
        for (final IMyPlace place : places) {
            if (place.getName().equals(searchName)) {
                return place;
            }
        }

        return null;
    }

    /**
     * Returns the primary place, loading places from storage first if needed. If no
     * place is marked as primary, the first one is marked and returned.
     *
     * @return a default {@link IMyPlace}, or {@code null} if there are no places.
     */
    public final IMyPlace getPrimaryPlace() {
        if (places.isEmpty()) {
            loadFromFile();
        }
        // Still no places, have not entered any yet.
        if (places.isEmpty()) {
            return null;
        }
        IMyPlace firstPlace = null;
        // Returns the first primary place in set order. The first place is remembered in case none
        // is primary.
        for (final MyPlaceEntity place : places) {
            if (place.isPrimary()) {
                return place;
            }
            if (firstPlace == null) {
                firstPlace = place;
            }
        }
        // No primary place found: make the first one primary.
        if (firstPlace != null && !firstPlace.isPrimary()) {
            ((MyPlaceEntity) firstPlace).setPrimary(true);
            // The promotion is written at once, so the file agrees with what was returned.
            dirty = true;
            saveToFile();
        }
        return firstPlace;
    }

    /**
     * Returns index of user place that is marked as a default one, or -1 if it is not
     * found.
     *
     * @return index of a place that is marked as a default one, or -1 if it is not
     * found or a place is not selected as an default one by user.
     */
    public final int getPrimaryIndex() {
        if (places.isEmpty()) {
            loadFromFile();
        }
        // Still no places, have not entered any yet.
        if (places.isEmpty()) {
            return -1;
        }

        // The index counts in set iteration order, the same order that getPlaces exposes.
        int index = 0;
        for (final IMyPlace place : places) {
            if (place.isPrimary()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the user places, loading them from storage first if needed.
     *
     * @return a set of places.
     */
    public final Set<? extends IMyPlace> getPlaces() {
        if (places.isEmpty()) {
            loadFromFile();
        }
        // Returns the live set, so changes made through it affect the store directly.
        return places;
    }

    /**
     * Saves user places contained in memory to a file on a file system, if they were modified.
     */
    public final synchronized void saveToFile() {
        try {
            // This check sits inside the try, so the finally below still runs and resets dirty.
            if (!dirty) {
                return;
            }

            final AldedexApplication app = AldedexApplication.getInstance();
            final File placesBaseDir = app.getAppDirectories().getStorageDirectory();
            final File placesFile = new File(placesBaseDir, "my_places.obj");
            // An existing file that cannot be written is skipped without a report. Dirty is still
            // cleared, so those changes then live only in memory.
            if ((!placesFile.exists()) || (placesFile.canWrite())) {
                RandomAccessFile raf = null;
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    raf = new RandomAccessFile(placesFile, "rw");
                    fos = new FileOutputStream(raf.getFD());
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(places);
                } finally {
                    // Close all the streams either in case of normal execution
                    // or an exception being thrown.
                    IOUtils.closeQuietly(oos);
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(raf);
                }
            }
        } catch (Exception e) {
            final AldedexApplication app = AldedexApplication.getInstance();
            app.getErrorReporter().logError(this, e);
        } finally {
            // Dirty is reset after a write, a skip or a failure alike. Failures are reported, not
            // thrown.
            dirty = false;
        }
    }

    /**
     * Loads places from a serialized object file on a file system.
     * If the file holds no entries, the in-memory places are left unchanged.
     */
    public synchronized final void loadFromFile() {
        try {
            final AldedexApplication app = AldedexApplication.getInstance();
            final File placesBaseDir = app.getAppDirectories().getStorageDirectory();
            final File placesFile = new File(placesBaseDir, "my_places.obj");

            @SuppressWarnings(value = "unchecked")
            final Set<MyPlaceEntity> nativePlaces = (Set<MyPlaceEntity>)
                    FstStore.readJavaObject(placesFile);
            if (nativePlaces != null && nativePlaces.size() > 0) {
                // A non-empty file replaces the in-memory set rather than merging into it.
                places.clear();
                places.addAll(nativePlaces);
            }
        } catch (final Exception e) {
            final AldedexApplication app = AldedexApplication.getInstance();
            app.getErrorReporter().logError(this, e);
        } finally {
            // Dirty is cleared even when loading fails, so earlier edits are not flagged for
            // saving afterward.
            this.dirty = false;
        }
    }

    /**
     * Forces a write without a tracked change, as after callers edit places obtained from
     * getPlaces.
     */
    public final void markDirtyAndSave() {
        this.dirty = true;
        saveToFile();
    }
}
