/*
 * Read-only Gson target for one seller coupon activity; id, dates and step stay strings, and with
 * no setters the fields cannot change once parsed.
 */
package com.quamenix.saleapp.entity;

/**
 * A coupon activity of the seller (Gson, mobile/activityListForSaler.do).
 */
public class CouponActivity {

	private String id;
	private String title;
	private String startdate;
	private String enddate;
	private String step;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getStep() {
		return step;
	}
}
