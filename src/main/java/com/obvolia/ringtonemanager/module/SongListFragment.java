/*
 * Shows a paged song list with pull-to-refresh, loaded from a server path built by
 * setObtainDataParams. The head image, refresh and load-more setters must run before
 * onActivityCreated, which reads them once to build the header, footer and listeners.
 * obtainData(true) resets the page counter and replaces the list through setData; scrolling to the
 * footer calls obtainData(false), which appends through adapter.addData. pageNo and isLoading are
 * shared by the scroll listener and the HTTP callbacks. The footer's presence marks that more
 * pages may exist, and dataListener hears the start and end of each fetch.
 */
package com.obvolia.ringtonemanager.module;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.slideexpandable.AbstractSlideExpandableListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongListFragment extends BaseFragment {

    /**
     * A null menu type means no special list mode is passed to the adapter.
     */
    public static final String TYPE_NONE = null;
    public static final String TYPE_MANAGE = "manage";//管理查看铃声
    public static final String TYPE_COLLECT = "collect";//收藏的铃声
    public static final String TYPE_CLIPS = "type_clips";//片段
    public static final String TYPE_SMS = "type_sms";//短信铃声
    public static final String MENU_TYPE = "menuType";
    public static final String COLOR = "color";

    /**
     * Parsed with Color.parseColor when the adapter is built, so any value here or in the COLOR
     * argument must be a valid color string.
     */
    public String color = "#52677d";
    private String menuType;
    /**
     * Read only in onActivityCreated, so setRefresh and setLoadMore take effect only when called
     * before it.
     */
    private boolean isRefresh = true;
    private boolean isLoadmore = true;
    private String url = "";
    private ListView listView;
    private View footerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SongAdapter adapter;
    private TextView vEmpty;
    /**
     * Set when a next-page request starts and cleared by its callback, so the scroll listener
     * starts only one next-page request at a time.
     */
    private boolean isLoading;
    /**
     * Incremented before each request, replaced by the server's page number on success and
     * decremented on failure.
     */
    private int pageNo;
    private ObtainDataListener dataListener;
    private String headImage;

    public static SongListFragment newInstance(String menuType, String color) {
        Bundle b = new Bundle();
        b.putString(MENU_TYPE, menuType);
        b.putString(COLOR, color);

        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "歌曲列表";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_song_list;
    }

    public SongListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = contentView.findViewById(R.id.list_view);
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        vEmpty = contentView.findViewById(R.id.vEmpty);
        Bundle arguments = getArguments();
        if (arguments != null) {
            color = arguments.getString(COLOR, "#52677d");
            menuType = arguments.getString(MENU_TYPE);
        }

        // The header is added only if setHeadImage ran earlier, and it is added before setAdapter
        // below, as ListView requires on older platforms.
        if (!TextUtils.isEmpty(headImage)) {
            View v = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_theme_list, null);
            ImageView image = ViewHelper.findById(v, R.id.image);
            ImageLoader.getInstance().displayImage(headImage, image);
            listView.addHeaderView(v);
        }

        if (isLoadmore) {
            footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_footer_loadmore, null);
            // Not selectable; it also serves as the marker the scroll listener checks before
            // loading more.
            listView.addFooterView(footerView, null, false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            //当前是空布局时，不加载FooterView
                            if (listView.getFooterViewsCount() > 0 && !isLoading) {
                                isLoading = true;
                                obtainData(false);
                                if (dataListener != null) {
                                    dataListener.onObtainData(swipeRefreshLayout);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        listView.setDividerHeight(0);
        listView.setEmptyView(vEmpty);
        // The adapter wraps the ListView itself, and the list shows the adapter's expandable
        // wrapper, not the adapter directly.
        adapter = new SongAdapter(getFragmentManager(), listView, Color.parseColor(color), menuType);
        listView.setAdapter(adapter.getExpandableAdapter());

        swipeRefreshLayout.setColorSchemeResources(R.color.font_theme);
        swipeRefreshLayout.setEnabled(isRefresh);
        if (isRefresh) {
            // Posted so the first load and its spinner start after the layout has been attached.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    obtainData(true);
                    if (dataListener != null) {
                        dataListener.onObtainData(swipeRefreshLayout);
                    }
                }
            });
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    obtainData(true);
                    if (dataListener != null) {
                        dataListener.onObtainData(swipeRefreshLayout);
                    }
                }
            });
        }
    }

    public void setHeadImage(String img) {
        this.headImage = img;
    }

    public void setOnObtainDataListener(ObtainDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * A list of ten or more items keeps the footer so that more pages can be loaded; for example,
     * seven items remove it, and the scroll listener then stops loading.
     */
    public void setData(List<Song> list) {
        if (list != null) {
            adapter.setData(list);
            if (isLoadmore) {
                if (list.size() >= 10) {
                    addFooterView();
                } else {
                    removeFooterView();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after onActivityCreated has run.
        if (adapter != null) adapter.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WindowFocusChangedMsg msg) {
        // Focus changes are ignored while the activity is not shown or this fragment is hidden.
        // Any host may hold the list (a tab's host is a plain FragmentActivity), so the shown
        // state is the fragment's own.
        if (!isResumed() || isHidden())
            return;

        // Passes the focus state to the adapter.
        adapter.onWindowFocusChanged(msg.hasFocus);
    }

    public void removeFooterView() {
        // The count guard keeps remove and add idempotent, so the footer is never added twice.
        if (listView.getFooterViewsCount() > 0)
            listView.removeFooterView(footerView);
    }

    public void addFooterView() {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }
    }

    /**
     * Shows the given drawable as the empty view's background in place of its text.
     */
    public void setEmptyImage(int resId) {
        vEmpty.setBackgroundResource(resId);
        vEmpty.setText("");
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setLoadMore(boolean isLoadmore) {
        this.isLoadmore = isLoadmore;
    }

    /**
     * Each part is followed by a slash; for example, ("a", "b") gives "a/b/", and obtainData then
     * asks for "a/b/1.do". With no parts, url stays empty and obtainData does nothing.
     */
    public void setObtainDataParams(String... params) {
        url = "";
        for (String p : params) {
            url = url + p + "/";
        }
    }

    public void obtainData(final boolean isStart) {
        // Nothing is requested until setObtainDataParams has set a path.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (isStart) {
            // Reset to zero so that the pre-increment below asks for page 1.
            pageNo = 0;
        }

        // With url "a/b/" and pageNo 0, this asks for "a/b/1.do" and leaves pageNo at 1.
        String u = url + ++pageNo + ".do";
        // The page asked for here; a refresh may reset the counter before the answer comes.
        final int page = pageNo;
        MHttp.post(u, null, new JsonHttpHandler<PageMsg<Song>>(true) {

            @Override
            public void onSuccess(PageMsg<Song> data) {
                // A start load replaces the list. A later page is appended, unless a refresh has
                // reset the counter since it was asked for.
                if (isStart) {
                    if (data != null && data.items != null) {
                        // The server's page number replaces the local counter.
                        pageNo = data.pageNo;
                        setData(data.items);
                    }
                    // The spinner stops even when the answer carries no items.
                    swipeRefreshLayout.setRefreshing(false);
                } else if (page != pageNo) {
                    // A stale page is dropped, but the loading flag is still cleared.
                    isLoading = false;
                } else {
                    isLoading = false;
                    if (data != null && data.items != null && !data.items.isEmpty()) {
                        pageNo = data.pageNo;
                        adapter.addData(data.items);
                    } else {
                        // An empty later page means no more data; removing the footer stops
                        // further scroll loads.
                        removeFooterView();
                    }
                }
                if (dataListener != null) {
                    dataListener.onObtainDataEnd(true);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                // The failed page is asked for again next time.
                if (page == pageNo) {
                    // For example, if page 3 fails while pageNo is 3, it drops to 2 and the next
                    // load asks for page 3 again. If a refresh has moved the counter since, it is
                    // left alone.
                    pageNo--;
                }
                // An error code of 0 is shown as a connection failure; any other code shows the
                // server's message.
                if (errCode == 0) {
                    CommonUtil.showToast(R.string.connect_fail);
                } else {
                    CommonUtil.showToast(msg);
                }
                if (dataListener != null) {
                    dataListener.onObtainDataEnd(false);
                }
            }
        });
    }

    /**
     * onObtainData runs each time a fetch starts and receives the refresh layout; onObtainDataEnd
     * runs after each answer with its success flag.
     */
    public interface ObtainDataListener {

        void onObtainData(SwipeRefreshLayout swipeRefreshLayout);

        void onObtainDataEnd(boolean isSuccess);
    }

    public void setOnItemClickListener(AbstractSlideExpandableListAdapter.OnItemtClickListener listener) {
        // Uses the adapter, so this must be called after onActivityCreated.
        adapter.getExpandableAdapter().setOnItemtClickListener(listener);
    }
}
