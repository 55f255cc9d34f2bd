/*
 * Bean for a business shop; only id can be read back, while name, url and logo have setters only.
 */
package com.quamenix.saleapp.entity;

/**
 * A business shop of youzhenxml.do.
 */
public class Business {

	private int id;
	private String name;
	private String url;
	private String logo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
