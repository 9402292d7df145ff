/*
 * Wraps the ringback-tone server API as static helpers that build a path from their arguments,
 * turn it into a ".do" URL and post it through MHttp; the caller's JsonHttpHandler receives the
 * result. Several helpers first collect input through DialogUtil, either a phone or a phone plus
 * verification code, and post only from the dialog's confirm callback. getCrbtBox picks its source
 * from AppConfig.isUseSdk(): either the SDK's tone box, read on a background thread, or the server
 * box query for the phone stored in preferences. Both sources hand the caller a List of Song.
 */
package com.obvolia.ringtonemanager.server;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.obvolia.ringtonemanager.App;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.CrbtInfos;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CrbtService {
	public static void getValidateCode(String phone, JsonHttpHandler<?> httpCallBack) {
		// Posts with no body and puts the phone in the path, e.g. phone "123" gives
		// crbt/getvalidatecode/123.do under the server base.
		MHttp.post("crbt/getvalidatecode/" + phone + ".do", null, httpCallBack);
	}

	public static void checkValidateCode(String phone, String vcode, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("crbt/checkvalidcode/" + phone + "/" + vcode + ".do", null, httpCallBack);
	}

	public static void openCheck(String phone, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("crbt/opencheck/" + phone + ".do", null, httpCallBack);
	}

	public static void openCrbt(String phone, String vcode, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("crbt/open/" + phone + "/" + vcode + ".do", null, httpCallBack);
	}

	public static void orderCrbt(String phone, String vcode, String songId, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("crbt/order/" + phone + "/" + vcode + "/" + songId + ".do", null, httpCallBack);
	}

	public static void sendCrbt(String phone, String vcode, String songId, String targetPhone, JsonHttpHandler<?> httpCallBack) {
		// The path keeps the argument order phone, vcode, songId, targetPhone, so swapping
		// arguments changes the request.
		MHttp.post("crbt/present/" + phone + "/" + vcode + "/" + songId + "/" + targetPhone + ".do", null, httpCallBack);
	}

	public static void boxQuery(String phone, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("crbt/box/query/" + phone + ".do", null, httpCallBack);
	}

	public static void getCrbtBox(final JsonHttpHandler<List<Song>> httpCallBack) {
		if (AppConfig.isUseSdk()){
			// The SDK call runs in doInBackground so it stays off the main thread, and
			// onPostExecute hands the list to the callback on the main thread.
			new AsyncTask<Void, Void, Void>(){
				// Filled only in doInBackground and read only in onPostExecute, which AsyncTask
				// runs after doInBackground returns.
				private List<Song> list = new ArrayList<Song>();
				@Override
				protected Void doInBackground(Void... params) {
					CrbtListRsp c=RingbackManagerInterface.getCrbtBox(App.context);
					// A null response or a null tone list leaves the list empty, so the callback
					// still gets onSuccess, with no songs.
					if (c!=null){
						List<ToneInfo> toneInfos = c.getToneInfos();
						if (toneInfos != null) {
							for (ToneInfo t : toneInfos) {
								Song s = new Song();
								s.id = t.getToneID();
								s.name = t.getToneName();
								s.ringUrl = t.getTonePreListenAddress();
								s.singerName = t.getSingerName();
								// The price arrives as a string and is parsed to a float, e.g.
								// "2.0" becomes 2.0f.
								s.price = Float.parseFloat(t.getPrice());
								s.validDate=t.getToneValidDay();
								list.add(s);
							}
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					httpCallBack.onSuccess(list);
				}
			}.execute();
		}else{
			// Falls back to "" when no phone is stored, which gives the path crbt/box/query/.do.
			String phone = PreferenceUtil.getString(App.context, "phone", "");
			boxQuery(phone, new JsonHttpHandler<CrbtInfos>() {
				@Override
				public void onSuccess(CrbtInfos data) {
					// Unwraps the CrbtInfos wrapper so both modes hand the caller the same
					// List<Song>.
					httpCallBack.onSuccess(data.crbtInfos);
				}

				@Override
				public void onFailure(int errCode, String msg) {
					httpCallBack.onFailure(errCode, msg);
				}
			});
		}
	}

	/**
	 * Joins the non-empty contact phones with commas and sends them as the single form field
	 * "phones", e.g. phones "1", "" and "2" give "1,2". An empty list sends "".
	 */
	public static void queryRbtByContacts(List<Contact> contacts, JsonHttpHandler<?> httpCallBack) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < contacts.size(); i++) {
			String phone = contacts.get(i).phone;
			if (!TextUtils.isEmpty(phone)) {
				// The first number is appended bare, so the result has no leading comma.
				if (sb.length() == 0)
					sb.append(phone);
				else
					sb.append("," + phone);
			}
		}

		RequestParams params = new RequestParams();
		params.add("phones", sb.toString());
		MHttp.post("crbt/batchquery.do", params, httpCallBack);
	}

	public static void queryRbtByContact(Context c, final JsonHttpHandler<?> httpCallBack) {
		// Nothing is posted until the user confirms a phone in the dialog.
		DialogUtil.obtainPhone(c, new DialogUtil.OnComfirClick() {
			@Override
			public void onClick(String phone) {
				MHttp.post("crbt/default/" + phone +  ".do", null, httpCallBack);
			}
		});
	}

	public static void setdefaultRbt(final TextView tv, final Song s, final JsonHttpHandler<?> httpCallBack) {
		// Songs in review (UPLOAD_PROCESSING or UPLOAD_SUCCESS) get only a toast, with no dialog
		// and no request.
		if ("UPLOAD_PROCESSING".equals(s.status) || "UPLOAD_SUCCESS".equals(s.status)) {
			CommonUtil.showToast("彩铃正在审核中,请耐心等待...");
		} else {
			DialogUtil.obtainVcodeDialog(tv, new DialogUtil.OnVcodeComfirClick() {
				@Override
				public void onClick(String phone, String vcode) {
					// The progress dialog opens once phone and code are confirmed, before the
					// request is posted.
					DialogUtil.showProgressDialog(tv.getContext(), true, "请稍候...");
					if ("UPLOAD_PROCESSING".equals(s.status) || "UPLOAD_SUCCESS".equals(s.status)) {
					} else if ("UPLOAD_FAILED".equals(s.status) || "ACTIVE_FAILURE".equals(s.status)) {
						StringBuffer url = new StringBuffer("crbt/reorder/" + phone + "/" + vcode + "/");
						// type "1" songs with a source song are reordered by that source song's id
						if ("1".equals(s.type) && !TextUtils.isEmpty(s.sourceSongId)) {
							url.append(s.sourceSongId);
						} else {
							url.append(s.id);
						}
						// With type "1" and sourceSongId "9" the path ends in /9/1.do, and with id
						// "5" and type "2" it ends in /5/2.do.
						url.append("/" + s.type + ".do");
						MHttp.post(url.toString(), null, httpCallBack);
					} else {
						// Any other status, null included, takes the setdefault endpoint with the
						// song's own id.
						MHttp.post("crbt/setdefault/" + phone + "/" + vcode + "/" + s.id + "/" + s.type + ".do", null, httpCallBack);
					}
				}
			});
		}
	}

	public static void deleteRbt(final View v, final String songId, final String type, final JsonHttpHandler<?> httpCallBack) {
		// Follows the same dialog-then-post pattern as setdefaultRbt, but with no status check.
		DialogUtil.obtainVcodeDialog(v, new DialogUtil.OnVcodeComfirClick() {
			@Override
			public void onClick(String phone, String vcode) {
				DialogUtil.showProgressDialog(v.getContext(), true, "请稍候...");
				MHttp.post("crbt/delete/" + phone + "/" + vcode + "/" + songId + "/" + type + ".do", null, httpCallBack);
			}
		});
	}

	/**
	 * The failure callback carries only a message, unlike JsonHttpHandler's error code plus
	 * message.
	 */
	public interface CrbtBoxCallback {
		void onSuccess(List<Song> songs);

		void onFailure(String msg);
	}
}
