/*
 * Holds one celebration on a given date, with r and o variants of tithi, masa and paksa stored as
 * byte ids together with a tithi type. setAttributes fills these from a celebration element
 * through enum lookups, while newEvent builds an event from an IMyGCalEvent prototype and copies
 * the same values into both variants. Equality and hashing cover source, type, date and the r
 * fields but not the o fields, and ordering uses the date alone.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IMyGCalEvent;
import org.aldedex.api.jyo.EMasa;
import org.aldedex.api.jyo.EPaksa;
import org.aldedex.api.jyo.ETithi;
import org.aldedex.api.jyo.ETithiType;
import org.xml.sax.Attributes;

//@formatter:off
@org.nustaq.serialization.annotations.Flat
@Keep
final class GCalXmlEvent 
  implements IGCalEvent, IGCalObject {
  
  /** The class serialVersionUID. */
  private static final long serialVersionUID = 3428949138911598313L;
  
  /**
   * The r fields are compared in equals and hashCode; the o fields below are not.
   */
  private byte rtithi;
  private byte rmasa;
  private byte rpaksa;
  
  private byte otithi;
  private byte omasa;
  private byte opaksa;  
  
  /**
   * Ordinal of ETithiType, not an id field.
   */
  private byte type;
  
  @org.nustaq.serialization.annotations.Flat
  private IMyGCalEvent source;  
  
  /**
   * The date is fixed at construction, since these fields are final.
   */
  private final byte day;
  private final byte month;
  private final short year;
  
  GCalXmlEvent(final short year, final byte month, final byte day) {
    super();
    this.year = year;
    this.month = month;
    this.day = day;
  }
  
  @Override
  public final boolean isItYou(final String name) {
	  return "celebration".equals(name);
  }
  
  @Override
  public final int getYear() {
    return year;
  }
  
  @Override
  public final byte getMonth() {
    return month;
  }
  
  @Override
  public final byte getDay() {
    return day;
  }
  
  @Override
  public final byte getRtithi() {
    return rtithi;
  }
  
  @Override
  public final byte getRmasa() {
    return rmasa;
  }
  
  @Override
  public final byte getRpaksa() {
    return rpaksa;
  }
  
  @Override
  public final byte getOtithi() {
    return otithi;
  }
  
  @Override
  public final byte getOmasa() {
    return omasa;
  }
  
  @Override
  public final byte getOpaksa() {
    return opaksa;
  }
  
  @Override
  public final byte getType() {
    return type;
  }
  
  @Override
  public void setSource(final IMyGCalEvent source) {
    this.source = source;
  }
  
  @Override
  public final IMyGCalEvent getSource() {
    return source;
  }
  
  /** Reads the attributes of a <code>&lt;celebration&gt;</code> element. **/
  @Override
  public final void setAttributes(final String qName, final Attributes att) {
    if ("celebration".equals(qName)) {
      // Masa and tithi keep each enum's id field, whereas paksa and type keep the ordinal, so the
      // stored bytes follow two different numberings.
      this.rmasa = EMasa.find(att.getValue("rmasa")).id;
      this.omasa = EMasa.find(att.getValue("omasa")).id;
      this.rtithi = ETithi.find(att.getValue("rtithi")).id;
      this.otithi = ETithi.find(att.getValue("otithi")).id;
      this.rpaksa = (byte)EPaksa.find(att.getValue("rpaksa")).ordinal();
      this.opaksa = (byte)EPaksa.find(att.getValue("opaksa")).ordinal();
      this.type = (byte)ETithiType.find(att.getValue("type")).ordinal();
    }
  }

  @Override
  public String toString() {
    // Converts the stored bytes back through the find methods for display.
    return "GCalXmlEvent [year=" + year + ", month=" + month + ", day=" + day + ", rtithi=" + ETithi.find(rtithi) + ", rmasa=" + EMasa.find(rmasa) + ", rpaksa=" + EPaksa.find(rpaksa) + ", otithi=" + ETithi.find(otithi) + ", omasa=" + EMasa.find(omasa) + ", opaksa=" + EPaksa.find(opaksa) + ", type=" + ETithiType.find(type) + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Leaves out the o fields, matching equals.
    result = prime * result + ((source == null) ? 0 : source.hashCode());
    result = prime * result + type;
    result = prime * result + year;
    result = prime * result + day;
    result = prime * result + month;
    result = prime * result + rmasa;
    result = prime * result + rpaksa;
    result = prime * result + rtithi;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final GCalXmlEvent other = (GCalXmlEvent) obj;
    if (source == null) {
      if (other.source != null) {
        return false;
      }
    } else if (!source.equals(other.source)) {
      return false;
    }
    if (type != other.type) {
      return false;
    }
    if (day != other.day) {
      return false;
    }
    if (month != other.month) {
      return false;
    }
    if (year != other.year) {
      return false;
    }
    if (rmasa != other.rmasa) {
      return false;
    }
    if (rpaksa != other.rpaksa) {
      return false;
    }
    if (rtithi != other.rtithi) {
      return false;
    }
    return true;
  }

  @Override
  public GCalXmlEvent newEvent(final IMyGCalEvent proto) {
    // Takes year, month and day from getDate() at indexes 0, 1 and 2 and narrows them, so a year
    // outside the short range wraps; the receiver's own state is not used.
    final GCalXmlEvent e = new GCalXmlEvent((short)proto.getDate()[0], (byte)proto.getDate()[1], (byte)proto.getDate()[2]);
    // A new event always gets the normal type and identical r and o values.
    e.type = (byte)ETithiType.normal.ordinal();
    e.rmasa = proto.getMasa();
    e.omasa = proto.getMasa();
    e.rtithi = proto.getTithi();
    e.otithi = proto.getTithi();
    e.rpaksa = proto.getPaksa();
    e.opaksa = proto.getPaksa();
    return e;
  }
  
  /* sorting utils methods */
  @Override
  public int compareTo(IGCalEvent other) {
    // Orders by year, month and day only, so events with different tithi data on the same date
    // compare as 0.
    final int oyear = other.getYear();
    if (this.year < oyear) {
      return -1;
    } else if (this.year > oyear) {
      return 1;
    }
    final int omonth = other.getMonth();
    if (this.month < omonth) {
      return -1;
    } else if (this.month > omonth) {
      return 1;
    }
    final int oday = other.getDay();
    if (this.day < oday) {
      return -1;
    } else if (this.day > oday) {
      return 1;
    }
    return 0;
  }  
  
}
//@formatter:on
