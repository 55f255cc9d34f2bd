/*
 * Serializable data holder for one shop product, so instances can go through Java serialization,
 * for example as an Intent extra; fields are set and read through plain accessors.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A shop product.
 */
public class Product implements Serializable {

	/**
	 * Explicit version id, so serialization does not depend on one computed from the class's
	 * members.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private long status;
	private String info;
	private String photo;
	private long classid;
	private String remark;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setClassid(long classid) {
		this.classid = classid;
	}

	public String getRemark() {
		return remark;
	}
}
