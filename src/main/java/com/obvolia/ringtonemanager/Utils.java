/*
 * App-wide static helpers: a table from numeric server error codes to localized messages, toast
 * and string access through the application instance, ringtone preparation and registration
 * through the ringtone SDK, and HTTP calls to the CRBT endpoints whose JSON replies are parsed
 * into a state code or song data. A song becomes a ringtone in two steps: addToRingtone makes the
 * audio file present in the ring directory, by moving it from the cache or downloading it, and
 * registerRing then hands that same path to setRing. Phone numbers pass through
 * getMixedPhoneNumber before they go into any query string.
 */
package com.obvolia.ringtonemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;
import com.obvolia.sdk.HttpCmd;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("UseSparseArrays")
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Filled once in the static block and only read afterwards, through getErrorMsg.
	 */
	private static Map<Integer, String> mErrorMap = null;
	
	// error id 对应的错误字符串map
	static {
		// Runs when the class is loaded and reads every message through
		// MyApplication.getInstance(), so the application instance must exist before Utils is
		// first touched.
		mErrorMap = new HashMap<Integer, String>();
		mErrorMap.put(999000, MyApplication.getInstance().getString(R.string.error_999000));
		mErrorMap.put(999001, MyApplication.getInstance().getString(R.string.error_999001));
		mErrorMap.put(999002, MyApplication.getInstance().getString(R.string.error_999002));
		mErrorMap.put(999003, MyApplication.getInstance().getString(R.string.error_999003));
		mErrorMap.put(999004, MyApplication.getInstance().getString(R.string.error_999004));
		mErrorMap.put(999005, MyApplication.getInstance().getString(R.string.error_999005));
		mErrorMap.put(999006, MyApplication.getInstance().getString(R.string.error_999006));
		mErrorMap.put(999007, MyApplication.getInstance().getString(R.string.error_999007));
		mErrorMap.put(999008, MyApplication.getInstance().getString(R.string.error_999008));
		mErrorMap.put(999009, MyApplication.getInstance().getString(R.string.error_999009));
		mErrorMap.put(999010, MyApplication.getInstance().getString(R.string.error_999010));
		mErrorMap.put(999011, MyApplication.getInstance().getString(R.string.error_999011));
		mErrorMap.put(999012, MyApplication.getInstance().getString(R.string.error_999012));
		mErrorMap.put(999013, MyApplication.getInstance().getString(R.string.error_999013));
		mErrorMap.put(999014, MyApplication.getInstance().getString(R.string.error_999014));
		mErrorMap.put(999015, MyApplication.getInstance().getString(R.string.error_999015));
		mErrorMap.put(999016, MyApplication.getInstance().getString(R.string.error_999016));
		mErrorMap.put(999017, MyApplication.getInstance().getString(R.string.error_999017));
		mErrorMap.put(999018, MyApplication.getInstance().getString(R.string.error_999018));
		mErrorMap.put(999019, MyApplication.getInstance().getString(R.string.error_999019));
		mErrorMap.put(999023, MyApplication.getInstance().getString(R.string.error_999023));
		mErrorMap.put(999024, MyApplication.getInstance().getString(R.string.error_999024));
		mErrorMap.put(200001, MyApplication.getInstance().getString(R.string.error_200001));
		mErrorMap.put(200002, MyApplication.getInstance().getString(R.string.error_200002));
		mErrorMap.put(200003, MyApplication.getInstance().getString(R.string.error_200003));
		mErrorMap.put(300001, MyApplication.getInstance().getString(R.string.error_300001));
		mErrorMap.put(300002, MyApplication.getInstance().getString(R.string.error_300002));
		mErrorMap.put(300003, MyApplication.getInstance().getString(R.string.error_300003));
		mErrorMap.put(300004, MyApplication.getInstance().getString(R.string.error_300004));
		mErrorMap.put(167231, MyApplication.getInstance().getString(R.string.error_167231));
		mErrorMap.put(400000, MyApplication.getInstance().getString(R.string.error_400000));
		mErrorMap.put(400001, MyApplication.getInstance().getString(R.string.error_400001));
		mErrorMap.put(400002, MyApplication.getInstance().getString(R.string.error_400002));
		mErrorMap.put(400003, MyApplication.getInstance().getString(R.string.error_400003));
		mErrorMap.put(400004, MyApplication.getInstance().getString(R.string.error_400004));
		mErrorMap.put(400005, MyApplication.getInstance().getString(R.string.error_400005));
		
		mErrorMap.put(301001, MyApplication.getInstance().getString(R.string.error_301001));
		mErrorMap.put(302011, MyApplication.getInstance().getString(R.string.error_302011));
		mErrorMap.put(312006, MyApplication.getInstance().getString(R.string.error_312006));
		mErrorMap.put(301034, MyApplication.getInstance().getString(R.string.error_301034));
		mErrorMap.put(303023, MyApplication.getInstance().getString(R.string.error_303023));
	}
	
	public static String getErrorMsg(int errorId) {
		// Codes missing from the table give an empty string rather than null, for example
		// getErrorMsg(123) returns "", so callers can show or concatenate the result without a
		// null check.
		String errorMsg = mErrorMap.get(errorId);
		if(errorMsg == null) {
			errorMsg = "";
		}
		return errorMsg;
	}
	
	public static void showInfo(String info) {
		// Uses the application instance as the Context, so it can be called without an Activity at
		// hand.
		Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_LONG).show();
	}
	
	public static String getString(int id) {
		return MyApplication.getInstance().getString(id);
	}
	
	/**
	 * Returns 0 on success and -1 when the file could not be prepared or when setRing returns
	 * anything other than 0; types is passed to setRing unchanged.
	 */
	public static int registerRing(Context ctx, SongData songData, int[] types) {
		Log.d(TAG, "registerRing begin ==================================================");
		RingtoneFile ringtoneFile = addToRingtone(songData);
		if(ringtoneFile == null) {
			Log.e(TAG, "registerRing - ensureRingExists failed");
			return -1;
		}
	
		// 设置铃声
		String fileName = RingtoneFileManager.getRingtoneFileName(songData.singer, songData.name, songData.duration, songData.token, songData.price, songData.expiredDate, songData.notCRBT);
		String path = RingtoneFileManager.RING_DIR + "/" + fileName;
		int ret = RingtoneMgrWrapper.getInstance().setRing(ctx, types, path);
		if(ret != 0) {
			Log.e(TAG, "registerRing - setRing failed");
			return -1;
		}
		
		Log.d(TAG, "registerRing end ====================================================");
		return 0;
	}
	
	public static RingtoneFile addToRingtone(SongData songData) {
		Log.d(TAG, "ensureRingExists begin ==================================================");
	
		// albumPic must not be null, since equals is called on it directly; an empty value skips
		// the image step.
		final String imgUrl = songData.albumPic;
		if(!imgUrl.equals("")) {
			final String imagePath = RingtoneFileManager.IMAGE_DIR + "/" + songData.token + ".jpg";
			File imageFile = new File(imagePath);
			if(!imageFile.exists()) {
				// The album image is fetched on a separate thread that is not waited for, so this
				// method can return before the image is on disk; an image already saved under the
				// token name is not fetched again.
				new Thread() {
					@Override
					public void run() {
						RingtoneFileManager.getInstance().downloadRing(imgUrl, imagePath, false);
					}
				}.start();
			}
		}
		
		String fileName = RingtoneFileManager.getRingtoneFileName(songData.singer, songData.name, songData.duration, songData.token, songData.price, songData.expiredDate, songData.notCRBT);
		String ringPath = RingtoneFileManager.RING_DIR + "/" + fileName;
		String cachePath = RingtoneFileManager.CACHE_DIR + "/" + fileName;
		
		// A cached copy is moved into the ring directory first, so the check below finds it there
		// and no download is needed.
		if(RingtoneFileManager.isFileInCache(cachePath)) {
			RingtoneFileManager.getInstance().moveFromCacheToRing(cachePath);
		}
		
		if(RingtoneFileManager.getInstance().isFileInRing(ringPath) == false) {
			// This download runs on the calling thread, and any result other than 0 returns null,
			// which registerRing treats as failure.
			int ret = RingtoneFileManager.getInstance().downloadRing(songData.url, ringPath, true);
			if(ret != 0) {
				Log.e(TAG, "download file failed: " + ringPath);
				return null;
			}
		}
		
		RingtoneFile ringtoneFile = RingtoneFileManager.getInstance().getRingtoneFile(ringPath);
		Log.d(TAG, "ensureRingExists end ====================================================");
		
		return ringtoneFile;
	}
	
	public static RingtoneFile addToRingtone(String jsonData) {
		// Parses the JSON into a SongData; null from the parser ends here with null, otherwise the
		// object variant does the work.
		SongData songData = RingJsInterface.getDataFromJson(jsonData);
		if(songData == null) {
			Log.e(TAG, "ensureRingExists - failed to getDataFromJson");
			return null;
		}
		
		return addToRingtone(songData);
	}
	
	private static String getJsonStringSafely(JSONObject jsonObject, String fieldName) {
		// Any exception, such as a missing field, yields "", so the SongData fields filled through
		// it are never null; an item without "albumPic" gives albumPic "", which addToRingtone
		// treats as having no image.
		String valString = "";
		try {
			valString = jsonObject.getString(fieldName);
		} catch (Exception e) {
			return valString;
		}
		return valString;
	}
	
	public static int doHttpCmd(String urlCmd) {
		String ret;
		// Stays -1 for a null or empty reply, text that is not JSON, a top-level value that is not
		// an object (the ClassCastException is caught) or a missing "state"; otherwise it holds
		// the server's state, and a state of -1 looks the same as a failure.
		int retVal = -1;
		
		try {
			ret = HttpCmd.getHttpResponse(urlCmd);
			if(ret == null) {
				return retVal;
			}
			
			if(ret.equals("")) {
				return retVal;
			}
			JSONTokener jsonParser = new JSONTokener(ret);
			JSONObject obj = (JSONObject)jsonParser.nextValue();
			retVal = obj.getInt("state");
		} catch (Exception e) {
			return retVal;
		}	
		return retVal;
	}
	
	public static String getMixedPhoneNumber(String phoneNumber) {
		String newPhoneNumber = "";
		
		try {
			// The number is parsed as a long and XORed with this fixed constant, then returned as
			// a decimal string. Because XOR undoes itself, mixing the result again gives back the
			// original number. Input that Long.parseLong rejects, such as text with a leading "+"
			// or spaces, returns "".
			long magic = 0x9299c3e06L;
			long phone = Long.parseLong(phoneNumber);
			long newPhone = phone ^ magic;
			newPhoneNumber = Long.toString(newPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newPhoneNumber;
	}
	
	public static int requestValidationCode(String phoneNumber) {
		String http = "http://api.tonebox.example/crbt/getvalidatecode.do?";
		// Like the other request helpers below, it returns the state code from doHttpCmd, so 0 or
		// -1 mean what the server or doHttpCmd made them.
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		
		return doHttpCmd(url);
	}
	
	public static int registerCRBT(String phoneNumber, String validationCode) {
		String http = "http://api.tonebox.example/crbt/open.do?";
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		// The validation code is appended as given, with no encoding.
		url += "&validateCode=" + validationCode;
		
		return doHttpCmd(url);
	}
	
	public static int buyCRBT(String phoneNumber, String validationCode, String ringId) {
		String http = "http://api.tonebox.example/crbt/order.do?";
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		// ringId goes into the songId parameter; the other operations pass a token in that same
		// parameter.
		url += "&songId=" + ringId;
		url += "&validateCode=" + validationCode;
		
		return doHttpCmd(url);
	}
	
	public static int presentCRBT(String senderNumber, String receiverNumber, String validationCode, String token) {
		String http = "http://api.tonebox.example/crbt/present.do?";
		String url = http + "phone=" + getMixedPhoneNumber(senderNumber);
		// Both the sender's and the receiver's numbers are mixed before they are sent.
		url += "&presentedPhone=" + getMixedPhoneNumber(receiverNumber);
		url += "&songId=" + token;
		url += "&validateCode=" + validationCode;
		
		return doHttpCmd(url);
	}
	
	public static int deleteCRBT(String phoneNumber, String validationCode, String token) {
		String http = "http://api.tonebox.example/crbt/delete.do?";
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		url += "&songId=" + token;
		url += "&validateCode=" + validationCode;
		
		return doHttpCmd(url);
	}
	
	public static int setDefaultCRBT(String phoneNumber, String validationCode, String token) {
		String http = "http://api.tonebox.example/crbt/setdefault.do?";
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		url += "&songId=" + token;
		url += "&validateCode=" + validationCode;
		
		return doHttpCmd(url);
	}
	
	public static int isRegistered(String phoneNumber) {
		// Same endpoint as getCRBT; this call keeps only the state code and ignores the rest of
		// the reply.
		String http = "http://api.tonebox.example/crbt/box/query.do?";
		String url = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		
		return doHttpCmd(url);
	}
	
	/**
	 * Maps the server's field names onto SongData. duration comes from a resource string rather
	 * than from the reply, and notCRBT is not set here.
	 */
	private static SongData getSongData(JSONObject item) {
		SongData data = new SongData();
		
		data.token = getJsonStringSafely(item, "songId");
		data.url = getJsonStringSafely(item, "ringUrl");
		data.singer = getJsonStringSafely(item, "singerName");
		data.name = getJsonStringSafely(item, "name");
		data.duration = Utils.getString(R.string.default_crbt_duration);
		data.price = getJsonStringSafely(item, "price");
		data.albumPic = getJsonStringSafely(item, "albumPic");
		data.expiredDate = getJsonStringSafely(item, "validDate");
		
		return data;
	}
	
	public static SongData getDefaultCRBT(String phoneNumber) {
		String http = "http://api.tonebox.example/crbt/batchquery.do?";
		// The phones parameter is a one-element JSON array with its quotes written as %22, which
		// decodes to phones=["<mixed number>"].
		String urlCmd = http + "phones=" + "[%22" + getMixedPhoneNumber(phoneNumber) + "%22]";
		String ret = HttpCmd.getHttpResponse(urlCmd);
		if(ret == null) {
			return null;
		}
		
		if(ret.equals("")) {
			return null;
		}
		
		SongData data = null;
		int retVal = -1;
		try {
			JSONTokener jsonParser = new JSONTokener(ret);
			JSONObject obj = (JSONObject)jsonParser.nextValue();
			retVal = obj.getInt("state");
			// Null is returned when the state is not 0, when the data array is empty, on any parse
			// error, or when crbter is false, because data then stays null.
			if(retVal != 0) {
				return null;
			}
			
			JSONArray jsonArray = obj.getJSONArray("data");
			if(jsonArray.length() == 0) {
				return null;
			}
			
			JSONObject item = (JSONObject)jsonArray.get(0);
			boolean isCrbter = item.getBoolean("crbter");
			if(isCrbter) {
				try {
					// If the entry has no defaultCrbt object, the exception is ignored and the
					// song fields are read from the outer entry itself.
					item = item.getJSONObject("defaultCrbt");
				} catch (Exception e) {
					
				}
				
				data = getSongData(item);
				// The resource defaults fill in an empty name or singer, so these two fields
				// always have something to show.
				if(data.name.equals("")) {
					data.name = Utils.getString(R.string.default_crbt_name);
				}
				if(data.singer.equals("")) {
					data.singer = Utils.getString(R.string.default_crbt_singer);
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return data;
	}
	
	/**
	 * Never returns null: a failed request or a nonzero state gives an empty list, and a parse
	 * error partway through the loop returns the songs added before it.
	 */
	public static List<SongData> getCRBT(String phoneNumber) {
		List<SongData> data = new ArrayList<SongData>();
		String http = "http://api.tonebox.example/crbt/box/query.do?";
		String urlCmd = http + "phone=" + getMixedPhoneNumber(phoneNumber);
		String ret = HttpCmd.getHttpResponse(urlCmd);
		if(ret == null) {
			return data;
		}
		
		if(ret.equals("")) {
			return data;
		}
		
		int retVal = -1;
		try {
			JSONTokener jsonParser = new JSONTokener(ret);
			JSONObject obj = (JSONObject)jsonParser.nextValue();
			retVal = obj.getInt("state");
			if(retVal == 0) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject item = (JSONObject)jsonArray.get(i);
					SongData songData = getSongData(item);
					data.add(songData);
				}
			}
		} catch (Exception e) {
			return data;
		}
		
		return data;
	}
	
	public static String getSongUrl(String token) {
		String url = "";
		
		// The file named by the token in the ring directory is expected to hold one serialized
		// String; any failure leaves url as "".
		try (FileInputStream fis = new FileInputStream(RingtoneFileManager.RING_DIR + "/" + token)) {
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Rejects every serialized class except String, and resolveProxyClass below
					// rejects all proxy classes, so only a plain String can be read back.
					if(!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
				
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy");
				}
			};
			url = (String) ois.readObject();
			// This closes the object stream; the file stream is also closed by try-with-resources.
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	public static void recordEvent(String eventId) {
		// Passes the event to MobclickAgent with the application instance as the Context; the
		// second overload below also sends the key-value map.
		MobclickAgent.onEvent(MyApplication.getInstance(), eventId);
	}
	
	public static void recordEvent(String eventId, Map<String, String> values) {
		MobclickAgent.onEvent(MyApplication.getInstance(), eventId, values);
	}
}
