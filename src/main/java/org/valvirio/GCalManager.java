/*
 * Builds text queries for a native library, parses its XML replies into calendar and celebration
 * entities, and caches the results in memory maps keyed by File and, when enabled, as FST files on
 * disk. Month calendars and celebrations follow the same path: derive a cache file, check memory
 * and then disk, and otherwise build a query, run it through the synchronized native call,
 * SAX-parse the reply and store it in both caches. getCelebration can instead hand the work to a
 * background CelebrationPreloader, which calls getCelebration synchronously with caching on. The
 * static volatile preloading flag keeps a second preloader from starting while one is pending;
 * completion or onTrim clears it.
 */
package org.valvirio;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.valvirio.api.IGCalEntity;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.valvirio.api.IMyGCalEvent;
import org.valvirio.api.IMyGCalPlace;
import org.valvirio.api.LayoutWriter;
import org.valvirio.api.TextWriter;
import org.valvirio.xml.GCalXmlCalendar;
import org.valvirio.xml.GCalXmlCelebration;
import org.valvirio.xml.QueryFactory;
import org.valvirio.xml.TithiQuery;
import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.app.AppDirectories;
import org.aldedex.app.FileLogger;
import org.aldedex.app.FstStore;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.ResourceCache;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GCalManager extends ComponentAdapter {

    /**
     * These four services are read from the application singleton during class initialization, so
     * the application instance must exist before this class is first touched.
     */
    protected static final FstStore store = AldedexApplication.getInstance().getFstStore();
    protected static final FileLogger logger = AldedexApplication.getInstance().getErrorReporter();
    protected static final AppDirectories settings = AldedexApplication.getInstance().getAppDirectories();
    protected static final ResourceCache caches = AldedexApplication.getInstance().getResourceCache();
    /**
     * Static initializers run in textual order, so the constructor can already use settings; it
     * also loads the native library before any static query can run.
     */
    private static final GCalManager instance = new GCalManager();
    protected final SAXParserFactory saxFactory;
    protected final boolean diskCacheEnabled;
    protected final int maxThreads;
    protected final boolean threadPoolAvailable;
    /**
     * Shared between the calling thread and AsyncTask worker threads, hence volatile.
     */
    static volatile boolean preloading;

    private GCalManager() {
        System.loadLibrary("GCal11");
        saxFactory = SAXParserFactory.newInstance();
        diskCacheEnabled = settings.isGCalCacheEnabled();
        final Integer mx = settings.getMaxPoolSize();
        // Falls back to 2 concurrent workers when no pool size is configured.
        maxThreads = mx == null ? 2 : mx.intValue();
        // Guards the ThreadPoolExecutor cast in getCelebration; without it, that cast could throw
        // on an executor of another type.
        threadPoolAvailable = AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor;
    }

    /**
     * Returns 31 when there is no place; monthVal is 1-based and is converted to Calendar's
     * 0-based month.
     */
    public static int getDaysInMonth(int yearVal, int monthVal, final IMyGCalPlace place) {
        if (place == null) {
            return 31;
        }
        final Calendar calendar = place.getCalendarNow(0);
        // The 1st, so that today's 29th-31st does not roll a shorter month into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthVal - 1);
        calendar.set(Calendar.YEAR, yearVal);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds <cacheDir>/<placeCode>/<eventCode>.fst without creating the file itself; the
     * directory is created only when the disk cache is on, and null comes back if the place, the
     * event or its code is missing.
     */
    public static File getEventFile(final IMyGCalPlace place, final IMyGCalEvent event) {
        if (place == null || event == null || event.getCode() == null) {
            return null;
        } else {
            final File root = settings.getCacheDirectory();
            final File dir = new File(root, place.getCode());
            if (!dir.exists() && instance.diskCacheEnabled) {
                dir.mkdirs();
            }
            return new File(dir, new StringBuilder(32).append(event.getCode()).append(".fst").toString());
        }
    }

    /**
     * The class lock serializes every native call, so concurrent callers wait for each other.
     */
    private synchronized static String query(final String src) {
        return nativeGCal4Query(src);
    }

    public static final GCalManager getInstance() {
        return instance;
    }

    public static native String nativeGCal4Query(String src);

    /**
     * Fills the given entity through XmlObjectHandler and returns that same object; a fresh parser
     * is made per call, and getBytes uses the platform default charset.
     */
    private static <T extends IGCalEntity> T parseXml(final String response, final T entity) throws IOException, ParserConfigurationException, SAXException {
        final XMLReader parser = instance.saxFactory.newSAXParser().getXMLReader();
        final ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
        parser.setContentHandler(new XmlObjectHandler(entity));
        parser.parse(new InputSource(stream));
        return entity;
    }

    /**
     * Checks the memory cache first, then the disk file when enabled. If the read fails, the map
     * entry is removed, the file is deleted, the error is logged and null is returned, so
     * the caller queries again.
     */
    private IGCalendar loadCalendar(final File eventFile) {
        if (eventFile == null) {
            return null;
        }
        final Map<File, IGCalendar> cache = caches.getCalendarCache();
        // A memory hit returns without touching the disk.
        IGCalendar existed = cache.get(eventFile);
        if (existed != null) {
            return existed;
        }
        if (diskCacheEnabled) {
            if (eventFile.canRead()) {
                try {
                    existed = (IGCalendar) store.readFstObject(eventFile);
                    // Storing the disk result in the map lets later lookups skip deserialization.
                    cache.put(eventFile, existed);
                    return existed;
                } catch (Exception ex) {
                    cache.remove(eventFile);
                    org.apache.commons.io.FileUtils.deleteQuietly(eventFile);
                    logger.logError(this, ex);
                }
            }
        }
        return null;
    }

    /**
     * Uncached query of one day. Any failure is logged and
     * yields null.
     */
    public static IGCalendar fetchCalendar(final IMyGCalPlace place, final int year, final int month, final int day) {
        // Unlike getMonthCalendar, no cache file is derived, so each call runs the native query.
        if (place == null) {
            return null;
        }
        try {
            final TextWriter writer = QueryFactory.create(place.getName(), place.getDst());
            writer.setLocation(place.getLatitude(), place.getLongitude());
            writer.setTimeZone(place.getTimeZone());
            writer.setDayCount(1);
            writer.setMonth(month);
            writer.setYear(year);
            writer.setDay(day);
            final String response = query(writer.appendTo(new StringBuilder(128)).toString());
            return parseXml(response, new GCalXmlCalendar());
        } catch (Exception ex) {
            logger.logError(GCalManager.class, ex);
        }
        return null;
    }

    /**
     * Same lookup as loadCalendar, against the celebration map: memory, then the disk file when
     * enabled; a failed read drops both copies, logs and returns null.
     */
    private IGCelebration loadCelebration(final File eventFile) {
        if (eventFile == null) {
            return null;
        }
        final Map<File, IGCelebration> cache = caches.getCelebrationCache();
        IGCelebration existed = cache.get(eventFile);
        if (existed != null) {
            return existed;
        }
        if (diskCacheEnabled) {
            if (eventFile.canRead()) {
                try {
                    existed = (IGCelebration) store.readFstObject(eventFile);
                    cache.put(eventFile, existed);
                    return existed;
                } catch (Exception ex) {
                    cache.remove(eventFile);
                    org.apache.commons.io.FileUtils.deleteQuietly(eventFile);
                    logger.logError(this, ex);
                }
            }
        }
        return null;
    }

    /**
     * Caches under <cacheDir>/<placeCode>/<year>/month_<month>_<days>.fst. A place without a code
     * is queried on every call.
     */
    public final IGCalendar getMonthCalendar(final IMyGCalPlace place, final int year, final int month, final int days) {
        if (place == null) {
            return null;
        }
        try {
            final File eventFile;
            if (place != null && place.getCode() != null) {
                final File root = settings.getCacheDirectory();
                // The year is a directory level, so each year of a place gets its own folder.
                final File dir = new File(root, new StringBuilder(32).append(place.getCode()).append(File.separator).append(year).toString());
                if (!dir.exists() && instance.diskCacheEnabled) {
                    dir.mkdirs();
                }
                // For month 3 and days 31 the name is month_3_31.fst; because days is in the name,
                // the same month asked with another day count is cached separately.
                final StringBuilder sb = new StringBuilder(32).append("month_").append(month).append('_').append(days).append(".fst");
                eventFile = new File(dir, sb.toString());
            } else {
                eventFile = null;
            }
            final IGCalendar cached = loadCalendar(eventFile);
            if (cached != null) {
                return cached;
            }
            final TextWriter writer = QueryFactory.create(place.getName(), place.getDst());
            writer.setLocation(place.getLatitude(), place.getLongitude());
            writer.setTimeZone(place.getTimeZone());
            writer.setDayCount(days);
            writer.setMonth(month);
            writer.setYear(year);
            // The query starts on day 1 and covers days days from there.
            writer.setDay(1);
            final String response = query(writer.appendTo(new StringBuilder(128)).toString());
            final IGCalendar entity = parseXml(response, new GCalXmlCalendar());
            // On a failed write, both the map entry and the file are dropped so a partial file is
            // never read later; the parsed entity is still returned.
            if (eventFile != null) {
                final Map<File, IGCalendar> cache = caches.getCalendarCache();
                try {
                    cache.put(eventFile, entity);
                    if (diskCacheEnabled) {
                        store.writeFstObject(entity, eventFile);
                    }
                } catch (Exception ex) {
                    cache.remove(eventFile);
                    org.apache.commons.io.FileUtils.deleteQuietly(eventFile);
                    logger.logError(this, ex);
                }
            }
            return entity;
        } catch (Exception ex) {
            // Any failure while querying or parsing yields null.
            logger.logError(this, ex);
        }
        return null;
    }

    /**
     * Returns a cached celebration when it already covers the year; otherwise, when
     * processInBackground is set, it may start a preloader and return at once, or else it queries
     * from the last known event onward, merges into the cached entity, and caches the result when
     * cacheable.
     */
    public final IGCelebration getCelebration(final IMyGCalPlace place, final IMyGCalEvent event, final int year, final boolean addTopHit, final boolean cacheable, final boolean fillGaps,
            final boolean processInBackground, final int month) {
        // Years above 2100 are never queried.
        if (year > 2100) {
            return null;
        }
        int startYear = 0;
        File eventFile = null;
        IGCelebration entity = null;
        IGCalEvent prev = null;
        try {
            // The first element of the event date is its start year; earlier requested years give
            // null.
            startYear = event == null ? 0 : event.getDate()[0];
            if (event == null || place == null || year < startYear) {
                return null;
            }
            eventFile = getEventFile(place, event);
            entity = loadCelebration(eventFile);
            if (entity != null) {
                final int size = entity.getEvents().size();
                if (size > 0) {
                    prev = entity.getLessOrEqual(year, month);
                    if (prev != null) {
                        final int prevYear = prev.getYear();
                        // Exact year match: the cached entity already holds the answer.
                        if (prevYear == year) {
                            return entity;
                        } else if (prevYear < startYear) {
                            prev = null;
                        } else if (year > prevYear) {
                            // Example: cached events end in 2030, prev is 2024 and year is 2025;
                            // the last event reaches 2025, so the cache is returned without a
                            // query.
                            final IGCalEvent lastEvent = entity.getEvents().get(size - 1);
                            if (lastEvent != null && lastEvent.getYear() >= prevYear && lastEvent.getYear() >= year) {
                                return entity;
                            }
                        }
                    }
                }
            }
            if (processInBackground) {
                if (month > 0) {
                    // With a positive month, background mode returns null rather than a cached
                    // entity that lacks the requested year.
                    entity = null;
                }
                // When the pool's active count has reached maxThreads, no preloader is started and
                // the cached entity, or null, is returned as is.
                if (threadPoolAvailable && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() >= maxThreads) {
                    return entity;
                }
                // Only one preloader runs at a time, and only with the disk cache on, since its
                // result is meant to be read back from the caches.
                if (diskCacheEnabled && !preloading) {
                    final CelebrationPreloader next = new CelebrationPreloader(place, event, year);
                    next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                final String response;
                final LayoutWriter query;
                // Without a usable previous event, the query is built from the event's own values
                // starting at the start year; otherwise it continues from prev's R-values and
                // year, extending the cached list.
                final boolean create = prev == null;
                int firstYear, lastYear;
                final String locCode = place.getName();
                final String dst = place.getDst();
                final int masa = create ? event.getMasa() : prev.getRmasa();
                final int paksa = create ? event.getPaksa() : prev.getRpaksa();
                final int tithi = create ? event.getTithi() : prev.getRtithi();
                final int first = create ? startYear : prev.getYear();
                query = new TithiQuery(locCode, dst);
                query.setMasa(masa - 1);
                query.setPaksa(paksa);
                query.setTithi(tithi);
                query.setYear(first);
                query.setLocation(place.getLatitude(), place.getLongitude());
                query.setTimeZone(place.getTimeZone());
                firstYear = query.getYear();
                // the requested span is limited to at most 100 years
                lastYear = (cacheable && fillGaps && (year - firstYear > 20)) ? firstYear + 20 : cacheable ? year + 5 : year + 1;
                lastYear = (lastYear - firstYear) > 100 ? firstYear + 100 : lastYear;
                query.setEndYear(lastYear);
                response = query(query.appendTo(new StringBuilder(128)).toString());
                final IGCelebration xmlEntity = parseXml(response, new GCalXmlCelebration());
                // Merging keeps earlier cached events and adds the newly queried span.
                if (entity == null) {
                    entity = xmlEntity;
                } else {
                    entity.merge(xmlEntity);
                }
                final List<IGCalEvent> events = entity.getEvents();
                if (events != null && events.size() > 0) {
                    prev = events.get(0);
                    // Prepends an event built from event, so the list begins at the start year.
                    if (addTopHit && prev.getYear() != startYear) {
                        events.add(0, prev.newEvent(event));
                    }
                } else {
                    // An empty result is only logged; it is still cached below when cacheable.
                    logger.logDebug(this, "celebration is empty, delete such event ?");
                }
                if (cacheable) {
                    final Map<File, IGCelebration> cache = caches.getCelebrationCache();
                    try {
                        cache.put(eventFile, entity);
                        if (diskCacheEnabled) {
                            store.writeFstObject(entity, eventFile);
                        }
                    } catch (Exception ex) {
                        cache.remove(eventFile);
                        org.apache.commons.io.FileUtils.deleteQuietly(eventFile);
                        logger.logError(this, ex);
                    }
                }
            }
        } catch (Exception ex) {
            logger.logError(this, ex);
            return null;
        }
        return entity;
    }

    @Override
    public final void onTrim(final int level) {
        super.onTrim(level);
        // Clearing the flag lets a later call start a new preloader, even while an earlier one may
        // still be running.
        preloading = false;
    }

    /**
     * Runs one synchronous, cacheable getCelebration call off the calling thread so the result
     * lands in the memory and disk caches.
     */
    private static final class CelebrationPreloader extends AsyncTask {

        private final int year;
        private final IMyGCalPlace place;
        private final IMyGCalEvent event;

        CelebrationPreloader(final IMyGCalPlace place, final IMyGCalEvent event, final int year) {
            // The flag is set at construction, before execution, so a call arriving before the
            // task starts does not queue another preloader.
            preloading = true;
            this.year = year;
            this.place = place;
            this.event = event;
        }

        private Void preload() {
            try {
                // addTopHit, cacheable and fillGaps are on and processInBackground is off, so this
                // call queries and caches instead of spawning another preloader.
                GCalManager.getInstance().getCelebration(place, event, year, true, true, true, false, -2);
            } catch (Exception ex) {
                logger.logError(this, ex);
            } finally {
                // Cleared in finally so a failed preload does not block later ones.
                preloading = false;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            return preload();
        }
    }
}
