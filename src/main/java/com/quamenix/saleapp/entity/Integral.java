/*
 * Serializable bean for one point record: creation, last update, begin and end times, state, point
 * amount, remark and point class id, all strings with getters and setters. id and memberid are
 * longs that can be set but not read here. Because point is text, totals across records need
 * parsing by the caller, and state is not checked against any fixed set of values.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A point record (mobile/mypoint.do).
 */
public class Integral implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long memberid;
	private String createtime;
	private String lastUpdateTime;
	private String beginTime;
	private String endTime;
	private String state;
	/**
	 * Stored as text; an empty or non-numeric value is kept as given.
	 */
	private String point;
	private String remark;
	private String pointClassid;

	public void setId(long id) {
		this.id = id;
	}

	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPointClassid() {
		return pointClassid;
	}

	public void setPointClassid(String pointClassid) {
		this.pointClassid = pointClassid;
	}
}
