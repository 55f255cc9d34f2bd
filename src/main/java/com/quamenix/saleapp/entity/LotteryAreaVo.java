/*
 * Read-only pair of an area's id and name inside a LotteryAreaDto, both kept as strings.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * One area (dept) of a LotteryAreaDto.
 */
public class LotteryAreaVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tbdeptid;
	private String tbdeptname;

	public String getTbdeptid() {
		return tbdeptid;
	}

	public String getTbdeptname() {
		return tbdeptname;
	}
}
