/*
 * Exports the fasting, paraṇa and festival days of the selected month, or of that month's whole
 * year, either into a device calendar through CalendarContract or into a CSV file in an "Exported"
 * directory. onCreate fills a spinner with the targets from CalendarManager.getCalendars, adds a
 * file target, and wires the export button. The button reads the option spinners into an
 * EventStyle and, for a calendar target, asks whether to delete old events first, then starts an
 * ExportTask. The task prepares a progress dialog and the CSV buffer on the UI thread, turns each
 * day into ContentValues on a worker thread, and reports the outcome with a toast.
 */
package org.aldedex.ekadasi.export;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import au.com.bytecode.opencsv.CSV;
import au.com.bytecode.opencsv.CSVRuntimeException;
import au.com.bytecode.opencsv.CSVWriteProc;
import au.com.bytecode.opencsv.CSVWriter;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IGCalendar;
import org.aldedex.api.CommonConstants;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.BaseEkadasiActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;

/**
 * The spinner listener sets selectedTarget and the button handler reads it, so the fields below
 * carry state from one callback to the next.
 */
public final class GCalExpActivity extends BaseEkadasiActivity
{

    private String exportTitle;
    /**
     * These are fallbacks for when nothing is selected; otherwise the first day of the selected
     * calendar replaces them, and the month stays 1-based as IGCalDay reports it.
     */
    private int month = 7;
    private int year = 2015;
    AppPreferences settings;
    private IMyPlace place;
    private Spinner calendarSpinner;
    Button exportButton;
    /**
     * Set only when the spinner reports a selection; the button stays disabled until then, so the
     * click handler never sees it null.
     */
    CalendarManager.CalendarRecord selectedTarget;
    CalendarManager.EventStyle exportOptions;
    /**
     * Can be null, in which case the spinner offers no file target.
     */
    private File exportDir;

