/*
 * Stand-in for the CMMusic billing SDK's answer to a box query (the SDK is not served here): the
 * ringback tones the user holds.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class CrbtListRsp extends Result {
	private final List<ToneInfo> toneInfos;

	public CrbtListRsp(List<ToneInfo> toneInfos) {
		super(OK, null);
		this.toneInfos = toneInfos;
	}

	public List<ToneInfo> getToneInfos() {
		return toneInfos;
	}
}
