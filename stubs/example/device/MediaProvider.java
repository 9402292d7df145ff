/*
 * Stand-in for the phone's media provider (authority media), as the Android versions the app was
 * written for had it: audio rows that name their file in _data. Robolectric's own FakeMediaProvider
 * follows the newer provider, which refuses _data, so tests register this one in its place. Rows
 * live in an in-memory SQLite table and are filed under the volume their file lies on (external
 * storage or internal), as the media scanner files them: under Robolectric getContentUriForPath
 * names the internal volume for every path, since no storage volume is mounted under /storage.
 * The device's own rings are added by tests through addSystemRing.
 */
package example.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import example.tonebox.ToneBoxServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
	public static final String AUTHORITY = "media";

	private SQLiteDatabase mDb = null;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("create table audio (_id integer primary key, volume text, _data text, title text,"
				+ " title_key text, artist text, duration integer, mime_type text, is_music integer default 0,"
				+ " is_ringtone integer default 0, is_notification integer default 0, is_alarm integer default 0)");
		return true;
	}

	/**
	 * One of the phone's own rings: writes its sound (a two-second tone) into the given system
	 * media folder and adds its row to the internal volume.
	 */
	public Uri addSystemRing(File folder, String title, String artist, boolean ring, boolean notification,
			boolean alarm) throws IOException {
		folder.mkdirs();
		File file = new File(folder, title + ".wav");
		FileOutputStream out = new FileOutputStream(file);
		out.write(ToneBoxServer.wav(2000, 600));
		out.close();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("title", title);
		values.put("artist", artist);
		values.put("duration", 2000);
		values.put("mime_type", "audio/x-wav");
		values.put("is_ringtone", ring);
		values.put("is_notification", notification);
		values.put("is_alarm", alarm);
		return insert(Uri.parse("content://media/internal/audio/media"), values);
	}

	/** The volume a file belongs to: external storage or the phone's own (internal) media. */
	private static String volumeOf(String path) {
		String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		return path != null && path.startsWith(external) ? "external" : "internal";
	}

	/** content://media/<volume>/audio/media[/<id>] */
	private static List<String> audio(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if ((segments.size() == 3 || segments.size() == 4) && segments.get(1).equals("audio")
				&& segments.get(2).equals("media")) {
			return segments;
		}
		throw new IllegalArgumentException("not served by this stand-in: " + uri);
	}

	/** The rows a URI names: those of its volume, and the one row when it ends with an id. */
	private static String where(Uri uri, String selection) {
		String where = audio(uri).size() == 4 ? "volume = ? and _id = ?" : "volume = ?";
		return selection == null ? where : where + " and (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> segments = audio(uri);
		List<String> args = new ArrayList<String>();
		args.add(segments.get(0).equals("internal") ? "internal" : "external");
		if (segments.size() == 4) {
			args.add(segments.get(3));
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		audio(uri);
		ContentValues row = new ContentValues(values);
		String volume = volumeOf(values.getAsString("_data"));
		row.put("volume", volume);
		String title = values.getAsString("title");
		row.put("title_key", title == null ? null : title.toLowerCase());
		long id = mDb.insert("audio", null, row);
		return id < 0 ? null : Uri.parse("content://media/" + volume + "/audio/media/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
