/*
 * Shows a pull-to-refresh list of Programa entries loaded from MainHomeService, with vEmpty as the
 * list's empty view. getData replaces the data list and notifies the anonymous adapter, which
 * builds two row kinds: theme rows hold an auto-advancing image pager over topSubItems, and other
 * rows show a banner picture. For the programas named 最新最热 and 影视热歌, that banner is composed on a
 * background thread from their cover art. onCreate must store the inflater before any row is
 * built, and onActivityCreated attaches the adapter, starts the first load and routes row taps by
 * programa type. FixedSpeedScroller is put into each pager so every page switch takes a fixed
 * time.
 */
package com.obvolia.ringtonemanager.module.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.server.MainHomeService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends IconFragment {
    /**
     * These three fields are filled by MainHomeFragment$$ViewBinder.bind and set back to null by
     * its unbind; onActivityCreated and the adapter use them, so binding must come first.
     */
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.vEmpty)
    TextView vEmpty;
    /**
     * Every adapter method reads this field. getData replaces the reference instead of copying
     * into it, while onLoadingFailed empties it in place.
     */
    private List<Programa> data = new ArrayList<>();
    /**
     * Rows come from data by position. There are two view types, so ListView recycles theme rows
     * and plain rows separately.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The id equals the position, and onItemClick indexes data with it, so the two must
            // stay the same.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Programa programa = data.get(position);
            // Because getItemViewType splits the two kinds, a recycled convertView at a plain
            // position is always a plain row and is reused as is; only theme rows are also checked
            // against their tag.
            if(convertView == null || (programa.isTheme() && convertView.getTag() != programa)){
                // The pager, its adapter, the touch handling and the auto-advance timer are set up
                // only when a theme row is inflated, for its programa. A recycled theme row keeps
                // them for that programa; any other, or one a refresh sent anew, gets a new row.
                if(programa.isTheme()){
                    convertView = inflater.inflate(R.layout.list_item_main_home_theme, null);
                    convertView.setTag(programa);
                    final ViewPager viewPager = ViewHelper.get(convertView, R.id.viewPager);
                    // Swap in a scroller with a fixed duration to control the page switch speed
                    try {
                        Field mScroller;
                        // Looks up ViewPager's private mScroller by reflection. If the field is
                        // missing or cannot be set, the catch leaves the pager's own scroller in
                        // place.
                        mScroller = ViewPager.class.getDeclaredField("mScroller");
                        mScroller.setAccessible(true);
                        FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
                        mScroller.set(viewPager, scroller);
                        // The duration is set before any page change, so even the first scroll
                        // uses 300 ms instead of the 1500 ms default.
                        scroller.setmDuration(300);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Keep pull-to-refresh from stealing horizontal swipes on the pager
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // ACTION_DOWN is not handled, so pull-to-refresh stays enabled until
                            // the finger moves. Returning false leaves every event for the pager
                            // to handle as well.
                            switch(event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    swipeRefreshLayout.setEnabled(false);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    swipeRefreshLayout.setEnabled(true);
                                    break;
                            }
                            return false;
                        }
                    });
                    final CirclePageIndicator pageIndicator = ViewHelper.get(convertView, R.id.pageIndicator);
                    viewPager.setAdapter(new PagerAdapter() {
                        @Override
                        public int getCount() {
                            // The page count follows topSubItems. With an empty list, the timer
                            // below computes 0+1 >= 0 and stays on page 0.
                            return programa.topSubItems.size();
                        }
                        @Override
                        public boolean isViewFromObject(View view, Object object) {
                            return view == object;
                        }
                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            // destroyItem never removes a page, so each page once added stays a
                            // child of the pager. When pages were added in page order, the child
                            // at index position is that page, and it is handed back instead of
                            // building a second ImageView.
                            if(container.getChildCount() > position){
                                View childAt = container.getChildAt(position);
                                // A width of 0 means the page has not been laid out yet, so a
                                // layout pass is requested.
                                if(childAt.getWidth() == 0)
                                    container.requestLayout();
                                return childAt;
                            }
                            Song s = programa.topSubItems.get(position);
                            ImageView iv = new ImageView(container.getContext());
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The new page is appended. It takes child index position only when
                            // pages are first built in ascending order, which the reuse check
                            // above depends on.
                            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            ImageLoader.getInstance().displayImage(s.albumPic, iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Programa p = new Programa();
                                    p.name = s.name;
                                    // Builds a Programa from the song to open its list. A
                                    // non-numeric song id makes parseInt throw
                                    // NumberFormatException on the click.
                                    p.id = Integer.parseInt(s.id);
                                    p.pic = s.albumPic;
                                    SongListActivity.startActivity(getContext(), p, true);
                                }
                            });
                            return iv;
                        }
                        // Pages are left in the container so that instantiateItem can hand them
                        // back later.
                        @Override
                        public void destroyItem(ViewGroup container, int position, Object object) {
                        }
                    });
                    pageIndicator.setViewPager(viewPager);
                    pageIndicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Advances one page every 5000 ms and wraps from the last page back to
                            // 0. The runnable reposts itself on each run while its row is attached
                            // to the window; a row that has left it is never shown again.
                            viewPager.setCurrentItem(viewPager.getCurrentItem()+1 >= programa.topSubItems.size() ? 0 : viewPager.getCurrentItem()+1);
                            if(ViewCompat.isAttachedToWindow(pageIndicator))
                                pageIndicator.postDelayed(this, 5000);
                        }
                    }, 5000);
                    convertView.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThemeListActivity.startActivity(v.getContext(), programa);
                        }
                    });
                }else{
                    convertView = inflater.inflate(R.layout.list_item_main_home, null);
                }
            }
            // Runs on every getView of a plain row, new or recycled, so its banner is reloaded
            // each time the row is bound.
            if(!programa.isTheme()){
                ImageView imageView = ViewHelper.get(convertView, R.id.image);
                // Marks the programa the row shows now, so a banner composed late lands only there.
                imageView.setTag(programa);
                if("最新最热".equals(programa.name)){
                    // The list width is read here on the main thread and captured, so the
                    // background task never touches a view.
                    final int screenW = listView.getWidth();
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // The layout constants below are pixel values for a 1080-wide list.
                            // factor shrinks them on narrower lists and stays 1 at 1080 or wider.
                            // Example: a 720-wide list gives factor 1.5 and asks for a 720 x 252
                            // background (720*378/1080).
                            float factor = 1;
                            if(screenW < 1080)
                                factor = 1080f / screenW;
                            ImageSize is = new ImageSize(screenW, screenW * 378 / 1080);
                            Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(programa.pic, is);
                            Bitmap bm;
                            if(bgBitmap == null) bm = null;
                            else{
                                // Three tiles and four gaps fill the width. For a 720 x 252
                                // background at factor 1.5, hgap is 11 and tgap about 45.3, so
                                // each tile is (720 - 44) / 3 ≈ 225.3 wide and about 206.7 high,
                                // reaching the bottom edge.
                                float tgap = 68f / factor;
                                float hgap = 16.5f / factor;
                                float twidth = (bgBitmap.getWidth() - 4f * hgap) / 3;
                                float theight = bgBitmap.getHeight() - tgap;
                                bm = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bm);
                                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
                                canvas.drawBitmap(bgBitmap, 0, 0, null);
                                // The caption band is 75/factor high at each tile's foot. The song
                                // name's baseline sits 40/factor above the bottom, and the
                                // singer's 15/factor above it.
                                float bgaHeight = 75f / factor;
                                float textHeight = 40f / factor;
                                for(int i = 0; i < programa.topSubItems.size(); i++){
                                    Song s = programa.topSubItems.get(i);
                                    // Tile i starts at hgap + i*(twidth + hgap): 11, about 247.3
                                    // and about 483.7 in the 720 example, which leaves an 11 px
                                    // right margin.
                                    float offset = i*(twidth + hgap);
                                    Bitmap sBitmap = ImageLoader.getInstance().loadImageSync(s.albumPic, new ImageSize((int)twidth, (int)theight));
                                    // A cover that fails to load leaves its slot showing the
                                    // background.
                                    if(sBitmap == null) continue;
                                    // Takes a band theight rows high, centred vertically in the
                                    // cover and at full width, and stretches it into the tile.
                                    Rect rsrc = new Rect(0, (int)((sBitmap.getHeight() - theight) / 2), sBitmap.getWidth(), (int)((sBitmap.getHeight() - theight) / 2 + theight));
                                    RectF rdest = new RectF(hgap + offset, tgap, twidth + hgap + offset, bgBitmap.getHeight());
                                    canvas.drawBitmap(sBitmap, rsrc, rdest, null);
                                    RectF bgaRect = new RectF(hgap + offset, bgBitmap.getHeight() - bgaHeight, twidth + hgap + offset, bgBitmap.getHeight());
                                    Paint p = new Paint();
                                    // Black at alpha 150 of 255 darkens the band under the white
                                    // and light gray text.
                                    p.setARGB(150,0,0,0);
                                    p.setAntiAlias(true);
                                    canvas.drawRect(bgaRect, p);
                                    p.setColor(Color.WHITE);
                                    p.setTextSize(25f/factor);
                                    canvas.drawText(s.name, (25f/factor) + offset, bgBitmap.getHeight() - textHeight, p);
                                    p.setTextSize(20f/factor);
                                    p.setColor(Color.LTGRAY);
                                    canvas.drawText(s.singerName, (25f/factor) + offset, bgBitmap.getHeight() - 15f/factor, p);
                                    // Stops once the item at index 2 is drawn, matching the three
                                    // slots the width was split into.
                                    if(i == 2)
                                        break;
                                }
                            }
                            return bm;
                        }
                        @Override
                        protected void onPostExecute(Bitmap bm) {
                            // The tag check drops the bitmap if the row was rebound to another
                            // programa while the task ran. A null bitmap means the background
                            // failed to load.
                            if(bm != null && imageView.getTag() == programa){
                                int i = imageView.getWidth() > 0 ? imageView.getWidth() : listView.getWidth();
                                // The height keeps the bitmap's aspect at the view width. For
                                // example, a 720 x 252 bitmap in a 1080-wide view gets
                                // 252*1080/720 = 378.
                                imageView.getLayoutParams().height = bm.getHeight() * i / bm.getWidth();
                                imageView.setImageBitmap(bm);
                            }
                        }
                    }.execute();
                }else if("影视热歌".equals(programa.name)){
                    final int screenW = listView.getWidth();
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            float factor = 1;
                            if(screenW < 1080)
                                factor = 1080f / screenW;
                            ImageSize is = new ImageSize(screenW, screenW * 378 / 1080);
                            Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(programa.pic, is);
                            Bitmap bm;
                            if(bgBitmap == null) bm = null;
                            else{
                                // Four tiles sit between margins of hgap + hmgap on each side. At
                                // factor 1 on a 1080 x 378 background, twidth = (1080 - 60 - 40) /
                                // 4 = 245, and the tiles are 378 - 110 - 45 = 223 high.
                                float tgap = 110f / factor;
                                float bgap = 45f / factor;
                                float hgap = 12f / factor;
                                float hmgap = 20f / factor;
                                float twidth = (bgBitmap.getWidth() - 5f * hgap - 2*hmgap) / 4;
                                float theight = bgBitmap.getHeight() - tgap - bgap;
                                bm = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bm);
                                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
                                canvas.drawBitmap(bgBitmap, 0, 0, null);
                                for(int i = 0; i < programa.topSubItems.size(); i++){
                                    Song s = programa.topSubItems.get(i);
                                    // Tile i starts at hgap + hmgap + i*(twidth + hgap): 32, 289,
                                    // 546 and 803 in that example, so the last tile ends at 1048
                                    // and leaves 32 on the right.
                                    float offset = i*(twidth + hgap) + hmgap;
                                    Bitmap sBitmap = ImageLoader.getInstance().loadImageSync(s.albumPic, new ImageSize((int)twidth, (int)theight));
                                    if(sBitmap == null) continue;
                                    Rect rsrc = new Rect(0, (int)((sBitmap.getHeight() - theight) / 2), sBitmap.getWidth(), (int)((sBitmap.getHeight() - theight) / 2 + theight));
                                    RectF rdest = new RectF(hgap + offset, tgap, twidth + hgap + offset, bgBitmap.getHeight() - bgap);
                                    canvas.drawBitmap(sBitmap, rsrc, rdest, null);
                                    // Stops once index 3, the fourth and last slot, is drawn.
                                    if(i == 3)
                                        break;
                                }
                            }
                            return bm;
                        }
                        @Override
                        protected void onPostExecute(Bitmap bm) {
                            if(bm != null && imageView.getTag() == programa){
                                int i = imageView.getWidth() > 0 ? imageView.getWidth() : listView.getWidth();
                                imageView.getLayoutParams().height = bm.getHeight() * i / bm.getWidth();
                                imageView.setImageBitmap(bm);
                            }
                        }
                    }.execute();
                }else{
                    // The remaining plain rows let the image loader fill the view directly. The
                    // listener only fixes the height and handles failure.
                    ImageLoader.getInstance().displayImage(programa.pic, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // A failed load only matters when the network is down: then the whole
                            // list is emptied, so vEmpty shows the no-network picture. While
                            // connected, the failure is ignored.
                            if (!CommonUtil.isNetConnected()) {
                                CommonUtil.showToast(R.string.connect_fail);
                                vEmpty.setBackgroundResource(R.drawable.img_empty_net);
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if(bitmap != null){
                                // Falls back to the list width when the view has not been measured
                                // yet. The height keeps the picture's aspect at that width.
                                int i = view.getWidth() > 0 ? view.getWidth() : listView.getWidth();
                                view.getLayoutParams().height = bitmap.getHeight() * i / bitmap.getWidth();
                            }
                        }
                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }
            }
            return convertView;
        }
        @Override
        public int getViewTypeCount() {
            // Must cover the values 0 and 1 that getItemViewType returns, so theme rows are
            // recycled only into theme positions.
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            return data.get(position).isTheme() ? 1 : 0;
        }
    };
    private LayoutInflater inflater;

    public static MainHomeFragment newInstance()
    {
        return new MainHomeFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for getView, so rows can only be built after onCreate.
        inflater = getLayoutInflater(savedInstanceState);
    }
    public void getData() {
        // Requests page 0. Each call replaces the whole list, which is how pull-to-refresh
        // reloads.
        MainHomeService.getPrograma(0, new JsonHttpHandler<PageMsg<Programa>>(true){
            @Override
            public void onSuccess(PageMsg<Programa> data) {
                if(data != null){
                    // The parameter shadows the field, so the field is reached through
                    // MainHomeFragment.this. A null page keeps the old list.
                    MainHomeFragment.this.data = data.items;
                    adapter.notifyDataSetChanged();
                }
                // The spinner is stopped on both success and failure, whether or not data came
                // back.
                swipeRefreshLayout.setRefreshing(false);
                // With nothing to show, the empty view gets the no-network picture.
                if(adapter.getCount() == 0)
                    vEmpty.setBackgroundResource(R.drawable.img_empty_net);
            }
            @Override
            public void onFailure(int errCode, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                CommonUtil.showToast(R.string.connect_fail);
                LogUtil.d(errCode + " " + msg);
                // On failure the old list stays in place, and the picture changes only when that
                // list is empty.
                if(adapter.getCount() == 0)
                    vEmpty.setBackgroundResource(R.drawable.img_empty_net);
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the position (see getItemId), so it indexes data directly.
                Programa programa = data.get((int) id);
                // The analytics event is sent on every tap, before routing, including types that
                // open nothing.
                MobclickAgent.onEvent(getContext(), "count_banner_click", programa.name);
                // "activity" opens VipActivity. "common" opens the theme list when hasSon is set
                // and the song list otherwise. "song", "image" and any other type do nothing.
                switch (programa.type){
                    case "activity":
                        VipActivity.startActivity(view.getContext());
                        break;
                    case "common":
                        if(programa.hasSon)
                            ThemeListActivity.startActivity(view.getContext(), programa);
                        else
                            SongListActivity.startActivity(view.getContext(), programa, false);
                        break;
                    case "song":
                        break;
                    case "image":
                        break;
                }
            }
        });
        // The empty view is set before the adapter, so vEmpty shows while data is still empty.
        listView.setEmptyView(vEmpty);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_theme);
        // Posting runs the first load from the main thread's queue after this method returns. The
        // spinner is turned on by hand because no swipe started it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getData();
            }
        });
        // A swipe turns the spinner on by itself, so this only fetches.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }
    @Override
    public int getIcon() {
        return R.drawable.ic_main_home;
    }
    @Override
    public int getSelectIcon() {
        return R.drawable.ic_main_home1;
    }
    @Override
    protected String getTitle() {
        return App.context.getResources().getString(R.string.main_home);
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }
    /**
     * This is an inner, non-static class. Both startScroll overloads discard the caller's duration
     * and use mDuration, so every page change takes the same time, whether it comes from a swipe
     * settling or from setCurrentItem.
     */
    public class FixedSpeedScroller extends Scroller {
        /**
         * The default is 1500 ms; the pager setup above lowers it to 300.
         */
        private int mDuration = 1500;
        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        public void setmDuration(int time) {
            mDuration = time;
        }
        public int getmDuration() {
            return mDuration;
        }
    }
}
