package org.aldedex.ekadasi;

import android.content.Context;
import android.util.SparseArray;

import org.aldedex.app.AppDirectories;
import org.aldedex.app.LocaleResources;

/**
 * Supplies the app's directory names, log names and limits from resources to AppDirectories.
 */
final class EkadasiConfig extends AppDirectories
{
	private final LocaleResources resources;

	EkadasiConfig(Context context, LocaleResources config)
	{
		super(context);

		// A null config fails here at construction instead of at the first resource lookup.
		if (config == null) throw new IllegalArgumentException();
		resources = config;
	}

	/** Debug flag of the app. */
	@Override
	public final Boolean isLoggingEnabled() { return resources.getBoolean(R.bool.debugMyApp); }

	/** Whether serialized GCal data is cached. */
	@Override
	public final Boolean isGCalCacheEnabled() { return new AppPreferences().cacheSerializedGCalData; }

	/** Home directory name. */
	@Override
	public final String getDirectoryName() { return resources.getString(R.string.myAppHome); }

	/**
	 * Cache directory name.
	 */
	@Override
	public final String getCacheDirectoryName() { return resources.getString(R.string.myAppCache); }

	/**
	 * The Google key comes from the myAppGoogleKey string resource.
	 */
	@Override
	public final String getGoogleKey() { return resources.getString(R.string.myAppGoogleKey); }

	/** Informational log file name. */
	@Override
	public final String getDebugLogName() { return resources.getString(R.string.myAppInfoLog); }

	/** Error log file name. */
	@Override
	public final String getErrorLogName() { return resources.getString(R.string.myAppErrorLog); }

	/**
	 * The warning log name comes from the widget info log resource.
	 */
	@Override
	public final String getWarningLogName() { return resources.getString(R.string.myWidgetInfoLog); }

	/** Widget error log file name. */
	@Override
	public final String getCrashLogName() { return resources.getString(R.string.myWidgetErrorLog); }

	/**
	 * The core and maximum pool sizes come from the pool-size integer resources.
	 */
	@Override
	public final Integer getCorePoolSize() { return resources.getInteger(R.integer.myAppCorePoolSize); }

   @Override
   public final Integer getMaxPoolSize() { return resources.getInteger(R.integer.myAppMaxPoolSize); }

   /** Raw resource ids mapped to fixed file names of the Swiss Ephemeris data files. */
	@Override
	public final SparseArray<String> getResourceOverrides() {
		// Capacity 2 matches the two entries appended.
		final SparseArray<String> list = new SparseArray<String>(2);	list.append(R.raw.semo_18, "semo_18.se1"); list.append(R.raw.sepl_18, "sepl_18.se1");
		return list;
	}
}
