/*
 * Web page about one week day, built by DayDisplay.readEventText from the day's short name in the
 * intent. The online link is the localised week day page, and links open through the shared
 * handler.
 */
package org.aldedex.ekadasi.story;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.astro.DayDisplay;

public final class VaarInfoWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    /**
     * The week day comes from the intent as an ISO short name, for example "Mo".
     */
    @Override
    protected final String getContent()
    { return DayDisplay.readEventText(getIntent().getStringExtra(gcalDayWeekKey));
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumVaara);
    }
}
