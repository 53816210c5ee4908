/*
 * Host stand-in for the TV's channel store (the TV launcher's provider behind
 * content://android.media.tv, not part of the app): channels and preview programs in SQLite,
 * with the channel logo as a file.
 */
package com.alremex.tvphoto.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class TvProvider extends ContentProvider {
    private static final String CHANNELS = "channel";
    private static final String PROGRAMS = "preview_program";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "tv.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " type TEXT, input_id TEXT, app_link_intent_uri TEXT, internal_provider_id TEXT)");
                db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel_id INTEGER, title TEXT, author TEXT, type INTEGER, poster_art_uri TEXT,"
                        + " poster_art_aspect_ratio INTEGER, intent_uri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table of the URI; a row id (or null) goes into where. */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !(segments.get(0).equals(CHANNELS) || segments.get(0).equals(PROGRAMS))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    private String where(Uri uri, String[] args) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            args[0] = segments.get(1);
            return "_id = ?";
        }
        String channel = uri.getQueryParameter("channel");
        if (channel != null) {
            args[0] = channel;
            return "channel_id = ?";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] args = new String[1];
        String where = where(uri, args);
        return db.query(table(uri), projection, where, where == null ? null : args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String[] args = new String[1];
        String where = where(uri, args);
        if (where == null) {
            return db.delete(table, null, null);
        }
        if (table.equals(CHANNELS)) {
            db.delete(PROGRAMS, "channel_id = ?", args);
        }
        return db.delete(table, where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] args = new String[1];
        String where = where(uri, args);
        return db.update(table(uri), values, where, where == null ? null : args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The channel logo: content://android.media.tv/channel/ID/logo. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File logo = new File(getContext().getFilesDir(), "logo-" + uri.getPathSegments().get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    /** The store's rows, one a line, for the host's screen. */
    public static String dump(android.content.ContentResolver resolver) {
        StringBuilder out = new StringBuilder();
        try (Cursor channels = resolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (channels.moveToNext()) {
                long id = channels.getLong(channels.getColumnIndexOrThrow("_id"));
                out.append("channel ").append(id).append(": ")
                        .append(channels.getString(channels.getColumnIndexOrThrow("display_name"))).append('\n');
                try (Cursor programs = resolver.query(TvContract.buildPreviewProgramsUriForChannel(id), null, null, null, null)) {
                    while (programs.moveToNext()) {
                        out.append("  program ").append(programs.getPosition()).append(": ").append(programs.getString(programs.getColumnIndexOrThrow("title")))
                                .append(" / ").append(programs.getString(programs.getColumnIndexOrThrow("author"))).append('\n');
                    }
                }
            }
        }
        return out.toString();
    }
}
