/*
 * Shares songs through ShareSDK as text, image or music posts. Each song-based method records an
 * OP_SHARE event, obtains the named platform with a listener bound to the caller's Handler, fills
 * ShareParams and calls share. The picture comes from albumPic when it starts with "http",
 * otherwise from a local file named after the song token in RingtoneFileManager.IMAGE_DIR. Share
 * outcomes reach the user as info messages posted through that Handler.
 */
package com.obvolia.sdk;

import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.util.HashMap;

public class ShareSDKWrapper {
	
	/**
	 * Reports share results to the user as info messages; a cancellation produces nothing.
	 */
	public static class ShareSDKActionListener implements PlatformActionListener {
		
		private Handler mHandler = null;
		
		public ShareSDKActionListener(Handler handler) {
			this.mHandler = handler;
		}
		
		@Override
		public void onCancel(Platform plat, int action) {
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			
			// Success on WechatMoments shows no done message; every other platform shows one.
			if (!plat.getName().equals("WechatMoments")) {
				final String info = Utils.getString(R.string.share_done);
				showInfo(info);
			}
		}

		/**
		 * Posting makes Utils.showInfo run on the handler's thread rather than on the thread that
		 * delivered the callback.
		 */
		private void showInfo(final String info) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Utils.showInfo(info);	
				}
			});
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			final String info = Utils.getString(R.string.share_failed);
			showInfo(info);
		}
		
	}

	/**
	 * Returns null when ShareSDK knows no platform by that name; otherwise attaches a new listener
	 * tied to the given handler before returning it.
	 */
	public static Platform getSharePlatform(Context context, Handler handler, String platName) {
		Platform platform = ShareSDK.getPlatform(context, platName);
		if (null == platform) {
			return null;
		}
		
		platform.setPlatformActionListener(new ShareSDKActionListener(handler));
		
		return platform;
	}
	
	public static void shareText(Platform platform, String text) {
		ShareParams sp = new ShareParams();
		sp.setText(text);
		sp.setShareType(Platform.SHARE_TEXT);
		platform.share(sp);
	}
	
	public static void shareImage(Platform platform, String text, String imagePath, String organization, String url) {
		
	}
	
	public static void shareText(Context context, Handler handler, String platName, SongData songData) {
		Utils.recordEvent(SystemConfiguration.OP_SHARE);
		Platform platform = getSharePlatform(context, handler, platName);
		
		ShareParams sp = new ShareParams();
		
		sp.setTitle("Sharing Title");
		sp.setText("Sharing Text");
		sp.setShareType(Platform.SHARE_TEXT);
		
		platform.share(sp);
	}
	
	public static void shareImage(Context context, Handler handler, String platName, SongData songData) {
		Utils.recordEvent(SystemConfiguration.OP_SHARE);
		Platform platform = getSharePlatform(context, handler, platName);
		ShareParams sp = new ShareParams();
		
		String path = songData.albumPic;
		// Example: token "abc" with a non-http albumPic shares the file IMAGE_DIR + "/abc.jpg".
		if (path.startsWith("http")) {
			sp.setImageUrl(path);
		} else {
			path = RingtoneFileManager.IMAGE_DIR + "/" + songData.token + ".jpg";
			sp.setImagePath(path);
		}
		sp.setTitle("Sharing Title");
		sp.setTitleUrl("http://www.company.example");
		sp.setText("Sharing Text");
		sp.setShareType(Platform.SHARE_IMAGE);
		
		platform.share(sp);
	}
	
	/**
	 * Always targets Sina Weibo, as an image share carrying the song text.
	 */
	public static void shareWeibo(Context context, Handler handler, SongData songData) {
		Utils.recordEvent(SystemConfiguration.OP_SHARE);
		Platform platform = getSharePlatform(context, handler, SinaWeibo.NAME);
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		
		String path = songData.albumPic;
		if (path.startsWith("http")) {
			sp.setImageUrl(path);
		} else {
			path = RingtoneFileManager.IMAGE_DIR + "/" + songData.token + ".jpg";
			sp.setImagePath(path);
		}
		// The song name is placed between curly quotes inside a fixed message that ends with the
		// download address.
		String text = "我正在试听铃声版\u201c" + songData.name + "\u201d，一起来天天铃音挑选你最钟意的铃声吧！下载地址：http://www.tunes.example";
		sp.setText(text);
		
		platform.share(sp);
	}
	
	public static void shareMusic(Context context, Handler handler, String platName, SongData songData) {
		Utils.recordEvent(SystemConfiguration.OP_SHARE);
		
		Platform platform = getSharePlatform(context, handler, platName);
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_MUSIC);
		String url = songData.url;
		// A song url not starting with "http" is replaced by the address Utils.getSongUrl builds
		// from the token.
		if (!url.startsWith("http")) {
			url = Utils.getSongUrl(songData.token);
		}
		sp.setMusicUrl(url);
		
		String path = songData.albumPic;
		if (path.startsWith("http")) {
			sp.setImageUrl(path);
		} else {
			path = RingtoneFileManager.IMAGE_DIR + "/" + songData.token + ".jpg";
			sp.setImagePath(path);
		}
		sp.setTitle("分享铃音");
		// WechatMoments takes the link through setUrl; other platforms get it as the title link.
		if (platName.equals("WechatMoments")) {
			sp.setUrl("http://www.tunes.example");
		} else {
			sp.setTitleUrl("http://www.tunes.example");
		}
		String text = "我正在试听铃声版\u201c" + songData.name + "\u201d，一起来天天铃音挑选你最钟意的铃声吧！下载地址：http://www.tunes.example";
		sp.setText(text);
		
		platform.share(sp);
	}
}
