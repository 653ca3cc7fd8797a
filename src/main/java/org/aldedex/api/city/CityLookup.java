package org.aldedex.api.city;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.aldedex.api.Permissions;
import org.aldedex.api.db.WorldCityInfo;
import org.aldedex.app.FileLogger;
import org.aldedex.app.AldedexApplication;
import org.nustaq.serialization.FSTObjectInput;

/**
 * Looks up cities by name prefix in serialized raw resources
 */
public abstract class CityLookup implements Permissions {


	/**
	 * Reads the serialized list of cities from a raw resource.
	 *
	 * @param pos     raw resource id
	 * @param context {@link android.content.Context}
	 * @return the cities, or an empty list on error
	 */
	private static List<WorldCityInfo> loadCities(final int pos, final Context context) {

		final FileLogger logger = AldedexApplication.getInstance().getErrorReporter();

		InputStream resource = null;
		try {
			resource = context.getResources().openRawResource(pos);
			// Read settings come from the application's FstStore, so onCreate must have registered
			// it before any lookup.
			final FSTObjectInput in = new FSTObjectInput(resource, AldedexApplication.getInstance().getFstStore().getConfig());

			// Unchecked cast; element types are only checked when elements are used.
			final List<WorldCityInfo> result = (List<WorldCityInfo>) in.readObject();
			in.close();

			return result;
		} catch (final Exception e) {

			// Any failure is logged and the caller gets an empty list, the same result as no
			// matches.
			logger.logError(CityLookup.class, e);
		} finally {
			// Closes the resource even when reading fails before in.close() runs.
			IOUtils.closeQuietly(resource);
		}

		return Collections.emptyList();
	}

	/**
	 * Maps the first letter of the lower-cased query to a raw resource id; 0 means no resource for
	 * that letter.
	 */
	protected abstract int indexForLetter(char letter);

	/**
	 * Method obtains a few cities whose lower-case names start with the given text
	 *
	 * @return at most nine matching cities
	 */
	public final List<WorldCityInfo> findCities(final String city, final Context context) {

		// Fixed UK locale keeps lower-casing independent of the device locale. Null input throws
		// here, and empty input throws at charAt(0).
		final String lowerCaseName = city.toLowerCase(Locale.UK);

		final int pos = indexForLetter(lowerCaseName.charAt(0));

		if (pos == 0) {
			return Collections.emptyList();
		}

		// The whole list for the letter is loaded on every call.
		final List<WorldCityInfo> result = loadCities(pos, context);
		final List<WorldCityInfo> holder = new ArrayList<>(4);

		// stop once nine matches are collected
		for (final WorldCityInfo cityObject : result) {

			if (cityObject.getLname().startsWith(lowerCaseName)) {

				// Checked before adding, so the loop stops with exactly nine entries.
				if (holder.size() > 8)
					break;

				holder.add(cityObject);
			}
		}

		return holder;
	}
}
