/*
 * Runs a song search screen in one of two modes, chosen by the "type" extra. In text mode the
 * search box asks the server for suggestions on each edit, and a search sends the box text to the
 * song list fragment shown beneath it. In any other mode a pulsing icon and spinning rings appear,
 * a speech recognizer starts after 300 ms, its words are joined into keyword, and a six-second
 * countdown stops listening. A non-empty keyword then loads the same fragment into the voice
 * layout, while an empty one or a recognizer error closes the screen.
 */
package com.obvolia.ringtonemanager.module.search;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Singer;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.event.WindowFocusChangedMsg;
import com.obvolia.ringtonemanager.handler.VoiceHandler;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.SongListFragment;
import com.obvolia.ringtonemanager.server.RingService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.widget.AutoCompleteEditView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索歌曲
 */
public class SearchActivity extends BaseActivity {
    /**
     * Set by the generated binder's bind and set back to null by its unbind.
     */
    @Bind(R.id.etSearch)
    AutoCompleteEditView etSearch;
    @Bind(R.id.flDiscern)
    FrameLayout flDiscern;
    @Bind(R.id.flSongContent)
    FrameLayout flSongContent;
    @Bind(R.id.llSearch)
    LinearLayout llSearch;
    @Bind(R.id.ivDiscern)
    ImageView ivDiscern;
    @Bind(R.id.tvTime)
    TextView tvTime;
    /**
     * Text of the current search. Typing mode copies the box into it. Voice mode starts from this
     * empty value and appends every recognized word, so it must not be reset while listening.
     */
    private String keyword = "";
    /**
     * Built on the first startDiscernAnimatior call and reused after that. It is null until then,
     * which stopDiscernAnimatior checks for.
     */
    private AnimatorSet asDiscern;
    /**
     * Pulses the voice icon. It stays null in text mode, hence the null check in onDestroy.
     */
    private ObjectAnimator oaA;

    /**
     * One fragment instance serves both modes. Text mode attaches it to flSongContent at once;
     * voice mode attaches it to flSongContentDiscern only after speech yields a keyword.
     */
    private SongListFragment songListFragment;
    private SpeechRecognizer sr;
    private VoiceHandler voiceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 5.0 and later the layout is drawn under a transparent status bar in place of
        // the translucent bars. Older versions keep the theme's window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_search);

        // Created before the mode is chosen, because the voice-mode callbacks also load their
        // results into it.
        songListFragment = SongListFragment.newInstance(SongListFragment.TYPE_NONE, getString(R.string.love_color));
        songListFragment.setRefresh(false);

        // Only the exact string "text" selects typing mode. A missing extra or any other value
        // opens voice mode.
        String type = getIntent().getStringExtra("type");
        if ("text".equals(type)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flSongContent, songListFragment).commit();

