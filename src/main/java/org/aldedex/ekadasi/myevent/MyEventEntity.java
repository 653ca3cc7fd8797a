package org.aldedex.ekadasi.myevent;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.aldedex.api.Permissions;
import org.aldedex.api.eph.MyChandra;
import org.aldedex.api.util.HashUtils;
import org.aldedex.ekadasi.place.IMyPlace;
import org.nustaq.serialization.annotations.Version;

/**
 * Celebration event defined by the user.
 */
@Keep
public final class MyEventEntity implements Serializable, Permissions, IMyEvent {

	/**
	 * @see Serializable
	 */
	private static final long serialVersionUID = 6082654350937135952L;
	/** Event name */
	private final String name;
	/** Year, month, day, hour and minute */
	private int[] date;
	/** Place used for the calculation */
	private final IMyPlace place;
	/** Unique code composed of hash */
	private final String code;
	/** UUID */
	@Version(1)
	private String uuid;
	/** Display color */
	private int color;
	/** -1 - no data */
	private byte masa = -1;
	/** -1 - no data */
	private byte paksa = -1;
	/** -1 - no data */
	private byte tithi = -1;
	@Version(2)
	private ArrayList<Double> sadeSati;
	@Version(2)
	private byte nakshatra;
	@Version(2)
	private byte suryaRashi;
	@Version(2)
	private MyChandra chandra;
	/** The event description. */
	private final String text;

	/**
	 * Standard POJO constructor.
	 *
	 * @param caption the event name
	 * @param preferredPlace the place
	 * @param initDate the date and time fields
	 * @param description the event description
	 */
	MyEventEntity(String caption, IMyPlace preferredPlace, int[] initDate, String description) {
		// The date array is kept as given, not copied, so later changes by the caller show up
		// here.
		this.place = preferredPlace;
		this.name = caption;
		this.date = initDate;
		this.text = description;
		// The code hashes the name, place code and date fields, each date field followed by a
		// separator. For example, "A", "X" and {1, 2, 3, 4, 5} give "AX1.2.3.4.5.".
		StringBuilder sb = new StringBuilder(64);
		sb.append(caption);
		sb.append(preferredPlace.getCode());
		for (int i = 0; i < initDate.length; i++) {
			sb.append(initDate[i]).append('.');
		}
		// The code is computed once. fixDate does not update it.
		this.code = HashUtils.sha256Short(sb.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compareTo(final IMyEvent another) {
		if (this == another) {
			return 0;
		}
		// Ordering ignores case while equals compares names exactly, so "a" and "A" compare as 0
		// but are not equal.
		return this.name.compareToIgnoreCase(another.getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MyEventEntity other = (MyEventEntity) obj;
		// Identity rests on the name only. Place, date and code are not compared.
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final void fixDate(int[] newValue) {
		this.date = newValue;
	}

	@Override
	public final MyChandra getChandra() {
		return chandra;
	}

	/**
	 * @return the code
	 */
	@Override
	public final String getCode() {
		return this.code;
	}

	/**
	 * @return the color
	 */
	@Override
	public final int getColor() {
		return this.color;
	}

	/**
	 * @return the date
	 */
	@Override
	public final int[] getDate() {
		// Returns the internal array, so callers that change it change this event.
		return this.date;
	}

	/** {@inheritDoc} */
	@Override
	public final byte getMasa() {
		return this.masa;
	}

	@Override
	public final byte getNakshatra() {
		return nakshatra;
	}

	/**
	 * @return the name
	 */
	@Override
	public final String getName() {
		return this.name;
	}

	/** {@inheritDoc} */
	@Override
	public final byte getPaksa() {
		return this.paksa;
	}

	/**
	 * @return the place
	 */
	@Override
	public final IMyPlace getPlace() {
		return this.place;
	}

	/**
	 * @return the sadeSati
	 */
	@Override
	public final ArrayList<Double> getSadeSati() {
		return sadeSati;
	}

	/**
	 * @return the suryaRashi
	 */
	@Override
	public final byte getSuryaRashi() {
		return suryaRashi;
	}

	/**
	 * @return the text
	 */
	@Override
	public final String getText() {
		return this.text;
	}

	/** {@inheritDoc} */
	@Override
	public final byte getTithi() {
		return this.tithi;
	}

	/**
	 * @return the uuid
	 */
	@Override
	public final String getUuid() {
		return uuid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		// Uses only the name, to match equals. A null name hashes to 31.
		int result = this.name == null ? 0 : this.name.hashCode();
		result += prime;
		return result;
	}

	/**
	 * @param chandra the chandra to set
	 */
	@Override
	public final void setChandra(MyChandra chandra) {
		this.chandra = chandra;
	}

	/**
	 * @param newValue the color to set
	 */
	@Override
	public final void setColor(final int newValue) {
		this.color = newValue;
	}

	/** {@inheritDoc} */
	@Override
	public final void setMasa(final byte masaNumber) {
		this.masa = masaNumber;
	}

	/**
	 * @param nakshatra the nakshatra to set
	 */
	@Override
	public final void setNakshatra(byte nakshatra) {
		this.nakshatra = nakshatra;
	}

	/** {@inheritDoc} */
	@Override
	public final void setPaksa(final byte newValue) {
		this.paksa = newValue;
	}

	/**
	 * @param sadeSati the sadeSati to set
	 */
	@Override
	public final void setSadeSati(ArrayList<Double> sadeSati) {
		this.sadeSati = sadeSati;
	}

	/**
	 * @param newValue the suryaRashi to set
	 */
	@Override
	public final void setSuryaRashi(byte newValue) {
		this.suryaRashi = newValue;
	}

	/** {@inheritDoc} */
	@Override
	public final void setTithi(final byte newValue) {
		this.tithi = newValue;
	}

	/**
	 * @param uuid the uuid to set
	 */
	@Override
	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MyEventEntity [date=");
		builder.append(Arrays.toString(this.date));
		builder.append(", masa=");
		builder.append(this.masa);
		builder.append(", paksa=");
		builder.append(this.paksa);
		builder.append(", tithi=");
		builder.append(this.tithi);
		builder.append(", code=");
		builder.append(this.code);
		builder.append(", name=");
		builder.append(this.name);
		builder.append("]");
		return builder.toString();
	}
}
