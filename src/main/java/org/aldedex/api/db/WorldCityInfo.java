/*
 * Immutable, serializable record of one city: a short tzid, a ccode, a cname, a lower-cased lname
 * and a float latitude and longitude. The constructor sets all six once and the getters only read
 * them back.
 */
package org.aldedex.api.db;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Locale;

import org.nustaq.serialization.annotations.Predict;

@Predict(WorldCityInfo.class) @Keep
public final class WorldCityInfo implements Serializable {

	/**
	 * Each of the three strings is trimmed, so a null ccode, cname or lname throws
	 * NullPointerException. Lower-casing lname with the fixed UK locale gives the same result
	 * whatever the device's default locale is.
	 */
	public WorldCityInfo(final short tzid, final String ccode, final String cname, final String lname,
		final float lat, final float lng) {
		super();
		this.lname = lname.trim().toLowerCase(Locale.UK);
		this.ccode = ccode.trim();
		this.cname = cname.trim();
		this.tzid = tzid;
		this.lng = lng;
		this.lat = lat;
	}

    public final String getCcode() {
		return ccode;
	}

	public final String getCname() {
		return cname;
	}

	public final float getLat() {
		return lat;
	}

	public final String getLname() {
		return lname;
	}

	public final float getLng() {
		return lng;
	}

	public final short getTzid() {
		return tzid;
	}

    @Override
	public final String toString() {
		return "WorldCityInfo [tzid=" + tzid + ", lat=" + lat + ", lng=" + lng
			+ ", ccode=" + ccode + ", cname=" + cname
			+ ", lname=" + lname + "]";
	}

	private static final long serialVersionUID = -4963580437688978737L;

	private final String lname, ccode, cname;
	private final float lat, lng;
	private final short tzid;
}
