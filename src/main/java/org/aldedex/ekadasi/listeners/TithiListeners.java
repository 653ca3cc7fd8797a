/*
 * Builds click listeners that open the tithi info screen with the tithi name and a krishna flag.
 * An instance holds an activity and two empty SparseArrays of listeners, a primary and a secondary
 * one, for callers to fill.
 */
package org.aldedex.ekadasi.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.story.TithiInfoWebActivity;

public final class TithiListeners
{
    public static View.OnClickListener createTithiListener(Activity activity, String tithi, Boolean krishna)
    {
        return new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                Intent intent = new Intent(activity, TithiInfoWebActivity.class);
                // krishna is a Boolean object, so this call resolves to the Serializable overload.
                // A null flag therefore reaches the receiving screen as an absent value, not
                // false.
                intent.putExtra(IntentKeys.krishnaKey, krishna);
                intent.putExtra(IntentKeys.tithiKey, tithi);
                activity.startActivity(intent);
            }
        };
    }
    public final SparseArray<View.OnClickListener> listeners = new SparseArray<View.OnClickListener>();
    public final SparseArray<View.OnClickListener> secondaryListeners = new SparseArray<View.OnClickListener>();
    public final Activity activity;

    public TithiListeners(Activity activity)
    {
        this.activity = activity;
    }
}
