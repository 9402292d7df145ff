package com.obvolia.ringtonemanager.module;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of the screens: binds the views of the content, tells whether the screen shows,
 * reports the screen's page name to the usage statistics, and goes back from the toolbar's arrow.
 */
public class BaseActivity extends AppCompatActivity {
	public EventBus eventBus = EventBus.getDefault();
	public boolean isShow;

	public String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		MobclickAgent.onPageStart(getActivityName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
		MobclickAgent.onPageEnd(getActivityName());
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}
}
