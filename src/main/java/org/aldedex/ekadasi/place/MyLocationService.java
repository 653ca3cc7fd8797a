/*
 * Provides the device location for the place form. getLocation registers for GPS and network
 * updates the first time each provider is needed, reads that provider's last known fix, and caches
 * the result in lastLocation. The listener callbacks also update that cache. The need flags record
 * which providers still need a registration: stopUpdates and onProviderDisabled set them back to
 * true, and onProviderEnabled registers again. Only the activity constructor sets up a location
 * manager.
 */
package org.aldedex.ekadasi.place;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;

/** Tracks the device location through the GPS and network providers. */
public final class MyLocationService extends Service implements LocationListener, IntentKeys {
    final Activity activity;
    final private LocationManager locationManager;
    /**
     * Written both by getLocation and by the onLocationChanged callback, hence volatile.
     */
    volatile Location lastLocation;
    /**
     * True means no update registration is active for that provider, so the next getLocation or
     * onProviderEnabled must register.
     */
    boolean listening, needGpsUpdates = true, needNetworkUpdates = true;

    /** Used when the system instantiates the service; no location manager is available then. */
    public MyLocationService() {
        super();
        // With no manager, getLocation's provider checks throw; the exception is logged and the
        // cached location, null here, is returned.
        this.locationManager = null;
        this.activity = null;
    }

    /**
     * Instantiate new service with the activity. No updates are requested until a location is asked for.
     */
    public MyLocationService(final Activity activity) {
        super();
        this.locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
        this.activity = activity;
    }

    public final Location getLocation() {
        Location result = null;
        try {
            if (isGpsEnabled()) {
                if (needGpsUpdates) {
                    // GPS updates come at most every 5000 ms and only after a move of 333 m.
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L,
                            333.0F, this);
                    needGpsUpdates = false;
                }
                result = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // Network is asked only when GPS is off or had no last known fix; its updates use a
            // 999 m minimum distance.
            if (result == null && isNetworkEnabled()) {
                if (needNetworkUpdates) {
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L,
                            999.0F, this);
                    needNetworkUpdates = false;
                }
                result = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Keep the previous location if the calls above returned nothing
            if (result != null) {
                lastLocation = result;
            }
        } catch (final Exception e) {
            EkadasiApp.getLogger().logError(this, e);
        }
        // Returns the cache, so if no new fix is found this is an earlier one, or null if none was
        // ever obtained.
        return lastLocation;
    }

    public final void stopUpdates() {
        // Guards the system-built instance, which has no manager.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            // We need to listen again next time
            needNetworkUpdates = needGpsUpdates = true;
        }
    }

    final boolean isGpsEnabled() {
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    final boolean isNetworkEnabled() {
        return this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** {@inheritDoc} */
    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final void onLocationChanged(final Location location) {
        this.lastLocation = location;
    }

    /** {@inheritDoc} */
    @Override
    public final void onProviderDisabled(final String provider) {
        // The registration for a disabled provider counts as gone, so the next getLocation
        // registers again.
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            needNetworkUpdates = true;
        } else if (LocationManager.GPS_PROVIDER.equals(provider)) {
            needGpsUpdates = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onProviderEnabled(final String provider) {
        // Listen to the provider that became available
        locationManager.requestLocationUpdates(provider, 5000L,
                333.0F, this);
        // Clears the flag only for the two known providers; other provider names are registered
        // but not tracked.
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            needNetworkUpdates = false;
        } else if (LocationManager.GPS_PROVIDER.equals(provider)) {
            needGpsUpdates = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // Do nothing
    }
}
