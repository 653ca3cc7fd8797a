/*
 * Maps three-letter English month abbreviations to one-based month ids, such as the month part of
 * celebration dates in the calendar XML.
 */
package org.valvirio.api;

public enum EGCalMonth {
    Jan((byte)1),
    Feb((byte)2),
    Mar((byte)3),
    Apr((byte)4),
    May((byte)5),
    Jun((byte)6),
    Jul((byte)7),
    Aug((byte)8),
    Sep((byte)9),
    Oct((byte)10),
    Nov((byte)11),
    Dec((byte)12),
    ;

    private final byte id;

    /**
     * Provide a 1-based month id.
     *
     * @param index the 1-based month id which starts with 1 = January
     */
    EGCalMonth(final byte index) {
        this.id=index;
    }

    /**
     * This only checks the range 1 to 12; it does not look up a constant.
     */
    public static boolean isAcceptable(final byte id) {
        return id > 0 && id <= 12;
    }

    /**
     * The match is exact and case-sensitive, so "MAR" or an unknown name returns 1 (January)
     * instead of 3.
     */
    public static byte getId(final String name) {
        for (final EGCalMonth month : EGCalMonth.values())
            if (month.name().equals(name))
                return month.id;
        return Jan.id;
    }

    public final byte getId() {
        return this.id;
    }
}
