/*
 * Shows the user's own events as a table of rows sorted by EventComparator, with optional
 * astrology badges and a sade sati marker, and offers menu actions to add an event, add a
 * predefined set of sompad tithi events, or exchange events with a CSV file. onCreate works out
 * the current value stored in currentLongitude from today's calendar day, reloads the event store
 * and draws the table through showEvents, which calls addEventRow once per event plus one blank
 * row. The exchange menu item first checks storage permissions, then shows a dialog whose buttons
 * start an ExchangeTask. That task runs CsvEventFile writing or reading off the UI thread, merges
 * imported events into the store and redraws the table on the UI thread.
 */
package org.aldedex.ekadasi.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVRuntimeException;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileExistsException;
import org.valvirio.GCalManager;
import org.valvirio.almanac.Nakshatra;
import org.valvirio.almanac.Rasi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.MyChandra;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.BaseEkadasiActivity;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.FestivalImages;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventActivity;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;

import swisseph.u;

/**
 * Lists the user's own events and exports them to or imports them from a CSV file.
 */
public final class CelebrationsActivity extends BaseEkadasiActivity {

    /**
     * One shared comparator instance; it holds no state, so every call to showEvents can reuse it.
     */
    private static final EventComparator    eventOrder  = new EventComparator();

    /**
     * Read by addEventRow to choose the row layout and whether astrology badges and sade sati
     * markers are drawn.
     */
    AppPreferences                          settings;
    MyEventStore                            eventStore;

    /**
     * Primary place, fetched once in onCreate and used to pick today's calendar; the sompad action
     * looks up its own copy.
     */
    IMyPlace                                place;

    /**
     * Today's entry from the month calendar; it is only set when that month has at least as many
     * days as today's day number.
     */
    IGCalDay                                calendarDay;

    /**
     * Stays 0.0 when onCreate could not find today's calendar day, and addEventRow treats 0.0 as
     * "no value", skipping the sade sati check.
     */
    double                                  currentLongitude;

    /**
     * Number of event rows last drawn, not counting the trailing blank row; onResume compares it
     * with the store size to decide whether to redraw.
     */
    int                                     eventCount     = 0;

    /**
     * Cleared by showEvents once any event uuid contains "sompad_tithi", which keeps the
     * add-sompad menu item hidden; nothing here sets it back to true.
     */
    boolean                                 showAddSompad   = true;

