package com.quamenix.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The branches a draw record may choose (Gson, mobile/couponBranchList.do).
 */
public class LotteryBankDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordid;
	private List<LotteryBankVo> depts;

	public String getRecordid() {
		return recordid;
	}

	public List<LotteryBankVo> getDepts() {
		return depts;
	}
}
