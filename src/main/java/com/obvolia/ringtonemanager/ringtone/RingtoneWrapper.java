/*
 * Makes a song the phone's ringtone, notification sound, alarm sound and contact ringtone through
 * MediaStore, RingtoneManager and the Contacts provider. Each song maps to an mp3 file in the
 * ringtones folder, named after the song. For a new ringtone, setRing copies that file from a
 * local path or through MusicCache in the background, then inserts a MediaStore row for it. For a
 * known one, it updates the existing row. Both paths end in setRingUri, which applies the chosen
 * sound types and contacts. getSetRingtone reads this state back for a song, and the other getters
 * read contact and default sounds.
 */
package com.obvolia.ringtonemanager.ringtone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.SetRingtone;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtoneWrapper {
    private Context context;
    /**
     * This static field is set by the private constructor, so it stays null until getInstance has
     * run once.
     */
    public static File ringtoneFile;
    private static RingtoneWrapper ringtoneWrapper;
    public static RingtoneWrapper getInstance(){
        if (ringtoneWrapper ==null){
            ringtoneWrapper = new RingtoneWrapper();
        }
        return ringtoneWrapper;
    }
    private RingtoneWrapper(){
        this.context = App.context;
        ringtoneFile = AppConfig.getRingtonesDir();
    }
    private File getRingFile(Song song) {
        // String.valueOf turns a null name into "null", and slashes become underscores. For
        // example, "a/b\c" maps to "a_b_c.mp3" inside ringtoneFile.
        String fileName = String.valueOf(song.name).replace('/', '_').replace('\\', '_');
        return new File(ringtoneFile, fileName + ".mp3");
    }

    /**
     * When isNew is false, srt.uri must already point at this song's MediaStore row, such as the
     * one getSetRingtone returns.
     */
    public void setRing(final SetRingtone srt, final Song song, boolean isNew) {
        final File fSong = getRingFile(song);
        if(isNew){
            setNewRingTask(srt, song, fSong);
        }else {
            // The row is marked usable for all three sound types. Which defaults actually point at
            // it is decided by setRingUri.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            context.getContentResolver().update(srt.uri, values, null, null);
            setRingUri(srt);
            CommonUtil.showToast("设置成功");
        }

    }

    /**
     * File work runs in doInBackground. The MediaStore insert and setRingUri run in onPostExecute
     * on the main thread, and only after the copy has succeeded.
     */
    public void setNewRingTask(final SetRingtone srt, final Song song, final File fSong) {
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // A ringUrl that starts with "/" is treated as a local path and copied as is.
                    // Any other value is fetched as a URL through MusicCache.
                    if(song.ringUrl.startsWith("/")){
                        CommonUtil.copyFile(new File(song.ringUrl),fSong);
                    }else {
                        File fCache = MusicCache.getInstance().getCacheFile(song.ringUrl);
                        // On a cache miss the download runs synchronously, since this is already
                        // off the main thread. The file is then looked up again. A failed download
                        // throws and ends in false.
                        if (fCache ==null){
                            MusicCache.getInstance().cacheFileSync(song.ringUrl);
                            fCache = MusicCache.getInstance().getCacheFile(song.ringUrl);
                        }
                        CommonUtil.copyFile(fCache,fSong);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (!isSuccess){
                    CommonUtil.showToast("设置失败");
                }else{
                    //在数据库中插入新的行
                    ContentValues values = new ContentValues();
                    // getSetRingtone later finds this row by the same absolute path in DATA.
                    values.put(MediaStore.MediaColumns.DATA, fSong.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, song.name);
                    values.put(MediaStore.Audio.Media.ARTIST, song.singerName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // getContentUriForPath picks the internal or external audio table from the
                    // path. getSetRingtone calls it with the same path, so both use the same
                    // table.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(fSong.getAbsolutePath());
                    // srt.uri is replaced with the new row's uri before setRingUri uses it. A row
                    // that could not be inserted is told as a failure.
                    srt.uri = context.getContentResolver().insert(uri, values);
                    if (srt.uri == null) {
                        CommonUtil.showToast("设置失败");
                        return;
                    }
                    setRingUri(srt);
                    CommonUtil.showToast("设置成功");
                }
            }
        }.execute();
    }

    /**
     * An unflagged type is reset only if this uri is its current default, so other sounds chosen
     * elsewhere are left alone.
     */
    public void setRingUri(SetRingtone srt) {
        //设置系统铃声
        if(srt.isRingtone) RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE,srt.uri);
        else if(srt.uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE)))
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.EMPTY);

        //设置系统信息铃声
        if(srt.isNotification) RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION,srt.uri);
        else if(srt.uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION)))
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, Uri.EMPTY);

        //设置系统闹钟铃声
        if(srt.isAlarm) RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_ALARM,srt.uri);
        else if(srt.uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_ALARM)))
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, Uri.EMPTY);

        //取消联系人默认铃声
        for(Contact c:getContactRingByRing(srt.uri)){
            // Clearing comes before assigning. First every contact that uses this uri loses it,
            // then only srt.contacts get it back, so a contact left out of srt.contacts ends up
            // with no custom ringtone. In the reverse order, the new assignments would be wiped.
            ContentValues values = new ContentValues();
            values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
            // The selection is built from the numeric contact id, so no selection arguments are
            // passed.
            String SELECTION = ContactsContract.Contacts._ID + " = " + c.id;
            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, SELECTION, null);
        }
        //设置联系人默认铃声
        for(Contact c:srt.contacts){
            ContentValues values = new ContentValues();
            // The uri is stored as its string form. getContactRingByRing later matches that exact
            // string.
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, srt.uri.toString());
            String SELECTION = ContactsContract.Contacts._ID + " = " + c.id;
            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, SELECTION, null);
        }
    }


    /**
     * Returns null when the song's file has no MediaStore row. It also returns null when a row
     * exists but the file is gone; that stale row is deleted first.
     */
    public SetRingtone getSetRingtone(Song song){
        SetRingtone srt = new SetRingtone();
        File fSong = getRingFile(song);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(fSong.getAbsolutePath());
        Cursor cursor = context.getContentResolver().query(uri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{fSong.getAbsolutePath()}, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else if (!fSong.exists()) {
            cursor.close();
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{fSong.getAbsolutePath()});
            return null;
        }
        cursor.moveToFirst();

        // Column 0 is taken as the row id and becomes the last path segment of srt.uri.
        String _id = cursor.getString(0);
        srt.title =cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
        srt.data =cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        srt.artist =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        cursor.close();
        srt.uri = ContentUris.withAppendedId(uri, Long.valueOf(_id));

        Uri uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE);
        // Each flag is true only when the current default uri equals this row's uri exactly,
        // including its id.
        srt.isRingtone= srt.uri.equals(uriRingtone);

        Uri uriNotification = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);
        srt.isNotification= srt.uri.equals(uriNotification);

        Uri uriAlarm = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_ALARM);
        srt.isAlarm= srt.uri.equals(uriAlarm);
        // These are the contacts whose custom ringtone string equals this uri, found by
        // getContactRingByRing.
        srt.contacts = getContactRingByRing(srt.uri);
        return srt;
    }
    public List<Contact> getContactRingByRing(Uri uRing){
        String where = ContactsContract.Contacts.CUSTOM_RINGTONE + " = ?";
        // This is an exact string match, so a contact that stores the same sound under a different
        // uri form is not found.
        Cursor cr = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, new String[]{uRing.toString()}, null);
        List<Contact> contacts = new ArrayList<>();
        while (cr.moveToNext()) {
            Contact c = new Contact();
            c.id = cr.getInt(cr.getColumnIndex(ContactsContract.Contacts._ID));
            c.name = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contacts.add(c);
        }
        cr.close();
        return contacts;
    }
    /**
     * Lists every contact with a custom ringtone, with that ringtone's title read from its uri
     * when the uri resolves to a row; a uri that no provider answers leaves the title null.
     */
    public List<Contact> getContactRing(){
        List<Contact> list = new ArrayList<>();
        String where = ContactsContract.Contacts.CUSTOM_RINGTONE + " is not null";
        Cursor cr = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
        while (cr.moveToNext()) {
            Contact c = new Contact();
            c.id = cr.getInt(cr.getColumnIndex(ContactsContract.Contacts._ID));
            c.name = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            c.uri = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
            // Each contact's ringtone uri is queried on its own, and only to read the title.
            Cursor cRing = context.getContentResolver().query(Uri.parse(c.uri), null, null, null, null);
            if(cRing != null && cRing.moveToFirst()){
                c.ringName = cRing.getString(cRing.getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
            list.add(c);
        }
        cr.close();
        return list;
    }
    /**
     * Reads the current default ringtone's MediaStore row as a Song, with ringUrl holding its file
     * path. Returns null when the ringtone is silent (no uri) or the cursor has no rows. With
     * several rows, the last one wins.
     */
    public Song getDefaultRingtone(){
        Song s = null;
        Uri u = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // A silent default ringtone has no uri, so null is returned without any query.
        if (u == null) return s;
        Cursor cr = context.getContentResolver().query(u, null, null, null, null);
        while (cr.moveToNext()) {
            s = new Song();
            s.name = cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.TITLE));
            s.ringUrl = cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.DATA));
            s.singerName = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        }
        return s;
    }
    /**
     * This works the same way as getDefaultRingtone, but reads the default notification sound
     * instead of the ringtone.
     */
    public Song getDefaultSmsRing(){
        Song s = null;
        Uri u = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        if (u == null) return s;
        Cursor cr = context.getContentResolver().query(u, null, null, null, null);
        while (cr.moveToNext()) {
            s = new Song();
            s.name = cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.TITLE));
            s.ringUrl = cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.DATA));
            s.singerName = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        }
        return s;
    }


}
