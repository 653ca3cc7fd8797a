/*
 * Flags a day by month: the day's masa name becomes a number through MasaNumbers and then an EMasa
 * constant, and the tithi index is tested against that month's list. Six months list two adjacent
 * tithis in each half, such as n, n plus 1, n plus 15 and n plus 16, while the other six list just
 * two tithis.
 */
package org.aldedex.ekadasi.inauspicious;

import org.valvirio.almanac.MasaNumbers;
import org.valvirio.api.IGCalDay;
import org.aldedex.api.jyo.EMasa;
import org.aldedex.ekadasi.gcal.image.IDayState;

public final class ShoonyaTithi extends BaseInauspicious {

    ShoonyaTithi() {
        super("inauspicious_shoonya_tithi");
    }

    @Override
    protected final boolean accepts(IDayState drawInput) {
        // Only the masa name and the tithi decide the result; no other field of the day is read.
        final IGCalDay day = drawInput.getDay();
        final String masa = day.getMasaName();
        final byte tithi = drawInput.getTithiIndex();
        // A null eMasa would make the enum switch throw NullPointerException, and constants not
        // listed below fall through to false.
        final EMasa eMasa = EMasa.find(MasaNumbers.getMasaNumber(masa));
        switch (eMasa) {
            case Visnu:
                // Example: Visnu masa with tithi 24 returns true, while tithi 10 breaks out and
                // returns false.
                if (tithi == 8 || tithi == 23
                        || tithi == 9 || tithi == 24) {
                    return true;
                }
                break;
            case Kesava:
                if (tithi == 7 || tithi == 22
                        || tithi == 8 || tithi == 23) {
                    return true;
                }
                break;
            case Narayana:
                if (tithi == 4 || tithi == 19
                        || tithi == 5 || tithi == 20) {
                    return true;
                }
                break;
            case Madhava:
                if (tithi == 6 || tithi == 20) {
                    return true;
                }
                break;
            case Govinda:
                if (tithi == 4 || tithi == 18) {
                    return true;
                }
                break;
            case Madhusudana:
                if (tithi == 12 || tithi == 27) {
                    return true;
                }
                break;
            case Trivikrama:
                if (tithi == 14 || tithi == 28) {
                    return true;
                }
                break;
            case Vamana:
                if (tithi == 7 || tithi == 21) {
                    return true;
                }
                break;
            case Sridhara:
                if (tithi == 2 || tithi == 17
                        || tithi == 3 || tithi == 18) {
                    return true;
                }
                break;
            case Hrsikesa:
                if (tithi == 1 || tithi == 16
                        || tithi == 2 || tithi == 17) {
                    return true;
                }
                break;
            case Padmanabha:
                if (tithi == 10 || tithi == 25
                        || tithi == 11 || tithi == 26) {
                    return true;
                }
                break;
            case Damodara:
                if (tithi == 5 || tithi == 29) {
                    return true;
                }
                break;
        }
        return false;
    }
}
