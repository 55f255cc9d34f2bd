/*
 * Read-only Gson target for a coupon activity's detail: descriptive text, gift name and price, and
 * the counts and values for sent, checked, used and unused coupons. Every figure stays a String,
 * so sums or comparisons need explicit parsing by the caller. With Gson's default naming the field
 * names must match the JSON keys exactly, including the mixed-case usedValue beside lowercase
 * leaveusedvalue, or that field stays null.
 */
package com.quamenix.saleapp.entity;

/**
 * The detail of a coupon activity (Gson, mobile/activityDetailForSaler.do).
 */
public class CouponDetail {

	private String title;
	private String info;
	private String startdate;
	private String enddate;
	private String remark;
	private String giftname;
	private String validatenum;
	private String giftprice;
	private String sendnum;
	private String checknum;
	private String usednum;
	private String usedValue;
	private String leaveusedvalue;
	private String nousednum;
	private String leaveunusedvalue;
	private String exchangevalue;

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getRemark() {
		return remark;
	}

	public String getGiftname() {
		return giftname;
	}

	public String getValidatenum() {
		return validatenum;
	}

	public String getGiftprice() {
		return giftprice;
	}

	public String getSendnum() {
		return sendnum;
	}

	public String getChecknum() {
		return checknum;
	}

	public String getUsednum() {
		return usednum;
	}

	public String getUsedValue() {
		return usedValue;
	}

	public String getLeaveusedvalue() {
		return leaveusedvalue;
	}

	public String getNousednum() {
		return nousednum;
	}

	public String getLeaveunusedvalue() {
		return leaveunusedvalue;
	}

	public String getExchangevalue() {
		return exchangevalue;
	}
}
