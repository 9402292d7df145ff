/*
 * Connects the CRBT list page in a WebView to CRBTManager. JavaScript calls either start a reset
 * on a new thread or, for set-default, gift and delete, post to mHandler to open the validation or
 * gift layout with the chosen song. As a manager listener it mirrors the manager's list in
 * mDataList and redraws the page through the inherited addSong and deleteSong.
 */
package com.obvolia.ringtonemanager.js;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvolia.ringtonemanager.crbt.CRBTManager;
import com.obvolia.ringtonemanager.crbt.SubmitDeleteCmd;
import com.obvolia.ringtonemanager.crbt.SubmitSetDefaultCmd;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

import java.util.ArrayList;
import java.util.List;

public class CRBTRingJsInterface extends RingJsInterface implements
        CRBTManager.CRBTManagerListener {
    private static final String TAG = CRBTRingJsInterface.class.getSimpleName();
    /**
     * Stays null until the first onCRBTReset, so add and set-default events before that change
     * nothing.
     */
    private List<SongData> mDataList = null;

    public CRBTRingJsInterface(WebView webView, MainLayout mainLayout,
            Handler handler) {
        super(webView, mainLayout, handler);
        CRBTManager.getInstance().addListener(this);
    }

    @JavascriptInterface
    public void init() {
        // reset runs Utils requests and image downloads inline, so it runs on a new thread, and
        // its result reaches the page through onCRBTReset.
        new Thread() {
            public void run() {
                CRBTManager.getInstance().reset();
            }
        }.start();
    }

    @JavascriptInterface
    public void defaultSong(String json) {
        Log.d(TAG, "defaultSong - json = " + json);
        final SongData songData = getDataFromJson(json);

        // A null result from getDataFromJson shows nothing.
        if (songData != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    SubmitSetDefaultCmd task = new SubmitSetDefaultCmd(
                            songData);

                    // Nothing is sent yet; the command is only handed to the validation layout,
                    // which is then shown.
                    mMainLayout.mValidationLayout.setBaseSubmitTask(task);
                    mMainLayout.mValidationLayout.show(true);
                }
            });
        }
    }

    @JavascriptInterface
    public void presentSong(String json) {
        Log.d(TAG, "presentSong - json = " + json);
        final SongData songData = getDataFromJson(json);

        if (songData != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Unlike delete and set-default, no command is built here; the gift layout
                    // receives the song data.
                    mMainLayout.mGiftLayout.setSongData(songData);
                    mMainLayout.mGiftLayout.show(true);
                }
            });
        }
    }

    @JavascriptInterface
    public void delSong(String json) {
        Log.d(TAG, "delSong - json = " + json);
        final SongData songData = getDataFromJson(json);

        if (songData != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    SubmitDeleteCmd task = new SubmitDeleteCmd(songData);

                    mMainLayout.mValidationLayout.setBaseSubmitTask(task);
                    mMainLayout.mValidationLayout.show(true);
                }
            });
        }
    }

    @Override
    public void onCRBTDeleted(SongData songData) {
        // The page entry is removed even when mDataList is still null.
        deleteSong(songData.token);
        if (mDataList != null) {
            for (SongData data : mDataList) {
                if (data.token.equals(songData.token)) {
                    mDataList.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * All page entries are removed and re-added in list order; for example [A, B, C] with B as
     * default is redrawn as [B, A, C].
     */
    @Override
    public void onCRBTDefaultSet(SongData songData) {
        if (mDataList != null) {
            for (SongData data : mDataList) {
                if (data.token.equals(songData.token)) {
                    mDataList.remove(data);
                    break;
                }
            }
            mDataList.add(0, songData);
            for (SongData data : mDataList) {
                deleteSong(data.token);
            }

            addSong(mDataList);
        }
    }

    @Override
    public void onCRBTAdded(SongData songData) {
        // Only the new tone is sent to the page, where it is appended.
        if (mDataList != null) {
            mDataList.add(songData);
            List<SongData> songList = new ArrayList<SongData>();
            songList.add(songData);
            addSong(songList);
        }
    }

    /**
     * Empty; CRBTManager never fires this event.
     */
    @Override
    public void onCRBTPresent(SongData songData, String toPhoneNumber) {
    }

    @Override
    public void onCRBTReset(List<SongData> songDataList) {
        // Clears what the page shows, then copies the list, since the manager passes its live
        // list.
        if (mDataList != null) {
            for (SongData data : mDataList) {
                deleteSong(data.token);
            }
        }
        mDataList = new ArrayList<SongData>();
        mDataList.addAll(songDataList);
        addSong(mDataList);
    }
}
