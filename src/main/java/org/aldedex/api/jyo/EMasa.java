/*
 * Enumerates thirteen months, each with a byte id from 1 to 13 and a display name, and finds a
 * month by either key.
 */
package org.aldedex.api.jyo;

public enum EMasa
{
   Madhusudana(1,"Madhusudana"),
   Trivikrama(2,"Trivikrama"),
   Vamana(3,"Vamana"),
   Sridhara(4,"Sridhara"),
   Hrsikesa(5,"Hrsikesa"),
   Padmanabha(6,"Padmanabha"),
   Damodara(7,"Damodara"),
   Kesava(8,"Kesava"),
   Narayana(9,"Narayana"),
   Madhava(10,"Madhava"),
   Govinda(11,"Govinda"),
   Visnu(12,"Visnu"),
   /**
    * This is the only constant whose display name differs from its identifier, so find(String)
    * needs "Purusottama-adhika", not the constant name.
    */
   PurusottamaAdhika(13,"Purusottama-adhika");

	public final byte id;
	public final String name;

	private EMasa (int id, String name) { this.id=(byte)id; this.name=name; }

	/**
	 * Linear search over values(); an id outside 1..13, such as 0, throws IllegalArgumentException
	 * rather than returning null.
	 */
	public final static EMasa find(byte id) {
		for (EMasa masa : EMasa.values()) if (masa.id==id) return masa;
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public final static EMasa find(String name) {
		for (EMasa masa : EMasa.values()) if (masa.name.equals(name)) return masa;
		throw new IllegalArgumentException(name);
	}

	@Override
	public final String toString() { return name+"/"+id; }
}