    /** Called when the activity is first created. */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_gcal);

        MonthCalendar master = MonthCalendar.getInstance();
        // ExportTask reads the same MonthCalendar singleton again, so the place and selection used
        // here match what gets exported.
        place = master.place;

        Resources resources = getResources();
        settings = new AppPreferences();
        exportDir = AldedexApplication.getInstance().getAppDirectories().getSubDirectory("Exported", true);

        IGCalendar selected = master.getSelected();

        if (selected != null) {
            // Only the first day is used to fix the month and year of the title and of the
            // calendar lookup.
            IGCalDay day = selected.getDays().get(0);
            month = day.getMonth();
            year = day.getYear();
        }

        // With month 3 this gives "<title>: <place> YYYY-03"; the text after the colon later
        // becomes the CSV file name.
        exportTitle = String.format(Locale.US, "%s: %s %02d-%02d",
            resources.getString(R.string.menuActionExportTitle),
            place.getName(), year, month);

        exportButton = (Button) findViewById(R.id.idExpButton);
        calendarSpinner = (Spinner) findViewById(R.id.idExpToCalendars);
        // It is enabled only from onItemSelected, so an empty spinner leaves export unavailable.
        exportButton.setEnabled(false);

        setTitle(exportTitle);

        final Resources res = getResources();
        // Device calendars for this place and year; the file target is appended to this same
        // collection below.
        Collection<CalendarManager.CalendarRecord> calRecords = CalendarManager.getCalendars(this, place, year);

        if (exportDir != null) {
            // Keeps the part after the title prefix, and getName drops anything up to a path
            // separator, so a slash in the place name cannot put the file outside exportDir.
            String baseName = exportTitle.split(":")[1].trim();
            String fname = org.apache.commons.io.FilenameUtils.getName(baseName);
            CalendarManager.CalendarRecord fileCal = new CalendarManager.CalendarRecord(res.getString(R.string.expToFileTitle),
                new File(exportDir, fname + ".csv"));

            ((TextView) ActivityUtils.findView(this, R.id.idExpMiscDetailsDesc))
                .setText(res.getString(R.string.expMiscDetailsDesc) + fileCal.file.getAbsolutePath());
            // Added last, so the file target is the final spinner entry.
            calRecords.add(fileCal);
        }

        if (calRecords.size() > 0) {
            ArrayAdapter<CalendarManager.CalendarRecord> adapter =
                new ArrayAdapter(this, android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The items are added in one addAll before setAdapter, so the spinner sees the full
            // list when it is attached.
            adapter.setNotifyOnChange(false);
            adapter.addAll(calRecords);
            calendarSpinner.setAdapter(adapter);
            calendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The item is read back from the adapter, so its position matches what addAll
                    // inserted.
                    selectedTarget = (CalendarManager.CalendarRecord) parent.getAdapter().getItem(pos);
                    exportButton.setEnabled(true);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw spinner positions are handed on unchanged; EventStyle decides what
                    // each index means.
                    int periodChoice = ((Spinner) ActivityUtils.findView(GCalExpActivity.this, R.id.idExpInTimePeriod)).getSelectedItemPosition();
                    int alarmMethod = ((Spinner) ActivityUtils.findView(GCalExpActivity.this, R.id.idExpAlarmMethod)).getSelectedItemPosition();
                    int alarmBefore = ((Spinner) ActivityUtils.findView(GCalExpActivity.this, R.id.idExpAlarmBefore)).getSelectedItemPosition();
                    Boolean colorEvents = ActivityUtils.findViewAs(GCalExpActivity.this, Boolean.class, R.id.idExpColorEvents);
                    Boolean fastingOnly = ActivityUtils.findViewAs(GCalExpActivity.this, Boolean.class, R.id.idExpEventsToFast);

                    exportOptions = new CalendarManager.EventStyle(periodChoice, colorEvents, alarmMethod, fastingOnly, alarmBefore);

                    // A record with an id is a device calendar; only then is there existing
                    // content that could be cleared first.
                    if (selectedTarget.hasId()) {
                        Resources res = getResources();
                        AlertDialog.Builder builder = new AlertDialog.Builder(GCalExpActivity.this);

                        builder.setMessage(res.getText(R.string.dlgEmptyCalendar));
                        builder.setTitle(selectedTarget.name);
                        // Yes means delete the calendar's events before inserting; the dialog is
                        // dismissed before the task starts so it does not stay on screen behind
                        // the progress dialog.
                        builder.setPositiveButton(res.getText(R.string.deleteItYes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                try {
                                    new ExportTask(selectedTarget, exportOptions, true).execute();
                                } catch (Exception e) {
                                    // Only errors thrown while creating or starting the task end
                                    // up here; failures inside the export are logged by runExport.
                                    AldedexApplication.getInstance().getErrorReporter().logError(GCalExpActivity.this, e);
                                }
                            }
                        });
                        // No exports on top of the events already in the calendar.
                        builder.setNegativeButton(res.getText(R.string.deleteItNo), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                try {
                                    new ExportTask(selectedTarget, exportOptions, false).execute();
                                } catch (Exception e) {
                                    AldedexApplication.getInstance().getErrorReporter().logError(GCalExpActivity.this, e);
                                }
                            }
                        });

                        AlertDialog dialog = builder.create();

                        dialog.show();

                    } else {
                        // File targets skip the dialog, because CsvExport deletes the old file
                        // anyway.
                        new ExportTask(selectedTarget, exportOptions, false).execute();
                    }
                }
            });
        } else {
            // No targets at all, so the button stays disabled for the life of the activity.
            exportButton.setEnabled(false);
        }
    }

    /**
     * Collects CSV rows in memory for one export; runExport writes them all in one pass after
     * every day has been processed.
     */
    final class CsvExport
    {
        final List<String[]> rows;
        final File file;
        final CSV csvWriter;
        final CalendarManager.CalendarRecord target;

        CsvExport(CalendarManager.CalendarRecord target)
        {
            rows = new ArrayList<>();
            file = target.file;
            // The old file is removed up front, so a run that fails before the write leaves no
            // stale export behind; the delete result is not checked.
            file.delete();
            // Comma-separated, double-quoted fields in UTF-8, so festival names with commas or
            // non-Latin letters stay intact.
            csvWriter = CSV.separator(',').quote('"').charset("UTF-8").create();
            // Every row that exportDays adds must keep these thirteen columns in this order.
            rows.add(new String[]{"Subject", "Start Date", "Start Time", "End Date", "End Time",
                "All Day Event", "Reminder On/Off", "Reminder Date", "Reminder Time", "Meeting Organizer",
                "Description", "Location", "Private"});
            this.target = target;
        }
    }

    /**
     * The constructor runs on the UI thread from a click handler, onPreExecute runs next, then
     * doInBackground on a worker thread, then onPostExecute back on the UI thread.
     */
    final class ExportTask extends AsyncTask
    {
        private final CalendarManager.EventStyle options;
        private final boolean deleteFirst;
        private final IGCalendar calendar;

        /**
         * The selected calendar and place are captured when the task is built, so a later change
         * of selection does not affect a run already started.
         */
        private final MonthCalendar calendarStore = MonthCalendar.getInstance();
        private final CalendarManager.CalendarRecord target;
        private final CalendarManager exporter;
        private final IMyPlace place;

        private ProgressDialog progressDialog;
        /**
         * Created in onPreExecute only for targets without an id; it stays null for device
         * calendars, and exportDays then adds no CSV rows.
         */
        private CsvExport csvExport;
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes the worker's
         * writes visible there.
         */
        private boolean exportSucceeded;

        private ExportTask(CalendarManager.CalendarRecord rec, CalendarManager.EventStyle style, boolean delete1st) {
            calendar = calendarStore.getSelected();
            place = calendarStore.place;
            target = rec;
            options = style;
            // Created here so that onPreExecute can set its message and show it before the worker
            // starts.
            progressDialog = new ProgressDialog(GCalExpActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            deleteFirst = delete1st;
            exporter = new CalendarManager(target, place, GCalExpActivity.this);
        }

        private String runExport()
        {
            // With no selection or no days nothing is exported and exportSucceeded stays false, so
            // the user gets the error toast.
            if (calendar != null && !calendar.getDays().isEmpty()) {
                try {
                    if (deleteFirst) {
                        // Runs before any insert, so the events inserted in this run are not
                        // deleted again.
                        CalendarManager.deleteEvents(GCalExpActivity.this, exporter);
                    }
                    // Whole-year mode: months 1 to 12 of the year of the selected calendar's first
                    // day, each computed for the same place and exported in order.
                    if (options.isFirst) {
                        IGCalDay d = calendar.getDays().get(0);
                        int year = d.getYear();
                        for (int m = 1; m <= 12; ++m) {
                            exportDays(exporter, csvExport, MonthCalendar.getCalendarFor(year, m, place).getDays());
                        }
                    } else {
                        exportDays(exporter, csvExport, calendar.getDays());
                    }
                    if (csvExport != null) {
                        final CsvExport csv = csvExport;
                        // The write happens only after every day has been turned into a row, so a
                        // failure in exportDays leaves the file unwritten.
                        csv.csvWriter.write(csv.file, new CSVWriteProc() {
                            @Override
                            public void process(CSVWriter aCsvWriter) {
                                try {
                                    // The rows are written before close, and checkError is read
                                    // after close, so errors from flushing are caught too.
                                    aCsvWriter.writeAll(csv.rows);
                                    aCsvWriter.close();
                                    // The writer keeps its write errors to itself until asked.
                                    if (aCsvWriter.checkError()) {
                                        throw new IOException(csv.file + " not written");
                                    }
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    // Wrapping in an unchecked exception lets a write failure
                                    // escape the callback and reach the outer catch.
                                    throw new CSVRuntimeException(e);
                                }
                            }
                        });


                    }
                    // A failed CSV write reaches the catch below and leaves this flag false.
                    exportSucceeded = true;
                } catch (Exception e) {
                    // A failure anywhere above is logged without crashing the worker; the result
                    // is the error toast.
                    AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                }
            }
            // The return value is ignored; the outcome is carried by exportSucceeded.
            return null;
        }

        /**
         * Turns each day into event values, inserts them into the calendar or adds them as CSV
         * rows, and works out start and end times from the kind of day.
         */
        private void exportDays(CalendarManager exporter, CsvExport csv, List<IGCalDay> days) {
            for (int i = 0, n2 = days.size(); i < n2; ++i) {
                IGCalDay dayData = days.get(i);
                // Caturmasya and masa events are merged in, and they replace the day's festival
                // list only when the merged list is non-empty; this changes the shared day
                // objects.
                List<String> caturmasyaFestData = CaturmasyaUtils.caturmasyaFestivals(dayData, settings);
                List<String> f = MasaNames.withMasaEvents(dayData, caturmasyaFestData);

                if (f != null && f.size() > 0) {
                    dayData.setFestivals(f);
                }

                // The following day is needed for the end of a fast with a festival; the last day
                // in the list has none.
                final IGCalDay nextDay = (i + 1 < n2) ? days.get(i + 1) : null;
                final List<String> myfest = dayData.getFestivals();
                final IGCalSunrise sunrise = dayData.getSunrise();
                // getCalendar supplies a Calendar for this place, but the date and time are set
                // explicitly below.
                Calendar calendar = exporter.place.getCalendar(dayData);
                // Defaults: sunrise to sunset; each branch below overrides what it needs.
                String st = sunrise.getTimeHM();
                String et = dayData.getSunsetHM();
                String paname = null;
                String fastName = null;
                boolean allDay = false;
                boolean hasEventDuration = false;
                boolean isParnaDay = false;
                // Fasting events get a reminder and pass this as the colour flag
                boolean isFastDay = false;

                if (dayData.isFasting()) {
                    String ft = dayData.getFastingName();

                    // A fast with a festival starts at arunodaya and runs until the paraṇa on the
                    // next day, so it is the only case where hasEventDuration is true.
                    if (EkadasiFestivals.isFastingWithFestival(dayData)) {
                        int festId = EkadasiFestivals.festivalResource(ft);

                        fastName = exporter.resources.getString(R.string.fastingFor) +
                            exporter.resources.getString(festId) + " " +
                            exporter.resources.getString(R.string.Ekadasi);
                        hasEventDuration = true;
                        st = dayData.getArunodayaHM();
                    } else {
                        int timerule = -1;

                        // The fasting name text is mapped to a rule number; any text not listed
                        // keeps -1.
                        switch (ft) {
                        case "Fast today":
                            timerule = 0;
                            break;
                        case "till noon":
                            timerule = 1;
                            break;
                        case "till midnight":
                            timerule = 2;
                            break;
                        case "till dusk":
                            timerule = 3;
                            break;
                        case "till sunset":
                            timerule = 4;
                            break;
                        case "till sunrise":
                            timerule = 5;
                            break;
                        case "till moonrise":
                            timerule = 6;
                            break;
                        case "till moonset":
                            timerule = 7;
                            break;
                        }

                        String endTime;

                        // Rules 0 and 2 and any unknown text fall to the default, and 3 and 4 both
                        // end at sunset; for example "till noon" gives rule 1 and ends at
                        // getNoonHM.
                        switch (timerule) {
                        case 1:
                            endTime = dayData.getNoonHM();
                            break;
                        case 3:
                        case 4:
                            endTime = dayData.getSunsetHM();
                            break;
                        case 5:
                            endTime = dayData.getSunrise().getTimeHM();
                            break;
                        case 6:
                            endTime = dayData.getMoonRiseHM();
                            // No moonrise that day gives no end time, which turns the event into
                            // an all-day one.
                            if ("N/A".equals(endTime)) {
                                endTime = null;
                            }
                            break;
                        case 7:
                            endTime = dayData.getMoonSetHM();
                            if ("N/A".equals(endTime)) {
                                endTime = null;
                            }
                            break;
                        default:
                            endTime = null;
                            break;
                        }

                        // A day with no usable end time becomes an all-day event, and the start
                        // and end times stay as text for the CSV columns.
                        if (endTime == null) {
                            // All-day event
                            allDay = true;
                        } else {
                            et = endTime;
                        }
                    }

                    isFastDay = true;
                } else if (EkadasiFestivals.isParanaDay(dayData)) {
                    isParnaDay = true;
                    // Prefers the paraṇa window; with only a "paraṇa after" time the event starts
                    // then and still ends at sunset.
                    if (dayData.getParanaFrom() != null) {
                        st = dayData.getParanaFrom();
                        et = dayData.getParanaTo();
                        paname = exporter.resources.getString(R.string.expParanaTitle);
                    } else if (dayData.getParanaAfter() != null) {
                        st = dayData.getParanaAfter();
                        paname = exporter.resources.getString(R.string.expParanaTitle);
                    }
                } else {
                    // Festival-only days run from sunrise to noon.
                    et = dayData.getNoonHM();
                }

                ContentValues vals = null;

                // No event when options.visible is set and the day is neither a fast nor a paraṇa
                // day, nor when the day has no fast, no paraṇa and no festivals; for example, with
                // visible set, a plain festival day is skipped.
                if (!(options.visible && !dayData.isFasting() && !isParnaDay
                        || !hasEventDuration && !isFastDay && !isParnaDay && !dayData.hasFestivals())) {
                    vals = new ContentValues();

                    // calendar_id and eventTimezone come from the exporter's account, not from the
                    // selected record directly.
                    vals.put("calendar_id", exporter.account.id);
                    vals.put("eventLocation", exporter.place.getName());

                    // Events are marked free, so they do not block the user's time.
                    vals.put("availability", CalendarContract.Events.AVAILABILITY_FREE);
                    vals.put("eventTimezone", exporter.account.timeZone);

                    // Title and colour priority: named fast, then paraṇa, then main festival, then
                    // first listed festival; a fast's colour depends on whether its sunrise falls
                    // in the dark fortnight.
                    if (fastName != null) {
                        exporter.setEventColor(vals, options,
                            sunrise.isPaksaKrsna() ? R.color.Indigo : R.color.BlueViolet, false);
                        vals.put("title", fastName);
                    } else if (paname != null) {
                        exporter.setEventColor(vals, options, R.color.LightSeaGreen, false);
                        vals.put("title", paname);
                    } else {
                        // A day with no main event and a null festival list gets no title.
                        if (exporter.festData.hasMainEvent(myfest)) {
                            exporter.setEventColor(vals, options, R.color.DeepPink, isFastDay);
                            String name = exporter.festData.findMainEvent(myfest);
                            vals.put("title", exporter.festData.getEventName(name));
                        } else if (myfest != null) {
                            boolean vaisnava = FestivalEvents.isDisappearance(myfest);
                            exporter.setEventColor(vals, options, vaisnava ? R.color.gcal5 : R.color.DeepSkyBlue, isFastDay);
                            vals.put("title", exporter.festData.getEventName(myfest.get(0)));
                        }
                    }

                    StringBuilder holyMemo = new StringBuilder(250);

                    // The paraṇa text comes first, then each festival name on its own line.
                    if (paname != null) {
                        holyMemo.append(exporter.resources.getString(R.string.expParanaDesc));
                    }
                    if (myfest != null) {
                        if (myfest.size() > 0) {
                            for (String hday : myfest) {
                                if (holyMemo.length() > 0) {
                                    holyMemo.append('\n');
                                }
                                holyMemo.append(exporter.festData.getEventName(hday));
                            }
                        }
                    }

                    vals.put("description", holyMemo.toString());
                    // The all-day flag is stored as one of two constants, and the CSV row compares
                    // against the second one to print True.
                    vals.put("allDay", allDay ? CalendarManager.SECOND_VALUE : CalendarManager.FIRST_VALUE);

                    // Calendar months are zero-based, so month 7 from the day becomes index 6.
                    int month = dayData.getMonth() - 1;
                    int day = dayData.getDay();
                    int year = dayData.getYear();
                    // Times are "HH:MM" text; "06:12" gives hour 6 and minute 12.
                    String[] parts = st.split(":");

                    calendar.set(year, month, day, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    vals.put("dtstart", calendar.getTimeInMillis());

                    if (hasEventDuration) {
                        if (nextDay != null) {
                            // The end comes from the next day's paraṇa start, or its paraṇa-after
                            // time when there is no paraṇa window.
                            calendar = exporter.place.getCalendar(nextDay);
                            String endStamp = nextDay.getParanaFrom();

                            if (endStamp == null) {
                                endStamp = nextDay.getParanaAfter();
                            }

                            parts = endStamp.split(":");
                        } else {
                            // Get tomorrow's sunrise from now ...
                            parts = sunrise.getTimeHM().split(":");
                            calendar.add(Calendar.DATE, 1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                    } else {
                        // Other events end on the same date at et.
                        parts = et.split(":");
                        calendar.set(year, month, day, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    }

                    vals.put("dtend", calendar.getTimeInMillis());

                    // A calendar with an id gets a real insert; otherwise the times are kept as
                    // text for the CSV columns.
                    if (exporter.account.hasId()) {
                        Uri uri = exporter.resolver.insert(exporter.eventsUri, vals);

                        // Reminders go only to fast and paraṇa events, and a mode of -1 turns them
                        // off.
                        if (-1 != options.mode && (isParnaDay || isFastDay)) {
                            ContentValues values = new ContentValues();
                            // The new event's id is the last path segment of the inserted URI,
                            // which links the reminder to it.
                            String eventId = uri.getLastPathSegment();

                            values.put("method", options.mode);
                            // interval counts hours, so an interval of 2 gives 120 minutes.
                            values.put("minutes", options.interval * 60);
                            values.put("event_id", eventId);

                            exporter.resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
                        }
                    } else {
                        vals.put("GCAL_START_TIME", st);
                        vals.put("GCAL_END_TIME", et);
                    }
                }
                // Rows are added only when a CSV buffer exists and the day produced values, in the
                // header's column order.
                if (csv != null && vals != null) {
                    // The date is M/D/YYYY with no zero padding, and the same date is used for
                    // both start and end.
                    String date = dayData.getMonth() + "/" + dayData.getDay() + "/" + dayData.getYear();

                    csv.rows.add(new String[]{vals.getAsString("title"), date,
                        vals.getAsString("GCAL_START_TIME"), date,
                        vals.getAsString("GCAL_END_TIME"),
                        vals.getAsInteger("allDay") == CommonConstants.SECOND_VALUE ? "True" : "False",
                        "False", "", "",
                        csv.target.accountName,
                        vals.getAsString("description"),
                        vals.getAsString("eventLocation"), "False"});
                }
            }
        }

        /**
         * Called in a worker-thread. Don't add any UI operations here.
         */
        @Override
        protected Object doInBackground(Object[] ignore) {
            // Only runExport runs here, so every UI step stays in onPreExecute and onPostExecute.
            return runExport();
        }

        @Override
        protected void onPostExecute(Object ignore) {
            try {
                // Dismissed only while showing, to avoid dismissing a dialog that was already
                // closed.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Re-enabled here because onPreExecute disabled it, so only one export runs at a
                // time.
                exportButton.setEnabled(true);
                progressDialog = null;
                // The toast reflects exportSucceeded, which runExport sets only after the day
                // export and any file write have finished.
                Toast.makeText(GCalExpActivity.this, exportSucceeded ? R.string.toastExpOkey : R.string.toastExpError, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            LocaleResources resources = AldedexApplication.getInstance().getLocaleResources();

            // Disabled before the worker starts, so a second click cannot start a parallel export.
            exportButton.setEnabled(false);

            // Device calendars are named in the message; file targets get their CSV buffer here,
            // which also deletes the old file, and the message shows the file path.
            if (target.hasId()) {
                progressDialog.setMessage(resources.getString(R.string.dlgExpGCal) + target.name);
            } else {
                csvExport = new CsvExport(target);
                String file = csvExport.file.getAbsolutePath();
                progressDialog.setMessage(resources.getString(R.string.dlgExpGCal) + file);
            }

            // The activity title names the place and period being exported.
            progressDialog.setTitle(getTitle());

            // Shown only if not already visible, since show is called from this single place on
            // each run.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
