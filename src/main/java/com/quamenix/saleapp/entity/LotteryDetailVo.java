/*
 * Serializable, read-only Gson target for a lottery activity's title, descriptive text and start
 * and end dates; the dates stay strings in the server's format, so comparing them needs parsing by
 * the caller.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * The detail of a lottery activity (Gson, mobile/drawactivityDetail.do).
 */
public class LotteryDetailVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activitytitle;
	private String activityinfo;
	private String activitystartdate;
	private String activityenddate;

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivityinfo() {
		return activityinfo;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public String getActivityenddate() {
		return activityenddate;
	}
}
