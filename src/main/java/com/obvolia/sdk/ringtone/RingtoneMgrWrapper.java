package com.obvolia.sdk.ringtone;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton over the platform RingtoneManager and the media and contacts providers. Setters report
 * 0 for success and -1 for failure instead of throwing, and notify listeners after each change.
 */
public class RingtoneMgrWrapper
{
    private static final String TAG = RingtoneMgrWrapper.class.getSimpleName();
    
    /** Ring type */
    public static int TYPE_RING         = RingtoneManager.TYPE_RINGTONE;
    /** Alarm type */
    public static int TYPE_ALARM        = RingtoneManager.TYPE_ALARM;
    /** Notification type */
    public static int TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    /** All the types */
    public static int TYPE_ALL          = RingtoneManager.TYPE_ALL;
    
    /** Instance */
    private static volatile RingtoneMgrWrapper INSTANCE = null;
    
    /** Base path of external ringtones */
    private static final String EXTERNAL_AUDIO_CONTENT = Media.EXTERNAL_CONTENT_URI.toString();
    
    private RingtoneMgrWrapper()
    {
        super();
        
        // initial
        this.mListeners         = new ArrayList<RingtoneMgrWrapperListener>();
        // One lock guards adding, removing and every callback loop, so the listener list is not
        // changed by another thread while it is being walked.
        this.mListenerGuardian  = new Object();
    }
    
    /**
     * Ringtone Manager wrapper listener
     */
    public interface RingtoneMgrWrapperListener
    {
        /**
         * Callback when ring set
         * @param ringtoneFile
         */
        void onRingSet(RingtoneFile ringtoneFile);
        
        /**
         * Callback when contact ringtone set
         * @param contactId 联系人ID
         * @param ringtoneFile
         */
        void onContactRingSet(int contactId, RingtoneFile ringtoneFile);
        
        /**
         * Callback when contact ringtone to default
         * @param contactId 联系人ID
         */
        void onContactRingSetToDefault(int contactId);
    }
    
    /** Listeners for ring set and contact ring set */
    private List<RingtoneMgrWrapperListener> mListeners;
    
    /** Guardian of listener */
    private Object mListenerGuardian;
    
    /**
     * Add RingtoneMgr wrapper listener
     * @param listener
     */
    public void addListener(RingtoneMgrWrapperListener listener)
    {
        synchronized (mListenerGuardian)
        {
            // A listener added twice is kept once, so it gets each callback once.
            if (false == mListeners.contains(listener))
            {
                mListeners.add(listener);
            }
        }
    }
    
    /**
     * Remove RingtoneMgr wrapper listener
     * @param listener
     */
    public void removeListener(RingtoneMgrWrapperListener listener)
    {
        synchronized (mListenerGuardian)
        {
            mListeners.remove(listener);
        }
    }
    
    /**
     * Get instance of RingtoneMgr wrapper
     * @return
     */
    public static RingtoneMgrWrapper getInstance()
    {
        if (null == INSTANCE)
        {
            synchronized(RingtoneMgrWrapper.class)
            {
                if (null == INSTANCE)
                {
                    INSTANCE = new RingtoneMgrWrapper();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * Construct Uri of ringtone file<br>
     * If the Uri does not exist in Media database, add it and update member of <code>ringtoneFile</code><br>
     * @param ctx context
     * @param ringtoneFile
     * @return Uri, null if the insertion failed
     */
    private Uri getRingtoneFileUri(Context ctx, RingtoneFile ringtoneFile)
    {
        // A Uri already stored on the file skips the insert. The flags put below then apply only
        // when the media row is first created.
        Uri uri = ringtoneFile.getRingtoneUri();
        if (null == uri)
        {
            // construct values
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getFilePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getTitle());
            values.put(MediaStore.MediaColumns.ARTIST, ringtoneFile.getSinger());
            values.put(MediaStore.MediaColumns.DURATION, ringtoneFile.getDuration());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneFile.isPhoneRing());
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneFile.isNotificationRing());
            values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneFile.isAlarmRing());
            
            // construct external file Uri
            uri = Media.getContentUriForPath(ringtoneFile.getFilePath());
            // insert values and get new column Uri
            uri = ctx.getContentResolver().insert(uri, values);
            
            // update properties of RingtoneFile object
            ringtoneFile.setRingtoneUri(uri);
        }
        
        // Null only when the insert returned null, which callers treat as failure. A new Uri is
        // stored on the file, so later calls reuse the same media row.
        return uri;
    }
    
