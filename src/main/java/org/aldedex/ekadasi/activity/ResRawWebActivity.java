/*
 * Shows an HTML page loaded from a raw resource named in the launching intent's serializable extra
 * and takes the window title from the page's title tag. Keys containing rasi or naksatra also get
 * the online menu and a matching online URL, while other keys get an empty URL and no online menu.
 */
package org.aldedex.ekadasi.activity;

import android.view.Menu;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;

public class ResRawWebActivity extends BaseWebActivity {

    /**
     * Accepts only keys that begin with rawResourceBase. The prefix is removed and the base name
     * looked up as a raw resource. getIdentifier returns 0 when there is no such resource, and
     * this method then returns an empty string, as it also does on a rejected key or an error.
     */
    private String loadRawResource() {
        final String resKey = (String) getIntent().getSerializableExtra(serializableKey);
        if (!StringUtils.isEmpty(resKey) && resKey.startsWith(rawResourceBase)) {
            try {
                final String rawResName = resKey.replace(rawResourceBase, "");
                int rawFile = resources.getIdentifier(FilenameUtils.getBaseName(rawResName), "raw", packageName);
                return 0 == rawFile ? "" : loadRawResource(rawFile, true);
            }
            catch (final Exception ex) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
            }
        }
        return "";
    }

    @Override
    protected void inflateOnlineMenu(final Menu menu) {
        final String key = (String) getIntent().getSerializableExtra(serializableKey);
        if (key != null && (key.contains("rasi") || key.contains("naksatra"))) {
            super.inflateOnlineMenu(menu);
        }
    }

    @Override
    public void prepareWebView() {
        installLinkHandler(this);
    }

    @Override
    protected String getContent() {
        String res = loadRawResource();
        if (!StringUtils.isEmpty(res)) {
            final int titleEnd = res.indexOf("</title>");
            final int titleBegin = res.indexOf("<title>");
            if (-1 != titleBegin && titleEnd != -1) {
                // The offset 7 is the length of the opening title tag, so only the text between
                // the two tags is used.
                setTitle(res.substring(titleBegin + 7, titleEnd));
            }
        }
        return res;
    }

    @Override
    public String getShareText() {
        // The raw resource is shared only once the page has loaded.
        return loaded ? loadRawResource() : "";
    }

    @Override
    public String getOnlineUrl() {
        final String key = (String) getIntent().getSerializableExtra(serializableKey);
        // Picks the rasi URL first, then the naksatra URL, and returns an empty string for a null
        // key or any other key.
        return null == key ? "" : key.contains("rasi") ? AldedexApplication.getInstance().getLocaleResources()
                .getString(R.string.urlAumRashi) : key.contains("naksatra") ? AldedexApplication.getInstance()
                .getLocaleResources().getString(R.string.urlAumNakshatra)
                : "";
    }
}
