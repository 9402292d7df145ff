/*
 * Stand-in for iFlytek's recognition result (the SDK is not served here): the result as a JSON string,
 * {"ws":[{"cw":[{"w":"word"}]}, ...]}, words in "ws", each with its candidates in "cw".
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
