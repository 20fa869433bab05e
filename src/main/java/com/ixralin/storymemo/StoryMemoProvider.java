/*
 * Exposes a SQLite database of memo groups, memos and app widget links through Android's
 * ContentProvider interface. Each call first maps the URI through sUriMatcher to a match code. It
 * then either runs a SQLiteQueryBuilder or SQLiteDatabase call on the matching table or, for the
 * two groupmain paths, runs its own join query. All operations share one DatabaseHelper created in
 * onCreate, and writes call notifyChange so that cursors registered with setNotificationUri can
 * reload. The static block fills the matcher and projection maps during class initialization,
 * before any provider call can run.
 */
package com.ixralin.storymemo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class StoryMemoProvider extends ContentProvider {

    private static final String TAG = "StoryMemoProvider";

    private static final String GROUPS_TABLE_NAME = "groups";
    private static final String MEMOS_TABLE_NAME = "memos";
    private static final String APPWIDGETS_TABLE_NAME = "appwidgets";

    /**
     * Identity maps from requested column names to table columns; with a map set,
     * SQLiteQueryBuilder returns all mapped columns for a null projection and throws for a plain
     * column name missing from the map, so the modified columns cannot be selected, though the
     * default sort uses them.
     */
    private static HashMap<String, String> sGroupsProjectionMap;
    private static HashMap<String, String> sMemosProjectionMap;
    private static HashMap<String, String> sAppWidgetProjectionMap;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * discards every table and its rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Match codes returned by sUriMatcher; an unregistered URI yields UriMatcher.NO_MATCH (-1),
     * which reaches the default branches and throws.
     */
    private static final int GROUP_MAIN = 0;
    private static final int GROUPS = 1;
    private static final int GROUPS_ID = 2;
    private static final int MEMOS = 3;
    private static final int MEMOS_ID = 4;
    private static final int APPWIDGETS = 5;
    private static final int APPWIDGETS_ID = 6;
    private static final int GROUPMAIN_COUNT = 7;

    private static final UriMatcher sUriMatcher;

    /**
     * SQLiteOpenHelper calls onCreate the first time storymemo.db is opened and onUpgrade when
     * DATABASE_VERSION exceeds the version stored in the file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            super(context,"storymemo.db",null,DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.w(TAG , "DatabaseHelper onCreate");

            // Each modified column defaults to strftime('%s','now'), the current Unix time in
            // seconds, which SQLite fills in when an insert leaves it out.
            db.execSQL("CREATE TABLE " + GROUPS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY autoincrement,"
                    + "title TEXT not null,"
                    + "icon_index integer,"
                    + "modified INTEGER DEFAULT (strftime('%s','now')),"
                    + "lock_sw BOOLEAN"
                    + ");");

            // title is NOT NULL here as in groups, so an insert without a title fails and insert()
            // throws SQLException. alarm_mode defaults to 0, which getMemoCountByLock counts as no
            // alarm.
            db.execSQL("CREATE TABLE " + MEMOS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY autoincrement,"
                    + "group_id TEXT,"
                    + "title TEXT not null,"
                    + "body text,"
                    + "photo_byte TEXT,"
                    + "gps_latitude double,"
                    + "gps_longitude double,"
                    + "created_date INTEGER,"
                    + "created_month_year TEXT,"
                    + "letter_theme INTEGER,"
                    + "alarm_mode INTEGER DEFAULT '0',"
                    + "alarm_info TEXT,"
                    + "modified INTEGER DEFAULT (strftime('%s','now')),"
                    + "alarm_ringtone_uri_string TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + APPWIDGETS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY autoincrement,"
                    + "appwidget_id INTEGER,"
                    + "memo_id TEXT,"
                    + "modified INTEGER DEFAULT (strftime('%s','now')),"
                    + "appwidget_bg_size INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w(TAG , "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // The drops run on every upgrade whatever the old version, so all groups, memos and
            // widget rows are lost before onCreate rebuilds the empty schema.
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS memos");
            db.execSQL("DROP TABLE IF EXISTS appwidgets");
            onCreate(db);

        }

    }


    /**
     * Shared by every provider call; set once in onCreate before any query or write can arrive.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {

        // Only builds the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call. Returning true reports a successful load.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;

    }

    @Override
    public Cursor query(
            Uri uri, 
            String[] projection,
            String selection, 
            String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        // The two groupmain codes return early with their own SQL and ignore projection,
        // selection, selectionArgs and sortOrder; every other code configures qb and falls through
        // to the shared query below.
        switch (sUriMatcher.match(uri)) {
        case GROUP_MAIN:
            return fetchAllGroupList(uri);
        case GROUPS:
            qb.setTables(GROUPS_TABLE_NAME);
            qb.setProjectionMap(sGroupsProjectionMap);
            break;
        case GROUPS_ID:
            qb.setTables(GROUPS_TABLE_NAME);
            qb.setProjectionMap(sGroupsProjectionMap);
            // The # pattern guarantees segment 1 is digits; for groups/7 the segments are groups
            // and 7, so the clause becomes _id=7, and the builder ANDs it with any caller
            // selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case MEMOS:
            qb.setTables(MEMOS_TABLE_NAME);
            qb.setProjectionMap(sMemosProjectionMap);
            break;
        case MEMOS_ID:
            qb.setTables(MEMOS_TABLE_NAME);
            qb.setProjectionMap(sMemosProjectionMap);
            // Same id restriction as for groups/#.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case APPWIDGETS:
            qb.setTables(APPWIDGETS_TABLE_NAME);
            qb.setProjectionMap(sAppWidgetProjectionMap);
            break;
        case APPWIDGETS_ID:
            qb.setTables(APPWIDGETS_TABLE_NAME);
            qb.setProjectionMap(sAppWidgetProjectionMap);
            // Same id restriction as for groups/#.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case GROUPMAIN_COUNT:
            return getMemoCountByLock(uri);
        default:
            throw new IllegalArgumentException("Unknow URI" + uri);
        }


        String orderBy = sortOrder;

        // A null or empty sort order falls back to newest-modified first.
        if (TextUtils.isEmpty(sortOrder)) {

            orderBy = "modified DESC";

        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(
                db,				
                projection,		
                selection,		
                selectionArgs,	
                null,			
                null,			
                orderBy			
                );



        // setNotificationUri watches descendants too, so a cursor on the memos URI is marked for
        // reload when notifyChange fires on memos/5 as well as on memos itself.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public String getType(Uri uri) {

        // Only the six table URIs have MIME types; groupmain and groupmain_count, though
        // queryable, reach the default branch and throw.
        String returnType = null;
        switch (sUriMatcher.match(uri)) {
        case GROUPS:
            returnType = "vnd.android.cursor.dir/vnd.storymemo.group";
            break;
        case GROUPS_ID:
            returnType = "vnd.android.cursor.item/vnd.storymemo.group";
            break;
        case MEMOS:
            returnType = "vnd.android.cursor.dir/vnd.storymemo.memo";
            break;
        case MEMOS_ID:
            returnType = "vnd.android.cursor.item/vnd.storymemo.memo";
            break;
        case APPWIDGETS:
            returnType = "vnd.android.cursor.dir/vnd.storymemo.appwidget";
            break;
        case APPWIDGETS_ID:
            returnType = "vnd.android.cursor.item/vnd.storymemo.appwidget";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        ContentValues values;
        long rowId;
        if (initialValues != null) {
            // Copying leaves the caller's ContentValues untouched; a null argument becomes an
            // empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Only the three collection URIs accept inserts; an ID URI, a groupmain URI or an unknown
        // one matches none of these blocks and reaches the SQLException at the end.
        if (sUriMatcher.match(uri) == GROUPS) {

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            rowId = db.insert(
                    GROUPS_TABLE_NAME,
                    null,
                    values
                    );

            // SQLiteDatabase.insert returns -1 on failure, such as a missing title, so only a
            // positive row id builds a URI; otherwise control passes through the later checks,
            // which cannot match this code, and throws.
            if (rowId > 0) {

                // The result is the contract's group URI with the new id appended, for example
                // CONTENT_URI/12 for row 12, and observers of that URI and of its ancestors are
                // notified.
                Uri groupUri = ContentUris.withAppendedId(StoryMemo.GroupColumns.CONTENT_URI, rowId);

                getContext().getContentResolver().notifyChange(groupUri, null);

                return groupUri;
            }
        }

        if (sUriMatcher.match(uri) == MEMOS) {

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            rowId = db.insert(
                    MEMOS_TABLE_NAME, 
                    null,
                    values
                    );

            // Same success rule as for groups.
            if (rowId > 0) {

                Uri memoUri = ContentUris.withAppendedId(StoryMemo.MemoColumns.CONTENT_URI, rowId);

                getContext().getContentResolver().notifyChange(memoUri, null);

                return memoUri;

            }
        }

        if (sUriMatcher.match(uri) == APPWIDGETS) {

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            rowId = db.insert(
                    APPWIDGETS_TABLE_NAME, 
                    null,
                    values
                    );

            // Same success rule as for groups.
            if (rowId > 0) {

                Uri appwidgetUri = ContentUris.withAppendedId(StoryMemo.AppWidgetColumns.CONTENT_URI, rowId);

                getContext().getContentResolver().notifyChange(appwidgetUri, null);

                return appwidgetUri;

            }
        }

        // Reached for any URI other than the three collections, or when the matching insert
        // returned -1.
        throw new SQLException("Failed to insert row into " + uri);

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
        // With a collection URI and a null selection, SQLiteDatabase.delete removes every row of
        // the table.
        case GROUPS:
            count = db.delete(GROUPS_TABLE_NAME, selection, selectionArgs);
            break;
        case GROUPS_ID:
            // The id clause is joined to any caller selection inside parentheses, so groups/3 with
            // selection title=? OR lock_sw=1 becomes _id=3 AND (title=? OR lock_sw=1) and cannot
            // reach other rows; selectionArgs bind only the ? marks in the caller part.
            String groupId = uri.getPathSegments().get(1);
            count = db.delete(GROUPS_TABLE_NAME, 
                    "_id=" + groupId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs
                    );
            break;
        case MEMOS:
            count = db.delete(MEMOS_TABLE_NAME, selection, selectionArgs);
            break;
        case MEMOS_ID:
            String memoId = uri.getPathSegments().get(1);
            count = db.delete(MEMOS_TABLE_NAME, 
                    "_id=" + memoId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs
                    );
            break;
        case APPWIDGETS:
            count = db.delete(APPWIDGETS_TABLE_NAME, selection, selectionArgs);
            break;
        case APPWIDGETS_ID:
            String appwidgetId = uri.getPathSegments().get(1);
            count = db.delete(APPWIDGETS_TABLE_NAME, 
                    "_id=" + appwidgetId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs
                    );
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified on the request URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        // Mirrors delete: collection URIs pass the caller's selection straight through, while ID
        // URIs prefix _id=<id> and put the selection in parentheses.
        switch (sUriMatcher.match(uri)) {
        case GROUPS:
            count = db.update(
                    GROUPS_TABLE_NAME, 
                    values,
                    selection, 
                    selectionArgs
                    );
            break;
        case GROUPS_ID:
            String groupId = uri.getPathSegments().get(1);
            count = db.update(
                    GROUPS_TABLE_NAME, 
                    values, 
                    "_id=" + groupId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs
                    );
            break;
        case MEMOS:
            count = db.update(
                    MEMOS_TABLE_NAME, 
                    values, 
                    selection, 
                    selectionArgs
                    );
            break;
        case MEMOS_ID:
            String memoId = uri.getPathSegments().get(1);
            count = db.update(
                    MEMOS_TABLE_NAME, 
                    values,
                    "_id=" + memoId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), 
                    selectionArgs
                    );
            break;
        case APPWIDGETS:
            count = db.update(
                    APPWIDGETS_TABLE_NAME, 
                    values, 
                    selection, 
                    selectionArgs
                    );
            break;
        case APPWIDGETS_ID:
            String appwidgetId = uri.getPathSegments().get(1);
            count = db.update(
                    APPWIDGETS_TABLE_NAME, 
                    values, 
                    "_id=" + appwidgetId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), 
                    selectionArgs
                    );
            break;            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);

        }

        // As in delete, notification happens on the request URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    /**
     * Builds the group list with a memo count per group, ordered by a value in the Settings
     * preferences rather than by any caller argument.
     */
    private Cursor fetchAllGroupList(Uri uri) {

        SharedPreferences settings = getContext().getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);

        // pref_sort_type 1 sorts by title; 0, the default when unset, and any other value sort by
        // _id.
        int settings_sort = settings.getInt("pref_sort_type", 0);

        String groupOrder = " ORDER BY " + GROUPS_TABLE_NAME + "._id;";
        if(settings_sort == 1){
            groupOrder = " ORDER BY " + GROUPS_TABLE_NAME + ".title;";
        }

        // LEFT OUTER JOIN keeps groups that have no memos, and COUNT over memos._id skips the
        // NULLs of those rows, so an empty group gets memo_cnt 0 rather than 1. groups._id is
        // INTEGER and memos.group_id is TEXT; SQLite applies numeric affinity to the TEXT side, so
        // a group_id of '5' joins group 5.
        String group_sql= "SELECT "
                + GROUPS_TABLE_NAME + "._id, "
                + GROUPS_TABLE_NAME + ".title, "
                + GROUPS_TABLE_NAME + ".icon_index, "
                + GROUPS_TABLE_NAME + ".lock_sw, "
                + "COUNT(" + MEMOS_TABLE_NAME + "._id)" + " AS memo_cnt"
                + " FROM "
                + GROUPS_TABLE_NAME
                + " LEFT OUTER JOIN "
                + MEMOS_TABLE_NAME + " ON " 
                + GROUPS_TABLE_NAME + "._id"
                + "=" + 
                MEMOS_TABLE_NAME + ".group_id"
                + " GROUP BY "
                + GROUPS_TABLE_NAME + "._id"
                + groupOrder;


        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor curs = db.rawQuery(group_sql, null);
        if (curs != null) {
            // Always move cursor to the first row
            curs.moveToFirst();
        }

        curs.setNotificationUri(getContext().getContentResolver(), uri);

        db.close();

        return curs;

    }

    /**
     * Starts from memos and LEFT JOINs groups, so a memo with no matching group gets a NULL
     * lock_sw that the first CASE turns into '0'. The second CASE maps alarm_mode 1 and 2 to
     * alarm_sw '1' and every other value, including the default 0, to '0'. Grouping uses the raw
     * alarm_mode, so modes 1 and 2 yield two rows that both read alarm_sw '1', and a caller needs
     * their sum. COUNT(group_id) skips memos whose group_id is NULL.
     */
    private Cursor getMemoCountByLock(Uri uri){

        // Memo counts grouped by the group's lock state and the memo's alarm mode
        String count_sql = "SELECT" 
                + " CASE " 
                + GROUPS_TABLE_NAME + ".lock_sw"
                + " WHEN '1' THEN " + GROUPS_TABLE_NAME + ".lock_sw"
                + " WHEN '0' THEN " + GROUPS_TABLE_NAME + ".lock_sw"
                + " ELSE '0' "
                + "END AS lock_sw,"
                + " CASE "
                + MEMOS_TABLE_NAME + ".alarm_mode"
                + " WHEN '1' then '1' WHEN '2' then '1' ELSE '0' "
                + "END AS alarm_sw,"
                + " COUNT("
                + MEMOS_TABLE_NAME + ".group_id) AS memo_cnt FROM " 
                + MEMOS_TABLE_NAME + " LEFT OUTER JOIN " + GROUPS_TABLE_NAME
                + " ON "
                + GROUPS_TABLE_NAME + "._id="+MEMOS_TABLE_NAME + ".group_id"
                + " GROUP BY lock_sw, alarm_mode;";

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor curs = db.rawQuery(count_sql, null);

        if (curs != null) {
            // Always move cursor to the first row
            curs.moveToFirst();
        }

        curs.setNotificationUri(getContext().getContentResolver(), uri);

        db.close();

        return curs;


    }

    static {

        // NO_MATCH is the code for the root and any unregistered path. The # wildcard accepts only
        // digit segments, so memos/abc is not matched, and every _ID branch reads segment 1 as a
        // number.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "groupmain", GROUP_MAIN);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "groupmain_count", GROUPMAIN_COUNT);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "groups", GROUPS);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "groups/#", GROUPS_ID);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "memos", MEMOS);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "memos/#", MEMOS_ID);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "appwidgets", APPWIDGETS);
        sUriMatcher.addURI("com.ixralin.storymemo.provider.StoryMemo", "appwidgets/#", APPWIDGETS_ID);

        sGroupsProjectionMap = new HashMap<String, String>();
        sGroupsProjectionMap.put("_id", "_id");
        sGroupsProjectionMap.put("title", "title");
        sGroupsProjectionMap.put("icon_index", "icon_index");
        sGroupsProjectionMap.put("lock_sw", "lock_sw");

        // Lists every memos column except modified.
        sMemosProjectionMap = new HashMap<String, String>();
        sMemosProjectionMap.put("_id", "_id");
        sMemosProjectionMap.put("group_id", "group_id");
        sMemosProjectionMap.put("title", "title");
        sMemosProjectionMap.put("body", "body");
        sMemosProjectionMap.put("photo_byte", "photo_byte");
        sMemosProjectionMap.put("gps_latitude", "gps_latitude");
        sMemosProjectionMap.put("gps_longitude", "gps_longitude");
        sMemosProjectionMap.put("created_date", "created_date");
        sMemosProjectionMap.put("created_month_year", "created_month_year");
        sMemosProjectionMap.put("letter_theme", "letter_theme");
        sMemosProjectionMap.put("alarm_mode", "alarm_mode");
        sMemosProjectionMap.put("alarm_info", "alarm_info");
        sMemosProjectionMap.put("alarm_ringtone_uri_string", "alarm_ringtone_uri_string");

        sAppWidgetProjectionMap = new HashMap<String, String>();
        sAppWidgetProjectionMap.put("_id", "_id");
        sAppWidgetProjectionMap.put("appwidget_id", "appwidget_id");
        sAppWidgetProjectionMap.put("memo_id", "memo_id");
        sAppWidgetProjectionMap.put("appwidget_bg_size", "appwidget_bg_size");

    }
}
