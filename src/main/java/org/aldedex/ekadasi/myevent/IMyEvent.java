package org.aldedex.ekadasi.myevent;

import java.util.ArrayList;

import org.valvirio.api.IMyGCalEvent;
import org.aldedex.api.eph.MyChandra;
import org.aldedex.ekadasi.place.IMyPlace;

/**
 * User-defined event.
 */
public interface IMyEvent extends Cloneable, Comparable<IMyEvent>, IMyGCalEvent {

	/**
	 * @param newValue the date to set
	 */
	void fixDate(int[] newValue);

	/**
	 * @return the chandra
	 */
	MyChandra getChandra();

	/**
	 * @return the nakshatra
	 */
	byte getNakshatra();

	/**
	 * @return the preferred place
	 */
	IMyPlace getPlace();

	/**
	 * @return the sadeSati
	 */
	ArrayList<Double> getSadeSati();

	/**
	 * @return the surya rashi
	 */
	byte getSuryaRashi();

	/**
	 * @return the uuid
	 */
	String getUuid();

	/**
	 * @param chandra the chandra to set
	 */
	void setChandra(MyChandra chandra);

	/**
	 * @param newValue the color to set
	 */
	void setColor(int newValue);

	/**
	 * @param masaNumber target value 
	 */
	void setMasa(byte masaNumber);

	/**
	 * @param nakshatra the nakshatra to set
	 */
	void setNakshatra(byte nakshatra);

	/**
	 * @param paksa target value 
	 */
	void setPaksa(byte paksa);

	/**
	 * @param sadeSati the sadeSati to set
	 */
	void setSadeSati(ArrayList<Double> sadeSati);

	/**
	 * @param newValue the surya rashi to set
	 */
	void setSuryaRashi(byte newValue);

	/**
	 * @param tithiNumber target value 
	 */
	void setTithi(byte tithiNumber);

	/**
	 * @param uuid the uuid to set
	 */
	void setUuid(String uuid);
}
