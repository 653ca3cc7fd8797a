package org.aldedex.ekadasi.activity;

import android.content.res.AssetManager;
import android.view.Menu;

import java.io.InputStream;

import org.apache.commons.io.d;
import org.apache.commons.lang3.b;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;

public class AssetWebActivity extends BaseWebActivity {

    private String loadAsset() {
        String text;
        String name = (String) getIntent().getSerializableExtra(AssetWebActivity.EXTRA_URL);
        if (b.a((CharSequence) name) || !name.startsWith("asset://")) {
            return "";
        }
        InputStream is = null;
        try {
            name = name.replace("asset://", "");
            is = resources.getAssets().open(name, AssetManager.ACCESS_BUFFER);
            String text2 = d.a(is, "UTF-8");
            text = text2;
            is.close();
            return text;
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().report(this, e);
            if (is == null) {
                return "";
            }
            d.a(is);
            return "";
        } finally {
            if (is != null) {
                d.a(is);
            }
        }
    }

    @Override
    protected final void prepareMenu(Menu menu) {
        String name = (String) getIntent().getSerializableExtra(EXTRA_URL);
        // Menu items from the base class appear only for URLs that contain "graha".
        if (name == null || !name.contains("graha")) {
            return;
        } else {
            super.prepareMenu(menu);
        }
    }

    @Override
    protected final void init()
    { setUp(this);
    }

    @Override
    protected final String getContent() {
        String text = loadAsset();

        if (!b.a((CharSequence) text)) {
            // The page title is the text between the first "<title>" and the first "</title>". For
            // example, "<title>Surya</title>" gives "Surya".
            int x1 = text.indexOf("</title>");
            int x2 = text.indexOf("<title>");

            if (-1 != x2 && x1 != -1) {
                String title = text.substring(x2 + "<title>".length(), x1);
                setTitle(title);
            }
        }
        return text;
    }

    @Override
    protected final String getPlayMarketUrl() {
        if (useAsset) {
            return loadAsset();
        } else {
            return "";
        }
    }

    @Override
    protected final String getHomeUrl()
    { return AldedexApplication.getInstance().getDataManager().getString(R.string.urlAumGraha);
    }

}
