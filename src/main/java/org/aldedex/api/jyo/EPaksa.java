/*
 * Two lunar fortnights identified by ordinal, with lookups by byte id or by name.
 */
package org.aldedex.api.jyo;

public enum EPaksa
{
	Krsna,
	Gaura;

	public final static EPaksa find(byte id) {
		for (EPaksa paksa : EPaksa.values()) if (paksa.ordinal()==id) return paksa;
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public final static EPaksa find(String name) {
		for (EPaksa paksa : EPaksa.values()) if (paksa.name().equals(name)) return paksa;
		throw new IllegalArgumentException(name);
	}

	/**
	 * Produces the ordinal that find(byte) expects: true gives 0 (Krsna), false gives 1 (Gaura).
	 */
	public final static byte getPaksaId(boolean isKrishnaPaksa) { return (byte)(isKrishnaPaksa?0:1); }

	@Override
	public final String toString() { return name()+"/"+ordinal(); }
}
