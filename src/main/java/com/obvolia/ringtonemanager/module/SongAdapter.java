/*
 * Backs a song list whose rows expand into an action panel and play a preview of each song's ring
 * audio. The adapter is wrapped by a SlideExpandableListAdapter. Expanding a row reports the
 * click, makes that row's song the shared static playSong and prepares its ringUrl on the
 * MusicHandler player. Once prepared, playback starts along with a 250 ms ProgressTimerTask that
 * advances the row's progress bar, and collapsing the row pauses the player. getView redraws each
 * row's play icons from Song.state so that recycled rows match playback, and the type string given
 * at construction decides which action buttons show and what delete does. Hosts call
 * onWindowFocusChanged and onDestroy to pause and release playback.
 */
package com.obvolia.ringtonemanager.module;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.SetRingtone;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.handler.MusicPlayer;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.module.home.RbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SendRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.me.LoveSongListFragment;
import com.obvolia.ringtonemanager.ringtone.RingtoneWrapper;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.MarqueeTextView;
import com.obvolia.ringtonemanager.widget.slideexpandable.AbstractSlideExpandableListAdapter;
import com.obvolia.ringtonemanager.widget.slideexpandable.SlideExpandableListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies the rows, while the expand and collapse behaviour comes from the
 * SlideExpandableListAdapter built around it, which getExpandableAdapter hands out.
 */
public class SongAdapter extends BaseAdapter {
    /**
     * Backing list: setData replaces the reference, addData appends to it, and the delete actions
     * remove entries by row position.
     */
    private List<Song> data = new ArrayList<Song>();
    private ListView listView;
    private MusicPlayer mp;
    /**
     * Static, so every SongAdapter instance reads and writes the same slot; it holds the song most
     * recently expanded or acted on, and its index field ties it back to a row position.
     */
    public static Song playSong;
    /**
     * Compared against the SongListFragment TYPE_ constants; null, as left by the three-argument
     * constructor, keeps the layout's default buttons.
     */
    private String type;
    private FragmentManager fragmentManager;
    private SlideExpandableListAdapter slideExpandableListAdapter;
    private int color;
    /**
     * Bar of the row whose song is playing, read by ProgressTimerTask; it is repointed on expand,
     * on a resume click and when getView binds a playing row.
     */
    private ProgressBar progressBar;
    /**
     * Cached available width for the song name, measured once after the first row is laid out; 0
     * means not measured yet.
     */
    private int tvNameMaxWidth;

    /**
     * One Timer serves the whole adapter; a cancelled TimerTask cannot be scheduled again, so each
     * restart cancels the old task and schedules a fresh one.
     */
    private Timer mTimer = new Timer();
    /**
     * Never scheduled itself; it exists so the first cancel() call has a task to act on.
     */
    private ProgressTimerTask progressTimerTask = new ProgressTimerTask();

    public SongAdapter(final FragmentManager fragmentManager, ListView listView, final int color) {
        this.fragmentManager = fragmentManager;
        this.listView = listView;
        this.color = color;

        slideExpandableListAdapter = new SlideExpandableListAdapter(this);
        slideExpandableListAdapter.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(final View itemView, final int position) {
                // Records an analytics event carrying the song name.
                MobclickAgent.onEvent(itemView.getContext(), "count_song_click", data.get(position).name);
                // Reports the click to the server; both callbacks are empty, so the result has no
                // effect.
                RingService.songReport(data.get(position).id, new JsonHttpHandler<String>() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                    }
                });

                // Makes the toggle buttons of the visible rows unclickable for 400 ms while this
                // expansion starts playback.
                disabledListView();

