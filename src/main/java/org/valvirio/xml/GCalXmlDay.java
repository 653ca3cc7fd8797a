/*
 * Holds one calendar day read from XML. The constructor takes the day element's attributes, the
 * masa year and name, and a StringBuilder shared across days that carries the current surya rasi;
 * setAttributes is then called once for each child element, selected by its qName. The sunriseTurn
 * flag sends the first tithi, naksatra, yoga and paksa elements to the sunrise object, and later
 * tithi elements to the arunodaya tithi. A sankranti element rewrites the shared builder, so days
 * built after it start with the new rasi. Celebrations and special events are attached afterwards
 * and are transient; equality uses date and coordinates, while ordering uses the calendar date
 * only.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.valvirio.api.EGCalMonth;
import org.valvirio.api.ICaturmasya;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.ekadasi.inauspicious.Inauspicious;
import org.xml.sax.Attributes;

//@formatter:off
/** Calendar data holder - each instance holds the data of one day.
 */
@org.nustaq.serialization.annotations.Flat
@Keep
final class GCalXmlDay 
  implements IGCalDay, IGCalObject {
  
  /** The class serialVersionUID. */
  private static final long serialVersionUID = 2537228917015283548L;

  /* private val */
  private final String dayWeek;
  /**
   * Holds year-MM-dd when the date attribute splits into exactly three words; otherwise it holds
   * the attribute unchanged.
   */
  private final String date;
  /**
   * Stays 0 when the day element has no dayweekid attribute.
   */
  private final byte dayWeekId;
  private final String masaYear;
  private final String masaName;
  
  /* private */
  private byte dst;
  /**
   * Set only through setMasaStart and setMasaEnd, never by the parser.
   */
  private boolean masaStart;
  private boolean masaEnd;
  private boolean currentDay = false;
  /**
   * Stays true until a paksa element is read, and while true it routes tithi, naksatra, yoga and
   * paksa to the sunrise object.
   */
  private transient boolean sunriseTurn = true;
  
  
  /**
   * Each time field keeps the full attribute value, and its HM partner keeps the time2HM result.
   */
  private String sunset;
  private String sunsetHM;
  private String moonRise;
  private String moonRiseHM;
  private String moonSet;
  private String moonSetHM;
  private String arunodaya;
  private String arunodayaHM;
  
  /**
   * Filled only by a tithi element that arrives after sunriseTurn has gone false.
   */
  private String arunodayaTithi;
  
  private String noon;
  private String noonHM;
  
  /** Name of the fast, taken from a festival of class -1. */
  private String ekadasi;
  /**
   * Substring used to decide which of several fasting names wins in setAttributes.
   */
  private static final String EKADASI = "Ekadasi";
  
  @org.nustaq.serialization.annotations.Flat
  private List<String> festivals;
  
  /**
   * Raw value of the fast element's mark attribute, which isFasting tests.
   */
  private String fast;
  
  /** Never set by the parser; only returned by {@link #getFestival()}. */
  private String festival;
  
  private String vriddhi;
  private String sankranti;
  private String sankrantiHM;
  private String suryaRasi;
  private String ksayaFrom;
  private String ksayaTo;
  
  private String paranaTo;
  private String paranaFrom;
  
  /**
   * Only overwritten when a parana element carries an after attribute, so an earlier value
   * survives a later parana without one.
   */
  private String paranaAfter;
  
  @org.nustaq.serialization.annotations.Flat
  private GCalXmlSunrise sunrise;
  
  @org.nustaq.serialization.annotations.Flat
  private List<ICaturmasya> caturmasya;
  
  /** it is not planning to be use as serialize object */
  private transient ArrayList<IGCalEvent> celebrations;
  
  /** it is not planning to be use as serialize object */
  private transient ArrayList<Inauspicious> specialEvents;
  
  /**
   * Month, year and day stay 0 when the date attribute is not three words, and getMonthId then
   * returns -1.
   */
  private int month;
  private int year;
  private int day;
  
  /* request */
  private float longitude;
  private float latitude;
  
  /**
   * Base zone offset from the request; getTmzNow adds the dst offset to it.
   */
  private float tmz;
  
  /* sankranti extras */
  private final transient StringBuilder currentRasi;
  
  @Override
  public final boolean isCurrentDay() {
    return currentDay;
  }
  
  @Override
  public final void setCurrentDay(final boolean current) {
    currentDay = current;
  }

  @Override
  public final boolean isFasting() {
    // A null mark gives false; only "*" or an empty mark counts as a fast day.
    return "*".equals(fast) || "".equals(fast);
  }
  
  private final String time2HM(final String time) {
    // Cuts a time to its first five characters, for example "05:43:12" becomes "05:43"; null or
    // shorter strings come back as they are.
    return (null != time && time.length() >= 5) ? time.substring(0, 5) : time;
  }

  @Override
  public final float getTmz() {
    return tmz;
  }
  
  @Override
  public final float getTmzNow() {
    // Adds the byte dst to the float tmz, for example tmz 5.5 with dst 1 gives 6.5.
    return tmz + dst;
  }
  
  @Override
  public final float getLatitude() {
    return this.latitude;
  }

  @Override
  public final float getLongitude() {
    return this.longitude;
  }  
  
  @Override
  public final String getDate() {
    return this.date;
  }
  
  @Override
  public final String getDayWeek() {
    return this.dayWeek;
  }
  
  @Override
  public final byte getDayWeekId() {
    return this.dayWeekId;
  }
  
  @Override
  public final String getMasaName() {
    return this.masaName;
  }
  
  @Override
  public final String getMasaYear() {
    return this.masaYear;
  }
  
  final void setLongitude(final float longitude) {
    this.longitude = longitude;
  }
  
  final void setLatitude(final float latitude) {
    this.latitude = latitude;
  }
  
  final void setTmz(final float tmz) {
    this.tmz = tmz;
  }

  @Override
  public final byte getDst() {
    return dst;
  }

  @Override
  public final String getSuryaRasi() {
    return this.suryaRasi;
  }
  
  final void setSuryaRasi(final String rasi) {
    this.suryaRasi = rasi;
  }
  
  /** Build day payload.
   */
  GCalXmlDay(final String masaYear, final Attributes att, final String masaName,
             final StringBuilder rasi) {
    // An empty builder means no rasi is known yet, so null is stored instead of an empty string.
    this.suryaRasi = rasi.length() == 0 ? null : rasi.toString();
    this.dayWeek = att.getValue("dayweek");
    // The reference is kept so a later sankranti element can update the rasi seen by days built
    // after this one.
    this.currentRasi = rasi;
    final String dateDefault = att.getValue("date");
    String dateNew;
    // The date attribute must be present, since split is called on it directly.
    final String[] dateArr = dateDefault.split(" ");
    if (dateArr != null && dateArr.length == 3) {
      // month
      this.month = EGCalMonth.getId(dateArr[1]);
      // year
      this.year = Integer.valueOf(dateArr[2]);
      // day
      this.day = Integer.valueOf(dateArr[0]);
      // The month and day are zero-padded, so day 5 with month id 3 gives year-03-05.
      dateNew = String.format("%d-%02d-%02d", year, month, day);
    } else {
      dateNew = dateDefault;
    }
    this.date = dateNew;
    final String dweekId = att.getValue("dayweekid");
    byte wd = 0;
    if (null != dweekId) {
      // Byte.parseByte throws if dayweekid is not a number in the byte range.
      wd = Byte.parseByte(dweekId);
    }
    this.dayWeekId = wd;
    this.masaYear = masaYear;
    this.masaName = masaName;
  }
  
  @Override
  public final void setFestivals(final List<String> festivals) {
	this.festivals = festivals;
  }

  @Override
  public final void setAttributes(final String qName, final Attributes att) {
    
    // Branch order matters: while sunriseTurn is true, tithi must match the sunrise branches
    // before the general tithi branch below.
    if (this.sunriseTurn && ("sunrise".equals(qName))) {
      this.sunrise = new GCalXmlSunrise(att);
    } else if (this.sunriseTurn && ("tithi".equals(qName))) {
      // A sunrise element must come first, because these branches call into the sunrise object it
      // creates.
      this.sunrise.setAttributes(qName, att);
    } else if (this.sunriseTurn && ("naksatra".equals(qName))) {
      this.sunrise.setAttributes(qName, att);
    } else if (this.sunriseTurn && ("yoga".equals(qName))) {
      this.sunrise.setAttributes(qName, att);
    } else if (this.sunriseTurn && ("paksa".equals(qName))) {
      this.sunrise.setAttributes(qName, att);
      // The paksa element closes the sunrise block, so any later tithi is read as the arunodaya
      // tithi.
      this.sunriseTurn = false;
    } else if ("arunodaya".equals(qName)) {
      this.arunodaya = att.getValue("time");
      this.arunodayaHM = time2HM(this.arunodaya);
    } else if ("tithi".equals(qName)) {    
      // Only the name attribute is kept for the arunodaya tithi.
      this.arunodayaTithi = att.getValue("name");
    } else if ("noon".equals(qName)) {
      this.noon = att.getValue("time");
      this.noonHM = time2HM(this.noon);
    } else if ("sunset".equals(qName)) {
      this.sunset = att.getValue("time");
      this.sunsetHM = time2HM(this.sunset);
    } else if ("festival".equals(qName)) {
      // Every festival name is appended as written, before any fasting prefix is removed.
      final String festcls = att.getValue("class");
      String festval = att.getValue("name");
      if (festivals == null) {
    	  festivals = new ArrayList<>(4);
      }
      festivals.add(festval);
      // For class -1 the name is trimmed: "Fasting for X" loses its 12-character prefix to give
      // "X", and "(Fast X)" loses its 6-character prefix and every ")" to give "X".
      if ("-1".equals(festcls)) {/* fasting festival */
        if (festval.startsWith("Fasting for ")) {
          festval = festval.substring(12);
        } else if (festval.startsWith("(Fast ")) {
          festval = festval.substring(6).replace(")", "");
        }
        // The first fasting name is kept; a later one replaces it only if the later name contains
        // Ekadasi and the kept one does not.
        if (this.ekadasi == null) {
          this.ekadasi = festval;
        } else if (festval.contains(EKADASI) && !this.ekadasi.contains(EKADASI)) {
          /* an Ekadasi name wins over other fasting names */
        	this.ekadasi = festval;
        }
      }
    } else if ("fast".equals(qName)) {
      this.fast = att.getValue("mark");
    } else if ("vriddhi".equals(qName)) {
      this.vriddhi = att.getValue("sd");
    } else if ("dst".equals(qName)) {
      // Byte.parseByte throws if the offset attribute is missing or is not a byte.
      this.dst = Byte.parseByte(att.getValue("offset"));
    } else if ("moon".equals(qName)) {
      this.moonRise = att.getValue("rise");
      this.moonRiseHM = time2HM(this.moonRise);
      this.moonSet = att.getValue("set");
      this.moonSetHM = time2HM(this.moonSet);
    } else if ("parana".equals(qName)) {
      this.paranaFrom = att.getValue("from");
      this.paranaTo = att.getValue("to");
      final String pa = att.getValue("after");
      // A missing after attribute leaves the previous paranaAfter in place.
      if (pa != null) {
        this.paranaAfter = pa;
      }
    } else if ("ksaya".equals(qName)) {
      this.ksayaFrom = att.getValue("from");
      this.ksayaTo = att.getValue("to");
    } else if ("sankranti".equals(qName)) {
      // The sankranti rasi also replaces the rasi that the constructor took from the builder.
      this.sankranti = att.getValue("time");
      this.suryaRasi = att.getValue("rasi");
      this.sankrantiHM = time2HM(this.sankranti);
      // The builder is cleared before the append, so it holds only the latest rasi rather than a
      // concatenation.
      this.currentRasi.setLength(0);
      this.currentRasi.append(this.suryaRasi);
    } else if ("caturmasya".equals(qName)) {
      if (this.caturmasya == null) {
    	// Created on first use, so getCaturmasya returns null for a day without caturmasya
    	// elements.
    	this.caturmasya = new ArrayList<ICaturmasya>(2);
      }
      this.caturmasya.add(new GCalXmlCaturmasya(att.getValue("day"), att.getValue("month"), att.getValue("system")));
    }
  }
  
  /** 
   * @return <code>null</code> if no fast was found, otherwise name of the fast.
   **/
  @Override
  public final String getEkadasi() {
    return ekadasi;
  }
  
  @Override
  public final String getFastingName() {
    // Returns the same value as getEkadasi.
    return ekadasi;
  }
  
  @Override
  public final String getVriddhi() {
    return vriddhi;
  }
  
  @Override
  public final String getFast() {
    return fast;
  }
  
  @Override
  public final String getNoon() {
	return noon;
  }

  @Override
  public final String getNoonHM() {
	return noonHM;
  }
  
  @Override
  public final String getMoonSet() {
    return moonSet;
  }

  @Override
  public final String getMoonSetHM() {
    return moonSetHM;
  }

  @Override
  public final String getMoonRise() {
    return moonRise;
  }

  @Override
  public final String getMoonRiseHM() {
    return moonRiseHM;
  }
  
  @Override
  public final String getParanaFrom() {
    return paranaFrom;
  }
  
  @Override
  public final String getParanaTo() {
    return paranaTo;
  }
  
  @Override
  public final String getParanaAfter() {
	return paranaAfter;
  }
  
  @Override
  public final String getKsayaFrom() {
    return ksayaFrom;
  }

  @Override
  public final String getKsayaTo() {
    return ksayaTo;
  }
  
  @Override
  public final IGCalSunrise getSunrise() {
	return sunrise;
  }  

  @Override
  public final String getArunodaya() {
    return arunodaya;
  }
  
  @Override
  public final String getArunodayaHM() {
    return arunodayaHM;
  }

  @Override
  public final String getArunodayaTithi() {
    return arunodayaTithi;
  }
  
  @Override
  public final String getSunset() {
    return sunset;
  }
  
  @Override
  public final String getSunsetHM() {
    return sunsetHM;
  }

  @Override
  @Deprecated
  public final String getFestival() {
    return festival;
  }
  
  @Override
  public final List<String> getFestivals() {
    return festivals;
  }
  
  @Override
  public final boolean hasFestivals() {
    // Gives false both when the list was never created and when it is empty.
    return festivals != null && festivals.size() > 0;
  }

  @Override
  public final void addCelebration(IGCalEvent event) {
    if (celebrations == null) {
      // Both event lists are created lazily, so their getters return null until the first add.
      celebrations = new ArrayList<>(4);
    }
    celebrations.add(event);
  }

  @Override
  public final ArrayList<IGCalEvent> getCelebrations() {
    return celebrations;
  }

  @Override
  public final void addSpecialEvent(final Inauspicious ie) {
    if (specialEvents == null) {
      specialEvents = new ArrayList<>(2);
    }
    specialEvents.add(ie);
  }

  @Override
  public final ArrayList<Inauspicious> getSpecialEvents() {
    return specialEvents;
  }

  @Override
  public final String getSankrantiHM() {
    return sankrantiHM;
  }  
  
  @Override
  public final int getYear() {
    return year;
  }

  @Override
  public final int getMonth() {
    return month;
  }

  @Override
  public final int getDay() {
    return day;
  }
  
  @Override
  public final int getMonthId() {
    // Gives a zero-based month by subtracting one from the stored month, for example month 3 gives
    // 2.
    return month - 1;
  }
  
  @Override
  public final boolean isMasaStart() {
    return masaStart;
  }
  
  @Override
  public final boolean isMasaEnd() {
    return masaEnd;
  }
  
  public final void setMasaStart(boolean masaStart) {
    this.masaStart = masaStart;
  }
  
  public final void setMasaEnd(boolean masaEnd) {
    this.masaEnd = masaEnd;
  }
  
  @Override
  public final boolean isSunriseTurn() {
    return sunriseTurn;
  }
  
  @Override
  public final List<ICaturmasya> getCaturmasya() {	  
    return caturmasya;
  }
  
  @Override
  public final boolean isItYou(final String name) {
	  // Lets the parser recognise the element name that this object handles.
	  return "day".equals(name);
  }
  
  @Override
  public String toString() {
    return "GCalXmlDay [longitude=" + longitude + ", latitude=" + latitude + ", date=" + date + ", dst=" + dst + ", tmz=" + tmz + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same three fields as equals, so equal days hash alike.
    result = prime * result + ((date == null) ? 0 : date.hashCode());
    result = prime * result + Float.floatToIntBits(this.latitude);
    result = prime * result + Float.floatToIntBits(this.longitude);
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
    GCalXmlDay other = (GCalXmlDay) obj;
    if (date == null) {
      if (other.date != null) {
        return false;
      }
    } else if (!date.equals(other.date)) {
      return false;
    }
    // floatToIntBits makes NaN equal to NaN and keeps 0.0 apart from -0.0.
    if (Float.floatToIntBits(this.latitude) != Float.floatToIntBits(other.latitude)) {
      return false;
    }
    return Float.floatToIntBits(this.longitude) == Float.floatToIntBits(other.longitude);
  }

  /* sorting utils methods */
  @Override
  public int compareTo(IGCalDay other) {
    // Compares year, then month, then day only, so two days at different coordinates can compare
    // as 0 while equals is false.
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
