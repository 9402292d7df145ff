/*
 * Builds the "me" tab, whose icons open the clips, ring, favourites, settings and VIP deadline
 * screens. When the host activity is created, the tab preloads the user's favourite songs into
 * LoveSongListFragment's static list. That list may therefore be filled before the favourites
 * screen opens. Three of the click handlers record a MobclickAgent event before starting their
 * activity. The overridden getters supply IconFragment with the tab's icon, selected icon, title
 * and layout.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class MainMeFragment extends IconFragment {

    public static MainMeFragment newInstance() {
        MainMeFragment fragment = new MainMeFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoveData();
    }

    private void getLoveData(){
        // A missing phone preference reads as an empty string. Without a phone number no request
        // is made, and myLoves stays as it was.
        String phone = PreferenceUtil.getString(getContext(), "phone", "");
        if(TextUtils.isEmpty(phone)) return;
        // Passes 0 where LoveSongListFragment's own fetch passes 1. A failed request is ignored.
        RingService.listloveRing(getContext(),0,new JsonHttpHandler<PageMsg<Song>>(true) {
            @Override
            public void onSuccess(PageMsg<Song> data) {
                if (data != null) {
                    // Replaces the shared list object, so later readers of myLoves see these
                    // songs.
                    LoveSongListFragment.myLoves = data.items;
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_main_me;
    }

    @Override
    public int getSelectIcon() {
        return R.drawable.ic_main_me1;
    }

    @Override
    protected String getTitle() {
        return App.context.getResources().getString(R.string.main_me);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_me;
    }

    @OnClick(R.id.ivClips)
    public void onClipsClick(View view) {
        ClipsActivity.startActivity(getContext(), null);
    }

    @OnClick(R.id.ivRing)
    public void onRingClick(View view) {
        MobclickAgent.onEvent(getContext(), "count_my_ring_click");
        MyRingActivity.startActivity(getContext());
    }

    @OnClick(R.id.ivCollect)
    public void onCollectClick(View view) {
        MobclickAgent.onEvent(getContext(), "count_my_love_click");
        LoveSongListActivity.startActivity(getContext());
    }

    @OnClick(R.id.ivSet)
    public void onSetClick(View view) {
        SettingsActivity.startActivity(getContext());
    }

    @OnClick(R.id.ivDate)
    public void onDateClick(View view) {
        MobclickAgent.onEvent(getContext(), "count_my_vip_date_click");
        VipDeadlineActivity.startActivity(getContext());
    }
}
