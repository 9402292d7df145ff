/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which a host such as
 * Robolectric does not have. Tests and the start example register it. It keeps contacts and their
 * numbers in an in-memory SQLite database and answers what the app asks of the real provider:
 * the phone rows (data/phones) and updates of a contact's custom ringtone (contacts).
 */
package example.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";

	private SQLiteDatabase mDb = null;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("create table contacts (_id integer primary key, display_name text, sort_key text,"
				+ " photo_id text, custom_ringtone text)");
		mDb.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text)");
		mDb.execSQL("create view phone_rows as select phones._id as _id, contact_id, data1, display_name,"
				+ " display_name as sort_key_primary, sort_key, photo_id, custom_ringtone"
				+ " from phones join contacts on contacts._id = contact_id");
		return true;
	}

	/** Adds a contact with its numbers, as a person would on the phone, and returns its id. */
	public long addContact(String name, String sortKey, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("sort_key", sortKey);
		long id = mDb.insert("contacts", null, values);
		for (String number : numbers) {
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("data1", number);
			mDb.insert("phones", null, values);
		}
		return id;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.equals("/data/phones")) {
			return "phone_rows";
		} else if (path.equals("/contacts")) {
			return "contacts";
		}
		throw new IllegalArgumentException("not served by this stand-in: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("not served by this stand-in: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("not served by this stand-in: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
