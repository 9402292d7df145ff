package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.OrderResult;

import java.io.IOException;

public class DigitalAlbumManagerInterface {
	/**
	 * Returns the raw response body, or null when the post throws IOException; callers must handle
	 * null.
	 */
	public static String getDigitalAlbumInfo(Context mContext, String musicId) {
		String string = EnablerInterface
				.buildGetDigitalAlbumInfoRequsetXml(musicId);
		String url = "http://203.0.113.10:95/sdkServer/1.0/album/orderCount";
		String result = null;
		try {
			result = HttpPostCore.httpConnectionToString(mContext, url, string);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 订购数字专辑
	 * 
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	public static void orderDigitalAlbum(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		// The activity codes differ per flow: 24 order, 25 give, 26 ringback, 27 member. Keep each
		// code paired with its method.
		Bundle info = new Bundle();
		info.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, info, 24, callback);
	}

	/**
	 * 订购数字专辑
	 * 
	 * @param mContext
	 * @param musicId
	 * @param bizCode
	 * @param price
	 *            价格
	 * @param memberType
	 * @param hold2
	 * @param callback
	 *            回调
	 */
	public static void bugDigitalAlbum(Context mContext, String musicId,
			String bizCode, String price, String memberType, String hold2,
			CMMusicCallback<OrderResult> callback) {
		// Orders directly through EnablerInterface with the given biz code and price instead of
		// opening CMMusicActivity. Every direct call in this class runs this init first.
		MiguSdkUtil.TL.init();
		EnablerInterface.orderDigitalAlbum(mContext, musicId, bizCode, price,
				memberType, hold2, callback);
	}

	/**
	 * 赠送数字专辑
	 * 
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	public static void giveDigitalAlbum(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		// The "MusicId" key is read back by the views under that exact spelling.
		Bundle info = new Bundle();
		info.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, info, 25, callback);
	}

	/**
	 * 赠送数字专辑
	 * 
	 * @param mContext
	 * @param musicId
	 * @param phoneNum
	 *            电话号码
	 * @param bizCode
	 * @param price
	 *            价格
	 * @param memberType
	 * @param hold2
	 * @param callback
	 *            回调
	 */
	public static void giveDigitalAlbum(Context mContext, String musicId,
			String phoneNum, String bizCode, String price, String memberType,
			String hold2, CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		EnablerInterface.giveDigitalAlbum(mContext, musicId, phoneNum, bizCode,
				price, memberType, hold2, callback);
	}

	/***
	 * 开通会员订购数字专辑
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	static void orderDigitalAlbumByOpenMember(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		Bundle info = new Bundle();
		info.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, info, 27, callback);
	}

	/**
	 * 开通会员订购数字专辑
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	static void bugDigitalAlbumByOpenMember(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		// Direct counterpart of orderDigitalAlbumByOpenMember, with no activity shown.
		MiguSdkUtil.TL.init();
		EnablerInterface.orderDigitalAlbumByOpenMember(mContext, musicId,
				callback);
	}

	/***
	 * 开通彩铃订购数字专辑
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	static void orderDigitalAlbumByOpenRingBack(Context mContext,
			String musicId, CMMusicCallback<OrderResult> callback) {
		Bundle info = new Bundle();
		info.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, info, 26, callback);
	}
	
	/**
	 * 开通彩铃订购数字专辑
	 * @param mContext
	 * @param musicId
	 * @param callback
	 */
	static void orderDigitalAlbumOpenRingBack(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		// Differs in name from orderDigitalAlbumByOpenRingBack only by "By". This one calls
		// EnablerInterface directly, and that one opens the activity with code 26.
		MiguSdkUtil.TL.init();
		EnablerInterface.orderDigitalAlbumByOpenRingBack(mContext, musicId,
				callback);
	}
}
