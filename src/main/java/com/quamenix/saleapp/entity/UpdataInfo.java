/*
 * Pair of a version string and a download url, read and written through plain accessors, with no
 * parsing or comparison of the version.
 */
package com.quamenix.saleapp.entity;

/**
 * The update description of upload/webappapk/webapp.xml.
 */
public class UpdataInfo {

	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
