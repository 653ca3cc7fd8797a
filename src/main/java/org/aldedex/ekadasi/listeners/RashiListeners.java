/*
 * Builds click listeners that open the rashi info screen for a rashi name. An instance holds an
 * activity and an empty SparseArray of listeners for callers to fill.
 */
package org.aldedex.ekadasi.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.story.RashiInfoWebActivity;

public final class RashiListeners
{
    /**
     * Each call returns a new listener that captures these arguments.
     */
    public static View.OnClickListener createRashiListener(Activity activity, String rashi, boolean janma)
    {
        return new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                Intent intent = new Intent(activity, RashiInfoWebActivity.class);
                // Only one extra is set: the janma rashi key when janma is true, otherwise the
                // surya rashi key. The receiving screen can therefore tell which kind of rashi was
                // clicked.
                if(janma)
                   intent.putExtra(IntentKeys.janmaRashiKey, rashi); 
                else
                    intent.putExtra(IntentKeys.suryaRashiKey, rashi); 
                activity.startActivity(intent);
            }
        };
    }
    public final SparseArray<View.OnClickListener> listeners = new SparseArray<View.OnClickListener>();
    public final Activity activity;

    public RashiListeners(Activity activity)
    {
        this.activity = activity;
    }
}
