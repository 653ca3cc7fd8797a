/*
 * Supplies the rows of a home-screen list widget and builds the calendar notifications tied to
 * that widget. On each data refresh, entries are gathered from every section source and grouped by
 * day, with a header row (a CopiedEntry) placed before each day's first entry. The alarm for the
 * first day is then scheduled, and if the factory was created with an action, a notification for
 * the first day is built, plus a sunset notification for the first later day that has festivals.
 * getViewAt draws header rows itself and hands every other entry to a matching section.
 * buildNotification chooses a channel from the action or the day's events, writes the title and
 * text, checks dates stored in the widget preferences to decide whether sound and vibration are
 * due, and posts the result.
 */
package org.aldedex.ekadasi.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.api.jyo.EEventType;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.AlertPlayer;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.astro.Naksatra;
import org.aldedex.ekadasi.astro.TithiResources;
import org.aldedex.ekadasi.astro.VedicTimeLinks;
import org.aldedex.ekadasi.details.GCalDetailsWebActivity;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.widget.entry.BaseEntry;
import org.aldedex.ekadasi.widget.entry.CopiedEntry;
import org.aldedex.ekadasi.widget.list.EntryViewsFactory;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

/**
 * Each instance serves one widget id. The collection methods read the items list that
 * onDataSetChanged rebuilds.
 */
