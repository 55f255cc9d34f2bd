/*
 * Read-only Gson target for the answer to a draw: a result code and message, the won gift's name,
 * count and price, and the last update time; all strings.
 */
package com.quamenix.saleapp.entity;

/**
 * The outcome of a draw (Gson, mobile/operateDraw.do).
 */
public class LotteryResult {

	private String result;
	private String msg;
	private String giftname;
	private String giftcount;
	private String giftprice;
	private String lastupdatetime;

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getGiftname() {
		return giftname;
	}

	public String getGiftcount() {
		return giftcount;
	}

	public String getGiftprice() {
		return giftprice;
	}

	public String getLastupdatetime() {
		return lastupdatetime;
	}
}
