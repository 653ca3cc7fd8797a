/*
 * Read-only view of an event definition, returned by IGCalEvent.getSource; it has getters only.
 */
package org.valvirio.api;

import java.io.Serializable;

public interface IMyGCalEvent extends Serializable {
    String getCode();

    int getColor();

    int[] getDate();

    byte getMasa();

    String getName();

    byte getPaksa();

    String getText();

    byte getTithi();
}
