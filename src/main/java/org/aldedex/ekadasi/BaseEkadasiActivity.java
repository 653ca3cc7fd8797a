/*
 * Base for the app's activities, typed to EkadasiApp. It shares locale resources and app
 * resources, which are read once when the class loads, and gives subclasses access to the
 * inauspicious-rules store.
 */
package org.aldedex.ekadasi;

import android.content.res.Resources;

import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.app.activity.BaseActivity;
import org.aldedex.ekadasi.inauspicious.InauspiciousRules;

public abstract class BaseEkadasiActivity extends BaseActivity<EkadasiApp> implements IntentKeys
{
	public static final LocaleResources config = AldedexApplication.getInstance().getLocaleResources();
	protected static final Resources resources = AldedexApplication.getInstance().getAppResources();

	protected static InauspiciousRules getCalendarStore() { return InauspiciousRules.getInstance(); }

}
