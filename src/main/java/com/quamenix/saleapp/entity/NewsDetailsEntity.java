/*
 * Read-only Gson target for one row of a news detail: an int layoutType, title, publish time,
 * source, summary, body content and a list of NewsPicEntity pictures. Keys absent from the JSON
 * leave the text fields and picList null and layoutType 0.
 */
package com.quamenix.saleapp.entity;

import java.util.List;

/**
 * One row of a news detail (Gson, mobile/Infodetail.do).
 */
public class NewsDetailsEntity {

	private int layoutType;
	private String title;
	private String publishtime;
	private String source;
	private String summary;
	private String content;
	private List<NewsPicEntity> picList;

	public int getLayoutType() {
		return layoutType;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public List<NewsPicEntity> getPicList() {
		return picList;
	}
}
