/*
 * Single shared object that holds one lazily built ag and uses it for charts, transit searches,
 * eclipse lookups and the sade sati and dhaiya period lists. getSwissEph creates the ag over the
 * writable Ephemeris subdirectory when there is one, and releaseSwissEph discards it so the next
 * call builds a new one. onAttach starts a background copy of the resource-override files into
 * that directory. The chart, period and eclipse methods call ensureEphemerisFiles(false) first,
 * which copies any missing files inline before the ag is used. copyResourcesToDir and onTrim both
 * release the ag, so the files are picked up again.
 */
package org.aldedex.api.eph;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalPlace;
import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.app.AppDirectories;
import org.aldedex.app.FileLogger;
import org.aldedex.app.AldedexApplication;
import org.aldedex.api.eph.shani.IMyShaniPeriod;
import org.aldedex.api.eph.shani.MyShaniDhaiya;
import org.aldedex.api.eph.shani.MyShaniPeriod;
import org.aldedex.api.eph.shani.MyShaniSadeSati;

import swisseph.ag;
import swisseph.ak;
import swisseph.al;
import swisseph.am;
import swisseph.u;
import swisseph.w;

public class Ephemeris extends ComponentAdapter {

    /**
     * Protected because the one shared object is built in the static instance field and handed out
     * by getInstance.
     */
    protected Ephemeris() {
        super();
    }

    public static Ephemeris getInstance() {
        return instance;
    }

    /**
     * Rebuilds thisArray from its last period back to its first, inserting each at the front so
     * the order stays the same, while adding up the gaps between neighbouring Julian dates. When
     * the gap total reaches limit, ag is queried at that period's date and planets[3] < 0 sets its
     * retrograde flag. For sade sati a retrograde period is also removed, and remove(0) takes out
     * the one just inserted. The method then returns, so thisArray keeps only that period and the
     * later ones. Example: dates 100, 200, 300 with limit 150 reach a total of 200 at date 100, so
     * all three are kept and only 100 is checked.
     */
    private void applyRetrogradeFilter(ArrayList<IMyShaniPeriod> thisArray, final double limit, boolean forSadeSati) {
        if (thisArray.size() < 2) {
            return;
        }
        ArrayList<IMyShaniPeriod> originalArray = new ArrayList<>(thisArray);
        thisArray.clear();
        int i = originalArray.size() - 1;
        // pjd stays 0.0 for the latest period, which has no later neighbour, so no gap is added
        // for it.
        double pjd = 0.0d, diff = 0.0d;for (; i >= 0; i--) {
            IMyShaniPeriod period = originalArray.get(i);
            double jd = period.getJulDate();
            if (pjd != 0.0) {
                diff += (pjd - jd);
            }
            if (thisArray.isEmpty()) {
                thisArray.add(period);
            } else {
                thisArray.add(0, period);
            }
            if (limit > diff) {
                pjd = jd;
                continue;
            }
            StringBuilder err = new StringBuilder();
            double[] planets = new double[6];
            getSwissEph().a(
                jd, 6, 65858, planets, err);
            Boolean isRet = null;
            // On an error from ag, isRet stays null, the loop breaks, and the periods already
            // re-added are all that is kept.
            if (err.length() > 0) {
            } else {
                isRet = (planets[3] < 0);
            }
            if (forSadeSati && isRet != null && isRet) {
                thisArray.remove(0);
            }
            if (isRet != null) {
                period.setRetrograde(isRet);
                return;
            }
            break;
        }
    }

    /**
     * Returns null when the subdirectory cannot be had or is not writable. getSwissEph then builds
     * ag without a path, and ensureEphemerisFiles returns without copying anything.
     */
    public static File getEphemerisDir() {
        File eph = storage.getSubDirectory("Ephemeris", true);
        if (null == eph || !eph.canWrite()) {
            return null;
        } else {
            return eph;
        }
    }

