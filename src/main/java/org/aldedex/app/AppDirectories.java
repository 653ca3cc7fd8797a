/*
 * Resolves the folders the app writes to: a storage folder under external storage, or under the
 * app's internal files folder when external storage is missing or not writable, and a cache folder
 * under the context's cache folder. Subclasses supply the folder names and further settings
 * through the abstract getters. getSubDirectory builds on getStorageDirectory, so every subfolder
 * lives inside the storage folder.
 */
package org.aldedex.app;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;

import org.aldedex.api.city.ComponentAdapter;

/**
 * Provide application dependent access to the cache folder and the storage
 * folder.
 */
public abstract class AppDirectories extends ComponentAdapter {
	/**
	 * application context to get cache and files directory
	 */
	protected final Context context;

	/**
	 * A context is required because both the storage fallback and the cache folder are read from
	 * it.
	 */
	protected AppDirectories(Context context) {
		super();
		if (context == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
	}

	/**
	 * resolves a sub directory of the storage directory
	 * 
	 * @param name
	 *            of sub directory
	 * @param create
	 *            whether to create it when it does not exist
	 * @return the sub directory, the storage directory itself or null when no
	 *         storage is available
	 */
	public final File getSubDirectory(String name, boolean create) {
		// A null storage folder means no readable and writable storage, and callers get that null
		// back.
		final File from = getStorageDirectory();
		if (from == null) {
			return from;
		}
		if (name == null) {
			return from;
		}
		// The match ignores case, so asking for "Data" when the storage folder is named "data"
		// returns the storage folder itself rather than a nested "data/Data".
		if (from.getName().equalsIgnoreCase(name)) {
			return from;
		}
		final File ret = new File(from, name);
		// The result of mkdirs is not checked, so the returned folder may still not exist when
		// creation fails.
		if (create && (false == ret.exists())) {
			ret.mkdirs();
		}
		return ret;
	} // getSubDirectory(String, boolean)

	/**
	 * switch for appending debug messages to the log file
	 * 
	 * @return whether debug logging is enabled
	 */
	public abstract Boolean isLoggingEnabled();

	public abstract Boolean isGCalCacheEnabled();

	public abstract String getDirectoryName();

	public abstract String getCacheDirectoryName();

	public abstract String getGoogleKey();

	public abstract String getDebugLogName();

	public abstract String getErrorLogName();

	public abstract String getWarningLogName();

	public abstract String getCrashLogName();

	public abstract Integer getCorePoolSize();

	public abstract Integer getMaxPoolSize();

	public abstract SparseArray<String> getResourceOverrides();

	public final File getStorageDirectory() {
		// get the external storage
		File dir = Environment.getExternalStorageDirectory();
		// External storage is used only when it exists and is writable; otherwise the internal
		// files folder is tried and then checked by the same tests below.
		if (dir == null || false == dir.exists() || false == dir.canWrite()) {
			// unable to use the external storage directory
			dir = context.getFilesDir();
		}
		// validate storage
		if (dir == null) {
			return null;
		}
		if (false == dir.exists()) {
			return null;
		}
		if (false == dir.canRead()) {
			// io issue
			return null;
		}
		if (false == dir.canWrite()) {
			// io issue
			return null;
		}
		// The app folder is created on demand; a failed mkdirs still returns the path.
		final File storage = new File(dir, getDirectoryName());
		if (false == storage.exists()) {
			storage.mkdirs();
		}
		return storage;
	} // getStorageDirectory()

	public final File getCacheDirectory() {
		// The cache folder is created on demand in the same way, and the result of mkdirs is not
		// checked.
		final File folder = new File(context.getCacheDir(), getCacheDirectoryName());
		if (false == folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	} // getCacheDirectory()
}
