/*
 * Converts between nakshatra names and 1-based numbers, and finds when the sunrise nakshatra of a
 * day begins and ends. getNakshatraTimes finds the sunrise name in nakshatraNames and passes its
 * 0-based position, with the day's place, to the Ephemeris searches. It then formats both results
 * as local date-time strings.
 */
package org.valvirio.almanac;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalPlace;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;

import swisseph.u;

public final class Nakshatra {
    /**
     * Order fixes the numbers: position plus one is the number from getNakshatraNumber, and the
     * position itself is the index getNakshatraTimes passes on. "Abhijit" is at position 27 but
     * has no number.
     */
    public static final String[] nakshatraNames = new String[] { "Asvini", "Bharani", "Krittika", "Rohini", "Mrigasira", "Ardra", "Punarvasu", "Pusyami",
        "Aslesa", "Magha", "Purva-phalguni", "Uttara-phalguni", "Hasta", "Citra", "Swati", "Visakha",
        "Anuradha", "Jyestha", "Mula", "Purva-asadha", "Uttara-asadha", "Sravana", "Dhanista", "Satabhisa",
        "Purva-bhadra", "Uttara-bhadra", "Revati", "Abhijit" };

    /**
     * Returns 0 for "Abhijit" and for any unknown name, so callers treat 0 as no match; a null
     * name throws NullPointerException.
     */
    public static byte getNakshatraNumber(String nakName) {
    	byte nakNumber = 0;
        switch (nakName) {
          case "Asvini": return 1;
          case "Bharani": return 2;
          case "Krittika": return 3;
          case "Rohini": return 4;
          case "Mrigasira": return 5;
          case "Ardra": return 6;
          case "Punarvasu": return 7;
          case "Pusyami": return 8;
          case "Aslesa": return 9;
          case "Magha": return 10;
          case "Purva-phalguni": return 11;
          case "Uttara-phalguni": return 12;
          case "Hasta": return 13;
          case "Citra": return 14;
          case "Swati": return 15;
          case "Visakha": return 16;
          case "Anuradha":return 17;
          case "Jyestha": return 18;
          case "Mula": return 19;
          case "Purva-asadha": return 20;
          case "Uttara-asadha": return 21;
          case "Sravana": return 22;
          case "Dhanista": return 23;
          case "Satabhisa": return 24;
          case "Purva-bhadra": return 25;
          case "Uttara-bhadra": return 26;
          case "Revati": return 27;
        }
        return nakNumber;
    }

    /**
     * Expects the 1-based number from getNakshatraNumber. 0 (an unknown name) and any number below
     * it or of 28 or more yield "".
     */
    public static String getNakshatraName(byte number) {
        return number < 1 || Nakshatra.nakshatraNames.length <= number ? "" : Nakshatra.nakshatraNames[number - 1];
    }

    /**
     * Returns null when the sunrise name is not in nakshatraNames. Otherwise it returns two
     * strings, start then end, each as "yyyy-MM-dd HH:mm" in the timezone TimeUtil gives for that
     * moment.
     */
    public static String[] getNakshatraTimes(IMyGCalPlace place, IGCalDay day) {
      float gcalDayTzo = day.getTmzNow();

      int month = day.getMonth();
      int year = day.getYear();
      int dayNum = day.getDay();
      u date = new u();

      int i;
      String naksatraName = day.getSunrise().getNaksatraName();
      for (i = 0; i < Nakshatra.nakshatraNames.length; i++){
          if (Nakshatra.nakshatraNames[i].equals(naksatraName)){
              break;
          }
      }
      // no matching nakshatra name
      if (i >= Nakshatra.nakshatraNames.length) i = -1;
      if (-1 == i) return null;
      
      double nakStartTime;
      double nakEndTime;
      boolean calculateBeginning;

      date.a(year, month, dayNum, 0.0F - gcalDayTzo);
      double jdSunrise = date.a;

      float locationLongitude = day.getLongitude();
      float locationLatitude = day.getLatitude();

      Ephemeris eph = Ephemeris.getInstance();

      nakStartTime = eph.nextNakshatraTransit(jdSunrise, i, locationLatitude, locationLongitude, false);
      nakEndTime = eph.nextNakshatra(jdSunrise, i, locationLatitude, locationLongitude);
      // When the found start lies after the found end, the start is searched again from the end
      // time with the last flag true, and that result replaces it. For example, a start of 10.4
      // against an end of 10.2 triggers the second search.
      calculateBeginning = nakStartTime > nakEndTime;
      nakStartTime = calculateBeginning
        ? eph.nextNakshatraTransit(nakEndTime, i, locationLatitude, locationLongitude, true)
        : nakStartTime;
      
      return new String[] {
          TimeUtil.formatTime(nakStartTime, "%4d-%02d-%02d %02d:%02d", TimeUtil.getTimezoneOn(place, nakStartTime, gcalDayTzo)),
          TimeUtil.formatTime(nakEndTime, "%4d-%02d-%02d %02d:%02d", TimeUtil.getTimezoneOn(place, nakEndTime, gcalDayTzo))
      };
    }
}
