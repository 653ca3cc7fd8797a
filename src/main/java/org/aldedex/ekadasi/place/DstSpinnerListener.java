package org.aldedex.ekadasi.place;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.aldedex.ekadasi.R;

/**
 * A listener which is invoked on period spinner selection. It is used to update the
 * values in the matching day spinner.
 */
final class DstSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final MyPlaceActivity activity;

    DstSpinnerListener(final MyPlaceActivity activity) {
        this.activity = activity;
    }

    /**
     * Shared by both period spinners. A user change replaces the list in the matching day spinner.
     */
    @Override
    public final void onItemSelected(final AdapterView<?> spinner,
                                     final View item,
                                     final int position,
                                     final long id) {
        // Skip the pending selection events counted by the activity.
        if (activity.pendingSelectionEvents > 0) {
            // Each expected selection event consumes one count and leaves the day spinner alone.
            activity.pendingSelectionEvents--;
            return;
        }

        final Resources resources = activity.getResources();
        String[] days = null;
        // Position 0 loads week names and position 1 loads day names. Any other position leaves
        // the day spinner unchanged.
        if (position == 0) {
            days = resources.getStringArray(R.array.locDstWeeks);
        } else if (1 == position) {
            days = resources.getStringArray(R.array.locDstDays);
        }
        if (days == null) {
            return;
        }

        // Week or day names are selected based on the period type. Those strings are
        // used to populate Spinner fields for days.
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(activity,
                        android.R.layout.simple_spinner_item, days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter resets the day spinner, so the previously chosen day is lost. Events from
        // any other spinner are ignored.
        if (spinner.equals(activity.fromPeriodSpinner)) {
            activity.fromDaySpinner.setAdapter(adapter);
        } else if (spinner.equals(activity.toPeriodSpinner)) {
            activity.toDaySpinner.setAdapter(adapter);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> spinner) {
        // Do nothing.
    }
}
