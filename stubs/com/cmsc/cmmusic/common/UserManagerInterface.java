/*
 * Stand-in for the CMMusic billing SDK's membership call (the SDK is not served here). Opening the
 * membership needs a payment: it answers "not paid" unless a test has set RingbackManagerInterface.paid.
 * The result reaches the callback on the main looper.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public class UserManagerInterface {
	public static void openMember(Context context, CMMusicCallback<Result> callback) {
		if (RingbackManagerInterface.paid) {
			RingbackManagerInterface.deliver(callback, new Result(Result.OK, "开通成功"));
		} else {
			RingbackManagerInterface.deliver(callback, new Result(RingbackManagerInterface.UNPAID, "未支付，会员开通未完成"));
		}
	}
}
