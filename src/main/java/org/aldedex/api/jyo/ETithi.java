/*
 * Sixteen lunar days with ids 1 to 15, looked up by id or by constant name.
 */
package org.aldedex.api.jyo;

public enum ETithi
{
   /**
    * Amavasya and Purnima both have id 15, so find((byte)15) returns Amavasya, the first match in
    * declaration order; Purnima is reachable only by name.
    */
   Pratipat(1), Dvitiya(2),  Tritiya(3), Caturthi(4),  Pancami(5),  Sasti(6),  Saptami(7),  Astami(8), Navami(9),  Dasami(10),  Ekadasi(11),  Dvadasi(12),  Trayodasi(13),  Caturdasi(14),  Amavasya(15), Purnima(15);

   public final byte id;

	private ETithi(int id) { this.id = (byte)id;}

	public final static ETithi find(byte id) {
		for (ETithi tithi : ETithi.values()) if (id == tithi.id) return tithi;
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public final static ETithi find(String name) {
		for (ETithi tithi : ETithi.values()) if (tithi.name().equals(name)) return tithi;
		throw new IllegalArgumentException(name);
	}

	@Override
	public final String toString() { return name()+"/"+id; }
}
