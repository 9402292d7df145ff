/*
 * Holds app-wide settings in one lazily created instance: screen size, phone number, first-launch
 * flag and database row id, loaded through SysCfgDbOperator when the instance is built.
 * setScreenSize, setFirstTime and any setPhoneNumber call that changes the number each write the
 * whole configuration back at once. It also holds page and server addresses and operation names,
 * and builds page URLs with a random query suffix. Registered listeners are told when the phone
 * number changes.
 */
package com.obvolia.ringtonemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SystemConfiguration {
	public static final String ERROR_URL = "file:///android_asset/html_page/error.html";
	public static final String HELP_URL = "file:///android_asset/html_page/help/";
	public static final String ABOUT_URL = "file:///android_asset/html_page/about.html";
	public static final String CRBT_MANAGEMENT_URL = "file:///android_asset/html_page/mysong.html";
	public static final String COLLECTION_URL = "file:///android_asset/html_page/love.html";
	//与主界面和试听跳转有关的网址   
	public static final String SELECTED_URL = "http://api.tones.example/tag/best.do";                   //精选
	public static final String CATEGORY_URL = "http://api.tones.example/tag/list/page.do";              //分类
	public static final String SEARCH_URL = "http://api.tones.example/app/search.html";                 //搜索
	public static final String HOT_URL = "http://api.tones.example/tag/song/10002.do";                  //排行榜
	public static String OP_PLAY_PAGE_SONG = "op_play_page_song";
	public static String OP_PURCHASE_CRBT = "op_purchase_crbt";
	public static String OP_PRESENT_CRBT = "op_present_crbt";
	public static String OP_REGISTER_CRBT = "op_register_crbt";
	public static String OP_SET_DEFAULT_CRBT = "op_set_default_crbt";
	public static String OP_DELETE_CRBT = "op_delete_crbt";
	public static String OP_SET_CONTACTS_RING = "op_set_contacts_ring";
	public static String OP_COLLECTION = "op_collection";    //收藏
	public static String OP_SHARE = "op_share";
	public static String OP_MANAGE_CRBT = "op_manage_crbt";
	public static String OP_MANAGE_INCOMING_CALL_RING = "op_manage_incoming_call_ring";
	public static String OP_MANAGE_NOTIFICATION_RING = "op_manage_notification_ring";
	public static String OP_SHOW_CONTACTS_CRBT = "op_show_contacts_crbt";
	public static String OP_PLAY_CONTACT_CRBT = "op_play_contact_crbt";
	public static String OP_SET_PHONE_RING = "op_set_phone_ring";
	public static String OP_SET_NOTIFICATION_RING = "op_set_notification_ring";
	public static String OP_SET_ALARM_RING = "op_set_alarm_ring";
		
	public static int ERROR_NOT_CRBT_USER = 301001;
	
	public static final String SERVER_URL = "http://api.tones.example";
	
	public static interface SystemConfigurationListener {
		public void onPhoneNumberUpdated();
	}
	
	/**
	 * volatile makes the double-checked locking in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile SystemConfiguration INSTANCE = null;
	
	private List<SystemConfigurationListener> mListeners = new ArrayList<SystemConfigurationListener>();
	/**
	 * A lock object that guards mListeners during add, remove and notification.
	 */
	private Object mListenerGuardian = new Object();
	
	/**
	 * The database row id that updates target. It is 0 until loaded.
	 */
	private int mId = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private String mPhoneNumber = "";
	private boolean mIsFirstTime = true;   
	
	private SysCfgDbOperator mSysCfgDbOperator = null;
	
	private SystemConfiguration() {
		init();    //用sysCfgDbOperator类里的方法得到数据
	}
	
	public void addListener(SystemConfigurationListener listener) {
		synchronized (mListenerGuardian) {
			// Duplicates are ignored, so a listener registered twice is notified only once.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}
	
	public void removeListener(SystemConfigurationListener listener) {
		synchronized (mListenerGuardian) {
			mListeners.remove(listener);
		}
	}
	
	public static SystemConfiguration getInstance() {
		if (INSTANCE == null) {
			synchronized (SystemConfiguration.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from building two instances.
				if (INSTANCE == null) {
					INSTANCE = new SystemConfiguration();
				}
			}
		}
		
		return INSTANCE;
	}
	
	/**
	 * The operator is assigned before loading because setters called while loading write the
	 * configuration through it.
	 */
	private void init() {
		mSysCfgDbOperator = SysCfgDbOperator.getInstance();
		mSysCfgDbOperator.getConfiguration(this);
	}
	
	private void writeConfiguration() {
		mSysCfgDbOperator.updateConfiguration(this);
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	/**
	 * Values are stored and written to the database at once. This is how a measured size persists
	 * to later launches.
	 */
	public void setScreenSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		
		writeConfiguration();
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		// A null, empty or unchanged number is ignored, with no write and no notification. Calling
		// twice with the same number notifies only the first time.
		if (phoneNumber != null && !phoneNumber.equals("") && !mPhoneNumber.equals(phoneNumber)) {
			mPhoneNumber = phoneNumber;
			writeConfiguration();
			
			// Listeners run on the caller's thread while the lock is held. A listener may add or
			// remove itself from here, since the loop walks a copy of the list.
			synchronized (mListenerGuardian) {
				for (SystemConfigurationListener listener : new ArrayList<SystemConfigurationListener>(mListeners)) {
					listener.onPhoneNumberUpdated();
				}
			}
		}
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public void setFirstTime(boolean isFirstTime) {
		mIsFirstTime = isFirstTime;   //初始化时为true
		writeConfiguration();
	}
	
	public boolean getIsFirstTime() {
		return mIsFirstTime;
	}
	
	public String getSearchUrl() {
		String url = SEARCH_URL + "?x=";
		// Appends a value from 0 to 9999 as x, for example "?x=4821". The generator is seeded with
		// the current time, so two calls in the same millisecond give the same suffix.
		Random random = new Random(System.currentTimeMillis());
		return url + random.nextInt(10000);                                   //用一个随机数来阻止取缓存的问题，获得网址
	}
	
	public String getCollectionUrl() {
		// Uses the same random-suffix scheme for the collection page.
		String url = COLLECTION_URL + "?x=";
		Random random = new Random(System.currentTimeMillis());
		return url + random.nextInt(10000);
	}
	
	public String getCRBTManagementUrl() {
		// Uses the same random-suffix scheme for the CRBT management page.
		String url = CRBT_MANAGEMENT_URL + "?x=";
		Random random = new Random(System.currentTimeMillis());
		return url + random.nextInt(10000);
	}
}
