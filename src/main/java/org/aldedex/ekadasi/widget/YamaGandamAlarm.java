/*
 * Alarm for the span from getSunPeriodOffset, shown with the donottravel icon and using its own
 * vibrate, ring and ringtone preference keys.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

public final class YamaGandamAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return R.drawable.donottravel;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateYamaGandam_",
                "widgetRingWhenYamaGandam_", "widgetRingtoneYamaGandam_"};
    }

}
