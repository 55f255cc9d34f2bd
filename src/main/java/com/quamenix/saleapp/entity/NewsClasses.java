/*
 * Serializable, read-only pair of a news class id and name, both strings, as parsed by Gson.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A news class (Gson, mobile/infoclassList.do).
 */
public class NewsClasses implements Serializable {

	private static final long serialVersionUID = 1L;

	private String infoclassid;
	private String infoclassname;

	public String getInfoclassid() {
		return infoclassid;
	}

	public String getInfoclassname() {
		return infoclassname;
	}
}
