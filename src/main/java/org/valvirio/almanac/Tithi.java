/*
 * Derives tithi numbers from sunrise data and finds when the current tithi starts and ends.
 * getTithiTimes turns the sunrise tithi into a 0-based phase and asks the Ephemeris for the
 * transits into it and into the next phase. It returns both times as text and as date parts.
 */
package org.valvirio.almanac;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IMyGCalPlace;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.app.AldedexApplication;

import swisseph.u;

public final class Tithi {
    private Tithi() {}

    /**
     * Takes 15 off the index outside Krsna paksa: an index of 20 in Gaura paksa gives 5.
     */
    public static byte getTithiInPaksa(IGCalSunrise sunriseData) {
        int tithiInPaksa = sunriseData.getTithiIndex();
        if (!sunriseData.isPaksaKrsna()) {
        	tithiInPaksa -= 15;
        }
        return (byte) tithiInPaksa;
    }

    public static Map<String, Object> getTithiTimes(IMyGCalPlace place, IGCalDay day){
      Ephemeris eph = Ephemeris.getInstance();
      Map<String, Object> result = new HashMap<String, Object>();

      try {
        u date = new u();

        float gcalDayTzo = day.getTmzNow();

        date.a(day.getYear(), day.getMonth(), day.getDay(), 0.0F - gcalDayTzo);
        // getTithiNumber is 1-based, so subtracting 1 gives the phase searched for; the next phase
        // wraps from 30 to 0, so 29 is followed by 0.
        int currentTithiNum = Tithi.getTithiNumber(day.getSunrise()) - 1;

        float locationLongitude = day.getLongitude();
        float locationLatitude = day.getLatitude();

        double tithiStartsTime;
        double tithiEndsTime;
        boolean calculateBeginning;

        double jdSunrise = date.a;
        int tithiEndsAtSunrisePhase = currentTithiNum + 1;

        if (tithiEndsAtSunrisePhase > 29) tithiEndsAtSunrisePhase = 0;

        tithiStartsTime = eph.nextTithiTransit(jdSunrise, currentTithiNum, locationLatitude, locationLongitude, false);
        tithiEndsTime = eph.nextTithiTransit(jdSunrise, tithiEndsAtSunrisePhase, locationLatitude, locationLongitude, false);
        // A start found after the end is searched again from jdSunrise with the last flag true.
        calculateBeginning = tithiStartsTime > tithiEndsTime;
        tithiStartsTime = calculateBeginning
            ? eph.nextTithiTransit(jdSunrise, currentTithiNum, locationLatitude, locationLongitude, true)
        	: tithiStartsTime;
		
		// Indices 0 to 4 are read as year, month, day, hour and minute; the arrays are also stored
		// as they are.
		int[] intTithiStarts = TimeUtil.toDateParts(tithiStartsTime, TimeUtil.getTimezoneOn(place, tithiStartsTime, gcalDayTzo));
		int[] intTithiEnds = TimeUtil.toDateParts(tithiEndsTime, TimeUtil.getTimezoneOn(place, tithiEndsTime, gcalDayTzo));
        result.put("tithiStarts", String.format(Locale.US, "%4d-%02d-%02d %02d:%02d",
            intTithiStarts[0],
            intTithiStarts[1],
            intTithiStarts[2],
            intTithiStarts[3],
            intTithiStarts[4]
		));
        result.put("tithiEnds", String.format(Locale.US, "%4d-%02d-%02d %02d:%02d",
			intTithiEnds[0],
			intTithiEnds[1],
			intTithiEnds[2],
			intTithiEnds[3],
			intTithiEnds[4]
		));
		result.put("intTithiStarts", intTithiStarts);
		result.put("intTithiEnds", intTithiEnds);

      } catch (Exception exc) {
        // On any failure the error is logged, the ephemeris is released, and the map holds only
        // the keys put before it.
        AldedexApplication.getInstance().getErrorReporter().logError(Tithi.class, exc);
        eph.releaseSwissEph();
      }
      return result;
    }

	public static byte getTithiNumber(IGCalSunrise data){
	  int tithiInPaksa = data.getTithiIndex();
      // Krsna paksa adds 15 to the index: an index of 3 gives 18.
      return (byte)(data.isPaksaKrsna() ? tithiInPaksa + 15 : tithiInPaksa - 15);
	}
}
