/*
 * Web page for one tithi. Its text comes from TithiResources for the tithi name in the intent, and
 * a true krishnaKey flag selects the Krishna paksha. Links open through the shared handler, and
 * the online link is the localised tithi page.
 */
package org.aldedex.ekadasi.story;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.astro.TithiResources;

public final class TithiInfoWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    /**
     * The tithi name and its paksha come from the intent; a missing paksha counts as Shukla.
     */
    @Override
    protected final String getContent()
    { return TithiResources.readTithiText(getIntent().getStringExtra(tithiKey), getIntent().getBooleanExtra(krishnaKey, false));
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumTithi);
    }
}
