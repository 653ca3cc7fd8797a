/*
 * Flags a day when its tithi is one of a pair fixed by the sun's rasi name; each case pairs two
 * rasis with tithis n and n plus 15, so a rule hits once in each half of the tithi sequence. Any
 * other rasi name or tithi gives false.
 */
package org.aldedex.ekadasi.inauspicious;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.IDayState;

public final class DagdhaTithi extends BaseInauspicious {

    DagdhaTithi() {
        super("inauspicious_dagdha_tithi", R.color.LightGrey);
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        final IGCalDay day = drawInput.getDay();
        final byte tithi = drawInput.getTithiIndex();
        // Switching on a String throws NullPointerException if getSuryaRasi returns null. Example:
        // rasi "Simha" with tithi 25 matches, while tithi 24 breaks out and returns false.
        switch (day.getSuryaRasi()) {
            case "Mesa":
            case "Karka":
                if (6 == tithi || 21 == tithi) {
                    return true;
                }
                break;
            case "Vrsabha":
            case "Kumbha":
                if (4 == tithi || 19 == tithi) {
                    return true;
                }
                break;
            case "Mithuna":
            case "Kanya":
                if (8 == tithi || 23 == tithi) {
                    return true;
                }
                break;
            case "Simha":
            case "Vrscika":
                if (10 == tithi || 25 == tithi) {
                    return true;
                }
                break;
            case "Tula":
            case "Makara":
                if (12 == tithi || 27 == tithi) {
                    return true;
                }
                break;
            case "Dhanus":
            case "Mina":
                if (2 == tithi || 17 == tithi) {
                    return true;
                }
                break;
        }
        return false;
    }
}
