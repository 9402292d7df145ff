/*
 * Stacks a tab group and a set of full-screen overlay layouts in one FrameLayout, with every child
 * sized to the width and height given to the constructor. The constructor builds the tab group
 * first, so it lies at the bottom, then adds each overlay hidden on top of it. Other screens reach
 * the overlays through the public fields and show them. handleBackEvent hides the first visible
 * overlay in a fixed order and passes the back key to the tab group only when none is showing.
 * showUrl creates the notification web view on demand, and a back press discards it.
 */
package com.obvolia.ringtonemanager.ui.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.ringtonemanager.ui.CRBTManagementLayout;
import com.obvolia.ringtonemanager.ui.ContactsRingSettingLayout;
import com.obvolia.ringtonemanager.ui.PhoneRingManagementLayout;
import com.obvolia.ringtonemanager.ui.ShareLayout;
import com.obvolia.ringtonemanager.ui.crbt.BuyCRBTLayout;
import com.obvolia.ringtonemanager.ui.crbt.CRBTOperationLayout;
import com.obvolia.ringtonemanager.ui.crbt.GiftLayout;
import com.obvolia.ringtonemanager.ui.crbt.RegisterLayout;
import com.obvolia.ringtonemanager.ui.crbt.SetSong2RingtoneLayout;
import com.obvolia.ringtonemanager.ui.crbt.ValidationLayout;
import com.obvolia.ringtonemanager.ui.maintabview.WebViewLayout;
import com.obvolia.sdk.SimplePlayer;

public class MainLayout extends FrameLayout
{
	/**
	 * Size handed to every child's LayoutParams and constructor, so all children cover the whole
	 * layout.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private Activity mActivity = null;
	/**
	 * Seed for getNextId; because it is incremented before use, the first id handed out is 10015.
	 */
	private int mStartId = 10014;
	
	/**
	 * Public so other layouts can reach and show these overlays. The constructor sets all of them
	 * except mNotificationWebViewLayout, and they must stay non-null, since handleBackEvent reads
	 * their visibility without checks.
	 */
	public MainTabGroup mMainTabGroup = null;
	public ValidationLayout mValidationLayout = null;
	public GiftLayout mGiftLayout = null;
	public BuyCRBTLayout mBuyRingLayout = null;
	public SetSong2RingtoneLayout mSetSong2RingtoneLayout = null;
	public CRBTOperationLayout mCRBTSettingsLayout = null;
	public RegisterLayout mRegisterLayout = null;
	public PhoneRingManagementLayout mPhoneRingManagementLayout = null;
	public ContactsRingSettingLayout mSetContactsRingLayout = null;
	public CRBTManagementLayout mCRBTManagementLayout = null;
	public ShareLayout mShareLayout = null;
	/**
	 * Null until showUrl first runs, and set back to null when the back key dismisses it.
	 */
	public WebViewLayout mNotificationWebViewLayout = null;
	
	@SuppressWarnings("unused")
	private MainLayout(Context context)
	{
		super(context);
	}

	public MainLayout(Context context, Activity activity, int width, int height)
	{
		super(context);

		this.mWidth = width;
		this.mHeight = height;
		this.mActivity = activity;
		// This layout takes id 10015, the tab group 10016, then each overlay the next number in
		// call order, ending with the share layout at 10026.
		setId(getNextId());
		
		// Order matters: FrameLayout draws later children above earlier ones, so the tab group,
		// added first, sits beneath every overlay.
		addMainTabGroup();
		addSetPhoneRingLayout();
		addCRBTManagementLayout();
		addCRBTSettingsLayout();
		addSetContactsRingLayout();
		addSetRingtoneLayout();
		addGiftLayout();
		addBuyRingLayout();
		addRegisterLayout();
		addValidationLayout();
		addShareLayout();
	}

	/**
	 * Hands out increasing view ids from mStartId and never reuses one, so each recreated
	 * notification web view gets a fresh id (first 10027, then 10028 after a dismissal).
	 */
	private int getNextId()
	{
		mStartId++;
		return mStartId;
	}
	
	public Activity getActivity()
	{
		return mActivity;
	}
	
	/**
	 * Creating the view lazily adds it as the last child, so when shown it covers the tab group
	 * and all overlays.
	 */
	public void showUrl(String url)
	{
		if (mNotificationWebViewLayout == null)
		{
			addNotificationWebViewLayout();
		}
		
		mNotificationWebViewLayout.setVisibility(View.VISIBLE);
		mNotificationWebViewLayout.loadUrl(url);
	}
	