    /**
     * Set ring by path, see {@link RingtoneManager#setActualDefaultRingtoneUri}
     * @param ctx context
     * @param types can be one of RING, ALARM and NOTIFICATION
     * @param ringPath
     * @return 0 is successfully, -1 otherwise
     * @see TYPE_NOTIFICATION
     * @see TYPE_ALARM
     * @see TYPE_RING
     */
    public int setRing(Context ctx, int[] types, String ringPath)
    {
        // check parameters
        if (null == ringPath || ringPath.equals(""))
        {
            Log.e(TAG, "setRing - ringPath is invalid, return -1");
            return -1;
        }
        // An empty type array is rejected as well as an empty path, before any lookup happens.
        if (null == types || 0 >= types.length)
        {
            Log.e(TAG, "setRing - types is invalid, return -1");
            return -1;
        }
        // check ringtone file existence
        RingtoneFile ringtoneFile = RingtoneFileManager.getInstance().getRingtoneFile(ringPath);
        if (null == ringtoneFile)
        {
            Log.e(TAG, "setRing - no RingtoneFile found for path: " + ringPath);
            return -1;
        }
        
        // set ringtone by path
        boolean phoneRing = false;
        boolean alarmRing = false;
        boolean msgRing = false;
        // Only the three single types are matched. Other values, including TYPE_ALL, set nothing.
        // For example, {TYPE_RING, TYPE_ALARM} sets phoneRing and alarmRing and leaves msgRing
        // false.
        for(int type: types)
        {
            if (type == TYPE_RING)
            {
                phoneRing = true;
            }
            else if (type == TYPE_ALARM)
            {
                alarmRing = true;
            }
            else if (type == TYPE_NOTIFICATION)
            {
                msgRing = true;
            }
        }
        // The flags are replaced, not merged. A type left out of this call is cleared on the file
        // and, through the update below, in its media row.
        ringtoneFile.setIsPhoneRing(phoneRing);
        ringtoneFile.setIsAlarmRing(alarmRing);
        ringtoneFile.setIsNotificationRing(msgRing);
        
        // get Uri of ringtone file
        Uri uri = getRingtoneFileUri(ctx, ringtoneFile);
        if (null == uri)
        {
            return -1;
        }
        
        // update media database for ring mask
        ContentValues values = new ContentValues();
        // This update is needed because getRingtoneFileUri writes the flags only on first insert.
        // A row that already exists gets the new mask here. The update count is not checked.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneFile.isPhoneRing());
        values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneFile.isAlarmRing());
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneFile.isNotificationRing());
        ctx.getContentResolver().update(uri, values, null, null);
        
        // set actual default
        if (phoneRing)
        {
            // Each selected type becomes the system default separately and is recorded as its own
            // event.
            RingtoneManager.setActualDefaultRingtoneUri(ctx, TYPE_RING, uri);
            Utils.recordEvent(SystemConfiguration.OP_SET_PHONE_RING);
        }
        if (alarmRing)
        {
            RingtoneManager.setActualDefaultRingtoneUri(ctx, TYPE_ALARM, uri);
            Utils.recordEvent(SystemConfiguration.OP_SET_ALARM_RING);
        }
        if (msgRing)
        {
            RingtoneManager.setActualDefaultRingtoneUri(ctx, TYPE_NOTIFICATION, uri);
            Utils.recordEvent(SystemConfiguration.OP_SET_NOTIFICATION_RING);
        }
        
        // callback
        synchronized (mListenerGuardian)
        {
            // Callbacks run on the caller's thread while the lock is held. The lock is reentrant,
            // so a listener may add or remove a listener here: the loop walks a copy of the list.
            for(RingtoneMgrWrapperListener listener: new ArrayList<RingtoneMgrWrapperListener>(mListeners))
            {
                listener.onRingSet(ringtoneFile);
            }
        }
        
        return 0;
    }
    
    /**
     * Set contact's ringtone
     * @param ctx context
     * @param contactsId 联系人ID
     * @param ringPath 铃声文件路径
     * @return 0 is ok, -1 is failed
     */
    public int setContactRingtone(Context ctx, int contactsId, String ringPath)
    {
        // check argument
        RingtoneFile ringtoneFile = RingtoneFileManager.getInstance().getRingtoneFile(ringPath);
        // The path is not checked here. Only a null result from getRingtoneFile fails the call.
        if (null == ringtoneFile)
        {
            Log.e(TAG, "no RingtoneFile found for path: " + ringPath);
            return -1;
        }
        
        // get Uri of ringtone file
        ringtoneFile.setIsPhoneRing(true);
        // The phone-ring flag marks a newly inserted row as a ringtone. An existing row's media
        // flags are not updated by this method.
        Uri uri = getRingtoneFileUri(ctx, ringtoneFile);
        if (null == uri)
        {
            return -1;
        }
        
        // construct values
        ContentValues values = new ContentValues();
        // The contact stores the ringtone as its Uri string.
        values.put(Contacts.CUSTOM_RINGTONE, uri.toString());
        
        // update
        String whereArg = Contacts._ID + " = " + contactsId;
        // 0 is returned whether or not a contact row matched the id.
        ctx.getContentResolver().update(Contacts.CONTENT_URI, values, whereArg, null);
        
        // callback
        synchronized (mListenerGuardian)
        {
            // Same locking rule as in setRing: the loop walks a copy of the listener list.
            for(RingtoneMgrWrapperListener listener: new ArrayList<RingtoneMgrWrapperListener>(mListeners))
            {
                listener.onContactRingSet(contactsId, ringtoneFile);
            }
        }
        
        return 0;
    }
    
    /**
     * Contact customer ringtone to default
     * @param ctx
     * @param contactsId
     * @return
     */
    public int setContactToDefaultRingtone(Context ctx, int contactsId)
    {
        ContentValues values = new ContentValues();
        // A null custom ringtone makes the contact use the default ringtone.
        values.putNull(Contacts.CUSTOM_RINGTONE);
        
        // update
        String whereArg = Contacts._ID + " = " + contactsId;
        ctx.getContentResolver().update(Contacts.CONTENT_URI, values, whereArg, null);
        
        // callback
        synchronized (mListenerGuardian)
        {
            // Same locking rule as in setRing applies to this callback.
            for(RingtoneMgrWrapperListener listener: new ArrayList<RingtoneMgrWrapperListener>(mListeners))
            {
                listener.onContactRingSetToDefault(contactsId);
            }
        }
        
        return 0;
    }
    
    /**
     * Get internal ringtone files
     * @return list of RingtoneFile objects, one per ringtone of the RingtoneManager cursor
     * @see RingtoneFileManager#getRingtoneFile
     */
    public static List<RingtoneFile> getInternalRingtones(Context ctx)
    {
        // get internal ringtone files
        RingtoneManager mgr = new RingtoneManager(ctx);
        // TYPE_ALL makes one cursor hold ringtones, alarms and notifications, and each position
        // maps to one Uri.
        mgr.setType(TYPE_ALL);
        // get all the ringtone Uri
        Cursor cursor = mgr.getCursor();
        // go through
        int count = cursor.getCount();
        
        List<RingtoneFile> ringtoneFileList = new ArrayList<RingtoneFile>();
        // Every result is added as returned, with no null or flag filtering, unlike
        // getExternalRingtones.
        for(int pos = 0; pos < count; pos++)
        {
            // get Uri of ringtone file
            Uri uri = mgr.getRingtoneUri(pos);
            
            // get ringtone file according to it's Uri
            RingtoneFile rf = RingtoneFileManager.getRingtoneFile(ctx, uri);
            
            // put it in
            ringtoneFileList.add(rf);
        }
        
        return ringtoneFileList;
    }
    
    /**
     * Get external ringtone files, read from database<br>
     * @return key is file path, value is RingtoneFile object
     * @see RingtoneFileManager#getRingtoneFile
     */
    public static Map<String, RingtoneFile> getExternalRingtones(Context ctx)
    {
        // ringtone result
        Map<String, RingtoneFile> ringtoneMap = new HashMap<String, RingtoneFile>();
        
        // query audio values
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        int idIndex = cursor.getColumnIndex(Media._ID);
        // Only rows whose RingtoneFile has at least one of the three ring flags are kept.
        while(cursor.moveToNext())
        {
            // get id
            String id = cursor.getString(idIndex);
            
            // get Uri of file
            String url = EXTERNAL_AUDIO_CONTENT + "/" + id;
            // The row Uri is the external audio base plus the row id, for example base + "/42".
            uri = Uri.parse(url);
            
            // get ringtone file
            RingtoneFile ringtoneFile = RingtoneFileManager.getRingtoneFile(ctx, uri);
            
            if (null == ringtoneFile)
            {
                continue;
            }
            
            // judge ring mask
            if (false == ringtoneFile.isPhoneRing()
                    && false == ringtoneFile.isAlarmRing()
                    && false == ringtoneFile.isNotificationRing())
            {
                continue;
            }
            
            // put it in
            ringtoneMap.put(ringtoneFile.getFilePath(), ringtoneFile);
        }
        cursor.close();
        
        // Keys are file paths, so two rows with the same path keep only the last one read.
        return ringtoneMap;
    }
    
    /**
     * Get current ringtones<br>
     * This method determined return value by <code>RingtoneFileManager#getRingtoneFile()</code><br>
     * @param ctx context
     * @return Map key is ring type, value is ringtone file
     * @see RingtoneFileManager#getRingtoneFile
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, RingtoneFile> getCurrentRingtones(Context ctx)
    {
        // The map always holds all three type keys. A type with no default passes a null Uri to
        // getRingtoneFile.
        Map<Integer, RingtoneFile> currentRingtoneMap = new HashMap<Integer, RingtoneFile>();
        
        // get notification ringtone
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION);
        // find file by path of Uri
        RingtoneFile ringtoneFile = RingtoneFileManager.getRingtoneFile(ctx, uri);
        currentRingtoneMap.put(TYPE_NOTIFICATION, ringtoneFile);
        
        // get phone ringtone
        uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
        ringtoneFile = RingtoneFileManager.getRingtoneFile(ctx, uri);
        currentRingtoneMap.put(TYPE_RING, ringtoneFile);
        
        // get alarm ringtone
        uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM);
        ringtoneFile = RingtoneFileManager.getRingtoneFile(ctx, uri);
        currentRingtoneMap.put(TYPE_ALARM, ringtoneFile);
        
        return currentRingtoneMap;
    }
    
    /**
     * Get the file path stored in the data column of the given Uri
     * @param ctx
     * @param uri
     * @return file path, empty string if not found
     */
    public static String getFilePathOfUri(Context ctx, Uri uri)
    {
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        
        // move to first row
        String path = "";
        // Only the first row is read. A null cursor or an empty result leaves the empty string.
        if (null != cursor && cursor.moveToNext())
        {
            // get value of data column
            int index = cursor.getColumnIndex(Media.DATA);
            path = cursor.getString(index);
        }
        if (null != cursor)
        {
            cursor.close();
        }
        
        return path;
    }
}
