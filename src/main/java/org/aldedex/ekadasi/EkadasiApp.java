/*
 * Application class that builds the app's directory configuration from the inherited context and
 * locale resources. It registers that configuration as a component, and onCreate then registers
 * six more service instances. The static accessors cast or forward to the base application
 * instance, so callers do not need to hold a reference to it.
 */
package org.aldedex.ekadasi;

import android.content.Context;

import org.aldedex.api.eph.Ephemeris;
import org.aldedex.app.FileLogger;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.app.ResourceCache;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.inauspicious.InauspiciousRules;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.PlaceStore;

/** Application class of the Ekadasi app. */
public final class EkadasiApp extends AldedexApplication
{
	/**
	 * The cast succeeds only when the running application is this class; otherwise it throws
	 * ClassCastException.
	 */
	public static EkadasiApp getApp() { return (EkadasiApp) getInstance(); }

	public static Context getAppContext() { return getInstance().getContext(); }

	public static LocaleResources getConfig() { return getInstance().getLocaleResources(); }

	public static ResourceCache getStorage() { return getInstance().getResourceCache(); }

	public static FileLogger getLogger() { return getInstance().getErrorReporter(); }

   @Override
   protected final void initDependencies() {
		// Uses the inherited context and localeResources. EkadasiConfig throws if localeResources is null.
		appDirectories = new EkadasiConfig(context, localeResources);
		registerComponent(appDirectories);
	}

	/** Registers all application-wide API services. */
	@Override
	public final void onCreate() {
		// The base setup runs before any of the services below is registered, and they are then
		// registered in the listed order.
		super.onCreate();

		registerComponent(FestivalEvents.getInstance());
		registerComponent(InauspiciousRules.getInstance());
		registerComponent(Ephemeris.getInstance());
		registerComponent(PlaceStore.getInstance());
		registerComponent(MyEventStore.getInstance());
		registerComponent(MonthCalendar.getInstance());
	}
}
