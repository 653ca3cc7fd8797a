/*
 * Alarm receiver for Rahu Kalam, which gives BaseAlarmReceiver the do-not-start icon and its
 * vibrate, ring and ringtone key prefixes.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class RahuKalamAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.donotstart;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateRahuKalam_", "widgetRingWhenRahuKalam_", "widgetRingtoneRahuKalam_"};
    }

}
