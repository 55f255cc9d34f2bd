/*
 * Plain data holder for one member notice: each field is set and read through its accessors with
 * no checks or derived values, and the times and texts stay strings exactly as given.
 */
package com.quamenix.saleapp.entity;

/**
 * A member notice (mobile/mymessagelist.do).
 */
public class Notice {

	private long id;
	/**
	 * Owning member's id; a long, so it is 0 until set.
	 */
	private long memberid;
	private String createtime;
	private String content;
	private String remark;
	private String refid;
	/**
	 * Plain int status code, 0 until set; nothing in this class gives its values a meaning.
	 */
	private int status;
	private String label;

	public long getId() {
		return id;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
