/*
 * Serializable data holder for one shop. It is built either empty and filled by setters, or
 * through the search-result constructor, which sets only id, contact, logo, name and place.
 * Besides plain fields it carries the shop's comments and favours as lists; the setters store and
 * the getters return the same list objects, so a change made through a returned list shows in the
 * shop.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop (shop lists, mobile/showshop.do).
 */
public class Shop implements Serializable {

	/**
	 * Explicit serialization version id, so it is not computed from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String telephone;
	private String url;
	private String logoPath;
	private String adress;
	private String landMark;
	private String info;
	/**
	 * Coordinates as floats; a shop built by either constructor keeps 0 for both until the setters
	 * run.
	 */
	private float latitude;
	private float longitude;
	private String square;
	private String slogan;
	private String qq;
	private String createTime;
	private String remark;
	private int status;
	/**
	 * Area and category ids are strings here, while id and userid are ints.
	 */
	private String areaid;
	private String categoryid;
	private int userid;
	private String cateName;
	/**
	 * Null until set, since neither constructor creates them, so callers must check before
	 * iterating.
	 */
	private ArrayList<Comment> comments;
	private ArrayList<Favour> favour;

	/**
	 * Empty shop for setter-based filling; every field keeps its default of 0, 0.0 or null.
	 */
	public Shop() {
	}

	/**
	 * A shop of a search result. The address is the shop's place as the list gives it, so it
	 * is kept both as the address and as the landmark.
	 */
	public Shop(int id, String telephone, String url, String logoPath, String name,
			String address) {
		this.id = id;
		this.telephone = telephone;
		this.url = url;
		this.logoPath = logoPath;
		this.name = name;
		this.adress = address;
		this.landMark = address;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getUrl() {
		return url;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getLandMark() {
		return landMark;
	}

	public void setLandMark(String landMark) {
		this.landMark = landMark;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setSquare(String square) {
		this.square = square;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getCateName() {
		return cateName;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Favour> getFavour() {
		return favour;
	}

	public void setFavour(ArrayList<Favour> favour) {
		this.favour = favour;
	}
}
