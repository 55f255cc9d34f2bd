/*
 * Pull-parses an update XML stream and copies the trimmed text of version and url elements into a
 * new UpdataInfo. Elements are matched by name at any depth. A later duplicate overwrites an
 * earlier one, and a missing element leaves its field unset.
 */
package com.quamenix.saleapp.utils;

import android.util.Xml;

import com.quamenix.saleapp.entity.UpdataInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器的版本文件 webapp.xml：&lt;update&gt;&lt;version/&gt;&lt;url/&gt;&lt;/update&gt;
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					// nextText() leaves the parser on the element's END_TAG, so the next() below
					// moves past the element.
					info.setVersion(parser.nextText().trim());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText().trim());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
