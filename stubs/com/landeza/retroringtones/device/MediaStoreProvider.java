/*
 * Stand-in for the device's MediaStore (authority "media"), put in place of Robolectric's own fake store,
 * which refuses the app's audio/wav rows. One SQLite audio table serves both volumes
 * (content://media/internal/... and content://media/external/...): the rows that go in come out as given.
 */
package com.landeza.retroringtones.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT,"
				+ " _size INTEGER, mime_type TEXT, artist TEXT, is_ringtone INTEGER, is_notification INTEGER,"
				+ " is_alarm INTEGER, is_music INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The device keys each title for sorting; the title itself serves as its key here.
		values.put(MediaStore.Audio.Media.TITLE_KEY, values.getAsString(MediaStore.MediaColumns.TITLE));
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
