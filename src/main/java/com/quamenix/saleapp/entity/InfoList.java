package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A news item as a list entry, passed to the detail screen under "InfoListKey".
 */
public class InfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
