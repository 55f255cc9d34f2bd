/*
 * Serializable result of looking up a coupon by code: the message, the coupon's value, count and
 * totals, discount, record id and the checked code, all strings with plain getters and setters.
 * Being Serializable, the whole object can be passed between components in one piece.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * The coupon found by a code (mobile/checkBycode.do); qrcode is the code that was checked.
 */
public class CheckBycode implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable as long as the field set remains compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String msg;
	private String recordvalue;
	private String recordnum;
	private String allvalue;
	private String discount;
	private String recordid;
	private String qrcode;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRecordvalue() {
		return recordvalue;
	}

	public void setRecordvalue(String recordvalue) {
		this.recordvalue = recordvalue;
	}

	public String getRecordnum() {
		return recordnum;
	}

	public void setRecordnum(String recordnum) {
		this.recordnum = recordnum;
	}

	public String getAllvalue() {
		return allvalue;
	}

	public void setAllvalue(String allvalue) {
		this.allvalue = allvalue;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