	/**
	 * Returns true when an overlay was hidden here; otherwise the result comes from the tab
	 * group's own back handling. Only one overlay closes per press, and they are checked in this
	 * order rather than in drawing order.
	 */
	public boolean handleBackEvent()
	{
		boolean handled = true;
		if (mValidationLayout.getVisibility() == View.VISIBLE)
			mValidationLayout.setVisibility(View.INVISIBLE);
		else if (mGiftLayout.getVisibility() == View.VISIBLE)			
			mGiftLayout.setVisibility(View.INVISIBLE);
		else if (mBuyRingLayout.getVisibility() == View.VISIBLE)			
			mBuyRingLayout.setVisibility(View.INVISIBLE);
		else if (mSetSong2RingtoneLayout.getVisibility() == View.VISIBLE)
			mSetSong2RingtoneLayout.setVisibility(View.INVISIBLE);
		else if (mCRBTSettingsLayout.getVisibility() == View.VISIBLE)
			mCRBTSettingsLayout.setVisibility(View.INVISIBLE);
		else if (mRegisterLayout.getVisibility() == View.VISIBLE)
			mRegisterLayout.setVisibility(View.INVISIBLE);
		else if (mPhoneRingManagementLayout.getVisibility() == View.VISIBLE)
		{
			mPhoneRingManagementLayout.setVisibility(View.INVISIBLE);
			
			// Hiding the phone ring screen also stops whatever the shared player is playing.
			SimplePlayer.getInstance().stop();
		}
		else if (mSetContactsRingLayout.getVisibility() == View.VISIBLE)
		{
			mSetContactsRingLayout.setVisibility(INVISIBLE);
		}
		else if (mCRBTManagementLayout.getVisibility() == View.VISIBLE)
		{
			// This overlay is closed through its own show(false) rather than a direct visibility
			// change.
			mCRBTManagementLayout.show(false);
		}
		else if (mShareLayout.getVisibility() == View.VISIBLE)
		{
			mShareLayout.setVisibility(INVISIBLE);
		}
		else if (mNotificationWebViewLayout != null && mNotificationWebViewLayout.getVisibility() == View.VISIBLE)
		{
			mNotificationWebViewLayout.setVisibility(INVISIBLE);
			// Removing it and clearing the field makes the next showUrl build a new view with a
			// new id.
			removeView(mNotificationWebViewLayout);
			mNotificationWebViewLayout = null;
		}
		else
		{	
			// Reached only when no overlay is visible.
			handled = mMainTabGroup.handleBackEvent();
		}
		
		return handled;
	}
	
	private void addMainTabGroup()
	{
		mMainTabGroup = new MainTabGroup(this, mWidth, mHeight);
		// Full width and height, matching every other child.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mMainTabGroup, param);
		mMainTabGroup.setId(getNextId());
	}
	
	private void addCRBTSettingsLayout()
	{
		mCRBTSettingsLayout = new CRBTOperationLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mCRBTSettingsLayout, param);
		mCRBTSettingsLayout.setVisibility(INVISIBLE);
		mCRBTSettingsLayout.setId(getNextId());
	}
	
	private void addValidationLayout()
	{
		mValidationLayout = new ValidationLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mValidationLayout, param);
		mValidationLayout.setVisibility(INVISIBLE);
		mValidationLayout.setId(getNextId());
	}
	
	private void addGiftLayout()
	{
		mGiftLayout = new GiftLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mGiftLayout, param);
		mGiftLayout.setVisibility(INVISIBLE);
		mGiftLayout.setId(getNextId());
	}
	
	private void addBuyRingLayout()
	{
		mBuyRingLayout = new BuyCRBTLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mBuyRingLayout, param);
		mBuyRingLayout.setVisibility(INVISIBLE);
		mBuyRingLayout.setId(getNextId());
	}
	
	private void addRegisterLayout()
	{
		mRegisterLayout = new RegisterLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mRegisterLayout,param);
		mRegisterLayout.setVisibility(INVISIBLE);
		mRegisterLayout.setId(getNextId());
	}
	
	private void addSetRingtoneLayout()
	{
		mSetSong2RingtoneLayout = new SetSong2RingtoneLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mSetSong2RingtoneLayout, param);
		mSetSong2RingtoneLayout.setVisibility(INVISIBLE);
		mSetSong2RingtoneLayout.setId(getNextId());
	}
	
	private void addSetPhoneRingLayout()
	{
		mPhoneRingManagementLayout = new PhoneRingManagementLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mPhoneRingManagementLayout, param);
		mPhoneRingManagementLayout.setVisibility(INVISIBLE);
		mPhoneRingManagementLayout.setId(getNextId());
	}
	
	private void addSetContactsRingLayout()
	{
		// Unlike most overlays, this one and the share layout are built from the activity rather
		// than from this layout.
		mSetContactsRingLayout = new ContactsRingSettingLayout(mActivity, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mSetContactsRingLayout, param);
		mSetContactsRingLayout.setVisibility(INVISIBLE);
		mSetContactsRingLayout.setId(getNextId());
	}

	private void addCRBTManagementLayout()
	{
		mCRBTManagementLayout = new CRBTManagementLayout(this, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mCRBTManagementLayout, param);
		mCRBTManagementLayout.setVisibility(INVISIBLE);
		mCRBTManagementLayout.setId(getNextId());
	}

	private void addShareLayout()
	{
		mShareLayout = new ShareLayout(mActivity, mWidth, mHeight);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mShareLayout, param);
		mShareLayout.setVisibility(INVISIBLE);
		mShareLayout.setId(getNextId());
	}

	private void addNotificationWebViewLayout()
	{
		// Title bar height as a fixed fraction of the layout height
		int h = (int) (mHeight * 0.077);
		// With a height of 1000 pixels, h is (int) 77.0 = 77; the cast truncates any fraction.
		mNotificationWebViewLayout = new WebViewLayout(mActivity, this, mWidth, mHeight, "", h);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mWidth, mHeight);
		addView(mNotificationWebViewLayout, param);
		// Starts hidden; showUrl makes it visible right after creation.
		mNotificationWebViewLayout.setVisibility(INVISIBLE);
		mNotificationWebViewLayout.setId(getNextId());
	}
}
