/*
 * Plays one audio source at a time through a process-wide MediaPlayer and reports start, stop and
 * progress to registered listeners. play stops whatever is playing, sets the new source and
 * prepares it asynchronously; once prepared, playback starts and a helper thread calls
 * notifyProgress every 200 ms until stop interrupts it. Completion routes through stop, so
 * listeners see a stop event with the finished path, and setToken supplies the object passed along
 * with the next start event.
 */
package com.obvolia.sdk;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimplePlayer {
	
	private static final String TAG = SimplePlayer.class.getSimpleName();
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile SimplePlayer INSTANCE = null;
	
    public interface SimplePlayerListener {
    	
    	void onSimplePlayerStart(String filePath, Object token);
    	
    	void onSimplePlayerStop(String filePath);
    	
    	void onSimplePlayerPlayingProgress(String filePath, int currentPosition, int duration);
    }
    
    private final class UpdateProgressTask extends Thread {
    	
        @Override
		public void run() {
			// An interrupt during sleep throws and ends the loop; the isInterrupted check covers
			// one that arrives while notifyProgress runs.
			while (true) {
				try {
					if (isInterrupted()) {
						break;
					}
					
					sleep(200);	
					
					notifyProgress();
				} catch (Exception e) {
					break;
				}
			}
		}
		
	}

    private List<SimplePlayerListener> mListeners = new ArrayList<SimplePlayer.SimplePlayerListener>();
    private Object mListenerGuardian = new Object();
    
    private UpdateProgressTask mUpdateProgressTask = null;
    
    private MediaPlayer mMediaPlayer = null;
    
    private Object mTokenObject = null;
    private String mFilePath = "";

    private SimplePlayer() {
    	mMediaPlayer = new MediaPlayer();
    }

    public void addListener(SimplePlayerListener listener) {
        synchronized (mListenerGuardian) {
            if( !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(SimplePlayerListener listener) {
        synchronized (mListenerGuardian) {
        	mListeners.remove(listener);
        }
    }
    
    public static SimplePlayer getInstance() {
    	if (INSTANCE == null) {
    		synchronized (SimplePlayer.class) {
    			if (INSTANCE == null) {
    				INSTANCE = new SimplePlayer();
    			}
			}
    	}
    	return INSTANCE;
    }
    
    public void setToken(Object token) {
    	mTokenObject = token;
    }
    
    public int play(String filePath) {
    	Log.d(TAG, "start to play: " + filePath);
    	// Resetting first returns the MediaPlayer to its idle state, which setDataSource requires;
    	// listeners also receive a stop event for the previous path, or an empty path if nothing
    	// was playing.
    	stop();
    	
    	mFilePath = filePath;
    	
    	try {  
    		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					Log.d(TAG, "onPrepared");
					mMediaPlayer.start(); 
    				mUpdateProgressTask = new UpdateProgressTask();
    				mUpdateProgressTask.start();
				}
			});
    		
    		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					Log.d(TAG, "onCompletion");
					stop();		
				}
			});
    		
    		mMediaPlayer.setDataSource(mFilePath);
    		mMediaPlayer.prepareAsync();
    		
    		// Listeners hear about the start as soon as preparation is queued, before onPrepared
    		// begins playback; a return of 0 means only that preparation was queued.
    		for (SimplePlayerListener listener : new ArrayList<SimplePlayerListener>(mListeners)) {
				listener.onSimplePlayerStart(mFilePath, mTokenObject);
			}

            return 0;
        } catch (Exception e) {  
        	e.printStackTrace();
            return -1;
        }
    }
    
    public void stop() {
    	Log.d(TAG, "stop playing: " + mFilePath);
    	// Captured because stopWithoutNotification clears mFilePath before listeners are told.
    	String path = mFilePath;
    	stopWithoutNotification();

    	for (SimplePlayerListener listener : new ArrayList<SimplePlayerListener>(mListeners)) {
			listener.onSimplePlayerStop(path);
		}
    }
    
    public void stopWithoutNotification() {
    	Log.d(TAG, "stopWithoutNotification: " + mFilePath);
    	mMediaPlayer.stop();
    	mMediaPlayer.reset();
    	
    	if (mUpdateProgressTask != null) {
    		mUpdateProgressTask.interrupt();	
		}
    	mUpdateProgressTask = null;
    	mFilePath = "";
    }
    
    private void notifyProgress() {
    	// Skips the callback once stop has cleared the path or task, or while the player is not
    	// playing.
    	if (!mMediaPlayer.isPlaying() || mFilePath == null || mFilePath.equals("") || mUpdateProgressTask == null || mUpdateProgressTask.isInterrupted()) {
    		return;
		}
    	int currentPosition = mMediaPlayer.getCurrentPosition();
    	int duration = mMediaPlayer.getDuration();
    	synchronized (mListenerGuardian) {
			for (SimplePlayerListener listener : new ArrayList<SimplePlayerListener>(mListeners)) {
				listener.onSimplePlayerPlayingProgress(mFilePath, currentPosition, duration);
			}
		}
    }
    
    /**
     * Prepares synchronously on a separate player so the shared one is untouched; returns the
     * length in milliseconds, or -1 if the source cannot be opened or prepared.
     */
    public static int getMediaDuration(String filePath) {
    	int duration = -1;
    	MediaPlayer player = new MediaPlayer();
    	try {
			player.setDataSource(filePath);
			player.prepare();
			duration = player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	player.release();
    	
    	return duration;
    }
}
