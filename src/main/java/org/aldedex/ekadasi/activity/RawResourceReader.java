/*
 * Base activity that shows HTML in a WebView it builds at startup and tears down when detached
 * from the window. onCreate creates the WebView and lets subclasses adjust it through
 * prepareWebView, then applies fixed settings and loads what getContent returns. It then sets
 * loaded, which gates the share menu and getShareText. Static helpers build HTML table rows,
 * URL-encoded search links and locale-specific asset addresses, and read raw resources, optionally
 * under a Russian locale. installLinkHandler routes every link tap to another activity or an
 * external viewer. PageLoadTask can replace the page with getBackgroundContent computed off the UI
 * thread.
 */
package org.aldedex.ekadasi.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.util.LocaleUtils;
import org.aldedex.api.util.ShareUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.BaseEkadasiActivity;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public abstract class RawResourceReader extends BaseEkadasiActivity {
    /**
     * Appends second URL-encoded as UTF-8, with spaces becoming '+'; for example ("q=", "a b")
     * gives "q=a+b". If encoding throws, as it does for a null second, first is returned alone.
     */
    public static String concatEncoded (String first, String second) {
        try {
            return first + URLEncoder.encode(second, "UTF-8");
        } catch (Exception e) { return first; }
    }

    /**
     * Writes one three-column row: a bold right-aligned label, an empty centre spacer cell, then
     * the left-aligned value. Rows belong between openTable and closeTable.
     */
    protected static void appendRow (StringBuilder sb, String col1, String col2) {
        sb.append("<tr><td align=\"right\"><b>").append(col1).append("</b></td><td align=\"center\"> </td><td align=\"left\">").append(col2).append("</td></tr>");
    }

    /**
     * Like appendRow, but the value cell links to link and opens with target _blank. A null or
     * empty link falls back to a plain row.
     */
    protected static void appendBlankTargetRow (
            StringBuilder sb, String col1, String col2, String link) {
        if ( StringUtils.isEmpty(link) ) {
            appendRow(sb, col1, col2);
        } else {
            sb.append("<tr><td align=\"right\"><b>").append(col1).append
                    ("</b></td><td align=\"center\"> </td><td align=\"left\"><a target=\"_blank\" href=\"").
                    append(link).append("\">").append(col2).append("</a></td></tr>");
        }
    }

    protected static void appendDualLinkRow (
            StringBuilder sb, String col1, String col2, String link1, String link2) {
        // Both cells are linked only when both links are non-empty; if either is missing, neither
        // is linked.
        if ( StringUtils.isEmpty(link1) || StringUtils.isEmpty(link2) ) {
            appendRow(sb, col1, col2);
        } else {
            sb.append("<tr><td align=\"right\"><b><a href=\"").append(link1).append("\">").append(
                    col1).append("</a></b></td><td align=\"center\"> </td><td align=\"left\"><a href=\"").
                    append(link2).append("\">").append(col2).append("</a></td></tr>");
        }
    }

    protected static void appendLinkRow (
            StringBuilder sb, String col1, String col2, String link) {
        // Only the label cell is linked; a null or empty link gives a plain row.
        if ( StringUtils.isEmpty(link) ) {
            appendRow(sb, col1, col2);
        } else {
            sb.append("<tr><td align=\"right\"><b><a href=\"").append(link).append("\">").append(col1)
                    .append("</a></b></td><td align=\"center\"> </td><td align=\"left\">").append(
                            col2).append("</td></tr>");
        }
    }

    protected static void closeTable (StringBuilder sb) {
        sb.append("</table>");
    }

    /**
     * Follows concatEncoded's rules, so a failed encode yields a Uri of base alone.
     */
    public static Uri buildUri (String base, String token) {
        return Uri.parse(concatEncoded(base, token));
    }

    protected static void installLinkHandler (final RawResourceReader activity) {
        // Replaces the WebView's client, so this must run after onCreate has created webView. The
        // two error callbacks only defer to the default behaviour.
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                final Intent intent;
                if ( url.startsWith("asset://") ) {
                    intent = new Intent(activity, AssetWebActivity.class);
                    intent.putExtra(IntentKeys.serializableKey, url);
                } else if ( !url.startsWith(IntentKeys.rawResourceBase) ) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    intent = new Intent(activity, ResRawWebActivity.class);
                    intent.putExtra(IntentKeys.serializableKey, url);
                }
                activity.startActivity(intent);
                return true;
            }
        });
    }

    public static String localizedUrl (String path, String suffix) {
        try {
            String locale = config.getLanguage();

            // Ukrainian and Belarusian map to the Russian content, and every language other than
            // Russian maps to English.
            final String lang = ("uk".equals(locale) || "be".equals(locale)) ? "ru" :
                    "ru".equals(locale) ? "ru" :
                            "en";

            String subfolder = "";
            // The folder to list is the language plus the first path segment. For example, path
            // "help/a.html" under "uk" lists "ru/help", while a path with no '/' lists just the
            // language folder.
            int ix = path.indexOf('/');
            if ( -1 != ix ) {
                subfolder = path.substring(0, ix);
            }
            String folder = (subfolder.equals("")) ?
                    lang : (lang + '/' + subfolder);
            for( final String file : resources.getAssets().list(folder) ) {
                if ( path.endsWith(file) ) {
                    return "asset://" + lang + '/' + path;
                }
            }
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(RawResourceReader.class, e);
        }
        return concatEncoded(config.getString(R.string.urlGoogleIt), suffix);
    }

    /**
     * A non-empty file name is appended to rawResourceBase. A null or empty one gives the same
     * search link as localizedUrl's fallback.
     */
    protected static String buildHelpUrl (String fileName, String suffix) {
        return !StringUtils.isEmpty(fileName)
                ? (rawResourceBase + fileName)
                : concatEncoded(config.getString(R.string.urlGoogleIt), suffix);
    }

    /**
     * Reads a raw resource as UTF-8 text, or logs and returns null on any failure. With
     * russianFallback, the resources are switched to Russian before res is opened.
     */
    public static String loadRawResource (int res, boolean russianFallback) {
        InputStream in = null;
        Locale saveLocale = null;
        Configuration sysConfig = null;
        try {
            if ( russianFallback ) {
                saveLocale = config.getLocale();
                sysConfig = LocaleUtils.switchToRussian(resources, saveLocale);
            }
            in = resources.openRawResource(res);
            final String text = IOUtils.toString(in, "UTF-8");
            in.close();
            // already closed, nothing left for the cleanup below
            in = null;
            return text;
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(RawResourceReader.class, e);
            return null;
        } finally {
            if ( in != null ) {
                IOUtils.closeQuietly(in);
            }
            // sysConfig is set only when the switch happened, so the saved locale is restored
            // exactly then, including after a failed read.
            if ( sysConfig != null ) {
                sysConfig.locale = saveLocale;
                resources.updateConfiguration(sysConfig, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Opens a full-width table whose first column takes col1Width percent; for example, 40 gives
     * <col width="40%">. closeTable must follow the rows.
     */
    protected static void openTable (StringBuilder sb, int col1Width) {
        sb.append("<table style=\"width: 100%\">");
        sb.append("<col width=\"").append(col1Width).append("%\">");
    }

    /**
     * Loads the string as UTF-8 HTML with no base or history URL. It needs webView, which is null
     * before onCreate creates it and after onDetachedFromWindow.
     */
    protected final void loadHtml (String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    protected WebView webView;
    protected LinearLayout container;

    /**
     * True only after onCreate has loaded non-null content without error. It gates the share menu
     * item, its handling and getShareText.
     */
    protected boolean loaded;

    /**
     * Hook that runs after the WebView is attached and its layer type set, but before the settings
     * below, which overwrite any of the same settings made here.
     */
    public void prepareWebView () {
    }

    /**
     * Returns the page HTML. A null result makes onCreate stop without loading anything, leaving
     * loaded false.
     */
    protected abstract String getContent () throws IOException;

    public String getShareText () throws IOException {
        return loaded ? getContent() : "";
    }

    public void onContentLoaded () {
    }

    /**
     * Content for PageLoadTask to compute off the UI thread; the default null makes that task do
     * nothing.
     */
    public String getBackgroundContent () {
        return null;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ivory);
        try {
            // The WebView is built on the application context and placed in the wvll container,
            // which exists only after setContentView has run.
            webView = new WebView(getApplicationContext());
            container = (LinearLayout) findViewById(R.id.wvll);
            container.addView(webView);

            // Software rendering is forced before KitKat and whenever the hardware-acceleration
            // preference is off.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !new AppPreferences().webViewHardwareAcceleration ) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            prepareWebView();

            WebSettings settings = webView != null ? webView.getSettings() : null;
            if ( settings != null ) {
                // Scripts, storage, saved form data, passwords and geolocation are turned off.
                // Zoom works by gesture, with built-in zoom on and on-screen controls hidden.
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setDefaultTextEncodingName("UTF-8");
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                settings.setDisplayZoomControls(false);
                settings.setBuiltInZoomControls(true);
                settings.setGeolocationEnabled(false);
                settings.setDomStorageEnabled(false);
                settings.setJavaScriptEnabled(false);
                settings.setDatabaseEnabled(false);
                settings.setAppCacheEnabled(false);
                settings.setSaveFormData(false);
                settings.setSavePassword(false);
                settings.setSupportZoom(true);
            }

			if (webView != null) {
				// transparent background
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
			
            if ( webView != null ) {
                // Text zoom is a percentage read from an integer resource.
                webView.getSettings().setTextZoom(config.getInteger(R.integer.webview_fontscale));
            }

            String html = getContent();
            if ( null == html ) { return; }

            // onContentLoaded runs before the page is loaded, and loaded turns true only after
            // loadHtml returns.
            onContentLoaded();
            loadHtml(html);
            loaded = true;

        } catch (Exception e) {
            // Any failure in setup or getContent leaves a blank page and loaded false, so no share
            // item appears.
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            loadHtml("");
            loaded = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The share item is added only for loaded content. It starts with the default share
        // intent, which is replaced with the real text when the item is selected.
        if ( loaded ) {
            getMenuInflater().inflate(R.menu.txt_share, menu);

            final MenuItem item = menu.findItem(R.id.menuActionShareContent);
            ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
            shareProvider.setShareIntent(ShareUtils.DEFAULT_SHARE_INTENT);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Raw AsyncTask that computes the activity's getBackgroundContent in the background and posts
     * the result to loadHtml on the UI thread. The activity reference is dropped when the task
     * finishes or is cancelled.
     */
    public static final class PageLoadTask extends AsyncTask {
        protected RawResourceReader webActivity;

        public PageLoadTask (RawResourceReader context) {
            webActivity = context;
        }

        private Void fetchContent () {
            try {
                final String content = webActivity.getBackgroundContent();
                // Null or empty content leaves the current page unchanged.
                if ( StringUtils.isEmpty(content) ) { return null; }

                webActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run () {
                        try {
                            webActivity.loadHtml(content);
                        } catch (Exception e) {
                            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                            Ephemeris.getInstance().releaseSwissEph();
                            webActivity = null;
                        }
                    }
                });
            } catch (Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
                // Both failure paths log the error and then release the Swiss ephemeris through
                // Ephemeris.
                Ephemeris.getInstance().releaseSwissEph();
            }
            return null;
        }

        @Override
        protected final Object doInBackground (Object[] params) {
            return fetchContent();
        }

        @Override
        protected final void onCancelled () {
            webActivity = null;
        }

        @Override
        protected final void onPostExecute (Object result) {
            webActivity = null;
        }
    }

    @Override
    protected void onDestroy () {
        container.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        if ( webView == null ) { return; }

        // Teardown stops loading, clears the memory cache, history and child views, detaches the
        // WebView from its parent and destroys it. The finally nulls webView even on failure, so
        // the null checks in onPause, onResume and onStop skip it afterwards.
        try {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            ViewGroup parentViewGroup = (ViewGroup) webView.getParent();
            if ( parentViewGroup != null ) {
                parentViewGroup.removeView(webView);
            }

            webView.destroy();
        } catch (Exception e) {
            AldedexApplication.getInstance().getErrorReporter().logError(this, e);
        } finally {
            webView = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // Only the share item is handled here, and only for loaded content; everything else
        // returns the parent's result.
        if ( id != R.id.menuActionShareContent || !loaded ) { return handled; }

        try {
            // The share text is the current getContent result and the subject is the activity
            // title. The provider receives the same intent, and a chooser titled with the
            // localized share label plus the title is started.
            String title = getTitle().toString(),
                    content = getShareText();

            Intent intent = ShareUtils.createShareIntent(title, content);
            ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

            provider.setShareIntent(intent);

            String shareTitle = config.getString(R.string.menuActionShareTitle) + ' ' + getTitle();
            startActivity(Intent.createChooser(intent, shareTitle));

        } catch (IOException ioe) {
            // A failure reading the content is logged and the parent's result is returned.
            AldedexApplication.getInstance().getErrorReporter().logError(this, ioe);
            return handled;
        }
        return true;
    }

    @Override
    protected void onPause () {
        // Pause and resume are passed to the WebView, guarded because webView is null after
        // detach.
        if ( webView != null ) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume () {
        super.onResume();
        if ( webView != null ) {
            webView.onResume();
        }
    }

    @Override
    protected void onStop () {
        if ( webView != null ) {
            // clearCache(false) drops only the in-memory cache and keeps disk files.
            webView.clearCache(false);
        }

        super.onStop();
    }
}