public final class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Used as the notification id when per-widget notifications are on, and as the widget id
     * passed to the tap and pending intents.
     */
    private final int widgetId;
    /**
     * Rendered rows: header CopiedEntry objects mixed with source entries, rebuilt on every
     * onDataSetChanged. A row's index here is also its item id.
     */
    private final List<BaseEntry> items = new ArrayList();
    /**
     * Sources of entries. The constructor adds only one; the size of this list feeds
     * getViewTypeCount.
     */
    private final List<WidgetSource<?>> sections = new ArrayList(4);
    /**
     * Starts on the black theme. onDataSetChanged resets it to the theme stored in preferences
     * before any row is built.
     */
    private final ContextThemeWrapper themedContext;
    private final WidgetPreferences prefs;

    /**
     * Intent action the factory was created with; when non-empty, buildItems also builds
     * notifications after listing the rows.
     */
    private final String action;

    /**
     * Creates the preferences for this widget id and registers EntryViewsFactory as the only
     * section, sharing the same themed context and preferences.
     */
    WidgetRemoteViewsFactory(int widgetId, String action) {
        Context context = EkadasiApp.getAppContext();
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, Theme.BLACK.getThemeResId());
        this.prefs = new WidgetPreferences(widgetId);
        this.sections.add(new EntryViewsFactory(themedContext, this.prefs, FestivalEvents.getInstance()));
        this.action = action;
        this.widgetId = widgetId;
        this.themedContext = themedContext;
    }

    /**
     * Multiplies a dimension by the user's text scale, which is stored as a string; a scale of
     * "1.5" on a 12-unit dimension gives 18. A non-numeric stored value makes Float.parseFloat
     * throw NumberFormatException. The header code also uses it to scale padding dimensions.
     */
    private static float scaledTextSize(Context context, int dimenId, WidgetPreferences prefs) {
        float scale = Float.parseFloat(prefs.getString("widgetTextSizeScale_", "1.0"));
        return scale * WidgetViews.getDimensionSafe(context, dimenId);
    }

    /**
     * Returns "" when place or day is null. Today and tomorrow get a prefix, the day number and
     * the full weekday. Other days get the date and a weekday: "<short weekday> <date>" reversed
     * for headers, or "<full weekday> <date>" for notifications. With indentDayNumber true, the
     * short-name slot holds the full name and the label is upper-cased in the default locale.
     */
    private static String dayLabel(Context context, IMyPlace place, IGCalDay day, boolean indentDayNumber) {
        if (place == null || day == null) {
            return "";
        }

        String dayOfWeek = DayDisplay.getFullWeekdayName(day.getDayWeek());
        String dayOfWeekShort = indentDayNumber ? dayOfWeek : DayDisplay.getShortWeekdayName(day.getDayWeek());
        String dayLabel;
        // Compares against the place's current calendar, built for the day's DST flag, so "today"
        // follows the place's clock rather than the device's clock.
        if (GCalDayUtils.isSameDay(place.getCalendarNow(day.getDst()), day)) {
            dayLabel = context.getString(R.string.today) + " " + day.getDay() + ", " + dayOfWeek;
        } else if (GCalDayUtils.isTomorrow(place, day)) {
            dayLabel = context.getString(R.string.tomorrow) + " " + day.getDay() + ", " + dayOfWeek;
        } else if (indentDayNumber) {
            dayLabel = dayOfWeekShort + " " + day.getDate();
        } else {
            dayLabel = day.getDate() + " " + dayOfWeekShort;
        }

        return indentDayNumber ? dayLabel.toUpperCase(Locale.getDefault()) : dayLabel;
    }

    /**
     * Sets lock-screen visibility, the description and vibration, then registers the channel.
     * Callers create it only when no channel with that id exists yet.
     */
    @TargetApi(26)
    private static void configureChannel(NotificationManager manager, NotificationChannel channel, String description) {
        // The full text shows on the lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setDescription(description);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * Adds a button that opens the URL with ACTION_VIEW. All buttons use request code 0, but the
     * data URI is part of intent matching, so different URLs give separate pending intents.
     */
    private static void addLinkAction(Context context, String title, NotificationCompat.Builder builder, String url) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
        linkIntent.setData(Uri.parse(url));
        PendingIntent linkPendingIntent = PendingIntent.getActivity(context, 0, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon 0 adds the action with no icon.
        builder.addAction(0, title, linkPendingIntent);
    }

    /**
     * Returns null when the request is skipped early. It returns {TRUE, soundUri} when a
     * notification is posted, {FALSE, null} when no title could be formed, and {FALSE, soundUri}
     * when an exception is caught. whenTomorrow selects the tomorrow bookkeeping keys, and
     * defaultIconRes is the large-icon fallback handed to BaseEntry.getIconAndType.
     */
    public static Object[] buildNotification(IMyPlace place, IGCalDay gcalDay, int widgetId, WidgetPreferences prefs, String action, boolean whenTomorrow, int defaultIconRes) {
        // A positive widget id and a non-empty action are both required.
        if (widgetId <= 0 || action == null || action.length() == 0) {
            return null;
        }

        // Plain refresh and date-change actions never post anything.
        if ("WidgetUpdate".equals(action) || "WidgetNewDate".equals(action)) {
            return null;
        }

        Uri soundUri = null;
        try {
            Context context = EkadasiApp.getAppContext();
            boolean notifyForEachWidget = false;
            // With no prefs passed in, they are loaded for the place and widget, and
            // notifyForEachWidget is set. That flag later bypasses the stored-date checks and the
            // rate limit, and prevents recording a played date.
            if (prefs == null) {
                notifyForEachWidget = true;
                prefs = new WidgetPreferences(place.getId(), widgetId);
                if (!prefs.getBoolean("widgetHeaderPushApns_", true)) {
                    return null;
                }
            }
            // Master switch for this widget's notifications; it defaults to on.
            if (!prefs.getBoolean("widgetActivateApns_", true)) {
                return null;
            }

            String channelId = null;
            LocaleResources resources = EkadasiApp.getInstance().getLocaleResources();
            // Channel id from the ring-when key of the alert kind
            channel_setup: {
                // Any action that is not one of the six daily time-window keys is replaced by a
                // ring-when key chosen from the day's events. The order is: fasting together with
                // a festival, then fasting, then a main event, then other. A day without festivals
                // maps to the daily-event key only for the details activity name or WidgetCreate;
                // otherwise the break leaves channelId null and the method returns null.
                if (!"widgetRingWhenMidnight_".equals(action)
                        && !"widgetRingWhenBrahmaMuhurta_".equals(action)
                        && !"widgetRingWhenAbhijitMuhurta_".equals(action)
                        && !"widgetRingWhenGulikaKalam_".equals(action)
                        && !"widgetRingWhenYamaGandam_".equals(action)
                        && !"widgetRingWhenRahuKalam_".equals(action)) {
                    if (!gcalDay.hasFestivals()) {
                        if (GCalDetailsWebActivity.class.getSimpleName().equals(action) || "WidgetCreate".equals(action)) {
                            action = "widgetRingWhenDailyEvent_";
                        } else break channel_setup;
                    } else if (EkadasiFestivals.isFastingWithFestival(gcalDay))
                        action = "widgetRingWhenEkadasi_";
                    else if (gcalDay.isFasting())
                        action = "widgetRingWhenFasting_";
                    else if (FestivalEvents.getInstance().hasMainEvent(gcalDay.getFestivals()))
                        action = "widgetRingWhenSpecial_";
                    else action = "widgetRingWhenOther_";
                }

                // For example, "widgetRingWhenFasting_" becomes the channel id
                // "widgetRingWhenFasting_Ekadasi".
                channelId = action + "Ekadasi";

                // Notification channels exist only from API 26. Earlier versions go on with
                // channelId set and no channel object.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // A channel is created only once. After that the system keeps its name and
                        // importance, so editing the values here does not change an existing
                        // channel.
                        if (notificationManager.getNotificationChannel(channelId) == null) {
                            // Every kind is created with IMPORTANCE_LOW. This is why, from API 26
                            // on, sound and vibration are played by AlertPlayer further down and
                            // not by the notification itself.
                            switch (action) {
                                case "widgetRingWhenEkadasi_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_ekadasi_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_ekadasi_desc));
                                    break;
                                case "widgetRingWhenFasting_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_fasting_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_fasting_desc));
                                    break;
                                case "widgetRingWhenSpecial_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_special_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_special_desc));
                                    break;
                                case "widgetRingWhenOther_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_other_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_other_desc));
                                    break;
                                case "widgetRingWhenDailyEvent_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringtones_group_daily_events_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringtones_group_daily_events_desc));
                                    break;
                                case "widgetRingWhenMidnight_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_midnight_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_midnight_desc));
                                    break;
                                case "widgetRingWhenBrahmaMuhurta_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_brahma_muhurta_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_brahma_muhurta_desc));
                                    break;
                                case "widgetRingWhenAbhijitMuhurta_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_abhijit_muhurta_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_abhijit_muhurta_desc));
                                    break;
                                case "widgetRingWhenGulikaKalam_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_gulika_kalam_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_gulika_kalam_desc));
                                    break;
                                case "widgetRingWhenYamaGandam_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_yama_gandam_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_yama_gandam_desc));
                                    break;
                                case "widgetRingWhenRahuKalam_":
                                    channel = new NotificationChannel(channelId,
                                            resources.getString(R.string.widget_ringwhen_rahu_kalam_title), NotificationManager.IMPORTANCE_LOW);
                                    configureChannel(notificationManager, channel, resources.getString(R.string.widget_ringwhen_rahu_kalam_desc));
                                    break;
                            }
                        }
                    } else {
                        // Without a notification manager, the cleared id makes the check below
                        // return null.
                        channelId = null;
                    }
                }
            }

            if (channelId == null || "".equals(channelId)) return null;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The global setting (place 0) chooses one notification per widget (the id is
            // widgetId) or one shared notification (the id is 0). In the shared case, every
            // notification of the app is cancelled first, so only the new one remains.
            int notifId = new WidgetPreferences(0, widgetId).getBoolean("widgetPushDiffApns_", true) ? widgetId : 0;
            if (notifId == 0) notificationManager.cancelAll();

            // When repeats are off, a day whose date string is already stored under the today key,
            // or under the tomorrow key for a tomorrow run, returns null before any text is built.
            if (!prefs.getBoolean("widgetPushApnsAgain_", true)) {
                String date = gcalDay.getDate();
                if (whenTomorrow && date.equals(prefs.getString("widgetPushApnsTomorrow_", ""))) {
                    return null;
                }

                if (date.equals(prefs.getString("widgetPushApnsToday_", ""))) {
                    return null;
                }
            }

            // needNotification becomes true when this date was already seen for the same slot;
            // alreadyNotified becomes true when a sound or vibration was already recorded for it.
            Boolean alreadyNotified = false;
            Boolean needNotification = false;
            AppPreferences settings = new AppPreferences();
            boolean isToday = GCalDayUtils.isSameDay(place.getCalendarNow(gcalDay.getDst()), gcalDay);
            boolean dayMessage = prefs.getBoolean("widgetPushDailyApns_", true);
            StringBuilder msgBuilder = new StringBuilder(255);
            String breakFastDate = null;
            String breakFastFrom = null;
            String breakFastAfter = null;
            String parana = null;

            String paranaTitle = null;
            // Caturmasya and month events are added to the day's festival list and written back
            // into gcalDay. Because of this, hasFestivals and getFestivals below, and the caller's
            // day object, include them.
            List<String> festivals = CaturmasyaUtils.caturmasyaFestivals(gcalDay, settings);
            if ((festivals = MasaNames.withMasaEvents(gcalDay, festivals)) != null)
                gcalDay.setFestivals(festivals);

            // Parana times: from-to gives a window, and "after" gives only a start time.
            // breakFastDate ends up as the time the later after-parana check compares against.
            breakFastAfter = gcalDay.getParanaAfter();
            breakFastFrom = gcalDay.getParanaFrom();
            breakFastDate = gcalDay.getParanaTo();
            boolean hasFestivals = gcalDay.hasFestivals();
            boolean hasFasting = gcalDay.isFasting();
            // On a fasting day, a fasting name with a festival resource gives the title "<name>
            // Ekadasi" and sets parana, which selects the place intent on tap. Other fasts get a
            // generic fasting title and no message text. Either way breakFastDate is cleared, so
            // afterParana becomes true.
            if (hasFasting) {
                String fastingName = gcalDay.getFastingName();
                int fastingResId = EkadasiFestivals.festivalResource(fastingName);
                if (fastingResId != 0) {
                    parana = gcalDay.getFastingName();
                    paranaTitle = resources.getString(fastingResId) + " " + resources.getString(R.string.Ekadasi);
                    msgBuilder.append(resources.getString(R.string.fastingFor)).append(paranaTitle);
                } else paranaTitle = resources.getString(R.string.fastingEtc) + resources.getString(DayDisplay.getFastingLabelId(fastingName));
                breakFastDate = null;
            } else {
                if (breakFastFrom != null) {
                    paranaTitle = resources.getString(R.string.breakingTheFast);
                    // The message becomes "<parana label> <from>-<to>", for example "...
                    // 06:12-09:40".
                    msgBuilder.append(resources.getString(R.string.ekadasiParana)).append(" ").append(breakFastFrom).append("-").append(breakFastDate);
                } else if (breakFastAfter != null) {
                    paranaTitle = resources.getString(R.string.breakingTheFast);
                    msgBuilder.append(resources.getString(R.string.ekadasiParana)).append(" ").append(resources.getString(R.string.gcTextAfter)).append(breakFastAfter);
                    // When there is only an "after" time, that time takes the place of the end of
                    // the window.
                    breakFastDate = breakFastAfter;
                } else {
                    breakFastDate = null;
                }
            }

            // Before the parana time ends, afterParana is false, the daily summary is skipped and
            // the icon fallback is dropped, so the icon comes from the day's type.
            boolean afterParana;
            if (breakFastDate != null) {
                afterParana = GCalDayUtils.isAfterTime(place, gcalDay, breakFastDate);
                if (!afterParana)
                    defaultIconRes = 0;
            } else {
                afterParana = true;
            }

            // The daily summary replaces the message only on a non-fasting day, for a today run,
            // once the parana time has passed. The title is cleared here, so the tithi or naksatra
            // title below is used.
            if (dayMessage && !hasFasting && !whenTomorrow && afterParana) {
                Calendar nowTime;
                IGCalSunrise gcalSun = gcalDay.getSunrise();
                // Day-specific calendar for the place. Its hour is compared with each window's end
                // hour.
                nowTime = place.getCalendar(gcalDay);
                msgBuilder.setLength(0);
                msgBuilder.append(resources.getString(R.string.prefixSunrise)).append(gcalSun.getTimeHM()).append(", ").append(resources.getString(R.string.prefixSunset)).append(gcalDay.getSunsetHM());
                // Windows are added in a fixed order and sorted by start time afterwards, so the
                // text lists them in time order.
                List<MuhurtaSlot> slots = new ArrayList(4);
                int[] muhurtaTime;
                // The first three windows come from getTimeWindow around sunrise, noon and sunset.
                // Each start/end array is laid out as the existing comment describes.
                if (prefs.getBoolean("widgetPushAbhijitMuhurtaApns_", true)) {
                    muhurtaTime = GCalDayUtils.getTimeWindow(nowTime, gcalDay, gcalDay.getSunrise().getTime());
                    // [0]:[1]-[2]:[3] is start and end.
                    // Today a window is kept through its whole end hour: 11:48-12:36 is still
                    // listed at 12:50.
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        // The slot keeps the start hour and minute for sorting. Its text looks
                        // like ", <title> 05:10-05:58" and is appended after the sunrise and
                        // sunset part.
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.morningSandhyaTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        // EMPTY takes part in sorting but adds no text, because its text is null.
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (prefs.getBoolean("widgetPushAbhijitMuhurtaApns_", true)) {
                    muhurtaTime = GCalDayUtils.getTimeWindow(nowTime, gcalDay, gcalDay.getNoon());
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.abhijitMuhurtaTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (prefs.getBoolean("widgetPushAbhijitMuhurtaApns_", true)) {
                    muhurtaTime = GCalDayUtils.getTimeWindow(nowTime, gcalDay, gcalDay.getSunset());
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.eveningSandhyaTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (prefs.getBoolean("widgetPushRahuKalamApns_", true)) {
                    // The call gets a clone, so whatever it does to its calendar leaves nowTime,
                    // which the later hour checks use, as it is.
                    muhurtaTime = GCalDayUtils.getSunPeriod((Calendar) nowTime.clone(), gcalDay);
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.rahuKalamTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (prefs.getBoolean("widgetPushGulikaKalamApns_", true)) {
                    muhurtaTime = GCalDayUtils.getSunPeriodShifted((Calendar) nowTime.clone(), gcalDay);
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.gulikaKalamTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (prefs.getBoolean("widgetPushYamaGandamApns_", true)) {
                    muhurtaTime = GCalDayUtils.getSunPeriodOffset((Calendar) nowTime.clone(), gcalDay);
                    if (!isToday || nowTime.get(Calendar.HOUR_OF_DAY) <= muhurtaTime[2]) {
                        slots.add(new MuhurtaSlot(muhurtaTime[0], String.format(", %s %02d:%02d-%02d:%02d", resources.getString(R.string.yamaGandamTitle), muhurtaTime[0], muhurtaTime[1], muhurtaTime[2], muhurtaTime[3]), muhurtaTime[1]));
                    } else {
                        slots.add(MuhurtaSlot.EMPTY);
                    }
                }
                if (slots.size() > 0) {
                    Collections.sort(slots);
                    for (MuhurtaSlot slot : slots) {
                        // Skips EMPTY, whose text is null.
                        if (slot != null && slot.text != null)
                            msgBuilder.append(slot.text);
                    }
                }
                paranaTitle = null;
            }

            // When no title exists yet, the title becomes the tithi name at sunrise, or the
            // naksatra name when widgetSwapTithi_ is off. This happens only when the daily message
            // is on or the day has festivals.
            if (dayMessage || hasFestivals) {
                if (paranaTitle == null) {
                    IGCalSunrise gcalSun = gcalDay.getSunrise();
                    if (prefs.getBoolean("widgetSwapTithi_", true))
                        paranaTitle = resources.getString(TithiResources.getNameResId(gcalSun.getTithiName()));
                    else
                        paranaTitle = resources.getString(Naksatra.titleId(gcalSun.getNaksatraName()));
                }
            }

            FestivalEvents eventsProvider = FestivalEvents.getInstance();
            // Festival names are resolved through the provider and joined with ",\n". Entries
            // containing "Fast" are left out, because the fasting is already in the title.
            if (paranaTitle != null && hasFestivals) {
                festivals = gcalDay.getFestivals();
                StringBuilder festsBuilder = new StringBuilder(127);
                for (String fest : festivals) {
                    if (fest.contains("Fast") == false) {
                        String festTitle = eventsProvider.getEventName(fest);
                        if (festsBuilder.length() != 0)
                            festsBuilder.append(",\n");
                        festsBuilder.append(festTitle);
                    }
                }
                if (festsBuilder.length() > 0) {
                    if (msgBuilder.length() > 0)
                        msgBuilder.append(",\n");
                    msgBuilder.append(festsBuilder);
                }
                // A festival picture replaces the icon only when the icon fallback was dropped,
                // the day is not a fasting day with a festival, and the app setting allows
                // pictures.
                if (defaultIconRes == 0 && !EkadasiFestivals.isFastingWithFestival(gcalDay)) {
                    if (settings.showFestivalPicture) {
                        Integer definedIconRes = eventsProvider.findIcon(festivals);
                        if (definedIconRes != null)
                            defaultIconRes = definedIconRes;
                    }
                }
            }

            // Without a title nothing is posted, and the method falls through to {FALSE, null}.
            if (paranaTitle != null) {
                String contentTitle = place.getName() + ": " + paranaTitle;
                // drawType[0] is the large-icon resource and drawType[1] is the ordinal of the
                // day's event type.
                int[] drawType = BaseEntry.getIconAndType(gcalDay, eventsProvider, defaultIconRes);
                // Sankranti days get their time appended to the message.
                if (EEventType.sankranti.ordinal() == drawType[1]) {
                    msgBuilder.append(", ").append(resources.getString(R.string.prefixSankranti)).append(gcalDay.getSankrantiHM());
                }

                // The upper-cased day label, such as ", TODAY 5, MONDAY", always closes the
                // message.
                msgBuilder.append(", ").append(dayLabel(context, place, gcalDay, true));
                // BigTextStyle shows the whole multi-line message when expanded, and the content
                // text is the collapsed line.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setStyle(new NotificationCompat.BigTextStyle().bigText(msgBuilder));
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), drawType[0]));
                builder = builder.setContentTitle(contentTitle).setContentText(msgBuilder);

                // A resolved Ekadasi name opens the place intent for that fast. Any other day
                // opens the alarm intent for the day.
                Intent tapIntent = parana != null ? IntentFactory.createPlaceIntent(context, parana, widgetId) : IntentFactory.createAlarmIntent(context, place, gcalDay, hasFasting, widgetId, Boolean.FALSE);
                // The request code is notifId, so with FLAG_UPDATE_CURRENT each widget's
                // tap intent replaces only its own earlier one.
                builder.setContentIntent(PendingIntent.getActivity(context, notifId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                // Tomorrow runs compare with and then overwrite the tomorrow key, and today runs
                // do the same with the today key. The played keys are written only further down,
                // once a sound or vibration is chosen.
                String checkedDate = gcalDay.getDate();
                if (whenTomorrow) {
                    needNotification = checkedDate.equals(prefs.getString("widgetPushApnsTomorrow_", ""));
                    alreadyNotified = checkedDate.equals(prefs.getString("widgetPushApnsPlayed2_", ""));
                    prefs.edit().putString("widgetPushApnsTomorrow_", checkedDate).apply();
                } else if (notifyForEachWidget || !isToday) {
                    // When notifyForEachWidget is true, both values are false, so an alert is
                    // allowed. When it is false and the day is not today, both are true, and a
                    // non-tomorrow run posts silently.
                    needNotification = notifyForEachWidget == false ? Boolean.TRUE : Boolean.FALSE;
                    alreadyNotified = needNotification;
                } else {
                    needNotification = checkedDate.equals(prefs.getString("widgetPushApnsToday_", ""));
                    alreadyNotified = checkedDate.equals(prefs.getString("widgetPushApnsPlayed1_", ""));
                    prefs.edit().putString("widgetPushApnsToday_", checkedDate).apply();
                }

                long[] vibratePattern = null;
                // An alert is considered on the first sighting of the date, or when none was
                // played yet, or always on tomorrow runs. For example, a today run whose date is
                // already stored under both the today key and the played key posts silently.
                if (!needNotification || !alreadyNotified.booleanValue() || whenTomorrow) {
                    // No alert today before arunodaya or after the sunset hour
                    if (!isToday || NumberUtils.parseIntSafe(gcalDay.getArunodayaHM().substring(0, 2)) < place.getCalendar(gcalDay).get(Calendar.HOUR_OF_DAY)) {
                        // The hour checks are strict on the morning side only. With arunodaya at
                        // 04:30, alerts start at 05:00. With sunset at 18:40, 18:55 still alerts
                        // (hour 18 is not above 18) and 19:05 does not.
                        boolean afterSunset = false;
                        if (isToday) {
                            int sunsetHour = NumberUtils.parseIntSafe(gcalDay.getSunsetHM().substring(0, 2));
                            afterSunset = place.getCalendar(gcalDay).get(Calendar.HOUR_OF_DAY) > sunsetHour;
                        }
                        if (!afterSunset) {
                            // The rate limit is checked against widgetLastTimeAlertPlayed_ only
                            // for widget-driven runs; runs with notifyForEachWidget set skip it.
                            if (notifyForEachWidget || !DayDisplay.isRateLimited(context, prefs, "widgetLastTimeAlertPlayed_", isToday)) {
                                // Ringtone
                                if (gcalDay.hasFestivals() && AlertPlayer.isRingtoneEnabled(prefs) && GCalDayUtils.isAfterTime(place, gcalDay, breakFastDate)) {
                                    // The ringtone kind follows the same priority as the channel
                                    // choice. A sound is set only when that kind's ring-when
                                    // preference is on (it defaults to off) and a ringtone URI
                                    // string is stored.
                                    String ringtoneId;
                                    String ringtoneSettingId;
                                    if (EkadasiFestivals.isFastingWithFestival(gcalDay)) {
                                        ringtoneId = "widgetRingtoneEkadasi_";
                                        ringtoneSettingId = "widgetRingWhenEkadasi_";
                                    } else if (gcalDay.isFasting()) {
                                        ringtoneId = "widgetRingtoneFasting_";
                                        ringtoneSettingId = "widgetRingWhenFasting_";
                                    } else if (FestivalEvents.getInstance().hasMainEvent(gcalDay.getFestivals())) {
                                        ringtoneId = "widgetRingtoneSpecial_";
                                        ringtoneSettingId = "widgetRingWhenSpecial_";
                                    } else {
                                        ringtoneId = "widgetRingtoneOther_";
                                        ringtoneSettingId = "widgetRingWhenOther_";
                                    }

                                    if (prefs.getBoolean(ringtoneSettingId, false)) {
                                        String ringtone = prefs.getString(ringtoneId, null);
                                        if (ringtone != null) {
                                            soundUri = Uri.parse(ringtone);
                                        }
                                    }
                                }

                                // Vibration
                                int vibrationRepeatCount = 0;
                                // Vibration is chosen with the same priority. The stored count
                                // defaults to "1"; a non-numeric value throws, which the outer
                                // catch turns into {FALSE, soundUri}.
                                if (gcalDay.hasFestivals() && AlertPlayer.isVibrationEnabled(prefs) && GCalDayUtils.isAfterTime(place, gcalDay, breakFastDate)) {
                                    String vibrationId;
                                    if (EkadasiFestivals.isFastingWithFestival(gcalDay))
                                        vibrationId = "widgetVibrateWhenEkadasi_";
                                    else if (gcalDay.isFasting()) vibrationId = "widgetVibrateWhenFasting_";
                                    else if (FestivalEvents.getInstance().hasMainEvent(gcalDay.getFestivals()))
                                        vibrationId = "widgetVibrateWhenSpecial_";
                                    else vibrationId = "widgetVibrateWhenOther_";

                                    String vibrationCount = prefs.getString(vibrationId, "1");
                                    vibrationRepeatCount = Integer.parseInt(vibrationCount);
                                    if (vibrationRepeatCount > 0) {
                                        // AlertPlayer turns the repeat count into a vibration
                                        // pattern; a count of 0 or less leaves vibration off.
                                        vibratePattern = AlertPlayer.buildVibrationPattern(vibrationRepeatCount);
                                    }
                                }

                                // Mark as notified
                                SharedPreferences.Editor prefsEditor;
                                // The played date is recorded only when something will actually
                                // sound or vibrate, so a silent post does not use up the day's
                                // alert.
                                if (!notifyForEachWidget && (soundUri != null || vibratePattern != null)) {
                                    if (whenTomorrow) {
                                        prefsEditor = prefs.edit().putString("widgetPushApnsPlayed2_", checkedDate);
                                        prefsEditor.apply();
                                    } else if (isToday) {
                                        prefsEditor = prefs.edit().putString("widgetPushApnsPlayed1_", checkedDate);
                                        prefsEditor.apply();
                                    }
                                }
                            } else {
                                // Every branch that rejects an alert clears sound and vibration;
                                // the notification is still posted, silently.
                                vibratePattern = null;
                                soundUri = null;
                            }
                        } else {
                            vibratePattern = null;
                            soundUri = null;
                        }
                    } else {
                        vibratePattern = null;
                        soundUri = null;
                    }
                } else {
                    vibratePattern = null;
                    soundUri = null;
                }

                // Below API 21 the launcher icon is used as the small icon. From API 21 on, the
                // lotus drawable is used and setColor tints it.
                if (Build.VERSION.SDK_INT < 21) {
                    builder.setSmallIcon(R.drawable.ic_launcher);
                } else {
                    builder.setSmallIcon(R.drawable.lotus_flower);
                    builder.setColor(resources.getColor(R.color.BlueViolet));
                }

                // The notification gets up to three buttons: a fixed page, a VedicTime page for
                // this place and day, and a random provider site.
                String vedicTimeUrl = VedicTimeLinks.buildVedicTimeUrl(place, gcalDay);
                addLinkAction(context, "FB", builder, "https://social.example/app-page/");
                addLinkAction(context, "VedicTime", builder, vedicTimeUrl);

                String[] providerLink = eventsProvider.randomSite();
                // randomSite is read as {title, url}; shorter arrays add no button.
                if (providerLink != null && providerLink.length > 1)
                    addLinkAction(context, providerLink[0], builder, providerLink[1]);

                // Before API 26, sound and vibration ride on the notification at default priority.
                // From API 26 on, the low-importance channel stays quiet and AlertPlayer plays
                // them directly.
                if (Build.VERSION.SDK_INT < 26) {
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    if (vibratePattern != null) {
                        builder.setVibrate(vibratePattern);
                    }
                    if (soundUri != null) {
                        builder.setSound(soundUri);
                    }
                } else {
                    if (vibratePattern != null) {
                        AlertPlayer.vibratePattern(context, vibratePattern);
                    }
                    if (soundUri != null) {
                        // Ringtone volume is stored as a string; the default is 0.5.
                        float volume = Float.parseFloat(prefs.getString("widgetRingtoneVolume_", "0.5"));
                        AlertPlayer.playSound(context, soundUri, Float.valueOf(volume));
                    }
                }

                // Reusing notifId replaces this widget's earlier notification, or the shared one
                // when the id is 0.
                notificationManager.notify(notifId, builder.build());
                return new Object[]{Boolean.TRUE, soundUri};
            }

            return new Object[]{Boolean.FALSE, null};
        } catch (Exception e) {
            EkadasiApp.getLogger().logError(WidgetRemoteViewsFactory.class, e);
        }

        return new Object[]{Boolean.FALSE, soundUri};
    }

    /**
     * Runs only for a festival day that is tomorrow, once the place's clock reaches the sunset
     * time less three minutes. With sunset "18:40", 18:37 qualifies (37 + 3 >= 40), 18:36 does
     * not, and 19:00 qualifies without a minute check. The sunset string is read as "HH:MM".
     */
    public static Object[] buildSunsetNotification(IMyPlace place, IGCalDay day, String action, int widgetId, WidgetPreferences prefs) {
        if (day == null || !day.hasFestivals() || place == null) {
            return null;
        }

        String sunsetTime = day.getSunsetHM();
        int hour = NumberUtils.parseIntSafe(sunsetTime.substring(0, 2));
        Calendar nowCalendar = place.getCalendar(day);
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        boolean timeToBreakFast = nowHour >= hour;

        // Within the sunset hour, start three minutes before the sunset minute
        if (timeToBreakFast && nowHour <= hour) {
            int minute = NumberUtils.parseIntSafe(sunsetTime.substring(3, 5));
            timeToBreakFast = nowCalendar.get(Calendar.MINUTE) + 3 >= minute;
        }

        // Only for tomorrow's day
        if (timeToBreakFast && GCalDayUtils.isTomorrow(place, day) == false) {
            timeToBreakFast = false;
        }

        // Goes through buildNotification with the tomorrow bookkeeping and no icon fallback.
        return timeToBreakFast ? buildNotification(place, day, widgetId, prefs, action, true, 0) : null;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * The id is the row position; together with hasStableIds this ties each id to its index in
     * items.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A null loading view lets the widget host show its default loading row.
     */
    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Positions past the end return null. Header rows are built here; other entries go to the
     * first section for which the entry's class isAssignableFrom the section's item class, that
     * is, the section's class is the same as or a subclass of the entry's class.
     */
    @Override
    public final RemoteViews getViewAt(int position) {
        if (position >= this.items.size()) {
            return null;
        }

        BaseEntry item = this.items.get(position);
        if (item instanceof CopiedEntry) {
            BaseEntry dayEntry = (CopiedEntry) item;
            WidgetPreferences dayPrefs = new WidgetPreferences(dayEntry);
            RemoteViews dayHeader;
            // The stored alignment name must match an Alignment constant, because valueOf throws
            // IllegalArgumentException otherwise. The default is the right alignment.
            String alignmentName = dayPrefs.getString("widgetDayHeaderAlignment_", WidgetPreferences.rightAlignmentName);
            Alignment alignment = Alignment.valueOf(alignmentName);
            dayHeader = new RemoteViews(this.themedContext.getPackageName(), alignment.getLayoutId());
            dayHeader.setTextViewText(R.id.day_header_title, dayLabel(this.themedContext, dayEntry.place, dayEntry.day, false));
            WidgetViews.applyTextSize(this.themedContext, dayHeader, R.id.day_header_title, R.dimen.day_header_title, dayPrefs);
            WidgetViews.applyTextColor(this.themedContext, dayHeader, R.id.day_header_title, R.attr.dayHeaderTitle);

            int dayHeaderSeparator = WidgetViews.resolveThemeColor(this.themedContext, R.attr.dayHeaderSeparator);
            WidgetViews.applyBackgroundColor(dayHeader, R.id.day_header_separator, dayHeaderSeparator);

            // setViewPadding needs API 16. Paddings are scaled by the same text-scale preference,
            // so header spacing grows with the text; the first value goes in as the left padding.
            if (Build.VERSION.SDK_INT >= 16) {
                Context ctx = this.themedContext;
                int textSize = Math.round(scaledTextSize(ctx, 0, dayPrefs));
                int marginTop = Math.round(scaledTextSize(ctx, R.dimen.day_header_padding_top, dayPrefs));
                int marginRight = Math.round(scaledTextSize(ctx, R.dimen.day_header_padding_right, dayPrefs));
                int marginBottom = Math.round(scaledTextSize(ctx, R.dimen.day_header_padding_bottom, dayPrefs));

                dayHeader.setViewPadding(R.id.day_header_title, textSize, marginTop, marginRight, marginBottom);
            }

            // This fill-in intent is merged with the list's pending intent template when the
            // header is tapped.
            Intent dayIntent = IntentFactory.createAlarmIntent(this.themedContext, dayEntry.place, dayEntry.day, Boolean.FALSE, this.widgetId, Boolean.TRUE);
            dayHeader.setOnClickFillInIntent(R.id.day_header, dayIntent);
            return dayHeader;
        }

        // With no matching section, the entry gets no view and null is returned.
        for (WidgetSource<?> source : sections) {
            if (item.getClass().isAssignableFrom(source.getItemClass())) {
                return source.createRemoteViews(this.themedContext, item);
            }
        }

        return null;
    }

    /**
     * Three view types plus one per section, so four with the single section the constructor adds.
     */
    @Override
    public final int getViewTypeCount() {
        int typeCount = 3;
        for (Object ignored : this.sections) {
            typeCount++;
        }
        return typeCount;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * Builds the widget layout with the list's pending-intent template, keyed by this widget id,
     * so that fill-in intents from rows can launch.
     */
    @Override
    public final void onCreate() {
        RemoteViews listLayout = new RemoteViews(this.themedContext.getPackageName(), R.layout.widget);
        listLayout.setPendingIntentTemplate(R.id.event_list, IntentFactory.getPendingIntentById(this.themedContext, this.widgetId));
    }

    /**
     * The theme is applied before any row is built, so colours resolved from attributes in
     * getViewAt follow the current preference. When the sources return nothing, items stays empty
     * and no alarm or notification is set up.
     */
    @Override
    public final void onDataSetChanged() {
        int themeId = Theme.getCurrentThemeId(this.themedContext, "widgetEntryTheme", WidgetPreferences.blackThemeName);
        this.themedContext.setTheme(themeId);
        this.items.clear();
        List<BaseEntry> allItems = new ArrayList();
        for (WidgetSource<?> source : this.sections) {
            allItems.addAll(source.getItems());
        }
        if (allItems.size() > 0) {
            buildItems(allItems);
        }
    }

    @Override
    public final void onDestroy() {
        this.sections.clear();
        this.items.clear();
    }

    /**
     * Entries are expected to arrive grouped by day; a day that recurs after another day gets a
     * second header. For example, A(d1), B(d1), C(d2) becomes [H(d1), A, B, H(d2), C].
     * festivalEntry is the first entry of a later day with festivals; the first day never
     * qualifies, because it equals the starting headerDay.
     */
    private void buildItems(List<BaseEntry> items) {
        if (items.isEmpty()) return;
        BaseEntry firstEntry = items.get(0);
        this.items.add(new CopiedEntry(firstEntry));
        IGCalDay firstDay = firstEntry.day;
        IGCalDay headerDay = firstDay;
        BaseEntry festivalEntry = null;
        for (BaseEntry entry : items) {
            IGCalDay currentDay = entry.day;
            // A day header goes before the first entry of each further day.
            if (!currentDay.equals(headerDay)) {
                headerDay = currentDay;
                this.items.add(new CopiedEntry(entry));
                if (festivalEntry == null && currentDay.hasFestivals()) {
                    festivalEntry = entry;
                }
            }
            this.items.add(entry);
        }

        //noinspection ConstantConditions
        BaseAlarmReceiver.scheduleDay((AlarmManager) this.themedContext.getSystemService(Context.ALARM_SERVICE), firstEntry.place, firstEntry.day, prefs);
        // The alarm for the first day is scheduled on every rebuild. Notifications follow only
        // when the factory carries an action: one for the first day, and a sunset check for the
        // festival day found above.
        if (org.apache.commons.lang3.StringUtils.isEmpty(action) == false) {
            buildNotification(firstEntry.place, firstDay, widgetId, prefs, action, false, 0);
            if (festivalEntry != null) {
                buildSunsetNotification(festivalEntry.place, festivalEntry.day, action, widgetId, prefs);
            }
        }
    }

    /**
     * Orders daily time windows by start hour and then start minute for the notification text.
     */
    private static final class MuhurtaSlot implements Comparable {
        /**
         * Placeholder for a window already over today; it has a null text and sorts as 00:00.
         */
        final static MuhurtaSlot EMPTY = new MuhurtaSlot(0, null, 0);
        final String text;
        final int hour, minute;

        private MuhurtaSlot(int hour, String text, int minute) {
            this.text = text;
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Returns -1 when this slot starts earlier and 1 otherwise; a null argument gives -1. For
         * example, 5:10 against 5:40 gives -1, and 12:00 against 5:40 gives 1.
         */
        @Override
        public final int compareTo(Object another) {
            MuhurtaSlot _another = (MuhurtaSlot) another;
            if (_another != null) {
                if (hour < _another.hour) return -1;
                if (hour <= _another.hour && minute < _another.minute) return -1;
            } else return -1;

            return 1;
        }
    }
}
