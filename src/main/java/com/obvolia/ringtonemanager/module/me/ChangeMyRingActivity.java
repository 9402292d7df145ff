/*
 * Shows a two-page pager of song lists, switched by touching the left or right half of an image,
 * with its title taken from the launching intent. The first page depends on that title: a hot-song
 * list for most titles, or a CrbtSongListFragment for one specific title. The second page is
 * always a LoveSongListFragment. The pager adapter, the page-change listener and the focus handler
 * all look up pages in the fragments list, so it must hold exactly two entries in page order. Page
 * switches and window focus changes reach the fragments as WindowFocusChangedMsg events.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.module.home.CrbtSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class ChangeMyRingActivity extends BaseActivity {
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.ivRingLove)
    ImageView ivRingLove;
    /**
     * onCreate overwrites this value with the intent's title extra, which is null if that extra is
     * absent. The value is also returned as the activity name.
     */
    private String title = "更改铃音界面";
    private List<SongListFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_ring);
        title = getIntent().getStringExtra("title");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setTitle("");
        }
        tvTitle.setText(title);
        ivRingLove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The left half picks page 0 and the right half picks page 1. On a
                        // 200-pixel-wide image, a touch at x = 80 is below 100 and selects page 0.
                        // Returning true consumes every touch event, so the image gets no normal
                        // click handling.
                        if (event.getX() < v.getWidth() / 2) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(1);
                        }

                        break;
                }
                return true;
            }
        });
        // Because the literal is compared against title, a null title takes this hot-song branch
        // rather than throwing.
        if(!"我的彩铃".equals(title)){
            ivRingLove.setImageResource(R.drawable.btn_my_hot_love_selector);
            SongListFragment songListFragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
            // The first page gets "song/hot" as the parameter it uses when obtaining its data.
            songListFragment.setObtainDataParams("song/hot");
            fragments.add(songListFragment);
        }else{
            fragments.add(CrbtSongListFragment.newInstance());
        }
        fragments.add(LoveSongListFragment.newInstance());
        // The adapter returns pages from the fragments list by position, so the page count is the
        // list size.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // After a recreation the manager hands back the pages it restored instead of calling
            // getItem, so the list is given the pages actually shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                fragments.set(position, (SongListFragment) page);
                return page;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The image's selected state marks the second page. The page just left is told
                // that it lost focus: selecting page 1 sends a false focus message to page 0.
                ivRingLove.setSelected(position == 1);
                fragments.get(position == 1 ? 0 : 1).onEvent(new WindowFocusChangedMsg(false));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public String getActivityName() {
        return title;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the visible page learns of the focus change. The hidden page was already told it
        // lost focus when it was left.
        fragments.get(viewPager.getCurrentItem()).onEvent(new WindowFocusChangedMsg(hasFocus));
    }

    public static void startActivity(Context context, String title) {
        Intent it = new Intent(context, ChangeMyRingActivity.class);
        it.putExtra("title", title);
        context.startActivity(it);
    }
}
