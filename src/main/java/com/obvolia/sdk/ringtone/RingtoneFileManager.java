/*
 * Manages ringtone audio files kept in fixed folders on external storage, whose file names encode
 * singer, duration, title, token, price, expiry and an optional flag joined by "_kr_". One lazily
 * created instance holds a map of tracked ring files and a list of system ringtones, both guarded
 * by the instance lock. It tells registered listeners, under a separate lock, when files are
 * added, deleted or reloaded. Files arrive through downloadRing in the ring or cache folder and
 * move across with moveFromCacheToRing. reloadRingtoneStatus rescans the ring folder, renames each
 * file to the canonical name and refills the system list.
 */
package com.obvolia.sdk.ringtone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives ring-set callbacks from RingtoneMgrWrapper, and of these only onRingSet changes
 * any state.
 */
public class RingtoneFileManager implements RingtoneMgrWrapper.RingtoneMgrWrapperListener {

	/**
	 * Splits a bare file name into its fields. Construct it with the name, then call parse before
	 * any getter, since the getters otherwise return the empty defaults.
	 */
	public static class FileNameParser {

		private static final int PART_COUNT = 6;

		private String mFilePath = "";
		private String mSinger = "";
		private String mTitle = "";
		private int mDuration = 0;
		private String mToken = "";
		private String mPrice = "";
		private String mExpiredDate = "";
		private boolean mNotCRBT = false;

		public FileNameParser(String filePath) {
			mFilePath = filePath;
			// replace strips every ".mp3" occurrence anywhere in the name, not only a trailing
			// extension.
			mFilePath = mFilePath.replace(".mp3", "");
		}

		public boolean parse() {
			// Example: "S_kr_30_kr_T_kr_tk_kr_100_kr_exp_kr_1.mp3" yields seven parts: singer S,
			// duration 30, title T, token tk, price 100, expiry exp and notCRBT true. String.split
			// drops trailing empty strings, so a name ending in empty fields may count fewer than
			// six parts and fail.
			String[] parts = mFilePath.split(TOKEN);
			if (parts.length < PART_COUNT) {
				return false;
			}
			mSinger = parts[0];
			// A non-numeric duration part makes Integer.valueOf throw NumberFormatException, which
			// parse does not catch.
			mDuration = Integer.valueOf(parts[1]);
			mTitle = parts[2];
			mToken = parts[3];
			mPrice = parts[4];
			mExpiredDate = parts[5];
			try {
				// With exactly six parts the index throws and mNotCRBT stays false; any seventh
				// part other than "1" also gives false.
				mNotCRBT = parts[6].equals("1");
			} catch (Exception e) {
				// the seventh part is optional
			}
			return true;
		}

		public String getSinger() {
			return mSinger;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getDuration() {
			return mDuration;
		}

		public String getToken() {
			return mToken;
		}

		public String getPrice() {
			return mPrice;
		}

		public String getExpiredDate() {
			return mExpiredDate;
		}

		public boolean getNotCRBT() {
			return mNotCRBT;
		}

	}

	/**
	 * Callbacks run on the thread that made the change, while the manager holds its listener lock.
	 */
	public static interface RingtoneFileManagerListener {
		public void onRingtoneFileAdded(RingtoneFile ringtoneFile);

		public void onRingtoneFileDeleted(RingtoneFile ringtoneFile);

		public void onReloadRingtoneFiles(List<RingtoneFile> ringtoneFileList);
	}

	private static final String TAG = RingtoneFileManager.class.getSimpleName();
	/**
	 * split treats this as a regular expression, but it contains no metacharacters, so it matches
	 * literally.
	 */
	private static final String TOKEN = "_kr_";
	public static final String RING_DIR = Environment
			.getExternalStorageDirectory() + "/obvolia/ringtone/ring";
	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory() + "/obvolia/ringtone/cache";
	public static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory() + "/obvolia/ringtone/image";
	public static final String TMP_DIR = Environment
			.getExternalStorageDirectory() + "/obvolia/ringtone/tmp";
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile RingtoneFileManager INSTANCE = null;
	/**
	 * Keyed by a file path in RING_DIR (or the path given to downloadRing) and guarded by the
	 * instance lock.
	 */
	private Map<String, RingtoneFile> mRingtoneMap = new HashMap<String, RingtoneFile>();
	private List<RingtoneFile> mSysRingtoneList = new ArrayList<RingtoneFile>();
	private List<RingtoneFileManagerListener> mListeners = new ArrayList<RingtoneFileManagerListener>();
	/**
	 * Guards mListeners apart from the instance lock; reloadRingtoneStatus and deleteRingtoneFile
	 * hold both, taking the instance lock first.
	 */
	private Object mListenerGuardian = new Object();

