/*
 * Sends each app launch to the right screen. onCreate reads the extras set by widgets and
 * notifications. It shows a splash layout for four seconds when the preference asks for it, then
 * posts a runnable that picks the target activity. The runnable forwards the place and day extras,
 * starts the target and finishes the launcher.
 */
package org.aldedex.ekadasi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.valvirio.api.IGCalDay;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.details.GCalDetailsWebActivity;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceActivity;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash wait is 4000 ms, and only when the showMahaMantraOnStart preference is set.
        int delay = 0;
        AppPreferences pref = new AppPreferences();
        if (pref.showMahaMantraOnStart) {
            delay = 4000;
        }
        final Intent intent = getIntent();
        // These are final so the delayed runnable can read them. Any extra that is absent comes
        // back null.
        final Boolean fasting = (Boolean) intent.getSerializableExtra(IntentKeys.fastingKey);
        final String ekadasi = (String) intent.getSerializableExtra(IntentKeys.ekadasiKey);
        final Integer widgetId = (Integer) intent.getSerializableExtra(IntentKeys.widgetIdKey);
        final IGCalDay day = (IGCalDay) intent.getSerializableExtra(IntentKeys.gcalDayKey);
        final String placeName = (String) intent.getSerializableExtra(IntentKeys.gcalPlaceNameKey);
        final Boolean gcalDayDetails = (Boolean) intent.getSerializableExtra(IntentKeys.gcalDayDetailsKey);

        // Launches from widgets or notifications skip the splash delay.
        if (day != null || ekadasi != null || placeName != null) {
            delay = 0;
        }
        // The splash layout is inflated only when there is a wait; otherwise the activity sets no
        // content before it hands off.
        if (delay > 0) {
            setContentView(R.layout.activity_launcher);
        }
        // A Handler built with no arguments uses the current thread's looper, so run executes on
        // the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                // This reads the launching intent, because the local intent below is declared
                // after this line.
                final IMyPlace place = (IMyPlace) intent.getSerializableExtra(IntentKeys.gcalPlaceKey);
                PlaceStore placeStore = PlaceStore.getInstance();
                IMyPlace defPlace = placeStore.getPrimaryPlace();
                Intent intent = null;
                // Checks run in order and the first match wins: ekadasi story, explicit day
                // details, day with place, no primary place, named place, then the main screen.
                if (ekadasi != null) {
                    intent = new Intent(LauncherActivity.this, EkadasiStoryWebActivity.class);
                    intent.putExtra(IntentKeys.ekadasiKey, ekadasi);
                    intent.putExtra(IntentKeys.widgetIdKey, widgetId);
                } else if (gcalDayDetails != null && gcalDayDetails) {
                    intent = new Intent(LauncherActivity.this, GCalDetailsWebActivity.class);
                    intent.putExtra(IntentKeys.widgetIdKey, widgetId);
                } else if (day != null && place != null) {
                    // A fasting day with fasting=true opens festival details, as does a day with
                    // festivals. A non-null gcalDayDetails, which can only be false here, also
                    // opens festival details. Anything else opens the day details page.
                    if (day.isFasting() && fasting != null && fasting) {
                        intent = new Intent(LauncherActivity.this, FestivalDetailsActivity.class);
                        intent.putExtra(IntentKeys.widgetIdKey, widgetId);
                    } else if (day.hasFestivals()) {
                        intent = new Intent(LauncherActivity.this, FestivalDetailsActivity.class);

                    } else if (gcalDayDetails != null) {
                        intent = new Intent(LauncherActivity.this, FestivalDetailsActivity.class);
                    } else {
                        intent = new Intent(LauncherActivity.this, GCalDetailsWebActivity.class);
                    }
                    intent.putExtra(IntentKeys.widgetIdKey, widgetId);
                } else if (defPlace == null) {
                    intent = new Intent(LauncherActivity.this, MyPlaceActivity.class);
                } else if (placeName != null && placeName.length() > 2) {
                    placeStore.setPrimaryByName(placeName);
                    intent = new Intent(LauncherActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(LauncherActivity.this, MainActivity.class);
                }
                // Place and day are forwarded to every target, as null when the launch had none.
                intent.putExtra(IntentKeys.gcalPlaceKey, place);
                intent.putExtra(IntentKeys.gcalDayKey, day);
                LauncherActivity.this.startActivity(intent);
                // Finishing means Back from the target screen does not return to this launcher.
                LauncherActivity.this.finish();
            }
        }, delay);
        // The title is set right away, before the delayed hand-off runs.
        setTitle(R.string.hare_krishna);
    }
}
