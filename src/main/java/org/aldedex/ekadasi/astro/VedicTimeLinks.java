/*
 * Builds a web link for a selected day and place and opens it on a click. createClickListener
 * wraps buildVedicTimeUrl in a listener that computes the URL on each click and starts a view
 * intent. buildVedicTimeUrl returns a panchang URL ending in a SHA-256 checksum for days within a
 * year of now, and the home page URL otherwise.
 */
package org.aldedex.ekadasi.astro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.valvirio.api.IGCalDay;
import org.valvirio.api.IMyGCalPlace;
import org.aldedex.api.util.HashUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.R;

public final class VedicTimeLinks {

    /**
     * This is read once when the class initializes, so the application instance must already exist
     * before the class is first used.
     */
    private static final LocaleResources strings = AldedexApplication.getInstance().getLocaleResources();

    public static View.OnClickListener createClickListener(final Activity activity, final IMyGCalPlace currentPlace, final IGCalDay welcomeDay) {

        // With either argument null the caller gets no listener at all.
        if(welcomeDay == null || currentPlace == null) {
            return null;
        }

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The URL is built at click time, so its hour and minute reflect the moment of
                    // the click.
                    final String url = buildVedicTimeUrl(currentPlace, welcomeDay);

                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    // Any failure while building the URL or starting the activity is caught, and
                    // the click then does nothing.
                    activity.startActivity(intent);
                } catch (Exception e) {
                }

            }
        };
    }

    public static String buildVedicTimeUrl(final IMyGCalPlace currentPlace, final IGCalDay welcomeDay) {

        final Calendar currentTime = currentPlace.getCalendarNow(welcomeDay.getDst());
        final Calendar selectedDate = currentPlace.getCalendar(welcomeDay);

        final long differenceTimeMillis = currentTime.getTimeInMillis() - selectedDate.getTimeInMillis();
        // TimeUnit truncates toward zero, so 365.9 days counts as 365 and passes the check below,
        // while 366 does not. The value is positive when the selected day is in the past.
        final long differenceDays = TimeUnit.DAYS.convert(differenceTimeMillis, TimeUnit.MILLISECONDS);

        // Only days within a year of today get a panchang link
        boolean isVedicTimeSupported = Math.abs(differenceDays) > 365 ? false : true;

        String urlBegin = strings.getString(R.string.urlVedictimeHome);

        if (isVedicTimeSupported) {
            final String vedicTimeAppID = strings.getString(R.string.VedicTimeComAppID);
            final String vedicTimeAppSecret = strings.getString(R.string.VedicTimeComAppSecret);
            final String urlPanchang = strings.getString(R.string.urlVedictimePanchang);

            // Hour and minute are not zero-padded, so 9:05 appears as "9%3A5" in the path and as
            // "9:5" in the checksum input.
            final String localeCurrentHour = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
            final String localeCurrentMinute = String.valueOf(currentTime.get(Calendar.MINUTE));

            final StringBuilder urlPanchangBuilder = new StringBuilder(127).append(urlPanchang).append(welcomeDay.getLatitude()).append('/').append(welcomeDay.getLongitude())
                    .append('/').append(welcomeDay.getDate()).append("%20")
                    .append(localeCurrentHour).append("%3A").append(localeCurrentMinute)
                    .append('/');

            // The panchang URL ends with a hash over the request data and the app credentials
            String checkSumDateTime = new StringBuilder(127).append(welcomeDay.getLatitude()).append(welcomeDay.getLongitude())
                    .append(welcomeDay.getDate()).append(' ').append(localeCurrentHour).append(':').append(localeCurrentMinute)
                    .append(vedicTimeAppID).append(vedicTimeAppSecret).toString();


            final String sha256Checksum = HashUtils.sha256Hex(checkSumDateTime);
            // If the hash is null, the home URL is returned.
            if (sha256Checksum != null) {
                urlBegin = urlPanchangBuilder.append(sha256Checksum).toString();
            }

        }

        return urlBegin;
    }
}
