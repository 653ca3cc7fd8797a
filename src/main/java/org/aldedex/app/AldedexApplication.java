/*
 * Application base that publishes itself as a static singleton and builds shared services in a
 * fixed order: resource cache, locale resources, subclass dependencies, file logger, then the
 * serialization store. It then resizes the AsyncTask pool. Services are registered as components
 * keyed by class name. System memory callbacks are forwarded to each registered component.
 */
package org.aldedex.app;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.aldedex.api.Component;

public abstract class AldedexApplication extends Application {

	/**
	 * Set at the start of onCreate, so getInstance returns null before that point.
	 */
	protected static AldedexApplication instance;

	public static AldedexApplication getInstance() {
		return instance;
	}

	// region Fields
	protected final HashMap<String, Component> components; // component registry

	protected Context context;

	protected AppDirectories appDirectories;
	protected ResourceCache resourceCache;
	protected FstStore fstStore;
	protected LocaleResources localeResources;
	protected FileLogger errorReporter;

	// endregion

	protected AldedexApplication() {

		components = new HashMap<>(12);
	}

	@Override
	public void onCreate() {

		// Assigned first, so the objects built below can reach the application through
		// getInstance.
		AldedexApplication.instance = this;

		super.onCreate();

		// Replaces any earlier VM policy with an empty one that detects nothing.
		final StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(vmPolicy);

		context = this.getApplicationContext();

		// If the application context is null, the current Application is read from ActivityThread
		// by reflection. If that fails, onCreate throws.
		if (context == null) {
			try {

				final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				final Method method = activityThreadClass.getMethod("currentApplication");

				context = (Application) method.invoke(null, (Object[]) null);

			} catch (final Exception ex) {
				Log.wtf("WTF", ex);
				throw new IllegalStateException(ex);
			}
		}

		resourceCache = new ResourceCache();
		registerComponent(resourceCache);

		localeResources = new LocaleResources(context, resourceCache);
		registerComponent(localeResources);

		// Runs after the resource cache and locale resources exist. It must fill appDirectories,
		// which FileLogger and the pool sizes below read.
		initDependencies();

		errorReporter = new FileLogger(appDirectories);
		registerComponent(errorReporter);

		fstStore = new FstStore();
		registerComponent(fstStore);

		// The pool is resized only when the executor is a ThreadPoolExecutor.
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
			final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			pool.setCorePoolSize(appDirectories.getCorePoolSize());
			pool.setMaximumPoolSize(appDirectories.getMaxPoolSize());
		}
	}

	/**
	 * Adds dependency to Components collection
	 * <p>
	 * Only classes which are marked {@link Component} interface will
	 * be handled as components
	 *
	 * @param object {@code Component} object
	 */
	protected final void registerComponent(final Component object) {

		// onAttach runs before the component is stored. Because the key is the canonical class
		// name, a second instance of the same class replaces the first.
		object.onAttach();
		components.put(object.getClass().getCanonicalName(), object);
	}


	@Override
	public void onLowMemory() {

		super.onLowMemory();

		// Low memory is reported to each component as TRIM_MEMORY_BACKGROUND.
		for (final Component component : components.values()) {
			component.onTrim(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		}
	}

	@Override
	public void onTrimMemory(final int level) {

		super.onTrimMemory(level);

		// Levels below TRIM_MEMORY_UI_HIDDEN are ignored. Higher levels go to every component's
		// onTrim. TRIM_MEMORY_MODERATE or above also calls onCriticalMemory on each component,
		// after all the onTrim calls.
		if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			return;
		}

		for (final Component component : components.values()) {
			component.onTrim(level);
		}

		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			for (final Component component : components.values()) {
				component.onCriticalMemory();
			}
		}
	}

	/**
	 * Called from {@link #onCreate()} before the error reporter is created
	 */
	protected abstract void initDependencies();

	// region Getters

	public final Context getContext() {
		return context;
	}

	public final AppDirectories getAppDirectories() {
		return appDirectories;
	}

	public final ResourceCache getResourceCache() {
		return resourceCache;
	}


	public final FstStore getFstStore() {

		return fstStore;
	}


	public final LocaleResources getLocaleResources() {

		return localeResources;
	}

	public final Resources getAppResources() {

		// Throws NullPointerException if called before onCreate has set context.
		return context.getResources();
	}

	public final FileLogger getErrorReporter() {

		return errorReporter;
	}

	// endregion
}
