/*
 * Links the app to Android's calendar provider for one calendar account and place. getCalendars
 * lists the visible calendars and, when none is named for the place and year, adds a pending LOCAL
 * record with id -1. The constructor inserts such a pending record as a sync adapter and stores
 * the new row id in it. It then builds an events URI that carries the same account. deleteEvents
 * removes the events of the manager's calendar id, and setEventColor puts an event color into
 * insert values according to an EventStyle and an alert flag.
 */
package org.aldedex.ekadasi.export;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.aldedex.api.Permissions;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.adapter.PlaceAvatar;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.place.IMyPlace;

public final class CalendarManager implements Permissions {

    final Resources resources;
    final ContentResolver resolver;
    final IMyPlace place;
    final CalendarRecord account;
    final FestivalEvents festData = FestivalEvents.getInstance();
    /**
     * Built once per manager. Setting CALLER_IS_SYNCADAPTER also requires the account name and
     * type as query parameters, so all three are appended together.
     */
    final Uri eventsUri;

    public CalendarManager(CalendarRecord account, IMyPlace place, Context context) {
        resolver = context.getContentResolver();
        resources = context.getResources();
        this.place = place;
        this.account = account;
        // An id of -1 marks the pending record made by getCalendars; any other id is used as it
        // is, without an insert.
        if(account.id == -1) {
            // Only a sync adapter may create calendars in the provider, so the insert URI carries
            // the sync adapter flag and the account it acts for.
            Builder builder = Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(Calendars.ACCOUNT_TYPE, account.accountType);
            builder.appendQueryParameter(Calendars.ACCOUNT_NAME, account.accountName);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "True");
            // The provider returns the new row URI, and its last path segment is the numeric _ID,
            // so ".../calendars/7" gives 7. The id is written into the caller's record. A null
            // result from insert makes the constructor throw.
            this.account.id = Long.parseLong(
                    resolver.insert(builder.build(), account.values).getLastPathSegment());
        }
        eventsUri = Events.CONTENT_URI.buildUpon().appendQueryParameter(
                CalendarContract.CALLER_IS_SYNCADAPTER, "True").appendQueryParameter(
                Calendars.ACCOUNT_TYPE, account.accountType).appendQueryParameter(
                Calendars.ACCOUNT_NAME, account.accountName).build();
    }

    /**
     * Produces "GCal - ", then the place name, a space and the year; getCalendars compares names
     * against this, and CalendarRecord.toString keys on the prefix.
     */
    private static String calendarName(IMyPlace place, int year) {
        return "GCal - " + place.getName() + " "
                + year;
    }

    /**
     * Returns the visible calendars, plus, when none is named for this place and year, an
     * uninserted LOCAL record with id -1. It keeps the query order (by _ID), and records equal by
     * account name, account type and name collapse.
     */
    public static Collection<CalendarRecord> getCalendars(Context context,
            final IMyPlace place, final int year) {
        // CalendarRecord(Cursor) reads these columns by position 0 to 5, so this order must not
        // change.
        final String[] projection = new String[]{Calendars._ID, Calendars.NAME,
                Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
                Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE};

        // Cleared to null as soon as any visible calendar matches it, which suppresses the pending
        // record at the end.
        String newCalendarName = calendarName(place, year);
        final Set<CalendarRecord> calendars = new LinkedHashSet<>();

        try {
            Cursor cursor = context.getContentResolver().query(
                    Calendars.CONTENT_URI, projection, "visible = 1", null,
                    Calendars._ID + " ASC");
            if (cursor != null) {
                for (boolean next = cursor.moveToNext(); next; next = cursor
                        .moveToNext()) {
                    String name = cursor.getString(1);
                    // Rows with a null name are skipped entirely, both for matching and for
                    // listing.
                    if (name != null) {
                        // The match ignores case and surrounding spaces, and it runs before the
                        // filter below. A matching calendar whose name equals its account name
                        // therefore still suppresses the new record, even though it is not listed.
                        if (name.trim().equalsIgnoreCase(newCalendarName)) {
                            newCalendarName = null;
                        }
                        CalendarRecord record = new CalendarRecord(cursor);
                        // Calendars whose name is the same as their account name are left out of
                        // the result.
                        if (!record.name.equals(record.accountName)) {
                            calendars.add(record);
                        }

                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            EkadasiApp.getLogger().logError(CalendarManager.class, e);
        }

        if (newCalendarName != null) {
            // The app's widget name serves as both owner and account name of the new LOCAL
            // calendar.
            String ownerAccount = context.getResources().getString(
                    R.string.widget_name);
            String displayName = calendarName(place, year);
            String timeZone = place.getTimeZoneID();
            ContentValues values = new ContentValues();
            values.put(Calendars.NAME, displayName);
            values.put(Calendars.SYNC_EVENTS, 1);
            values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
            values.put(Calendars.OWNER_ACCOUNT, ownerAccount);
            values.put(Calendars.ACCOUNT_NAME, ownerAccount);
            values.put(Calendars.CALENDAR_TIME_ZONE, timeZone);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
            values.put(Calendars.CALENDAR_TIME_ZONE, place.getTimeZoneID());
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            // The color comes from the place name, so the same place name always gets the same
            // color.
            values.put(Calendars.CALENDAR_COLOR, PlaceAvatar.getColor(place.getName()));
            // The result is an insertion-ordered set, so the pending record comes after all
            // queried calendars; its ContentValues are used later by the constructor's insert.
            calendars.add(new CalendarRecord(ownerAccount, "LOCAL",
                    displayName, timeZone, values, ownerAccount));
        }
        return calendars;
    }

    /**
     * Uses the manager only for its account id, and deletes one event at a time through an
     * id-appended URI. An exception stops the loop and is logged, and any rows already deleted
     * stay deleted.
     */
    public static void deleteEvents(Context context, CalendarManager manager) {
        final ContentResolver contentResolver = context.getContentResolver();

        // Index of _ID in the one-column projection below.
        final int iEventId = 0;
        try {
            Cursor cursor = contentResolver.query(Events.CONTENT_URI,
                    new String[]{Events._ID}, "calendar_id = " + manager.account.id, null, null);
            if (cursor != null) {
                for (boolean next = cursor.moveToNext(); next; next = cursor
                        .moveToNext()) {
                    contentResolver.delete(ContentUris.withAppendedId(
                            Events.CONTENT_URI, cursor.getInt(iEventId)), null,
                            null);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            EkadasiApp.getLogger().logError(CalendarManager.class, e);
        }
    }

    /**
     * Does nothing when the style does not sync. An alert always wins with OrangeRed; otherwise
     * color is a color resource id resolved through the manager's Resources.
     */
    final void setEventColor(ContentValues values, EventStyle style, int color, boolean alert) {
        if (!style.sync) {
            return;
        }
        if (alert) {
            values.put(Events.EVENT_COLOR,
                    Integer.valueOf(resources.getColor(R.color.OrangeRed)));
        } else {
            values.put(Events.EVENT_COLOR,
                    Integer.valueOf(resources.getColor(color)));
        }
    }

    /**
     * Identity of a target calendar in one of three forms: a provider row with its _ID, a
     * file-backed LOCAL record with id 0, or a pending LOCAL calendar with id -1 and insert
     * values.
     */
    static final class CalendarRecord {

        final String accountName;
        final String accountType;
        final String name;
        final File file;
        final String timeZone;
        private final String ownerAccount;
        /**
         * Only the pending form sets these insert values; the other forms leave them null.
         */
        ContentValues values;
        /**
         * -1 means not yet inserted, 0 means file-backed; any other value is a provider _ID.
         */
        long id;

        private CalendarRecord(Cursor cursor) {
            name = cursor.getString(1);
            accountName = cursor.getString(2);
            accountType = cursor.getString(3);
            ownerAccount = cursor.getString(4);
            timeZone = cursor.getString(5);
            id = cursor.getLong(0);
            file = null;
        }

        public CalendarRecord(String calendarName, File file) {
            this.accountType = "LOCAL";
            this.file = file;
            this.name = calendarName;
            this.accountName = null;
            this.ownerAccount = null;
            this.timeZone = null;
            this.id = 0L;
        }

        private CalendarRecord(String accountName, String accountType,
                String name, String timeZone, ContentValues values, String ownerAccount) {
            this.id = -1L;
            this.accountName = accountName;
            this.accountType = accountType;
            this.name = name;
            this.timeZone = timeZone;
            this.ownerAccount = ownerAccount;
            this.file = null;
            this.values = values;
        }

        /**
         * True for a pending record too, since only 0 counts as having no id.
         */
        final boolean hasId() {
            return this.id != 0L;
        }

        /**
         * Equality uses only account name, account type and name, with nulls equal to nulls. Id,
         * file and time zone are ignored, so records for the same calendar collapse in a set.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CalendarRecord other = (CalendarRecord) obj;
            if (this.accountName == null) {
                if (other.accountName != null) {
                    return false;
                }
            } else if (!this.accountName.equals(other.accountName)) {
                return false;
            }
            if (this.accountType == null) {
                if (other.accountType != null) {
                    return false;
                }
            } else if (!this.accountType.equals(other.accountType)) {
                return false;
            }
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!this.name.equals(other.name)) {
                return false;
            }
            return true;
        }

        /**
         * Hashes the same three fields as equals, keeping the two consistent for the LinkedHashSet
         * in getCalendars.
         */
        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.accountName == null) ? 0 : this.accountName.hashCode());
            result = prime * result + ((this.accountType == null) ? 0 : this.accountType.hashCode());
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            // Names built by calendarName are shown alone. Others get "/accountName" appended when
            // an account name is present.
            if (this.name.startsWith("GCal - ")) {
                return this.name;
            }
            else if (this.accountName != null) {
                return this.name + "/" + this.accountName;
            }
            else {
                return this.name;
            }
        }

    }

    static final class EventStyle {

        final boolean isFirst;
        final boolean sync;
        final int mode;
        final int interval;
        final boolean visible;

        /**
         * isFirst is true only for 1. A mode outside 0 to 2 becomes -1. Interval codes 1 to 6 map
         * to 1, 2, 3, 5, 8 and 13; for example, code 5 gives 8. Code 0 and any unknown code give
         * -1.
         */
        public EventStyle(int isFirst, boolean sync,
                int mode, boolean visible, int interval) {
            this.isFirst = (isFirst == 1);
            this.visible = visible;
            this.sync = sync;
            switch (mode) {
                case 0:
                    this.mode = 0;
                    break;
                case 1:
                    this.mode = 1;
                    break;
                case 2:
                    this.mode = 2;
                    break;
                default:
                    this.mode = -1;
                    break;
            }
            switch (interval) {
                case 0:
                    this.interval = -1;
                    return;
                case 1:
                    this.interval = 1;
                    return;
                case 2:
                    this.interval = 2;
                    return;
                case 3:
                    this.interval = 3;
                    return;
                case 4:
                    this.interval = 5;
                    return;
                case 5:
                    this.interval = 8;
                    return;
                case 6:
                    this.interval = 13;
                    return;
                default:
                    this.interval = -1;
                    return;
            }
        }

    }
}
