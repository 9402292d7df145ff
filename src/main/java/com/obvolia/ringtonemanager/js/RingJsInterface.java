/*
 * Bridges a WebView's page scripts to native ringtone features: the page calls the annotated
 * methods with song JSON, and the class answers by running script functions in the page. Song
 * calls parse their argument through getDataFromJson into a SongData, then hand it to a MainLayout
 * layout, delete a stored file, or start a PlaySongTask that finds or downloads the audio and
 * plays it on the shared SimplePlayer. Replies go through doWebViewJavaScript, which posts a
 * javascript: URL to the handler. Values pass through escape and the SongData JSON builders so
 * they survive inside a single-quoted script string. As a player listener, the instance reports
 * playback start and stop to the page by token.
 */
package com.obvolia.ringtonemanager.js;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvolia.ringtonemanager.MyApplication;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RingJsInterface
    implements SimplePlayer.SimplePlayerListener
{
    private static final String TAG = RingJsInterface.class.getSimpleName();
    protected WebView mWebView = null;
    protected MainLayout mMainLayout = null;
    protected Handler mHandler = null;
    protected Context mContext = null;
    /**
     * The URL that refresh reloads; it stays empty until setFailedUrl is called.
     */
    private String mFailedUrl = "";

    /**
     * The latest play task. It is static, so every instance of the bridge shares it; playSong
     * replaces it and stopSong interrupts it.
     */
    protected static PlaySongTask mPlaySongTask = null;

    /**
     * Song fields as read from page JSON by getDataFromJson. Every field starts empty except
     * notCRBT, which starts as "0".
     */
    public static class SongData
    {
        public String token = "";
        public String url = "";
        public String singer = "";
        public String name = "";
        public String duration = "";
        public String price = "";
        public String albumPic = "";
        public String expiredDate = "";
        public String notCRBT = "0";

        /**
         * Builds one song object whose quotes are already written as backslash-quote, so the text
         * can sit inside a single-quoted script string and still read as JSON once the script
         * string is decoded. Field values go through escape. notCrbt is written as a bare number:
         * 1 only when the field is exactly "1", and 0 for anything else, "true" included.
         */
        public String toJson()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("{");

            sb.append("\\\"songId\\\":\\\"");
            sb.append(escape(token));
            sb.append("\\\",");

            sb.append("\\\"singerName\\\":\\\"");
            sb.append(escape(singer));
            sb.append("\\\",");

            sb.append("\\\"songName\\\":\\\"");
            sb.append(escape(name));
            sb.append("\\\",");

            sb.append("\\\"source\\\":\\\"");
            sb.append(escape(url));
            sb.append("\\\",");

            sb.append("\\\"price\\\":\\\"");
            sb.append(escape(price));
            sb.append("\\\",");

            sb.append("\\\"validDate\\\":\\\"");
            sb.append(escape(expiredDate));
            sb.append("\\\",");

            sb.append("\\\"albumPic\\\":\\\"");
            sb.append(escape(albumPic));
            sb.append("\\\",");

            sb.append("\\\"notCrbt\\\":");
            sb.append(notCRBT.equals("1") ? 1 : 0);

            sb.append("}");

            return sb.toString();
        }

        /**
         * Builds the same object as toJson, but notCrbt comes before albumPic. albumPic points at
         * the image file PlaySongTask saves, named by the token under IMAGE_DIR behind the app's
         * content URI, instead of the remote picture. Example: token 42 gives the content prefix
         * followed by IMAGE_DIR/42.jpg.
         */
        public String toJsonWithLocalImage()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("{");

            sb.append("\\\"songId\\\":\\\"");
            sb.append(escape(token));
            sb.append("\\\",");

            sb.append("\\\"singerName\\\":\\\"");
            sb.append(escape(singer));
            sb.append("\\\",");

            sb.append("\\\"songName\\\":\\\"");
            sb.append(escape(name));
            sb.append("\\\",");

            sb.append("\\\"source\\\":\\\"");
            sb.append(escape(url));
            sb.append("\\\",");

            sb.append("\\\"price\\\":\\\"");
            sb.append(escape(price));
            sb.append("\\\",");

            sb.append("\\\"validDate\\\":\\\"");
            sb.append(escape(expiredDate));
            sb.append("\\\",");

            sb.append("\\\"notCrbt\\\":");
            sb.append(notCRBT.equals("1") ? 1 : 0);
            sb.append(",");

            sb.append("\\\"albumPic\\\":\\\"");
            String imageUri = "content://com.obvolia.ringtonemanager";
            StringBuilder imagePath = new StringBuilder();
            imagePath.append(RingtoneFileManager.IMAGE_DIR);
            imagePath.append("/");
            imagePath.append(escape(token));
            imagePath.append(".jpg");
            // The closing escaped quote of the albumPic value rides on the path builder, so the
            // object closes right after it with no trailing comma.
            imagePath.append("\\\"");
            imageUri += imagePath.toString();
            sb.append(imageUri);

            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * A value for the JSON that a page call carries in a single-quoted script string: escaped as a
     * JSON string, then for the script string. A percent sign goes as its script escape too, since
     * loadUrl decodes percent escapes in a javascript: URL.
     */
    public static String escape(String value)
    {
        // JSONObject.quote writes a slash as backslash-slash; this turns those back into plain
        // slashes, which a JSON reader takes the same way.
        String json = JSONObject.quote(value).replace("\\/", "/");
        // The substring drops the quotes that quote() put around the value. Backslashes are
        // doubled before quotes are escaped, so the backslash added for each quote is not doubled
        // again. Example: a"b becomes a\"b as JSON, then a\\\"b here. The script string decodes
        // that back to a\"b, which the page's JSON parser reads as a"b.
        return json.substring(1, json.length() - 1).replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("'", "\\'").replace("%", "\\u0025");
    }

    /**
     * Whether a page may load where this bridge is exposed: the app's own pages (its assets) and
     * the pages of its servers.
     */
    public static boolean isOwnPage(String url)
    {
        Uri uri = Uri.parse(url);
        // Asset pages match by prefix. Web pages need an http or https scheme and a host that ends
        // with the suffix, dot included, so a subdomain passes but the bare domain name does not.
        // A URL with no host fails.
        return url.startsWith("file:///android_asset/") || (("http".equals(uri.getScheme())
            || "https".equals(uri.getScheme())) && uri.getHost() != null && uri.getHost().endsWith(".example"));
    }

    /**
     * True only when file resolves to a path strictly below dir. Canonical paths resolve .. and
     * symbolic links, so a token such as ../x cannot place a download outside the directory.
     */
    private static boolean isInDirectory(File file, String dir)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /a/img2 from matching base /a/img. It
            // also means dir itself does not count as inside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as outside, so the caller skips the write.
            return false;
        }
    }

    /**
     * Reads a key as text and returns "" when the key is missing or the read throws; a number
     * value comes back as its text.
     */
    protected static String getStringSafely(JSONObject jsonObj, String key)
    {
        String value = "";

        try
        {
            value = jsonObj.getString(key);
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * Finds or fetches the song's audio and plays it. It runs off the bridge thread because
     * fetching can block. A newer task takes over by stopping the player when its run begins.
     */
    protected static final class PlaySongTask extends Thread
    {
        private String mData = "";
        private WebView webView = null;
        private Handler mHandler = null;

        public PlaySongTask(final String data, Handler handler, final WebView wv)
        {
            mData = data;
            webView = wv;
            mHandler = handler;
        }

        @Override
        public void run()
        {
            // The player is stopped before parsing, so a call with bad JSON still silences
            // playback and then ends.
            SimplePlayer.getInstance().stop();

            SongData songData = getDataFromJson(mData);
            if (songData == null)
                return;

            // The album picture is fetched on its own thread so playback does not wait for it. It
            // lands at the token-named file that toJsonWithLocalImage points to.
            final String imgUrl = songData.albumPic;
            if (!imgUrl.equals(""))
            {
                final String imagePath = RingtoneFileManager.IMAGE_DIR + "/" + songData.token + ".jpg";
                File imageFile = new File(imagePath);

                // The image download is skipped when the image is already cached, or when the
                // token would put the file outside IMAGE_DIR.
                if (!imageFile.exists() && isInDirectory(imageFile, RingtoneFileManager.IMAGE_DIR))
                {
                    new Thread()
                    {
                        public void run()
                        {
                            RingtoneFileManager.getInstance().downloadRing(imgUrl, imagePath, false);
                        }
                    }.start();
                }
            }

            String path;
            boolean isFileExists = false;

            // The file name is derived from the song fields; the lookup below and deleteCollection
            // both find the file by deriving the name this way.
            String fileName = RingtoneFileManager.getRingtoneFileName(songData.singer, songData.name, songData.duration,
                songData.token, songData.price, songData.expiredDate, songData.notCRBT);

            // Looks in RING_DIR first, then in CACHE_DIR; path is left pointing at whichever one
            // holds the file.
            path = RingtoneFileManager.RING_DIR + "/" + fileName;
            File file = new File(path);
            if (!file.exists())
            {
                path = RingtoneFileManager.CACHE_DIR + "/" + fileName;
                file = new File(path);
                if (file.exists())
                    isFileExists = true;
            }
            else
            {
                isFileExists = true;
            }

            if (!isFileExists)
            {
                // Downloads go only to CACHE_DIR. A nonzero return from downloadRing counts as
                // failure, and so does a file name that resolves outside the cache.
                path = RingtoneFileManager.CACHE_DIR + "/" + fileName;
                String url = songData.url;
                if (!isInDirectory(new File(path), RingtoneFileManager.CACHE_DIR)
                    || RingtoneFileManager.getInstance().downloadRing(url, path, false) != 0)
                {
                    // The page gets state 2 for this token, and nothing plays.
                    doWebViewJavaScript(mHandler, webView, "updateState('" + songData.token + "', 2)");
                    Log.d(TAG, "download file failed: url = " + url + ", path = " + path);

                    return;
                }
            }

            Log.d(TAG, "start to play: " + path);
            SimplePlayer.getInstance().play(path);

            // The play event is recorded only after play is called, so failed downloads are not
            // counted.
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("songName", songData.name);
            valueMap.put("songId", songData.token);
            valueMap.put("singer", songData.singer);
            Utils.recordEvent(SystemConfiguration.OP_PLAY_PAGE_SONG, valueMap);
        }
    }

    /**
     * mainLayout must already have its activity, which becomes the context for dialogs and
     * analytics. Registering with the shared player routes its start and stop callbacks to this
     * instance.
     */
    public RingJsInterface(WebView webView, MainLayout mainLayout, Handler handler)
    {
        mWebView = webView;
        mMainLayout = mainLayout;
        mHandler = handler;
        mContext = mMainLayout.getActivity();

        SimplePlayer.getInstance().addListener(this);
    }

    protected static void
        doWebViewJavaScript(Handler handler, final WebView webView, final String cmd)
    {
        // loadUrl runs on the handler's thread, so bridge and worker threads can call this; the
        // handler must belong to the thread that owns webView. Each call is posted separately, in
        // call order.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String js = "javascript:" + cmd;
                Log.d(TAG, "doWebViewJavaScript: js = " + js);
                webView.loadUrl(js);
            }
        });
    }

    /**
     * Expects a top-level object that holds a "song" object. Any other shape, including a top
     * value that is not an object, ends in the catch and returns null. Missing keys become empty
     * strings, and duration comes from a resource instead of the JSON.
     */
    public static SongData getDataFromJson(String data)
    {
        SongData songData = null;

        try
        {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
            jsonObj = jsonObj.getJSONObject("song");

            songData = new SongData();
            songData.token = getStringSafely(jsonObj, "songId");
            songData.url = getStringSafely(jsonObj, "url");
            songData.singer = getStringSafely(jsonObj, "singer");
            songData.name = getStringSafely(jsonObj, "songName");
            songData.duration = Utils.getString(R.string.default_crbt_duration);
            songData.price = getStringSafely(jsonObj, "price");
            songData.albumPic = getStringSafely(jsonObj, "albumPic");
            songData.expiredDate = getStringSafely(jsonObj, "validDate");
            songData.notCRBT = getStringSafely(jsonObj, "notCrbt");
            // Defaults fill the two fields the page may leave out: notCrbt becomes "0" and
            // validDate becomes "none".
            if (songData.notCRBT == null || songData.notCRBT.equals(""))
                songData.notCRBT = "0";
            if (songData.expiredDate.equals(""))
                songData.expiredDate = "none";
        }
        catch (Exception e)
        {
            return null;
        }

        return songData;
    }

    /**
     * Sends the list to the page's addSong as one single-quoted JSON string, with items joined by
     * a comma and a space. The outer quotes stay plain because a double quote needs no escape
     * inside a single-quoted script string, while the items carry escaped ones. An empty list
     * sends addSong('{"songs":[]}').
     */
    protected void addSong(final List<SongData> list)
    {
        String cmd = "addSong('{\"songs\":[";

        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            cmd += list.get(i).toJsonWithLocalImage();
            if (i != size - 1)
                cmd += ", ";
        }
        cmd += "]}')";

        doWebViewJavaScript(mHandler, mWebView, cmd);
    }

    /**
     * Asks the page's delSong to remove one song, passing a one-element JSON array that holds the
     * escaped key.
     */
    protected void deleteSong(final String key)
    {
        String cmd = "delSong('[";
        cmd += "\"" + escape(key) + "\"";
        cmd += "]')";

        doWebViewJavaScript(mHandler, mWebView, cmd);
    }

    /**
     * JS: alertInfo(Type:string); 在android上提示一个消息<br>
     * Param: Type为字符串类型，表示要提示的信息
     * 
     * @param data
     */
    @JavascriptInterface
    public void alertInfo(final String data)
    {
        // The toast uses the application context, so it does not depend on an activity.
        Toast.makeText(MyApplication.getInstance(), data, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void log(final String data)
    {
        Log.e(TAG, "log: data = " + data);
    }

    /**
     * JS: playSong(Type:string);启动独立的线程，播放歌曲<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public synchronized int playSong(final String data)
    {
        Log.d(TAG, "playSong : data = " + data);

        // The previous task is interrupted before it is replaced, and the new task also stops the
        // player as its first step.
        if (mPlaySongTask != null && !mPlaySongTask.isInterrupted())
        {
            mPlaySongTask.interrupt();
        }

        mPlaySongTask = new PlaySongTask(data, mHandler, mWebView);
        mPlaySongTask.start();

        // Returns 0 even for bad data, because parsing happens later on the task's thread.
        return 0;
    }

    /**
     * JS: stopSong();停止歌曲播放<br>
     * Param: 无
     */
    @JavascriptInterface
    public synchronized void stopSong()
    {
        Log.d(TAG, "stopSong");

        // The task is interrupted and the player is stopped, even when no task exists.
        if (mPlaySongTask != null && !mPlaySongTask.isInterrupted())
            mPlaySongTask.interrupt();

        SimplePlayer.getInstance().stop();
    }

    /**
     * JS: setSong(Type:string);设置铃声<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public int setSong(final String data)
    {
        Log.d(TAG, "setSong : data = " + data);

        int res = 0;
        // Returns -1 when the JSON cannot be parsed. Otherwise the ringtone-setting layout
        // receives the song and is shown, and 0 is returned.
        final SongData songData = getDataFromJson(data);
        if (songData == null)
        {
            Log.e(TAG, "setSong - getDataFromJson returned null");
            res = -1;
        }
        else
        {
            mMainLayout.mSetSong2RingtoneLayout.setSongData(songData);
            mMainLayout.mSetSong2RingtoneLayout.show(true);
        }

        return res;
    }

    /**
     * JS: shareSong(Type:string);分享一首歌<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public int shareSong(final String data)
    {
        Log.d(TAG, "shareSong : data = " + data);

        int res = 0;
        // Same parse-and-show pattern as setSong, using the share layout.
        final SongData songData = getDataFromJson(data);
        if (songData == null)
        {
            Log.e(TAG, "shareSong - getDataFromJson returned null");
            res = -1;
        }
        else
        {
            mMainLayout.mShareLayout.setSongData(songData);
            mMainLayout.mShareLayout.show(true);
        }

        return res;
    }

    /**
     * JS: loveSong(Type:string);收藏歌曲<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据，格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public int loveSong(final String data)
    {
        Log.d(TAG, "loveSong : data = " + data);

        // The collection event is recorded before the outcome is known, so failed attempts count
        // too.
        Utils.recordEvent(SystemConfiguration.OP_COLLECTION);

        // The dialog is indeterminate and not cancelable, so the user waits until the worker posts
        // the result.
        final ProgressDialog progressDlg = ProgressDialog.show(mContext, Utils.getString(R.string.in_progress),
            Utils.getString(R.string.please_wait), true, false);

        new Thread()
        {
            public void run()
            {
                String info = Utils.getString(R.string.collect);
                // addToRingtone receives the raw page JSON, not a SongData; a null result means
                // failure.
                RingtoneFile ring = Utils.addToRingtone(data);
                if (ring == null)
                {
                    info += Utils.getString(R.string.failed);
                }
                else
                {
                    info += Utils.getString(R.string.succeed);
                }

                final String text = info;

                // The dialog is dismissed and the result shown on the handler's thread, since the
                // worker thread must not touch views. By this point loveSong has already returned
                // 0.
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        progressDlg.dismiss();
                        Utils.showInfo(text);
                    }
                });
            }
        }.start();

        return 0;
    }

    /**
     * JS: setCrbt(Type:string);开通彩铃<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public int setCrbt(final String data)
    {
        Log.d(TAG, "setCrbt : data = " + data);

        // Same parse-and-show pattern as setSong, using the CRBT settings layout.
        final SongData songData = getDataFromJson(data);
        if (songData == null)
        {
            return -1;
        }
        else
        {
            mMainLayout.mCRBTSettingsLayout.setSongData(songData);
            mMainLayout.mCRBTSettingsLayout.show(true);
        }

        return 0;
    }

    /**
     * JS: deleteCollection(Type:string);删除收藏<br>
     * Param: Type为字符串类型，表示歌曲相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;song&quot;: {
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;url&quot;: &quot;http://music.example/CRBT/crbtd.asmx/GetRingByFileName?fileName=9596838-23657651.mp3&quot;,
     *        &quot;singer&quot;: &quot;刘惜君&quot;,
     *        &quot;songName&quot;: &quot;恋之微醺&quot;,
     *        &quot;price&quot;: &quot;0.04&quot;,
     *        &quot;albumPic&quot; : &quot;http://203.0.113.10/song/images/ringtone/13028/5028/5028.jpg&quot;,
     *        &quot;validDate&quot;:&quot;2013-05-19&quot;,
     *        &quot;notCrbt&quot;:&quot;0&quot;
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public int deleteCollection(final String data)
    {
        Log.d(TAG, "deleteCollection : data = " + data);

        int res = 0;
        final SongData songData = getDataFromJson(data);
        if (songData == null)
        {
            res = -1;
        }
        else
        {
            // The name is built as in PlaySongTask, but only RING_DIR is searched, so a song that
            // exists only in the cache returns -1.
            String fileName = RingtoneFileManager.getRingtoneFileName(songData.singer, songData.name, songData.duration,
                songData.token, songData.price, songData.expiredDate, songData.notCRBT);
            String path = RingtoneFileManager.RING_DIR + "/" + fileName;
            RingtoneFileManager fileMgr = RingtoneFileManager.getInstance();
            RingtoneFile ringtoneFile = fileMgr.getRingtoneFile(path);
            if (ringtoneFile == null)
            {
                res = -1;
            }
            else
            {
                // A ring in use as an alarm, notification or phone ring is kept: the page gets -1
                // and the user sees a message.
                if (ringtoneFile.isAlarmRing() || ringtoneFile.isNotificationRing() || ringtoneFile.isPhoneRing())
                {
                    res = -1;

                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            String info = Utils.getString(R.string.the_ring_is_using);
                            Utils.showInfo(info);
                        }
                    });
                }
                else
                {
                    // Otherwise the result is whatever deleteRingtoneFile returns.
                    res = fileMgr.deleteRingtoneFile(mContext, ringtoneFile);
                }
            }
        }

        return res;
    }

    /**
     * JS: refresh();刷新页面<br>
     * Param: 无
     */
    @JavascriptInterface
    public void refresh()
    {
        // Reloads the URL recorded by setFailedUrl; before any such call, that is the empty
        // string.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                mWebView.loadUrl(mFailedUrl);
            }
        });
    }

    /**
     * JS: recordEvent(Type:string)记录一个统计事件<br>
     * Param: Type为字符串类型，表示统计事件的ID<br>
     * @param eventId
     */
    @JavascriptInterface
    public void recordEvent(final String eventId)
    {
        // The page's id is passed straight through with no parameters.
        Utils.recordEvent(eventId);
    }

    /**
     * JS: onStatsEvent(Type:string)记录一个统计事件<br>
     * Param: 字符串类型，表示事件相关的json数据<br>
     * 相关的json数据格式如下(注意json字符串中的引号都必须转义)：<br>
     * 
     * <pre>
     * {
     *    &quot;eventId&quot;: &quot;play_page&quot;,  //必要，表示事件ID
     *    &quot;duration&quot;：12.5,                // 可选，表示事件的持续时间
     *    &quot;params&quot;: {                     // 可选，表示事件绑定的参数
     *        &quot;songId&quot;: &quot;9596838:23657651&quot;,
     *        &quot;singerName&quot;: &quot;恋之微醺&quot;,
     *        ......
     *   }
     * }
     * </pre>
     * 
     * @param data
     */
    @JavascriptInterface
    public void onStatsEvent(final String data)
    {
        // Any parse error, including a missing eventId, drops the event without a trace.
        try
        {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
            
            String eventId = jsonObj.getString("eventId");
            JSONObject params = null;
            if (jsonObj.has("params")) {
                params = jsonObj.getJSONObject("params");
            }
            
            if (params != null)
            {
                // duration is read only when params exist; without params the event is sent bare.
                // getLong drops a fraction, so 12.5 is sent as 12. A duration of -1 in the JSON is
                // treated as absent.
                long duration = -1;
                if (jsonObj.has("duration")) {
                    duration = jsonObj.getLong("duration");
                }
                
                Map<String, String> paramsMap = new HashMap<String, String>();
                // Every parameter value is read as text, so numbers reach the analytics agent as
                // strings.
                for (Iterator iter = params.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = params.getString(key);
                    paramsMap.put(key, value);
                }
                
                if (duration == -1) {
                    MobclickAgent.onEvent(mContext, eventId, paramsMap);
                }
                else {
                    // The long duration is narrowed to int before sending.
                    MobclickAgent.onEventValue(mContext, eventId, paramsMap, (int) duration);
                }
            }
            else
            {
                MobclickAgent.onEvent(mContext, eventId);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSimplePlayerStart(String filePath, Object obj)
    {
        // Only files whose path yields a token are reported; the page gets state 1 for that token.
        String token = RingtoneFileManager.getFileToken(filePath);
        // 播放开始时通知页面
        if (!token.equals(""))
        {
            doWebViewJavaScript(mHandler, mWebView, "updateState('" + token + "', 1)");
        }
    }

    @Override
    public void onSimplePlayerStop(String filePath)
    {
        // When playback of a token-bearing file ends, the page gets state 3 for that token.
        String token = RingtoneFileManager.getFileToken(filePath);
        // 播放结束时通知页面
        if (!token.equals(""))
        {
            doWebViewJavaScript(mHandler, mWebView, "updateState('" + token + "', 3)");
        }
    }

    /**
     * Progress is ignored, so the page hears only start, stop and download failure.
     */
    @Override
    public void onSimplePlayerPlayingProgress(String filePath, int curPos, int duration)
    {
    }

    /**
     * refresh reloads whatever URL was last set here.
     */
    public void setFailedUrl(String url)
    {
        mFailedUrl = url;
    }
}
