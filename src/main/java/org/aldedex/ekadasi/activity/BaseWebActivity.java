/*
 * Adds an options-menu action that opens the address returned by a subclass's getOnlineUrl in an
 * external viewer. The HTML display and share menu come from RawResourceReader, and the online
 * item is inflated into the same menu before the parent adds its own items.
 */
package org.aldedex.ekadasi.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.R;

/**
 * Web activity with a menu action that opens getOnlineUrl in a browser.
 */
public abstract class BaseWebActivity extends RawResourceReader {
    public abstract String getOnlineUrl ();

    protected void inflateOnlineMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.app_online, menu);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        inflateOnlineMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The parent handles every item first, so the share item still works here. Its result is
        // returned unless the online action succeeds.
        boolean handled = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case R.id.menuActionOnlineNow:
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getOnlineUrl()));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                AldedexApplication.getInstance().getErrorReporter().logError(this, e);
            }
            break;
        default:
            return handled;
        }
        return handled;
    }
}
