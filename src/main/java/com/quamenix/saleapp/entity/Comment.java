/*
 * Serializable bean for a shop comment with author name, time, text, score and remark. id and
 * memberid are longs that can be set but not read here, and remark has a getter but no setter, so
 * the shown code offers no way to assign it.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A shop comment.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long memberid;
	private String name;
	private String createtime;
	private String content;
	/**
	 * An int with no range check; any value is stored as given.
	 */
	private int score;
	private String remark;

	public void setId(long id) {
		this.id = id;
	}

	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}
}
