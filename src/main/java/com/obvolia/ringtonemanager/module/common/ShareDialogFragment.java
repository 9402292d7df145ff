/*
 * A full-screen blurred dialog whose buttons choose a platform. share() picks what to send: a song
 * passed as an argument, else a programa passed as an argument, else, with no arguments, the song
 * SongAdapter is playing, else an invitation to the app. After any share, or a cancel, the blur is
 * removed and the dialog dismissed.
 */
package com.obvolia.ringtonemanager.module.common;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.sdk.ShareSDKWrapper;

/**
 * Share dialog: shares a song, a programa or the app through ShareSDKWrapper.
 */
public class ShareDialogFragment extends BaseBlurDialogFragment {
    /**
     * Passed as a platform name in the same way as SinaWeibo.NAME and QQ.NAME.
     */
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String APP_URL = "http://www.tunes.example";

    /**
     * Bound to the looper of the thread that constructs the fragment; each share hands it to
     * ShareSDKWrapper.
     */
    private Handler handler = new Handler();
    private Song song;
    private Programa programa;

    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    /**
     * Shares SongAdapter.playSong, or the app when no song is playing.
     */
    public static void show(FragmentManager fm) {
        newInstance().show(fm, ShareDialogFragment.class.getSimpleName());
    }

    public static void show(FragmentManager fm, Song song) {
        // Arguments are restored when the fragment is re-created, unlike plain fields.
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        ShareDialogFragment dialogFragment = newInstance();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, ShareDialogFragment.class.getSimpleName());
    }

    public static void show(FragmentManager fm, Programa programa) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("programa", programa);
        ShareDialogFragment dialogFragment = newInstance();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, ShareDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_share, null);
        dialog.setContentView(view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With arguments, only one of the two keys is set and the other reads back null.
            // SongAdapter.playSong is then not consulted, so a programa share falls through to the
            // programa branch.
            song = (Song) arguments.getSerializable("song");
            programa = (Programa) arguments.getSerializable("programa");
        } else {
            // Read once when the dialog is built; a song started later is not picked up.
            song = SongAdapter.playSong;
        }

        // A tap on the root view outside the buttons closes the dialog. The blur is removed first,
        // whatever handOn says.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBlurView();
                dismiss();
            }
        });
        ViewHelper.findById(view, R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBlurView();
                dismiss();
            }
        });
        ViewHelper.findById(view, R.id.tvWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SinaWeibo.NAME);
            }
        });
        ViewHelper.findById(view, R.id.tvWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(WECHAT_MOMENTS);
            }
        });
        ViewHelper.findById(view, R.id.tvQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(QQ.NAME);
            }
        });
        return dialog;
    }

    /**
     * A song with a web address and picture goes as music (as a picture with text on Weibo);
     * anything else goes as text.
     */
    private void share(String platName) {
        if (song != null) {
            RingJsInterface.SongData songData = new RingJsInterface.SongData();
            songData.token = nonNull(song.id);
            // Strips one leading "_digits_digits_" prefix: "_12_345_Song" becomes "Song", and a
            // name without it is unchanged.
            songData.name = song.name == null ? "" : song.name.replaceFirst("^_\\d+_\\d+_", "");
            songData.singer = nonNull(song.singerName);
            // A web ringUrl wins. A local ringUrl, such as a clip path, falls back to songUrl,
            // which may itself not be a web link.
            songData.url = isWebUrl(song.ringUrl) ? song.ringUrl : nonNull(song.songUrl);
            songData.albumPic = nonNull(song.albumPic);
            // Both the link and the picture must start with "http" for the rich share; otherwise
            // the song goes as text.
            if (isWebUrl(songData.url) && isWebUrl(songData.albumPic)) {
                if (SinaWeibo.NAME.equals(platName)) {
                    ShareSDKWrapper.shareWeibo(getActivity(), handler, songData);
                } else {
                    ShareSDKWrapper.shareMusic(getActivity(), handler, platName, songData);
                }
            } else {
                // Example: name "A", singer "B", local url gives 推荐铃声《A》 - B, with no link
                // appended.
                String text = "推荐铃声《" + songData.name + "》";
                if (!TextUtils.isEmpty(songData.singer)) {
                    text += " - " + songData.singer;
                }
                if (isWebUrl(songData.url)) {
                    text += " " + songData.url;
                }
                shareText(platName, text);
            }
        } else if (programa != null) {
            String text = "推荐铃声专题《" + programa.name + "》";
            if (!TextUtils.isEmpty(programa.desc)) {
                text += " " + programa.desc;
            }
            shareText(platName, text);
        } else {
            shareText(platName, "一起来挑选你最钟意的铃声吧！下载地址：" + APP_URL);
        }
        // Runs on every branch; the share result is not awaited here.
        removeBlurView();
        dismiss();
    }

    private void shareText(String platName, String text) {
        // The platform object is looked up by name for each text share.
        ShareSDKWrapper.shareText(ShareSDKWrapper.getSharePlatform(getActivity(), handler, platName), text);
    }

    private static boolean isWebUrl(String url) {
        // A plain prefix test, so both http and https links pass.
        return url != null && url.startsWith("http");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
