/*
 * Flags days whose tithi index is 1, 13, 14 or 15, using the default WhiteSmoke color and no icon;
 * any other index returns false.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.gcal.image.IDayState;

public final class GalagrahaTithi extends BaseInauspicious {

    GalagrahaTithi() {
        super("inauspicious_galagraha_tithi");
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        byte tithi = drawInput.getTithiIndex();
        switch (tithi) {
            case 1:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }
}
