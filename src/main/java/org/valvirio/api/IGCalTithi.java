/*
 * Marker type for tithi data; it declares no members of its own.
 */
package org.valvirio.api;

import java.io.Serializable;

public interface IGCalTithi extends Serializable {
}
