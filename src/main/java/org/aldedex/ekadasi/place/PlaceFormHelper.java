package org.aldedex.ekadasi.place;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.valvirio.api.EDstMonth;
import org.valvirio.api.EDstPeriod;
import org.valvirio.api.EDstWeek;
import org.aldedex.api.IMyTimeZone;
import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.MyEventActivity;

/**
 * Static helpers that fill and read the place form. Each R.array.locTimezones entry is
 * comma-separated: field 0 is the name shown in the spinner, field 1 the time zone, field 2 the
 * offset key matched in selectTimeZone, and field 3 a DST string.
 */
public final class PlaceFormHelper implements Permissions {

    /**
     * Copies time zone fields from the resource entry at the spinner's selected position onto the
     * place. The place must be a MyPlaceEntity. A position outside the array leaves the place
     * unchanged. The entry needs at least two fields, or four when isUsingDst is true.
     */
    public static void applyTimeZoneToPlace(final Activity activity, final IMyPlace place,
                                            final boolean isUsingDst) {
        final String[] timezones = activity.getResources().getStringArray(R.array.locTimezones);
        // Used as a position into the same resource array that filled the spinner.
        final Integer selectedTimezoneIdx = ActivityUtils.findViewAs(activity, Integer.class,
                R.id.idLocSpinnerTz);

        if (timezones != null && timezones.length > 0) {
            for (int i = 0; i < timezones.length; i++) {
                if (i == selectedTimezoneIdx.intValue()) {
                    final String[] splitted = timezones[i].split(",");
                    if (splitted != null && splitted.length > 0) {
                        final MyPlaceEntity customPlace = (MyPlaceEntity) place;
                        customPlace.setTimeZoneID(splitted[0].trim());
                        if (isUsingDst) {
                            // This resource DST string is replaced later by the form-built one
                            // when the DST box is checked.
                            customPlace.setDst(splitted[3].trim());
                        }
                        customPlace.setTimeZone(splitted[1].trim());
                    }
                    break;
                }
            }
        }
    }

