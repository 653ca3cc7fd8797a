package org.valvirio.api;

/**
 * Has the possible values for which week to apply the daylight-savings-time (DST) change. Each
 * enumeration has its own {@link #id} attached for processing.
 */
public enum EDstWeek {
    /**
     * zeroLast (0) and last (5) are separate constants, and unknown ids fall back to last.
     */
    zeroLast((byte)0),
    first((byte)1),
    second((byte)2),
    third((byte)3),
    fourth((byte)4),
    last((byte)5);

    private final byte id;

    EDstWeek(final byte id) {
        this.id=id;
    }

    public static EDstWeek getDstWeek(final byte id) {
        for (final EDstWeek d : EDstWeek.values())
            if (d.id == id)
                return d;
        return last;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * @param id the weekId starting with 1.
     * @return true if the given ID is acceptable.
     */
    @SuppressWarnings("boxing")
    public final boolean isAcceptable(final byte id) {
        // Rejects 0, so the id of zeroLast does not pass this check.
        return id > 0 && id <= 5;
    }
}
