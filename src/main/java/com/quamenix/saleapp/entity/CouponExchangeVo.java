/*
 * Serializable, read-only Gson target for the seller's exchange totals with one customer: customer
 * id and name, time, total and exchanged counts and payment, all strings. Without setters the
 * values cannot change once parsed, and serialVersionUID 1 keeps serialized copies compatible
 * while the fields stay the same.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * The seller's exchanges per customer (Gson, mobile/allexchangeListForSaler.do).
 */
public class CouponExchangeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String customid;
	private String customname;
	private String createtime;
	private String totalcount;
	private String exchangecount;
	private String payment;

	public String getId() {
		return id;
	}

	public String getCustomid() {
		return customid;
	}

	public String getCustomname() {
		return customname;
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
