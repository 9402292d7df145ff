/*
 * Lists the songs of one Programa passed in the launch intent, inside a SongListFragment placed in
 * flContent. The fragment gets a list type, the programa's colour, an optional header image and
 * the "item" parameter set to the programa id. With showHeader true, the toolbar is hidden and a
 * separate back image is shown. Window focus changes are posted on the event bus, and activity
 * results are passed on to a ShareDialogFragment if one is attached.
 */
package com.obvolia.ringtonemanager.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;

public class SongListActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ivTitle)
    ImageView ivTitle;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.flContent)
    FrameLayout flContent;
    @Bind(R.id.ivBack)
    ImageView ivBack;

    private Programa programa;
    private boolean showHeader;
    private SongListFragment songListFragment;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_song_list);
        // The toolbar becomes the action bar. Its default title is cleared so that only tvTitle
        // shows the name.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setTitle("");
        }

        inflater = getLayoutInflater();
        showHeader = getIntent().getBooleanExtra("showHeader", false);
        if (showHeader) {
            toolbar.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
        }
        // Read without a null check. startActivity is the shown way to supply this extra.
        programa = (Programa) getIntent().getSerializableExtra("programa");
        tvTitle.setText(programa.name);

        // Only the programa named "短铃合辑" lists with TYPE_SMS; every other one uses TYPE_NONE.
        songListFragment = SongListFragment.newInstance("短铃合辑".equals(programa.name) ? SongListFragment.TYPE_SMS : SongListFragment.TYPE_NONE, programa.color);
        if (showHeader) {
            // The header image is set only in header mode, matching the hidden toolbar above.
            songListFragment.setHeadImage(programa.pic);
        }
        // The id becomes a string by concatenation. For example, id 12 passes "12".
        songListFragment.setObtainDataParams("item", "" + programa.id);
        // This puts the list fragment into flContent in place of whatever it held.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, songListFragment).commit();
    }

    @Override
    public String getActivityName() {
        return "歌曲列表";
    }

    /**
     * Packs both extras that onCreate reads, so launching through this method supplies the
     * programa.
     */
    public static void startActivity(Context context, Programa programa, boolean showHeader) {
        Intent intent = new Intent(context, SongListActivity.class);
        intent.putExtra("programa", programa);
        intent.putExtra("showHeader", showHeader);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change is posted with its flag, for any event-bus subscriber.
        eventBus.post(new WindowFocusChangedMsg(hasFocus));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back to the activity. The share dialog is found by its class-name tag and
        // gets them only while it is attached.
        Fragment f = getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getSimpleName());
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.ivBack)
    public void onBackClick(View view) {
        finish();
    }
}