    /**
     * There is no null check here, so the layout must contain the DST checkbox.
     */
    public static void clearDstCheckBox(final Activity activity) {
        final CheckBox dstBox = (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
        dstBox.setChecked(false);
    }

    /**
     * defaultValueIdx is a zero-based position, so callers pass a month id minus 1. An empty month
     * array leaves the spinner untouched.
     */
    private static void fillDstMonthSpinner(final MyPlaceActivity activity,
                                            final int spinnerId,
                                            final int defaultValueIdx) {
        final String[] dstMonths = activity.getResources().getStringArray(R.array.locDstMonths);
        if (dstMonths != null && dstMonths.length > 0) {
            final ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                            dstMonths);
            final Spinner sp = (Spinner) activity.findViewById(spinnerId);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapter);
            sp.setSelection(defaultValueIdx);
        }
    }

    /**
     * Fills the time zone spinner with field 0 of each entry and checks the DST box. An entry made
     * only of commas splits to an empty array and is skipped, which shifts later spinner positions
     * against the array indexes that applyTimeZoneToPlace reads.
     */
    public static void populateTimeZoneSpinner(final BaseActivity activity) {
        final String[] timezones = activity.getResources().getStringArray(R.array.locTimezones);
        if (timezones != null && timezones.length != 0) {

            final List<String> names = new ArrayList<String>(timezones.length);
            for (int i = 0; i < timezones.length; i++) {
                final String[] splitted = timezones[i].split(",");
                if (splitted != null && splitted.length > 0) {
                    names.add(splitted[0]);
                }
            }

            // Set spinner contents according to mapped time zones.
            if (names.size() > 0) {
                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                                names);
                final Spinner sp = (Spinner) activity.findViewById(R.id.idLocSpinnerTz);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The default position 15, set next, needs at least 16 names.
                sp.setAdapter(adapter);
                // Index 15 is the default selection.
                sp.setSelection(15);

                // By default, DST flag is enabled (set to be true).
                final CheckBox dstBox =
                        (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
                if (dstBox != null) {
                    dstBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Selects a time zone that best matches with offset value. If no time zone or no
     * time zone ID is given, just fills the time zone spinner with default values that
     * can be selected by the user.
     *
     * @param activity a {@link BaseActivity}.
     * @param timeZone a time zone, or {@code null} if one is not available.
     */
    public static void selectTimeZone(final BaseActivity activity,
                                      final IMyTimeZone timeZone) {

        // A null time zone, or one whose ID meets the condition below, gets the default list and
        // selection instead of an offset match.
        if (timeZone == null ||
                org.apache.commons.lang3.StringUtils.isEmpty(timeZone.getTimeZoneID())) {
            populateTimeZoneSpinner(activity);
        } else {
            final String[] timezones = activity.getResources().getStringArray(R.array.locTimezones);
            if (timezones == null || timezones.length == 0) {
                return;
            } else {
                int timeOffset = timeZone.getRawOffset();

                // For MyEventActivity the DST offset is added to the raw offset.
                if (activity instanceof MyEventActivity) {
                    timeOffset += timeZone.getDstOffset();
                }

                // Integer division truncates toward zero. For example, 19830 becomes 330 and is
                // looked up as the string "330" in field 2.
                timeOffset = timeOffset / 60;

                // Kept when no entry's field 2 matches the key.
                int selectionIdx = 15;

                // Set spinner contents according to mapped time zones.
                final List<String> names = new ArrayList<String>(timezones.length);
                final String lookupKey = String.valueOf(timeOffset);
                for (int i = 0; i < timezones.length; i++) {
                    final String[] splitted = timezones[i].split(",");
                    // Entries with fewer than three fields are left out of names, but selectionIdx
                    // stays an array index. The two agree only while every entry has three or more
                    // fields.
                    if (splitted != null && splitted.length >= 3) {
                        // The loop does not stop at a match, so if several entries match, the last
                        // one is selected.
                        if (lookupKey.equals(splitted[2])) {
                            selectionIdx = i;
                        }
                        names.add(splitted[0]);
                    }
                }
                if (names.size() > 0) {
                    final ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                                    names);
                    final Spinner sp = (Spinner) activity.findViewById(R.id.idLocSpinnerTz);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp.setAdapter(adapter);
                    sp.setSelection(selectionIdx);

                    // By default, DST flag is enabled (set to be true).
                    final CheckBox dstBox =
                            (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
                    if (dstBox != null) {
                        dstBox.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Preset from March to October. Month positions are ids minus 1, while the period and week ids
     * are passed as positions directly. Those ids must therefore equal positions in locDstPeriods
     * and locDstWeeks.
     */
    public static void setMarchOctoberDstDefaults(final MyPlaceActivity activity) {
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstFromMonth, (EDstMonth.march.getId() - 1));
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstToMonth, (EDstMonth.october.getId() - 1));
        // "Week of the month" values for both fields.
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstFromPeriod, EDstPeriod.week.getId());
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstToPeriod, EDstPeriod.week.getId());
        // Last week for both "from" and "to" fields.
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstFromDay, EDstWeek.zeroLast.getId());
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstToDay, EDstWeek.zeroLast.getId());
        // By default, DST flag is enabled (set to be true).
        final CheckBox dstBox = (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
        dstBox.setChecked(true);
    }

    /**
     * Same contract as fillDstMonthSpinner, for the period spinner, which offers week-based or
     * day-of-month periods.
     */
    private static void fillDstPeriodSpinner(final MyPlaceActivity activity,
                                             final int spinnerId,
                                             final int defaultValueIdx) {
        final String[] dstPeriods = activity.getResources().getStringArray(R.array.locDstPeriods);
        if (dstPeriods != null && dstPeriods.length > 0) {
            final ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(activity,
                            android.R.layout.simple_spinner_item, dstPeriods);
            final Spinner sp = (Spinner) activity.findViewById(spinnerId);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapter);
            sp.setSelection(defaultValueIdx);
        }
    }

    /**
     * Preset from March to November, second week to first week. It uses the same id-to-position
     * rules as setMarchOctoberDstDefaults.
     */
    public static void setMarchNovemberDstDefaults(final MyPlaceActivity activity) {
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstFromMonth, (EDstMonth.march.getId() - 1));
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstToMonth, (EDstMonth.november.getId() - 1));
        // "Week of the month" values for both fields.
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstFromPeriod, EDstPeriod.week.getId());
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstToPeriod, EDstPeriod.week.getId());
        // Second and first week for "from" and "to" fields, respectively.
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstFromDay, EDstWeek.second.getId());
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstToDay, EDstWeek.first.getId());
        // By default, DST flag is enabled (set to be true).
        final CheckBox dstBox = (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
        dstBox.setChecked(true);
    }

    /**
     * Same contract as fillDstMonthSpinner, for the week values that the day spinner starts with.
     */
    private static void fillDstWeekSpinner(final MyPlaceActivity activity,
                                           final int spinnerId,
                                           final int defaultValueIdx) {
        final String[] dstWeeks = activity.getResources().getStringArray(R.array.locDstWeeks);
        if (dstWeeks != null && dstWeeks.length > 0) {
            final ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(activity,
                            android.R.layout.simple_spinner_item, dstWeeks);
            final Spinner sp = (Spinner) activity.findViewById(spinnerId);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapter);
            sp.setSelection(defaultValueIdx);
        }
    }

    /**
     * Here the from-month is later than the to-month, so the range runs across the year end.
     */
    public static void setNovemberFebruaryDstDefaults(final MyPlaceActivity activity) {
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstFromMonth, (EDstMonth.november.getId() - 1));
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstToMonth, (EDstMonth.february.getId() - 1));
        // "Week of the month" values for both fields.
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstFromPeriod, EDstPeriod.week.getId());
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstToPeriod, EDstPeriod.week.getId());
        // First and third week for "from" and "to" fields, respectively.
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstFromDay, EDstWeek.first.getId());
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstToDay, EDstWeek.third.getId());
        // By default, DST flag is enabled (set to be true).
        final CheckBox dstBox = (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
        dstBox.setChecked(true);
    }

    /**
     * October to April, also crossing the year end, with the first week on both sides.
     */
    public static void setOctoberAprilDstDefaults(final MyPlaceActivity activity) {
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstFromMonth, (EDstMonth.october.getId() - 1));
        fillDstMonthSpinner(activity, R.id.idLocSpinnerDstToMonth, (EDstMonth.april.getId() - 1));
        // "Week of the month" values for both fields.
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstFromPeriod, EDstPeriod.week.getId());
        fillDstPeriodSpinner(activity, R.id.idLocSpinnerDstToPeriod, EDstPeriod.week.getId());
        // First week for both "from" and "to" fields.
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstFromDay, EDstWeek.first.getId());
        fillDstWeekSpinner(activity, R.id.idLocSpinnerDstToDay, EDstWeek.first.getId());
        // By default, DST flag is enabled (set to be true).
        final CheckBox dstBox = (CheckBox) activity.findViewById(R.id.idLocCheckBoxDST);
        dstBox.setChecked(true);
    }

    /**
     * Builds a new entity from the form and stores it. Name, latitude and longitude must be
     * non-null because they are trimmed. With the DST box unchecked, no DST string is set.
     */
    public static void savePlaceFromForm(final MyPlaceActivity activity) {
        final String name = ActivityUtils.findViewAs(activity, String.class,
                R.id.idLocName);
        final String latitude = ActivityUtils.findViewAs(activity, String.class,
                R.id.idLocLatitude);
        final String longitude = ActivityUtils.findViewAs(activity, String.class,
                R.id.idLocLongitude);
        final Boolean isTimeZoneDst = ActivityUtils.findViewAs(activity, Boolean.class,
                R.id.idLocCheckBoxDST);
        final Boolean isDefaultOne = ActivityUtils.findViewAs(activity, Boolean.class,
                R.id.idLocIsDefaultOne);

        final MyPlaceEntity place = new MyPlaceEntity(name.trim(),
                latitude.trim(), longitude.trim());
        // This must run before the DST block below, so that a checked box ends with the form-built
        // DST string rather than the resource one.
        applyTimeZoneToPlace(activity, place,
                isTimeZoneDst.booleanValue());
        place.setPrimary(isDefaultOne);

        // Add DST string if the DST flag is set to true.
        if (isTimeZoneDst.booleanValue()) {
            // Adds 1 to turn the zero-based spinner position into a one-based month number.
            final Integer startMonth =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstFromMonth) + 1;
            final Integer startPeriod =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstFromPeriod);
            final Integer startPeriodValue =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstFromDay);

            final Integer endMonth =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstToMonth) + 1;
            final Integer endPeriod =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstToPeriod);
            final Integer endPeriodValue =
                    ActivityUtils.findViewAs(activity, Integer.class, R.id.idLocSpinnerDstToDay);

            // 1 for "week" period type, 0 for "monthday" one.
            final int startPeriodForSave;
            // Period position 0 is "week", the same choice that makes DstSpinnerListener load week
            // names. Any other position is saved as "monthday".
            if (startPeriod.intValue() == 0) {
                startPeriodForSave = 1;
            } else {
                startPeriodForSave = 0;
            }

            // 1 for "week" period type, 0 for "monthday" one.
            final int endPeriodForSave;
            if (endPeriod.intValue() == 0) {
                endPeriodForSave = 1;
            } else {
                endPeriodForSave = 0;
            }

            // For a week period, a value of 0 becomes 5, standing for the last week.
            int startDay = 5;
            if (startPeriodValue.intValue() != 0) {
                startDay = startPeriodValue.intValue();
            } //else, it is set to be 5 (last) or current days in month.

            int endDay = 5;
            if (endPeriodValue.intValue() != 0) {
                endDay = endPeriodValue.intValue();
            } //else, it is set to be 5 (last) or current days in month.

            final MonthCalendar cal = MonthCalendar.getInstance();
            final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // For the "monthday" period, 0 stands for the last day of the month.
            if (startPeriodForSave == 0 && startPeriodValue.intValue() == 0) {
                // Uses the current year, so a February end date depends on when the place is
                // saved: 28 or 29.
                final int daysInMonth = cal.getDaysInMonth(currentYear, startMonth.intValue());
                startDay = daysInMonth;
            }

            // Same comments are applicable to endPeriod.
            if (endPeriodForSave == 0 && endPeriodValue.intValue() == 0) {
                final int daysInMonth = cal.getDaysInMonth(currentYear, endMonth.intValue());
                endDay = daysInMonth;
            }

            // Format a DST string, e.g. "4x0x1x0x10x0x31x0".
            final StringBuilder dstStr = new StringBuilder(16);
            // Format is month x flag x day x 0 x month x flag x day x 0, where the written flag is
            // 0 for week and 1 for monthday. For example, March last week to October last week
            // gives "3x0x5x0x10x0x5x0".
            dstStr.append(startMonth).append("x").append((startPeriodForSave != 0) ? "0x" : "1x").
                    append(startDay).append("x0x").append(endMonth).append("x").
                    append((endPeriodForSave != 0) ? "0x" : "1x").append(endDay).append("x0");
            place.setDst(dstStr.toString());
        }

        // Clear month calendar caches, since the schedule may change
        // after a place is inserted or updated.
        MonthCalendar.getInstance().clearCaches();
        // Save place on a file system.
        PlaceStore.getInstance().savePlace(place);
    }
}
