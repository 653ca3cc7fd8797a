/*
 * Maps a lowercase letter to the raw resource that holds the city list for that letter, supplying
 * the letter-to-file hook that CityLookup declares.
 */
package org.aldedex.ekadasi.place;

import org.aldedex.api.city.CityLookup;
import org.aldedex.ekadasi.R;

public final class CityFileSelector extends CityLookup {

    /**
     * Matching is case-sensitive and limited to ASCII a to z: 'c' gives R.raw.cities_c, while 'C',
     * a digit or an accented letter falls through to the default branch.
     */
    @Override
    protected final int indexForLetter(final char prefixLetter) {
        switch (prefixLetter) {
            case 'a':
                return R.raw.cities_a;
            case 'b':
                return R.raw.cities_b;
            case 'c':
                return R.raw.cities_c;
            case 'd':
                return R.raw.cities_d;
            case 'e':
                return R.raw.cities_e;
            case 'f':
                return R.raw.cities_f;
            case 'g':
                return R.raw.cities_g;
            case 'h':
                return R.raw.cities_h;
            case 'i':
                return R.raw.cities_i;
            case 'j':
                return R.raw.cities_j;
            case 'k':
                return R.raw.cities_k;
            case 'l':
                return R.raw.cities_l;
            case 'm':
                return R.raw.cities_m;
            case 'n':
                return R.raw.cities_n;
            case 'o':
                return R.raw.cities_o;
            case 'p':
                return R.raw.cities_p;
            case 'q':
                return R.raw.cities_q;
            case 'r':
                return R.raw.cities_r;
            case 's':
                return R.raw.cities_s;
            case 't':
                return R.raw.cities_t;
            case 'u':
                return R.raw.cities_u;
            case 'v':
                return R.raw.cities_v;
            case 'w':
                return R.raw.cities_w;
            case 'x':
                return R.raw.cities_x;
            case 'y':
                return R.raw.cities_y;
            case 'z':
                return R.raw.cities_z;
            // Android never assigns 0 as a resource ID, so this value marks a letter that has no
            // city file.
            default:
                return 0;
        }
    }
}
