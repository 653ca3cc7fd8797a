/*
 * Schedules, cancels and handles per-widget alarms that fire at times taken from a place's
 * calendar day: sunrise, noon, sunset, midnight and spans returned by GCalDayUtils. scheduleDay
 * picks the alarm groups still ahead of the place's current hour. scheduleDailyAlarm turns each
 * receiver class into an hour, minute and second. scheduleAlarm packs the widget id, place name,
 * date and firing time into a broadcast registered with AlarmManager. When an alarm fires,
 * onReceive checks the extras, rebuilds the place and day, and vibrates or rings according to the
 * subclass's preference keys.
 */
package org.aldedex.ekadasi.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.api.util.ShareUtils;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.astro.AlertPlayer;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public abstract class BaseAlarmReceiver extends BroadcastReceiver {

    /**
     * Returns the widget id only for a fresh alarm aimed at a widget that still exists. The id and
     * firing time must be present and non-zero, the place name present and non-empty, the firing
     * time not in the future and within the delay limit, and AppWidgetManager must still know the
     * widget. Any failed check returns null, which onReceive treats as a broadcast to ignore.
     */
    public static Integer getValidAlarmId(final Intent i) {
        final Integer appWidgetId = (Integer) i.getSerializableExtra(IntentKeys.widgetIdKey);
        if (appWidgetId == null) {
            return null;
        }

        if (appWidgetId == 0) {
            return null;
        }

        final String placeName = (String) i.getSerializableExtra(IntentKeys.gcalPlaceNameKey);
        if (placeName == null) {
            return null;
        }

        if (placeName.length() == 0) {
            return null;
        }

        final Long firingTime = (Long) i.getSerializableExtra(IntentKeys.timeToFireKey);
        if (firingTime == null) {
            return null;
        }
        if (firingTime == 0) {
            return null;
        }

        // A negative delta means the broadcast arrived before its scheduled time, so it is
        // dropped.
        final long delta = System.currentTimeMillis() - firingTime;
        if (delta < 0) {
            return null;
        }

        // 24 * 60 * 1000 ms is 1,440,000 ms, i.e. 24 minutes; an alarm delivered later than that,
        // for example after an hour of device sleep, is discarded rather than sounding late.
        final long MAX_DELAY_MILLIS = 24 * 60 * 1000;
        if (delta > MAX_DELAY_MILLIS) {
            return null;
        }
        final AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(EkadasiApp
                .getAppContext());
        final AppWidgetProviderInfo info = appWidgetMgr.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            return null;
        }
        return appWidgetId;
    }

    /**
     * Registers one alarm class for the widget, or cancels it when firingTime is 0. The request
     * code is the widget id and the intent targets alarmClass, while extras take no part in
     * PendingIntent matching, so each widget holds one pending alarm per class and
     * FLAG_UPDATE_CURRENT replaces its extras. place and day may be null, as in cancelAlarm; then
     * no date is stored and pref.placeName is used.
     */
    private static void scheduleAlarm(final AlarmManager mgr, final long firingTime,
                                      final WidgetPreferences pref,
                                      final Class<? extends BroadcastReceiver> alarmClass,
                                      final IMyPlace place,
                                      final IGCalDay day, final int interval) {
        final Context context = EkadasiApp.getAppContext();
        final Intent intent = new Intent(context, alarmClass);
        final int appWidgetId = pref.stringSetId;

        if (day != null) {
            final int[] dateArr = new int[3];
            dateArr[0] = day.getYear();
            dateArr[1] = day.getMonth();
            dateArr[2] = day.getDay();
            intent.putExtra(IntentKeys.alarmDateKey, dateArr);
        }
        if (place != null) {
            intent.putExtra(IntentKeys.gcalPlaceNameKey, place.getName());
        } else {
            intent.putExtra(IntentKeys.gcalPlaceNameKey, pref.placeName);
        }
        intent.putExtra(IntentKeys.classKey, alarmClass.getSimpleName());
        intent.putExtra(IntentKeys.timeToFireKey, firingTime);
        intent.putExtra(IntentKeys.widgetIdKey, appWidgetId);
        // In cancel mode FLAG_NO_CREATE keeps getBroadcast from creating a new PendingIntent when
        // nothing matching is pending, and FLAG_CANCEL_CURRENT cancels an existing one.
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (firingTime == 0) {
            pendingIntentFlag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT;
        }

        final PendingIntent sender = PendingIntent.getBroadcast(context, appWidgetId, intent,
                pendingIntentFlag);
        // With FLAG_NO_CREATE a null sender means nothing matching is pending, so there is nothing
        // to cancel.
        if (sender == null) {
            return;
        }

        if (firingTime == 0) {
            // Cancel mode
            mgr.cancel(sender);
            return;
        }

        ShareUtils.scheduleAlarm(mgr, sender, interval, firingTime);
    }

    /**
     * Computes the firing time for one alarm class on the given day and schedules it unless that
     * time has passed on the place calendar. In hms, elements 0 and 1 are the hour and minute used
     * and element 4 is the seconds; elements 2 and 3 are read only by the Cancel* branches. place
     * and day must be non-null.
     */
    private static void scheduleDailyAlarm(final AlarmManager mgr, final IMyPlace place,
                                           final IGCalDay day,
                                           final WidgetPreferences pref,
                                           final Class<? extends BroadcastReceiver> alarmClass) {
        if (mgr == null) {
            return;
        }

        // currentHour and currentMinute are the hour and minute of the place calendar for this
        // day. They are the reference for the skip test below.
        final Calendar cal = place.getCalendar(day);
        final int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = cal.get(Calendar.MINUTE);
        int[] hms = null;
        if (alarmClass == BrahmaMuhurtaAlarm.class) {
            final String time = day.getArunodayaHM();
            hms = new int[6];
            // The string is read by fixed columns, characters 0-1 as the hour and 3-4 as the
            // minute, so a value such as 05:42 gives 5 and 42; a shorter string throws to the
            // caller.
            hms[0] = NumberUtils.parseIntSafe(time.substring(0, 2));
            hms[1] = NumberUtils.parseIntSafe(time.substring(3, 5));
            hms[2] = 0;
            hms[3] = 0;
            hms[4] = 0;
            hms[5] = 0;
        } else if (alarmClass == SunriseAlarm.class) {
            final String sunrise = day.getSunrise().getTimeHM();
            hms = new int[6];
            hms[0] = NumberUtils.parseIntSafe(sunrise.substring(0, 2));
            hms[1] = NumberUtils.parseIntSafe(sunrise.substring(3, 5));
            hms[2] = 0;
            hms[3] = 0;
            hms[4] = 0;
            hms[5] = 0;
        } else if (alarmClass == MorningSandhyaAlarm.class) {
            final String sunrise = day.getSunrise().getTime();
            hms = GCalDayUtils.getTimeWindow(cal, day, sunrise);
        } else if (alarmClass == AbhijitMuhurtaAlarm.class) {
            final String noon = day.getNoon();
            hms = GCalDayUtils.getTimeWindow(cal, day, noon);
        } else if (alarmClass == NoonAlarm.class) {
            final String noon = day.getNoonHM();
            hms = new int[6];
            hms[0] = NumberUtils.parseIntSafe(noon.substring(0, 2));
            hms[1] = NumberUtils.parseIntSafe(noon.substring(3, 5));
            hms[2] = 0;
            hms[3] = 0;
            hms[4] = 0;
            hms[5] = 0;
        } else if (alarmClass == GulikaKalamAlarm.class) {
            hms = GCalDayUtils.getSunPeriodShifted(cal, day);
        } else if (alarmClass == CancelGulikaKalam.class) {
            hms = GCalDayUtils.getSunPeriodShifted(cal, day);
            // The Cancel variant fires at the span's elements 2 and 3 with seconds cleared; for
            // example, a span starting 10,30,12,0 becomes an alarm at 12:00:00.
            hms[0] = hms[2];
            hms[1] = hms[3];
            hms[4] = 0;
        } else if (alarmClass == RahuKalamAlarm.class) {
            hms = GCalDayUtils.getSunPeriod(cal, day);
        } else if (alarmClass == CancelRahuKalam.class) {
            hms = GCalDayUtils.getSunPeriod(cal, day);
            hms[0] = hms[2];
            hms[1] = hms[3];
            hms[4] = 0;
        } else if (alarmClass == YamaGandamAlarm.class) {
            hms = GCalDayUtils.getSunPeriodOffset(cal, day);
        } else if (alarmClass == CancelYamaGandam.class) {
            hms = GCalDayUtils.getSunPeriodOffset(cal, day);
            hms[0] = hms[2];
            hms[1] = hms[3];
            hms[4] = 0;
        } else if (alarmClass == EveningSandhyaAlarm.class) {
            final String sunset = day.getSunset();
            hms = GCalDayUtils.getTimeWindow(cal, day, sunset);
        } else if (alarmClass == SunsetAlarm.class) {
            final String sunset = day.getSunsetHM();
            hms = new int[6];
            hms[0] = NumberUtils.parseIntSafe(sunset.substring(0, 2));
            hms[1] = NumberUtils.parseIntSafe(sunset.substring(3, 5));
            hms[2] = 0;
            hms[3] = 0;
            // Sunset and midnight fire 30 seconds past the minute; the window branches use
            // whatever element 4 GCalDayUtils returns.
            hms[4] = 30;
            hms[5] = 0;
        } else if (alarmClass == MidnightAlarm.class) {
            // An hour of 0 bypasses the skip test below and is moved to the next day, so midnight
            // fires at 00:00:30 tomorrow.
            hms = new int[6];
            hms[0] = 0;
            hms[1] = 0;
            hms[2] = 0;
            hms[3] = 0;
            hms[4] = 30;
            hms[5] = 0;
        } else {
            // Any other receiver class falls back to 11:11:11.
            hms = new int[6];
            hms[0] = 11;
            hms[1] = 11;
            hms[2] = 11;
            hms[3] = 11;
            hms[4] = 11;
            hms[5] = 11;
        }

        // At 14:20 a noon target of 12:05 returns here, while a sunset target of 18:45 goes on to
        // be scheduled; hour-0 targets are never skipped.
        if (hms[0] > 0) {
            if ((currentHour > hms[0]) || ((currentHour == hms[0]) && (currentMinute >= hms[1]))) {
                return;
            }
        }

        // Only hour-0 targets move one day ahead; cal.add rolls the month and year as needed, so
        // at 23:10 on the 31st the alarm lands on the 1st.
        int delta = 0;
        if (hms[0] == 0) {
            delta = 1;
        }

        cal.add(Calendar.DAY_OF_YEAR, delta);
        cal.set(Calendar.HOUR_OF_DAY, hms[0]);
        cal.set(Calendar.MINUTE, hms[1]);
        cal.set(Calendar.SECOND, hms[4]);
        cal.set(Calendar.MILLISECOND, 0);
        scheduleAlarm(mgr, cal.getTimeInMillis(), pref, alarmClass, place, day,
                0);
    }

    /**
     * Runs scheduleAlarm with firing time 0; the interval argument is not reached on that path.
     */
    private static void cancelAlarm(final AlarmManager mgr,
                                    final WidgetPreferences pref,
                                    final Class<? extends BroadcastReceiver> alarmClass) {
        scheduleAlarm(mgr, 0, pref, alarmClass, null, null, 1);
    }

    /**
     * Cancels the 14 alarm classes that scheduleDay can schedule for the widget in pref; without
     * an AlarmManager service it does nothing.
     */
    public static void cancelAllAlarms(final WidgetPreferences pref) {
        final Context context = EkadasiApp.getAppContext();
        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr == null) {
            return;
        }
        cancelAlarm(mgr, pref, MorningSandhyaAlarm.class);
        cancelAlarm(mgr, pref, AbhijitMuhurtaAlarm.class);
        cancelAlarm(mgr, pref, EveningSandhyaAlarm.class);
        cancelAlarm(mgr, pref, BrahmaMuhurtaAlarm.class);
        cancelAlarm(mgr, pref, GulikaKalamAlarm.class);
        cancelAlarm(mgr, pref, CancelGulikaKalam.class);
        cancelAlarm(mgr, pref, YamaGandamAlarm.class);
        cancelAlarm(mgr, pref, CancelYamaGandam.class);
        cancelAlarm(mgr, pref, RahuKalamAlarm.class);
        cancelAlarm(mgr, pref, CancelRahuKalam.class);
        cancelAlarm(mgr, pref, MidnightAlarm.class);
        cancelAlarm(mgr, pref, SunriseAlarm.class);
        cancelAlarm(mgr, pref, SunsetAlarm.class);
        cancelAlarm(mgr, pref, NoonAlarm.class);
    }

    /**
     * Compares the place's current hour with the sunrise, noon and sunset hours. It schedules the
     * morning group up to the sunrise hour, the noon group up to the noon hour, the six span
     * alarms only before the sunset hour, the evening group up to the sunset hour, and midnight
     * after hour 0. Returns true if any group was attempted, even when scheduleDailyAlarm skipped
     * every alarm in it.
     */
    public static boolean scheduleDay(final AlarmManager mgr, final IMyPlace place,
                                      final IGCalDay day,
                                      final WidgetPreferences pref) {
        if (mgr == null) {
            return false;
        }
        boolean changed = false;
        final Calendar c = place.getCalendar(day);
        final int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int v = NumberUtils.parseIntSafe(day.getSunrise().getTime().substring(0, 2));
        if (currentHour <= v) {
            scheduleDailyAlarm(mgr, place, day, pref, BrahmaMuhurtaAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, MorningSandhyaAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, SunriseAlarm.class);
            changed = true;
        }

        v = NumberUtils.parseIntSafe(day.getNoon().substring(0, 2));
        if (currentHour <= v) {
            scheduleDailyAlarm(mgr, place, day, pref, AbhijitMuhurtaAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, NoonAlarm.class);
            changed = true;
        }

        v = NumberUtils.parseIntSafe(day.getSunset().substring(0, 2));
        // v still holds the sunset hour for both tests; at 18:10 with sunset at 18:45 the span
        // alarms are left out, but the evening ones are still tried.
        if (currentHour < v) {
            scheduleDailyAlarm(mgr, place, day, pref, GulikaKalamAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, CancelGulikaKalam.class);
            scheduleDailyAlarm(mgr, place, day, pref, YamaGandamAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, CancelYamaGandam.class);
            scheduleDailyAlarm(mgr, place, day, pref, RahuKalamAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, CancelRahuKalam.class);
            changed = true;
        }

        if (currentHour <= v) {
            scheduleDailyAlarm(mgr, place, day, pref, EveningSandhyaAlarm.class);
            scheduleDailyAlarm(mgr, place, day, pref, SunsetAlarm.class);
            changed = true;
        }

        // At hour 0 itself midnight is not rescheduled; at any later hour it is set for the
        // following day.
        if (currentHour > 0) {
            scheduleDailyAlarm(mgr, place, day, pref, MidnightAlarm.class);
            changed = true;
        }
        return changed;
    }

    protected abstract int getIconResId();

    /**
     * onReceive reads element 1 of the result as a Uri and suppresses the ringtone when it is
     * non-null.
     */
    protected Object[] getWidgetContent(final String dndPref, final int appWidgetId,
                                        final IMyPlace place, final IGCalDay day,
                                        final WidgetPreferences pref) {
        return WidgetRemoteViewsFactory.buildNotification(place, day, appWidgetId, pref, dndPref, false, getIconResId());
    }

    /**
     * Keys in fixed order: vibration count, ring flag, ringtone URI. onReceive indexes them by
     * position, so overrides must keep this order and at least three entries.
     */
    protected String[] getPrefKeys() {
        return new String[]{"widgetVibrateDefault_", "widgetRingWhenDefault_",
                "widgetRingtoneDefault_"};
    }

    /**
     * Used when the vibration-count preference is unset; it is parsed with Integer.parseInt.
     */
    protected String getDefaultVibrateCount() {
        return "1";
    }

    /**
     * An invalid or stale intent, an unknown place or an unknown day ends silently. Otherwise the
     * receiver vibrates the configured number of times, then plays the ringtone at the stored
     * volume (default 0.5) if ringing is on, no warning Uri came back and a ringtone URI is set.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Integer appWidgetId = getValidAlarmId(intent);
        if (appWidgetId == null) {
            return;
        }

        try {
            final String placeName = (String) intent.getSerializableExtra(IntentKeys.gcalPlaceNameKey);
            final IMyPlace place = PlaceStore.getInstance().findPlaceByName(placeName);
            if (place == null) {
                return;
            }
            // The array holds the year, month and day written by scheduleAlarm; if it is missing,
            // the NullPointerException is logged by the catch below.
            final int[] d = (int[]) intent.getSerializableExtra(IntentKeys.alarmDateKey);
            final IGCalDay day = MonthCalendar.getDay(d[0], d[1], d[2], place);
            if (day == null) {
                return;
            }

            // resolve icon
            final String[] prefKeys = getPrefKeys();
            final Context appContext = EkadasiApp.getAppContext();
            final WidgetPreferences pref = new WidgetPreferences(appWidgetId);
            // The ring-flag key is passed as the dndPref argument.
            final Object[] arr = getWidgetContent(prefKeys[1], appWidgetId, place, day, pref);
            Uri warningUri = null;
            if (arr != null) {
                warningUri = (Uri) arr[1];
            }
            if (AlertPlayer.isVibrationEnabled(pref)) {
                final int times = Integer.parseInt(pref.getString(prefKeys[0],
                        getDefaultVibrateCount()));
                if (times > 0) {
                    final long[] patt = AlertPlayer.buildVibrationPattern(times);
                    AlertPlayer.vibratePattern(appContext, patt);
                }
            }
            boolean ring = pref.getBoolean(prefKeys[1], false) && (warningUri == null);
            if (ring && AlertPlayer.isRingtoneEnabled(pref)) {
                final String uriStr = pref.getString(prefKeys[2], "");
                if (uriStr.length() > 0) {
                    final float volume = Float.parseFloat(pref.getString("widgetRingtoneVolume_",
                            "0.5"));
                    AlertPlayer.playSound(appContext, Uri.parse(uriStr), volume);
                }
            }
        } catch (final Exception ex) {
            // Any failure, such as a non-numeric count or volume, is logged, so the broadcast ends
            // normally.
            EkadasiApp.getLogger().logError(this, ex);
        }
    }

}
