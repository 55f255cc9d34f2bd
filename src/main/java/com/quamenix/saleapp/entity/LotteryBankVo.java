/*
 * Read-only branch entry inside a LotteryBankDto: branch id and name plus the id of the coupon
 * activity it belongs to, all strings.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * One branch of a LotteryBankDto.
 */
public class LotteryBankVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deptid;
	private String deptname;
	private String couponactivityid;

	public String getDeptid() {
		return deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public String getCouponactivityid() {
		return couponactivityid;
	}
}
