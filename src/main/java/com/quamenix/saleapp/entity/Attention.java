/*
 * Holds one followed shop: record id, owning member, shop reference, logo, shop name, favour text,
 * remark, refid, status and label. memberid, createtime, shopid, remark and label have only
 * setters, so this class lets them be filled but not read back; the other fields have getter and
 * setter pairs. No setter validates its value.
 */
package com.quamenix.saleapp.entity;

/**
 * A followed shop (mobile/myattention.do).
 */
public class Attention {

	private int id;
	private int memberid;
	private String createtime;
	private String shopid;
	private String logo;
	private String shopName;
	private String favour;
	private String remark;
	private String refid;
	/**
	 * Kept as a raw int; the values it may take are not defined or checked here.
	 */
	private int status;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getFavour() {
		return favour;
	}

	public void setFavour(String favour) {
		this.favour = favour;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRefid() {
		return refid;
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

	public void setLabel(String label) {
		this.label = label;
	}
}
