package com.obvolia.ringtonemanager.ringtone;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;
import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Disk LRU cache for downloaded audio. Entries are keyed by the MD5 of the URL and stored under
 * the app's external cache dir in "music".
 */
public class MusicCache {
    private Context context;
    public static MusicCache musicCache;
    private String diskCachePath;
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes. This is an upper bound that is lowered to the free
     * space when the cache opens.
     */
    private int diskCacheSize = 300*1024*1024;
    private final int DISK_CACHE_INDEX = 0;
    /**
     * 1000 * 60 * 60 * 24 * 300 = 25,920,000,000 ms. The l suffix keeps the product in long, since
     * it exceeds int range.
     */
    private static final long DEFAULT_EXPIRY_TIME = 1000l * 60 * 60 * 24 * 300; //default expiry time
    private DiskLruCache mDiskLruCache;

    public static MusicCache getInstance(){
        if (musicCache == null){
            musicCache = new MusicCache();
        }
        return musicCache;
    }
    public MusicCache(){
        context = App.context;
        diskCachePath = context.getExternalCacheDir() + "/music";
        initDiskCache();
    }
    public void initDiskCache() {
        if (diskCachePath == null) {
            return;
        }
        // Opens only when there is no cache yet or the previous one was closed. A failed open
        // leaves it null.
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            File diskCacheDir = new File(diskCachePath);
            if (!diskCacheDir.exists()) {
                if (!diskCacheDir.mkdirs()) {
                    return;
                }
            }
            long disk = getAvailableSpace(diskCacheDir);
            // Caps the size at the free space: with 120 MB free, the cache gets 120 MB rather than
            // 300 MB.
            long diskSize = diskCacheSize > disk ? disk : diskCacheSize;

            try {
                // One value per entry, at index 0. This matches DISK_CACHE_INDEX and the ".0" file
                // suffix used in getCacheFile.
                mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, diskSize);
                LogUtil.d("create disk cache success");
            } catch (Throwable e) {
                mDiskLruCache = null;
                LogUtil.e("create disk cache error", e);
            }
        }
    }
    /**
     * Downloads on a background task unless the URL is already cached, which counts as success.
     * The callback runs on the main thread.
     */
    public void cacheFile(final String fileUrl, final CacheFileCompleteCallback completeCallback){
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (getCacheFile(fileUrl) != null){
                        return true;
                    }
                    URL url = new URL(fileUrl);
                    InputStream in = new BufferedInputStream(url.openStream());
                    put(fileUrl, in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (completeCallback != null){
                    completeCallback.onComplete(isSuccess);
                }
            }
        }.execute();

    }
    /**
     * Blocking variant for callers already off the main thread. Errors from opening the URL or
     * caching it propagate.
     */
    public void cacheFileSync(final String fileUrl) throws Exception{
        URL url = new URL(fileUrl);
        InputStream in = new BufferedInputStream(url.openStream());
        put(fileUrl, in);
    }

    /**
     * A null url or stream is a no-op. The entry is committed only after the whole stream is
     * written and closed. Errors during the copy are printed, the edit is aborted and the error is
     * thrown; the stream is closed either way.
     */
    public void put(String url, InputStream in) throws IOException {
        if (url == null) return;
        if(in == null) return;
        DiskLruCache.Editor editor = null;
        try{
            String key = CommonUtil.getMD5(url);
            editor = mDiskLruCache.edit(key);
            OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
            byte[] buffer = new byte[1024*20];
            int len;
            BufferedOutputStream bos = new BufferedOutputStream(out);
            while ((len = in.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }
            bos.flush();
            bos.close();
            editor.commit();
            // The cache hides write errors: commit then drops the entry instead of storing it.
            if (getCacheFile(url) == null) throw new IOException("not cached: " + url);
        }catch (Throwable t) {
            t.printStackTrace();
            if (editor != null) editor.abortUnlessCommitted();
            throw t;
        }finally {
            in.close();
        }

    }

    /**
     * Takes the original URL, not its hash. Checks the entry file by name directly, so it does not
     * go through DiskLruCache.get. Returns null when absent or when the cache did not open.
     */
    public File getCacheFile(String key){
        if (mDiskLruCache == null) return null;
        File f = new File(mDiskLruCache.getDirectory(), CommonUtil.getMD5(key)+".0");
        return f.exists()?f:null;
    }
    long getAvailableSpace(File path) {
        long ave = -1;
        try {
            StatFs stat = new StatFs(path.getPath());
            // Casting before multiplying keeps the product in long: 4096 bytes * 1,000,000 blocks
            // = 4,096,000,000, beyond int range.
            ave = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } catch (Throwable t) {
            LogUtil.e(t.getMessage(), t);
        }
        return ave;
    }

    public interface CacheFileCompleteCallback{
        void onComplete(boolean isSuccess);
    }
}
