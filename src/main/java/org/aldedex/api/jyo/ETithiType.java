/*
 * Tithi kinds whose byte id is the ordinal: normal 0, vriddhi 1, ksaya 2.
 */
package org.aldedex.api.jyo;

/** Paksa-Tithi type (normal, vriddhi, ksaya). */
public enum ETithiType
{
   normal, vriddhi, ksaya;

	/**
	 * Any id outside 0..2 throws IllegalArgumentException, and reordering the constants changes
	 * every id.
	 */
	public final static ETithiType find(byte id) {
		for (ETithiType type : ETithiType.values()) if (type.ordinal()==id) return type;
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public final static ETithiType find(String name) {
		for (ETithiType type : ETithiType.values()) if (type.name().equals(name)) return type;
		throw new IllegalArgumentException(name);
	}

	@Override
	public final String toString() { return name()+"/"+ordinal(); }
}
