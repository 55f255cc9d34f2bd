/*
 * Bean pairing a numeric area id with its display name; the fields stay 0 and null until set.
 */
package com.quamenix.saleapp.entity;

/**
 * An area of androidxml.do?datatype=area.
 */
public class Area {

	private int id;
	private String name;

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
}