    /**
     * Inflating with a null parent is why the lint warning is suppressed; the row gets its layout
     * parameters when tableLayout.addView attaches it at the end.
     */
    @SuppressLint("InflateParams")
    private void addEventRow(final IMyEvent event,
            final String name,
            TableLayout tableLayout,
            final String date) {

        LayoutInflater inflater = LayoutInflater.from(this);

        // The two row layouts differ in whether they carry the astrology image columns, so the
        // choice must match the showAstrologyInEventsList check further down that fills those
        // columns.
        int rowId = settings.showAstrologyInEventsList //
                ? R.layout.event_view_row_wa //
                : R.layout.event_view_row_na;

        TableRow eventRow = (TableRow) inflater.inflate(rowId, null);
        TextView nameColumn = (TextView) eventRow.findViewById(R.id.event_detail_col1);
        nameColumn.setText(name);

        TextView dateColumn = (TextView) eventRow.findViewById(R.id.event_detail_col2);
        dateColumn.setText(date);

        // A null event produces the plain trailing row from showEvents: just name and date text,
        // with no link, badge or images.
        if (event != null) {
            nameColumn.setTextColor(AldedexApplication.getInstance().getLocaleResources().getColor(R.color.MidnightBlue));
            Typeface typeface = nameColumn.getTypeface();
            nameColumn.setTypeface(typeface, Typeface.BOLD);
            nameColumn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Clicking the name opens CelebrationActivity with the event passed as a serializable
            // extra; any failure while starting it is logged, so the list stays open.
            nameColumn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(CelebrationsActivity.this, CelebrationActivity.class);
                        intent.putExtra(IntentKeys.serializableKey, event);
                        startActivity(intent);
                    } catch (Exception e) {
                        AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                    }
                }
            });

            ImageView imageColumnView = (ImageView) eventRow.findViewById(R.id.event_detail_badge);
            // The badge is drawn with empty text, a black 2-pixel border and the event's own
            // colour, so it works only as a colour marker.
            imageColumnView.setImageDrawable(IconBuilder.builder().beginConfig().color(Color.BLACK).withBorder(2).endConfig()
                    .render("", event.getColor(), null));
            imageColumnView.setVisibility(View.VISIBLE);

            if (settings.showAstrologyInEventsList) {
                byte suryaRasi = event.getSuryaRashi();
                // A non-zero sun rashi wins; the nakshatra image fills the same view only when the
                // rashi is zero.
                if (suryaRasi != 0) {
                    FestivalImages.setRasiImageByKindIn(this, //
                            Rasi.getRasiName(suryaRasi), //
                            0, //
                            false, //
                            (ImageView) eventRow.findViewById(R.id.event_detail_surya_rashi) //
                    );
                } else {

                    byte naks = event.getNakshatra();
                    String parentEventUuid = event.getUuid();
                    // The nakshatra image is limited to events without a uuid, so predefined
                    // events such as the sompad tithis get no nakshatra badge.
                    if (naks != 0 && parentEventUuid == null) {
                        FestivalImages.setNaksatraImageView(this, //
                                Nakshatra.getNakshatraName(naks), //
                                (ImageView) eventRow.findViewById(R.id.event_detail_surya_rashi) //
                        );
                    }
                }

                // The moon data fills two separate views: the janma rashi here, drawn with the
                // flag set to true, and the lagna just below.
                MyChandra chandra = event.getChandra();
                if (chandra != null) {
                    FestivalImages.setRasiImageByKindIn(this, //
                            Rasi.getRasiName(chandra.getRashi()), //
                            0, //
                            true, //
                            (ImageView) eventRow.findViewById(R.id.event_detail_janma_rashi) //
                    );
                }

                chandra = event.getChandra();
                if (chandra != null) {
                    FestivalImages.setLagnaEventImage(this, //
                            event, //
                            null, //
                            chandra.getLagna(), //
                            (ImageView) eventRow.findViewById(R.id.event_detail_janma_lagna) //
                    );
                }
            }

            if (settings.showSadeSatiEvents) {
                ArrayList<Double> sadesati = event.getSadeSati();
                // The check needs a computed current value and a non-empty list of boundaries.
                if (0.0 != currentLongitude && sadesati != null && sadesati.size() > 0) {
                    // the list holds start/end pairs; inside a period when the first value not below lies on an odd index or matches
                    boolean showsadesaati = false;
                    // Worked example with list [10, 40, 200, 230]: a value of 25 passes 10 at
                    // index 0, stops at 40 on odd index 1 and shows the marker; 100 passes 10 and
                    // 40, then stops at 200 on even index 2 without a match and shows nothing; 5
                    // is below 10 at index 0 and leaves at once.
                    for (int i = 0, len = sadesati.size(); i < len; i++) {
                        double dx = sadesati.get(i);
                        if (i == 0 && currentLongitude < dx) {
                            break;
                        }
                        if (currentLongitude > dx) {
                            continue;
                        }
                        // An exact match on any boundary counts as inside, so 200 in the example
                        // above shows the marker even though it sits on an even index.
                        if (currentLongitude == dx || i % 2 != 0) {
                            showsadesaati = true;
                            break;
                        }
                        if (currentLongitude < dx) {
                            break;
                        }
                    }
                    if (showsadesaati) {
                        ImageView imageView = (ImageView) eventRow.findViewById(R.id.event_detail_sade_sati);
                        Glide.with(this).load(R.drawable.in_sadesati).into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                        // Tapping the marker hands the event to CelebrationActivity.openSadeSati,
                        // which works from this activity's context.
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CelebrationActivity.openSadeSati(CelebrationsActivity.this, event);
                            }
                        });
                    }
                }
            }
        }
        tableLayout.addView(eventRow);
    }

    /**
     * The positive button exports and the negative button imports; each creates a fresh
     * ExchangeTask, because an AsyncTask instance can be executed only once.
     */
    private void showExchangeDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.mine_events_exim_request));
        alert.setTitle(getString(R.string.mine_events_exim_title));
        alert.setPositiveButton(getString(R.string.mine_events_action_export), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                ExchangeTask exchangeTask = new ExchangeTask(CelebrationsActivity.this, true);
                exchangeTask.execute();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(getString(R.string.mine_events_action_import), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                ExchangeTask exchangeTask = new ExchangeTask(CelebrationsActivity.this, false);
                exchangeTask.execute();
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Rebuilds the whole table from the given set; it is called from onCreate, onResume and the
     * import task, the last through runOnUiThread because it touches views.
     */
    protected void showEvents(Set<? extends IMyEvent> events) {
        try {
            TableLayout tableLayout = (TableLayout) findViewById(R.id.gcalDetailsTableId);
            // Copying into a list lets the set be sorted without changing the caller's collection.
            ArrayList<IMyEvent> list = new ArrayList<IMyEvent>(events);
            Collections.sort(list, eventOrder);
            // Clearing before adding makes repeated calls replace the rows rather than append to
            // them.
            tableLayout.removeAllViews();
            // Recorded before the rows are added, so the count matches the list even if drawing a
            // later row throws.
            eventCount = list.size();
            for (IMyEvent event : list) {
                int[] date = event.getDate();
                // The date array is read as year, month and day; for example {2023, 5, 7, ...} is
                // shown as "2023-05-07", and Locale.US keeps the digits Western whatever the
                // device locale.
                addEventRow(event, event.getName(), tableLayout,
                        String.format(Locale.US, "%4d-%02d-%02d", date[0], date[1], date[2]));

                String uuid = event.getUuid();
                if (uuid != null && uuid.contains("sompad_tithi")) {
                    showAddSompad = false;
                }
            }
            // The blank trailing row is drawn after all events and is not counted in eventCount.
            addEventRow(null, "", tableLayout, "");
            tableLayout.requestLayout();
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcal_details);

        settings = new AppPreferences();

        eventStore = MyEventStore.getInstance();
        place = PlaceStore.getInstance().getPrimaryPlace();

        // Today's day of the month indexes the calendar's day list from zero: on the 15th, index
        // 14 is read.
        IGCalendar calendar = MonthCalendar.getInstance().getCalendarNow(place);
        Calendar calendarToday = place.getCalendarNow(0);
        int today = calendarToday.get(Calendar.DAY_OF_MONTH);

        List<IGCalDay> days = calendar.getDays();
        if (days.size() >= today) {
            calendarDay = days.get(today - 1);

            float tmz = calendarDay.getTmzNow();
            int day = calendarToday.get(Calendar.DAY_OF_MONTH);
            int month = calendarToday.get(Calendar.MONTH) + 1;
            int year = calendarToday.get(Calendar.YEAR);
            // The hour with fractional minutes, less the day's time zone offset; at 14:30 with an
            // offset of 5.5 this gives 14.5 - 5.5 = 9.0.
            double ut = calendarToday.get(Calendar.HOUR_OF_DAY) + calendarToday.get(Calendar.MINUTE) / 60.0 - tmz;
            u sunEph = new u(year, month, day, ut);
            // This is the only place currentLongitude gets a value other than its initial 0.0.
            currentLongitude = sunEph.a;
        }

        // reload the stored events and keep the previous ones if the reload lost any
        MyEventStore store = eventStore;
        // The reload is skipped when the store holds no events.
        if (!store.events.isEmpty()) {
            // The earlier entities are copied before load() so they can be compared with the set
            // the reload produces.
            Set<MyEventEntity> previousEvents = new HashSet<MyEventEntity>(store.events);
            // The loaded flag is cleared just before load() is called again.
            store.loaded = false;
            store.load();
            // Earlier entities are added back only when the reloaded set has the same size as the
            // copy; when the sizes differ the reloaded set is used as it stands.
            if (store.events.size() == previousEvents.size()) {
                for (MyEventEntity entity : previousEvents) {
                    if (!store.events.contains(entity)) {
                        store.events.add(entity);
                    }
                }
            }
        }
        // Must run after the reload above so the table shows the store's current contents.
        showEvents(eventStore.getEvents());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mine_events, menu);
        // Depends on showEvents having run first, which onCreate does before the options menu is
        // built.
        if (showAddSompad) {
            menu.findItem(R.id.menuActionAddSompad).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        // The event editor is started without extras; onResume redraws the table when the event
        // count has changed by the time this activity returns.
        case R.id.menuActionAddEvent:
            Intent intent = new Intent(this, MyEventActivity.class);
            startActivity(intent);
            return true;
        case R.id.menuActionAddSompad:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.add_sompad_tithi_desc));
            builder.setTitle(getString(R.string.add_sompad_tithi_title));

            final Resources resources = getResources();
            final IMyPlace place = PlaceStore.getInstance().getPrimaryPlace();
            builder.setPositiveButton(getString(R.string.deleteItYes), new DialogInterface.OnClickListener() {

                @SuppressWarnings({ "unchecked", "rawtypes" })
                public void onClick(DialogInterface dialog, int which) {
                    // The six resource arrays are read in parallel by index, so the paksa, tithi,
                    // masa and name arrays must be at least as long as the uuid array that drives
                    // the loop.
                    final String[] SOMPAD_TITHIS_UUID = resources.getStringArray(R.array.sompad_tithis_uuid);
                    final String[] SOMPAD_TITHIS_NAME = resources.getStringArray(R.array.sompad_tithis_name);
                    final String SOMPAD_TITHIS_TEXT = resources.getString(R.string.add_sompad_tithi_text);
                    final int[] SOMPAD_TITHIS_PAKSA = resources.getIntArray(R.array.sompad_tithis_paksa);
                    final int[] SOMPAD_TITHIS_TITHI = resources.getIntArray(R.array.sompad_tithis_tithi);
                    final int[] SOMPAD_TITHIS_MASA = resources.getIntArray(R.array.sompad_tithis_masa);

                    Calendar calendar = place.getCalendarNow(0);

                    int color = AldedexApplication.getInstance().getLocaleResources().getColor(R.color.YellowGreen);
                    // The search starts on 1 January of last year at 12:00; the array holds year,
                    // month, day, hour and minute.
                    int[] date = { calendar.get(Calendar.YEAR) - 1, 1, 1, 12, 0 };
                    Set events = eventStore.getEvents();
                    for (int ix = 0; ix < SOMPAD_TITHIS_UUID.length; ix++) {
                        IMyEvent myEvent = eventStore.create(SOMPAD_TITHIS_NAME[ix], // name
                                place, // place
                                date, // date
                                SOMPAD_TITHIS_TEXT /* text */);

                        myEvent.setPaksa((byte) SOMPAD_TITHIS_PAKSA[ix]);
                        myEvent.setTithi((byte) SOMPAD_TITHIS_TITHI[ix]);
                        myEvent.setMasa((byte) SOMPAD_TITHIS_MASA[ix]);
                        myEvent.setUuid(SOMPAD_TITHIS_UUID[ix]);
                        myEvent.setColor(color);
                        GCalManager calManager = GCalManager.getInstance();
                        // The celebration is looked up for the start year date[0]; when none is
                        // found, or it has no events, that sompad entry is skipped and not added.
                        IGCelebration celebration = calManager.getCelebration(place, myEvent, date[0], false, true, false, false, -1);

                        if (celebration != null && !celebration.getEvents().isEmpty()) {
                            IGCalEvent evt = celebration.getEvents().get(0);
                            // The event takes the date of the first celebration occurrence, with
                            // the time fixed at 12:00.
                            myEvent.fixDate(new int[] { evt.getYear(), evt.getMonth(), evt.getDay(), 12, 0 });

                            // New entries go into the set returned by getEvents.
                            events.add(myEvent);
                        }
                    }
                    // The store is saved once after the loop, not once per event, and finish()
                    // then closes the list; the added events appear the next time it is opened.
                    eventStore.markChangedAndSave();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.deleteItNo), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;
        case R.id.menuActionBakEvents:
            // Without storage permission the dialog is deferred; request code 30 links this
            // request to the matching case in onRequestPermissionsResult.
            if (ActivityUtils.hasPermissions(this, STORAGE_PERMISSIONS)) {
                showExchangeDialog();
            } else {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 30);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[],
     * int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 30: {
            // If request is cancelled, the result arrays are empty.
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                // Once storage is writable, places and events are saved again and the ephemeris
                // files are ensured before the exchange dialog opens.
                PlaceStore.getInstance().markDirtyAndSave();
                MyEventStore.getInstance().markChangedAndSave();
                Ephemeris.getInstance().ensureEphemerisFiles(true);
            }
            if (permissionGranted) {
                // Permission is granted. Continue the action or workflow in the app.
                showExchangeDialog();
            }
            break;
        }

        default:
            // Ignore all other requests.
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A change that keeps the number of events the same does not trigger a redraw here.
        Set<? extends IMyEvent> events = eventStore.getEvents();
        if (eventCount != events.size()) {
            showEvents(events);
        }
    }

    /**
     * Holds one CSV exchange file in memory: export fills rows through addEvent and then calls
     * write, while import calls read and leaves the parsing to ExchangeTask.
     */
    static protected final class CsvEventFile {

        protected final au.com.bytecode.opencsv.CSV csv;
        protected final File              file;

        protected final String[]               header;
        protected final List<String[]>         rows    = new ArrayList<String[]>();

        protected CsvEventFile(File file, final boolean writeHeader) {
            this.file = file;
            // Fields are separated by commas and quoted with double quotes, so the comma-joined
            // date column survives as a single field.
            csv = au.com.bytecode.opencsv.CSV.separator(',').quote('"').charset("UTF-8").create();
            // The twelve columns fix the row layout: ExchangeTask accepts imported rows only when
            // their length matches header.length, and reads them by the same positions.
            this.header = new String[] { "Name", "Text", "DateTime", "Color", "Masa", "Paksa", "Tithi", "Place", "Latitude", "Longitude", "TimeZoneID", "TimeZone" };
            // Only export passes true; on import the file's own first row takes index 0, and
            // ExchangeTask skips that index.
            if (writeHeader) {
                this.rows.add(header);
            }
        }

        protected final void write() throws FileNotFoundException, FileExistsException, IOException {
            
            // create backup of my_events.csv
            if(file.canRead()) {
                // The previous file is moved into a new directory named after the current time in
                // milliseconds, placed next to it and keeping the name my_events.csv, so each
                // export keeps a separate backup.
                File backupFile = new File(file.getParentFile(), String.valueOf(System.currentTimeMillis()));
                // Commons IO moveFile fails when the target already exists; that exception reaches
                // the task's catch, and nothing new is written.
                org.apache.commons.io.FileUtils.moveFile(file, new File(backupFile, "my_events.csv"));
            }
            
            csv.write(file, new au.com.bytecode.opencsv.CSVWriteProc() {

                @Override
                public void process(au.com.bytecode.opencsv.CSVWriter csv) {

                    try {
                        // The header row, when present, is written first because it was added to
                        // rows in the constructor.
                        csv.writeAll(rows);
                        csv.close();
                        // The writer keeps its write errors (a full disk, say) to itself until asked.
                        if (csv.checkError()) {
                            throw new IOException("my_events.csv not written");
                        }
                    } catch (Exception e) {
                        // Failures while writing are passed to the caller, so the task reports them.
                        throw new CSVRuntimeException(e);
                    }
                }
            });
        }

        /**
         * Only builds the row in memory; nothing reaches disk until write is called.
         */
        protected final void addEvent(IMyEvent event) {
            // Events with a uuid are skipped and not exported
            if (event.getUuid() != null) {
                return;
            }
            IMyPlace place = event.getPlace();
            int[] date = event.getDate();
            String dateText = null;
            // A null date array leaves the column null, and an empty array gives an empty string.
            if (date != null) {
                if (date.length <= 0) {
                    dateText = "";
                } else {
                    StringBuilder builder = new StringBuilder(date.length * 16);
                    // Elements are joined with commas, for example {2023, 5, 7, 12, 0} becomes
                    // "2023,5,7,12,0"; the importer splits this text on commas to get the array
                    // back.
                    for (int i = 0; i < date.length; i++) {
                        if (i > 0) {
                            builder.append(',');
                        }
                        builder.append(date[i]);
                    }
                    dateText = builder.toString();
                }
            }
            // Column order must match the header and the indexes line[0] to line[11] that
            // ExchangeTask reads on import.
            rows.add(new String[] {
                    event.getName(), //
                    event.getText(), //
                    dateText, //
                    String.valueOf(event.getColor()), //
                    String.valueOf(event.getMasa()), //
                    String.valueOf(event.getPaksa()), //
                    String.valueOf(event.getTithi()), //
                    place.getName(), //
                    place.getLatitude(), //
                    place.getLongitude(), //
                    place.getTimeZoneID(), //
                    place.getTimeZone() //
            });
        }

        /**
         * Appends every record in the file, header included, to rows, and closes the reader in the
         * finally block whether reading succeeds or fails.
         */
        protected final void read() {
            final au.com.bytecode.opencsv.CSVReadProc handler = new au.com.bytecode.opencsv.CSVReadProc() {

                @Override
                public void procRow(int rowIndex, String... line) {

                    try {
                        rows.add(line);
                    } catch (Exception e) {
                        AldedexApplication.getInstance().getErrorReporter().logError(CsvEventFile.class, e);
                    }
                }
            };

            au.com.bytecode.opencsv.CSVReader csvReader = csv.reader(file);
            try {
                while (true) {
                    String[] line = csvReader.readNext();
                    // readNext returns null at end of file, which ends the loop.
                    if (line == null) {
                        return;
                    }
                    handler.procRow(0, line);
                }
            } catch (IOException e) {
                // I/O failures are rethrown unchecked so they reach the catch in runExchange.
                throw new CSVRuntimeException(e);
            } finally {
                try {
                    csvReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Orders events without a uuid ahead of those with one; events of the same kind are ordered by
     * year, month and day with the latest first.
     */
    static protected final class EventComparator implements Comparator<Object> {

        @Override
        public final int compare(Object o1, Object o2) {
            IMyEvent e1 = (IMyEvent) o1;
            IMyEvent e2 = (IMyEvent) o2;
            
            String uuid1 = e1.getUuid();
            String uuid2 = e2.getUuid();

            // This branch runs when exactly one of the two uuids is null, and the event whose uuid
            // is null sorts first.
            if( (uuid1 == null && uuid2 != null) || uuid1 != null && uuid2 == null) {
                if(uuid1 != uuid2) {
                    return uuid2 == null ? 1 : uuid1 == null ? -1 : uuid2.compareTo(uuid1);
                }
            } else {
                int[] date2 = e2.getDate();
                int[] date1 = e1.getDate();
                // Subtracting e1's field from e2's puts later dates first: comparing 2024 with
                // 2023 gives 2023 - 2024 = -1, so the 2024 event sorts earlier.
                int ret = date2[0] - date1[0];
                if (ret == 0) {
                    ret = date2[1] - date1[1];
                    if (ret == 0) {
                        ret = date2[2] - date1[2];
                    }
                }
                return ret;
            }
            return 0;
        }
    }

    /**
     * Performs one export or import on a background thread, with a progress dialog before the work
     * and a toast after it; succeeded carries the result from doInBackground to onPostExecute.
     */
    static protected final class ExchangeTask extends AsyncTask<Void, Void, Void> {

        private final File                 exportFile;
        private final boolean              exporting;
        private final CelebrationsActivity activity;
        private boolean                    succeeded;
        private ProgressDialog             progressDialog;

        protected ExchangeTask(CelebrationsActivity activity, final boolean exporting) {

            // A missing or read-only Exported directory leaves exportFile null, so runExchange
            // does nothing and the error toast is shown.
            File destination = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Exported", true);
            if (destination != null && destination.canWrite()) {
                this.exportFile = new File(destination, "my_events.csv");
            } else {
                this.exportFile = null;
            }
            // The progress dialog needs the activity's context, so the task must be created on the
            // UI thread, as the dialog buttons do.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            this.activity = activity;
            this.exporting = exporting;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private Void runExchange() {
            // succeeded stays false here, which selects the error toast in onPostExecute.
            if (exportFile == null) {
                return null;
            }
            try {
                MyEventStore eventStore = MyEventStore.getInstance();
                final Set events = eventStore.getEvents();

                if (exporting) {
                    // With no events to export, nothing is written and succeeded stays false.
                    if (events.size() > 0) {
                        CsvEventFile csvEventFile = new CsvEventFile(exportFile, exporting);
                        for (IMyEvent event : (Set<IMyEvent>) events) {
                            csvEventFile.addEvent(event);
                        }
                        csvEventFile.write();
                        // The three-second pause runs on the background thread after the file is
                        // written, so the progress dialog stays on screen during that time.
                        Thread.sleep(3000L);
                        succeeded = true;
                    }
                } else {
                    if (exportFile.canRead()) {
                        CsvEventFile csvEventFile = new CsvEventFile(exportFile, exporting);
                        csvEventFile.read();
                        List<String[]> data = csvEventFile.rows;
                        // An empty file ends the import without setting succeeded, so the error
                        // toast follows.
                        if (data.isEmpty()) {
                            return null;
                        }
                        int headerLen = csvEventFile.header.length;
                        Set<IMyEvent> importedEvents = new HashSet<IMyEvent>();
                        PlaceStore.getInstance();
                        MyEventStore actualEventStore = MyEventStore.getInstance();
                        for (int i = 0, len = data.size(); i < len; i++) {
                            String[] line = data.get(i);
                            // Index 0 is taken as the header, and rows whose column count differs
                            // from the header are skipped without a log entry.
                            if (i == 0 || line.length != headerLen) {
                                continue;
                            }
                            // Errors in one row are logged and do not stop the rest of the import.
                            try {
                                IMyPlace tPlace = PlaceStore.createPlaceWithTimeZone(line[7] /* place */, line[8] /* latitude */, line[9] /* longitude */, line[10] /* time zone id */,
                                        line[11] /* time zone */);
                                // Undoes the join in addEvent: "2023,5,7,12,0" becomes the int
                                // array {2023, 5, 7, 12, 0}.
                                String[] sarray = org.apache.commons.lang3.StringUtils.split(line[2], ',');
                                int[] occurDate = new int[sarray.length];
                                for (int l = 0; l < sarray.length; l++) {
                                    occurDate[l] = Integer.parseInt(sarray[l]);
                                }
                                IMyEvent eventNew = MyEventStore.createWithDetails(line[0] /* name */, tPlace, occurDate, line[1] /* text */, Integer.parseInt(line[3] /* color */),
                                        Byte.parseByte(line[4] /* masa */), Byte.parseByte(line[5] /* paksa */), Byte.parseByte(line[6] /* tithi */));
                                importedEvents.add(eventNew);
                            } catch (Exception e1) {
                                AldedexApplication.getInstance().getErrorReporter().logError(this, e1);
                            }
                        }
                        if (importedEvents.size() > 0) {
                            boolean changed = false;
                            for (IMyEvent event : importedEvents) {
                                // Events already in the set are not added again, so importing the
                                // same file twice adds nothing the second time.
                                if (!events.contains(event)) {
                                    events.add(event);
                                    changed = true;
                                }
                            }
                            // The store is saved and the table redrawn only when at least one new
                            // event was added.
                            if (changed) {
                                actualEventStore.markChangedAndSave();
                                // showEvents changes views, so it is posted to the UI thread; its
                                // own errors are dropped there.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            activity.showEvents(events);
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                });
                            }
                        }
                        // A readable, non-empty file counts as success even when every row was
                        // skipped or already present.
                        succeeded = true;
                    }
                }
            } catch (Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            }
            return null;
        }

        
        @Override
        protected Void doInBackground(Void... params) {
            return runExchange();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread after doInBackground; the dialog is closed before the
                // result toast is shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                int resourceId = succeeded ? R.string.toastExpOkey : R.string.toastExpError;
                Toast.makeText(activity, resourceId, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            } finally {
                // Cleared in finally whatever happens in the try block, so the finished task no
                // longer holds the dialog.
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle(exporting ? config.getString(R.string.mine_events_action_export) : config.getString(R.string.mine_events_action_import));

            // When no export file could be set up, the message shows the action text without a
            // path.
            String exportDir = exportFile != null ? exportFile.getAbsolutePath() : "";
            progressDialog.setMessage(exporting ? config.getString(R.string.mine_events_exporting_to) + exportDir : config.getString(R.string.mine_events_importing_from) + exportDir);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
