/*
 * Serializable bean for a shop favour with title, content, creation, start and stop times and
 * remark, each readable and writable. id and shopid are longs that can be set but not read back
 * here. Times are plain strings, so nothing checks that starttime comes before stoptime.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A shop favour.
 */
public class Favour implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long shopid;
	private String title;
	private String content;
	private String createtime;
	private String starttime;
	private String stoptime;
	private String remark;

	public void setId(long id) {
		this.id = id;
	}

	public void setShopid(long shopid) {
		this.shopid = shopid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStoptime() {
		return stoptime;
	}

	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
