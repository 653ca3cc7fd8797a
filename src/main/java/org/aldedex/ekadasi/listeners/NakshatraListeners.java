/*
 * Builds click listeners that open the nakshatra info screen with the nakshatra name in the
 * intent. An instance holds an activity and an empty SparseArray of listeners, which nothing shown
 * here fills.
 */
package org.aldedex.ekadasi.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import org.aldedex.ekadasi.story.NakshatraInfoWebActivity;

public final class NakshatraListeners
{
    public static View.OnClickListener createNakshatraListener(final Activity activity, final String nakshatra)
    {
        return new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                Intent intent = new Intent(activity, NakshatraInfoWebActivity.class);
                // The key is the literal "Nakshatra" rather than an IntentKeys constant, so the
                // receiving screen must read that exact string.
                intent.putExtra("Nakshatra", nakshatra);
                activity.startActivity(intent);
            }
        };
    }
    public final Activity activity;




    public NakshatraListeners(Activity activity)
    {
        this.activity = activity;
    }
    
    public final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

}
