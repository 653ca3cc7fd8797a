/*
 * Alarm receiver for noon, which gives BaseAlarmReceiver noon key prefixes, no icon and a default
 * vibrate count of "0".
 */
package org.aldedex.ekadasi.widget;

public final class NoonAlarm extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    public String[] getPrefKeys() {
        return new String[]{"widgetVibrateWhenNoon_", "widgetRingWhenNoon_", "widgetRingtoneNoon_"};
    }

    @Override
    protected String getDefaultVibrateCount() {
        return "0";
    }

}
