/*
 * Shows the loved-songs list: the layout's toolbar becomes the action bar with a back icon and no
 * title text, and a new LoveSongListFragment fills the content frame. Window focus changes are
 * posted as WindowFocusChangedMsg events on the inherited eventBus.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.BaseActivity;

/**
 * The user's loved songs, in a LoveSongListFragment.
 */
public class LoveSongListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_song_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // An empty title keeps the toolbar from showing the activity label next to the back icon.
        setTitle("");

        // replace, not add, so the content frame holds just this one fragment even when the
        // activity is created again with saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, LoveSongListFragment.newInstance()).commit();
    }

    @Override
    public String getActivityName() {
        return "我的收藏";
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoveSongListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posted after the platform call, with the new focus state.
        eventBus.post(new WindowFocusChangedMsg(hasFocus));
    }
}
