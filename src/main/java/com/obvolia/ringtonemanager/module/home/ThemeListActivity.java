/*
 * Shows the entries of one Programa, passed in the launching intent, as a list of images, and
 * opens a song list when an entry is tapped. onCreate sets up the toolbar, the header icon and the
 * list click handling. It then runs getData once on start and again on each pull-to-refresh.
 * getData asks MainHomeService for the items, drops unwanted entries, attaches the adapter and
 * stops the refresh spinner. The adapter reads the data field, which is filled only once a load
 * succeeds.
 */
package com.obvolia.ringtonemanager.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.server.MainHomeService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThemeListActivity extends BaseActivity {
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.ivTitle)
    ImageView ivTitle;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.list_view)
    ListView listView;

    private Programa programa;
    /**
     * Each successful load replaces this list. It stays null until the first success, so the
     * adapter is attached only after loading.
     */
    private List<Programa> data;

    private LayoutInflater inflater;
    /**
     * Each row shows the pic image of the Programa at that position. Rows are reused through
     * convertView and are inflated only when none is supplied.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_theme_list, null);
            }
            ImageView image = ViewHelper.get(convertView, R.id.image);
            ImageLoader.getInstance().displayImage(data.get(position).pic, image);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        ActionBar actionBar = getSupportActionBar();
        // Clearing the title keeps the action bar from showing the activity's default label beside
        // the back icon.
        if (actionBar != null) {
            setTitle("");
        }
        inflater = getLayoutInflater();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped entry to SongListActivity. The position indexes the same
                // filtered data list that the adapter displays.
                SongListActivity.startActivity(view.getContext(), data.get(position), true);
            }
        });
        // startActivity below stores this extra. The rest of onCreate and every getData call read
        // its icon and id.
        programa = (Programa) getIntent().getSerializableExtra("programa");
        ImageLoader.getInstance().displayImage(programa.icon, ivTitle);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_theme);
        // The spinner is switched on in a posted runnable so that it runs after the layout is in
        // place, and the first load starts in the same step.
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
        // Both callbacks stop the spinner, so a started refresh ends whether the request succeeds
        // or fails.
        MainHomeService.getPrograma(programa.id, new JsonHttpHandler<PageMsg<Programa>>(true) {
            @Override
            public void onSuccess(PageMsg<Programa> data) {
                if (data != null) {
                    ThemeListActivity.this.data = data.items;

                    for (int i = 0; i < ThemeListActivity.this.data.size(); i++) {
                        Programa p = ThemeListActivity.this.data.get(i);
                        //去掉以青橙听开头的栏目
                        if (p.name.startsWith("青橙听")) {
                            // Decrementing i before the loop's increment re-checks the slot that
                            // the next element shifts into. With entries [X, Y] where X matches, X
                            // is removed at i = 0, i drops to -1 and returns to 0, so Y is checked
                            // rather than skipped.
                            ThemeListActivity.this.data.remove(i--);
                        }
                    }

                    // Setting the adapter again on each refresh makes the list re-read the new
                    // data from the top.
                    listView.setAdapter(adapter);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                LogUtil.d(errCode + " " + msg);
            }
        });
    }

    @Override
    public String getActivityName() {
        return "主题列表";
    }

    /**
     * Stores the Programa as a serializable extra under the key that onCreate reads back.
     */
    public static void startActivity(Context context, Programa programa) {
        Intent it = new Intent(context, ThemeListActivity.class);
        it.putExtra("programa", programa);
        context.startActivity(it);
    }

}
