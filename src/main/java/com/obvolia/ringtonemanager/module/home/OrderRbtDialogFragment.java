/*
 * Orders the ringback for the song in SongAdapter.playSong. The user enters a phone number and a
 * verification code, and the code button requests that code. Confirm posts to crbt/opencheck for
 * the phone and branches on the returned buyer and crbtUser flags: users with both flags order
 * directly, users with only crbtUser get a VIP prompt, and all others get a popup that switches to
 * OpenRbtDialogFragment. The pd progress dialog is shared by every path and cannot be cancelled by
 * the user, so each branch that ends the flow must dismiss it.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.entity.User;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 订购彩铃的弹窗
 */
public class OrderRbtDialogFragment extends BaseBlurDialogFragment {
    /**
     * Progress dialog built in onCreateDialog and shown once confirm passes validation. It is
     * created non-cancelable, so only pd.dismiss() calls in the callbacks, prompt buttons and
     * prompt listeners hide it; a new branch that ends the flow without that call would leave the
     * screen blocked.
     */
    private ProgressDialog pd;

    public static OrderRbtDialogFragment newInstance() {
        return new OrderRbtDialogFragment();
    }

    public static void show(FragmentManager fm) {
        newInstance().show(fm, OrderRbtDialogFragment.class.getSimpleName());
    }


