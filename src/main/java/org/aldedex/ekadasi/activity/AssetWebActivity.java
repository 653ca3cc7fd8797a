package org.aldedex.ekadasi.activity;

import android.content.res.AssetManager;
import android.view.Menu;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;

public class AssetWebActivity extends BaseWebActivity {

    private String loadAsset() {
        String text;
        String name = (String) getIntent().getSerializableExtra(AssetWebActivity.serializableKey);
        if (StringUtils.isEmpty(name) || !name.startsWith("asset://")) {
            return "";
        }
        InputStream is = null;
        try {
            name = name.replace("asset://", "");
            is = resources.getAssets().open(name, AssetManager.ACCESS_BUFFER);
            text = IOUtils.toString(is, "UTF-8");
            is.close();
            return text;
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            // A failure inside open leaves is null, so there is no stream to close.
            if (is == null) {
                return "";
            }
            IOUtils.closeQuietly(is);
            return "";
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }
    }

    @Override
    protected final void inflateOnlineMenu(Menu menu) {
        String name = (String) getIntent().getSerializableExtra(serializableKey);
        // The online menu appears only for asset names containing "graha", matching the graha
        // address returned by getOnlineUrl.
        if (name == null || !name.contains("graha")) {
            return;
        } else {
            super.inflateOnlineMenu(menu);
        }
    }

    @Override
    public final void prepareWebView()
    { installLinkHandler(this);
    }

    @Override
    protected final String getContent() {
        String text = loadAsset();

        if (!StringUtils.isEmpty(text)) {
            // The title is the text between the first opening and the first closing title tag, so
            // "<title>Graha</title>" sets the title "Graha". Without both tags, the title is left
            // unchanged.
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
    public final String getShareText() {
        // Until the base class marks the page as loaded, sharing yields an empty string instead of
        // rereading the asset.
        if (loaded) {
            return loadAsset();
        } else {
            return "";
        }
    }

    @Override
    public final String getOnlineUrl()
    { return AldedexApplication.getInstance().getLocaleResources().getString(R.string.urlAumGraha);
    }

}
