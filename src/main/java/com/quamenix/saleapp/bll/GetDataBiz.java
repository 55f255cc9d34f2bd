/*
 * Fetches remote resources over HTTP through HttpUtils and passes the response streams to the
 * shared DataXmlParser. It returns typed lists, the version pair, raw text or the raw entity.
 * Every method runs on the calling thread and passes network and parse errors up to it.
 */
package com.quamenix.saleapp.bll;

import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Business;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParserException;

public class GetDataBiz {
	private DataXmlParser parser;

	public GetDataBiz() {
		parser = DataXmlParser.getInstance();
	}

	public String[] getVersion(String uri) throws IOException,
			XmlPullParserException {
		HttpEntity entity = HttpUtils.getEntity(uri, null, HttpUtils.METHOD_GET);
		// try-with-resources closes the response stream once parsing ends, even when parsing
		// throws.
		try (InputStream is = HttpUtils.getStream(entity)) {
			return parser.parseVersion(is);
		}
	}

	/**
	 * Unlike the other fetches this one uses POST, and it copies the body into memory byte by
	 * byte.
	 */
	public String getNetHostPort(String uri) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		HttpEntity entity = HttpUtils.getEntity(uri, null, HttpUtils.METHOD_POST);
		// With no entity, or an entity without a stream, the result is an empty string.
		if (entity != null) {
			InputStream is = HttpUtils.getStream(entity);
			if (is != null) {
				int i;
				while ((i = is.read()) != -1) {
					output.write(i);
				}
			}
		}
		// The bytes are decoded with the platform default charset.
		return output.toString();
	}

	public ArrayList<Area> getAreas(String uri) throws IOException,
			XmlPullParserException {
		HttpEntity entity = HttpUtils.getEntity(uri, null, HttpUtils.METHOD_GET);
		try (InputStream is = HttpUtils.getStream(entity)) {
			return parser.parseArea(is);
		}
	}

	public ArrayList<Category> getCates(String uri) throws IOException,
			XmlPullParserException {
		HttpEntity entity = HttpUtils.getEntity(uri, null, HttpUtils.METHOD_GET);
		try (InputStream is = HttpUtils.getStream(entity)) {
			return parser.parseCate(is);
		}
	}

	public ArrayList<Business> getBusis(String uri) throws IOException,
			XmlPullParserException {
		HttpEntity entity = HttpUtils.getEntity(uri, null, HttpUtils.METHOD_GET);
		try (InputStream is = HttpUtils.getStream(entity)) {
			return parser.parseBusi(is);
		}
	}

	/**
	 * The entity is returned unread; the caller must consume and close its content.
	 */
	public HttpEntity getNewsClasses(String uri) throws IOException,
			XmlPullParserException {
		return HttpUtils.getEntity(uri, null, HttpUtils.METHOD_GET);
	}
}
