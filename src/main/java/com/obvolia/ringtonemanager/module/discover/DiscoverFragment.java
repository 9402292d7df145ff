/*
 * Shows a refreshable grid of Programa entries, with a separate header view that holds the first
 * one. When the activity is created, the fragment builds the header and its three click handlers,
 * attaches the adapter and starts a first load; pulling to refresh runs the same getData call
 * again. Each successful load replaces the shared data list, drops entries by name prefix, moves
 * the first remaining entry into the header, stores it as the header's tag and then notifies the
 * adapter. The header handlers open, share or favorite that tagged entry, and grid items open the
 * entry at their position.
 */
package com.obvolia.ringtonemanager.module.discover;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.module.IconFragment;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.server.MainHomeService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.GridViewWithHeaderAndFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends IconFragment {

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.gridView)
    GridViewWithHeaderAndFooter gridView;
    View vHead;
    /**
     * Set in onCreate and used for both the header and each grid cell, so it must be set before
     * onActivityCreated or getView runs.
     */
    private LayoutInflater inflater;
    /**
     * Backs the adapter; getData swaps in a whole new list rather than filling this empty one, so
     * the grid stays empty until the first successful load.
     */
    private List<Programa> data = new ArrayList<>();

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    // region 生命周期相关

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated with no parent; the grid takes it in through addHeaderView below.
        vHead = inflater.inflate(R.layout.grid_item_head_discover, null);
        vHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three header listeners read the Programa from vHead's tag, which is set only
                // after a load succeeds; until then they do nothing.
                if (vHead.getTag() == null) return;
                DiscoverListActivity.startActivity(getContext(), (Programa) vHead.getTag());
            }
        });
        vHead.findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vHead.getTag() == null) return;
                ShareDialogFragment.show(getFragmentManager(), (Programa) vHead.getTag());
            }
        });
        vHead.findViewById(R.id.ivLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vHead.getTag() == null) return;
                // The number entered in the dialog and the tagged entry's id, read when the number
                // is confirmed, form the request path; for example phone 123 and id 7 give
                // song/loves/123/7.do.
                DialogUtil.obtainPhone(getContext(), new DialogUtil.OnComfirClick() {
                    @Override
                    public void onClick(String phone) {
                        DialogUtil.showProgressDialog(getContext(), false, "请稍候...");
                        MHttp.post("song/loves/" + phone + "/" + ((Programa) vHead.getTag()).id + ".do", null, new JsonHttpHandler<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // Success shows its toast before closing the progress dialog and
                                // failure closes it first; either way the dialog opened above is
                                // dismissed.
                                CommonUtil.showToast("收藏成功");
                                DialogUtil.disimissProgressDialog();
                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                                DialogUtil.disimissProgressDialog();
                                CommonUtil.showToast("收藏失败, 请检查网络是否连连接");
                            }
                        });
                    }
                });

            }
        });
        gridView.addHeaderView(vHead);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the clicked entry in data by the position the grid reports.
                DiscoverListActivity.startActivity(getContext(), data.get(position));
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.font_theme);
        // Posted so the spinner is switched on after the current setup finishes, and then the
        // first load starts; both result handlers in getData switch it off again.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getData();
            }
        });
        // A swipe only needs to call getData, because the layout shows its own spinner for the
        // gesture.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    // endregion

    private void getData() {
        // Requests the listing with a fixed id; the callbacks below update the list, the header
        // and the spinner.
        MainHomeService.getPrograma(10990106, new JsonHttpHandler<PageMsg<Programa>>(true) {
            @Override
            public void onSuccess(PageMsg<Programa> data) {

                if (data != null) {
                    // The received list becomes the adapter's backing list as is, so the removals
                    // below act on data.items itself.
                    DiscoverFragment.this.data = data.items;

                    // 去掉名称以“青橙听”开头的栏目
                    for (int i = 0; i < DiscoverFragment.this.data.size(); i++) {
                        Programa p = DiscoverFragment.this.data.get(i);
                        if (p.name.startsWith("青橙听")) {
                            DiscoverFragment.this.data.remove(i--);
                        }
                    }
                    // 第一项作为头部展示; with none left, the header stays as it was
                    if (!DiscoverFragment.this.data.isEmpty()) {
                        // Removing the first entry keeps it out of the grid so it appears only in
                        // the header; icon is used when it is not empty, otherwise pic, and desc
                        // falls back to name the same way.
                        Programa p = DiscoverFragment.this.data.remove(0);
                        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(p.icon) ? p.pic : p.icon, ((ImageView) vHead.findViewById(R.id.ivTheme)));
                        TextView tvDesc = ViewHelper.findById(vHead, R.id.tvDesc);
                        tvDesc.setText(TextUtils.isEmpty(p.desc) ? p.name : p.desc);

                        // Setting the tag is what turns on the three header click handlers.
                        vHead.setTag(p);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs even when data is null, so the spinner stops after every successful
                // response.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A failure leaves the current list and header unchanged and is only logged.
                swipeRefreshLayout.setRefreshing(false);
                LogUtil.d(errCode + " " + msg);
            }
        });
    }

    // region 数据适配

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts grid entries only; the header entry was removed from data and is shown
            // separately.
            return data.size();
        }

        @Override
        public Programa getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id can point to a different entry after a reload
            // changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Programa programa = data.get(position);
            // Reuses a recycled cell when one is given and inflates a new one only otherwise; in
            // both cases the image and name are set again for the current entry.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_discover, null);
            }
            ImageView image = ViewHelper.get(convertView, R.id.image);
            ImageLoader.getInstance().displayImage(programa.pic, image);
            TextView tvName = ViewHelper.get(convertView, R.id.tvName);
            tvName.setText(programa.name);
            return convertView;
        }
    };

    // endregion

    @Override
    public int getIcon() {
        // Returns the plain discover drawable; getSelectIcon below returns the alternate one.
        return R.drawable.ic_discover;
    }

    @Override
    public int getSelectIcon() {
        return R.drawable.ic_discover1;
    }

    @Override
    protected String getTitle() {
        // A fixed tab title returned to the base class.
        return "发现";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_discover;
    }

}
