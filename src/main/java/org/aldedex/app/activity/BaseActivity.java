package org.aldedex.app.activity;

import android.app.Activity;

import org.aldedex.app.FileLogger;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;

/**
 * Activity base with static access to application components. It relies on the application's
 * onCreate having set the instance.
 */
public abstract class BaseActivity<T extends AldedexApplication> extends Activity {

	protected static LocaleResources getLocaleResources() {
		return AldedexApplication.getInstance().getLocaleResources();
	}

	/**
	 * Gets logger reference cached at the {@code Application} level
	 *
	 * @return {@code FileLogger}
	 */
	protected static final FileLogger getErrorReporter() {

		return AldedexApplication.getInstance().getErrorReporter();
	}
}