    /**
     * Empty public no-argument constructor, which newInstance calls and which the framework needs
     * in order to recreate the fragment.
     */
    public OrderRbtDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The song is read once from the static SongAdapter.playSong when the dialog is built, and
        // every listener below captures it. It must be non-null here, because its fields are read
        // without a check.
        final Song s = SongAdapter.playSong;
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_order_rbt, null);
        dialog.setContentView(view);

        // Created before any listener is attached, because both the confirm handler and
        // showOpenVipDialog show or hide it.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("请稍候...");

        TextView tvName = ViewHelper.findById(view, R.id.tvName);
        tvName.setText(s.name);

        ImageView image = ViewHelper.findById(view, R.id.ivImage);
        ImageLoader.getInstance().displayImage(s.albumPic, image);

        // The new badge is made visible only when isNew is true; otherwise it keeps whatever
        // visibility the layout gives it.
        if (s.isNew)
            ViewHelper.<ImageView>findById(view, R.id.ivNew).setVisibility(View.VISIBLE);

        TextView tvSinger = ViewHelper.findById(view, R.id.tvSinger);
        tvSinger.append(s.singerName);

        TextView tvValidity = ViewHelper.findById(view, R.id.tvValidity);
        // A null validDate appends an empty string instead of the text "null".
        tvValidity.append(s.validDate == null ? "" : s.validDate);

        TextView tvPrice = ViewHelper.findById(view, R.id.tvPrice);
        // price is divided by 100 as a float: a price of 150 appends "1.5元 (VIP用户免费)", and 200
        // appends "2.0元 (VIP用户免费)".
        tvPrice.append(s.price / 100f + "元 (VIP用户免费)");

        ViewHelper.findById(view, R.id.tvVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipActivity.startActivity(v.getContext());
            }
        });

        final EditText etPhone = ViewHelper.findById(view, R.id.etPhone);
        // Prefills the number that the code button saved under "phone", or leaves the field empty
        // if nothing was saved.
        etPhone.setText(PreferenceUtil.getString(etPhone.getContext(), "phone", ""));
        final EditText etCode = ViewHelper.findById(view, R.id.etCode);
        ViewHelper.findById(view, R.id.ivClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBlurView();
                dismiss();
            }
        });

        view.findViewById(R.id.ivComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String phone = etPhone.getText().toString();
                // Only the length is checked. Any 11-character entry passes, and a 10- or
                // 12-character entry shows phone_format_error and returns before pd is shown.
                if (phone.length() != 11) {
                    CommonUtil.showToast(R.string.phone_format_error);
                    return;
                }
                final String code = etCode.getText().toString(); // 验证码
                // An empty code is rejected here; any non-empty code goes to the order calls
                // unchanged, because its content is not checked locally.
                if (TextUtils.isEmpty(code)) {
                    CommonUtil.showToast(R.string.vcode_format_error);
                    return;
                }

                // pd is shown only after both checks pass, so the early returns above leave
                // nothing to dismiss. The opencheck POST that follows sends only the phone, which
                // is part of the path.
                pd.show();

                // 校验是否是开通彩铃,是否需要开通vip
                MHttp.post("crbt/opencheck/" + phone + ".do", null, new JsonHttpHandler<User.UserInfo>() {
                    // The nested userInfo carries two flags. buyer and crbtUser both true lead to
                    // ordering, crbtUser alone leads to a VIP prompt, and crbtUser false leads to
                    // the open-ringback popup whatever buyer holds.
                    @Override
                    public void onSuccess(User.UserInfo userInfo) {
                        if (userInfo.userInfo.buyer && userInfo.userInfo.crbtUser) { // 开通彩铃,开通包月
                            // 进行订购

                            MobclickAgent.onEvent(getContext(), "count_crbt_click", s.name);


                            // A type of "1" orders a clip through crbt/orderclip.do, sending the
                            // song's startTime and endTime as begin and end. The return after this
                            // call stops the full-song order below from also running.
                            if ("1".equals(s.type)) {
                                RequestParams rp = new RequestParams();
                                rp.add("phone", phone);
                                rp.add("vcode", code);
                                rp.add("songId", s.id);
                                rp.add("begin", s.startTime + "");
                                rp.add("end", s.endTime + "");

                                // The parameters go as a GET query. On success, the confirmation
                                // alert is built on the activity, and then this fragment closes
                                // itself.
                                MHttp.get("crbt/orderclip.do", rp, new JsonHttpHandler<String>() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("已向移动运营商提交您的彩铃《" + s.name + "》申请，预计2小时后生效（部分省份生效时间可能有所延迟，请稍安勿躁哦）")
                                                .setPositiveButton("知道啦", null)
                                                .setNegativeButton("管理彩铃", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ChangeMyRingActivity.startActivity(v.getContext(), "我的彩铃");
                                                    }
                                                }).show();
                                        // The alert was built on getActivity() before dismiss, so
                                        // it stays on screen after this dialog closes; pd is
                                        // hidden before the fragment goes.
                                        pd.dismiss();
                                        removeBlurView();
                                        dismiss();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg) {
                                        // pd is hidden first, so every failure case below leaves
                                        // the screen usable, and the order dialog stays open for
                                        // another try.
                                        pd.dismiss();
                                        if (errorCode == 0) {
                                            CommonUtil.showToast(R.string.connect_fail);
                                        } else if (errorCode == 100000306) {
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage("尊敬的用户:\n\n您好, 您尚未开通包月服务, 开通彩铃包月服务就可以设置自己的剪辑的彩铃, 并且为您提供更优质的服务, 您要开通吗?")
                                                    .setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            OpenVipActivity.startActivity(getContext());
                                                        }
                                                    }).show();
                                        } else {
                                            CommonUtil.showToast(msg);
                                        }
                                    }
                                });
                                return;
                            }


                            // Songs that are not clips are ordered through CrbtService.orderCrbt
                            // with the phone, code and song id. On success it shows the same alert
                            // and closes the dialog, as the clip path does.
                            CrbtService.orderCrbt(phone, code, s.id, new JsonHttpHandler<String>() {
                                @Override
                                public void onSuccess(String msg) {

                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("已向移动运营商提交您的彩铃《" + s.name + "》申请，预计2小时后生效（部分省份生效时间可能有所延迟，请稍安勿躁哦）")
                                            .setPositiveButton("知道啦", null)
                                            .setNegativeButton("管理彩铃", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ChangeMyRingActivity.startActivity(v.getContext(), "我的彩铃");
                                                }
                                            }).show();

                                    pd.dismiss();
                                    removeBlurView();
                                    dismiss();
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // The fallback text replaces an empty msg before the errorCode
                                    // test. Code 0 still shows connect_fail, so the fallback
                                    // appears only for nonzero codes.
                                    if (TextUtils.isEmpty(msg))
                                        msg = "订购失败";

                                    if (errorCode == 0) {
                                        CommonUtil.showToast(R.string.connect_fail);
                                    } else {
                                        CommonUtil.showToast(msg);
                                    }

                                    pd.dismiss();
                                }
                            });
                        } else if (userInfo.userInfo.crbtUser) { // 开通彩铃,未开通包月
                            // "normal" songs need the monthly service. Both buttons and the
                            // dismiss listener of this prompt hide pd, so pd never stays up
                            // however the prompt closes. Any other songType goes to
                            // showOpenVipDialog, which also lets the user keep ordering without
                            // VIP.
                            if ("normal".equals(s.songType)) {
                                new AlertDialog.Builder(v.getContext())
                                        .setMessage("尊敬的用户:\n\n您好, 订购此歌曲需要开通彩铃包月服务, 开通彩铃包月服务将免费订购彩铃, 并且为您提供更优质的服务, 您要开通吗?")
                                        .setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                pd.dismiss();
                                                OpenVipActivity.startActivity(v.getContext());
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                pd.dismiss();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                pd.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                showOpenVipDialog(v.getContext(), phone, code, s);
                            }
                        } else { // 没有开通彩铃
                            // pd is hidden before the popup opens, because the popup flow never
                            // touches it again.
                            pd.dismiss();
                            showOpenCrbtDialog(v);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        pd.dismiss();
                        LogUtil.w(errorCode + " " + msg);
                        // Code 0 shows connect_fail; any other code shows the fixed failure text,
                        // and the server's msg goes only to the log above.
                        if (errorCode == 0) {
                            CommonUtil.showToast(R.string.connect_fail);
                        } else {
                            CommonUtil.showToast("订购失败");
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.btnCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 11-character check as confirm, because a code can be requested before
                // confirm is ever tapped.
                if (etPhone.getText().length() != 11) {
                    CommonUtil.showToast(R.string.phone_format_error);
                    return;
                }

                String phone = etPhone.getText().toString();

                // The number is saved before the request is sent, so it is prefilled next time
                // even if sending the code fails.
                PreferenceUtil.putString(v.getContext(), "phone", phone);

                CrbtService.getValidateCode(phone, new JsonHttpHandler<String>() {
                    @Override
                    public void onSuccess(String code) {
                        CommonUtil.showToast(R.string.vcode_sent);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Every failure shows one fixed message; errorCode and msg appear only in
                        // the log.
                        CommonUtil.showToast("验证码发送失败");
                        LogUtil.w(errorCode + " " + msg);
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Opens a focusable popup, 200dp tall, near the bottom of the window that holds v and raised
     * 45dp from the edge. It gives the user a choice between closing it and switching to the
     * open-ringback dialog.
     */
    public void showOpenCrbtDialog(View v) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.pop_open_rbt, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dp2px(v.getContext(), 200f), true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(v, Gravity.BOTTOM, 0, CommonUtil.dp2px(v.getContext(), 45f));
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        view.findViewById(R.id.btnComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the popup and this order dialog, and only then shows
                // OpenRbtDialogFragment through this fragment's manager.
                popup.dismiss();
                OrderRbtDialogFragment.this.dismiss();
                OpenRbtDialogFragment.show(getFragmentManager());
            }
        });
    }

    /**
     * Asks a ringback user without the monthly service whether to open VIP or continue ordering
     * this song. It expects pd to be showing on entry: opening VIP, a cancel (see below) and both
     * continue paths each hide it. Continuing buys through RingbackManagerInterface.buyRingBack
     * with the song id when AppConfig.isUseSdk() is true; otherwise it orders through
     * CrbtService.orderCrbt with the phone and vcode taken from confirm.
     */
    public void showOpenVipDialog(final Context context, final String phone, final String vcode, final Song s) {
        new AlertDialog.Builder(context)
                .setMessage("尊敬的用户:\n\n您好, 开通彩铃包月服务将免费订购彩铃, 并且为您提供更优质的服务, 您要开通吗?")
                .setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd.dismiss();
                        OpenVipActivity.startActivity(context);
                    }
                })
                .setNegativeButton("继续订购", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(getContext(), "count_crbt_click", s.name);
                        // On the SDK path, pd and this fragment are closed before the purchase
                        // starts, so the result alert is built on the context passed in and not on
                        // this fragment.
                        if (AppConfig.isUseSdk()) {
                            pd.dismiss();
                            removeBlurView();
                            dismiss();
                            RingbackManagerInterface.buyRingBack(getActivity(), s.id, new CMMusicCallback<OrderResult>() {
                                @Override
                                public void operationResult(OrderResult ret) {
                                    // A null result shows nothing. resCode "000000" shows the
                                    // success text, and any other code shows resMsg; for example,
                                    // "000001" with a null resMsg shows 订购彩铃失败.
                                    if (ret != null) {
                                        String msg;
                                        if ("000000".equals(ret.getResCode())) {
                                            msg = "订购彩铃成功";
                                        } else {
                                            if (ret.getResMsg() == null) {
                                                msg = "订购彩铃失败";
                                            } else {
                                                msg = ret.getResMsg();
                                            }
                                        }
                                        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确认", null).show();
                                        LogUtil.d("--------------------------------\n" + ret);
                                    }
                                }
                            });
                        } else {
                            // 不使用SDK时通过服务端订购
                            CrbtService.orderCrbt(phone, vcode, s.id, new JsonHttpHandler<String>() {
                                @Override
                                public void onSuccess(String msg) {
                                    // On success, a toast is shown, pd and the dialog are closed,
                                    // and ChangeMyRingActivity opens on the "我的彩铃" page.
                                    CommonUtil.showToast(R.string.order_rbt_success);

                                    pd.dismiss();
                                    removeBlurView();
                                    dismiss();

                                    ChangeMyRingActivity.startActivity(getActivity(), "我的彩铃");
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // Failure hides pd but keeps the order dialog open; code 0
                                    // shows connect_fail, and any other code shows the server's
                                    // msg as given.
                                    pd.dismiss();
                                    if (errorCode == 0) {
                                        CommonUtil.showToast(R.string.connect_fail);
                                    } else {
                                        CommonUtil.showToast(msg);
                                    }
                                }
                            });
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Dismisses pd when the prompt is closed by back press or an outside tap. The
                    // buttons see to pd themselves: "继续订购" keeps it while the server orders.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pd.dismiss();
                    }
                })
                .show();
    }
}
