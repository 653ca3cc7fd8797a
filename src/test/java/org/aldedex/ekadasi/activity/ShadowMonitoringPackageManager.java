/*
 * Shadows the hidden ApplicationPackageManager so that registering or unregistering a
 * package-monitor callback does nothing. Every other call keeps ShadowApplicationPackageManager's
 * behaviour. The class is named by string with isInAndroidSdk false because it is not part of the
 * public SDK.
 */
package org.aldedex.ekadasi.activity;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager with package-monitor registration. On SDK 35 Robolectric 4.18's
 * stand-in for the system package service throws on registerPackageMonitorCallback, which every
 * ShareActionProvider.setShareIntent reaches (ActivityChooserModel registers a PackageMonitor), so
 * no page with the Share menu could show its menu. No package changes happen under test, so the
 * callback is accepted and never called. Registered for all tests in robolectric.properties (one
 * sandbox configuration for every test).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowMonitoringPackageManager extends ShadowApplicationPackageManager {

	/**
	 * minSdk 34 applies the override only where the method exists; the callback is kept nowhere,
	 * so unregistering has nothing to remove.
	 */
	@Implementation(minSdk = 34)
	protected void registerPackageMonitorCallback(@ClassName("android.os.IRemoteCallback") Object callback, int userId) {
	}

	@Implementation(minSdk = 34)
	protected void unregisterPackageMonitorCallback(@ClassName("android.os.IRemoteCallback") Object callback) {
	}
}
