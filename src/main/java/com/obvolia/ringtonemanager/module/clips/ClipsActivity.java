/*
 * Screen for cutting a time range out of one song and using the result. onCreate reads the song
 * extra and calls setData, which waits for MusicCache to hold a local copy, fills the header and
 * loads the duration into ClipsFrameLayout. The play button's integer tag is the shared state read
 * by the click handlers and the start-handle touch listener: 0 means no song, 1 means ready or
 * paused, and 2 means playing. The save, share, ring and colour-ring buttons each choose a
 * callback. editorMusic cuts the range on a background thread, records the clip in preferences and
 * then runs that callback on the UI thread.
 */
package com.obvolia.ringtonemanager.module.clips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.handler.MusicPlayer;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.obvolia.ringtonemanager.widget.audioclips.ClipsFrameLayout;
import com.obvolia.ringtonemanager.widget.soundedit.MusicEditor;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClipsActivity extends BaseActivity {
    @Bind(R.id.toolbar)             Toolbar toolbar;
    @Bind(R.id.tvName)              TextView tvName;
    @Bind(R.id.clipsFrameLayout)    ClipsFrameLayout clipsFrameLayout;
    @Bind(R.id.tvDuration)          TextView tvDuration;
    @Bind(R.id.ivSong)              ImageView ivSong;
    @Bind(R.id.ivPlay)              ImageView ivPlay;

    /**
     * The song being clipped. onNewIntent replaces it. editorMusic either swaps it for an already
     * stored clip entry or rewrites its fields into the new clip's record, so later actions work
     * on the clip rather than the source.
     */
    private Song song;
    /**
     * Player instance obtained from MusicHandler.getInstance(), used both for preview playback and
     * for reading the duration.
     */
    private MusicPlayer mp;

    private AlertDialog ad;//正在准备歌曲提示框

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clips);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        ActionBar actionBar = getSupportActionBar();
        // The title is cleared only when an action bar exists, so the toolbar shows just the back
        // icon and the menu.
        if (actionBar != null) setTitle("");

        // Shown while the song downloads. setCancelable(false) leaves the cancel button as the
        // only way out, and that button closes the whole screen rather than just the dialog.
        ad = new AlertDialog.Builder(this).setMessage("正在准备歌曲,请稍候...").setNegativeButton
                ("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(
                    DialogInterface dialogInterface, int i) {
                finish();
            }
        }).setCancelable(false).create();

        mp = MusicHandler.getInstance();

        //播放按钮
        ivPlay.setTag(0);

        //选择的歌曲
        song = (Song) getIntent().getSerializableExtra("song");

        // Runs after the song extra is read. With a null song, setData does nothing and the tag
        // stays 0, so the play button opens the song picker.
        setData();
    }

    @Override public String getActivityName() {
        return "剪辑";
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen. A later
     * delivery to an existing instance is handled by onNewIntent.
     */
    public static void startActivity(Context context, Song song) {
        Intent it = new Intent(context, ClipsActivity.class);
        it.putExtra("song", song);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clips, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_my_works:
                MyClipsActivity.startActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tag drives the action. 0 opens the song picker. 1 starts playback inside the clip range
     * and sets the tag to 2. 2 pauses and sets the tag back to 1.
     */
    public void onPlayClick(final View view) {
        switch ((int) view.getTag()) {
            case 0://添加歌曲
                ClipsChangeActivity.startActivity(this);
                break;
            case 1://播放歌曲
                if (song != null && !TextUtils.isEmpty(song.songUrl)) {
                    // Progress is kept in seconds and the player takes milliseconds. With start
                    // 10, end 40 and progress 30, playback begins at 30000 ms. With progress 45,
                    // or 5, it falls back to the start, 10000 ms.
                    int position = clipsFrameLayout.getProgress() * 1000;
                    if (clipsFrameLayout.getProgress() < clipsFrameLayout.getStartClips() ||
                            clipsFrameLayout.getProgress() >= clipsFrameLayout.getEndClips())
                        position = clipsFrameLayout.getStartClips() * 1000;
                    mp.play(song.songUrl, position, true);
                    view.setTag(2);
                    ivPlay.setImageResource(R.drawable.ic_clips_pause);
                    // Polls every 250 ms while the tag is still 2. Once the tag changes, the check
                    // fails and the runnable is not posted again, so the loop ends by itself.
                    ivPlay.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (view.getTag().equals(2)) {
                                // Player position converted from milliseconds to whole seconds so
                                // it can be compared with the clip bounds.
                                int p = mp.getPosition() / 1000;
                                // Playback stops once it reaches the clip end or the window loses
                                // focus, so only the selected range is heard.
                                if (p >= clipsFrameLayout.getStartClips() &&
                                        p < clipsFrameLayout.getEndClips()&&hasWindowFocus()) {
                                    clipsFrameLayout.setProgress(p);
                                    ivPlay.postDelayed(this, 250);
                                } else {
                                    mp.pause();
                                    view.setTag(1);
                                    ivPlay.setImageResource(R.drawable.ic_clips_play);
                                }
                            }
                        }
                    }, 250);
                }
                break;
            case 2://暂停歌曲
                // Pausing here also stops the polling loop, since its next run finds the tag is no
                // longer 2.
                mp.pause();
                view.setTag(1);
                ivPlay.setImageResource(R.drawable.ic_clips_play);
                break;
        }
    }


    /**
     * A negative request code is used, so no result comes back to this activity. The chosen song
     * arrives through a new intent instead.
     */
    public void onChangeClick(View view) {
        Intent it = new Intent(this, ClipsChangeActivity.class);
        startActivityForResult(it, -1);
    }

    /**
     * Returns to the no-song state: tag 0 makes the play button open the picker and makes
     * onSetClick refuse. The song field, name text and slider are left as they are.
     */
    public void onDeleteClick(View view) {
        ivPlay.setTag(0);
        mp.pause();
        ivPlay.setImageResource(R.drawable.ic_clips_add);
        ivSong.setImageDrawable(null);
    }

    /**
     * With a song loaded, each of the four buttons puts its action key and the song name into the
     * analytics map and picks a completion callback. The clip is always cut before the callback
     * runs.
     */
    public void onSetClick(final View view) {
        if (ivPlay.getTag().equals(0)) CommonUtil.showToast("请添加需要剪辑的歌曲");
        else {
            Map<String, String> map = new HashMap<>();
            // Any other view id leaves this null. editorMusic still cuts and stores the clip, then
            // skips the callback.
            OnClipsCompleteCallback callback = null;
            switch (view.getId()) {
                case R.id.tvSave://保存
                    // song.name is read here, before editorMusic renames the song, so the
                    // analytics entry carries the name held at click time.
                    map.put("clips_save", song.name);
                    callback = new OnClipsCompleteCallback() {
                        @Override public void onComplete() {
                            CommonUtil.showToast("保存成功");
                        }
                    };
                    break;
                case R.id.tvShare://分享
                    map.put("clips_share", song.name);
                    callback = new OnClipsCompleteCallback() {
                        @Override public void onComplete() {
                            ShareDialogFragment.show(getSupportFragmentManager(), song);
                        }
                    };
                    break;
                case R.id.tvRing://铃声
                    map.put("clips_ring", song.name);
                    callback = new OnClipsCompleteCallback() {
                        @Override public void onComplete() {
                            SetSongDialogFragment.show(
                                    getSupportFragmentManager(), song);
                        }
                    };
                    break;
                case R.id.tvRbt://彩铃
                    map.put("clips_rbt", song.name);
                    callback = new OnClipsCompleteCallback() {
                        @Override public void onComplete() {
                            // Colour ring: after the user enters a phone number and verification
                            // code, the clip's song id and its start and end in seconds are sent
                            // to crbt/orderclip.do. The progress dialog is closed on both success
                            // and failure.
                            DialogUtil.obtainVcodeDialog(
                                    view, new DialogUtil.OnVcodeComfirClick() {
                                        @Override
                                        public void onClick(String phone, String vcode) {
                                            DialogUtil.showProgressDialog(
                                                    view.getContext(), true, "请稍候...");
                                            RequestParams rp = new RequestParams();
                                            rp.add("phone", phone);
                                            rp.add("vcode", vcode);
                                            // By this point editorMusic may have swapped song for
                                            // a stored clip entry, so the id comes from that
                                            // entry.
                                            rp.add("songId", song.id);
                                            rp.add("begin", clipsFrameLayout
                                                    .getStartClips() + "");
                                            rp.add("end", clipsFrameLayout.getEndClips() + "");
                                            MHttp.get("crbt/orderclip.do", rp,
                                                    new JsonHttpHandler<String>() {
                                                        @Override
                                                        public void onSuccess(String data) {
                                                            DialogUtil.disimissProgressDialog();
                                                            new AlertDialog.Builder(ClipsActivity.this)
                                                                    .setMessage(
                                                                            "已向移动运营商提交您的彩铃《" +
                                                                            song.name +
                                                                            "》申请" + "，预计2小时后生效（" +
                                                                            "部分省份生效时间可能有所延迟，请" +
                                                                            "稍安勿躁哦）")
                                                                    .setPositiveButton(
                                                                            "知道啦", null)
                                                                    .setNegativeButton(
                                                                            "管理彩铃",
                                                                            new DialogInterface
                                                                                    .OnClickListener() {
                                                                                @Override
                                                                                public void onClick(
                                                                                        DialogInterface dialogInterface,
                                                                                        int i) {
                                                                                    ChangeMyRingActivity
                                                                                            .startActivity(
                                                                                            ClipsActivity.this,
                                                                                            "我的彩铃");
                                                                                }
                                                                            }).show();
                                                        }

                                                        @Override
                                                        public void onFailure(int errCode, String msg) {
                                                            DialogUtil.disimissProgressDialog();

                                                            // Code 0 is shown as a connection failure. 100000306
                                                            // is answered with the monthly-service prompt, which
                                                            // can open OpenVipActivity. Every other code shows
                                                            // the server's message.
                                                            if (errCode == 0)
                                                                CommonUtil.showToast(R
                                                                        .string.connect_fail);
                                                            else if (errCode == 100000306) new
                                                                    AlertDialog.Builder(ClipsActivity.this)
                                                                    .setMessage(
                                                                            "尊敬的用户" + ":\n\n" +
                                                                            "您好, 您尚未开通包月服务, 开通彩铃包月服务就可以设置自己的剪辑的彩铃, " +
                                                                            "并且为您提供更优质的服务, 您要开通吗?")
                                                                    .setPositiveButton(
                                                                            "确认开通", new
                                                                                    DialogInterface
                                                                                            .OnClickListener() {
                                                                                @Override
                                                                                public void onClick(
                                                                                        DialogInterface dialogInterface,
                                                                                        int i) {
                                                                                    OpenVipActivity.startActivity(
                                                                                            ClipsActivity.this);
                                                                                }
                                                                            }).show();
                                                            else CommonUtil.showToast(msg);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    };
                    break;
            }
            //在友盟统计点击按钮
            editorMusic(callback);
            // Logged right after editorMusic starts. It does not wait for the background cut to
            // finish.
            MobclickAgent.onEvent(this, "count_clips_set_click", map);
        }
    }

    /**
     * Three outcomes. No song means nothing happens. An empty URL shows an error toast. Otherwise
     * the song is either loaded from cache into the views or downloaded first.
     */
    private void setData() {
        if (song != null) {
            if (TextUtils.isEmpty(song.songUrl)) CommonUtil.showToast("歌曲地址获取失败");
            else {
                File file = MusicCache.getInstance().getCacheFile(song.songUrl);
                // Not cached yet: the blocking dialog is shown while MusicCache downloads. On
                // success the dialog closes and setData runs again, this time taking the cached
                // branch. On failure only a toast appears and the dialog stays up until it is
                // cancelled.
                if (file == null) {
                    ad.setTitle(song.name);
                    ad.show();
                    MusicCache.getInstance().cacheFile(song.songUrl, new MusicCache
                            .CacheFileCompleteCallback() {
                        @Override public void onComplete(boolean isSuccess) {
                            if (isSuccess) {
                                ad.dismiss();
                                setData();
                            } else CommonUtil.showToast(R.string.connect_fail);
                        }
                    });
                } else {
                    // The song name plus two spaces, followed by the singer name styled with
                    // SingerName, all in one TextView.
                    tvName.setText(song.name + "  ");
                    Spannable s = new SpannableString(song.singerName);
                    s.setSpan(new TextAppearanceSpan(this, R.style.SingerName), 0, s.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    tvName.append(s);

                    ImageLoader.getInstance().displayImage(song.albumPic, ivSong);

                    // Tag 1 marks the song as ready, so the next tap on the play button starts
                    // playback.
                    ivPlay.setTag(1);
                    ivPlay.setImageResource(R.drawable.ic_clips_play);

                    // The duration is delivered in milliseconds and truncated to seconds. For
                    // example, 215400 ms becomes a maximum of 215 s. The progress is then moved to
                    // the clip start.
                    clipsFrameLayout.post(new Runnable() {
                        @Override public void run() {
                            mp.getDuration(song.songUrl, new MusicPlayer.DurationCallback() {
                                @Override public void getDuration(long _dur) {
                                    int dur = (int) (_dur / 1000);
                                    clipsFrameLayout.setMaxProgress(dur);
                                    tvDuration.setText(CommonUtil.getFormatTime(dur));
                                    clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                                }
                            });
                        }
                    });
                    // Releasing the start handle pauses any playback, sets the tag to 1 and moves
                    // the progress to the new start. Returning false lets the frame layout keep
                    // handling the touch itself.
                    clipsFrameLayout.setStartClipsTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    if (!ivPlay.getTag().equals(0)) {
                                        mp.pause();
                                        ivPlay.setTag(1);
                                        ivPlay.setImageResource(R.drawable.ic_clips_play);
                                        clipsFrameLayout
                                                .setProgress(clipsFrameLayout.getStartClips());
                                    }
                                    break;

                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the current song and reloads the views. This is how a song picked from
        // ClipsChangeActivity reaches this screen.
        this.song = (Song) intent.getSerializableExtra("song");
        setData();
    }

    /**
     * Run on the UI thread after editorMusic finishes, whether or not a new clip file was written.
     */
    interface OnClipsCompleteCallback {
        void onComplete();
    }

    //调用MusicEditor剪切歌曲
    public void editorMusic(final OnClipsCompleteCallback callback) {
        // The dialog cannot be cancelled, and it stays up until onPostExecute. This keeps the user
        // from starting a second cut while one is running.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在剪辑,请稍候...");
        pd.setCancelable(false);
        pd.show();
        // The bounds are read on the UI thread before the background work starts. All three values
        // are in seconds.
        final int startTime = clipsFrameLayout.getStartClips();
        final int endTime = clipsFrameLayout.getEndClips();
        final int allTime = clipsFrameLayout.getMaxProgress();
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... para) {
                // If the cache holds no copy, nothing is cut or stored. The callback still runs
                // afterwards.
                File file = MusicCache.getInstance().getCacheFile(song.songUrl);

                if (file != null) {
                    // Clip records are stored as a JSON list under clips_song. When nothing is
                    // stored yet, an empty list is used.
                    List<Song> clipsSong = PreferenceUtil.getObject(App.context, "clips_song",
                            new TypeToken<List<Song>>() {}.getType());
                    if (clipsSong == null) {
                        clipsSong = new ArrayList<>();
                    }

                    // A stored clip with the same source URL, start and end counts as a duplicate.
                    // That entry replaces song, and no new file is written or stored.
                    for (Song clipsSongItem : clipsSong) {
                        if (clipsSongItem.songUrl
                                .equals(song.songUrl) && clipsSongItem.startTime ==
                                                         startTime && clipsSongItem.endTime ==
                                                                      endTime) {
                            song = clipsSongItem;
                            return null;
                        }
                    }

                    // Output type follows the source: any URL containing .wav, in any case, yields
                    // .wav, and everything else yields .mp3.
                    String extension = song.songUrl.toLowerCase().contains(".wav") ? ".wav" : ".mp3";

                    //生成铃声文件
                    String songName = song.name.matches("^_\\d+_\\d+_.+") ?
                                      song.name.replaceFirst("_\\d+_\\d+_", "") : song.name;
                    // For a range of 10 to 40 on a song named Rain, the name becomes _10_40_Rain.
                    // A song already named _5_20_Rain first loses its prefix, so prefixes never
                    // stack and the result is still _10_40_Rain.
                    String name = "_" + startTime + "_" + endTime + "_" + songName;

                    // The file name adds the extension, for example _10_40_Rain.mp3, inside
                    // AppConfig.getMusicDir(). A cut with the same name overwrites the earlier
                    // file.
                    File clipfile = new File(AppConfig.getMusicDir(), name + extension);

                    // Writes the range from start to end seconds of the cached source into
                    // clipfile. The full length in seconds is passed along with the bounds.
                    MusicEditor.editorMusic(file, clipfile, startTime, endTime, allTime);

                    try {
                        // The activity's song object is rewritten in place into the clip record.
                        // Its ringUrl now points to the new file, while songUrl still names the
                        // source, which the duplicate check depends on.
                        song.name = name;
                        song.state = 0;
                        song.startTime = startTime;
                        song.endTime = endTime;
                        song.ringUrl = clipfile.getAbsolutePath();
                        song.type = "1";
                        song.songType = "normal";

                        // New clips go to the front of the list, so the stored list runs newest
                        // first.
                        clipsSong.add(0, song);
                        PreferenceUtil.putObject(App.context, "clips_song", clipsSong);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread after doInBackground returns, including the early return
                // for a duplicate clip.
                pd.dismiss();
                if (callback != null) callback.onComplete();
            }
        }.execute();

    }



}
