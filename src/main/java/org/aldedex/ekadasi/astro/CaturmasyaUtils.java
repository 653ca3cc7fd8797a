/*
 * Decides how caturmasya events on a day are shown, using each ICaturmasya text key and three
 * preference flags that enable keys by their prefix ekadasi_, purnima_ or pratipat_.
 * caturmasyaIcon and hasCaturmasyaFirst look only at keys containing _caturmasya_first_, while
 * caturmasyaFestivals merges every enabled key into the day's festival names. None of the methods
 * changes a list returned by the day; caturmasyaFestivals builds its result in a new list whenever
 * it adds anything.
 */
package org.aldedex.ekadasi.astro;

import java.util.ArrayList;
import java.util.List;

import org.valvirio.api.ICaturmasya;
import org.valvirio.api.IGCalDay;
import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;

public final class CaturmasyaUtils implements Permissions {

	/**
	 * Get caturmasya image for the day. Only events whose text key contains
	 * <i>_caturmasya_first_</i> and whose type (ekadasi, purnima, pratipat) is enabled
	 * in the preferences are considered. The event name is appended to the given text.
	 * 
	 * @param day
	 *            the day to check
	 * @param dateText
	 *            receives the event name
	 * @param preferences
	 *            the user preferences
	 * @return caturmasya image, if corresponding key is detected, <b>null</b> otherwise
	 */
	public static Integer caturmasyaIcon(final IGCalDay day, final StringBuilder dateText, final AppPreferences preferences) {
        // A null or empty caturmasya list means there are no events, so no icon is returned and
        // dateText is left untouched.
        final List<ICaturmasya> caturmasya = day.getCaturmasya();
        if (caturmasya == null)
            return null;
        if (caturmasya.isEmpty())
            return null;
        
        String eventKey = "";
        // The first key that both contains _caturmasya_first_ and has an enabled prefix wins. A
        // key whose prefix is disabled resets eventKey to "", so it is not carried past the loop.
        for (ICaturmasya icalEvent : caturmasya) {
            if (!icalEvent.getTextKey().contains("_caturmasya_first_"))
                continue;
            
            eventKey = icalEvent.getTextKey();
            if ((preferences.showCaturmasyaEkadasi && eventKey.startsWith("ekadasi_"))
                    || (preferences.showCaturmasyaPurnima && eventKey.startsWith("purnima_"))
                    || (preferences.showCaturmasyaPratipat && eventKey.startsWith("pratipat_"))) {
                break;
            } else {
                eventKey = "";
            }
        }
		if (eventKey == null) 
			return null;
		if ("".equals(eventKey))
			return null;
		
		Integer image = null;
		// The digit after _first_ picks one of four drawables. For example,
		// purnima_caturmasya_first_2 with the Purnima flag on gives caturmasya2. Any other ending
		// leaves image null and returns null.
		if (eventKey.endsWith("_first_1")) {
			image = R.drawable.caturmasya1;
		} else if (eventKey.endsWith("_first_2")) {
			image = R.drawable.caturmasya2;
		} else if (eventKey.endsWith("_first_3")) {
			image = R.drawable.caturmasya3;
		} else if (eventKey.endsWith("_first_4")) {
			image = R.drawable.caturmasya4;
		}
		if (image == null)
			return null;
		
		// The localized event name is appended only once an image has been chosen, so dateText is
		// unchanged on every earlier null return.
		dateText.append(FestivalEvents.getInstance().getEventName(eventKey));
		if (preferences.showCaturmasyaEkadasi && eventKey.startsWith("ekadasi_"))
			return image;
		if (preferences.showCaturmasyaPurnima && eventKey.startsWith("purnima_"))
			return image;
		if (preferences.showCaturmasyaPratipat && eventKey.startsWith("pratipat_"))
			return image;
		return null;
	}

	
	/**
	 * Returns day.getFestivals() itself when the day has no caturmasya list. Otherwise it returns
	 * a copy of that list, or a new list when festivals are null, with each enabled caturmasya key
	 * appended once in list order; keys already present are skipped. Unlike the icon lookup, keys
	 * are not limited to _caturmasya_first_.
	 */
	public static List<String> caturmasyaFestivals(final IGCalDay day, final AppPreferences preferences) {
		if (day.getCaturmasya() == null) {
			return day.getFestivals();
		}
		
		final List<String> festivals = day.getFestivals();
		final List<ICaturmasya> caturmasya = day.getCaturmasya();
		
		final List<String> resultFestivals;
		if (festivals == null) {
			resultFestivals = new ArrayList<String>(2);
		} else {
			resultFestivals = new ArrayList<String>(festivals);
		}
		
		for (ICaturmasya icaturmasya : caturmasya) {
			final String textKey = icaturmasya.getTextKey();
			if (resultFestivals.contains(textKey))
				continue;
			
			if ((preferences.showCaturmasyaEkadasi && textKey.startsWith("ekadasi_"))
					|| (preferences.showCaturmasyaPurnima && textKey.startsWith("purnima_"))
					|| (preferences.showCaturmasyaPratipat && textKey.startsWith("pratipat_"))) {
				resultFestivals.add(textKey);
			} 
		}
		
		return resultFestivals;
	}
	
    /**
     * Uses the same first-key and prefix filter as caturmasyaIcon, but stops at the first match
     * and does not check the digit after _first_.
     */
    public static boolean hasCaturmasyaFirst(final IGCalDay day, final AppPreferences preferences) {
        final List<ICaturmasya> caturmasya = day.getCaturmasya();
        if (caturmasya == null)
            return false;
        if (caturmasya.isEmpty())
            return false;
        
        for (ICaturmasya icalEvent : caturmasya) {
            final String textKey = icalEvent.getTextKey();
            if (!textKey.contains("_caturmasya_first_")) {
                continue;
            }
            if (preferences.showCaturmasyaEkadasi && textKey.startsWith("ekadasi_"))
                return true;
            if (preferences.showCaturmasyaPurnima && textKey.startsWith("purnima_"))
                return true;
            if (preferences.showCaturmasyaPratipat && textKey.startsWith("pratipat_"))
                return true;
        }
        
        return false;
    }
}
