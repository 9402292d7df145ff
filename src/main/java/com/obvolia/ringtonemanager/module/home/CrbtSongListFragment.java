/*
 * Shows the user's ringback-tone box as a single-page, manageable song list. On each refresh it
 * fetches the box from CrbtService. A background task then prepares locally clipped audio for
 * songs that carry start or end times, and finally hands the list to the base class and stops the
 * refresh spinner. Clips are stored in the music directory under names built from the times and
 * song name, so later refreshes reuse them instead of editing again.
 */
package com.obvolia.ringtonemanager.module.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.widget.soundedit.MusicEditor;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CrbtSongListFragment extends SongListFragment {
    public static SongListFragment newInstance() {
        Bundle b = new Bundle();
        b.putString(MENU_TYPE, TYPE_MANAGE);
        b.putString(COLOR, App.context.getString(R.string.love_color));
        CrbtSongListFragment fragment = new CrbtSongListFragment();
        fragment.setArguments(b);
        // The box arrives in one request, so paging is off.
        fragment.setLoadMore(false);
        return fragment;
    }

    public CrbtSongListFragment() {
        // Registered in the constructor so the base list can call it whenever it refreshes.
        setOnObtainDataListener(new ObtainDataListener() {
            @Override
            public void onObtainData(final SwipeRefreshLayout swipeRefreshLayout) {
                CrbtService.getCrbtBox(new JsonHttpHandler<List<Song>>(true) {
                    @Override
                    public void onSuccess(final List<Song> data) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // A clipping error is only printed; setData still runs, with
                                    // the ringUrl values set before the failure.
                                    obtainClipsUrl(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                CrbtSongListFragment.this.setData(data);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }.execute();
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Code 0 gets the generic connection-failure text; other codes show the
                        // server's message.
                        if (errCode == 0) {
                            CommonUtil.showToast(R.string.connect_fail);
                        } else {
                            CommonUtil.showToast(message);
                        }
                    }
                });
            }

            @Override
            public void onObtainDataEnd(boolean isSuccess) {

            }
        });
    }

    /**
     * Blocking download and audio editing, so it must run off the main thread; it sets each
     * qualifying song's ringUrl in place, and a null list does nothing.
     */
    public void obtainClipsUrl(List<Song> data) throws Exception {
        if (data == null) return;

        for (Song song : data) {
            //if the crbt has a start or end time, clip it
            if ("1".equals(song.type) && (song.startTime != 0 || song.endTime != 0)) {
                String suffix;
                if (song.songUrl.toLowerCase().contains(".wav")) {
                    suffix = ".wav";
                } else {
                    suffix = ".mp3";
                }
                String newName = "_" + song.startTime + "_" + song.endTime + "_" + song.name + suffix;
                File clipsFile = new File(AppConfig.getMusicDir(), newName);
                // The file name contains the server-supplied song name, so a name that resolves
                // outside the music directory skips the song.
                if (!isInsideDir(AppConfig.getMusicDir(), clipsFile)) {
                    continue;
                }
                //reuse an existing clip file
                boolean found = false;
                // An existing clip with the same name is reused, so each clip is edited only once.
                for (File f : AppConfig.getMusicDir().listFiles()) {
                    if (f.getName().equals(newName)) {
                        song.ringUrl = f.getAbsolutePath();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    //cache file
                    MusicCache.getInstance().cacheFileSync(song.songUrl);
                    File f = MusicCache.getInstance().getCacheFile(song.songUrl);

                    //clips
                    int allTime = MusicHandler.getInstance().getDuration(song.songUrl, null) / 1000;
                    MusicEditor.editorMusic(f, clipsFile, song.startTime, song.endTime, allTime);
                    song.ringUrl = clipsFile.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Adds a trailing separator first, so "/music2/x" is not taken as inside "/music".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
