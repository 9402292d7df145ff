/*
 * Contract for a single-track player: load, play, pause or stop, read position and duration, and
 * watch for completion.
 */
package com.obvolia.ringtonemanager.handler;

import android.media.MediaPlayer;

public interface MusicPlayer {
    void prepare(String url , MediaPlayer.OnPreparedListener preparedListener);
    void play();
    /**
     * With an already-loaded URL, seeks to position only when the flag is true, then starts.
     */
    void play(String url, int position , boolean isEqualUrlPostion);
    void play(String url);
    void pause();
    void stop();
    int getDuration(String url , DurationCallback callback);
    int getDuration();
    int getPosition();
    boolean isStart();
    boolean isPlaying();
    /**
     * Receives the length in milliseconds once the source is prepared.
     */
    interface DurationCallback{
        void getDuration(long duration);
    }

    void setOnCompletionListener(MediaPlayer.OnCompletionListener ocl);
}
