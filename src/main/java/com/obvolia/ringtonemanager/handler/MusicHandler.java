/*
 * Plays audio through one MediaPlayer behind the MusicPlayer contract, usually reached through the
 * lazily created instance from getInstance. Each load uses the MusicCache file when one exists;
 * otherwise it streams the URL and asks the cache to store it. play compares the shared curUrl to
 * choose between reloading and resuming, and onPrepared starts playback only while isStart is set.
 * prepare and getDuration install their own prepared listener in place of this one.
 */
package com.obvolia.ringtonemanager.handler;

import android.media.MediaPlayer;

import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class MusicHandler implements MusicPlayer , MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;
    /**
     * Start offset in milliseconds, applied by onPrepared when above zero. Only play with a new
     * URL sets it.
     */
    private int position;
    /**
     * Playback intent, not player state. pause and stop clear it, so a preparation that finishes
     * later stays silent.
     */
    private boolean isStart;
    /**
     * Last source loaded by prepare, play or getDuration. play treats a matching URL as already
     * loaded.
     */
    private String curUrl;

    /**
     * Created on the first getInstance call. The constructor is public, so other instances with
     * their own MediaPlayer can also exist.
     */
    private static MusicHandler mh;
    public static MusicHandler getInstance(){
        if (mh==null){
            mh = new MusicHandler();
        }
        return mh;
    }
    public MusicHandler(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtil.showToast("播放失败");
                LogUtil.e("---------------------------\n" + "play error " + what + " " + extra);
                // Returning false lets MediaPlayer go on to call the completion listener.
                return false;
            }
        });
    }

    @Override
    public void prepare(String url, MediaPlayer.OnPreparedListener preparedListener) {
        try {
            isStart = true;
            curUrl = url;
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(preparedListener);
            File file = MusicCache.getInstance().getCacheFile(url);
            if (file!=null){
                mediaPlayer.setDataSource(file.getPath());
            }else {
                mediaPlayer.setDataSource(url);
                MusicCache.getInstance().cacheFile(url, null);
            }

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play(String url, int position, boolean isEqualUrlPostion) {
        try {
            isStart = true;
            if (curUrl==null || !url.equals(curUrl)){
                this.position = position;

                curUrl = url;
                mediaPlayer.reset();
                mediaPlayer.setOnPreparedListener(this);
                File file = MusicCache.getInstance().getCacheFile(url);
                if (file!=null){
                    mediaPlayer.setDataSource(file.getPath());
                }else {
                    mediaPlayer.setDataSource(url);
                    MusicCache.getInstance().cacheFile(url, null);
                }
                mediaPlayer.prepareAsync();
            }else {
                if(isEqualUrlPostion){
                    mediaPlayer.seekTo(position);
                }
                mediaPlayer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void play(String url){
        // Starts url from the beginning, whether or not it is already loaded.
        play(url, 0 , true);
    }

    @Override
    public void play() {
        mediaPlayer.start();
        isStart = true;
    }

    @Override
    public void pause() {
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        isStart = false;
    }

    @Override
    public void stop() {
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        isStart = false;
    }

    @Override
    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isStart() {
        return isStart;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration(String url, final DurationCallback durationCallback) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (durationCallback!=null){
                        durationCallback.getDuration(mp.getDuration());
                    }
                }
            });
            File file = MusicCache.getInstance().getCacheFile(url);
            if (file!=null){
                mediaPlayer.setDataSource(file.getPath());
            }else {
                mediaPlayer.setDataSource(url);
                MusicCache.getInstance().cacheFile(url, null);
            }

            curUrl = url;

            // Prepares synchronously, blocking the calling thread, then returns the length in
            // milliseconds.
            mediaPlayer.prepare();

            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException. Other exceptions propagate to the caller.
        return 0;
    }

    @Override
    public int getDuration() {
        int d = mediaPlayer.getDuration();
        // MediaPlayer reports a negative value when the length is unknown, so callers see 0
        // instead.
        if(d<0){
            d = 0;
        }
        return d;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener ocl) {
        if(mediaPlayer!=null){
            mediaPlayer.setOnCompletionListener(ocl);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts only if pause or stop has not cleared the intent since play.
        if (isStart){
            if(position>0){
                mp.seekTo(position);
            }
            mp.start();
        }
    }
}
