/*
 * Web page describing one nakshatra, built from what Naksatra.loadDescription returns for the name
 * in the intent. The online link is the localised nakshatra page, and links open through the
 * shared handler.
 */
package org.aldedex.ekadasi.story;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.astro.Naksatra;

public final class NakshatraInfoWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    /**
     * NakshatraListeners passes the nakshatra under the plain key "Nakshatra", not an IntentKeys
     * constant.
     */
    @Override
    protected final String getContent()
    { return Naksatra.loadDescription(getIntent().getStringExtra("Nakshatra"));
    }

    /**
     * The link is read from the application's locale resources rather than from this activity's
     * own resources.
     */
    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumNakshatra);
    }
}
