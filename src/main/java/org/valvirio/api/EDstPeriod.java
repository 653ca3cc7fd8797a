package org.valvirio.api;

/**
 * Has the possible values for when to apply the daylight-savings-time (DST) change. Each
 * enumeration has its own {@link #id} attached for processing.
 */
public enum EDstPeriod {
    /**
     * getDstPeriod matches these ids, and week (0) is also its result for any unknown id.
     */
    week((byte)0),
    day((byte)1);

    private final byte id;

    EDstPeriod(final byte id) {
        this.id=id;
    }

    public static EDstPeriod getDstPeriod(final byte id) {
        for (final EDstPeriod d : EDstPeriod.values())
            if (d.id == id)
                return d;
        return week;
    }
    /**
     * @return the internal-id.
     */
    public final int getId() {
        return this.id;
    }

    /**
     * @return true if the given ID is acceptable.
     */
    @SuppressWarnings("boxing")
    public final boolean isAcceptable(final byte id) {
        // Accepts the ids of week (0) and day (1); only the argument is checked.
        return id >= 0 && id <= 1;
    }
}
