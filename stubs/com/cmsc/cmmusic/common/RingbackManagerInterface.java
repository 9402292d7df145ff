/*
 * Stand-in for the CMMusic billing SDK's ringback (CRBT) calls (the SDK is not served here). No
 * payment can be made here: buying and gifting answer "not paid" and leave the box as it was. The
 * box is held in memory (BOX, empty at first). Only a test may set paid; then buying adds the song to
 * the box and gifting succeeds. Results reach the callback on the main looper, as the SDK posts them.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.util.ArrayList;
import java.util.List;

public class RingbackManagerInterface {
	/** Whether the user's payments go through. Nothing in the app sets it; only tests do. */
	public static volatile boolean paid = false;
	/** The user's ringback box, as getCrbtBox answers it. Guard changes with synchronized (BOX). */
	public static final List<ToneInfo> BOX = new ArrayList<ToneInfo>();

	static final String UNPAID = "300001";

	public static CrbtListRsp getCrbtBox(Context context) {
		synchronized (BOX) {
			return new CrbtListRsp(new ArrayList<ToneInfo>(BOX));
		}
	}

	public static void buyRingBack(Context context, String songId, CMMusicCallback<OrderResult> callback) {
		if (!paid) {
			deliver(callback, new OrderResult(UNPAID, "未支付，彩铃订购未完成"));
			return;
		}
		synchronized (BOX) {
			boolean held = false;
			for (ToneInfo t : BOX) {
				held |= songId != null && songId.equals(t.getToneID());
			}
			if (!held) {
				BOX.add(new ToneInfo(songId));
			}
		}
		deliver(callback, new OrderResult(Result.OK, "订购成功"));
	}

	public static void giveRingBack(Context context, String songId, String phone, CMMusicCallback<OrderResult> callback) {
		if (!paid) {
			deliver(callback, new OrderResult(UNPAID, "未支付，彩铃赠送未完成"));
			return;
		}
		deliver(callback, new OrderResult(Result.OK, "赠送成功"));
	}

	static <T> void deliver(final CMMusicCallback<T> callback, final T result) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.operationResult(result);
			}
		});
	}
}
