/*
 * App-wide player bound to App.context that streams or plays a cached file and pushes progress to
 * an attached ProgressBar. One MediaPlayer reports preparation to this class. onPrepared starts
 * playback while isPlaying is set and hands the length to any pending duration callback. A static
 * Timer polls every 250 ms to move the bar. play, getDuration, pause and stop share curUrl,
 * position, isPlaying and the timer, so calling one affects what the others see.
 */
package com.obvolia.ringtonemanager.handler;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ProgressBar;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressBarMusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    private boolean isPlaying;
    private int position;
    private ProgressBar progressBar;
    private Context context;
    private String curUrl;
    private DurationCallback durationCallback;
    /**
     * Static and shared. A cancelled Timer cannot schedule again, so setProgressBar replaces it.
     */
    private static Timer mTimer = new Timer();

    private static ProgressBarMusicPlayer mp;
    public static ProgressBarMusicPlayer getInstance(){
        if(mp==null){
            mp = new ProgressBarMusicPlayer(App.context);
        }
        return mp;
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private ProgressBarMusicPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtil.showToast("播放失败");
                LogUtil.e("---------------------------\n" + "play error " + what + " " + extra);
                return false;
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Also applies to sources loaded by getDuration: if isPlaying is still true from an
        // earlier play, that track starts too.
        if (isPlaying) {
            if(position>0){
                mp.seekTo(position);
            }
            mp.start();
        }

        if(durationCallback!=null){
            durationCallback.getDuration(mediaPlayer.getDuration());
            // One-shot: cleared after the first delivery, so later preparations do not call it
            // again.
            durationCallback = null;
        }

    }

    public void play(String url) {
        this.curUrl = url;
        position = 0;
        try {
            // Zeroes the bar so a new track starts drawing from the left.
            if (progressBar != null) progressBar.setProgress(0);

            mediaPlayer.stop();
            mediaPlayer.reset();
            File file = MusicCache.getInstance().getCacheFile(url);
            if (file!=null){
                mediaPlayer.setDataSource(file.getPath());
            }else {
                mediaPlayer.setDataSource(url);
                MusicCache.getInstance().cacheFile(url, null);
            }
            mediaPlayer.prepareAsync();
            // Set after prepareAsync, so a failed load leaves the flag unchanged, while a
            // successful one lets onPrepared start playback.
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void play(String url, int postion) {
        // The same URL is assumed to be prepared already, so it only seeks and starts.
        if (url.equals(curUrl)) {
            this.position = postion;
            mediaPlayer.seekTo(postion);
            play();
        } else {
            play(url);
            // Assigned after play(url) because that call resets position to 0. Example: play("b",
            // 3000) while "a" is loaded leads to a seek to 3000 once "b" is prepared.
            this.position = postion;
        }
    }

    public void play() {
        mediaPlayer.start();
        isPlaying = true;
    }

    public void pause() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPlaying = false;
    }

    public void stop() {

        if (mediaPlayer != null) {
            // Cancels the shared timer, so bar updates stop until setProgressBar creates a new
            // one.
            mTimer.cancel();
            mediaPlayer.stop();
        }
        isPlaying = false;
    }

    /**
     * Runs on the timer thread every 250 ms while a bar is attached and playback is running.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (progressBar != null && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Example: max 100, position 30000 ms, duration 120000 ms gives 25. The
                    // product is int arithmetic, so max times position must stay below 2^31.
                    int progress = (progressBar.getMax() * mediaPlayer.getCurrentPosition()) / duration;
                    // Only moves forward; a backward seek is not shown until play(url) resets the
                    // bar.
                    if (progress > progressBar.getProgress()) progressBar.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.d(">>>>>>>>>buffered: " + percent);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        mTimer.cancel();
        mTimer = new Timer();
        // First run is immediate, then every 250 ms on the new timer.
        mTimer.schedule(new ProgressTimerTask(), 0, 250);
    }

    public int getPosition() {
        // Returns 0 whenever paused or stopped, not the last position.
        return mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setOnCompletion(MediaPlayer.OnCompletionListener ol) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(ol);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Reuses the playback player and stops bar updates; the length arrives later through the
     * callback. curUrl is left unchanged.
     */
    public void getDuration(String url, DurationCallback durationCallback) {
        if(mTimer!=null){
            mTimer.cancel();
        }
        this.durationCallback = durationCallback;

        try {
            mediaPlayer.reset();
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
    public long getCurrentPosition(){
        // Same rule as getPosition, widened to long.
        return mediaPlayer.isPlaying()?
                mediaPlayer.getCurrentPosition():
                0;
    }

    /**
     * Receives the length in milliseconds as reported once preparation completes.
     */
    public interface DurationCallback{
        void getDuration(long duration);
    }

}
