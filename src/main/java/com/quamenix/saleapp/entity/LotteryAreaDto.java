/*
 * Serializable Gson target tying a draw record and its draw-to-coupon id to a list of
 * LotteryAreaVo areas; with no initializer, depts is null rather than empty when the JSON has no
 * such key.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The areas a draw record may choose (Gson, mobile/giftclassAreaList.do).
 */
public class LotteryAreaDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordid;
	private String drawandcouponid;
	private List<LotteryAreaVo> depts;

	public String getRecordid() {
		return recordid;
	}

	public String getDrawandcouponid() {
		return drawandcouponid;
	}

	public List<LotteryAreaVo> getDepts() {
		return depts;
	}
}
