/*
 * Hosts a SongListFragment of hot songs and intercepts startActivity. An intent aimed at
 * ClipsActivity is reused for an existing instance, and this chooser then finishes; every other
 * intent passes through unchanged. Window-focus changes are posted on the event bus.
 */
package com.obvolia.ringtonemanager.module.clips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongListFragment;

/**
 * Chooses the song to clip from the hot songs: a row's clips action hands the song to ClipsActivity.
 */
public class ClipsChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clips_change);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setTitle("");

        SongListFragment songListFragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
        songListFragment.setObtainDataParams("song/hot");
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, songListFragment).commit();
    }

    @Override
    public String getActivityName() {
        return "选择歌曲";
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ClipsChangeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The song chosen through ClipsActivity.startActivity goes to the ClipsActivity below this
     * screen (onNewIntent), and this screen closes.
     */
    @Override
    public void startActivity(Intent intent) {
        // Implicit intents have no component and take the plain path.
        if (intent.getComponent() != null
                && ClipsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // CLEAR_TOP finishes anything above an existing ClipsActivity, and SINGLE_TOP delivers
            // the intent to it through onNewIntent instead of creating a second instance. If the
            // task has none, a new one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            super.startActivity(intent);
            // Called after the start, so this chooser leaves the back stack as well.
            finish();
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every change, gained or lost, is posted to the default bus for any subscriber.
        eventBus.post(new WindowFocusChangedMsg(hasFocus));
    }
}
