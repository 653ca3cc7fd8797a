/*
 * Maps a karana name from the calendar API to its localized string resource.
 */
package org.aldedex.ekadasi.astro;

import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.ekadasi.R;

public final class KaranaNameMapper extends ComponentAdapter {

    /**
     * @param karanaName
     *            the name of Karana
     * @return resource identifier for name
     */
    public static int karanaResource(final String karanaName) {
        // Matching is exact on the 11 lowercase names. Unlike the festival and masa lookups, an
        // unmatched name returns the notAvailable string id instead of 0, so callers get a real
        // resource even for unknown input.
        switch (karanaName) {
        case "bava": 
            return R.string.karana_bava;
        case "balava": 
            return R.string.karana_balava;
        case "kaulava": 
            return R.string.karana_kaulava;
        case "taitila": 
            return R.string.karana_taitila;
        case "gara": 
            return R.string.karana_gara;
        case "vanija": 
            return R.string.karana_vanija;
        case "vishti": 
            return R.string.karana_vishti;
        case "shakuni": 
            return R.string.karana_shakuni;
        case "chatushpada": 
            return R.string.karana_chatushpada;
        case "naaga": 
            return R.string.karana_naaga;
        case "kinstughna": 
            return R.string.karana_kinstughna;

        default:
            break;
        }
        return R.string.notAvailable;
    }

}
