/*
 * Read-only Gson target for one of the buyer's cash coupons: id, title, value, shop name, activity
 * start and end dates and code, all kept as strings. Numbers and dates are not parsed here, so
 * callers must convert them.
 */
package com.quamenix.saleapp.entity;

/**
 * One cash coupon of the buyer (Gson, mobile/recordListForBuyer.do).
 */
public class BuyerRecord {

	private String id;
	private String title;
	private String value;
	private String shopname;
	private String activitystartdate;
	private String activityenddate;
	private String code;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getShopname() {
		return shopname;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public String getActivityenddate() {
		return activityenddate;
	}

	public String getCode() {
		return code;
	}
}
