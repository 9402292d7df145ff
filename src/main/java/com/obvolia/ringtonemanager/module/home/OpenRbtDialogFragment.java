/*
 * Shows a full-screen dialog that offers to open the ringback service, using either the cmmusic
 * SDK or the app's server, as chosen by AppConfig.isUseSdk() at the moment confirm is tapped. On
 * the SDK path, UserManagerInterface.openMember receives the context and its result message is
 * shown in an alert. On the server path, DialogUtil.obtainVcodeDialog first collects a phone
 * number and verification code, then CrbtService.openCrbt is called and its outcome is shown as a
 * toast. The confirm handler never closes this dialog; only the cancel icon does.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;

/**
 * 开通彩铃的弹窗
 */
public class OpenRbtDialogFragment extends BaseBlurDialogFragment {
    public static OpenRbtDialogFragment newInstance() {
        return new OpenRbtDialogFragment();
    }

    /**
     * Tags the fragment with its simple class name, so the FragmentManager can find it later by
     * that tag.
     */
    public static void show(FragmentManager fm) {
        newInstance().show(fm, OpenRbtDialogFragment.class.getSimpleName());
    }


    /**
     * Builds a plain Dialog in the FullScreenDialog style instead of an AlertDialog, so the
     * inflated layout supplies all of the content and buttons.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_open_rbt, null);
        dialog.setContentView(view);

        TextView tvRbtFunction = (TextView) view.findViewById(R.id.tvRbtFunction);
        // append keeps the label text set by the layout and adds a grey (#afafaf) suffix after it;
        // setText would replace that label.
        tvRbtFunction.append(Html.fromHtml("<font color='#afafaf'>直接享用</font>"));
        TextView tvRbtBox = (TextView) view.findViewById(R.id.tvRbtBox);
        tvRbtBox.append(Html.fromHtml("<font color='#afafaf'>铃音想换就换</font>"));

        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeBlurView runs before dismiss, the same order used by the cancel handlers
                // of the other dialogs shown here.
                removeBlurView();
                dismiss();
            }
        });
        view.findViewById(R.id.ivComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isUseSdk()) {
                    UserManagerInterface.openMember(v.getContext(), new CMMusicCallback<Result>() {
                        @Override
                        public void operationResult(Result ret) {
                            // A catch-all wraps the callback body, so an error while reading the
                            // result or building the alert is only printed and is not thrown back
                            // into the SDK callback.
                            try {
                                String msg = ret.getResMsg();
                                // A null or empty result message shows no alert, but the whole
                                // result is still logged on the next line.
                                if (!TextUtils.isEmpty(msg))
                                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg).setPositiveButton("确认", null).show();
                                LogUtil.d("--------------------------------\n" + ret);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.obtainVcodeDialog(v, new DialogUtil.OnVcodeComfirClick() {
                        @Override
                        public void onClick(String phone, String vcode) {
                            CrbtService.openCrbt(phone, vcode, new JsonHttpHandler<String>() {
                                @Override
                                public void onSuccess(String msg) {
                                    CommonUtil.showToast(msg);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // An errorCode of 0 counts as a connection failure whatever
                                    // msg holds. A nonzero code with an empty msg shows a fixed
                                    // failure text, and any other case shows the server's msg.
                                    if (errorCode == 0) {
                                        CommonUtil.showToast(R.string.connect_fail);
                                    } else if (TextUtils.isEmpty(msg)) {
                                        CommonUtil.showToast("开通彩铃失败");
                                    } else {
                                        CommonUtil.showToast(msg);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        return dialog;
    }

}