	private RingtoneFileManager() {
		File ringDir = new File(RING_DIR);
		if (!ringDir.exists() || !ringDir.isDirectory()) {
			Log.d(TAG, RING_DIR + " not exists, make it now");
			ringDir.mkdirs();
		}
		File cacheDir = new File(CACHE_DIR);
		if (!cacheDir.exists() || !cacheDir.isDirectory()) {
			Log.d(TAG, CACHE_DIR + " not exists, make it now");
			cacheDir.mkdirs();
		}
		File imageDir = new File(IMAGE_DIR);
		if (!imageDir.exists() || !imageDir.isDirectory()) {
			Log.d(TAG, IMAGE_DIR + " not exists, make it now");
			imageDir.mkdirs();
		}
		File tmpDir = new File(TMP_DIR);
		if (!tmpDir.exists() || !tmpDir.isDirectory()) {
			Log.d(TAG, TMP_DIR + " not exists, make it now");
			tmpDir.mkdirs();
		} else {
			// An existing tmp folder is emptied whenever the singleton is built, which happens
			// once per process.
			File[] tmps = tmpDir.listFiles();
			for (File tmp : tmps) {
				tmp.delete();
			}
		}
	}

	public static RingtoneFileManager getInstance() {
		if (INSTANCE == null) {
			synchronized (RingtoneFileManager.class) {
				if (INSTANCE == null)
					INSTANCE = new RingtoneFileManager();
			}
		}
		return INSTANCE;
	}

	public void addListener(RingtoneFileManagerListener listener) {
		synchronized (mListenerGuardian) {
			// Registering the same listener twice has no effect.
			if (!mListeners.contains(listener))
				mListeners.add(listener);
		}
	}

	public void removeListener(RingtoneFileManagerListener listener) {
		synchronized (mListenerGuardian) {
			mListeners.remove(listener);
		}
	}

	public static boolean isFileInCache(String filePath) {
		File cacheDir = new File(CACHE_DIR);
		File[] files = cacheDir.listFiles();
		if (files == null)
			return false;
		// Absolute paths are compared as exact strings, so a relative or differently formed path
		// gives false.
		for (File file : files) {
			if (file.getAbsolutePath().equals(filePath))
				return true;
		}
		return false;
	}

