/*
 * Bean for a category with id, name and icon that also serves as a Comparator ordering categories
 * by id.
 */
package com.quamenix.saleapp.entity;

import java.util.Comparator;

/**
 * A category of catexml.do. Categories sort by id.
 */
public class Category implements Comparator<Category> {

	private int id;
	private String name;
	private String icon;

	@Override
	public int compare(Category lhs, Category rhs) {
		// Ascending by id: ids 3 and 7 give -1, equal ids give 0; comparing rather than
		// subtracting cannot overflow.
		return lhs.id < rhs.id ? -1 : (lhs.id == rhs.id ? 0 : 1);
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
