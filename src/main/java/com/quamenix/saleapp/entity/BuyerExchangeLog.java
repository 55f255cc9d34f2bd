/*
 * Read-only Gson target for a buyer's exchange totals at one shop; every field, counts and payment
 * included, stays a String exactly as parsed, and with no setters the values cannot be changed
 * after parsing.
 */
package com.quamenix.saleapp.entity;

/**
 * One buyer exchange aggregate per shop (Gson, mobile/allexchangeListForBuyer.do).
 */
public class BuyerExchangeLog {

	private String shopid;
	private String shopname;
	private String createtime;
	private String totalcount;
	private String exchangecount;
	private String payment;

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getExchangecount() {
		return exchangecount;
	}

	public String getPayment() {
		return payment;
	}
}
