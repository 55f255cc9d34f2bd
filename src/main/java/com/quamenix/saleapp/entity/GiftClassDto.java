/*
 * Serializable, read-only Gson target for one gift class of a lottery activity, linking the draw
 * record id and the draw-to-gift-class id with the class name and gift text; all values stay
 * strings.
 */
package com.quamenix.saleapp.entity;

import java.io.Serializable;

/**
 * A gift class of a lottery activity (Gson, mobile/giftclassList.do).
 */
public class GiftClassDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordid;
	private String drawandgiftclassid;
	private String giftclassname;
	private String giftinfo;

	public String getRecordid() {
		return recordid;
	}

	public String getDrawandgiftclassid() {
		return drawandgiftclassid;
	}

	public String getGiftclassname() {
		return giftclassname;
	}

	public String getGiftinfo() {
		return giftinfo;
	}
}
