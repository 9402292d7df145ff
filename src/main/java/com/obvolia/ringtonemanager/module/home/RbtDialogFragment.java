/*
 * Shows a full-screen menu of four ringback-tone actions for the song in SongAdapter.playSong.
 * Tapping the background closes it. The order, send and open actions each close this dialog and
 * show the matching dialog on the same FragmentManager. The manage action needs a phone number,
 * taken from preferences or asked for, and passes it to CrbtService.openCheck.
 * ChangeMyRingActivity opens only when the reply marks the user as a ringback-tone user. The send
 * action is refused unless the song's songType is "crbt".
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.User;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;

/**
 * 设置色铃页面
 */

public class RbtDialogFragment extends BaseBlurDialogFragment {

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor.
     */
    public RbtDialogFragment() {

    }

    public static RbtDialogFragment newInstance() {
        return new RbtDialogFragment();
    }

    /**
     * The tag is the simple class name, so findFragmentByTag with that name finds the shown
     * instance.
     */
    public static void show(FragmentManager fm, Bundle bundle) {
        RbtDialogFragment dialogFragment = RbtDialogFragment.newInstance();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, RbtDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built here, not through onCreateView. The layout is inflated with a null
        // parent, so the root's layout_* attributes are not applied.
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_rbt, null);
        dialog.setContentView(view);
        // Clicks that no clickable child handles fall through to the root view, so tapping empty
        // space dismisses the menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ViewHelper.findById(view, R.id.tvOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every path that opens another dialog calls keepBlurView before dismiss. The
                // cancel paths in the sibling dialogs call removeBlurView instead.
                keepBlurView();
                dismiss();
                //彩铃邦定
                OrderRbtDialogFragment.show(getFragmentManager());
            }
        });
        ViewHelper.findById(view, R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constant comes first, so a null songType counts as not giftable instead of
                // throwing. The toast and early return leave this dialog open.
                if (!"crbt".equals(SongAdapter.playSong.songType)) {
                    CommonUtil.showToast("此铃声不能赠送");
                    return;
                }
                keepBlurView();
                dismiss();
                //赠送彩铃
                SendRbtDialogFragment.show(getFragmentManager());
            }
        });
        ViewHelper.findById(view, R.id.tvManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //判断是否是彩铃用户
                String phone = PreferenceUtil.getString(v.getContext(), "phone", "");
                // A missing or empty stored phone opens the picker. The number picked there goes
                // straight to checkEnter, so both branches end in the same check.
                if (TextUtils.isEmpty(phone)) {
                    DialogUtil.pickPhoneDialog(v.getContext(), true, new DialogUtil.OnComfirClick() {
                        @Override
                        public void onClick(String phone) {
                            checkEnter(phone);
                        }
                    });
                } else {
                    checkEnter(phone);
                }
            }

            // Asynchronous: the check returns at once, and the branch taken depends only on the
            // reply from openCheck.
            public void checkEnter(String phone) {
                // Taken now: the dialog may be closed, and this fragment detached, before the answer.
                final Context context = getContext();
                CrbtService.openCheck(phone, new JsonHttpHandler<User.UserInfo>() {
                    @Override
                    public void onSuccess(User.UserInfo userInfo) {
                        // Only a reply whose nested crbtUser flag is true closes this dialog and
                        // opens the ring page. The qualified this is needed because a bare this
                        // here is the handler. Any other reply leaves the dialog open with a
                        // toast.
                        if (userInfo.userInfo.crbtUser) {
                            RbtDialogFragment.this.dismiss();
                            ChangeMyRingActivity.startActivity(context, "我的彩铃");
                        } else {
                            CommonUtil.showToast("您还不是彩铃用户请开通彩铃");
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // Error code 0 is shown as the connection-failure string. Every other code
                        // shows the message the server sent.
                        if (errCode == 0) {//连接失败
                            CommonUtil.showToast(R.string.connect_fail);
                        } else {
                            CommonUtil.showToast(msg);
                        }
                    }
                });
            }
        });
        ViewHelper.findById(view, R.id.tvDredge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开通彩铃
                keepBlurView();
                dismiss();
                // Shown after dismiss on the same FragmentManager, like the order and send
                // actions.
                OpenRbtDialogFragment.show(getFragmentManager());
            }
        });
        return dialog;
    }
}
