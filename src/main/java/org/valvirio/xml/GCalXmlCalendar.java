/*
 * Collects the days of a calendar result while the XML is parsed, then fixes them up in one pass.
 * Each masa tag records the current masa name and year, and getObject copies these into every day
 * that follows. endObject needs the request to be parsed already. It walks the days from last to
 * first, marks masa boundaries, stamps the request's latitude, longitude and timezone on each day,
 * and fills in missing surya rasi. Every GCalXmlDay gets the same currentRasi builder.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCalendar;
import org.xml.sax.Attributes;

@org.nustaq.serialization.annotations.Flat
@Keep
public class GCalXmlCalendar extends AGCalXmlEntity implements IGCalendar {
	private static final long serialVersionUID=-2070184579357272520L;
	/**
	 * A single builder that is passed to every GCalXmlDay constructor.
	 */
	final private transient StringBuilder currentRasi=new StringBuilder(16);
	/**
	 * Counts masa tags since the last reset. getObject marks a masa start only when the count is
	 * 2.
	 */
	private transient byte isNewMasa;
	@org.nustaq.serialization.annotations.Flat private String masaName;
	@org.nustaq.serialization.annotations.Flat private String masaYear;
	@org.nustaq.serialization.annotations.Flat private final List<IGCalDay> days=new ArrayList<IGCalDay>(31);
	public GCalXmlCalendar() {
		this.isNewMasa=0;
	}
	@Override
	public void endObject() {
		@SuppressWarnings("boxing")
		final float timezone = this.request.getTimezone();
		@SuppressWarnings("boxing")
		final float latitude = this.request.getLatitude();
		@SuppressWarnings("boxing")
		final float longitude = this.request.getLongitude();
		GCalXmlDay last = null;
		String suryaRasi, rasi=null;
		for (int i=this.days.size()-1; i>=0; i--) {
			// walking backwards, a day without surya-rasi gets the rasi before the last one known from a later day
			final GCalXmlDay d=(GCalXmlDay)this.days.get(i);
			// On the first pass last is the day itself, so the masa comparison below cannot fire.
			last = (last == null ? d : last);
			// last is the later neighbour, so the later day becomes the start and the earlier day
			// becomes the end. getMasaName must not be null here.
			if (!d.getMasaName().equals(last.getMasaName())) {
				// have more than one masa, hence find transition day
				last.setMasaStart(true);
				d.setMasaEnd(true);
			}
			suryaRasi=d.getSuryaRasi();
			d.setLongitude(longitude);
			d.setLatitude(latitude);
			d.setTmz(timezone);
			// rasi keeps only values that were given, not filled ones. For example, if day 10 has
			// Mesa and days 8 and 9 have none, both of those days get Mina.
			if (suryaRasi != null)
				rasi=suryaRasi;
			else if (rasi != null) {
				// Each case gives the sign before it in order, and Mesa wraps to Mina. An unknown
				// name leaves suryaRasi null, and the day is not changed.
				switch (rasi) {
				case "Mesa":
					suryaRasi="Mina";
					break;
				case "Vrsabha":
					suryaRasi="Mesa";
					break;
				case "Mithuna":
					suryaRasi="Vrsabha";
					break;
				case "Karka":
					suryaRasi="Mithuna";
					break;
				case "Simha":
					suryaRasi="Karka";
					break;
				case "Kanya":
					suryaRasi="Simha";
					break;
				case "Tula":
					suryaRasi="Kanya";
					break;
				case "Vrscika":
					suryaRasi="Tula";
					break;
				case "Dhanus":
					suryaRasi="Vrscika";
					break;
				case "Makara":
					suryaRasi="Dhanus";
					break;
				case "Kumbha":
					suryaRasi="Makara";
					break;
				case "Mina":
					suryaRasi="Kumbha";
					break;
				}
				if (suryaRasi != null)
					d.setSuryaRasi(suryaRasi);
			}
			last=d;
		}
	}
	@SuppressWarnings("boxing")
	@Override
	public List<IGCalDay> getDays() {
		// Callers get a read-only view; only getObject adds days.
		return Collections.unmodifiableList(this.days);
	}
	@Override
	public String getMasaName() {
		return this.masaName;
	}
	@Override
	public String getMasaYear() {
		return this.masaYear;
	}
	@Override
	public IGCalObject getObject(final String qName, final Attributes attributes) {
		if (DAY.equalsIgnoreCase(qName)) {
			final GCalXmlDay d=new GCalXmlDay(this.masaYear, attributes, this.masaName, this.currentRasi);
			// The count reaches 2 at the second masa tag. The next day is marked and the count
			// returns to 0, so a third masa tag raises it only to 1.
			if (this.isNewMasa == 2) {
				d.setMasaStart(true);
				this.isNewMasa=0;
			}
			this.days.add(d);
			return d;
		} else if (REQUEST.equalsIgnoreCase(qName)) {
			if (this.request == null)
				this.request = new GCalXmlRequest(attributes);
			return this.request;
		} else if (MASA.equalsIgnoreCase(qName))
			return this;
		// Unhandled tags give null here, while the base class returns itself.
		return null;
	}
	@Override
	public boolean isItYou(final String who) {
		if (RESULT.equals(who))
			return true;
		return MASA.equals(who);
	}
	@Override
	public void setAttributes(final String qName, final Attributes attributes) {
		// This is an exact match, while getObject matches masa without regard to case.
		if (MASA.equals(qName)) {
			this.masaYear=attributes.getValue(GYEAR);
			this.masaName=attributes.getValue(NAME);
			this.isNewMasa++;
		}
	}
}
