/*
 * Settings screen holding the user's phone number plus cache, feedback, about and help actions.
 * onCreate shows the saved phone in etPhone. onChangeClick turns the field into an edit/confirm
 * toggle: a confirmed, changed number is saved to preferences and used to reload the shared list
 * of loved songs. The icon handlers clear the music cache, open the feedback screen, or open
 * HelpAboutActivity with a title.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.PageMsg;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.umeng.fb.FeedbackAgent;

import java.text.DecimalFormat;

public class SettingsActivity extends BaseActivity {

	@Bind(R.id.tvTitle)TextView tvTitle;
	@Bind(R.id.toolbar)Toolbar toolbar;
	@Bind(R.id.etPhone)EditText etPhone;

	/**
	 * Starts as an empty string so the equals comparison in onChangeClick works even when no
	 * number was saved.
	 */
	private String phone = "";
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		ActionBar actionBar = getSupportActionBar(); 
        if (actionBar != null) { 
        	setTitle(""); 
        }
        phone = PreferenceUtil.getString(this, "phone", "");
        if(!TextUtils.isEmpty(phone)) {
        	etPhone.setText(phone);
        }
	}
	
	@Override public String getActivityName() {
		return "设置界面";
	}
	
	public static void startActivity(Context c) {
		Intent it = new Intent(c, SettingsActivity.class);
		c.startActivity(it);
	}
	
	@OnClick(R.id.ivClear)
	public void onClearClick(View v) {
		float size = CommonUtil.cleanMusicCache();
		// "0.##" keeps at most two decimals and drops trailing zeros, so 3.456 shows as 3.46 and
		// 2.0 shows as 2.
		DecimalFormat decimalFormat=new DecimalFormat("0.##");
		CommonUtil.showToast("共清除缓存: "+decimalFormat.format(size)+"M");
	}
	
	@OnClick(R.id.ivFeedback)
	public void onFeedbackClick(View v) {
		FeedbackAgent fb = new FeedbackAgent(this);
		fb.sync();
		fb.startFeedbackActivity();
	}
	
	@OnClick(R.id.ivAbout)
	public void onAboutClick(View v) {
		HelpAboutActivity.startActivity(this, "关于我们");
	}
	
	@OnClick(R.id.ivHelp)
	public void onHelpClick(View v) {
		HelpAboutActivity.startActivity(this, "帮助");
	}
	
	public void onChangeClick(View v) {
		// The button's selected state means the field is being edited. A tap while unselected
		// unlocks the field, selects its text and shows the keyboard; a tap while selected tries
		// to confirm.
		if(v.isSelected()) {
			String phone = etPhone.getText().toString();
			// Only a non-empty 11-character string is accepted; 10 characters show the
			// format-error toast and leave the field editable.
			if(!TextUtils.isEmpty(phone) && phone.length()==11) {
				v.setSelected(false);
				etPhone.setEnabled(false);
				etPhone.setSelection(0);
				// An unchanged number only locks the field, with no save and no request.
				if(!this.phone.equals(phone)) {
					this.phone = phone;
					PreferenceUtil.putString(this, "phone", phone);
					MHttp.post("song/listlove/" + phone + "/0.do", null, new JsonHttpHandler<PageMsg<Song>>() {
						@Override public void onSuccess(PageMsg<Song> data) {
							// A non-null page replaces LoveSongListFragment.myLoves with its
							// items, and a null one empties the list; a failure leaves it as it
							// was.
							if(data != null) {
								LoveSongListFragment.myLoves = data.items;
							} else {
								LoveSongListFragment.myLoves.clear();
							}
						}
						@Override public void onFailure(int errCode, String msg) { }
					});
				}
			} else {
				CommonUtil.showToast(R.string.phone_format_error);
			}
		} else {
			v.setSelected(true);
			etPhone.setEnabled(true);
			etPhone.selectAll();
			CommonUtil.showInput(etPhone);
		}
	}
	
}
