/*
 * Posts song-related requests through MHttp: favourites, keyword and voiceprint search, hot
 * singers and songs, and play reports. The favourite operations first ask for a phone through
 * DialogUtil.obtainPhone and post only from its confirm callback. The other requests are posted at
 * once.
 */
package com.obvolia.ringtonemanager.server;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class RingService {
	public static void collectRing(final View v, final String songId, final JsonHttpHandler<?> httpCallBack) {
		DialogUtil.obtainPhone(v.getContext(), new DialogUtil.OnComfirClick() {
			@Override
			public void onClick(String phone) {
				MHttp.post("song/love/" + phone + "/" + songId + ".do", null, httpCallBack);
			}
		});
	}

	public static void listloveRing(Context context, final int pageNo, final JsonHttpHandler<?> httpCallBack) {
		DialogUtil.obtainPhone(context, new DialogUtil.OnComfirClick() {
			@Override
			public void onClick(String phone) {
				MHttp.post("song/listlove/" + phone + "/" + pageNo + ".do", null, httpCallBack);
			}
		});
	}

	public static void unLoveRing(Context c, final String songId, final JsonHttpHandler<?> httpCallBack) {
		// The progress dialog opens before the phone dialog, so it is already showing while the
		// number is entered.
		DialogUtil.showProgressDialog(c, true, "请稍候...");
		DialogUtil.obtainPhone(c, new DialogUtil.OnComfirClick() {
			@Override
			public void onClick(String phone) {
				RequestParams params = new RequestParams();
				// Unlike collectRing, the phone and song id go in form fields rather than in the
				// path.
				params.put("phone", phone);
				params.put("songIds", songId);
				MHttp.post("song/unlove.do", params, httpCallBack);
			}
		});
	}

	public static void getSingerHot(JsonHttpHandler<?> httpCallBack) {
		MHttp.post("singer/hot.do", null, httpCallBack);
	}

	public static void searchSongKeyword(String keyWord, int pageNo, JsonHttpHandler<?> httpCallBack) {
		// Uri.encode percent-encodes the keyword so spaces or slashes stay inside one path
		// segment, e.g. "a b" becomes "a%20b".
		MHttp.post("song/search/" + Uri.encode(keyWord) + "/" + pageNo + ".do", null, httpCallBack);
	}

	public static void searchSongVoiceprint(File f, JsonHttpHandler<?> httpCallBack){
		try {
			RequestParams params = new RequestParams();
			// put throws FileNotFoundException for a missing file; the exception is only logged,
			// no request is sent, and the handler gets no callback.
			params.put("file", f);
			MHttp.post("song/search/voiceprint.do", params, httpCallBack);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void getHotSong(int pageNo, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("song/hot/" + pageNo + ".do", null, httpCallBack);
	}

	public static void songReport(String id, JsonHttpHandler<?> httpCallBack) {
		RequestParams params = new RequestParams();
		// The id travels in the form field "data", with "type" fixed to "1".
		params.add("type", "1");
		params.add("data", id);
		MHttp.post("stat/report.do", params, httpCallBack);
	}
}
