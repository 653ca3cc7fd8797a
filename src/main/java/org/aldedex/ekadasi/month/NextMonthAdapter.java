package org.aldedex.ekadasi.month;

import android.widget.ListView;

import org.valvirio.api.IGCalendar;
import org.aldedex.ekadasi.PullRefreshListActivity;
import org.aldedex.ekadasi.adapter.AbstractCalendarLoader;
import org.aldedex.ekadasi.adapter.GCalListResponse;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;

/**
 * Loads the month after the one named in host.label into the host's event list. It never
 * marks a current day.
 */
public final class NextMonthAdapter extends AbstractCalendarLoader {

    final private PullRefreshListActivity listActivity;

    public NextMonthAdapter(final PullRefreshListActivity listActivity) {
        super(listActivity.getEventAdapter(), true);
        this.listActivity = listActivity;
    }

    @Override
    public IGCalendar getCalendar(final int year, final int month) {
        final IMyPlace place = host.myPlace;
        // Called only by the ekadasi-only view, which loads a whole year month by month, so this
        // gives the same month of the next year.
        return MonthCalendar.getInstance().getCalendarFor(year + 1, month, place);
    }

    @Override
    protected void applyResponse(final GCalListResponse response) {
        super.applyResponse(response);
        final ListView listView = listActivity.getListView();
        listActivity.getRefreshList().onRefreshComplete();
        // Selection is set after the refresh so it applies to the newly loaded rows, with row 1 at
        // the top.
        listView.setSelectionFromTop(1, 0);
    }

    @Override
    public IGCalendar getCalendar() {
        final String date = host.label;
        if (date == null) {
            return MonthCalendar.getInstance().getCurrent();
        } else {
            MonthCalendar instance = MonthCalendar.getInstance();
            // Returns null before touching the shared instance's month and year when no place is
            // set.
            if (instance.place == null) 
                return null;
                
            // step the shown month forward, wrapping into the next year
            final int[] monthYear = instance.parseMonthYear(date);
            // parseMonthYear yields year at index 0 and month at index 1. This writes into the
            // shared MonthCalendar singleton. Example: month 12, year 2023 becomes month 1, year
            // 2024.
            instance.month = monthYear[1];
            instance.year = monthYear[0];
            if (instance.month == 12) {
                instance.month = 1;
                instance.year++;
            } else {
                instance.month++;
            }
            return instance.getMonthCalendar(instance.year, instance.month);
        }
    }

    @Override
    public boolean hasCurrentDay() {
        return false;
    }

    @Override
    public void onCancel() {
        listActivity.getRefreshList().onRefreshComplete();
    }
}
