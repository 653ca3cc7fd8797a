package org.aldedex.ekadasi.place;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.BaseEkadasiActivity;

/**
 * Base for place screens. Subclasses must assign locationService. While it is null, permission
 * results are ignored, and ensureLocationPermission would fail when permission is already granted.
 */
public abstract class BaseActivity extends BaseEkadasiActivity implements
        Permissions {

    /**
     * Provides access to a context-dependent service for obtaining location based data.
     */
    protected MyLocationService locationService;

    /**
     * Checks if permission to use the location services has been granted or denied. If it
     * has been granted, the location is fetched; otherwise the user is first asked for
     * permission.
     *
     * @return {@code true} if permission has been granted (location is fetched), or
     * {@code false} if the user needs to be prompted for permission first.
     */
    final boolean ensureLocationPermission() {
        if (!ActivityUtils.hasPermissions(this, LOCATION_PERMISSIONS)) {
            // Request code 1 must match the case in onRequestPermissionsResult. The answer arrives
            // later through that callback, so false is returned here.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
            return false;
        } else {
            locationService.getLocation();
            return true;
        }
    }

    final MyLocationService getLocationService() {
        return locationService;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (locationService == null) {
            return;
        }

        switch (requestCode) {
            // Only grantResults[0] is checked. An empty array, as on a cancelled request, takes
            // the denied branch.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission was denied.
                    locationService.listening = true;
                    locationService.needNetworkUpdates = true;
                    locationService.needGpsUpdates = true;

                } else {

                    // Permission was granted, run a place search.
                    new PlaceSearchTask(this).execute();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Updates are stopped on every stop, so location work never continues while the screen is
        // hidden.
        if (locationService != null) {
            locationService.stopUpdates();
        }
        super.onStop();
    }
}
