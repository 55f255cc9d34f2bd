/*
 * Read-only record of one exchange as Gson delivers it: fields are filled by reflection and only
 * exposed through getters, all as strings, including the counts and the payment.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * One exchange of a customer at the seller's shop (Gson, mobile/exchangeListForSaler.do);
 * id is the exchangeid.
 */
public class SalerSingleLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String customname;
	private String code;
	private String createtime;
	/**
	 * The counts are strings, so a caller must parse them before any arithmetic.
	 */
	private String totalcount;
	private String exchangecount;
	private String payment;

	public String getId() {
		return id;
	}

	public String getCustomname() {
		return customname;
	}

	public String getCode() {
		return code;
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
