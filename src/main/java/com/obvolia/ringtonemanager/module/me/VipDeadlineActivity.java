/*
 * Shows whether a phone number holds a paid VIP membership and lets the user go on to renew it.
 * onCreate takes the number from preferences or, failing that, from a dialog, then checkUser asks
 * the server and sets the image and expiry text to match. The number is kept in the phone field,
 * which onRenewClick reads later to check ring-back status. Depending on that status it opens
 * either the ring-back dialog or OpenVipActivity.
 */
package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.User;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.home.OpenRbtDialogFragment;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;

public class VipDeadlineActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tvExpired)
    TextView tvExpired;
    @Bind(R.id.ivVipDeadline)
    ImageView ivVipDeadline;

    /**
     * Stays "" until a number is read from preferences or picked in the dialog.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_deadline);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setTitle("");

        // Uses the key "phone" with default "", so a missing entry and an empty saved value both
        // lead to the dialog.
        phone = PreferenceUtil.getString(this, "phone", "");
        if (TextUtils.isEmpty(phone)) {
            DialogUtil.pickPhoneDialog(this, true, new DialogUtil.OnComfirClick() {
                @Override
                public void onClick(String phone) {
                    // Set before checkUser so a later onRenewClick sees the picked number. The
                    // dialog's parameter shadows the field, hence the qualified name.
                    VipDeadlineActivity.this.phone = phone;
                    checkUser(phone);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the dialog closes the screen, since without a number there is
                    // nothing to look up.
                    finish();
                }
            }, "输入了手机号才知道您的会员期限", false);
        } else {
            checkUser(phone);
        }
    }

    /**
     * Queries the server's open-check for the number and switches the screen between two states. A
     * buyer gets the VIP image and the expiry text; anyone else gets the non-VIP image with the
     * text cleared, so a second call overwrites the first result.
     */
    public void checkUser(String phone) {
        CrbtService.openCheck(phone, new JsonHttpHandler<User.UserInfo>() {

            @Override
            public void onSuccess(User.UserInfo data) {
                if (data.userInfo.buyer) {
                    ivVipDeadline.setImageResource(R.drawable.bg_have_vip);
                    tvExpired.setText("截止" + data.userInfo.expired + "之前, 您都是我们的VIP会员哟!");
                } else {
                    ivVipDeadline.setImageResource(R.drawable.bg_no_vip);
                    tvExpired.setText("");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // errCode 0 is treated as a connection failure and shows the local string; any
                // other code shows the server's message.
                if (errCode == 0) {
                    CommonUtil.showToast(R.string.connect_fail);
                } else {
                    CommonUtil.showToast(msg);
                }
            }
        });
    }

    @Override
    public String getActivityName() {
        return "会员期限";
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, VipDeadlineActivity.class);
        context.startActivity(intent);
    }

    /**
     * Checks ring-back status for the stored number by posting to the opencheck endpoint with no
     * body. A non-ring-back user is offered the ring-back dialog first, while a ring-back user
     * goes straight to OpenVipActivity. Nothing happens while phone is empty.
     */
    public void onRenewClick(View view) {
        if (!phone.isEmpty()) {
            MHttp.post("crbt/opencheck/" + phone + ".do", null, new JsonHttpHandler<User.UserInfo>() {
                @Override
                public void onSuccess(User.UserInfo data) {
                    if (!data.userInfo.crbtUser) {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage("发现您还不是彩铃用户, 开通彩铃功能才能购买包月 !")
                                .setPositiveButton("开通彩铃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OpenRbtDialogFragment.show(getSupportFragmentManager());
                                    }
                                })
                                .show();
                    } else {
                        OpenVipActivity.startActivity(view.getContext());
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    // Failures are logged as well as toasted, unlike in checkUser.
                    LogUtil.w(errCode + " " + msg);
                    if (errCode == 0) {
                        CommonUtil.showToast(R.string.connect_fail);
                    } else {
                        CommonUtil.showToast(msg);
                    }
                }
            });
        }
    }
}
