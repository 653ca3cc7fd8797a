/*
 * Stand-in for the device's calendar provider (authority CalendarContract.AUTHORITY,
 * "com.android.calendar"), which the host brings on a phone and Robolectric does not. Written from
 * the app's calls (export/CalendarManager, export/GCalExpActivity): it keeps the calendars, events
 * and reminders inserted into it in SQLite and answers the queries and deletes made on them.
 * As on a device, reading needs READ_CALENDAR and writing WRITE_CALENDAR, and only a sync adapter
 * (caller_is_syncadapter with account name and type in the Uri) may create a calendar.
 * Registered with the authority, e.g. Robolectric.buildContentProvider(DeviceCalendarProvider.class)
 *     .create(CalendarContract.AUTHORITY).
 */
package stubs.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

public class DeviceCalendarProvider extends ContentProvider {

    private static final String[] TABLES = {"calendars", "events", "reminders"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 2*i is the table, 2*i+1 one row of it.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device_calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " calendar_displayName TEXT, account_name TEXT, account_type TEXT, ownerAccount TEXT,"
                        + " calendar_timezone TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                        + " sync_events INTEGER NOT NULL DEFAULT 0, visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER NOT NULL, title TEXT, description TEXT, eventLocation TEXT,"
                        + " dtstart INTEGER NOT NULL, dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0,"
                        + " eventTimezone TEXT NOT NULL, availability INTEGER NOT NULL DEFAULT 0, eventColor INTEGER,"
                        + " hasAlarm INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER NOT NULL, method INTEGER NOT NULL DEFAULT 0,"
                        + " minutes INTEGER NOT NULL DEFAULT -1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table the Uri names; a row Uri also adds its _id to the selection. */
    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown calendar Uri " + uri);
        }
        return code;
    }

    private void enforce(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    private static String rowSelection(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] rowArgs(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce(Manifest.permission.READ_CALENDAR);
        int code = match(uri);
        // Each Uri reads only its own table here, whereas the device provider answers events
        // queries from a view joined with each event's calendar, so calendar columns such as
        // calendar_displayName can be selected through the events Uri there but not in this stub.
        return helper.getReadableDatabase().query(TABLES[code / 2], projection, rowSelection(code, selection),
                rowArgs(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        int code = match(uri);
        if (code != 0 && code != 2 && code != 4) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        boolean syncAdapter = uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false);
        if (syncAdapter && (uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) == null
                || uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) == null)) {
            throw new IllegalArgumentException("Sync adapters must specify an account and account type: " + uri);
        }
        if (code == 0 && !syncAdapter) {
            throw new IllegalArgumentException("Only sync adapters may write to account_name: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(TABLES[code / 2], null, values);
        if (code == 4) {
            // As on a device, an event with a reminder is marked as having an alarm.
            db.execSQL("UPDATE events SET hasAlarm = 1 WHERE _id = ?", new Object[]{values.getAsLong("event_id")});
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        int code = match(uri);
        return helper.getWritableDatabase().update(TABLES[code / 2], values, rowSelection(code, selection),
                rowArgs(code, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = rowSelection(code, selection);
        String[] args = rowArgs(code, uri, selectionArgs);
        // The reminders of a deleted event go with it.
        if (code / 2 == 1) {
            db.delete("reminders", "event_id IN (SELECT _id FROM events"
                    + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(TABLES[code / 2], where, args);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every Uri, unlike the device provider, which gives cursor MIME
        // types for its event and reminder Uris and throws for an unknown one.
        return null;
    }
}
