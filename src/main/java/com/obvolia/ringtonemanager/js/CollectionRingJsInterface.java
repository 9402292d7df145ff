/*
 * Shows the locally stored ringtone files in a WebView page by turning RingtoneFileManager events
 * into addSong and deleteSong script calls. JavaScript calls init, which reloads ringtone status
 * on a new thread; onReloadRingtoneFiles sends every file to the page, and later single additions
 * and deletions arrive one at a time.
 */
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
        // Each file gets its own addSong call with a one-element songs array, so three files give
        // three calls.
        int n = 0, size = ringtoneList.size();

        for (n = 0; n < size; n++) {
            String cmd = "addSong('{\"songs\":[";
            cmd += ringtoneList.get(n).toJson();
            cmd += "]}')";
            doWebViewJavaScript(mHandler, mWebView, cmd);
        }
    }

    private void doAddRingtoneFile(RingtoneFile ringtoneFile) {
        String cmd = "addSong('{\"songs\":[";
        cmd += ringtoneFile.toJson();
        cmd += "]}')";
        Log.d(TAG, "doAddRingtoneFile - cmd = " + cmd);
        doWebViewJavaScript(mHandler, mWebView, cmd);
    }

    /**
     * The reload runs on a new thread so init returns at once.
     */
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
