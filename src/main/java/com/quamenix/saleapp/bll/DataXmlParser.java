/*
 * Turns XML responses into lists of Area, Category and Business objects, and into a two-part
 * version record. Each list parser runs the same pull loop. The START_DOCUMENT event creates the
 * result list, the opening record tag creates a fresh object, child tags fill its fields through
 * nextText, and the closing record tag appends the object. Parsers and partial objects live only
 * inside each call, so the shared singleton keeps no state between parses.
 */
package com.quamenix.saleapp.bll;

import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Business;
import com.quamenix.saleapp.entity.Category;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataXmlParser {
	private static DataXmlParser instance;

	/**
	 * Lazy singleton; synchronized so that concurrent first calls build only one instance.
	 */
	public static final synchronized DataXmlParser getInstance() {
		if (instance == null) {
			instance = new DataXmlParser();
		}
		return instance;
	}

	public ArrayList<Area> parseArea(InputStream content)
			throws XmlPullParserException, IOException {
		ArrayList<Area> areas = null;
		Area area = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// The reader decodes with the platform default charset.
		parser.setInput(new InputStreamReader(content));
		int eventType = parser.getEventType();
		// getEventType on a freshly set-up parser reports START_DOCUMENT, so the list exists
		// before any tag is seen.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tag;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if ("city".equals(tag)) {
					area = new Area();
				} else if ("id".equals(tag)) {
					// nextText reads the text and leaves the parser on the matching end tag, so
					// the following next() moves past it. A non-numeric id throws
					// NumberFormatException. For example, <city><id>3</id><name>A</name></city>
					// ends with one Area, id 3 and name A, added at the closing city tag.
					area.setId(Integer.valueOf(parser.nextText()));
				} else if ("name".equals(tag)) {
					area.setName(parser.nextText());
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				areas = new ArrayList<Area>();
				break;
			case XmlPullParser.END_TAG:
				// Other closing tags have no effect; only the closing record tag commits the
				// object to the list.
				if ("city".equals(parser.getName())) {
					areas.add(area);
				}
				break;
			}
			eventType = parser.next();
		}
		return areas;
	}

	public ArrayList<Category> parseCate(InputStream content)
			throws XmlPullParserException, IOException {
		ArrayList<Category> cates = null;
		Category cate = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new InputStreamReader(content));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tag;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if ("cate".equals(tag)) {
					cate = new Category();
				} else if ("id".equals(tag)) {
					// This follows the same pattern as parseArea, with cate as the record tag and
					// an extra icon field.
					cate.setId(Integer.valueOf(parser.nextText()));
				} else if ("name".equals(tag)) {
					cate.setName(parser.nextText());
				} else if ("icon".equals(tag)) {
					cate.setIcon(parser.nextText());
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				cates = new ArrayList<Category>();
				break;
			case XmlPullParser.END_TAG:
				if ("cate".equals(parser.getName())) {
					cates.add(cate);
				}
				break;
			}
			eventType = parser.next();
		}
		return cates;
	}

	public ArrayList<Business> parseBusi(InputStream content)
			throws XmlPullParserException, IOException {
		ArrayList<Business> busis = null;
		Business busi = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new InputStreamReader(content));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tag;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// Here shop is the record tag, and url and logo are read as plain text.
				if ("shop".equals(tag)) {
					busi = new Business();
				} else if ("id".equals(tag)) {
					busi.setId(Integer.valueOf(parser.nextText()));
				} else if ("name".equals(tag)) {
					busi.setName(parser.nextText());
				} else if ("url".equals(tag)) {
					busi.setUrl(parser.nextText());
				} else if ("logo".equals(tag)) {
					busi.setLogo(parser.nextText());
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				busis = new ArrayList<Business>();
				break;
			case XmlPullParser.END_TAG:
				if ("shop".equals(parser.getName())) {
					busis.add(busi);
				}
				break;
			}
			eventType = parser.next();
		}
		return busis;
	}
	/*
	 * <info> <update> <version>...</version>
	 * <url>...</url>
	 * </update> </info> 获取版本号 version 获取下载地址 url
	 */

	public String[] parseVersion(InputStream content)
			throws XmlPullParserException, IOException {
		// The result stays null when no update tag appears, and the caller receives that null.
		String[] version = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new InputStreamReader(content));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tag;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// Each update tag starts a new array, so when there are several update blocks the
				// last one wins. Index 0 holds the version and index 1 the url.
				if ("update".equals(tag)) {
					version = new String[2];
				} else if ("version".equals(tag)) {
					version[0] = parser.nextText();
				} else if ("url".equals(tag)) {
					version[1] = parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}
		return version;
	}
}
