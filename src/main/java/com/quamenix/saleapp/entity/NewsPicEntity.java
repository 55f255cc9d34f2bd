package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A picture of a news pager; id is the ad id for Advert.do.
 */
public class NewsPicEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String picUrl;

	public String getId() {
		return id;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
