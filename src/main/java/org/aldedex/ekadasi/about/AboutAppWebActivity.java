package org.aldedex.ekadasi.about;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.BaseWebActivity;

public final class AboutAppWebActivity extends BaseWebActivity {

    @Override
    protected final void init()
    { setUp(this);
    }

    @Override
    protected final String getContent()
    { return readRawResource(R.raw.about_app, true);
    }

    /**
     * The store link is read from string resources through the data manager on every call.
     */
    @Override
    protected final String getPlayMarketUrl()
    { return AldedexApplication.getInstance().getDataManager().getString(R.string.url_ekadasi_playmarket);
    }

    @Override
    protected final String getHomeUrl()
    { return AldedexApplication.getInstance().getDataManager().getString(R.string.urlAppHome);
    }

    /**
     * Whatever layout the base class passes, this screen always inflates activity_web_shani.
     */
    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(R.layout.activity_web_shani);
    }
}
