/*
 * A file-only content provider: openFile maps the URI's path straight to a file on disk and opens
 * it, while query, insert, delete and update change nothing and return null or 0.
 */
package com.obvolia.ringtonemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the album pictures kept in RingtoneFileManager.IMAGE_DIR to the app's pages:
 * content://com.obvolia.ringtonemanager + the picture's path (see SongData.toJsonWithLocalImage
 * and RingtoneFile.toJson).
 */
public class ImageProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// There is no state to set up, so it reports itself loaded at once.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The authority is ignored and the requested mode is not honoured: the file always opens
		// read-only. A missing file throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