            // A singer passed by the first startActivity overload fills the box with its name and,
            // 200 ms later through etSearch's message queue, runs the search by the same path as a
            // tap on the search button, with a null view.
            final Singer s = (Singer) getIntent().getSerializableExtra("singer");
            if (s != null) {
                etSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearch.setText(s.singerName);
                        onSearchClick(null);
                    }
                }, 200);
            }

            // Picking a suggestion searches at once. onSearchClick reads whatever the box holds at
            // that moment, not itemText.
            etSearch.setItemSelectedListener(new AutoCompleteEditView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String itemText, int position) {
                    onSearchClick(null);
                }
            });

            etSearch.setTextChangeAfterListener(new AutoCompleteEditView.TextChangeAfterListener() {
                @Override
                public void afterTextChanged(String editText) {
                    // Every text change requests page 1 of matching songs and turns their names
                    // into the suggestion list.
                    RingService.searchSongKeyword(editText, 1, new JsonHttpHandler<PageMsg<Song>>(true) {
                        @Override
                        public void onSuccess(PageMsg<Song> data) {
                            if (data != null && data.items != null) {
                                List<String> list = new ArrayList<>();
                                // Names are deduplicated in first-seen order: songs named A, B, A
                                // give the suggestions A, B.
                                for (Song song : data.items) {
                                    if (!list.contains(song.name)) list.add(song.name);
                                }
                                etSearch.setData(list);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // A failed request empties the suggestions rather than leaving those
                            // of an earlier text.
                            etSearch.setData(new ArrayList<String>());
                        }
                    });

                }
            });
        } else {
            // Voice mode hides the search bar and shows the listening panel in its place.
            llSearch.setVisibility(View.GONE);
            flDiscern.setVisibility(View.VISIBLE);
            voiceHandler = VoiceHandler.getInstance();

            // Fades the icon from full to 30% opacity over 2 s and back, so one full pulse takes 4
            // s. It repeats until onDestroy cancels it.
            oaA = ObjectAnimator.ofFloat(ivDiscern, "alpha", new float[]{1, 0.3f}).setDuration(2000);
            oaA.setInterpolator(new AccelerateDecelerateInterpolator());
            oaA.setRepeatCount(ValueAnimator.INFINITE);
            oaA.setRepeatMode(ValueAnimator.REVERSE);
            oaA.start();
            // The recognizer and the countdown start 300 ms after onCreate, unless the screen has
            // closed by then. Until then sr is null.
            ivDiscern.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    startDiscernAnimatior();
                    // Language and accent are set before startListening so that this session uses
                    // them.
                    sr = SpeechRecognizer.createRecognizer(getBaseContext(), null);
                    sr.setParameter("domain", "iat");
                    sr.setParameter("language", "zh_cn");
                    sr.setParameter("accent", "mandarin");
                    sr.startListening(new RecognizerListener() {
                        // The recognizer ends the speech before it sends its last result, so the
                        // search waits for that result: onResult calls onEndOfSpeech again then.
                        private boolean isLastResult;

                        @Override
                        public void onVolumeChanged(int volume, byte[] bytes) {

                        }

                        @Override
                        public void onBeginOfSpeech() {
                            LogUtil.w("~~~~~~~onBeginOfSpeech ");
                        }

                        @Override
                        public void onEndOfSpeech() {
                            // 语音结束
                            LogUtil.w("~~~~~~~~onEndOfSpeech " + keyword);
                            if (!isLastResult) return;
                            // Trimming before the empty test means speech that yielded only spaces
                            // counts as nothing heard and closes the screen.
                            keyword = keyword.trim();
                            if (TextUtils.isEmpty(keyword)) {
                                finish();
                            } else {
                                // The keyword is URL-encoded before it reaches the fragment, so
                                // "love song" is sent as "love%20song".
                                songListFragment.setObtainDataParams("song/search", Uri.encode(keyword));
                                songListFragment.setOnObtainDataListener(new SongListFragment.ObtainDataListener() {
                                    @Override
                                    public void onObtainData(SwipeRefreshLayout swipeRefreshLayout) {

                                    }

                                    @Override
                                    public void onObtainDataEnd(boolean isSuccess) {
                                        DialogUtil.disimissProgressDialog();
                                    }
                                });
                                // executePendingTransactions makes the commit run now. The
                                // fragment is then attached before obtainData runs, and getContext
                                // returns the host for the progress dialog instead of null.
                                getSupportFragmentManager().beginTransaction().replace(R.id.flSongContentDiscern, songListFragment)
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                                getSupportFragmentManager().executePendingTransactions();
                                songListFragment.obtainData(true);
                                // The dialog opened here is closed by onObtainDataEnd whether the
                                // load succeeded or not.
                                DialogUtil.showProgressDialog(songListFragment.getContext(), true);

                                // Analytics record a successful recognition only when a non-empty
                                // keyword was searched.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("search_discern", "success");
                                MobclickAgent.onEvent(SearchActivity.this, "count_search_song", map);
                            }
                        }

                        @Override
                        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                            LogUtil.w("~~~~~~~~onResult " + recognizerResult.getResultString());
                            try {
                                // Each result holds a ws array of word slots, each slot with a cw
                                // array of candidates, and every candidate's w is appended to
                                // keyword. For ws = [{cw:[{w:"love"}]},{cw:[{w:" song"}]}],
                                // keyword grows by "love song". Later results keep appending to
                                // the same string.
                                JSONArray ja = new JSONObject(recognizerResult.getResultString()).getJSONArray("ws");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONArray ja1 = ja.getJSONObject(i).getJSONArray("cw");
                                    for (int j = 0; j < ja1.length(); j++) {
                                        keyword += ja1.getJSONObject(j).getString("w");
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed result is only logged. Words appended before the
                                // failing entry stay in keyword, and later results still append.
                                e.printStackTrace();
                            }
                            // Recording isLast before the call lets onEndOfSpeech pass its guard
                            // only for this final result.
                            isLastResult = isLast;
                            if (isLast) onEndOfSpeech();
                        }

                        @Override
                        public void onError(SpeechError speechError) {
                            // 语音错误
                            LogUtil.w("~~~~~~~~onError ");
                            // Any recognizer error shows a retry toast, closes the screen and
                            // records a failed recognition.
                            CommonUtil.showToast("没有听到声音,再来一次吧");
                            finish();

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("search_discern", "failure");
                            MobclickAgent.onEvent(SearchActivity.this, "count_search_song", map);
                        }

                        @Override
                        public void onEvent(int eventType, int arg1, int arg2, Bundle extras) {
                            LogUtil.w("~~~~~~~~onEvent ");
                        }
                    });
                    // 倒计时结束后停止听写
                    ivDiscern.post(new Runnable() {

                        // Shows 6, 5, … 0, one per second. stopListening is therefore called about
                        // 6 s after the first tick. It ends when the screen closes.
                        int totalTime = 6;

                        @Override
                        public void run() {
                            // Once the screen is finishing, the tick neither updates the label nor
                            // reposts, which ends the loop.
                            if (isFinishing()) return;
                            tvTime.setText(totalTime + "");
                            // At zero the keyword is trimmed and listening stops. An empty keyword
                            // closes the screen here; a non-empty one is left for onEndOfSpeech to
                            // search.
                            if (totalTime == 0) {
                                LogUtil.w("~~~~~~~~~~~stopListening");
                                keyword = keyword.trim();
                                sr.stopListening();
                                if (TextUtils.isEmpty(keyword)) finish();
                            } else {
                                totalTime--;
                                ivDiscern.postDelayed(this, 1000);
                            }
                        }
                    });
                }
            }, 300);
        }
    }

    @Override
    public String getActivityName() {
        return "搜索歌曲";
    }

    /**
     * Opens typing mode and searches the singer's name on arrival.
     */
    public static void startActivity(Context c, Singer s) {
        Intent it = new Intent(c, SearchActivity.class);
        it.putExtra("singer", s);
        it.putExtra("type", "text");
        c.startActivity(it);
    }

    /**
     * Passing "text" opens typing mode with no preset search. Any other type, or null, opens voice
     * mode.
     */
    public static void startActivity(Context c, String type) {
        Intent it = new Intent(c, SearchActivity.class);
        it.putExtra("type", type);
        c.startActivity(it);
    }

    @OnClick(R.id.ivClear)
    public void onClearClick(View view) {
        etSearch.setText("");
    }

    /**
     * The view argument is unused, so code also calls this with null. Empty text does nothing: no
     * dialog, no request and no history entry. Whitespace-only text is not empty and is searched
     * as it is.
     */
    @OnClick(R.id.tvSearch)
    public void onSearchClick(View view) {
        String text = etSearch.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            CommonUtil.hideInput(this);
            etSearch.dismiss();

            // The progress dialog shown here is closed by the listener's onObtainDataEnd, and that
            // listener is replaced on each search.
            DialogUtil.showProgressDialog(this, true);
            keyword = text;
            songListFragment.setObtainDataParams("song/search", Uri.encode(keyword));
            songListFragment.setOnObtainDataListener(new SongListFragment.ObtainDataListener() {
                @Override
                public void onObtainData(SwipeRefreshLayout swipeRefreshLayout) {

                }

                @Override
                public void onObtainDataEnd(boolean isSuccess) {
                    DialogUtil.disimissProgressDialog();
                }
            });
            songListFragment.obtainData(true);

            // Text goes into the box's history only once it has been searched, after the request
            // has started.
            etSearch.setHistory(text);

            Map<String, String> map = new HashMap<String, String>();
            map.put("search_text", text);
            MobclickAgent.onEvent(this, "count_search_song", map);
        }
    }

    @OnClick(R.id.ivCloseDiscern)
    public void onCloseDiscernClick(View view) {
        // sr is still null if the close button is tapped within the first 300 ms. The delayed
        // runnable then sees isFinishing and never creates it.
        if (sr != null) sr.cancel();
        stopDiscernAnimatior();
        finish();
    }

    /**
     * Later calls restart the existing set instead of building new animators.
     */
    private void startDiscernAnimatior() {
        if (asDiscern != null) asDiscern.start();
        else {
            // Spins children 0 to 5 of flDiscern as separate rings. Their periods differ (5, 3.5,
            // 4, 2, 3 and 4 s), and children 0 and 2 turn the opposite way, so the rings drift
            // against each other.
            ObjectAnimator oaR0 = ObjectAnimator.ofFloat(flDiscern.getChildAt(0), "rotation", new float[]{0, -360}).setDuration(5000);
            oaR0.setRepeatCount(ValueAnimator.INFINITE);
            // RESTART snaps each ring back to 0°. That looks the same as
            // 360°, so the loop shows no jump.
            oaR0.setRepeatMode(ValueAnimator.RESTART);
            oaR0.setInterpolator(new LinearInterpolator());
            ObjectAnimator oaR1 = ObjectAnimator.ofFloat(flDiscern.getChildAt(1), "rotation", new float[]{0, 360}).setDuration(3500);
            oaR1.setRepeatCount(ValueAnimator.INFINITE);
            oaR1.setRepeatMode(ValueAnimator.RESTART);
            oaR1.setInterpolator(new LinearInterpolator());
            ObjectAnimator oaR2 = ObjectAnimator.ofFloat(flDiscern.getChildAt(2), "rotation", new float[]{0, -360}).setDuration(4000);
            oaR2.setRepeatCount(ValueAnimator.INFINITE);
            oaR2.setRepeatMode(ValueAnimator.RESTART);
            oaR2.setInterpolator(new LinearInterpolator());
            ObjectAnimator oaR3 = ObjectAnimator.ofFloat(flDiscern.getChildAt(3), "rotation", new float[]{0, 360}).setDuration(2000);
            oaR3.setRepeatCount(ValueAnimator.INFINITE);
            oaR3.setRepeatMode(ValueAnimator.RESTART);
            oaR3.setInterpolator(new LinearInterpolator());
            ObjectAnimator oaR4 = ObjectAnimator.ofFloat(flDiscern.getChildAt(4), "rotation", new float[]{0, 360}).setDuration(3000);
            oaR4.setRepeatCount(ValueAnimator.INFINITE);
            oaR4.setRepeatMode(ValueAnimator.RESTART);
            oaR4.setInterpolator(new LinearInterpolator());
            ObjectAnimator oaR5 = ObjectAnimator.ofFloat(flDiscern.getChildAt(5), "rotation", new float[]{0, 360}).setDuration(4000);
            oaR5.setRepeatCount(ValueAnimator.INFINITE);
            oaR5.setRepeatMode(ValueAnimator.RESTART);
            oaR5.setInterpolator(new LinearInterpolator());
            asDiscern = new AnimatorSet();
            asDiscern.playTogether(oaR0, oaR1, oaR2, oaR3, oaR4, oaR5);
            asDiscern.start();
        }
    }

    private void stopDiscernAnimatior() {
        // Does nothing when the set has never been built.
        if (asDiscern != null) asDiscern.end();
    }

    @OnClick(R.id.ivBack)
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Every close, including the recognizer callbacks' own finish calls, uses the fade animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards each focus change to the event bus inherited from BaseActivity.
        eventBus.post(new WindowFocusChangedMsg(hasFocus));
    }

    /**
     * However the screen closed, the recognizer is released and the endless animators stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sr != null) sr.destroy();
        if (oaA != null) oaA.cancel();
        stopDiscernAnimatior();
    }
}
