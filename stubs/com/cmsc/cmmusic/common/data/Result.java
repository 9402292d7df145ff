/*
 * Stand-in for the CMMusic billing SDK's call result (the SDK is not served here): a result code,
 * "000000" when the call succeeded, and a message for the user.
 */
package com.cmsc.cmmusic.common.data;

public class Result {
	public static final String OK = "000000";

	private final String resCode;
	private final String resMsg;

	public Result(String resCode, String resMsg) {
		this.resCode = resCode;
		this.resMsg = resMsg;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[resCode=" + resCode + ", resMsg=" + resMsg + "]";
	}
}
