/*
 * Flags a day when the nakshatra name at sunrise and the tithi index meet one of ten fixed tables.
 * Each case lists tithis n and n plus 15, and two cases accept two such pairs. Names not listed
 * return false, and evaluate repeats the base logic.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.gcal.image.IDayState;

public final class ShoonyaNakshatra extends BaseInauspicious {

    ShoonyaNakshatra() {
        super("inauspicious_shoonya_nakshatra");
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        // A null name from getNaksatraName would make the string switch throw
        // NullPointerException.
        String nak = drawInput.getSunrise().getNaksatraName();
        byte tithi = drawInput.getTithiIndex();
        // Names must match exactly, including case and hyphens, as in "Uttara-asadha"; any other
        // spelling falls through to false.
        switch (nak) {
            case "Anuradha":
                if (2 == tithi || 17 == tithi) {
                    return true;
                }
                break;
            case "Hasta":
            case "Mula":
                if (7 == tithi || 22 == tithi) {
                    return true;
                }
                break;
            case "Krittika":
                if (9 == tithi || 24 == tithi) {
                    return true;
                }
                break;
            case "Aslesa":
                if (12 == tithi || 27 == tithi) {
                    return true;
                }
                break;
            case "Citra":
            case "Swati":
                if (13 == tithi || 28 == tithi) {
                    return true;
                }
                break;
            case "Uttara-asadha":
                // Uttara-asadha accepts four tithis, 1, 16, 3 and 18; tithis 3 and 18 are also
                // accepted for Uttara-phalguni and Uttara-bhadra.
                if (1 == tithi || 16 == tithi
                        || 3 == tithi || 18 == tithi) {
                    return true;
                }
                break;
            case "Uttara-phalguni":
            case "Uttara-bhadra":
                if (3 == tithi || 18 == tithi) {
                    return true;
                }
                break;
            case "Magha":
                if (5 == tithi || 20 == tithi) {
                    return true;
                }
                break;
            case "Rohini":
                // Example: Rohini at tithi 26 returns true, while at tithi 25 it breaks and
                // returns false.
                if (6 == tithi || 21 == tithi
                        || 11 == tithi || 26 == tithi) {
                    return true;
                }
                break;
            case "Purva-bhadra":
                if (8 == tithi || 23 == tithi) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final Inauspicious evaluate(IDayState drawInput) {
        if (accepts(drawInput)) {
            return this;
        }
        return null;
    }
}
