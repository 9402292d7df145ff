/*
 * Shows the home grid of ringtone categories with a clickable header banner and pull-to-refresh.
 * Once the activity is created, it starts a load from the home service. The success callback
 * reorders the returned items and gives them local drawable images. It then swaps them into the
 * adapter's list and stores one item separately in pShenqu. The adapter shows that stored item
 * beside the "短铃合辑" cell in a second layout.
 */
package com.obvolia.ringtonemanager.module.home;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.server.MainHomeService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.GridViewWithHeaderAndFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends IconFragment {
    /**
     * Replaced wholesale on each successful load; getCount, getItem, getView and getItemViewType
     * all index into whatever list is current.
     */
    private List<Programa> data = new ArrayList<>();
    private LayoutInflater inflater;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.gridView)
    GridViewWithHeaderAndFooter gridView;
    @Bind(R.id.vEmpty)
    TextView vEmpty;

    private int outPadding;
    private int inPadding;
    private ViewGroup vgHead;
    /**
     * Held outside data so it never gets its own cell; it is shown as the second image of the
     * "短铃合辑" cell.
     */
    private Programa pShenqu;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected String getTitle() {
        return "主页";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater(savedInstanceState);
        // Outer padding is 6 dp and inner padding 3 dp, so two neighbouring cells are 3 + 3 = 6 dp
        // apart, matching the outer margin.
        outPadding = (int) CommonUtil.dp2px(6);
        inPadding = (int) CommonUtil.dp2px(3);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setEmptyView(vEmpty);
        vgHead = (ViewGroup) inflater.inflate(R.layout.list_header_main_home, null);
        vgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipActivity.startActivity(v.getContext());
            }
        });
        gridView.addHeaderView(vgHead);
        gridView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_theme);
        // Posted so the spinner is switched on and the first load started after the layout has
        // been attached, on the UI thread.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();

            }
        });
    }

    public void getData() {
        // Requests page 0. The same callbacks serve both the initial load and every
        // pull-to-refresh.
        MainHomeService.getPrograma(0, new JsonHttpHandler<PageMsg<Programa>>(true) {
            @Override
            public void onSuccess(PageMsg<Programa> data) {
                if (data != null) {
                    // Only the first "activity" item is used. It is shown in the header's first
                    // child and removed, and the loop breaks right after the removal.
                    for (Programa p : data.items) {
                        if ("activity".equals(p.type)) {
                            p.pic = "drawable://" + R.drawable.bg_home_header;
                            ImageLoader.getInstance().displayImage(p.pic, (ImageView) vgHead.getChildAt(0));
                            data.items.remove(p);
                            break;
                        }
                    }
                    // The "网络神曲" item is pulled out into pShenqu, so it no longer counts toward
                    // the grid positions below.
                    for (Programa p : data.items) {
                        if ("网络神曲".equals(p.name)) {
                            pShenqu = p;
                            data.items.remove(p);
                            break;
                        }
                    }
                    // Images are chosen by position after the earlier removals: index 0 and 1 get
                    // main1 and main2, index 3 gets main3, and index 2 keeps its server picture
                    // unless another rule replaces it.
                    for (int i = 0; i < data.items.size(); i++) {
                        Programa p = data.items.get(i);
                        if ("主题".equals(p.name)) {
                            data.items.remove(p);
                            i--;
                        }
                        if (i == 0) {
                            p.pic = "drawable://" + R.drawable.bg_home_main1;
                        }
                        if (i == 1) {
                            p.pic = "drawable://" + R.drawable.bg_home_main2;
                        }
                        if (i == 3) {
                            p.pic = "drawable://" + R.drawable.bg_home_main3;
                        }
                        // The short-ring item gets its own image and is moved one slot earlier,
                        // unless it is first. Its cell is the one that also carries pShenqu.
                        if ("短铃合辑".equals(p.name)) {
                            p.pic = "drawable://" + R.drawable.bg_home_main5;
                            data.items.remove(p);
                            // For example, found at i = 3 it is reinserted at index 2; the item
                            // pushed to 3 has already been visited, and the loop resumes at 4.
                            data.items.add(Math.max(i - 1, 0), p);
                        }
                    }
                    if (pShenqu != null) {
                        pShenqu.pic = "drawable://" + R.drawable.bg_home_main4;
                    }
                    // The adapter reads this field directly, so the new list is assigned before
                    // notifyDataSetChanged triggers a redraw.
                    HomeFragment.this.data = data.items;
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
                // After a load that leaves nothing to show, the empty view switches to the
                // network-error image; it stays as set for later loads.
                if (adapter.getCount() == 0) {
                    vEmpty.setBackgroundResource(R.drawable.img_empty_net);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                CommonUtil.showToast(R.string.connect_fail);
                LogUtil.d(errCode + " " + msg);
                if (adapter.getCount() == 0) {
                    vEmpty.setBackgroundResource(R.drawable.img_empty_net);
                }
            }
        });
    }

    /**
     * Dims the pressed image to alpha 200 and restores full 255 on release or cancel. Returning
     * false lets the click listener still receive the tap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageAlpha(200);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((ImageView) v).setImageAlpha(255);
                    break;
            }
            return false;
        }
    };

    /**
     * The data and pShenqu fields are read at bind time, so the adapter reflects the latest load
     * after each notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Programa getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            final Programa programa = data.get(i);
            // With two view types, a recycled convertView always comes from the same type. A
            // type-1 cell therefore already has image2 and its touch listener.
            if (convertView == null) {
                if (getItemViewType(i) == 0) {
                    convertView = inflater.inflate(R.layout.grid_item_home_progrma, null);
                    convertView.findViewById(R.id.image).setOnTouchListener(touchListener);
                } else {
                    convertView = inflater.inflate(R.layout.grid_item_home_progrma2, null);
                    convertView.findViewById(R.id.image).setOnTouchListener(touchListener);
                    convertView.findViewById(R.id.image2).setOnTouchListener(touchListener);
                }
            }
            // Even positions get outer padding on the left and odd positions on the right; only
            // positions 0 and 1 also get outer top padding. Position 0, for example, gets (6, 6,
            // 3, 3) dp as left, top, right, bottom.
            if (i % 2 == 0) {
                if (i == 0) {
                    convertView.setPadding(outPadding, outPadding, inPadding, inPadding);
                } else {
                    convertView.setPadding(outPadding, inPadding, inPadding, inPadding);
                }
            } else {
                if (i == 1) {
                    convertView.setPadding(inPadding, outPadding, outPadding, inPadding);
                } else {
                    convertView.setPadding(inPadding, inPadding, outPadding, inPadding);
                }
            }
            ImageView image = ViewHelper.get(convertView, R.id.image);
            ImageLoader.getInstance().displayImage(programa.pic, image);
            // Items with hasSon open a sub-list of themes; all other items open their song list
            // directly.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (programa.hasSon) {
                        ThemeListActivity.startActivity(v.getContext(), programa);
                    } else {
                        SongListActivity.startActivity(v.getContext(), programa, false);
                    }
                }
            });
            // Type 1 is only returned when pShenqu is non-null, so its picture and click target
            // are available here.
            if (getItemViewType(i) == 1) {
                ImageView image2 = ViewHelper.get(convertView, R.id.image2);
                ImageLoader.getInstance().displayImage(pShenqu.pic, image2);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SongListActivity.startActivity(v.getContext(), pShenqu, false);
                    }
                });

            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // The short-ring cell also shows the pShenqu image beside it, when the server sent one
        @Override
        public int getItemViewType(int position) {
            if ("短铃合辑".equals(data.get(position).name) && pShenqu != null) {
                return 1;
            }
            return 0;
        }
    };

    @Override
    public int getIcon() {

        return R.drawable.ic_main_home;
    }

    @Override
    public int getSelectIcon() {

        return R.drawable.ic_main_home1;
    }

    /**
     * Returns the screen area of the grid's third laid-out child, with the vertical position
     * measured from the top of the activity's content view.
     */
    public RectF getHighlight() {
        Rect rootRect = new Rect();
        // The content view's global top is subtracted from global coordinates to make them
        // relative to that view.
        getActivity().findViewById(android.R.id.content).getGlobalVisibleRect(rootRect);
        RectF rectF;
        View child = gridView.getChildAt(2);
        // If that child is not laid out yet, a square is estimated instead: half the grid's width
        // on each side, with its top 275 dp down the screen minus the content view's top.
        if (child == null) {
            float top = CommonUtil.dp2px(275) - rootRect.top;
            rectF = new RectF(0, top, gridView.getWidth() / 2, gridView.getWidth() / 2 + top);

        } else {
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            rectF = new RectF(rect.left, rect.top - rootRect.top, rect.right, rect.bottom - rootRect.top);
        }
        return rectF;
    }
}
