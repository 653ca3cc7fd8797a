/*
 * Shows the Ekadasi about page in the shared web screen. The text comes from a raw resource, links
 * use the inherited handler, and the online address comes from the application's locale resources.
 */
package org.aldedex.ekadasi.about;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;

public final class AboutEkadasiWebActivity extends BaseWebActivity 
{

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    @Override
    protected final String getContent()
    { return loadRawResource(R.raw.about_ekadasi, true);
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumEkadasi);
    }
}
