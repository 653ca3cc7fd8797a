/*
 * Shows the calendar days for the user's primary place, with an action-bar drop-down to switch
 * places and a menu of downloads, web links, about pages and calendar export. Three loaders wrap
 * one shared CalendarAdapter. EventListAdapter covers the month chosen in MonthCalendar,
 * PlaceListAdapter handles place changes, and TodayListAdapter covers the current date. Each shows
 * a spinner on the Today menu item while it loads. Downloads go through DownloadManager once
 * storage permission exists, and a receiver registered in onCreate unpacks each finished zip.
 * MonthCalendar and PlaceStore singletons carry state between onPause and onResume, and the
 * request codes 10, 20, 100 and 110 link each permission request to its follow-up.
 */
package org.aldedex.ekadasi.activity;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.valvirio.api.IGCalendar;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.PullRefreshListActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.about.AboutAppWebActivity;
import org.aldedex.ekadasi.about.AboutCalendarWebActivity;
import org.aldedex.ekadasi.about.AboutEkadasiWebActivity;
import org.aldedex.ekadasi.about.AboutJyotishWebActivity;
import org.aldedex.ekadasi.about.AboutPanchangWebActivity;
import org.aldedex.ekadasi.about.AboutSadeSatiWebActivity;
import org.aldedex.ekadasi.adapter.AbstractCalendarLoader;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.adapter.CalendarLoader;
import org.aldedex.ekadasi.adapter.GCalListResponse;
import org.aldedex.ekadasi.adapter.PlaceAdapter;
import org.aldedex.ekadasi.adapter.PlaceAvatar;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.details.CelebrationsActivity;
import org.aldedex.ekadasi.export.GCalExpActivity;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceActivity;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;

public final class MainActivity extends PullRefreshListActivity implements ActionBar.OnNavigationListener, IntentKeys {

    /**
     * Static so other code can reach the main loader. onCreate assigns it an EventListAdapter, and
     * onCreateOptionsMenu casts it back to that type, so it must still hold one when the menu is
     * built.
     */
    public static CalendarLoader listAdapter;

    /**
     * Kept so onDestroy can unregister the receiver registered in onCreate. It stays null if
     * onCreate failed before registering, and then nothing is unregistered.
     */
    BroadcastReceiver    downloadReceiver;
    /**
     * Both download methods return at once while this is null.
     */
    DownloadManager      downloadManager;

    ActionBar            actionBar;
    PlaceAdapter         navigationAdapter;
    PlaceListAdapter     placeAdapter;
    TodayListAdapter     todayAdapter;
    /**
     * The loaders put their progress spinner on this item. It is null until onCreateOptionsMenu
     * runs.
     */
    MenuItem             todayItem;

