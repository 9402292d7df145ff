/*
 * Shows the user's current ring-back tone, incoming-call ringtone and SMS tone, and lets each be
 * played or changed. onCreate fills the rows: the ring-back tone arrives asynchronously from
 * CrbtService, while the other two are read at once from RingtoneWrapper. Each loaded Song is kept
 * in its field, and the row's click handler plays that song's ringUrl through the shared
 * MusicPlayer, which is paused in onPause. The change buttons open ChangeMyRingActivity with a
 * title naming the tone type.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.handler.MusicPlayer;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.ringtone.RingtoneWrapper;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyRingActivity extends BaseActivity {
	
	@Bind(R.id.tvTitle)TextView tvTitle;
	@Bind(R.id.toolbar)Toolbar toolbar;
	
	private MusicPlayer mp;
	
	/**
	 * Each field stays null until its loader finds a song; the play handlers test for null, so
	 * tapping an unloaded row does nothing.
	 */
	private Song sRbt, sRing, sSms;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ring);
		
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		ActionBar actionBar = getSupportActionBar(); 
        if (actionBar != null) { 
        	setTitle(""); 
        }
        tvTitle.setText("我的铃音");
        
        // An exception from any loader stops the sequence at that point, so the loaders after it
        // don't run and their rows keep the layout defaults; the exception is discarded.
        try {
        	getDefaultCrbt();
        	getDefaultRing();
        	getDefaultSmsRing();
        } catch (Exception e) {
		}
		
        mp = MusicHandler.getInstance();
	}
	
	@Override public String getActivityName() {
		return "我的铃音";
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public static void startActivity(Context c) {
		Intent it = new Intent(c, MyRingActivity.class);
		c.startActivity(it);
	}
	
	@OnClick(R.id.tvCrbtChange)
	public void onCrbtChangeClick(View v) {
		// The three change handlers differ only in the title string they pass.
		ChangeMyRingActivity.startActivity(this, "我的彩铃");
	}
	
	@OnClick(R.id.tvRingChange)
	public void onRingChangeClick(View v) {
		ChangeMyRingActivity.startActivity(this, "来电铃声");
	}
	
	@OnClick(R.id.tvSmsChange)
	public void onSmsChangeClick(View v) {
		ChangeMyRingActivity.startActivity(this, "短信铃声");
	}
	
	public void onMyRbtClick(View v) {
		if(sRbt != null) {
			mp.play(sRbt.ringUrl);
		}
	}
	
	public void onMyRingClick(View v) {
		if(sRing != null) {
			mp.play(sRing.ringUrl);
		}
	}
	
	public void onMySmsClick(View v) {
		if(sSms != null) {
			mp.play(sSms.ringUrl);
		}
	}
	
	/**
	 * Stops any playback started by the row clicks when the screen leaves the foreground.
	 */
	@Override protected void onPause() {
		super.onPause();
		mp.pause();
	}
	
	
	private void getDefaultCrbt() {
    	CrbtService.queryRbtByContact(this, new JsonHttpHandler<Contact.CrbtInfos>(true) {
			@Override
			public void onSuccess(Contact.CrbtInfos data) {
				// A null response or an empty list returns early and leaves the ring-back row at
				// its layout defaults.
				if(data == null || data.crbtInfos == null || data.crbtInfos.isEmpty()) {
					return;
				}
				// Only the first entry is used, and only when its state is 0; any other state
				// leaves the row unchanged and sRbt null.
				if(data.crbtInfos.get(0).state != 0) {
					return;
				}
				ImageView ivCrbt = (ImageView) findViewById(R.id.ivCrbt);
				TextView tvName = (TextView) findViewById(R.id.tvCrbtName);
				TextView tvSinger = (TextView) findViewById(R.id.tvCrbtSinger);
				TextView tvDate = (TextView) findViewById(R.id.tvCrbtValidDate);
				sRbt = data.crbtInfos.get(0).defaultCrbt;
				ImageLoader.getInstance().displayImage(sRbt.albumPic, ivCrbt);
				tvName.setText(sRbt.name);
				tvSinger.setText(sRbt.singerName);
				// A null validDate prints the label with nothing after it.
				tvDate.setText("有效期至  " + (sRbt.validDate==null?"":sRbt.validDate));
			}

			@Override
			public void onFailure(int errCode, String msg) { }
		});
    }
	
	/**
	 * Reads the ringtone synchronously. A null result leaves the row at its layout defaults.
	 */
	private void getDefaultRing() {
		sRing = RingtoneWrapper.getInstance().getDefaultRingtone();
		if (sRing == null) return;
		ImageView iv = (ImageView) findViewById(R.id.ivRing);
		TextView tvName = (TextView) findViewById(R.id.tvRingName);
		TextView tvSinger = (TextView) findViewById(R.id.tvRingSinger);
		tvName.setText(sRing.name);
		tvSinger.setText(sRing.singerName);
	}
	
	private void getDefaultSmsRing() {
		sSms = RingtoneWrapper.getInstance().getDefaultSmsRing();
		ImageView iv = (ImageView) findViewById(R.id.ivSms);
		TextView tvName = (TextView) findViewById(R.id.tvSmsName);
		TextView tvSinger = (TextView) findViewById(R.id.tvSmsSinger);
		tvName.setText(sSms.name);
		tvSinger.setText(sSms.singerName);
	}
	
}
