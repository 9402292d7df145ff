/*
 * Runs a promotional VIP screen that first asks for a phone number and, once a server lookup for
 * that number returns data, fades and scales in an overlay image. Touches on that image are split
 * by region: a top-right corner hides the overlay, and a lower-middle band hides it and starts a
 * one-month claim request. The confirm handler reuses the stored phone to check ringback-tone
 * status, then either offers to open that service or moves on to OpenVipActivity. A static
 * reference to the live activity lets finishIfExist close it from elsewhere.
 */
package com.obvolia.ringtonemanager.module.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import butterknife.Bind;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.User;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.home.OpenRbtDialogFragment;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;

public class VipActivity extends BaseActivity {
  /**
   * Set in onCreate and cleared in onDestroy, so it only points at an activity that has not been
   * destroyed.
   */
  private static VipActivity instance;
  @Bind(R.id.ivSendVip) ImageView ivSendVip;

  /**
   * Written by the startup dialog callback and read by onComfirmClick to build its request path;
   * it stays null until a non-empty number is entered.
   */
  private String phone;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // From API 21 the layout is drawn behind a transparent status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
          | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
    setContentView(R.layout.activity_vip);
    instance = this;

    // An empty number or the dialog's cancel button finishes the activity, because the screen's
    // requests all need a phone.
    DialogUtil.pickPhoneDialog(this, true, new DialogUtil.OnComfirClick() {
      @Override public void onClick(final String phone) {
        if (TextUtils.isEmpty(phone)) {
          finish();
          return;
        }
        VipActivity.this.phone = phone;

        // For phone 123 the request path is "activity/123.do"; any non-null response reveals the
        // overlay, and a failure leaves it hidden.
        MHttp.get("activity/" + phone + ".do", null, new JsonHttpHandler<String>() {
          @Override public void onSuccess(String data) {
            if (data != null) {
              // After 400 ms the overlay's parent becomes visible and the image grows from 40%
              // scale and zero alpha to full size over 800 ms, overshooting slightly.
              ivSendVip.postDelayed(new Runnable() {
                @Override public void run() {
                  ((ViewGroup) ivSendVip.getParent()).setVisibility(View.VISIBLE);

                  PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                  PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1f);
                  PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1f);
                  ObjectAnimator objectAnimator =
                      ObjectAnimator.ofPropertyValuesHolder(ivSendVip, pvhAlpha, pvhX, pvhY);
                  objectAnimator.setInterpolator(new OvershootInterpolator());
                  objectAnimator.setDuration(800).start();
                }
              }, 400);
            }
          }

          @Override public void onFailure(int errCode, String msg) {

          }
        });
      }
    }, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        finish();
      }
    }, "输入手机号码才能确认您的身份", false);

    // Returning true consumes every event of the gesture, so the image gets the ACTION_UP that the
    // region checks need.
    ivSendVip.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        LogUtil.w(event.getX() + " " + event.getY());
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            final ViewGroup vg = (ViewGroup) ivSendVip.getParent();
            // Close region: the rightmost and topmost dp2px(40) pixels; if dp2px(40) gives 120 on
            // a 300-pixel-wide image, x must exceed 180 and y be under 120.
            if (event.getX() > ivSendVip.getWidth() - CommonUtil.dp2px(40)
                && event.getY() < CommonUtil.dp2px(40)) {
              // Setting GONE after the fade ends takes the overlay out of the layout instead of
              // leaving an invisible view on screen.
              vg.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {
                }

                @Override public void onAnimationEnd(Animator animator) {
                  vg.setVisibility(View.GONE);
                }

                @Override public void onAnimationCancel(Animator animator) {
                }

                @Override public void onAnimationRepeat(Animator animator) {
                }
              }).start();
            }

            // Claim region: x strictly between a quarter and three quarters of the width, using
            // integer division (width 402 gives 100 and 300), and y below dp2px(400).
            if (event.getX() > ivSendVip.getWidth() / 4
                && event.getX() < (ivSendVip.getWidth() / 4 * 3) && event.getY() > CommonUtil
                .dp2px(
                    400)) {
              // The overlay is hidden before the claim flow opens its own dialogs.
              vg.setVisibility(View.GONE);
              getOneMonthVip();
            }
            break;
        }
        return true;
      }
    });
  }

  @Override public String getActivityName() {
    return "VIP包月";
  }

  public static void startActivity(Context context) {
    Intent intent = new Intent(context, VipActivity.class);
    context.startActivity(intent);
  }

  public void onCancelClick(View view) {
    finish();
  }

  /**
   * Posts to "crbt/opencheck/<phone>.do"; a user without crbtUser gets a dialog that opens
   * OpenRbtDialogFragment, others go straight to OpenVipActivity.
   */
  public void onComfirmClick(final View view) {
    MHttp.post("crbt/opencheck/" + phone + ".do", null, new JsonHttpHandler<User.UserInfo>() {
      @Override public void onSuccess(User.UserInfo data) {

        if (!data.userInfo.crbtUser) {
          new AlertDialog.Builder(VipActivity.this).setMessage("发现您还不是彩铃用户, 开通彩铃功能才能购买包月 !")
              .setPositiveButton("开通彩铃", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  OpenRbtDialogFragment.show(getSupportFragmentManager());
                }
              }).show();
        } else {
          OpenVipActivity.startActivity(view.getContext());
        }
      }

      @Override public void onFailure(int errCode, String msg) {
        LogUtil.w(errCode + " " + msg);
        // Code 0 shows the generic connect_fail message; any other code shows the server's own
        // message.
        if (errCode == 0) {
          CommonUtil.showToast(R.string.connect_fail);
        } else {
          CommonUtil.showToast(msg);
        }
      }
    });
  }

  @Override protected void onDestroy() {
    // Cleared before super.onDestroy so finishIfExist does not reach this instance once it is
    // being destroyed.
    instance = null;
    super.onDestroy();
  }

  /**
   * Lets other screens close this activity; does nothing when none is alive.
   */
  public static void finishIfExist() {
    if (instance != null) {
      instance.finish();
    }
  }

  /**
   * Gets the phone through obtainPhone rather than the stored field, requests
   * "activity/onemonth/<phone>.do" behind a progress dialog, and closes that dialog on both
   * outcomes before showing a result alert.
   */
  public void getOneMonthVip() {
    DialogUtil.obtainPhone(this, new DialogUtil.OnComfirClick() {
      @Override public void onClick(String phone) {
        DialogUtil.showProgressDialog(VipActivity.this, true);
        MHttp.get("activity/onemonth/" + phone + ".do", null, new JsonHttpHandler<String>() {
          @Override public void onSuccess(String data) {
            DialogUtil.disimissProgressDialog();
            new AlertDialog.Builder(VipActivity.this).setMessage("领取成功, 您可以在我的界面查看会员期限").setPositiveButton("确定", null)
                .show();
          }

          @Override public void onFailure(int errCode, String msg) {
            DialogUtil.disimissProgressDialog();
            new AlertDialog.Builder(VipActivity.this).setMessage("领取失败").setPositiveButton("确定", null)
                .show();
          }
        });
      }
    });
  }
}
