/*
 * Plain data holder for one appointment order, filled and read field by field through accessors
 * with no validation. Ids and the order number are longs, while the creation time and the amount
 * stay strings, so any formatting or arithmetic on them is left to the caller.
 */
package com.quamenix.saleapp.entity;

/**
 * An appointment order (mobile/myorderlist.do, mobile/orderlist.do).
 */
public class Order {

	private long id;
	/**
	 * Order number shown to users, kept apart from the record id; as a long it cannot hold leading
	 * zeros.
	 */
	private long orderNo;
	private String shopName;
	private long shopid;
	private String linkman;
	private int status;
	private String phone;
	private String message;
	private String remark;
	private String createtime;
	/**
	 * Amount as text; it is never parsed here, so an empty or non-numeric value passes through
	 * unchanged.
	 */
	private String money;

	public void setId(long id) {
		this.id = id;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public long getShopid() {
		return shopid;
	}

	public void setShopid(long shopid) {
		this.shopid = shopid;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
