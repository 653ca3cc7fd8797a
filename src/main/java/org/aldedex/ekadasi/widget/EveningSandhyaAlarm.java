/*
 * Alarm receiver that gives BaseAlarmReceiver the prayer icon and the same vibrate, ring and
 * ringtone key prefixes as AbhijitMuhurtaAlarm.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class EveningSandhyaAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.prayer;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateAbhijitMuhurta_", "widgetRingWhenAbhijitMuhurta_", "widgetRingtoneAbhijitMuhurta_"};
    }

}
