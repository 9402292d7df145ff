/*
 * Stand-in for the CMMusic billing SDK's ringback tone (the SDK is not served here). The price is a
 * number in a string; the valid day is a date in a string, empty when unknown.
 */
package com.cmsc.cmmusic.common.data;

public class ToneInfo {
	private final String toneID;
	private final String toneName;
	private final String tonePreListenAddress;
	private final String singerName;
	private final String price;
	private final String toneValidDay;

	/** A tone known only by its id, as a purchase adds it: no name, address or singer, price "0". */
	public ToneInfo(String toneID) {
		this(toneID, null, null, null, "0", "");
	}

	public ToneInfo(String toneID, String toneName, String tonePreListenAddress, String singerName, String price, String toneValidDay) {
		this.toneID = toneID;
		this.toneName = toneName;
		this.tonePreListenAddress = tonePreListenAddress;
		this.singerName = singerName;
		this.price = price;
		this.toneValidDay = toneValidDay;
	}

	public String getToneID() {
		return toneID;
	}

	public String getToneName() {
		return toneName;
	}

	public String getTonePreListenAddress() {
		return tonePreListenAddress;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getPrice() {
		return price;
	}

	public String getToneValidDay() {
		return toneValidDay;
	}
}
