/*
 * Data holder for one member. The long constructor first runs the five-argument one for id, name,
 * password, email and telephone, then adds the device and alias fields; every other field is
 * reachable only through setters. The screens here read the current user's id and shopId from it,
 * for instance to ask for a seller's activities and to check a scanned code.
 */
package com.quamenix.saleapp.entity;

/**
 * A member (androidlogin.do; type 1 buyer, type 2 seller owning shopId).
 */
public class User {

	private int id;
	private String userName;
	/**
	 * Password as given to a constructor; with no setter, it only changes by building a new User.
	 */
	private String pwd;
	private String email;
	private String telephone;
	/**
	 * This field and the four after it are set only by the ten-argument constructor and read
	 * through getters; a User built any other way keeps them null.
	 */
	private String random;
	private String imeiAndmac;
	private String mobilemac;
	private String imei;
	private String aliasJson;
	private String lognum;
	private String realName;
	private String address;
	private String sex;
	private String cardN;
	private String icCard;
	private int status;
	private int type;
	/**
	 * Id of the shop a seller owns, 0 until set; ActivityListActivity and CaptureActivity pass it
	 * on as the shop id.
	 */
	private int shopId;
	private String logo;

	public User() {
	}

	public User(int id, String userName, String pwd, String email,
			String telephone) {
		this.id = id;
		this.userName = userName;
		this.pwd = pwd;
		this.email = email;
		this.telephone = telephone;
	}

	public User(int id, String userName, String pwd, String email,
			String telephone, String random, String imeiAndmac,
			String mobilemac, String imei, String aliasJson) {
		// Delegating keeps the five shared fields assigned in one place.
		this(id, userName, pwd, email, telephone);
		this.random = random;
		this.imeiAndmac = imeiAndmac;
		this.mobilemac = mobilemac;
		this.imei = imei;
		this.aliasJson = aliasJson;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRandom() {
		return random;
	}

	public String getImeiAndmac() {
		return imeiAndmac;
	}

	public String getMobilemac() {
		return mobilemac;
	}

	public String getImei() {
		return imei;
	}

	public String getAliasJson() {
		return aliasJson;
	}

	public String getLognum() {
		return lognum;
	}

	public void setLognum(String lognum) {
		this.lognum = lognum;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCardN() {
		return cardN;
	}

	public void setCardN(String cardN) {
		this.cardN = cardN;
	}

	public String getIcCard() {
		return icCard;
	}

	public void setIcCard(String icCard) {
		this.icCard = icCard;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
