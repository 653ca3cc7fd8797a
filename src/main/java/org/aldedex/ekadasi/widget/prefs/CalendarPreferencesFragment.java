/*
 * Shows each place from PlaceStore as a check box so the widget can be bound to one calendar
 * location. onCreate builds one box per place with an icon, a time zone and coordinate summary,
 * and the place name in its extras; the saved widgetActivePlaces_ set decides which box starts
 * checked. Each click unchecks every other box and commits the remaining selection, and onPause
 * cancels the widget alarms through BaseAlarmReceiver.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalendar;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.adapter.PlaceAvatar;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.BaseAlarmReceiver;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class CalendarPreferencesFragment
    extends PreferenceFragment
{
    /**
     * Built in onCreate; read for the saved selection, written by the click handler and passed to
     * the alarm cancel in onPause.
     */
    private WidgetPreferences widgetPrefs;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_calendars);

        widgetPrefs = new WidgetPreferences(WidgetConfigurationActivity.preferencesOwner);

        Set<String> activePlaces = widgetPrefs.getStringSet("widgetActivePlaces_", null); //$NON-NLS-1$

        // A missing set is treated like an empty one, which lets the primary place be checked
        // below.
        if (activePlaces == null)
        {
            activePlaces = Collections.emptySet();
        }

        Activity activity = getActivity();

        PlaceStore ps = PlaceStore.getInstance();
        // Copying into a TreeSet orders the boxes by the places' natural ordering and drops any
        // places that compare equal.
        TreeSet<IMyPlace> places = new TreeSet<>(ps.getPlaces());

        if (!places.isEmpty())
        {
            int sdkVersion = Build.VERSION.SDK_INT;

            for (IMyPlace p : places)
            {
                String id = p.getName();
                boolean isPrimary = p.isPrimary();

                IGCalendar calendar = MonthCalendar.getCalendarNow(p);

                CheckBoxPreference prefCheckbox = new CheckBoxPreference(activity);

                // Letter icons on newer platforms, a fixed drawable otherwise
                Drawable prefIcon;
                // Only above Jelly Bean (API 16) is a letter icon built, from the first character
                // of the place name on a colour chosen by PlaceAvatar.
                if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN)
                {
                    int color = PlaceAvatar.getColor(id);
                    prefIcon = IconBuilder.getInstance().createIcon(id.substring(0, 1), color, Locale.getDefault());
                }
                else
                {
                    prefIcon = getResources().getDrawable(R.drawable.romashka);
                }
                prefCheckbox.setIcon(prefIcon);
                prefCheckbox.setTitle(id);

                final StringBuilder sb = new StringBuilder(255);
                sb.append(p.getTimeZoneID());

                // The DST part is added only when a calendar with at least one day exists; for
                // example a DST value of 1 gives " (+01:00)", so the summary reads like
                // "Asia/Kolkata (+01:00)" with latitude and longitude on the next line.
                if ((calendar != null) && (calendar.getDays().size() > 0))
                {
                    IGCalDay nowDay = GCalDayUtils.findDay(p.getCalendarNow(0), calendar.getDays());
                    sb.append(" (+0"); //$NON-NLS-1$
                    sb.append(nowDay.getDst());
                    sb.append(":00)"); //$NON-NLS-1$
                }

                sb.append('\n');
                sb.append(p.getLatitude());
                sb.append(", "); //$NON-NLS-1$
                sb.append(p.getLongitude());

                prefCheckbox.setSummary(sb.toString());

                Bundle extras = prefCheckbox.getExtras();
                // This extra is what collectCheckedPlaces reads back to turn a checked box into a
                // place name.
                extras.putString("gcalPlaceId", id); //$NON-NLS-1$

                // With no saved selection only the primary place starts checked; otherwise each
                // place whose name is in the saved set does.
                if ((activePlaces.isEmpty() && isPrimary) || activePlaces.contains(id))
                {
                    prefCheckbox.setChecked(true);
                }
                else
                {
                    prefCheckbox.setChecked(false);
                }

                getPreferenceScreen().addPreference(prefCheckbox);
            }
        }
    }

    @Override
    public final void onPause()
    {
        // The widget's alarms are cancelled before the superclass pause. The widget update that
        // follows schedules them again for the selection committed by the click handler.
        BaseAlarmReceiver.cancelAllAlarms(widgetPrefs);

        super.onPause();
    }

    /**
     * Walks the top-level preferences of the screen and returns the place names of the checked
     * boxes, an empty set when none is checked. When checkBoxes is non-null every check box,
     * checked or not, is also appended to it, so one pass serves both uses in the click handler.
     */
    private HashSet<String> collectCheckedPlaces(final List<CheckBoxPreference> checkBoxes)
    {
        final PreferenceScreen screen = getPreferenceScreen();
        final int count = screen.getPreferenceCount();

        final HashSet<String> result = new HashSet<>();

        for (int i = 0; i < count; i++)
        {
            final Preference pref = screen.getPreference(i);

            if (pref instanceof CheckBoxPreference)
            {
                CheckBoxPreference chPref = (CheckBoxPreference)pref;
                if (checkBoxes != null) { checkBoxes.add(chPref); }

                if (chPref.isChecked())
                {
                    final Bundle prefExtras = chPref.getExtras();
                    final String place = prefExtras.getString("gcalPlaceId"); //$NON-NLS-1$

                    result.add(place);
                }
            }
        }

        return result;
    }

    @Override
    public final boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference)
    {
        // The clicked box has already toggled, so every other box is unchecked to keep at most one
        // place selected. Example: with A checked, a click on C leaves only C checked and stores
        // {C}; a click on the checked A stores an empty set, which onCreate later reads as
        // "primary place".
        List<CheckBoxPreference> checkBoxes = new ArrayList<>(8);
        collectCheckedPlaces(checkBoxes);

        for (CheckBoxPreference chBox : checkBoxes)
        {
            if (!chBox.equals(preference))
            {
                chBox.setChecked(false);
            }
        }

        Set<String> selList = collectCheckedPlaces(null);
        // commit() writes to storage synchronously before returning, unlike apply().
        widgetPrefs.edit().putStringSet("widgetActivePlaces_", selList).commit(); //$NON-NLS-1$

        // Returning true marks the click as handled, so the superclass handler is not called.
        return true;
    }
}
