/*
 * Read-only Gson target for one coupon used in an exchange: the member's username, code, time and
 * the free and subtracted counts, kept as strings without parsing.
 */
package com.quamenix.saleapp.entity;

/**
 * A coupon record used in one exchange (Gson, mobile/detailListForSaler.do).
 */
public class CouponRecord {

	private String memberusername;
	private String code;
	private String createtime;
	private String freecount;
	private String subcount;

	public String getMemberusername() {
		return memberusername;
	}

	public String getCode() {
		return code;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getFreecount() {
		return freecount;
	}

	public String getSubcount() {
		return subcount;
	}
}
