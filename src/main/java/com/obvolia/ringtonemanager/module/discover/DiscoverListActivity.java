/*
 * Shows the songs of one Programa, passed in the intent, by loading them page by page from the
 * server into a RecyclerView that ends in a load-more footer. onCreate calls obtainData once, and
 * the scroll listener calls it again whenever scrolling settles on the footer; isLoading and
 * pageNo guard and number those requests. Row taps, play-icon taps and loss of window focus all
 * drive the one MusicPlayer and the static SongAdapter.playSong, whose state and index decide
 * which row shows the progress frame, the animated icon or the pause icon. The options menu shares
 * the programa or, after asking for a phone number, posts a like request.
 */
package com.obvolia.ringtonemanager.module.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.handler.MusicPlayer;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.module.home.RbtDialogFragment;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListActivity extends BaseActivity {

    /**
     * These fields are package-private rather than private, so the binder class in the same
     * package can assign and clear them directly.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ivBackdrop)
    ImageView ivBackdrop;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Set to true when a page request is sent and back to false in either callback; the scroll
     * listener checks it, so scrolling never starts a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Number of the last page requested. It starts at 0, is raised before each request and lowered
     * again on failure, so it counts the pages answered plus any still pending.
     */
    private int pageNo;
    private LayoutInflater inflater;

    /**
     * Created together with the activity, so the scroll listener, the paging callbacks and
     * setAdapter all share this one instance.
     */
    private RecyclerAdapter adapter = new RecyclerAdapter();

    private Programa programa;

    /**
     * Assigned at the end of onCreate. The row taps, the focus handling and onDestroy all act on
     * this one player.
     */
    private MusicPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_list);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);

        inflater = getLayoutInflater();
        // Expects the Serializable extra that startActivity stores under the key "programa"; if it
        // is absent, programa is null and the next line throws.
        programa = (Programa) getIntent().getSerializableExtra("programa");

        setTitle(programa.name);
        ImageLoader.getInstance().displayImage(programa.pic, ivBackdrop);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Load the next page once scrolling stops on the footer row
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 songs the item count is 21, so the footer sits at position
                    // 20, and a last visible position of 20 requests the next page.
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        if (!isLoading) {
                            obtainData();
                        }
                    }
                }
            }
        });

        // First page request. The list stays blank until it succeeds, because an empty adapter
        // reports no rows, not even the footer.
        obtainData();

        mp = MusicHandler.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                ShareDialogFragment.show(getSupportFragmentManager(), programa);
                break;
            case R.id.action_like:
                // Asks for a phone number first. The like request is sent only from the dialog
                // callback, with that number and the programa id in the path.
                DialogUtil.obtainPhone(this, new DialogUtil.OnComfirClick() {
                    @Override
                    public void onClick(String phone) {
                        // The progress dialog is dismissed in both callbacks, so it closes
                        // whatever the outcome.
                        DialogUtil.showProgressDialog(DiscoverListActivity.this, false, "请稍候...");
                        MHttp.post("song/loves/" + phone + "/" + programa.id + ".do", null,
                                new JsonHttpHandler<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        DialogUtil.disimissProgressDialog();
                                        CommonUtil.showToast("收藏成功");
                                    }

                                    @Override
                                    public void onFailure(int errCode, String msg) {
                                        DialogUtil.disimissProgressDialog();
                                        CommonUtil.showToast("收藏失败, 请检查网络是否连连接");
                                    }
                                });
                    }
                });
                break;
        }
        // Handled items fall through as well, so the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for callers: packs the Programa into the "programa" extra that onCreate reads
     * back.
     */
    public static void startActivity(Context context, Programa programa) {
        Intent it = new Intent(context, DiscoverListActivity.class);
        it.putExtra("programa", programa);
        context.startActivity(it);
    }

    /**
     * Requests the next page of songs for this programa. A non-empty page is appended after the
     * rows already shown, and an empty answer marks the end of the list.
     */
    public void obtainData() {
        // Until the answer comes, the footer asks for no further page.
        isLoading = true;
        // Pre-increment: the first call requests page 1, the next page 2, and so on; a failed page
        // is asked for again.
        MHttp.post("item/" + programa.id + "/" + (++pageNo) + ".do", null,
                new JsonHttpHandler<PageMsg<Song>>(true) {
                    @Override
                    public void onSuccess(PageMsg<Song> data) {
                        isLoading = false;
                        // A null page or a null or empty item list hides the footer. With no rows
                        // loaded there is no footer, and setFooterVisible does nothing.
                        if (data == null || data.items == null || data.items.isEmpty()) {
                            adapter.setFooterVisible(View.GONE);
                        } else {
                            // addData notifies the adapter, which moves the footer to the new last
                            // position.
                            adapter.addData(data.items);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        isLoading = false;
                        // Example: if page 3 fails, pageNo drops from 3 back to 2, and the next
                        // trigger asks for page 3 again.
                        pageNo--;
                        // An errCode of 0 shows the connect_fail string resource; any other code
                        // shows the message passed back to the handler.
                        if (errCode == 0) {
                            CommonUtil.showToast(R.string.connect_fail);
                        } else {
                            CommonUtil.showToast(msg);
                        }
                    }
                });
    }

    /**
     * When the window loses focus while the player is running and a current song exists, this
     * pauses playback and updates that song's row if the row is on screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus &&
                SongAdapter.playSong != null &&
                mp != null &&
                mp.isStart()) {
            mp.pause();

            // Child views are counted from the first visible row, so the song's adapter index is
            // shifted. Example: index 12 with first visible 9 gives child 3. A song that is off
            // screen gives an index out of range, getChildAt returns null, and the row update is
            // skipped.
            View v = recyclerView.getChildAt(SongAdapter.playSong.index - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

            if (v != null) {
                ImageView ivPlaye
                        = ViewHelper.findById(v, R.id.ivPlay);
                FrameLayout pbSong
                        = ViewHelper.findById(v, R.id.pbSong);

                // A song that is still preparing goes back to idle and its progress frame is
                // hidden. Otherwise the pause icon is shown and the player position is saved, so a
                // later tap on the play icon resumes from there. Both state changes happen only
                // when the row is found on screen.
                if (SongAdapter.playSong.state == Song.STATE_PREPARE) {
                    if (pbSong != null) {
                        pbSong.setVisibility(View.GONE);
                        SongAdapter.playSong.state = Song.STATE_NONE;
                    }
                } else {
                    if (ivPlaye != null) {
                        ivPlaye.setImageResource(R.drawable.ic_pause_music);
                    }

                    SongAdapter.playSong.position = mp.getPosition();
                    SongAdapter.playSong.state = Song.STATE_PAUSED;
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared player when the activity is destroyed.
        if (mp != null) {
            mp.stop();
        }
        super.onDestroy();
    }

    /**
     * Keeps the loaded songs and adds one footer row after them: positions 0 to size-1 are songs,
     * and position size is the footer.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        private List<Song> data = new ArrayList<>();

        /**
         * Replaces the whole list. A null argument leaves it empty, which also removes the footer
         * row.
         */
        public void setData(List<Song> data) {
            this.data.clear();
            if (data != null) {
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends one page. A null list is ignored and nothing is notified.
         */
        public void addData(List<Song> data) {
            if (data != null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * The most recently created footer holder. setFooterVisible acts on it and does nothing
         * until one exists.
         */
        private FooterViewHolder fv;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_discover_list, parent, false);
                holder = new ItemViewHolder(view);
            } else {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_footer_loadmore, parent, false);
                fv = new FooterViewHolder(view);
                holder = fv;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only song rows are bound; the footer holder carries no data.
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder iv = (ItemViewHolder) holder;
                // The listener captures the position from this bind, so a tap reads the song at
                // the position the row had when it was last bound.
                iv.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Song s = data.get(position);
                        MobclickAgent.onEvent(DiscoverListActivity.this, "count_song_click", s.name);

                        // Reports the tap to the server through RingService; both callbacks ignore
                        // the outcome.
                        RingService.songReport(s.id, new JsonHttpHandler<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                            }
                        });

                        final ImageView ivPlay
                                = ViewHelper.findById(v, R.id.ivPlay);
                        final FrameLayout pbSong
                                = ViewHelper.findById(v, R.id.pbSong);

                        // Tapping the row of the song that is playing stops it: both indicators
                        // are hidden, the shared state goes to idle and the player pauses.
                        if (s.state == Song.STATE_PLAYING &&
                                s.index == position) {
                            ivPlay.setVisibility(View.GONE);
                            pbSong.setVisibility(View.GONE);
                            SongAdapter.playSong.state = Song.STATE_NONE;
                            mp.pause();
                        } else {
                            // lm is captured by the completion and prepared listeners below, so
                            // they can find the row later.
                            final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // Reset the row of the song that was playing before
                            if (SongAdapter.playSong != null && SongAdapter.playSong.state != Song.STATE_NONE) {
                                View v1 = recyclerView.getChildAt(SongAdapter.playSong.index - lm.findFirstVisibleItemPosition());
                                if (v1 != null) {
                                    ImageView ivPlay1
                                            = ViewHelper.findById(v1, R.id.ivPlay);
                                    FrameLayout pbSong1
                                            = ViewHelper.findById(v1, R.id.pbSong);
                                    if (pbSong1 != null) {
                                        pbSong1.setVisibility(View.GONE);
                                    }
                                    if (ivPlay1 != null) {
                                        ivPlay1.setVisibility(View.GONE);
                                    }
                                }
                                SongAdapter.playSong.state = Song.STATE_NONE;
                            }
                            // The tapped song becomes the shared current song and records its
                            // adapter position. The completion, prepared and focus handlers use
                            // that index to find its row.
                            SongAdapter.playSong = s;
                            SongAdapter.playSong.index = position;
                            // On completion the song returns to idle with position 0, so the next
                            // play starts from the beginning. Its icon is hidden if the row is
                            // still a child of the list.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    SongAdapter.playSong.state = Song.STATE_NONE;
                                    SongAdapter.playSong.position = 0;
                                    View v = recyclerView.getChildAt(SongAdapter.playSong.index - lm.findFirstVisibleItemPosition());
                                    if (v != null) {
                                        ImageView ivPlaye
                                                = ViewHelper.findById(v, R.id.ivPlay);
                                        if (ivPlaye != null) {
                                            ivPlaye.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            pbSong.setVisibility(View.VISIBLE);

                            // Setting the PREPARE state together with the visible progress frame
                            // lets a rebind of this row draw the same spinner while loading.
                            SongAdapter.playSong.state = Song.STATE_PREPARE;
                            // Inside onPrepared the parameter mp shadows the field, hence
                            // DiscoverListActivity.this.mp. The prepared player starts only when
                            // the shared player's isStart() is true; otherwise the song returns to
                            // idle. The animated icon is set only while the song's index lies
                            // between the first and last visible positions, but the state becomes
                            // PLAYING either way, so a later bind draws the icon.
                            mp.prepare(s.ringUrl, new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (DiscoverListActivity.this.mp.isStart()) {
                                        mp.start();
                                        if (s.index >= lm.findFirstVisibleItemPosition() &&
                                                s.index <= lm.findLastVisibleItemPosition()) {
                                            pbSong.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.VISIBLE);

                                            AnimationDrawable musicAnim =
                                                    (AnimationDrawable) getResources()
                                                            .getDrawable(R.drawable.bg_play_music_anim);
                                            ivPlay.setImageDrawable(musicAnim);
                                            musicAnim.start();
                                        }
                                        SongAdapter.playSong.state = Song.STATE_PLAYING;
                                    } else {
                                        SongAdapter.playSong.state = Song.STATE_NONE;
                                    }
                                }
                            });
                        }
                    }
                });

                // The song read here is used only for drawing; the row tap above calls
                // data.get(position) again when it fires.
                final Song s = data.get(position);

                ImageView image = iv.image;
                ImageLoader.getInstance().displayImage(s.albumPic, image);

                TextView tvName = iv.tvName;
                tvName.setText(s.name);

                TextView tvSinger = iv.tvSinger;
                tvSinger.setText(s.singerName);

                ImageView ivPlay = iv.ivPlay;
                FrameLayout pbSong = iv.pbSong;
                // state: 1 preparing, 2 playing, 3 paused, otherwise idle
                if (s.state == Song.STATE_PLAYING) {
                    ivPlay.setVisibility(View.VISIBLE);
                    pbSong.setVisibility(View.GONE);

                    AnimationDrawable musicAnim = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.bg_play_music_anim);
                    ivPlay.setImageDrawable(musicAnim);
                    musicAnim.start();
                } else if (s.state == Song.STATE_PAUSED) {
                    ivPlay.setVisibility(View.VISIBLE);
                    pbSong.setVisibility(View.GONE);
                    Drawable d = getResources().getDrawable(R.drawable.ic_pause_music);
                    ivPlay.setImageDrawable(d);
                } else if (s.state == Song.STATE_PREPARE) {
                    ivPlay.setVisibility(View.GONE);
                    pbSong.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.GONE);
                    pbSong.setVisibility(View.GONE);
                }
                // Toggles pause and resume for this row's song. Pausing saves the player position
                // into the song, and resuming passes that saved position to mp.play, so playback
                // continues where it stopped, or at 0 after a completion.
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SongAdapter.playSong = s;
                        if (SongAdapter.playSong.state == Song.STATE_PLAYING) {
                            SongAdapter.playSong.position = mp.getPosition();
                            mp.pause();

                            Drawable d = getResources().getDrawable(R.drawable.ic_pause_music);
                            ((ImageView) v).setImageDrawable(d);

                            SongAdapter.playSong.state = Song.STATE_PAUSED;
                        } else {
                            mp.play(s.ringUrl, s.position, false);

                            AnimationDrawable musicAnim = (AnimationDrawable) getResources()
                                    .getDrawable(R.drawable.bg_play_music_anim);
                            ((ImageView) v).setImageDrawable(musicAnim);
                            musicAnim.start();

                            SongAdapter.playSong.state = Song.STATE_PLAYING;
                        }
                    }
                });

                // Makes this song current and opens RbtDialogFragment with the song stored under
                // the bundle key "song".
                iv.ivCrbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SongAdapter.playSong = s;

                        Bundle b = new Bundle();
                        b.putSerializable("song", s);

                        RbtDialogFragment.show(getSupportFragmentManager(), b);
                    }
                });
            }
        }

        // One extra row for the load-more footer when there is data
        @Override
        public int getItemCount() {
            // Example: 0 songs gives 0 rows and no footer; 15 songs gives 16 rows, the last one
            // being the footer.
            return data.size() == 0 ? 0 : data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer. With an empty list this is never called,
            // because the count is 0.
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Sets the footer holder's itemView visibility; it takes a View visibility constant such
         * as View.GONE.
         */
        public void setFooterVisible(int visible) {
            if (fv != null) {
                fv.itemView.setVisibility(visible);
            }
        }

        /**
         * Looks up the row's views once per holder, so binding reads these fields instead of
         * searching the layout again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView tvName;
            TextView tvSinger;
            ImageView ivPlay;
            FrameLayout pbSong;
            ImageView ivCrbt;

            public ItemViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                tvName = view.findViewById(R.id.tvName);
                tvSinger = view.findViewById(R.id.tvSinger);
                ivPlay = view.findViewById(R.id.ivPlay);
                pbSong = view.findViewById(R.id.pbSong);
                ivCrbt = view.findViewById(R.id.ivCrbt);
            }
        }


        /**
         * Wraps the load-more layout; nothing is bound to it.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }
    }
}
