/*
 * Concrete ComponentAdapter subclass with no added or overridden members.
 */
package org.aldedex.ekadasi;

import org.aldedex.api.city.ComponentAdapter;

public class DefaultEphemerisConfig extends ComponentAdapter
{
}
