/*
 * Lists the Ekadasi calendar for a month or year typed into the system search, for the user's
 * primary place. onCreate sets up the pull-refresh list and keeps the primary place with its
 * current date and year. It also wires item clicks and a context menu. onResume then starts one
 * SearchTask for an ACTION_SEARCH intent with a non-blank query. The task shows a spinner, builds
 * the calendar from the query in getCalendar, and on response retitles the screen with the place
 * name and first date.
 */
package org.aldedex.ekadasi.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import org.valvirio.GCalManager;
import org.valvirio.api.IGCalendar;
import org.aldedex.api.Permissions;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.api.util.HashUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.PullRefreshListActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.adapter.AbstractCalendarLoader;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.adapter.GCalListResponse;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;

public final class SearchEkadasiActivity extends PullRefreshListActivity implements Permissions {
    /**
     * Current date of the primary place and its year, both left unset when there is no primary
     * place. year is the default for month-only queries.
     */
    Calendar   calendar;
    int        year;
    /**
     * Non-null once a search has started, so onResume does not start a second one for the same
     * intent.
     */
    SearchTask searchTask;
    IMyPlace   place;

    @Override
    protected final void onCreate (Bundle savedInstance) {
        super.setupList(savedInstance, R.layout.activity_find_ekadasi);
        try {
            place = PlaceStore.getInstance().getPrimaryPlace();
            if ( place != null ) {
                calendar = place.getCalendarNow(0);
                year = calendar.get(Calendar.YEAR);
            }

            final CalendarAdapter adapter = getEventAdapter();
            setSelection(1);

            ListView listView = pullRefreshList.getRefreshableView();
            registerForContextMenu(listView);
            listView.setOnItemClickListener(ActivityUtils.createItemClickListener(this, adapter));
        } catch (Exception ex) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
        }
    }

    @Override
    protected final void onResume () {
        super.onResume();

        Intent currentIntent = getIntent();
        // Searches only run with a primary place, which also guarantees that calendar is set when
        // getCalendar reads it.
        if ( searchTask == null && place != null && Intent.ACTION_SEARCH.equals(currentIntent.getAction()) ) {
            String query = currentIntent.getStringExtra(SearchManager.QUERY);
            if ( query != null && query.trim().length() != 0 ) {

                searchTask = new SearchTask(getEventAdapter());
                searchTask.query = query.trim();
                searchTask.load();
            }
        }
    }

    /**
     * convert "79" to "1979"
     **/
    final int toFullYear (int year) {
        // Trace: 5 gives this.year, 26 gives 2026, 79 gives 1979, and 1998 stays 1998. Zero and
        // negative numbers also give this.year.
        return year <= 12 ? this.year : year <= 36 ? 2000 + year : year <= 99 ? 1900 + year : year;
    }

    final class SearchTask extends AbstractCalendarLoader {
        String           query;
        private ProgressDialog progressDialog;

        SearchTask (CalendarAdapter adapter) {
            super(adapter, true);
        }

        @Override
        public final void refresh () {
            // The cancellable spinner is created here and dismissed in applyResponse, so refresh
            // must run before a response is applied.
            progressDialog = new ProgressDialog(SearchEkadasiActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(AldedexApplication.getInstance().getLocaleResources().getString(R.string.event_wait_calculation));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.refresh();
        }

        @Override
        public final void applyResponse (GCalListResponse response) {
            super.applyResponse(response);
            if ( response != null ) {
                // The title uses the first day's date, so a non-null response is expected to hold
                // at least one day.
                final String date = response.getGCalDays().get(0).getDate();
                setTitle(String.format("%s: %s", place.getName(), date));
                setSelection(1);
            }

            if ( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        @Override
        public final IGCalendar getCalendar () {
            // A positive whole number is read as a month or a year; anything else is parsed as a
            // month and year pair.
            final Integer yearNumber = NumberUtils.parseNullableInt(query);
            if ( yearNumber == null || yearNumber <= 0 ) {
                final SearchEkadasiActivity activity = SearchEkadasiActivity.this;
                final String text = query;
                int month = activity.calendar.get(Calendar.MONTH) + 1;
                int searchYear = activity.calendar.get(Calendar.YEAR);
                int parsedMonth = 0;
                // A leading '+' is added before a letter or digit, so the first token also starts
                // with a character for substring(1) to drop. The query is trimmed and non-blank,
                // so charAt(0) exists.
                String prefixed = Character.isLetterOrDigit(text.charAt(0)) ? "+" + text : text;
                String[] tokens = HashUtils.splitOnLastSeparator(new ArrayList<String>(4), prefixed);
                // With fewer than two tokens, the current month and year stay.
                if ( tokens.length > 1 ) {
                    // Each token starts with the separator before it ("+3", " 2026", "/26"): that
                    // character is dropped before parsing.
                    final Integer second = NumberUtils.parseNullableInt(tokens[1].substring(1));
                    final Integer first = NumberUtils.parseNullableInt(tokens[0].substring(1));
                    int parsedYear;
                    if ( second != null ) {
                        // A value from -12 to 12 is a month, taken by its absolute value. The
                        // second value is kept as the year either way, but a first value outside
                        // that range replaces it, and a first-value month overrides a second-value
                        // one. Trace with tokens "+3" and "/26": 26 is the year, 3 the month, and
                        // toFullYear gives March 2026.
                        if ( second <= 12 && second >= -12 ) {
                            parsedMonth = Math.abs(second);
                        }
                        parsedYear = second;
                    } else {
                        parsedYear = 0;
                    }
                    if ( first != null ) {
                        if ( first <= 12 && first >= -12 ) {
                            parsedMonth = Math.abs(first);
                        } else {
                            parsedYear = Math.abs(first);
                        }
                    }
                    if ( parsedYear != 0 ) {
                        searchYear = parsedYear;
                    }
                    if ( parsedMonth != 0 ) {
                        month = parsedMonth;
                    }
                }
                return MonthCalendar.getInstance().getMonthCalendar(activity.toFullYear(searchYear), month);
            } else {
                final MonthCalendar monthCalendar = MonthCalendar.getInstance();
                // For example, "7" shows July of this.year and "98" shows 1998 from January.
                int fullYear = toFullYear(yearNumber);
                // 1 to 12 are shown as that month of the current year. A larger number is a year,
                // the current one too, and is shown from its January through GCalManager.
                if ( yearNumber > 12 ) {
                    return GCalManager.getInstance().getMonthCalendar(monthCalendar.place, fullYear, 1, 31);
                } else {
                    return monthCalendar.getMonthCalendar(year, yearNumber);
                }
            }
        }
    }
}
