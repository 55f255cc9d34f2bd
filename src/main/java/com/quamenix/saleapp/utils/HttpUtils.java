/*
 * Sends a GET or a UTF-8 form POST through a fresh Apache HttpClient on each call, with fixed
 * connect and read timeouts, and returns the response body entity only when the status is 200.
 * Callers pass that entity to getStream to read it and to getLength to size it. Both accept null,
 * so a non-200 result can flow through them without extra checks.
 */
package com.quamenix.saleapp.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求
 */
public class HttpUtils {

	/** 请求方式：GET */
	public static final int METHOD_GET = 1;
	/** 请求方式：POST 表单 */
	public static final int METHOD_POST = 2;

	/**
	 * Charset used both to encode the GET query string and to encode the POST form body.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts are in milliseconds: up to 5 s to connect, then up to 10 s of socket inactivity
	 * while reading.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 10000;

	/**
	 * 发送请求，返回响应实体；响应码不是200时返回 null
	 * 
	 * @param uri
	 *            地址
	 * @param params
	 *            参数，可为 null；GET 时拼在地址后，POST 时以 UTF-8 表单发送
	 * @param method
	 *            1 GET，2 POST
	 */
	public static HttpEntity getEntity(String uri, List<NameValuePair> params,
			int method) throws IOException {
		HttpUriRequest request;
		switch (method) {
		case METHOD_GET:
			if (params != null && !params.isEmpty()) {
				// Joins with "&" when the address already has a query, so "a.do?x=1" plus [y=2]
				// becomes "a.do?x=1&y=2". A null or empty list leaves the address unchanged.
				uri = uri + (uri.contains("?") ? "&" : "?")
						+ URLEncodedUtils.format(params, CHARSET);
			}
			request = new HttpGet(uri);
			break;
		case METHOD_POST:
			HttpPost post = new HttpPost(uri);
			// With null params the POST has no body, while an empty list still sets an empty form
			// entity.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			}
			request = post;
			break;
		// Any value other than METHOD_GET or METHOD_POST is rejected here, before a client is
		// built.
		default:
			throw new IllegalArgumentException("unknown method: " + method);
		}

		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build();
		// 每次请求一个客户端，响应读完后连接即关闭。只注册 http：默认的 https 工厂与 Android 自带的
		// org.apache.http.conn.ssl 旧类冲突（NoSuchFieldError）
		BasicHttpClientConnectionManager connManager = new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build());
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(connManager)
				.setDefaultRequestConfig(config)
				.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
				.build();
		HttpResponse response = client.execute(request);
		// On 200 the entity comes back unread, so the caller reads its content from the still-open
		// connection.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return response.getEntity();
		}
		// Drains the non-200 body so the connection can be released before the client is closed.
		EntityUtils.consume(response.getEntity());
		client.close();
		return null;
	}

	/**
	 * 响应实体的输入流，实体为 null 时返回 null
	 */
	public static InputStream getStream(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		return entity.getContent();
	}

	/**
	 * 响应实体的长度（字节），未知时为负数，实体为 null 时为0
	 */
	public static long getLength(HttpEntity entity) {
		if (entity == null) {
			return 0;
		}
		return entity.getContentLength();
	}
}
