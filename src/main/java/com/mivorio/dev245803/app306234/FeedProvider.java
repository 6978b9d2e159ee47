/*
 * Exposes two SQLite tables, channels and videos, through a content provider. Every call maps its
 * URI to a table name through the matcher, throwing IllegalArgumentException for any other URI.
 * Selection, values and sort order are then passed straight to the database. Two rules are added
 * on top: a channels/<id> query is narrowed to that row, and inserting a channel whose link is
 * already stored answers the existing row instead of adding one.
 */
package com.mivorio.dev245803.app306234;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feed's channels and videos in SQLite.
 */
public class FeedProvider extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int VIDEOS = 3;

    /**
     * channels/# matches only a numeric last segment, so channels/abc falls through to NO_MATCH.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(FeedContract.AUTHORITY, "channels", CHANNELS);
        MATCHER.addURI(FeedContract.AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(FeedContract.AUTHORITY, "videos", VIDEOS);
    }

    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 of feed.db; onCreate runs only when the database does not exist yet.
            super(context, "feed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                    + " title TEXT, video_id TEXT, description TEXT, pubdate TEXT, thumb TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
        case CHANNELS:
        // A single-channel URI maps to the whole channels table; only query narrows it to one row.
        case CHANNEL_ID:
            return "channels";
        case VIDEOS:
            return "videos";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (MATCHER.match(uri) == CHANNEL_ID) {
            // The caller's selection and arguments are replaced, not combined: channels/7 answers
            // row 7 whatever selection was passed.
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(uri);
        // A channel is keyed by its link: inserting a stored link answers the stored row.
        if (table.equals("channels")) {
            Cursor stored = db.query(table, new String[] { "_id" }, "link = ?",
                    new String[] { values.getAsString("link") }, null, null, null);
            try {
                if (stored.moveToFirst()) {
                    // Built on Channels.CONTENT_URI, so the stored row's channels/<id> comes back,
                    // and the given values are not applied to it.
                    return ContentUris.withAppendedId(FeedContract.Channels.CONTENT_URI, stored.getLong(0));
                }
            } finally {
                stored.close();
            }
        }
        // db.insert answers -1 on failure, which yields a URI ending in -1.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // update and delete ignore a channels/<id> id segment; only the selection limits which
        // rows they touch.
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
