/*
 * Flags any day that has a sankranti time, and otherwise days whose tithi index is 8, 14, 15 or
 * 30.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.gcal.image.IDayState;

public final class ParvaTithi extends BaseInauspicious {

    ParvaTithi() {
        super("inauspicious_parva_tithi");
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        // The sankranti check comes first, so such a day matches whatever its tithi.
        if (drawInput.getDay().getSankrantiHM() != null) {
            return true;
        }
        byte tithi = drawInput.getTithiIndex();
        switch (tithi) {
            case 8:
            case 30:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }
}
