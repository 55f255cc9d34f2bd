/*
 * Serializable, read-only Gson target pairing a lottery activity (id, title, start and end dates)
 * with the member's draw record for it (record id and status). Gson leaves a field null when its
 * key is absent from the JSON, so callers must handle a missing record id or status.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A lottery activity with the member's draw record (Gson, mobile/drawactivityList.do).
 */
public class LotteryActivityDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activityid;
	private String activitytitle;
	private String activitystartdate;
	private String activityenddate;
	private String recordid;
	private String recordstatus;

	public String getActivityid() {
		return activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public String getActivityenddate() {
		return activityenddate;
	}

	public String getRecordid() {
		return recordid;
	}

	public String getRecordstatus() {
		return recordstatus;
	}
}
