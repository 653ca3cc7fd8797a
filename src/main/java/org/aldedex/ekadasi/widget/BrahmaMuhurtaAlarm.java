/*
 * Alarm receiver for the Brahma Muhurta event, which gives BaseAlarmReceiver the gold om icon and
 * its vibrate, ring and ringtone key prefixes.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class BrahmaMuhurtaAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.om_gold;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateBrahmaMuhurta_", "widgetRingWhenBrahmaMuhurta_", "widgetRingtoneBrahmaMuhurta_"};
    }

}
