/*
 * Plain bean for one subscription row with title, description and date strings, each read and
 * written through a getter and setter pair with no checks.
 */
package com.quamenix.saleapp.entity;

/**
 * One subscription row (mobile/subscriptionlist.do).
 */
public class Advertorderdetail {

	private String title;
	private String describe;
	private String date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
