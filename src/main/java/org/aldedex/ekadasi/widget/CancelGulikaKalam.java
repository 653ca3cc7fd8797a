/*
 * Broadcast receiver that dismisses one notification. It reads the id with getValidAlarmId, does
 * nothing when that is null, and cancels only that id when the notification service is available.
 */
package org.aldedex.ekadasi.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class CancelGulikaKalam extends BaseAlarmReceiver {

    @Override
    protected int getIconResId() {
        // Zero names no drawable, because Android resource ids are never zero.
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer id = getValidAlarmId(intent);
        if (id == null) return;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

}
