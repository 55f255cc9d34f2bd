/*
 * Serializable, read-only Gson target for one past draw: activity title, gift name, count and
 * price, the branch name, the winner's card number, real name and phone, creation time, and a
 * result code with its message. All values stay strings and none has a setter, so a record cannot
 * change once parsed.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * One draw of the member (Gson, mobile/drawrecordList.do).
 */
public class LotteryLogVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activitytitle;
	private String giftname;
	private String giftcount;
	private String giftprice;
	private String deptname;
	private String cardno;
	private String realname;
	private String phone;
	private String createtime;
	private String result;
	private String msg;

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getGiftname() {
		return giftname;
	}

	public String getGiftcount() {
		return giftcount;
	}

	public String getGiftprice() {
		return giftprice;
	}

	public String getDeptname() {
		return deptname;
	}

	public String getCardno() {
		return cardno;
	}

	public String getRealname() {
		return realname;
	}

	public String getPhone() {
		return phone;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
