/*
 * Gives the song in SongAdapter.playSong as a ringback tone to a phone number typed by the user.
 * Creating the dialog fills in the song's name, picture, new badge, singer, validity and price,
 * and pre-fills the number from the static selectContact. The contact icon closes this dialog and
 * opens ChooseContactDialogFragment, passing this class. Confirm needs an 11-character number.
 * AppConfig.isUseSdk then picks the path: the SDK's giveRingBack call, or a verification-code
 * dialog followed by CrbtService.sendCrbt.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 赠送彩铃
 */

public class SendRbtDialogFragment extends BaseBlurDialogFragment {

    public SendRbtDialogFragment() {

    }

    /**
     * Static, so it outlives any one dialog instance. It is read only when a dialog is created,
     * and only its phone is used.
     */
    public static Contact selectContact;

    public static SendRbtDialogFragment newInstance() {
        return new SendRbtDialogFragment();
    }

    public static void show(FragmentManager fm) {
        newInstance().show(fm, SendRbtDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_send_rbt, null);
        dialog.setContentView(view);
        // The display fields are taken from playSong once, at creation. The confirm handlers read
        // SongAdapter.playSong again at click time.
        final Song song = SongAdapter.playSong;
        TextView tvName = ViewHelper.findById(view, R.id.tvName);
        tvName.setText(song.name);
        ImageView image = ViewHelper.findById(view, R.id.ivImage);
        ImageLoader.getInstance().displayImage(song.albumPic, image);
        if (song.isNew) {
            ViewHelper.findById(view, R.id.ivNew).setVisibility(View.VISIBLE);
        }
        TextView tvSinger = ViewHelper.findById(view, R.id.tvSinger);
        // append adds after any text the layout already gives these views, so the layout's own
        // text stays in front.
        tvSinger.append(song.singerName);
        TextView tvValidity = ViewHelper.findById(view, R.id.tvValidity);
        // A null validDate appends an empty string, leaving only the layout's text.
        tvValidity.append(song.validDate == null ? "" : song.validDate);
        TextView tvPrice = ViewHelper.findById(view, R.id.tvPrice);
        // price is divided by 100 as a float before the unit is added. For example, a price of 200
        // shows as 2.0, and 150 shows as 1.5.
        tvPrice.append((song.price / 100f) + "元");

        final EditText etPhone = ViewHelper.findById(view, R.id.etPhone);
        if (selectContact != null) {
            etPhone.setText(selectContact.phone);
        }
        view.findViewById(R.id.ivContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChooseContactDialogFragment.show(getFragmentManager(), SendRbtDialogFragment.class);
            }
        });
        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBlurView();
                dismiss();
            }
        });
        view.findViewById(R.id.ivComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String tPhone = etPhone.getText().toString();
                // Only the length is tested, so any 11 characters pass. With 10 or 12, the toast
                // shows and nothing is sent.
                if (tPhone.length() != 11) {
                    CommonUtil.showToast(R.string.phone_format_error);
                    return;
                }
                if (AppConfig.isUseSdk()) {
                    // A non-empty result message is shown in an alert with one button. Any
                    // exception thrown while reading or showing the result, a null result
                    // included, is caught and printed.
                    RingbackManagerInterface.giveRingBack(v.getContext(), SongAdapter.playSong.id, tPhone, new CMMusicCallback<OrderResult>() {
                        @Override
                        public void operationResult(OrderResult result) {
                            try {
                                if (!TextUtils.isEmpty(result.getResMsg())) {
                                    new AlertDialog.Builder(v.getContext()).setMessage(result.getResMsg()).setPositiveButton("确认", null).show();
                                }
                                LogUtil.d("--------------------------------\n" + result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The number and code from the dialog are passed first to sendCrbt, and the
                    // recipient typed here comes after the song id.
                    DialogUtil.obtainVcodeDialog(v, new DialogUtil.OnVcodeComfirClick() {
                        @Override
                        public void onClick(String phone, String vcode) {
                            String id = SongAdapter.playSong.id;
                            Song song = SongAdapter.playSong;
                            // sourceSongId replaces the song id only when both type and
                            // sourceSongId are non-empty. For example, type "x" with sourceSongId
                            // "77" sends "77", while an empty type sends playSong.id.
                            if (!TextUtils.isEmpty(song.type) && !TextUtils.isEmpty(song.sourceSongId)) {
                                id = song.sourceSongId;
                            }
                            CrbtService.sendCrbt(phone, vcode, id, tPhone, new JsonHttpHandler<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    CommonUtil.showToast("赠送铃声成功");
                                }

                                @Override
                                public void onFailure(int errCode, String msg) {
                                    // Same mapping as the other ringback-tone calls: code 0 means
                                    // connection failure, and other codes show the server message.
                                    if (errCode == 0) {//连接失败
                                        CommonUtil.showToast(R.string.connect_fail);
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
