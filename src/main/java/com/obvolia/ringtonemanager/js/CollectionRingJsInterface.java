package com.obvolia.ringtonemanager.js;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.util.List;

public class CollectionRingJsInterface extends RingJsInterface implements
        RingtoneFileManager.RingtoneFileManagerListener {
    private static final String TAG = CollectionRingJsInterface.class.getSimpleName();

    public CollectionRingJsInterface(WebView webView, MainLayout mainLayout,
            Handler handler) {
        super(webView, mainLayout, handler);
        RingtoneFileManager.getInstance().addListener(this);
    }

    @Override
    public void onRingtoneFileAdded(RingtoneFile ringtoneFile) {
        doAddRingtoneFile(ringtoneFile);
    }

    @Override
    public void onRingtoneFileDeleted(RingtoneFile ringtoneFile) {
        deleteSong(ringtoneFile.getToken());
    }

    @Override
    public void onReloadRingtoneFiles(List<RingtoneFile> ringtoneList) {
        int n = 0, size = ringtoneList.size();

        for (n = 0; n < size; n++) {
            String cmd = "addSong('{\"songs\":[";
            cmd += toJson(ringtoneList.get(n));
            cmd += "]}')";
            doWebViewJavaScript(mHandler, mWebView, cmd);
        }
    }

    private void doAddRingtoneFile(RingtoneFile ringtongFile) {
        String cmd = "addSong('{\"songs\":[";
        cmd += toJson(ringtongFile);
        cmd += "]}')";
        Log.d(TAG, "doAddRingtoneFile - cmd = " + cmd);
        doWebViewJavaScript(mHandler, mWebView, cmd);
    }

    /**
     * The ring as the page's song: the JSON of SongData, whose values are escaped for the script
     * string that carries them.
     */
    private static String toJson(RingtoneFile ringtoneFile) {
        SongData songData = new SongData();
        songData.token = ringtoneFile.getToken();
        songData.singer = ringtoneFile.getSinger();
        songData.name = ringtoneFile.getTitle();
        songData.url = ringtoneFile.getFilePath();
        songData.price = ringtoneFile.getPrice();
        songData.expiredDate = ringtoneFile.getExpiredDate();
        songData.notCRBT = ringtoneFile.notCRBT() ? "1" : "0";
        return songData.toJsonWithLocalImage();
    }

    @JavascriptInterface
    public void init() {
        Log.d(TAG, "init called");
        new Thread() {
            public void run() {
                RingtoneFileManager.getInstance().reloadRingtoneStatus(mContext);
            }
        }.start();
    }
}
