/*
 * Alarm receiver for the Abhijit Muhurta event, which gives BaseAlarmReceiver the prayer icon and
 * three key prefixes for vibrate, ring and ringtone.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class AbhijitMuhurtaAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.prayer;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateAbhijitMuhurta_", "widgetRingWhenAbhijitMuhurta_", "widgetRingtoneAbhijitMuhurta_"};
    }

}
