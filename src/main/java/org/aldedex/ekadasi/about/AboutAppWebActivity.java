/*
 * Shows the app's about page in the shared web screen. The page text comes from a raw resource and
 * links go through the base class's link handler. The share text and online address are looked up
 * in the locale resources held by the application singleton.
 */
package org.aldedex.ekadasi.about;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;

public final class AboutAppWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    @Override
    protected final String getContent()
    { return loadRawResource(R.raw.about_app, true);
    }

    @Override
    public final String getShareText()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.url_ekadasi_playmarket);
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAppHome);
    }

    /**
     * Whatever layout id the caller passes is ignored, so this screen always inflates the
     * activity_web_shani layout.
     */
    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(R.layout.activity_web_shani);
    }
}