    /**
     * Synchronized so concurrent first callers share one ag instead of racing to create two.
     * swissEph.a(1) is applied every time an instance is returned, whether it is new or reused.
     */
    private synchronized ag getSwissEph() {
        if (null == swissEph) {
            File eph = getEphemerisDir();
            if (null == eph) {
                swissEph = new ag();
            } else {
                swissEph = new ag(eph.getAbsolutePath());
            }
        }
        swissEph.a(1);
        return swissEph;
    }

    /**
     * Copies each raw resource id (key) to a file of the mapped name (value) in the Ephemeris
     * directory. A failure is logged and the loop goes on with the next file. The ag is released
     * afterwards so the next getSwissEph builds a fresh one over the copied files.
     */
    private static void copyResourcesToDir() {
        SparseArray<String> LIST = storage.getResourceOverrides();
        Resources RES = AldedexApplication.getInstance().getAppResources();
        final File eph = getEphemerisDir();
        for (int i = 0; i < LIST.size(); i++) {
            InputStream is = null;
            try {
                File dest = new File(eph, LIST.valueAt(i));
                is = RES.openRawResource(LIST.keyAt(i));
                FileUtils.copyInputStreamToFile(is, dest);
            } catch (Exception e) {
                logger.logError(Ephemeris.class, e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        instance.releaseSwissEph();
    }

    /**
     * Builds the date array from the day's year, month and day plus the hour and minute of the
     * place's calendar for that day. The chart uses the day's current timezone and location and
     * only its lagna is returned. Unlike calculateChart, this does not call ensureEphemerisFiles.
     */
    public final byte lagnaAt(IMyGCalPlace place, IGCalDay day) {
        Calendar cal = place.getCalendar(day);
        int[] dt = new int[]{day.getYear(), day.getMonth(), day.getDay(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)};
        MyChandra moon = new MyChandra(day.getTmzNow(), dt, day.getLatitude(), day.getLongitude());
        moon.calculate(getSwissEph());
        return moon.getLagna();
    }

    /**
     * The target index wraps at 27, so n = 26 searches for 0. The search is always run with
     * forward = false.
     */
    public final double nextNakshatra(double jd, final int n, double lat, double lng) {
        return nextNakshatraTransit(jd, ((n+1) % 27), lat, lng, false);
    }

    /**
     * The observer location is set on the shared ag before the search. The target value is n*12.0,
     * so n = 5 gives 60.0.
     */
    public final double nextTithiTransit(double jd, final int n, double lat, double lng, boolean forward) {
        ag se = getSwissEph();
        se.a(lng, lat, 0.0);
        return se.b(new am(se, 1,
            0, 196610, n*12.0),
            jd, forward);
    }

    /**
     * @return transit time (JD) -> sign number, 1 to 12
     */
    public final Map<Double, Byte> sankrantiTimes(final int[] dt, final float timezone,
                                                  final double lat, final double lng) {
        // The time argument is 0 - timezone, which places the start at local midnight expressed in
        // UT; timezone 5.5 gives -5.5. Only dt[0..2] are read.
        double jd = (new u(dt[0], dt[1], dt[2], 0 - timezone)).a;
        Map<Double, Byte> result = new TreeMap<>();
        ag se = getSwissEph();
        byte r = 0;
        // Runs twelve searches for r = 0..11 with target 30*r and stores each result under its
        // transit time with value r+1, so r = 0 becomes sign 1. A failed search is logged and
        // leaves that sign out. The TreeMap keeps the entries in time order.
        do {
            ak hora = new ak(se, 0, 'P', lng, lat, 196610, 30*r);
            try {
                result.put(se.b(hora, jd, false), new Byte((byte) (r+1)));
            } catch (Exception e) {
                logger.logError("nextTransitUT", e);
            }
        } while ((++r) < 12);
        return result;
    }

    /**
     * Returns null, logging the text at debug level, when the chart calculation reports any error
     * text.
     */
    public final MyChandra calculateChart(int[] dt, IGCalDay day, float lat, float lng) {
        ensureEphemerisFiles(false);
        MyChandra chandra = new MyChandra(day.getTmzNow(), dt, lat, lng);
        StringBuilder err = chandra.calculate(getSwissEph());
        if (err.length() > 0) {
            logger.logDebug(this, err.toString());
            return null;
        } else {
            return chandra;
        }
    }

    /**
     * Keeps the periods from the chart's moment onwards and groups them. A past period counts only
     * if the next period is after now and no more than refSSJulDays away. In that case it is
     * replaced by a copy that starts at now. If no entries survive, sades keeps its periods as
     * calculated, unfiltered. Returns null only when the calculation yields no periods.
     */
    public final MyShaniSadeSati sadeSatiPeriods(MyChandra chandra) {
        ensureEphemerisFiles(false);
        final MyShaniSadeSati sades = new MyShaniSadeSati(chandra);
        sades.calculateFromMoon(getSwissEph());
        ArrayList<IMyShaniPeriod> all = sades.getPeriods();
        if (null == all || all.isEmpty()) {
            return null;
        }

        double nowTime = chandra.getJulianDay();
        ArrayList<IMyShaniPeriod> thisArray = new ArrayList<>();
        ArrayList<IMyShaniPeriod> entries = new ArrayList<>();
        int iteration = 1;
        boolean dropSince = true;
        for (int i = 0, sz = all.size(); i < sz; i++) {
            IMyShaniPeriod period = all.get(i);
            double jd = period.getJulDate();
            boolean process = jd >= nowTime;
            if (!process && ((i + 1) < sz)) {
                IMyShaniPeriod next = all.get(i+1);
                double dayLess = next.getJulDate();
                if (dayLess < nowTime || dayLess - nowTime > MyShaniSadeSati.refSSJulDays) {
                    continue;
                }
                process = true;
                period = new MyShaniPeriod(period.getDegree(), nowTime);
                jd = nowTime;
            }
            if (!process) {
                continue;
            }
            final int[] dha = TimeUtil.toDateParts(jd, 0.0f);
            // A new group opens on the first kept period after a close. iteration starts at 1 and
            // the loop breaks once it exceeds 4, so at most four groups are collected.
            if (dropSince) {
                if (iteration > 4) {
                    break;
                } else if (process) {
                    thisArray.clear();
                    ++iteration;
                    dropSince = false;
                }
            }
            if (process) {
                thisArray.add(period);
            }
            // Years come from UT date parts. For example, periods in 2020, 2022 and 2035 close the
            // group {2020, 2022}, because 2035 - 2022 = 13 > 10.
            if ((i+1) < sz && TimeUtil.toDateParts(all.get(i+1).getJulDate(), 0.0f)[0] - dha[0] > 10) { // a gap of more than 10 years closes the current group
                applyRetrogradeFilter(thisArray, MyShaniSadeSati.refSSJulDays, true);
                entries.addAll(thisArray);
                thisArray.clear();
                dropSince = true;
            }
        }
        // The last group has no later gap to close it, so it is filtered and added here.
        if (!dropSince && thisArray.size() > 0) {
            applyRetrogradeFilter(thisArray, MyShaniSadeSati.refSSJulDays, true);
            entries.addAll(thisArray);
        }
        if (entries.size() > 0) {
            sades.getPeriods().clear();
            sades.getPeriods().addAll(entries);
        }
        return sades;
    }

    /**
     * Drops the ag on a trim callback. The next getSwissEph call rebuilds it.
     */
    @Override
    public final void onTrim(int level) {
        super.onTrim(level);
        releaseSwissEph();
    }

    /**
     * Returns early when there is no writable directory, no override list, or when every listed
     * file is readable. Otherwise it copies the whole list, not just the missing files. With async
     * = true the caller continues before the copy has finished.
     */
    public final void ensureEphemerisFiles(final boolean async) {
        File dir = getEphemerisDir();
        if (null == dir) {
            return;
        }
        SparseArray<String> LIST = storage.getResourceOverrides();
        if (LIST.size() == 0) {
            return;
        }
        boolean allPass = true;
        for (int i = 0; i < LIST.size(); i++) {
            final File dest = new File(dir, LIST.valueAt(i));
            if (!dest.canRead()) {
                allPass = false;
                break;
            }
        }
        if (allPass) {
            return;
        }
        if (async) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    copyResourcesToDir();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            copyResourcesToDir();
        }
    }

    /**
     * Returns {sign, house from rashi, direction flag}, or null on an error. Example: planets[0] =
     * 75 gives r = (byte)3.5 = 3, and with rashi 5 the house is ((3+12-5)%12)+1 = 11. The third
     * byte is 0 when planets[3] < 0 and 1 otherwise.
     */
    public final byte[] positionSummary(double jd, byte rashi) {
        StringBuilder err = new StringBuilder();
        double[] planets = new double[6];
        getSwissEph().a(
            jd, 6, 65858, planets, err);
        if (err.length() > 0) {
            return null;
        } else {
            byte r = (byte) ((planets[0] / 30) + 1);
            byte bhava = (byte) (((r + 12 - rashi) % 12) + 1);
            byte reverse = (byte) ((planets[3] < 0) ? 0 : 1);
            return new byte[]{r, bhava, reverse};
        }
    }

    /**
     * geopos is ordered longitude, latitude, then a fixed height of 100. eph.c is created from the
     * ag's own fields on first use and reused after that.
     */
    public final double[] eclipseInfo(final double jd, final double geolat, final double geolng, boolean global) {
        ensureEphemerisFiles(false);
        double[] geopos = new double[]{
            geolng, geolat, 100.0
        };
        StringBuilder serr = new StringBuilder();
        double[] attr = new double[20], tret = new double[7];

        ag eph = getSwissEph();
        if (eph.c == null) {
            eph.c = new w(eph, eph.b, eph.d_3, eph.a);
        }
        w calc = eph.c;
        double[] innerAttr = new double[20], innerRet = new double[10];
        int ret;
        if ((geopos[2] < -500.0) || (geopos[2] > 25000.0)) {
            serr.setLength(0);
            serr.append("location for eclipses must be between -500 and 25000 m above sea");
            ret = -1;
        } else {
            u.a(jd, 2, 0);
            // If the first w call returns 0 or less, that is the status. Otherwise a second call
            // at tret[0] runs, and only its -1 turns the status into -1. The method returns tret
            // from the first call, or null on -1.
            int retval = calc.a(jd, geopos, tret, attr, global ? 1 : 0, serr);
            if (retval <= 0) {
                ret = retval;
            } else {
                ret = calc.a(tret[0], innerAttr, innerRet, serr);
                if (ret != -1) {
                    ret = retval | (ret & 2);
                    attr[3] = innerRet[0];
                }
            }
        }
        if (-1 == ret) {
            return null;
        }
        return tret;
    }

    /**
     * Uses the same location layout and lazy w as eclipseInfo but makes a single call. Returns its
     * ten-slot tret, or null when the call returns -1.
     */
    public final double[] eclipseSummary(final double jd, final double geolat, final double geolng, boolean global) {
        ensureEphemerisFiles(false);
        double[] geopos = new double[]{
            geolng, geolat, 100.0
        };
        StringBuilder serr = new StringBuilder();
        double[] attr = new double[20], tret = new double[10];

        ag eph = getSwissEph();
        if (eph.c == null) {
            eph.c = new w(eph, eph.b, eph.d_3, eph.a);
        }
        int ret = eph.c.b(jd, geopos, tret, attr, global ? 1 : 0, serr);
        if (-1 == ret) {
            return null;
        }
        return tret;
    }

    /**
     * The target value is n*(360/27), so n = 3 gives 40.0. The location is set on the shared ag
     * first.
     */
    public final double nextNakshatraTransit(double jd, final int n, double lat, double lng, boolean forward) {
        ag se = getSwissEph();
        se.a(lng, lat, 0.0);
        return se.b(new al(se, 1, 196610,
            n*(360.0/27.0)), jd, forward);
    }

    /**
     * Works like sadeSatiPeriods with three differences: groups close on gaps of more than 5
     * years, up to ten groups are collected, and retrograde periods are only flagged, not removed.
     */
    public final MyShaniDhaiya dhaiyaPeriods(MyChandra chandra) {
        ensureEphemerisFiles(false);
        MyShaniDhaiya mDhaiya = new MyShaniDhaiya(chandra);
        mDhaiya.calculateFromMoon(getSwissEph());

        final ArrayList<IMyShaniPeriod> all = mDhaiya.getPeriods();
        if (null == all || all.isEmpty()) {
            return null;
        }
        double nowTime = chandra.getJulianDay();
        ArrayList<IMyShaniPeriod> thisArray = new ArrayList<>();
        ArrayList<IMyShaniPeriod> entries = new ArrayList<>();
        int iteration = 1;
        boolean dropSince = true;

        for (int i = 0, sz = all.size(); i < sz; i++) {
            IMyShaniPeriod period = all.get(i);
            double jd = period.getJulDate();
            boolean process = jd >= nowTime;
            if (!process && ((i + 1) < sz)) {
                IMyShaniPeriod next = all.get(i+1);
                double dayLess = next.getJulDate();
                if (dayLess < nowTime || dayLess - nowTime > MyShaniDhaiya.refSDJulDays) {
                    continue;
                }
                process = true;
                period = new MyShaniPeriod(period.getDegree(), nowTime);
                jd = nowTime;
            }
            if (!process) {
                continue;
            }
            final int[] dha = TimeUtil.toDateParts(jd, 0.0f);
            if (dropSince) {
                if (iteration > 10) {
                    break;
                } else if (process) {
                    thisArray.clear();
                    ++iteration;
                    dropSince = false;
                }
            }
            if (process) {
                thisArray.add(period);
            }
            if ((i+1) < sz && TimeUtil.toDateParts(all.get(i+1).getJulDate(), 0.0f)[0] - dha[0] > 5) { // a gap of more than 5 years closes the current group
                applyRetrogradeFilter(thisArray, MyShaniDhaiya.refSDJulDays, false);
                entries.addAll(thisArray);
                thisArray.clear();
                dropSince = true;
            }
        }
        if (!dropSince && thisArray.size() > 0) {
            applyRetrogradeFilter(thisArray, MyShaniDhaiya.refSDJulDays, false);
            entries.addAll(thisArray);
        }
        if (entries.size() > 0) {
            mDhaiya.getPeriods().clear();
            mDhaiya.getPeriods().addAll(entries);
        }
        return mDhaiya;
    }

    /**
     * Copies the ephemeris files in the background so that attaching does not wait on file I/O.
     */
    @Override
    public final void onAttach() {
        super.onAttach();
        ensureEphemerisFiles(true);
    }

    /**
     * Uses the same n*(360/27) target spacing as nextNakshatraTransit, built with am and a
     * different flag value.
     */
    public final double findYogaTime(double jd, final int n, double lat, double lng, boolean forward) {
        ag se = getSwissEph();
        se.a(lng, lat, 0.0);
        return se.b(new am(se, 1,
            0, 2293762,
            n*(360.0/27.0)), jd, forward);
    }

    /**
     * If swissEph.a() throws, the error is logged and the field keeps the same instance, which
     * later calls reuse.
     */
    public final synchronized void releaseSwissEph() {
        if (null == swissEph) {
            return;
        }
        try {
            swissEph.a();
            swissEph = null;
        } catch (Exception e) {
            logger.logError(this, e);
        }
    }

    /**
     * These run during class initialisation, so AldedexApplication.getInstance() must already
     * return the application before Ephemeris is first touched. logger and storage are declared
     * before instance, so they are set by the time the constructor runs.
     */
    private static final FileLogger logger = AldedexApplication.getInstance().getErrorReporter();
    private static final AppDirectories storage = AldedexApplication.getInstance().getAppDirectories();
    private static final Ephemeris instance = new Ephemeris();

    /**
     * Null until the first getSwissEph call, and again after each successful releaseSwissEph.
     */
    private ag swissEph;
}
