/*
 * Exposes a rule's lookup key and the color resource used to draw it.
 */
package org.aldedex.ekadasi.inauspicious;

public interface Inauspicious {

    String getKey();

    int getColorRes();
}
