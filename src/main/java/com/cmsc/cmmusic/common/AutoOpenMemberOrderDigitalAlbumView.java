/*
 * Provides the confirm action for the digital-album order screen on the path that opens a
 * membership.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

public class AutoOpenMemberOrderDigitalAlbumView extends
		DigitalAlbumOrderView {

	public AutoOpenMemberOrderDigitalAlbumView(Context context, Bundle extras) {
		super(context, extras);
	}

	protected void sureClicked() { // 点击确定按钮
		Log.d(getClass().getName(), "sure button clicked");
		BizInfo bizInfo = getPhonePayTypeBizInfo();
		// The order is placed only when a phone-payment business info exists. When
		// getPhonePayTypeBizInfo returns null, clicking confirm does nothing.
		if (bizInfo != null) {
			EnablerInterface.orderDigitalAlbumByOpenMember(mCurActivity, curExtraInfo.getString("MusicId"), new CMMusicCallback<OrderResult>() {

						@Override
						public void operationResult(OrderResult paramT) {
							// Closes the hosting activity and passes the order outcome back
							// through it.
							mCurActivity.closeActivity(paramT);
						}
					});
		}
	}
}