                // Resets the previous song so that its row, when rebound, shows neither play icon
                // nor spinner.
                if (playSong != null) {
                    if (playSong.state != Song.STATE_NONE) {
                        playSong.state = Song.STATE_NONE;
                    }
                }
                playSong = data.get(position);
                // The index lets later callbacks find the row view as child (index + header count
                // - first visible); for example, index 5 with 1 header and first visible 3 gives
                // child 3.
                playSong.index = position;
                // ivPlay, pbSong and tvName sit in the row outside the sliding panel, so they are
                // looked up from itemView's parent.
                final ImageView ivPlay = ViewHelper.findById((View) itemView.getParent(), R.id.ivPlay);
                final FrameLayout pbSong = ViewHelper.findById((View) itemView.getParent(), R.id.pbSong);

                // The bar inside the panel becomes the one the timer task advances, starting from
                // 0.
                progressBar = ViewHelper.findById(itemView, R.id.progressBar);
                progressBar.setProgress(0);

                // Replaced on each expansion; it reads playSong when playback completes, so it
                // always acts on the current song.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playSong.state = Song.STATE_NONE;
                        playSong.position = 0;
                        // Null when the row has scrolled out of view; the state reset alone then
                        // makes getView hide the icon on rebind.
                        View v = listView.getChildAt(playSong.index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                        if (v != null) {
                            ImageView ivPlaye = ViewHelper.findById(v, R.id.ivPlay);
                            if (ivPlaye != null) {
                                ivPlaye.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                pbSong.setVisibility(View.VISIBLE);
                // STATE_PREPARE makes getView show the buffering spinner if the row is rebound
                // before preparation finishes.
                playSong.state = Song.STATE_PREPARE;
                mp.prepare(playSong.ringUrl, new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts only if mp.isStart() still reports true when preparation
                        // completes; otherwise the song returns to STATE_NONE without playing.
                        if (mp.isStart()) {
                            mediaPlayer.start();

                            progressTimerTask.cancel();
                            progressTimerTask = new ProgressTimerTask();
                            // First tick after 250 ms, then every 250 ms.
                            mTimer.schedule(progressTimerTask, 250, 250);

                            // Adapter positions here include headers; only when the row is still
                            // on screen do ivPlay and pbSong belong to this song. For example,
                            // index 4 with 1 header is position 5, which lies inside a visible
                            // range of 2..8.
                            if (playSong.index + listView.getHeaderViewsCount() >= listView.getFirstVisiblePosition()
                                    && playSong.index + listView.getHeaderViewsCount() <= listView.getLastVisiblePosition()) {
                                pbSong.setVisibility(View.GONE);
                                ivPlay.setVisibility(View.VISIBLE);
                                AnimationDrawable musicAnim = (AnimationDrawable) listView.getContext().getResources().getDrawable(R.drawable.bg_play_music_anim);
                                ivPlay.setImageDrawable(musicAnim);
                                musicAnim.start();
                            }
                            // Set even when the row is off screen, so getView starts the animation
                            // when the row scrolls back.
                            playSong.state = Song.STATE_PLAYING;
                        } else {
                            playSong.state = Song.STATE_NONE;
                        }
                    }
                });
                MarqueeTextView tvName = ViewHelper.findById((View) itemView.getParent(), R.id.tvName);
                tvName.startScroll();
            }

