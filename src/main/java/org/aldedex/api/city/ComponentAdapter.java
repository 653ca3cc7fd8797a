/*
 * Empty implementations of every Component callback, so subclasses override only the ones they
 * need.
 */
package org.aldedex.api.city;

import org.aldedex.api.Component;

public abstract class ComponentAdapter implements Component {

	@Override
	public void onTrim(int level) {

	}

	@Override
	public void onAttach() {

	}

	@Override
	public void onCriticalMemory() {

	}
}