	public synchronized boolean isFileInRing(String filePath) {
		// True only when the path is tracked in the map and its file is still on disk.
		RingtoneFile ringtone = mRingtoneMap.get(filePath);
		if (ringtone != null) {
			File file = new File(ringtone.getFilePath());
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	public boolean moveFromCacheToRing(String cacheFile) {
		if (!isFileInCache(cacheFile))
			return false;
		File src = new File(cacheFile);
		String tmp = src.getName();
		String destFile = RING_DIR + "/" + tmp;
		RingtoneFile ringtoneFile = new RingtoneFile();
		// The destination keeps the source name; an unparsable name returns false before anything
		// is moved.
		ringtoneFile = setRingtoneFile(ringtoneFile, destFile);
		if (ringtoneFile == null) {
			return false;
		}
		File dest = new File(destFile);
		// Taken before the rename: if the ring folder already had this name, the map and listeners
		// are left untouched.
		boolean needToAdd = !dest.exists();
		if (src.renameTo(dest)) {
			// The URL side file named by the token moves along with the audio; the result of its
			// rename is ignored.
			String realCache = CACHE_DIR + "/" + ringtoneFile.getToken();
			String realRing = RING_DIR + "/" + ringtoneFile.getToken();
			File realRingFile = new File(realRing);
			File realCacheFile = new File(realCache);
			realCacheFile.renameTo(realRingFile);
			
			if (needToAdd) {
				synchronized (this) {
					// Rechecked under the lock so concurrent calls for the same file add and
					// notify only once.
					if (mRingtoneMap.get(ringtoneFile.getFilePath()) != null)
						return true;
					mRingtoneMap.put(ringtoneFile.getFilePath(), ringtoneFile);
				}
				synchronized (this.mListenerGuardian) {
					// Iterating a copy lets a listener add or remove listeners during its callback
					// without a ConcurrentModificationException; the guardian lock is reentrant.
					for (RingtoneFileManagerListener listener : new ArrayList<RingtoneFileManagerListener>(mListeners)) {
						listener.onRingtoneFileAdded(ringtoneFile);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public synchronized void reloadRingtoneStatus(Context ctx) {
		mSysRingtoneList = RingtoneMgrWrapper.getInternalRingtones(ctx);
		// The map is cleared before listing, so if listFiles returns null the map stays empty and
		// no listener hears of it, while the system list has already been refreshed.
		mRingtoneMap.clear();
		File ringDir = new File(RING_DIR);
		File[] files = ringDir.listFiles();
		if (files == null) {
			return;
		}
		Map<String, RingtoneFile> ringtoneInfoMap = RingtoneMgrWrapper
				.getExternalRingtones(ctx);
		List<RingtoneFile> ringtoneFileList = new ArrayList<RingtoneFile>();
		for (File file : files) {
			String filePath = file.getAbsolutePath();
			// A MediaStore entry is reused when present, so its Uri and ring flags survive while
			// the name fields are overwritten.
			RingtoneFile ringtoneInfo = ringtoneInfoMap.get(filePath);
			if (ringtoneInfo == null) {
				ringtoneInfo = new RingtoneFile();
			}
			ringtoneInfo = setRingtoneFile(ringtoneInfo, filePath);
			// Files whose names do not parse are skipped and left on disk.
			if (ringtoneInfo == null) {
				continue;
			}
			// Each file is renamed to the canonical name, which always has seven parts, and the
			// map is keyed by that new path, which the entry takes once the file is renamed.
			String newFileName = getRingtoneFileName(ringtoneInfo.getSinger(),
					ringtoneInfo.getTitle(),
					Long.toString(ringtoneInfo.getDuration()),
					ringtoneInfo.getToken(), ringtoneInfo.getPrice(),
					ringtoneInfo.getExpiredDate(),
					ringtoneInfo.notCRBT() ? "1" : "0");
			newFileName = RING_DIR + "/" + newFileName;
			if (file.renameTo(new File(newFileName))) {
				ringtoneInfo.setFilePath(newFileName);
			}
			ringtoneFileList.add(ringtoneInfo);
			mRingtoneMap.put(newFileName, ringtoneInfo);
		}
		synchronized (mListenerGuardian) {
			for (RingtoneFileManagerListener listener : new ArrayList<RingtoneFileManagerListener>(mListeners)) {
				listener.onReloadRingtoneFiles(ringtoneFileList);
			}
		}
	}

	/**
	 * Returns the live map, not a copy; a caller iterating it must synchronize on the manager.
	 */
	public synchronized Map<String, RingtoneFile> getRingtoneMap() {
		return mRingtoneMap;
	}

	public synchronized RingtoneFile getRingtoneFile(String filePath) {
		RingtoneFile ringtoneFile = mRingtoneMap.get(filePath);
		if (ringtoneFile != null)
			return ringtoneFile;
		// Falls back to the system list filled by reloadRingtoneStatus, which is empty before the
		// first reload.
		for (RingtoneFile tmp : mSysRingtoneList) {
			if (tmp.getFilePath().equals(filePath)) {
				return tmp;
			}
		}
		return null;
	}

	public synchronized RingtoneFile getRingtoneFileByToken(String token) {
		// Linear scan returning the first match in HashMap iteration order.
		for (String filePath : mRingtoneMap.keySet()) {
			RingtoneFile ringtoneFile = mRingtoneMap.get(filePath);
			if (ringtoneFile.getToken().equals(token))
				return ringtoneFile;
		}
		return null;
	}

	public synchronized List<RingtoneFile> getSysRingtones() {
		return mSysRingtoneList;
	}

	public int downloadRing(final String url, final String path, boolean addDB) {
		// A local holder is needed because the anonymous thread can only write through a final
		// reference; result stays -1 if download throws.
		class DownloadResult {
			public int result = -1;
		}
		final DownloadResult ret = new DownloadResult();
		Thread t = new Thread() {
			@Override
			public void run() {
				FileDownloader downloader = new FileDownloader(url, path, null);
				ret.result = downloader.download();
			}
		};
		t.start();
		try {
			// join blocks the caller until the download finishes, so the method is synchronous
			// despite the thread.
			t.join();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// A result of 0 counts as success; the side file and map entry are made only for paths
		// under RING_DIR or CACHE_DIR.
		if ((0 == ret.result)
				&& (path.startsWith(RING_DIR) || path.startsWith(CACHE_DIR))) {
			String objPath = "";
			if (path.startsWith(RING_DIR)) {
				objPath = RING_DIR;
			} else {
				objPath = CACHE_DIR;
			}
			RingtoneFile ringtoneFile = new RingtoneFile();
			ringtoneFile = setRingtoneFile(ringtoneFile, path);
			if (ringtoneFile != null) {
				// the source URL is kept in a file named by the ring's token
				try {
					objPath += "/" + ringtoneFile.getToken();
					// For token tk the side file is, for example, RING_DIR/tk; write failures are
					// printed and ignored.
					FileOutputStream fs = new FileOutputStream(objPath);
					ObjectOutputStream o = new ObjectOutputStream(fs);
					o.writeObject(url);
					o.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The map key is the path exactly as given, so a CACHE_DIR path becomes a cache-folder
			// key.
			if (addDB) {
				// With addDB, an unparsable name returns -1 even though the download succeeded.
				if (ringtoneFile == null) {
					return -1;
				}
				synchronized (this) {
					RingtoneFile tmp = mRingtoneMap.get(path);
					if (tmp != null)
						return ret.result;
					mRingtoneMap.put(path, ringtoneFile);
				}
				synchronized (mListenerGuardian) {
					for (RingtoneFileManagerListener listener : new ArrayList<RingtoneFileManagerListener>(mListeners)) {
						listener.onRingtoneFileAdded(ringtoneFile);
					}
				}
			}
		}
		return ret.result;
	}

	public synchronized int deleteRingtoneFile(Context context,
			RingtoneFile ringtoneFile) {
		// Looked up by path, so the argument need not be the stored object; untracked paths return
		// -1 with nothing deleted.
		RingtoneFile tmp = mRingtoneMap.get(ringtoneFile.getFilePath());
		if (tmp != null) {
			File file = new File(tmp.getFilePath());
			file.delete();
			mRingtoneMap.remove(tmp.getFilePath());
			// Removes the URL side file kept in the ring folder under the token name.
			String objFile = RING_DIR + "/"
					+ tmp.getToken();
			file = new File(objFile);
			file.delete();
		} else {
			return -1;
		}
		Uri uri = tmp.getRingtoneUri();
		if (uri != null) {
			// Also removes the MediaStore row when the tracked entry carries a Uri.
			context.getContentResolver().delete(uri, null, null);
		}
		synchronized (mListenerGuardian) {
			for (RingtoneFileManagerListener listener : new ArrayList<RingtoneFileManagerListener>(mListeners)) {
				listener.onRingtoneFileDeleted(tmp);
			}
		}
		return 0;
	}

	/**
	 * Fills the given object in place and returns it, or returns null if the name does not parse,
	 * leaving the object unchanged.
	 */
	public static RingtoneFile setRingtoneFile(RingtoneFile ringtoneFile,
			String fileName) {
		File file = new File(fileName);
		String tmp = file.getName();
		FileNameParser fnp = new FileNameParser(tmp);
		if (!fnp.parse()) {
			return null;
		}
		ringtoneFile.setDuration(fnp.getDuration());
		ringtoneFile.setFilePath(fileName);
		ringtoneFile.setSinger(fnp.getSinger());
		ringtoneFile.setTitle(fnp.getTitle());
		ringtoneFile.setToken(fnp.getToken());
		ringtoneFile.setPrice(fnp.getPrice());
		ringtoneFile.setExpiredDate(fnp.getExpiredDate());
		ringtoneFile.setNotCRBT(fnp.getNotCRBT());
		return ringtoneFile;
	}

	public static RingtoneFile getRingtoneFile(Context context, Uri ringtoneUri) {
		if (ringtoneUri == null)
			return null;
		Cursor query = context.getContentResolver().query(ringtoneUri, null,
				null, null, null);
		if (query == null)
			return null;
		// Only the first row of the query is read.
		if (!query.moveToNext()) {
			query.close();
			return null;
		}
		int index = query.getColumnIndex(MediaStore.MediaColumns.DATA);
		int indexTitle = query.getColumnIndex(MediaStore.MediaColumns.TITLE);
		int indexIsRingtone = query
				.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
		int indexIsAlarm = query
				.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
		int indexIsNotification = query
				.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
		int indexDuration = query
				.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int indexSinger = query
				.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		String filePath;
		String singer;
		String title;
		int isRingtone;
		int isAlarm;
		int isNotification;
		long duration;
		// A missing column gives index -1, so the read throws and null is returned; finally closes
		// the cursor on both paths.
		try {
			isRingtone = query.getInt(indexIsRingtone);
			isAlarm = query.getInt(indexIsAlarm);
			isNotification = query.getInt(indexIsNotification);
			filePath = query.getString(index);
			duration = query.getLong(indexDuration);
			singer = query.getString(indexSinger);
			title = query.getString(indexTitle);
		} catch (Exception e) {
			return null;
		} finally {
			query.close();
		}
		RingtoneFile ringtoneFile = new RingtoneFile();
		ringtoneFile.setFilePath(filePath);
		ringtoneFile.setTitle(title);
		ringtoneFile.setRingtoneUri(ringtoneUri);
		ringtoneFile.setDuration(duration);
		ringtoneFile.setSinger(singer);
		ringtoneFile.setIsPhoneRing(isRingtone == 1);
		ringtoneFile.setIsAlarmRing(isAlarm == 1);
		ringtoneFile.setIsNotificationRing(isNotification == 1);
		// If the path's name parses, its fields override the MediaStore title, singer and duration
		// while the Uri and flags stay; tmp is the same object.
		RingtoneFile tmp = setRingtoneFile(ringtoneFile, ringtoneFile.getFilePath());
		if (tmp != null) {
			return tmp;
		}
		return ringtoneFile;
	}

	public static String getFileImagePath(RingtoneFile ringtoneFile) {
		if (ringtoneFile == null)
			return "";
		// For example, token tk gives IMAGE_DIR/tk.jpg.
		String imageFile = ringtoneFile.getToken() + ".jpg";
		return IMAGE_DIR + "/" + imageFile;
	}

	public static boolean isValidLocalRingtoneFile(String fileName) {
		File file = new File(fileName);
		String tmp = file.getName();
		FileNameParser fnp = new FileNameParser(tmp);
		return fnp.parse();
	}

	public static String getRingtoneFileName(String singer, String title,
			String duration, String token, String price, String expiredDate,
			String notCRBT) {
		// Example: ("S","T","30","tk","100","exp","0") gives
		// "S_kr_30_kr_T_kr_tk_kr_100_kr_exp_kr_0.mp3"; duration comes second and title third,
		// matching the parser.
		return singer + TOKEN + duration + TOKEN + title + TOKEN + token
				+ TOKEN + price + TOKEN + expiredDate + TOKEN + notCRBT + ".mp3";
	}

	public static String getFileToken(String fileName) {
		File file = new File(fileName);
		String tmp = file.getName();
		FileNameParser fnp = new FileNameParser(tmp);
		// An unparsable name yields an empty string rather than null.
		if (!fnp.parse()) {
			return "";
		}
		return fnp.getToken();
	}

	@Override
	public void onRingSet(RingtoneFile ringtoneFile) {
		synchronized (this) {
			// Only replaces an entry whose path is already tracked, so untracked files are never
			// added here.
			RingtoneFile tmp = mRingtoneMap.get(ringtoneFile.getFilePath());
			if (tmp != null)
				mRingtoneMap.put(ringtoneFile.getFilePath(), ringtoneFile);
		}
	}

	@Override
	public synchronized void onContactRingSetToDefault(int id) {
		
	}

	@Override
	public void onContactRingSet(int id, RingtoneFile ringtoneFile) {
		
	}

}
