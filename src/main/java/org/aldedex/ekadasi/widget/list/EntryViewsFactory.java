/*
 * Supplies widget list rows. getItems delegates to EntryLoader, and createRemoteViews turns one
 * EventEntry into a RemoteViews row with a click intent, title, details line, optional icon and
 * colour marker. Display options come from WidgetPreferences built from the entry, while the
 * widget id comes from the loader's preferences. Entries that carry a source use that source's
 * place and day for the alarm intent.
 */
package org.aldedex.ekadasi.widget.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import org.valvirio.api.IGCalDay;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.widget.IntentFactory;
import org.aldedex.ekadasi.widget.WidgetSource;
import org.aldedex.ekadasi.widget.WidgetViews;
import org.aldedex.ekadasi.widget.entry.BaseEntry;
import org.aldedex.ekadasi.widget.entry.EventEntry;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class EntryViewsFactory implements WidgetSource<EventEntry>
{

    /**
     * Created once per factory; the settings it read in its constructor stay fixed for the
     * factory's lifetime.
     */
    final EntryLoader               loader;
    final LocaleResources           strings = AldedexApplication.getInstance().getLocaleResources();
    final FestivalEvents            festivals;
    final Context                   context;

    public EntryViewsFactory(Context appContext, WidgetPreferences prefs, FestivalEvents festivals) {
        this.loader  = new EntryLoader(prefs);
        this.festivals = festivals;
        this.context = appContext;
    }

    @Override
    public final RemoteViews createRemoteViews(Context context, BaseEntry entry) {

        // Only EventEntry rows are accepted; any other BaseEntry subclass, such as CopiedEntry,
        // fails this cast with ClassCastException.
        EventEntry baseEntry = (EventEntry) entry;
        int widgetId = loader.prefs.stringSetId;

        IGCalDay day = entry.day;
        BaseEntry sourceEntry = baseEntry.source;
        // An entry without a source acts as its own source.
        boolean isOriginal = (sourceEntry == null);
        if (isOriginal) {
            sourceEntry = baseEntry;
        }

        // A fasting day with a festival opens a place intent keyed by the fasting name; every
        // other day opens an alarm intent for the source entry's place and day.
        final Intent intent =
            (EkadasiFestivals.isFastingWithFestival(day)) ?
                IntentFactory.createPlaceIntent(context, day.getFastingName(), widgetId)
                : IntentFactory.createAlarmIntent(context, sourceEntry.place, sourceEntry.day, Boolean.TRUE, 0, Boolean.FALSE);

        final String pkg  = context.getPackageName();
        final RemoteViews row = new RemoteViews(pkg, R.layout.widget_eentry);
        // The display options below are read from preferences built for this entry, not from the
        // loader's preferences.
        final WidgetPreferences prefs = new WidgetPreferences(baseEntry);

        // set intent
        row.setOnClickFillInIntent(R.id.widget_eentry, intent);

        // set title
        String title = baseEntry.title;
        // A null or empty title falls back to the no_title text.
        if (title == null || title.equals("")) {
            title = this.strings.getString(R.string.no_title);
        }
        row.setTextViewText(R.id.event_entry_title, title);

        WidgetViews.applyTextSize(this.context, row, R.id.event_entry_title, R.dimen.event_entry_title, prefs);
        WidgetViews.applyTextColor(this.context, row, R.id.event_entry_title, R.attr.eventEntryTitle);

        boolean multiline = prefs.getBoolean("widgetMultilineTitle_", false);
        // The single-line flag is the inverse of the multiline option.
        row.setBoolean(R.id.event_entry_title, "setSingleLine", !multiline);

        // set details
        String details;
        String extraText = baseEntry.extraText;
        // Fasting rows show a name instead of times: the festival resource when one exists,
        // otherwise the label from DayDisplay.
        if (baseEntry.fasting) {
            String fastingName = baseEntry.day.getFastingName();
            int nameId = EkadasiFestivals.festivalResource(fastingName);
            if (nameId != 0) {
                details = strings.getString(nameId);
            } else {
                nameId = DayDisplay.getFastingLabelId(fastingName);
                details = strings.getString(nameId);
            }
        } else {
            // For example, start "06:12" and end "18:40" give "06:12 - 18:40"; with the end time
            // hidden, both the separator and the end are dropped, giving "06:12".
            String strStart = baseEntry.startTime;
            String strEnd = "";
            String strSep = " - ";
            if (prefs.getBoolean("widgetShowEndTime_", true)) {
                strEnd = baseEntry.endTime;
            } else {
                strSep =  "";
            }
            details = strStart + strSep + strEnd;
        }
        final StringBuilder text = new StringBuilder(details);
        final boolean hasExtra   = extraText != null && !extraText.isEmpty();
        final boolean extraDetails = prefs.getBoolean("widgetExtraDetails_", false);
        // Extra text is appended only when extraDetails is on and the text is non-empty. With
        // extraDetails on but no extra text, the else branch adds nothing, because it requires
        // extraDetails to be off.
        if (extraDetails && hasExtra) {
            text.append(" | ");
            text.append(extraText);
        } else {
            // With extraDetails off and both swap and parana options on, the label appended is the
            // fasting text or the parana text, depending on the day.
            if (extraDetails == false && prefs.getBoolean("widgetSwapTithi_", true)) {
                // options is active
                if (prefs.getBoolean("widgetShowParana_", true)) {
                    // parana is active
                    if (day.isFasting()) {
                        // fasting day
                        text.append(" | ");
                        text.append(this.strings.getString(R.string.gcTextFasting));
                    } else if (EkadasiFestivals.isParanaDay(day)) {
                        // parana day
                        text.append(" | ");
                        text.append(this.strings.getString(R.string.gcTextParana));
                    }
                }
            }
        }

        row.setTextViewText(R.id.event_entry_details, text);
        row.setViewVisibility(R.id.event_entry_details, View.VISIBLE);

        // set left icon image
        boolean showIcon = prefs.getBoolean("widgetShowIcon_", true);
        // When the icon is turned off or getIconRes finds no matching rule (0), the icon view is
        // hidden.
        final int iconId = showIcon ? BaseEntry.getIconRes(day, this.festivals) : 0;
        if (showIcon && (iconId != 0)) {
            row.setViewVisibility(R.id.wdgSunTitleId, View.VISIBLE);
            row.setImageViewResource(R.id.wdgSunTitleId, iconId);
        } else {
            // hide image view, but keep place in layout
            row.setViewVisibility(R.id.wdgSunTitleId, View.INVISIBLE);
        }

        WidgetViews.applyTextSize(this.context, row, R.id.event_entry_details, R.dimen.event_entry_details, prefs);
        WidgetViews.applyTextColor(this.context, row, R.id.event_entry_details, R.attr.eventEntryDetails);

        // set left background colour
        WidgetViews.applyBackgroundColor(row, R.id.event_entry_color, baseEntry.color);

        return row;
    }

    @Override
    public final List<EventEntry> getItems() {
        // Reloads calendars and rebuilds the whole list on every call.
        return loader.getEntries();
    }

    @Override
    public final Class<? extends EventEntry> getItemClass() {
        return EventEntry.class;
    }
}
