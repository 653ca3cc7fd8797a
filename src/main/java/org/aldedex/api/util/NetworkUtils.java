package org.aldedex.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.aldedex.app.AldedexApplication;

/**
 * Class to get network utils.
 */
public class NetworkUtils {
	
	private NetworkUtils() {
	}

	/**
	 * Determined network connection
	 * 
	 * @return true if a network is connected and not roaming
	 */
	public static boolean isOnline() {

		try {
			final ConnectivityManager cm = (ConnectivityManager) AldedexApplication.getInstance().getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm == null) {
				return false;
			}

			// Null means no network is active.
			final NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			}

			// A roaming connection is reported as offline.
			if (netInfo.isRoaming()) {
				return false;
			}

			return netInfo.isConnected();
		} catch (final Exception e) {
			// Any failure is logged and reported as offline.
			AldedexApplication.getInstance().getErrorReporter().logError(NetworkUtils.class, e);
		}

		return false;
	}
}
