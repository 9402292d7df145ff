package com.obvolia.ringtonemanager;

import android.content.Intent;

import com.obvolia.ringtonemanager.ui.main.MainLayout;

import example.device.ContactsProvider;
import example.device.MediaProvider;
import example.tonebox.ToneBoxServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests of a later run share: the server and device stand-ins in place before the start
 * (a test may add contacts, rings or server data before it calls start), the size stored and the
 * guide seen.
 */
abstract class LaterRun {
	ToneBoxServer mServer = null;
	ContactsProvider mContacts = null;
	MediaProvider mMedia = null;
	ActivityController<MainActivity> mController = null;
	MainActivity mActivity = null;
	MainLayout mMain = null;

	@Before
	public void standIns() throws Exception {
		AppRun.resetSingletons();
		mServer = AppRun.server();
		mContacts = AppRun.contacts();
		mMedia = AppRun.media();
		AppRun.seenBefore();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Starts the app from its launcher and waits out the splash; returns its main layout. */
	MainLayout start() throws Exception {
		mController = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		mActivity = mController.get();
		AppRun.untilMainLayout(mActivity);
		mMain = mActivity.mMainLayout;
		return mMain;
	}
}
