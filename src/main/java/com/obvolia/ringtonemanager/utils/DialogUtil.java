/*
 * Collects a phone number, and optionally a vcode, from the user and hands them to caller
 * listeners. pickPhoneDialog uses an AlertDialog and obtainVcodeDialog uses a centered
 * PopupWindow. Both prefill the number from the "phone" preference, show a toast for input that
 * CheckUtil.checkPhone rejects, and pass on only accepted values. obtainPhone skips the dialog
 * when a number is already stored. The progress dialog helpers share one static field, so
 * dismissing affects only the most recently shown dialog.
 */
package com.obvolia.ringtonemanager.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;

public class DialogUtil {
	public interface OnVcodeComfirClick {
		public void onClick(String phone, String vcode);
	}
	
	public interface OnComfirClick {
		public void onClick(String phone);
	}
	
	public static void pickPhoneDialog(final Context context, final boolean isSave, final OnComfirClick listener) {
		
		// The defaults are no cancel listener, a fixed prompt, and a dialog that can be cancelled.
		pickPhoneDialog(context, isSave, listener, null, "输入手机号码才能确认您的身份", true);
	}

	/**
	 * isSave decides whether an accepted number is written back to the "phone" preference, and
	 * isCancel controls whether back or an outside touch can close the dialog; the listener may be
	 * null.
	 */
	public static void pickPhoneDialog(final Context context, final boolean isSave, final OnComfirClick listener, DialogInterface.OnClickListener cancleListener, String msg, boolean isCancel) {
		final EditText etPhone = new EditText(context);
		// The field starts empty when no number has been saved yet.
		etPhone.setText(PreferenceUtil.getString(context, "phone", ""));
		new AlertDialog.Builder(context)
				.setTitle("请输入手机号码")
				.setMessage(msg)
				.setCancelable(isCancel)
				.setView(etPhone)
				.setNegativeButton("取消", cancleListener)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String phone = etPhone.getText().toString();
						if(!CheckUtil.checkPhone(phone)) {
							CommonUtil.showToast(R.string.phone_format_error);
						} else {
							// The number is saved before the listener runs, so a later obtainPhone
							// returns it without asking again.
							if(isSave) PreferenceUtil.putString(context, "phone", phone);
							if(listener != null) listener.onClick(phone);
						}
					}
				}).show();
	}
	
	/**
	 * The view v supplies both the Context and the window for showAtLocation; the final true makes
	 * the popup focusable so its EditTexts can take typed input.
	 */
	public static void obtainVcodeDialog(View v, final OnVcodeComfirClick comfirClick) {
		View view = LayoutInflater.from(v.getContext()).inflate(R.layout.pop_obtain_vcode, null);
		final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		final EditText etPhone = (EditText)view.findViewById(R.id.etPhone);
		final EditText etVcode = (EditText)view.findViewById(R.id.etVcode);
		etPhone.setText(PreferenceUtil.getString(v.getContext(), "phone", ""));
		// Requesting a vcode leaves the popup open, so the user can type the code into etVcode
		// afterwards.
		view.findViewById(R.id.btnObtainVcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				if(!CheckUtil.checkPhone(phone)) {
					CommonUtil.showToast(R.string.phone_format_error);
				} else {
					CrbtService.getValidateCode(phone, new JsonHttpHandler<String>() {
						@Override
						public void onSuccess(String data) {
							CommonUtil.showToast(R.string.vcode_sent);
						}
						@Override
						public void onFailure(int errCode, String msg) {
							// An errCode of 0 is shown as a connection failure; any other code
							// shows the message that came back with it.
							if (errCode == 0) {
								CommonUtil.showToast(R.string.connect_fail);
							} else {
								CommonUtil.showToast(msg);
							}
						}
					});
				}
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				String vcode = etVcode.getText().toString();
				if(!CheckUtil.checkPhone(phone)) {
					CommonUtil.showToast(R.string.phone_format_error);
				} else if(TextUtils.isEmpty(vcode)) {
					CommonUtil.showToast(R.string.vcode_format_error);
				} else {
					// The popup is dismissed before the callback runs, and only after both the
					// phone check and the non-empty vcode check pass.
					popup.dismiss();
					comfirClick.onClick(phone, vcode);
				}
			}
		});
	}
	
	/**
	 * A stored number goes straight to the listener; otherwise the dialog is shown with isSave
	 * true, so the next call skips it.
	 */
	public static void obtainPhone(Context context, OnComfirClick listener) {
		String phone = PreferenceUtil.getString(context, "phone", "");
		if (TextUtils.isEmpty(phone)) {
			pickPhoneDialog(context, true, listener);
		} else {
			listener.onClick(phone);
		}
	}
	
	/**
	 * Holds only the most recent dialog shown through showProgressDialog.
	 */
	private static ProgressDialog pd;
	public static void showProgressDialog(Context c, boolean isCancel) {
		showProgressDialog(c, isCancel, "正在玩命加载...");
	}
	
	public static void showProgressDialog(Context c, boolean isCancel, String msg) {
		// Each call creates a new dialog and overwrites pd, so an earlier dialog that is still
		// showing can no longer be closed through disimissProgressDialog.
		pd = new ProgressDialog(c);
		pd.setMessage(msg);
		pd.setCancelable(isCancel);
		pd.show();
	}
	
	public static void disimissProgressDialog() {
		// Before any show this does nothing; pd is not cleared afterwards, so repeated calls
		// target the same dialog.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
