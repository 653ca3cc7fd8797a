/*
 * Holds one sunrise entry read from calendar XML. The constructor takes the time from the sunrise
 * element, and setAttributes fills the rest from the tithi, naksatra, yoga and paksa child
 * elements as a parser passes them in. equals and hashCode use only the time, the two elapse
 * values and the yoga name. The Flat annotation is from FST, which stores these objects.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCalSunrise;
import org.xml.sax.Attributes;

@org.nustaq.serialization.annotations.Flat
@Keep
final class GCalXmlSunrise implements IGCalObject, IGCalSunrise {
	private static final long serialVersionUID = -4708929547737160914L;

	private final String time;
	private final String timeHM;
	private String naksatraName;
	private String naksatraElapse;
	private String tithiName;
	private String tithiElapse;
	private byte tithiIndex;
	private String yogaName;
	private boolean paksaKrsna;
	/**
	 * Stays null when the tithi name has no recognised fasting suffix, so it has three states.
	 */
	private Boolean suitableFasting;

	GCalXmlSunrise(final Attributes attributes) {
		time = attributes.getValue("time");
		timeHM = time2HM(time);
	}

	private String time2HM(final String time) {
		// Keeps the first five characters, so "06:45:12" becomes "06:45"; a shorter or null time
		// is returned unchanged.
		if (time != null && time.length() >= 5) {
			return time.substring(0, 5);
		} else {
			return time;
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Only naksatraElapse, time, tithiElapse and yogaName are compared; names, index, paksa
		// and fasting flag are ignored.
		GCalXmlSunrise other = (GCalXmlSunrise) obj;
		if (naksatraElapse == null) {
			if (other.naksatraElapse != null)
				return false;
		} else if (!naksatraElapse.equals(other.naksatraElapse))
			return false;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		if (tithiElapse == null) {
			if (other.tithiElapse != null)
				return false;
		} else if (!tithiElapse.equals(other.tithiElapse))
			return false;
		if (yogaName == null) {
			return other.yogaName == null;
		} else {
			return yogaName.equals(other.yogaName);
		}
	}

	@Override
	public final String getNaksatraElapse() {
		return naksatraElapse;
	}

	@Override
	public final String getNaksatraName() {
		return naksatraName;
	}

	@Override
	public final Boolean getSuitableFasting() {
		return suitableFasting;
	}

	@Override
	public final String getTime() {
		return time;
	}

	@Override
	public final String getTimeHM() {
		return timeHM;
	}

	@Override
	public final String getTithiElapse() {
		return tithiElapse;
	}

	@Override
	public final byte getTithiIndex() {
		return tithiIndex;
	}

	@Override
	public final String getTithiName() {
		return tithiName;
	}

	@Override
	public final String getYogaName() {
		return yogaName;
	}

	@Override
	public final int hashCode() {
		// Uses the same four fields as equals, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((naksatraElapse == null) ? 0 : naksatraElapse.hashCode());
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		result = prime * result + ((tithiElapse == null) ? 0 : tithiElapse.hashCode());
		result = prime * result + ((yogaName == null) ? 0 : yogaName.hashCode());
		return result;
	}

	@Override
	public final boolean isItYou(final String qName) {
		// Lets the parser check whether an element name belongs to this type.
		return "sunrise".equals(qName);
	}

	@Override
	public final boolean isPaksaKrsna() {
		return paksaKrsna;
	}

	@Override
	public final void setAttributes(final String qName, final Attributes attributes) {
		if ("tithi".equals(qName)) {
			// The index and name attributes must be present: a missing or non-numeric index throws
			// NumberFormatException, and a missing name throws NullPointerException at indexOf.
			tithiIndex = Byte.parseByte(attributes.getValue("index"));
			final String v = attributes.getValue("name");
			tithiElapse = attributes.getValue("elapse");
			// the name may carry a fasting suitability suffix in parentheses
			final int suitability = v.indexOf(" (");
			tithiName = v;
			if (-1 != suitability) {
				tithiName = v.substring(0, suitability);
				if (v.contains("(suitable for fasting)")) {
					suitableFasting = Boolean.TRUE;
				} else if (v.contains("(not suitable for fasting)")) {
					suitableFasting = Boolean.FALSE;
				}
			}
		} else if ("naksatra".equals(qName)) {
			naksatraName = attributes.getValue("name");
			naksatraElapse = attributes.getValue("elapse");
		} else if ("yoga".equals(qName)) {
			yogaName = attributes.getValue("name");
		} else if ("paksa".equals(qName)) {
			// Only the id "K" sets krsna; any other id or a missing one gives false.
			paksaKrsna = "K".equals(attributes.getValue("id"));
		}
	}

	@Override
	public final String toString() {
		return "GCalXmlSunrise [time=" + time + ", naksatraName=" + naksatraName + ", tithiName="
				+ tithiName + ", yogaName=" + yogaName + "]";
	}
}
