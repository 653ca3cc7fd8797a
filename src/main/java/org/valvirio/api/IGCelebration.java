package org.valvirio.api;

import java.io.Serializable;
import java.util.List;

/**
 * merge sorts both event lists in place, then appends the other's events after dropping leading
 * ones whose year is already present.
 */
public interface IGCelebration extends Serializable {
    /**
     * Return the complete list of events for verification purposes
     *
     * @return the current list of events
     */
    List<IGCalEvent> getEvents();

    /**
     * Returns the IGCalEvent which is less or equal to the target-date provided. This method
     * assumes that the events are sorted ascending in time. This has to be checked, if events are
     * added to this list from outside the class.
     *
     * @param year the requested year
     * @param month the requested month or less than 1 if month was not set
     * @return the matching IGCalEvent, or null if none is found
     */
    IGCalEvent getLessOrEqual(int year, int month);

    /**
     * @return the request of this celebration
     */
    IGCalRequest getRequest();

    /**
     * Merges this instance with the given IGCelebration.
     *
     * @param other - the new IGCelebration instance
     */
    void merge(IGCelebration other);
}
