/*
 * The search tab: a pulsing discern button over a container where floating singer heads appear
 * once the hot-singer list loads. onActivityCreated starts both the request and the pulse, and
 * onDestroyView cancels the pulse. The click handlers open SearchActivity in "discern" or "text"
 * mode, or close the host activity.
 */
package com.obvolia.ringtonemanager.module.search;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Singer;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class MainSearchFragment extends IconFragment {
    @Bind(R.id.flContent)
    FrameLayout flContent;
    @Bind(R.id.ivDiscern)
    ImageView ivDiscern;

    /**
     * Replaced wholesale by the server list on success; until then it is empty and no heads are
     * created.
     */
    private List<Singer> singers = new ArrayList<>();
    private ObjectAnimator oaA;

    public static MainSearchFragment newInstance() {
        MainSearchFragment fragment = new MainSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSingerData();

        // Fades alpha from 1 to 0.3 over 2 s, then back in reverse, forever, so one full pulse
        // takes 4 s.
        oaA = ObjectAnimator.ofFloat(ivDiscern, "alpha", 1f, 0.3f).setDuration(2000);
        oaA.setInterpolator(new AccelerateDecelerateInterpolator());
        oaA.setRepeatCount(ObjectAnimator.INFINITE);
        oaA.setRepeatMode(ObjectAnimator.REVERSE);
        oaA.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated starts the pulse anew with the next view.
        oaA.cancel();
    }

    private void getSingerData() {
        // On success the list goes straight to ImageSinger.startCreate on flContent; a failure is
        // ignored, leaving the container empty.
        RingService.getSingerHot(new JsonHttpHandler<Singer.SingerList>(true) {
            @Override
            public void onSuccess(Singer.SingerList data) {
                singers = data.list;
                ImageSinger.startCreate(flContent, singers);
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_main_search;
    }

    @Override
    public int getSelectIcon() {
        return R.drawable.ic_main_search1;
    }

    @Override
    protected String getTitle() {
        // The title comes from App.context's resources, not the fragment's own context.
        return App.context.getResources().getString(R.string.main_search);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @OnClick(R.id.ivDiscern)
    public void onDiscernClick(View view) {
        SearchActivity.startActivity(getContext(), "discern");
    }

    @OnClick(R.id.tvSearch)
    public void onSearchClick(View view) {
        SearchActivity.startActivity(getContext(), "text");
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    @OnClick(R.id.ivBack)
    public void onBackClick(View view) {
        getActivity().finish();
    }
}
