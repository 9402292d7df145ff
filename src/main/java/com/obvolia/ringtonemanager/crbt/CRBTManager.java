/*
 * Keeps an in-memory list of the user's CRBT entries and tells registered listeners when it
 * changes. reset rebuilds the list from Utils for the configured phone number and runs whenever
 * SystemConfiguration reports a new number. Purchase, delete and set-default send a request
 * through Utils and, on a zero result, record an event, update the list and notify listeners. List
 * changes use methods synchronized on the manager, while listener registration and notification
 * lock mListenerGuardian and loop over a copy, so a listener may add or remove itself during a
 * callback.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CRBTManager implements
        SystemConfiguration.SystemConfigurationListener {
    private List<CRBTManagerListener> mListeners = new ArrayList<CRBTManagerListener>();
    /**
     * Lock for mListeners only, separate from the manager's own monitor that guards mSongDataList.
     */
    private Object mListenerGuardian = new Object();
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CRBTManager INSTANCE = null;
    /**
     * After reset and setDefaultCRBT, the default tone, when one is known, sits at index 0.
     */
    private List<SongData> mSongDataList = new ArrayList<SongData>();

    public static interface CRBTManagerListener {
        public void onCRBTAdded(SongData songData);

        public void onCRBTPresent(SongData songData, String toPhoneNumber);

        public void onCRBTDeleted(SongData songData);

        public void onCRBTReset(List<SongData> songDataList);

        public void onCRBTDefaultSet(SongData songData);
    }

    /**
     * This registration is what makes onPhoneNumberUpdated reload the list for the single
     * instance.
     */
    private CRBTManager() {
        SystemConfiguration.getInstance().addListener(this);
    }

    public void addListener(CRBTManagerListener listener) {
        synchronized (mListenerGuardian) {
            // Duplicates are ignored, so each listener gets each event once.
            if (!mListeners.contains(listener))
                mListeners.add(listener);
        }
    }

    public void removeListener(CRBTManagerListener listener) {
        synchronized (mListenerGuardian) {
            mListeners.remove(listener);
        }
    }

    public static CRBTManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (INSTANCE == null) {
            synchronized (CRBTManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new CRBTManager();
            }
        }

        return INSTANCE;
    }

    public synchronized void reset() {
        // Listeners are first told that every current entry is deleted, so they can clear what
        // they show before the new list arrives.
        for (SongData data : mSongDataList) {
            synchronized (mListenerGuardian) {
                for (CRBTManagerListener listener : new ArrayList<CRBTManagerListener>(mListeners)) {
                    listener.onCRBTDeleted(data);
                }
            }
        }
        mSongDataList.clear();
        String phoneNumber = SystemConfiguration.getInstance().getPhoneNumber();
        // The cleared list is replaced by the one Utils returns, and later add and remove calls
        // work on that returned list.
        mSongDataList = Utils.getCRBT(phoneNumber);
        SongData defaultSongData = Utils.getDefaultCRBT(phoneNumber);
        // Empty list with a default gives a list of just the default; empty with no default
        // returns here, so listeners get the deletions but no onCRBTReset.
        if (mSongDataList.size() == 0) {
            if (defaultSongData == null)
                return;

            mSongDataList.add(defaultSongData);
        } else if (defaultSongData != null) {
            // Drops the entry with the default's token so it appears once, then puts the default
            // first; for example [A, B, C] with default B becomes [B, A, C]. Breaking right after
            // the removal keeps the for-each from throwing ConcurrentModificationException.
            for (SongData data : mSongDataList) {
                if (data.token.equals(defaultSongData.token)) {
                    mSongDataList.remove(data);
                    break;
                }
            }

            mSongDataList.add(0, defaultSongData);
        }
        for (SongData data : mSongDataList) {
            // Album art is cached as IMAGE_DIR/<token>.jpg and downloaded only when albumPic is
            // non-empty and the file is missing.
            if (!data.albumPic.equals("")) {
                String imgPath = RingtoneFileManager.IMAGE_DIR + "/"
                        + data.token + ".jpg";
                File imgFile = new File(imgPath);

                if (!imgFile.exists()) {
                    RingtoneFileManager.getInstance().downloadRing(data.albumPic, imgPath, false);
                }
            }
        }
        synchronized (mListenerGuardian) {
            for (CRBTManagerListener listener : new ArrayList<CRBTManagerListener>(mListeners)) {
                // Listeners receive the manager's live list, not a copy.
                listener.onCRBTReset(mSongDataList);
            }
        }
    }

    private synchronized void addSongData(SongData data) {
        mSongDataList.add(data);
    }

    /**
     * Removes the first entry whose token matches and returns it, or null when none does; the
     * break right after the removal keeps the for-each from failing.
     */
    private synchronized SongData deleteSongData(String token) {
        SongData result = null;

        for (SongData data : mSongDataList) {
            if (data.token.equals(token)) {
                result = data;
                mSongDataList.remove(data);
                break;
            }
        }

        return result;
    }

    private synchronized void insertAtTop(SongData data) {
        mSongDataList.add(0, data);
    }

    /**
     * Registration leaves the list and listeners untouched; only the event is recorded on success.
     */
    public int registerCRBT(String phoneNumber, String validationCode) {
        int ret = Utils.registerCRBT(phoneNumber, validationCode);

        if (ret == 0) {
            Utils.recordEvent(SystemConfiguration.OP_REGISTER_CRBT);
        }
        return ret;
    }

    public int purchaseCRBT(String phoneNumber, String validationCode,
            SongData songData) {
        int ret = Utils.buyCRBT(phoneNumber, validationCode, songData.token);

        if (ret == 0) {
            Utils.recordEvent(SystemConfiguration.OP_PURCHASE_CRBT);
            addSongData(songData);
            synchronized (mListenerGuardian) {
                for (CRBTManagerListener listener : new ArrayList<CRBTManagerListener>(mListeners)) {
                    listener.onCRBTAdded(songData);
                }
            }
        }
        return ret;
    }

    /**
     * Success records an event only; nothing here calls onCRBTPresent.
     */
    public int presentCRBT(String phoneNumber, String validationCode,
            String toPhoneNumber, SongData songData) {
        int ret = Utils.presentCRBT(phoneNumber, toPhoneNumber,
                validationCode, songData.token);

        if (ret == 0) {
            Utils.recordEvent(SystemConfiguration.OP_PRESENT_CRBT);
        }

        return ret;
    }

    /**
     * When the token is not in the local list, the request still returns its code but no listener
     * is called.
     */
    public int deleteCRBT(String phoneNumber, String validationCode,
            String token) {
        int ret = Utils.deleteCRBT(phoneNumber, validationCode, token);

        if (ret == 0) {
            Utils.recordEvent(SystemConfiguration.OP_DELETE_CRBT);
            SongData data = deleteSongData(token);

            if (data != null) {
                synchronized (mListenerGuardian) {
                    for (CRBTManagerListener listener : new ArrayList<CRBTManagerListener>(mListeners)) {
                        listener.onCRBTDeleted(data);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * On success the matching entry moves to index 0 and listeners get onCRBTDefaultSet; an
     * unknown token moves nothing and fires no callback.
     */
    public int setDefaultCRBT(String phoneNumber, String validationCode,
            String token) {
        int ret = Utils.setDefaultCRBT(phoneNumber, validationCode, token);

        if (ret == 0) {
            Utils.recordEvent(SystemConfiguration.OP_SET_DEFAULT_CRBT);
            SongData data = deleteSongData(token);

            if (data != null) {
                insertAtTop(data);
                synchronized (mListenerGuardian) {
                    for (CRBTManagerListener listener : new ArrayList<CRBTManagerListener>(mListeners)) {
                        listener.onCRBTDefaultSet(data);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onPhoneNumberUpdated() {
        reset();
    }
}
