/*
 * Shows how long the user's VIP membership lasts and links to related screens. onCreate reads the
 * saved phone number. If there is none, a phone dialog asks for one: its confirm button stores the
 * number in the phone field and starts the query, and its cancel button closes the activity.
 * obtainLineDate sends the phone to CrbtService.openCheck and writes either the formatted expiry
 * or a not-VIP notice into tvDate. Each remaining public method takes a View and opens another
 * screen.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.User;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class MeActivity extends BaseActivity {

	@Bind(R.id.toolbar)Toolbar toolbar;
    @Bind(R.id.tvDate)TextView tvDate;
	
	private String phone;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
		
		// The empty-string default sends an unset preference down the dialog branch.
		phone = PreferenceUtil.getString(this, "phone", "");
    	if(TextUtils.isEmpty(phone)) {
    		DialogUtil.pickPhoneDialog(this, true, new DialogUtil.OnComfirClick() {
				@Override public void onClick(String p) {
					// The number from the dialog is kept only in this field here; nothing in this
					// method writes it to preferences.
					phone = p;
					obtainLineDate();
				}
			}, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, "输入了手机号才知道您的会员期限", false);
    	} else {
    		obtainLineDate();
    	}
    	
	}
	
	private void obtainLineDate() {
		CrbtService.openCheck(phone, new JsonHttpHandler<User.UserInfo>() {
            @Override
            public void onSuccess(User.UserInfo data) {
                // The buyer flag picks the text: true shows the expiry from getFormatExpired, and
                // false shows the not-VIP message.
                if (data.userInfo.buyer) {
                    tvDate.setText(data.userInfo.getFormatExpired());
                } else {
                    tvDate.setText("您还不是VIP用户");
                }
            }

			@Override
			public void onFailure(int errCode, String msg) {
				// Code 0 shows the generic connection-failure string; any other code shows the
				// message passed with it.
				if(errCode == 0) {
		        	CommonUtil.showToast(R.string.connect_fail);
		        } else {
		        	CommonUtil.showToast(msg);
		        }
				
			}
        });
	}
	
	public static void startActivity(Context c) {
		Intent it = new Intent(c, MeActivity.class);
		c.startActivity(it);
	}
	
	public void onRenewClick(View v) {
		VipActivity.startActivity(this);
	}
	
	public void onMyCrbtClick(View v) {
		MobclickAgent.onEvent(this, "count_my_ring_click");
		MyRingActivity.startActivity(this);
	}
	
	public void onCollectClick(View v) {
		MobclickAgent.onEvent(this, "count_my_love_click");
		LoveSongListActivity.startActivity(this);
	}
	
	public void onClipsClick(View v) {
		ClipsActivity.startActivity(this, null);
	}
	
	public void onSetClick(View v) {
		SettingsActivity.startActivity(this);
	}
	
}
