package org.aldedex.ekadasi.about;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;

public final class AboutJyotishWebActivity extends BaseWebActivity {

    @Override
    protected final void init()
    { setUp(this);
    }

    @Override
    protected final String getContent()
    { return readRawResource(R.raw.about_jyotish, true);
    }

    /**
     * The home link is looked up from string resources through the data manager on each call.
     */
    @Override
    protected final String getHomeUrl()
    { return AldedexApplication.getInstance().getDataManager().getString(R.string.urlAumJyotish);
    }
}
