/*
 * Translates masa names reported by the calendar API into full and short title resources, and adds
 * masa begin and end markers to a day's festival list. Both lookups return 0 for a name they do
 * not know. The short table merges each "(Second half)" variant onto the short title of its month,
 * while the full table keeps a separate resource for it. withMasaEvents reads the day's masa flags
 * and name and never modifies the list it is given.
 */
package org.aldedex.ekadasi.astro;

import java.util.ArrayList;
import java.util.List;

import org.valvirio.api.IGCalDay;
import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.R;

public final class MasaNames implements Permissions {
	/**
	 * Get masa title.
	 * 
	 * @param name
	 *            the masa name from API
	 * @return resource id for masa title
	 */
	public static int masaResource(final String name) {
		// Exact, case-sensitive match. For example, "Visnu Masa (Second half)" gives Visnu2nd, and
		// an unlisted name gives 0.
		switch (name) {
		case "Narayana Masa": 
			return R.string.Narayana;
		case "Madhava Masa": 
			return R.string.Madhava;
		case "Govinda Masa": 
			return R.string.Govinda;
		case "Visnu Masa": 
			return R.string.Visnu;
		case "Visnu Masa (Second half)": 
			return R.string.Visnu2nd;
		case "Madhusudana Masa": 
			return R.string.Madhusudana;
		case "Madhusudana Masa (Second half)": 
			return R.string.Madhusudana2nd;
		case "Trivikrama Masa": 
			return R.string.Trivikrama;
		case "Trivikrama Masa (Second half)": 
			return R.string.Trivikrama2nd;
		case "Vamana Masa": 
			return R.string.Vamana;
		case "Purusottama-adhika Masa": 
			return R.string.Purusottama;
		case "Vamana Masa (Second half)": 
			return R.string.Vamana2nd;
		case "Sridhara Masa": 
			return R.string.Sridhara;
		case "Sridhara Masa (Second half)": 
			return R.string.Sridhara2nd;
		case "Hrsikesa Masa": 
			return R.string.Hrsikesa;
		case "Hrsikesa Masa (Second half)": 
			return R.string.Hrsikesa2nd;
		case "Padmanabha Masa": 
			return R.string.Padmanabha;
		case "Padmanabha Masa (Second half)": 
			return R.string.Padmanabha2nd;
		case "Damodara Masa": 
			return R.string.Damodara;
		case "Kesava Masa": 
			return R.string.Kesava;

		default:
			break;
		}
		return 0;
	}

	/**
	 * When the day neither starts nor ends a masa, returns the input list itself, possibly null.
	 * Otherwise it returns a new list copied from the input with one entry such as "Kesava Masa
	 * begins" or "Kesava Masa ends" appended.
	 */
	public static List<String> withMasaEvents(final IGCalDay day, final List<String> festivals) {
		final List<String> festivalsWithMasa;
		final String masaTransition;
		// The start flag takes precedence: when isMasaStart is true, the end flag is not examined
		// and only the "begins" marker can be added.
		if (day.isMasaStart()) {
			if (festivals == null) {
				festivalsWithMasa = new ArrayList<String>(1);
			} else {
				festivalsWithMasa = new ArrayList<String>(festivals);
			}
			masaTransition = day.getMasaName() + " begins";
			// The duplicate check stops a marker already in the list from being added twice; in
			// that case the plain copy is returned.
			if (festivalsWithMasa.contains(masaTransition)) {
				return festivalsWithMasa;
			}
		} else if (day.isMasaEnd()) { 
			if (festivals == null) {
				festivalsWithMasa = new ArrayList<String>(1);
			} else {
				festivalsWithMasa = new ArrayList<String>(festivals);
			}
			masaTransition = day.getMasaName() + " ends";
			if (festivalsWithMasa.contains(masaTransition)) {
				return festivalsWithMasa;
			}
		} else {
			return festivals;
		}
		
		festivalsWithMasa.add(masaTransition);
		
		return festivalsWithMasa;
	}
	
	/**
     * Get short masa title.
     * 
     * @param name
     *            the masa name from API
     * @return resource id for short masa title
     */
    public static int masaShortResource(final String name) {
        // First-half and second-half names fall through to the same short resource; for example,
        // both Vamana names give mVamana.
        switch (name) {
        case "Narayana Masa": 
            return R.string.mNarayana;
        case "Madhava Masa": 
            return R.string.mMadhava;
        case "Govinda Masa": 
            return R.string.mGovinda;
        case "Visnu Masa": 
        case "Visnu Masa (Second half)": 
            return R.string.mVisnu;
        case "Madhusudana Masa": 
        case "Madhusudana Masa (Second half)": 
            return R.string.mMadhusudana;
        case "Trivikrama Masa": 
        case "Trivikrama Masa (Second half)": 
            return R.string.mTrivikrama;
        case "Vamana Masa": 
        case "Vamana Masa (Second half)": 
            return R.string.mVamana;
        case "Purusottama-adhika Masa": 
            return R.string.mPurusottama;
        case "Sridhara Masa": 
        case "Sridhara Masa (Second half)": 
            return R.string.mSridhara;
        case "Hrsikesa Masa": 
        case "Hrsikesa Masa (Second half)": 
            return R.string.mHrsikesa;
        case "Padmanabha Masa": 
        case "Padmanabha Masa (Second half)": 
            return R.string.mPadmanabha;
        case "Damodara Masa": 
            return R.string.mDamodara;
        case "Kesava Masa": 
            return R.string.mKesava;

        default:
            break;
        }
        return 0;
    }
}
