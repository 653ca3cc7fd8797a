/*
 * Builds click listeners for a calendar day. Depending on a flag, a listener opens either the
 * week-day info screen with the day's week value, or the day details page for that day at the
 * primary place. getListener hands listeners out and keeps one week-day listener per week day id
 * in the listeners array.
 */
package org.aldedex.ekadasi.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.details.GCalDetailsWebActivity;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.story.VaarInfoWebActivity;

public final class VaarListeners
{
    public static View.OnClickListener createDayListener(final Activity activity, final IGCalDay day, final boolean showWeekDay)
    {
        return new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                Intent intent;
                // showWeekDay picks the target screen once, when the listener is built.
                if (showWeekDay)
                {
                    intent = new Intent(activity, VaarInfoWebActivity.class);
                    intent.putExtra(IntentKeys.gcalDayWeekKey, day.getDayWeek());
                } else
                {
                    // The primary place is looked up when the click happens. A change of primary
                    // place after the listener was built is therefore picked up.
                    IMyPlace place = PlaceStore.getInstance().getPrimaryPlace();
                    intent = new Intent(activity, GCalDetailsWebActivity.class);
                    intent.putExtra(IntentKeys.gcalPlaceKey, place);
                    intent.putExtra(IntentKeys.gcalDayKey, day);
                }
                activity.startActivity(intent);
            }
        };
    }
    
    
    public final SparseArray<View.OnClickListener> listeners = new SparseArray<>();
    private final Activity activity;

    public VaarListeners(Activity activity)
    {
        this.activity = activity;
    }

    // Only week-day listeners are cached, keyed by the week day id.
    public final View.OnClickListener getListener(IGCalDay day, boolean cache) {
        // The byte id is widened to an int key for the SparseArray.
        byte dayWeekId = day.getDayWeekId();
        // The cache flag also serves as showWeekDay below. Cached listeners therefore always open
        // week-day info, and uncached ones open the day details page.
        View.OnClickListener listener = cache ? listeners.get(dayWeekId) : null;
        if (listener != null) {
            return listener;
        } else {
            // Days with the same week day id share the first cached listener. That listener
            // carries the first day's getDayWeek value, which is the same for days on that
            // weekday.
            listener = createDayListener(activity, day, cache);
            if (cache) {
                listeners.put(dayWeekId, listener);
            }

            return listener;
        }
    }
}
