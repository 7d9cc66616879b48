/*
 * Stand-in for the device's media library (MediaStore), which can't be had off a device. It holds
 * the external video collection (Video.Media.EXTERNAL_CONTENT_URI) in an in-memory SQLite table, so
 * that the app's queries, its VIEW intents and its deletes run against real rows. Tests register it
 * for MediaStore.AUTHORITY with Robolectric.setupContentProvider and fill it through insert, as a
 * device's media scanner does.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Video;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name, so the library lives in memory for as long as the provider.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Video.Media._ID + " INTEGER PRIMARY KEY, "
                        + Video.Media.TITLE + " TEXT, " + Video.Media.DURATION + " INTEGER, "
                        + Video.Media.SIZE + " INTEGER, " + Video.Media.DATE_MODIFIED + " INTEGER, "
                        + Video.Media.DATA + " TEXT, " + Video.Media.MIME_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // An item URI still gets every row here, unlike MediaStore, which returns only that item.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        Uri result = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    /** Deletes the one video that an item URI names. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selection and its arguments are ignored and only the URI's id counts, unlike MediaStore,
        // which applies a selection.
        int count = mHelper.getWritableDatabase().delete(TABLE, Video.Media._ID + "=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))});
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** The mime type of the video that an item URI names, or null when there is none. */
    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[] {Video.Media.MIME_TYPE}, Video.Media._ID + "=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app never updates the media library");
    }
}