            @Override
            public void onCollapse(View itemView, int position) {
                // Hides the icons of the collapsed row and pauses the player; playSong is reset on
                // the assumption that it is this row's song.
                final ImageView ivPlay = ViewHelper.findById((View) itemView.getParent(), R.id.ivPlay);
                final FrameLayout pbSong = ViewHelper.findById((View) itemView.getParent(), R.id.pbSong);
                ivPlay.setVisibility(View.GONE);
                pbSong.setVisibility(View.GONE);
                playSong.state = Song.STATE_NONE;
                mp.pause();
                MarqueeTextView tvName = ViewHelper.findById((View) itemView.getParent(), R.id.tvName);
                tvName.stopScroll();
            }
        });

        // Assigned after the listener is set; the listener only runs on user expansion, by which
        // time mp is set.
        mp = MusicHandler.getInstance();
    }

    public SongAdapter(final FragmentManager fragmentManager, ListView listView, final int color, String type) {
        this(fragmentManager, listView, color);
        this.type = type;
    }

    /**
     * Pauses playback, replaces the list, and collapses any open panel so that it does not stay
     * open over a different song.
     */
    public void setData(List<Song> data) {
        mp.pause();
        this.data = data;
        SongAdapter.this.notifyDataSetChanged();
        // Posted so that the collapse runs after the list has rebuilt its rows from the new data.
        listView.post(new Runnable() {
            @Override
            public void run() {
                slideExpandableListAdapter.collapseLastOpen();
            }
        });
    }

    /**
     * Appends without pausing or collapsing, so the open row and its playback stay where they are.
     */
    public void addData(List<Song> data) {
        this.data.addAll(data);
        SongAdapter.this.notifyDataSetChanged();
    }

    public void addData(Song s) {
        data.add(s);
        SongAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Song getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Button visibility and name width are set only when a view is inflated; recycled views
        // keep them, which works because type is fixed once the adapter is constructed.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_song, null);
            // Manage lists swap ring-back, collect, setting and clips for set-default, send and
            // delete.
            if (SongListFragment.TYPE_MANAGE.equals(type)) {
                convertView.findViewById(R.id.tvRbt).setVisibility(View.GONE);
                convertView.findViewById(R.id.tvSetDefault).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tvCollect).setVisibility(View.GONE);
                convertView.findViewById(R.id.tvSend).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tvSetting).setVisibility(View.GONE);
                convertView.findViewById(R.id.tvDelete).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tvClips).setVisibility(View.GONE);
            } else if (SongListFragment.TYPE_COLLECT.equals(type) || SongListFragment.TYPE_CLIPS.equals(type)) {
                convertView.findViewById(R.id.tvCollect).setVisibility(View.GONE);
                convertView.findViewById(R.id.tvDelete).setVisibility(View.VISIBLE);
            } else if (SongListFragment.TYPE_SMS.equals(type)) {
                convertView.findViewById(R.id.tvClips).setVisibility(View.GONE);
                convertView.findViewById(R.id.tvSms).setVisibility(View.VISIBLE);
            }

            final View finalConvertView = convertView;
            // Once a width is cached it is applied immediately; otherwise it is measured after
            // layout.
            if (tvNameMaxWidth > 0) {
                TextView tvName = ViewHelper.get(convertView, R.id.tvName);
                tvName.setMaxWidth(tvNameMaxWidth);
            } else {
                // Posted so that llName and its children have been laid out and report real
                // widths.
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Several rows may post before the first one runs, so only the first
                            // of them measures.
                            if (tvNameMaxWidth == 0) {
                                ViewGroup llName = finalConvertView.findViewById(R.id.llName);
                                // Name width is the row width minus children 1 and 2; for example,
                                // 600 - 80 - 40 = 480.
                                tvNameMaxWidth = llName.getWidth() - llName.getChildAt(1).getWidth() - llName.getChildAt(2).getWidth();
                                // If the children have no width yet (result equals the full width)
                                // or the result is 0, the icon_cai_width dimension is subtracted
                                // from the full width instead.
                                if (tvNameMaxWidth == 0 || tvNameMaxWidth == llName.getWidth()) {
                                    tvNameMaxWidth = llName.getWidth() - (int) finalConvertView.getContext().getResources().getDimension(R.dimen.icon_cai_width);
                                }
                            }
                            TextView tvName = finalConvertView.findViewById(R.id.tvName);
                            tvName.setMaxWidth(tvNameMaxWidth);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        final Song s = data.get(position);

        TextView tvSort = ViewHelper.get(convertView, R.id.tvSort);
        // Rank shown as 1-based.
        tvSort.setText("" + (position + 1));

        ImageView image = ViewHelper.get(convertView, R.id.image);
        // The image loader fills the album picture asynchronously from s.albumPic.
        ImageLoader.getInstance().displayImage(s.albumPic, image);
        if (s.isNew) {
            ViewHelper.get(convertView, R.id.ivNew).setVisibility(View.VISIBLE);
        } else {
            ViewHelper.get(convertView, R.id.ivNew).setVisibility(View.GONE);
        }
        ImageView ivMenu = ViewHelper.get(convertView, R.id.ivMenu);
        // Tints the menu icon with the colour given to the constructor.
        ivMenu.setColorFilter(color);

        final MarqueeTextView tvName = ViewHelper.get(convertView, R.id.tvName);
        tvName.setText(s.name);

        TextView tvSinger = ViewHelper.get(convertView, R.id.tvSinger);
        tvSinger.setText(s.singerName);

        TextView tvHot = ViewHelper.get(convertView, R.id.tvHot);
        final TextView tvSetDefault = ViewHelper.get(convertView, R.id.tvSetDefault);

        // Manage lists turn the hot column into a status label without its icon: the default flag
        // is checked first, then the upload, activation and set status codes, and an unknown
        // status gives an empty label.
        if (SongListFragment.TYPE_MANAGE.equals(type)) {
            tvHot.setCompoundDrawables(null, null, null, null);
            if (s.isDefault) {
                tvHot.setText("默认");
            } else if ("UPLOAD_PROCESSING".equals(s.status)) {
                tvHot.setText("审核中");
            } else if ("UPLOAD_SUCCESS".equals(s.status)) {
                tvHot.setText("审核中");
            } else if ("UPLOAD_FAILED".equals(s.status)) {
                tvHot.setText("设置失败");
            } else if ("ACTIVE_SUCCESS".equals(s.status)) {
                tvHot.setText("设置成功");
            } else if ("ACTIVE_FAILURE".equals(s.status)) {
                tvHot.setText("设置失败");
            } else if ("SET_SUCCESS".equals(s.status)) {
                tvHot.setText("设置成功");
            } else if ("SET_FAILED".equals(s.status)) {
                tvHot.setText("设置失败");
            } else {
                tvHot.setText("");
            }
        } else {
            // Other lists show the song's hot count.
            tvHot.setText("" + s.hot);
        }

        // The ivCai marker shows only for songType "crbt"; visibility is set both ways because
        // rows are recycled.
        if ("crbt".equals(s.songType)) {
            ViewHelper.get(convertView, R.id.ivCai).setVisibility(View.VISIBLE);
        } else {
            ViewHelper.get(convertView, R.id.ivCai).setVisibility(View.GONE);
        }

        // Gold, silver and copper crowns get their own images, and any other value hides the
        // crown.
        ImageView ivCrown = ViewHelper.get(convertView, R.id.ivCrown);
        ivCrown.setVisibility(View.VISIBLE);
        if ("gold".equals(s.crown)) {
            ivCrown.setImageResource(R.drawable.ic_crown_gold);
        } else if ("silver".equals(s.crown)) {
            ivCrown.setImageResource(R.drawable.ic_crown_silver);
        } else if ("copper".equals(s.crown)) {
            ivCrown.setImageResource(R.drawable.ic_crown_copper);
        } else {
            ivCrown.setVisibility(View.GONE);
        }

        final ProgressBar pb = ViewHelper.get(convertView, R.id.progressBar);
        final ImageView ivPlay = ViewHelper.get(convertView, R.id.ivPlay);
        final FrameLayout pbSong = ViewHelper.get(convertView, R.id.pbSong);
        // Each branch sets both ivPlay and pbSong, so a recycled row never keeps another song's
        // icons.
        if (s.state == Song.STATE_PLAYING) {
            // 播放中
            ivPlay.setVisibility(View.VISIBLE);
            pbSong.setVisibility(View.GONE);
            AnimationDrawable musicAnim = (AnimationDrawable) parent.getContext().getResources().getDrawable(R.drawable.bg_play_music_anim);
            ivPlay.setImageDrawable(musicAnim);
            musicAnim.start();

            // Rebinding a playing row points progressBar at this view, so the timer updates the
            // bar that is visible.
            progressBar = pb;
            tvName.startScroll();
        } else if (s.state == Song.STATE_PAUSED) {
            // 暂停中
            ivPlay.setVisibility(View.VISIBLE);
            pbSong.setVisibility(View.GONE);
            Drawable d = parent.getContext().getResources().getDrawable(R.drawable.ic_pause_music);
            ivPlay.setImageDrawable(d);
            tvName.startScroll();
        } else if (s.state == Song.STATE_PREPARE) {
            // 缓冲中
            ivPlay.setVisibility(View.GONE);
            pbSong.setVisibility(View.VISIBLE);
            tvName.startScroll();
        } else {
            ivPlay.setVisibility(View.GONE);
            pbSong.setVisibility(View.GONE);
            tvName.stopScroll();
        }
        // Toggles between pause and resume for this row's song.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong = s;
                if (playSong.state == Song.STATE_PLAYING) {
                    // Saves the playback position so that resuming continues from it.
                    playSong.position = mp.getPosition();
                    mp.pause();
                    Drawable d = listView.getContext().getResources().getDrawable(R.drawable.ic_pause_music);
                    ivPlay.setImageDrawable(d);
                    playSong.state = Song.STATE_PAUSED;
                } else {
                    progressBar = pb;
                    // Resumes from the saved position (0 for a song never paused) and restarts the
                    // progress timer.
                    mp.play(playSong.ringUrl, playSong.position, false);
                    AnimationDrawable musicAnim = (AnimationDrawable) listView.getContext().getResources().getDrawable(R.drawable.bg_play_music_anim);
                    ivPlay.setImageDrawable(musicAnim);
                    musicAnim.start();
                    playSong.state = Song.STATE_PLAYING;
                    progressTimerTask.cancel();
                    progressTimerTask = new ProgressTimerTask();
                    mTimer.schedule(progressTimerTask, 250, 250);
                }
            }
        });


        // Every action below except tvSms first makes this row's song playSong; apart from
        // RbtDialogFragment, which also gets the song in a bundle, the dialogs are shown with only
        // the fragment manager.
        TextView tvRbt = ViewHelper.get(convertView, R.id.tvRbt);
        if (tvRbt != null) {
            tvRbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    Bundle bundle = new Bundle();
                    // Passed as a Serializable under the key "song".
                    bundle.putSerializable("song", s);
                    RbtDialogFragment.show(fragmentManager, bundle);
                }
            });
        }
        TextView tvClips = ViewHelper.get(convertView, R.id.tvClips);
        if (tvClips != null) {
            tvClips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(view.getContext(), "count_clips_click", s.name);
                    playSong = s;
                    ClipsActivity.startActivity(view.getContext(), s);
                }
            });
        }
        TextView tvSms = ViewHelper.get(convertView, R.id.tvSms);
        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNew = false;
                // Reuses the SetRingtone already stored for this song, or creates one with an
                // empty contact list; isNew tells setRing which case applies.
                SetRingtone sr = RingtoneWrapper.getInstance().getSetRingtone(s);
                if (sr == null) {
                    isNew = true;
                    sr = new SetRingtone();
                    sr.contacts = new ArrayList<>();
                }
                // Marks the setting as a notification sound before applying it.
                sr.isNotification = true;
                RingtoneWrapper.getInstance().setRing(sr, s, isNew);
            }
        });
        TextView tvCollect = ViewHelper.get(convertView, R.id.tvCollect);
        if (tvCollect != null) {
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MobclickAgent.onEvent(v.getContext(), "count_love_click", s.name);
                    playSong = s;
                    // On success the song is added to LoveSongListFragment.myLoves and the button
                    // shows selected. On failure, errCode 0 shows the connect-failure string and
                    // any other code shows the server message.
                    RingService.collectRing(v, s.id, new JsonHttpHandler<String>() {
                        @Override
                        public void onSuccess(String song) {
                            CommonUtil.showToast("收藏成功");
                            LoveSongListFragment.myLoves.add(s);
                            v.setSelected(true);
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            if (errCode == 0) {
                                CommonUtil.showToast(R.string.connect_fail);
                            } else {
                                CommonUtil.showToast(msg);
                            }
                        }
                    });
                }
            });
            // Reflects isLove, which notifyDataSetChanged sets from myLoves.
            tvCollect.setSelected(s.isLove);
        }
        TextView tvSetting = ViewHelper.get(convertView, R.id.tvSetting);
        if (tvSetting != null) {
            tvSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    // Cleared before the dialog is shown.
                    SetSongDialogFragment.from = null;
                    SetSongDialogFragment.show(fragmentManager);
                }
            });
        }

        TextView tvShare = ViewHelper.get(convertView, R.id.tvShare);
        if (tvShare != null) {
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    ShareDialogFragment.show(fragmentManager);
                }
            });
        }

        if (tvSetDefault != null) {
            tvSetDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    // Both callbacks dismiss the progress dialog; failures follow the same errCode
                    // 0 rule as collecting.
                    CrbtService.setdefaultRbt(tvSetDefault, s, new JsonHttpHandler<String>() {
                        @Override
                        public void onSuccess(String data) {
                            DialogUtil.disimissProgressDialog();
                            CommonUtil.showToast("设置成功");
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            DialogUtil.disimissProgressDialog();
                            if (errCode == 0) {
                                CommonUtil.showToast(R.string.connect_fail);
                            } else {
                                CommonUtil.showToast(msg);
                            }
                        }
                    });
                }
            });
        }
        TextView tvSend = ViewHelper.get(convertView, R.id.tvSend);
        if (tvSend != null) {
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    // Only songs of type "3" open the send dialog; all others get a toast.
                    if ("3".equals(playSong.type)) {
                        SendRbtDialogFragment.show(fragmentManager);
                    } else {
                        CommonUtil.showToast("此铃声不能赠送");
                    }

                }
            });
        }

        TextView tvDelete = ViewHelper.get(convertView, R.id.tvDelete);
        if (tvDelete != null) {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong = s;
                    // What delete does depends on the list type. Manage lists call deleteRbt,
                    // collect lists call unLoveRing, and clip lists delete the local file
                    // directly. Any other type does nothing.
                    if (SongListFragment.TYPE_MANAGE.equals(type)) {
                        CrbtService.deleteRbt(v, s.id, s.type, new JsonHttpHandler<String>() {
                            @Override
                            public void onSuccess(String data) {
                                DialogUtil.disimissProgressDialog();
                                CommonUtil.showToast("删除成功");
                                // Playback is paused before the row is removed, then the open
                                // panel is collapsed on the next pass.
                                mp.pause();
                                SongAdapter.this.data.remove(position);
                                SongAdapter.this.notifyDataSetChanged();
                                listView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      slideExpandableListAdapter.collapseLastOpen();
                                                  }
                                              }
                                );
                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                                DialogUtil.disimissProgressDialog();
                                if (errCode == 0) {
                                    CommonUtil.showToast(R.string.connect_fail);
                                } else {
                                    CommonUtil.showToast(msg);
                                }
                            }
                        });
                    } else if (SongListFragment.TYPE_COLLECT.equals(type)) {
                        RingService.unLoveRing(v.getContext(), s.id, new JsonHttpHandler<String>() {
                            @Override
                            public void onSuccess(String data) {
                                DialogUtil.disimissProgressDialog();
                                mp.pause();
                                CommonUtil.showToast("删除成功");
                                SongAdapter.this.data.remove(position);
                                SongAdapter.this.notifyDataSetChanged();
                                listView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      slideExpandableListAdapter.collapseLastOpen();
                                                  }
                                              }
                                );
                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                                DialogUtil.disimissProgressDialog();
                                if (errCode == 0) {
                                    CommonUtil.showToast(R.string.connect_fail);
                                } else {
                                    CommonUtil.showToast(msg);
                                }
                            }
                        });
                    } else if (SongListFragment.TYPE_CLIPS.equals(type)) {
                        mp.pause();
                        // For clips, ringUrl is used as a local file path; the result of delete()
                        // is ignored and the row is removed regardless.
                        File f = new File(s.ringUrl);
                        f.delete();
                        SongAdapter.this.data.remove(position);
                        SongAdapter.this.notifyDataSetChanged();
                        CommonUtil.showToast("删除成功");
                        listView.post(new Runnable() {
                                          @Override
                                          public void run() {
                                              slideExpandableListAdapter.collapseLastOpen();
                                          }
                                      }
                        );
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Only rows currently attached to the ListView are affected, both when disabling and when
     * re-enabling after 400 ms.
     */
    public void disabledListView() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i).findViewById(R.id.expandable_toggle_button);
            if (v != null) {
                v.setClickable(false);
            }
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View v = listView.getChildAt(i).findViewById(R.id.expandable_toggle_button);
                    if (v != null) {
                        v.setClickable(true);
                    }
                }
            }
        }, 400);
    }

    public SlideExpandableListAdapter getExpandableAdapter() {
        return slideExpandableListAdapter;
    }

    /**
     * On focus loss the progress timer stops and a playing song is paused. If its row is visible,
     * a preparing song hides its spinner and drops to STATE_NONE, while any other song saves its
     * position, shows the pause icon and becomes STATE_PAUSED. When the row is off screen, the
     * song's state is left as it was.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            progressTimerTask.cancel();
            if (playSong != null && mp != null) {
                if (mp.isStart()) {
                    mp.pause();

                    View v = listView.getChildAt(playSong.index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                    if (v != null) {
                        ImageView ivPlaye = ViewHelper.findById(v, R.id.ivPlay);
                        FrameLayout pbSong = ViewHelper.findById(v, R.id.pbSong);
                        if (playSong.state == Song.STATE_PREPARE) {
                            if (pbSong != null) {
                                pbSong.setVisibility(View.GONE);
                                playSong.state = Song.STATE_NONE;
                            }
                        } else {
                            if (ivPlaye != null) {
                                ivPlaye.setImageResource(R.drawable.ic_pause_music);
                            }
                            playSong.position = mp.getPosition();
                            playSong.state = Song.STATE_PAUSED;
                        }
                    }
                }
            }
        }
    }

    /**
     * Timer.cancel is final, and scheduling on the same Timer afterwards throws
     * IllegalStateException, so the adapter is not reusable after this call.
     */
    public void onDestroy() {
        if (mp != null) {
            mp.stop();
        }
        mTimer.cancel();
    }

    /**
     * Before each refresh, songs whose id matches an entry in myLoves get isLove set to true; the
     * flag is only ever set here, never cleared. The cost is data size times myLoves size.
     */
    @Override
    public void notifyDataSetChanged() {
        if (data != null && LoveSongListFragment.myLoves != null) {
            for (Song s : data) {
                for (Song s1 : LoveSongListFragment.myLoves) {
                    if (s.id.equals(s1.id)) {
                        s.isLove = true;
                        break;
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Runs on the Timer's background thread every 250 ms while scheduled.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Does nothing until a bar is assigned or while the player is not playing.
            if (progressBar != null && mp.isPlaying()) {
                int duration = mp.getDuration();
                if (duration > 0) {
                    // The multiplication happens before the division so integer math keeps
                    // precision; for example, max 100, position 15000 and duration 60000 give 25.
                    int progress = progressBar.getMax() * mp.getPosition() / duration;
                    // The bar only moves forward, so it never steps back to a lower value.
                    if (progress > progressBar.getProgress()) {
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }
}
