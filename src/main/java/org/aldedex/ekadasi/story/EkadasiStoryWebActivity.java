/*
 * Web page with the story of one ekadasi. It fills BaseWebActivity's hooks: links go through the
 * shared link handler, the page is built from the text of the ekadasi named in the intent, and the
 * online link is the localised ekadasi page.
 */
package org.aldedex.ekadasi.story;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.astro.EkadasiFestivals;

public final class EkadasiStoryWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    /**
     * The story of the ekadasi named in the intent, for example "Kamada Ekadasi", which is also the
     * title.
     */
    @Override
    protected final String getContent()
    { final String ekadasi = getIntent().getStringExtra(ekadasiKey);
      // The title is set from the same extra as the text, so the title and the page always name
      // the same ekadasi.
      setTitle(ekadasi);
      return EkadasiFestivals.loadEkadasiText(ekadasi);
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumEkadasi);
    }
}
