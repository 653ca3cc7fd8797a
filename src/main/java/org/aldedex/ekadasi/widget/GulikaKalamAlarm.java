/*
 * Alarm receiver for Gulika Kalam, which gives BaseAlarmReceiver the warning icon and its vibrate,
 * ring and ringtone key prefixes.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class GulikaKalamAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.warning;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateGulikaKalam_", "widgetRingWhenGulikaKalam_", "widgetRingtoneGulikaKalam_"};
    }

}
