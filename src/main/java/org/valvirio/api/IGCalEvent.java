package org.valvirio.api;

import java.io.Serializable;

/**
 * This interface is the internal holi-date representation.
 */
public interface IGCalEvent extends Serializable, Comparable<IGCalEvent> {
    /**
     * @return the day of the event.
     */
    byte getDay();

    /**
     * @return the month-id starting with 1.
     */
    byte getMonth();

    /**
     * Masa, paksa and tithi are bytes, matching the byte getters of IMyGCalEvent.
     */
    byte getOmasa();

    byte getOpaksa();

    byte getOtithi();

    byte getRmasa();

    byte getRpaksa();

    byte getRtithi();

    /**
     * The IMyGCalEvent passed to newEvent or setSource.
     */
    IMyGCalEvent getSource();

    /**
     * Comparable order is relied on by IGCelebration.getLessOrEqual, which expects ascending time.
     */
    byte getType();

    int getYear();

    /**
     * Creates a new instance of {@link IGCalEvent}.
     *
     * @param source the {@link IMyGCalEvent} which created this instance.
     * @return a new instance of {@link IGCalEvent}.
     */
    IGCalEvent newEvent(IMyGCalEvent source);

    void setSource(IMyGCalEvent source);
}
