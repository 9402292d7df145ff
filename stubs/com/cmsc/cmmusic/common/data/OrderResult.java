/*
 * Stand-in for the CMMusic billing SDK's order result (the SDK is not served here): the result of a
 * purchase or a gift, "000000" when it went through.
 */
package com.cmsc.cmmusic.common.data;

public class OrderResult extends Result {
	public OrderResult(String resCode, String resMsg) {
		super(resCode, resMsg);
	}
}
