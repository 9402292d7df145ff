/*
 * Clips live as a serialized List<Song> under one preference key. loadClips reads it, drops
 * entries whose file is gone, and writes the list back only if it changed. The list fragment loads
 * through that method on refresh, and onPause runs it again to prune after deletions.
 */
package com.obvolia.ringtonemanager.module.clips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;

import com.google.gson.reflect.TypeToken;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The clips ClipsActivity saved, newest first, in a SongListFragment in clips mode.
 */
public class MyClipsActivity extends BaseActivity {
    /**
     * This must match the key under which the saving code stores the clip list.
     */
    private static final String CLIPS_SONG = "clips_song";

    private SongListFragment songListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clips);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setTitle("");

        songListFragment = SongListFragment.newInstance(SongListFragment.TYPE_CLIPS, getString(R.string.love_color));
        // All clips arrive in one load, so paging is turned off.
        songListFragment.setLoadMore(false);
        songListFragment.setOnObtainDataListener(new SongListFragment.ObtainDataListener() {
            @Override
            public void onObtainData(SwipeRefreshLayout swipeRefreshLayout) {
                // Loads from preferences on the calling thread, then stops the refresh indicator
                // at once because there is no pending request.
                songListFragment.setData(loadClips());
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onObtainDataEnd(boolean isSuccess) {

            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, songListFragment).commit();
    }

    @Override
    public String getActivityName() {
        return "我的作品";
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyClipsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        eventBus.post(new WindowFocusChangedMsg(hasFocus));
    }

    /**
     * A clip deleted in the list has lost its file; its entry goes from the saved list here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The returned list is discarded; only the pruning and rewrite matter here.
        loadClips();
    }

    /**
     * The saved clips whose files exist; the saved list is rewritten without the others.
     */
    private List<Song> loadClips() {
        // The anonymous TypeToken subclass keeps the full List<Song> type, which erasure would
        // otherwise lose, so the elements come back as Song.
        List<Song> clips = PreferenceUtil.getObject(this, CLIPS_SONG, new TypeToken<List<Song>>() {}.getType());
        // Nothing is stored yet, so an empty list is returned and nothing is written.
        if (clips == null) {
            return new ArrayList<>();
        }
        boolean changed = false;
        for (Iterator<Song> it = clips.iterator(); it.hasNext(); ) {
            Song clip = it.next();
            // A null ringUrl, or a path that is not a regular file (missing, or a directory),
            // drops the entry. Example: three saved, one file deleted, so two are returned and
            // saved.
            if (clip.ringUrl == null || !new File(clip.ringUrl).isFile()) {
                // Iterator.remove avoids the ConcurrentModificationException that list.remove
                // would cause inside this loop.
                it.remove();
                changed = true;
            }
        }
        // Preferences are rewritten only when something was removed.
        if (changed) {
            PreferenceUtil.putObject(this, CLIPS_SONG, clips);
        }
        return clips;
    }
}
