/*
 * Adds to InfoList the list presentation of a news item: layoutType, subtitle, summary, a single
 * picture field and three numbered picture fields, a NewsPicEntity list and a video flag. It can
 * be passed wherever an InfoList is expected, and keys absent from the JSON leave null, 0 or
 * false.
 */
package com.quamenix.saleapp.entity;

import java.util.List;

/**
 * One news item (Gson, /mobile/Infolist.do); id and title are those of InfoList.
 */
public class NewsEntity extends InfoList {

	private static final long serialVersionUID = 1L;

	private int layoutType;
	private String subTitle;
	private String summary;
	private String singlePic;
	private String picOne;
	private String picTow;
	private String picThr;
	private List<NewsPicEntity> picList;
	private boolean video;

	public int getLayoutType() {
		return layoutType;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getSinglePic() {
		return singlePic;
	}

	public String getPicOne() {
		return picOne;
	}

	public String getPicTow() {
		return picTow;
	}

	public String getPicThr() {
		return picThr;
	}

	public List<NewsPicEntity> getPicList() {
		return picList;
	}

	public boolean isVideo() {
		return video;
	}
}
