package org.valvirio.api;

/**
 * Has the possible values for which month to apply the daylight-savings-time (DST) change.
 */
public enum EDstMonth {
    /**
     * Ids are one-based, so january is 1 and december is 12; getDstMonth matches on these values.
     */
    january((byte)1),
    february((byte)2),
    march((byte)3),
    april((byte)4),
    may((byte)5),
    june((byte)6),
    july((byte)7),
    august((byte)8),
    september((byte)9),
    october((byte)10),
    november((byte)11),
    december((byte)12);

    private final byte id;
    /**
     * @param id the one-based month-id.
     */
    EDstMonth(final byte id) {
        this.id=id;
    }

    /**
     * @param id the one-based month-id.
     * @return the month with the given id, or {@link #march} if none matches.
     */
    public static EDstMonth getDstMonth(final byte id) {
        // Any id outside 1 to 12, including 0 and negatives, matches nothing and falls through to
        // march.
        for (final EDstMonth d : EDstMonth.values())
            if (d.id == id)
                return d;
        return march;
    }

    /**
     * @param id the one-based month-id.
     * @return true if the given ID is acceptable.
     */
    public static boolean isAcceptable(byte id) {
        // Use this to tell a real month id from the march fallback of getDstMonth.
        return id > 0 && id <= 12;
    }

    public final int getId() {
        return this.id;
    }
}
