/*
 * Web page describing one rashi, the janma or the surya one depending on which intent extra
 * carries the name. The online link is the localised rashi page, and links open through the shared
 * handler.
 */
package org.aldedex.ekadasi.story;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;
import org.aldedex.ekadasi.astro.Rasi;

public final class RashiInfoWebActivity extends BaseWebActivity {

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    /**
     * The sender puts the rashi under janmaRashiKey or under suryaRashiKey; the key used also
     * chooses the title.
     */
    @Override
    protected final String getContent()
    { String rashi = getIntent().getStringExtra(janmaRashiKey);
      // When both extras are present, the janma rashi wins. With neither, the surya title is shown
      // and a null name is passed on.
      if (rashi != null) {
          setTitle(R.string.title_activity_janma_rashi);
      } else {
          rashi = getIntent().getStringExtra(suryaRashiKey);
          setTitle(R.string.title_activity_surya_rashi);
      }
      return Rasi.loadDescription(rashi);
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumRashi);
    }
}
