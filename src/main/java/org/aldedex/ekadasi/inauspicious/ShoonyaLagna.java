/*
 * Flags a day when the value from getMode and the tithi fall in one of seven fixed pairs; each
 * tithi case covers n and n plus 15. Modes of zero or below are rejected before the tithi is read,
 * and the evaluate override gives the same result as the base version.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.gcal.image.IDayState;

public final class ShoonyaLagna extends BaseInauspicious {

    ShoonyaLagna() {
        super("inauspicious_shoonya_lagna");
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        byte solarLagna = drawInput.getMode();
        // Non-positive modes return false, so only values 1 and up reach the table.
        if (solarLagna <= 0) {
            return false;
        }
        byte tithi = drawInput.getTithiIndex();
        switch (tithi) {
            case 1:
            case 16:
                // Example: tithi 16 with mode 10 matches, while tithi 16 with mode 5 breaks and
                // returns false. Tithis not listed, such as 15 or 30, fall through to false.
                if (solarLagna == 7 || solarLagna == 10) {
                    return true;
                }
                break;
            case 3:
            case 18:
                if (solarLagna == 5 || solarLagna == 10) {
                    return true;
                }
                break;
            case 5:
            case 20:
                if (solarLagna == 3 || solarLagna == 6) {
                    return true;
                }
                break;
            case 7:
            case 22:
                if (solarLagna == 4 || solarLagna == 9) {
                    return true;
                }
                break;
            case 9:
            case 24:
                if (solarLagna == 4 || solarLagna == 5) {
                    return true;
                }
                break;
            case 11:
            case 26:
                if (solarLagna == 9 || solarLagna == 12) {
                    return true;
                }
                break;
            case 13:
            case 28:
                if (solarLagna == 2 || solarLagna == 12) {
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