    /**
     * Only the first grant result is checked, and an empty array, as for a cancelled request,
     * counts as denied. On a grant, the place and event stores are flagged and saved again, and
     * the ephemeris files are ensured with true passed.
     */
    private static boolean allPermissionsGranted(final int[] grantResults) {
        boolean granted = grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0];
        if (granted) {
            PlaceStore.getInstance().markDirtyAndSave();
            MyEventStore.getInstance().markChangedAndSave();
            Ephemeris.getInstance().ensureEphemerisFiles(true);
        }
        return granted;
    }

    /**
     * Resolves every archive entry against baseDir to a canonical path and returns false at the
     * first one that is neither baseDir nor under it. Example with baseDir /d/Events: entry
     * a/b.txt gives /d/Events/a/b.txt and passes, while ../x gives /d/x and fails.
     */
    private static boolean entriesStayInside(final File archive, final String baseDir) throws IOException {
        final String basePath = new File(baseDir).getCanonicalPath();
        // The trailing separator stops a sibling such as /d/EventsOld/a from passing a plain
        // prefix test against /d/Events.
        final String basePrefix = basePath + File.separator;
        final java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive);
        try {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final String path = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
        }
        finally {
            // Closing in finally releases the archive on the early false return and on an
            // IOException as well.
            zip.close();
        }
        return true;
    }

    private void downloadTexts() {
        if (downloadManager == null) {
            return;
        }
        // Request code 10 makes onRequestPermissionsResult call this method again once access is
        // granted, so the downloads start then.
        if (!ActivityUtils.hasPermissions(this, STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 10);
            return;
        }

        final String language = config.getLanguage();
        // Queues two separate archives, sites and events, for the current language. The receiver
        // built in onCreate unpacks each one when its download completes.
        DayDisplay.enqueueZipDownload(null, R.string.urlSitesZip, "Sites", R.string.app_download_favorite_links,
                downloadManager, language);
        DayDisplay.enqueueZipDownload(null, R.string.urlEventsZip, "Events", R.string.app_download_events_texts,
                downloadManager, language);
    }

    private void downloadKrishnaPics() {
        if (downloadManager == null) {
            return;
        }
        if (!ActivityUtils.hasPermissions(this, STORAGE_PERMISSIONS)) {
            // Request code 20 brings control back into this method after the grant.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 20);
            return;
        }

        // The application directory name is passed as the first argument here, where downloadTexts
        // passes null.
        final String cityName = AldedexApplication.getInstance().getAppDirectories().getDirectoryName();
        final String language = config.getLanguage();
        DayDisplay.enqueueZipDownload(cityName, R.string.urlKrishnaZip, "Krishna", R.string.app_download_krishna_pics,
                downloadManager, language);
    }

    /**
     * Loads the store from file if it holds no places, marks each place whose name equals
     * placeName as primary and clears the flag on the rest. If several places share the name, all
     * are marked and the last one becomes the calendar place. If none match, MonthCalendar.place
     * becomes null. The store is flagged dirty whenever it holds any place. The place loader then
     * reloads, and the method always returns true, which onNavigationItemSelected passes on as
     * handled.
     */
    public boolean selectPlace(final String placeName) {
        final PlaceStore placeStore = PlaceStore.getInstance();
        if (placeStore.places.isEmpty()) {
            placeStore.loadFromFile();
        }
        MyPlaceEntity p = null;
        if (!placeStore.places.isEmpty()) {
            for (final MyPlaceEntity entity : placeStore.places) {
                if (entity.getName().equals(placeName)) {
                    p = entity;
                    p.setPrimary(true);
                }
                else {
                    entity.setPrimary(false);
                }
                placeStore.dirty = true;
            }
        }
        MonthCalendar.getInstance().place = p;
        placeAdapter.load();
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must run first because it sets up pullRefreshList, which is used below.
        super.setupList(savedInstanceState, R.layout.activity_gcalendar);

        try {
            // All setup shares one try, so a failure partway leaves the later fields unset and is
            // only logged.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            actionBar = getActionBar();
            actionBar.setIcon(R.drawable.ic_launcher);
            navigationAdapter = new PlaceAdapter(this);
            actionBar.setDisplayShowTitleEnabled(false);
            // List mode turns the action bar into a place drop-down, and each pick arrives in
            // onNavigationItemSelected.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // Hook up the adapter so our data will actually show.
            actionBar.setListNavigationCallbacks(navigationAdapter, this);

            // All three loaders share this adapter, so whichever loads last decides what the list
            // shows.
            final CalendarAdapter eventAdapter = getEventAdapter();
            todayAdapter = new TodayListAdapter(eventAdapter);
            placeAdapter = new PlaceListAdapter(eventAdapter);
            listAdapter = new EventListAdapter(eventAdapter);

            // Listen for a long-click on the master days list and show the extra options.
            final ListView listView = pullRefreshList.getRefreshableView();
            registerForContextMenu(listView);
            listView.setOnItemClickListener(ActivityUtils.createItemClickListener(this, eventAdapter));

            // Unpacks a finished zip download into a folder next to it.
            final BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A broadcast without a download id yields -1 and is ignored.
                    final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (-1 == downloadId) {
                        return;
                    }
                    final DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // Held as Object so the finally block can close the cursor on every exit,
                    // including the early return for an unsuccessful download.
                    Object resource = null;
                    try {
                        final Cursor cursor = downloadManager.query(query);
                        resource = cursor;
                        if (cursor.moveToFirst()) {
                            final int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Only successful downloads are unpacked, and any other status leaves
                            // the file where it is.
                            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                                return;
                            }
                            final String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            final String fileName = FilenameUtils.getBaseName(uri);
                            final File filePath = new File(new URI(uri));
                            String stripedName = fileName;
                            // Drops the text after the last underscore of the base name. For
                            // example, Events_3 unpacks into a folder named Events beside the zip,
                            // and a name without an underscore is used whole.
                            final int i = fileName.lastIndexOf('_');
                            if (-1 != i) {
                                stripedName = fileName.substring(0, i);
                            }
                            final String outputName = FilenameUtils.concat(filePath.getParent(), stripedName);
                            // A language subfolder inside the output folder is created before
                            // extraction.
                            final File outputDir = new File(outputName, config.getLanguage());
                            FileUtils.forceMkdir(outputDir);
                            // Extraction is refused when any entry would land outside outputName.
                            // The IOException is logged by the catch below and the zip is not
                            // deleted.
                            if (!entriesStayInside(filePath, outputName)) {
                                throw new IOException("Archive entry outside of target folder: " + uri);
                            }
                            final ZipFile zipFile = new ZipFile(filePath);
                            zipFile.extractAll(outputName);
                            // The zip is deleted only after extractAll returns.
                            FileUtils.deleteQuietly(filePath);
                            // Only an archive whose URI contains Events reloads the festival event
                            // files and the today list.
                            if (uri.contains("Events")) {
                                FestivalEvents.getInstance().loadEventFiles();
                                todayAdapter.load();
                            }
                        }
                    }
                    catch (final Exception e) {
                        AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                    }
                    finally {
                        if (resource instanceof Closeable) {
                            IOUtils.closeQuietly((Closeable) resource);
                        }
                    }
                }
            };
            // Receives every completed-download broadcast, and the id query above picks out the
            // matching row.
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadReceiver = receiver;
        }
        catch (final Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // Stored before any loading starts, because the loaders' refresh and applyResponse put
        // their spinner on this item.
        todayItem = menu.findItem(R.id.menuActionTodayId);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menuActionSearchId).getActionView();
        final ComponentName cn = getComponentName();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        // Restricts the search field to date and time input.
        searchView.setInputType(InputType.TYPE_CLASS_DATETIME);

        // Receive initial data from intent
        final GCalListResponse response = (GCalListResponse) getIntent().getSerializableExtra(gcalRsDaysKey);
        final EventListAdapter adapter = (EventListAdapter) listAdapter;
        if (response == null || response.getGCalDays() == null) {
            adapter.load();
        }
        else {
            adapter.refresh();
            adapter.applyResponse(response);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            }
            catch (final Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            }
        }

        // Empties the id, main id, name and icon collections held by the festival events
        // singleton.
        final FestivalEvents festivalEvents = FestivalEvents.getInstance();

        festivalEvents.eventIds.clear();
        festivalEvents.mainEventIds.clear();
        festivalEvents.eventNames.clear();
        festivalEvents.eventIcons.clear();

        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(final int position, final long id) {
        // A switch happens only when no primary place exists or the picked name differs from it.
        // onResume re-selects the primary index, so picking the current place again does nothing
        // and returns false.
        final PlaceAvatar item = (PlaceAvatar) navigationAdapter.getItem(position);
        final IMyPlace primaryPlace = PlaceStore.getInstance().getPrimaryPlace();
        final String name = item.placeName;
        if (primaryPlace == null || !primaryPlace.getName().equals(name)) {
            return selectPlace(name);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The SearchView handles its own input, and returning true consumes the click.
            case R.id.menuActionSearchId:
                return true;

            case R.id.menuActionNewPlaceId:
                final Intent newPlaceIntent = new Intent(this, MyPlaceActivity.class);
                newPlaceIntent.putExtra(ekadasiKey, Boolean.TRUE);
                startActivity(newPlaceIntent);
                return true;

            case R.id.menuActionVedaBaseId:
                try {
                    // Any failure to open the link, such as no app able to view it, is swallowed.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(config.getString(R.string.urlBhaktivedantaVedaBase)));
                    startActivity(intent);
                }
                catch (final Exception ignore) {
                }
                return true;

            case R.id.menuActionVedicTimeId:
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(config.getString(R.string.urlVedictimeHome)));
                    startActivity(intent);
                }
                catch (final Exception ignore) {
                }
                return true;

            case R.id.menuActionTextsUpdates:
                downloadTexts();
                return true;

            case R.id.menuActionPicsUpdates:
                downloadKrishnaPics();
                return true;

            case R.id.menuActionAppSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.menuActionAboutAppId:
                startActivity(new Intent(this, AboutAppWebActivity.class));
                return true;

            case R.id.menuActionAboutCalendarId:
                startActivity(new Intent(this, AboutCalendarWebActivity.class));
                return true;

            case R.id.menuActionAboutEkadasiId:
                startActivity(new Intent(this, AboutEkadasiWebActivity.class));
                return true;

            case R.id.menuActionAboutPanchangaId:
                startActivity(new Intent(this, AboutPanchangWebActivity.class));
                return true;

            case R.id.menuActionAboutJyotishId:
                startActivity(new Intent(this, AboutJyotishWebActivity.class));
                return true;

            case R.id.menuActionAboutSadeSatiId:
                startActivity(new Intent(this, AboutSadeSatiWebActivity.class));
                return true;

            case R.id.menuActionExportId:
                // Export needs storage and then calendar permission. If storage is missing,
                // request code 100 asks for it. If storage is held but calendar is not, code 110
                // asks for calendar. With both held, the export screen opens at once.
                final String[] permissions;
                final int requestCode;
                if (!ActivityUtils.hasPermissions(this, STORAGE_PERMISSIONS)) {
                    permissions = STORAGE_PERMISSIONS;
                    requestCode = 100;
                }
                else if (ActivityUtils.hasPermissions(this, CALENDAR_PERMISSIONS)) {
                    startActivity(new Intent(this, GCalExpActivity.class));
                    return true;
                }
                else {
                    permissions = CALENDAR_PERMISSIONS;
                    requestCode = 110;
                }
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return true;

            case R.id.menuActionTodayId:
                // Reloads the current date's data, and TodayListAdapter then scrolls to today.
                todayItem = item;
                todayAdapter.load();
                return true;

            case R.id.menuActionAllEventsId:
                startActivity(new Intent(this, CelebrationsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the first visible row in MonthCalendar.day. EventListAdapter scrolls to the
        // current day only when that value is -1 or the list was empty.
        final int firstVisibleItem = getListView().getFirstVisiblePosition();
        final MonthCalendar monthCalendar = MonthCalendar.getInstance();
        monthCalendar.day = firstVisibleItem;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Each code matches its request call: 10 for texts, 20 for pictures, 100 for storage
        // before export, 110 for calendar before export. An action resumes only when its
        // permission is granted.
        switch (requestCode) {
            case 10:
                if (allPermissionsGranted(grantResults)) {
                    // OK go on...
                    downloadTexts();
                }
                break;

            case 20:
                if (allPermissionsGranted(grantResults)) {
                    // OK go on...
                    downloadKrishnaPics();
                }
                break;

            case 100:
                if (allPermissionsGranted(grantResults)) {
                    // Go on and check calendar ...
                    if (ActivityUtils.hasPermissions(this, CALENDAR_PERMISSIONS)) {
                        // OK go on...
                        startActivity(new Intent(this, GCalExpActivity.class));
                    }
                    else {
                        // Request calendar permission
                        ActivityCompat.requestPermissions(this, CALENDAR_PERMISSIONS, 110);
                    }
                }
                break;

            case 110:
                if (allPermissionsGranted(grantResults)) {
                    // OK go on...
                    startActivity(new Intent(this, GCalExpActivity.class));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The primary place becomes the calendar place. Year and month are filled only while
            // they are zero, so a month chosen earlier survives a resume. Calendar.MONTH counts
            // from 0, so January gives 1.
            final MonthCalendar monthCalendar = MonthCalendar.getInstance();
            final IMyPlace primaryPlace = PlaceStore.getInstance().getPrimaryPlace();
            if (primaryPlace != null) {
                monthCalendar.place = primaryPlace;
                final Calendar currentCal = monthCalendar.place.getCalendarNow(0);
                final int nowMonth = 1 + currentCal.get(Calendar.MONTH);
                final int nowYear = currentCal.get(Calendar.YEAR);
                if (monthCalendar.year == 0) {
                    monthCalendar.year = nowYear;
                }
                if (monthCalendar.month == 0) {
                    monthCalendar.month = nowMonth;
                }
            }

            final FestivalEvents festivalEvents = FestivalEvents.getInstance();
            festivalEvents.onAttach();
            // The place drop-down is rebuilt and redrawn, then set to the primary place's index.
            navigationAdapter.reload();
            navigationAdapter.notifyDataSetChanged();
            final int index = PlaceStore.getInstance().getPrimaryIndex();
            actionBar.setSelectedNavigationItem(index);
            // The static loader stays null if onCreate failed before assigning it.
            if (listAdapter != null) {
                listAdapter.load();
            }
        }
        catch (final Exception ex) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
        }
    }

    /**
     * Loader for the month selected in MonthCalendar, used for the first fill and on every resume.
     */
    final class EventListAdapter extends AbstractCalendarLoader {

        private EventListAdapter(final CalendarAdapter adapter) {
            super(adapter, false);
        }

        @Override
        public void refresh() {
            super.refresh();
            if (todayItem != null) {
                todayItem.setActionView(R.layout.action_progressbar);
                todayItem.expandActionView();
            }
        }

        @Override
        public void applyResponse(final GCalListResponse response) {
            // Emptiness is checked before super fills the list, so the very first fill counts as
            // empty.
            final boolean wasEmpty = host.days.isEmpty();
            super.applyResponse(response);
            if (todayItem != null) {
                todayItem.collapseActionView();
                todayItem.setActionView(null);
            }
            final int day = MonthCalendar.getInstance().day;
            host.notifyDataSetChanged();
            // Scrolls to the current day when the saved day is -1 or the list was empty
            // beforehand. Otherwise the scroll position is left alone.
            if (day == -1 || wasEmpty) {
                final int currentDayIndex = getCurrentDayIndex();
                setSelection(currentDayIndex);
            }
        }

        @Override
        public IGCalendar getCalendar() {
            return MonthCalendar.getInstance().getSelected();
        }
    }

    /**
     * Loader used after a place change. It reports no current day, and after loading it keeps the
     * list at its first visible row.
     */
    final class PlaceListAdapter extends AbstractCalendarLoader {

        private PlaceListAdapter(final CalendarAdapter adapter) {
            super(adapter, false);
        }

        @Override
        public IGCalendar getCalendar() {
            return MonthCalendar.getInstance().getSelected();
        }

        @Override
        public boolean hasCurrentDay() {
            return false;
        }

        @Override
        public void refresh() {
            super.refresh();
            todayItem.setActionView(R.layout.action_progressbar);
            todayItem.expandActionView();
        }

        @Override
        protected void applyResponse(final GCalListResponse rs) {
            super.applyResponse(rs);
            // The spinner is cleared and the list redrawn only when todayItem exists. Selecting
            // the first visible row again keeps the scroll position after the redraw.
            if (todayItem != null) {
                todayItem.collapseActionView();
                todayItem.setActionView(null);
                host.notifyDataSetChanged();
                final int firstVisibleItem = getListView().getFirstVisiblePosition();
                setSelection(firstVisibleItem);
            }
        }
    }

    /**
     * Loader for the current calendar from MonthCalendar, which scrolls to the current day after
     * each fill.
     */
    final class TodayListAdapter extends AbstractCalendarLoader {

        private TodayListAdapter(final CalendarAdapter adapter) {
            super(adapter, false);
        }

        @Override
        public IGCalendar getCalendar() {
            return MonthCalendar.getInstance().getCurrent();
        }

        @Override
        public void refresh() {
            super.refresh();
            todayItem.setActionView(R.layout.action_progressbar);
            todayItem.expandActionView();
        }

        @Override
        protected void applyResponse(final GCalListResponse rs) {
            super.applyResponse(rs);
            if (todayItem != null) {
                todayItem.collapseActionView();
                todayItem.setActionView(null);
                host.notifyDataSetChanged();
                final int currentDayIndex = getCurrentDayIndex();
                setSelection(currentDayIndex);
            }
        }

        @Override
        public IGCalendar getCalendar(final int year, final int month) {
            final IMyPlace myPlace = host.myPlace;
            final Calendar nowCal = myPlace.getCalendarNow(0);
            final int nowYear = nowCal.get(Calendar.YEAR);
            return MonthCalendar.getCalendarFor(nowYear, month, myPlace);
        }
    }
}
