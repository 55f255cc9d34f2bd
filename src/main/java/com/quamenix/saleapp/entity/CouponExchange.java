/*
 * Row fields have getters only, while msg, result and the four totals also have setters so they
 * can be assigned one at a time. Any field that neither Gson nor a setter supplies stays null, so
 * a reader of one group must not assume the other group is present.
 */
package com.quamenix.saleapp.entity;

/**
 * One exchange made at the seller's shop.
 * The result of mobile/exchangeByRecords.do is set by hand (msg, result and the totals);
 * mobile/exchangeRecordForSaler.do fills the row fields by Gson (id is the exchangeid).
 */
public class CouponExchange {

	private String id;
	private String customname;
	private String code;
	private String createtime;
	private String totalcount;
	private String exchangecount;
	private String payment;
	/**
	 * msg and result are plain strings; no set of allowed result values is enforced here.
	 */
	private String msg;
	private String result;
	private String allusednum;
	private String allsubtract;
	private String leaveusednum;
	private String allleavevalue;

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

	public String getMsg() {
		return msg;
	}

	/**
	 * Setters here do no checks, so null or empty strings are stored as given.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAllusednum() {
		return allusednum;
	}

	public void setAllusednum(String allusednum) {
		this.allusednum = allusednum;
	}

	public String getAllsubtract() {
		return allsubtract;
	}

	public void setAllsubtract(String allsubtract) {
		this.allsubtract = allsubtract;
	}

	public String getLeaveusednum() {
		return leaveusednum;
	}

	public void setLeaveusednum(String leaveusednum) {
		this.leaveusednum = leaveusednum;
	}

	public String getAllleavevalue() {
		return allleavevalue;
	}

	public void setAllleavevalue(String allleavevalue) {
		this.allleavevalue = allleavevalue;
	}
}
