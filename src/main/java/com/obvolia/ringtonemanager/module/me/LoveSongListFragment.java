/*
 * Shows the user's favourite songs as a song list without load-more, and keeps them in a static
 * list shared with other screens. newInstance passes the menu type and colour as arguments and
 * turns off loading more. The constructor installs a listener that SongListFragment calls to fetch
 * data. Each fetch asks RingService for the favourites, stores them in myLoves, hands them to
 * setData and stops the refresh spinner.
 */
package com.obvolia.ringtonemanager.module.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class LoveSongListFragment extends SongListFragment {
    /**
     * Every instance shares this list, and MainMeFragment also writes to it. A successful response
     * replaces the list object rather than copying into it.
     */
    public static List<Song> myLoves = new ArrayList<>();

    public static LoveSongListFragment newInstance() {
        Bundle b = new Bundle();
        b.putString("menuType", "collect");
        b.putString("color", App.context.getResources().getString(R.string.love_color));
        LoveSongListFragment fragment = new LoveSongListFragment();
        fragment.setArguments(b);
        fragment.setLoadMore(false);
        return fragment;
    }

    public LoveSongListFragment() {
        setOnObtainDataListener(new ObtainDataListener() {
            @Override
            public void onObtainData(final SwipeRefreshLayout swipeRefreshLayout) {

                RingService.listloveRing(getContext(), 1, new JsonHttpHandler<PageMsg<Song>>(true) {
                    @Override
                    public void onSuccess(PageMsg<Song> data) {
                        if (data != null) {
                            myLoves = data.items;
                            setData(myLoves);
                        } else {
                            // An empty response clears the current shared list in place, so any
                            // other holder of that same list sees it emptied too.
                            myLoves.clear();
                            setData(myLoves);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // A failed request only stops the spinner, and the last loaded list stays
                        // on screen.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onObtainDataEnd(boolean isSuccess) {

            }
        });
    }
}
