/*
 * Client-side user and shop service that sends form parameters by POST to endpoints under
 * Constants.URL and turns the JSON replies into entity objects. Most methods follow one path:
 * build a NameValuePair list, call HttpUtils.getEntity with METHOD_POST, read the body with
 * EntityUtils.toString, then parse it by hand with org.json or through the shared Gson instance.
 * Action calls read the first element of a JSON array and reduce its "result" field to "ok" or to
 * a failure text. saveData is the exception: it builds its own HTTP client and sends a multipart
 * body. The isNull and convetToSpace helpers work as a pair, so placeholder text shown for empty
 * profile fields is sent back as an empty string.
 */
package com.quamenix.saleapp.bll.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Advertorderdetail;
import com.quamenix.saleapp.entity.Attention;
import com.quamenix.saleapp.entity.BuyerExchangeLog;
import com.quamenix.saleapp.entity.BuyerRecord;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.entity.CheckBycode;
import com.quamenix.saleapp.entity.Comment;
import com.quamenix.saleapp.entity.CouponActivity;
import com.quamenix.saleapp.entity.CouponDetail;
import com.quamenix.saleapp.entity.CouponExchange;
import com.quamenix.saleapp.entity.CouponExchangeVo;
import com.quamenix.saleapp.entity.CouponRecord;
import com.quamenix.saleapp.entity.Favour;
import com.quamenix.saleapp.entity.Integral;
import com.quamenix.saleapp.entity.NewsDetailsEntity;
import com.quamenix.saleapp.entity.Notice;
import com.quamenix.saleapp.entity.Order;
import com.quamenix.saleapp.entity.Proclass;
import com.quamenix.saleapp.entity.Product;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceImpl implements UserService {
	/**
	 * 返回JSON数据的映射对象
	 */
	private Gson gson = new Gson();

	/**
	 * Logs in with username and password. It returns a filled User only when the server's "msg" is
	 * the string "true". It returns null both when no entity comes back and when the login is
	 * refused.
	 */
	@Override
	public User login(User user) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("username", user.getUserName()));
		pairs.add(new BasicNameValuePair("password", user.getPwd()));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "androidlogin.do", pairs, HttpUtils.METHOD_POST);
		User result = null;
		if (entity != null) {
			String res = EntityUtils.toString(entity);
			JSONObject jsonObj = new JSONObject(res);
			// The reply is a single JSON object, not an array like most endpoints here. A failed
			// login puts its reason text in this same "msg" field.
			if (jsonObj.getString("msg").equals("true")) {
				result = new User();
				result.setId(Integer.valueOf(jsonObj.getString("id")));
				// Empty or null text fields pass through isNull, so the profile screen shows
				// placeholder text instead of "null". cardno and the numeric fields are copied
				// unchanged.
				result.setLognum(isNull(jsonObj.getString("lognum")));
				result.setRealName(isNull(jsonObj.getString("realname")));
				result.setUserName(isNull(jsonObj.getString("username")));
				result.setEmail(isNull(jsonObj.getString("email")));
				result.setAddress(isNull(jsonObj.getString("address")));
				result.setTelephone(isNull(jsonObj.getString("tell")));
				result.setSex(isNull(jsonObj.getString("sex")));
				result.setCardN(jsonObj.getString("cardno"));
				result.setStatus(jsonObj.getInt("status"));
				result.setType(jsonObj.getInt("type"));
				// A "shopid" is read only for accounts whose type is not 1. For type 1 the key is
				// never touched, so it may be absent from the reply without getInt throwing.
				if(result.getType()!=1){
					result.setShopId(jsonObj.getInt("shopid"));
				}
				// A JSON null arrives from getString as the text "null", which maps to a null
				// logo. Any other value is a file name, turned into a full URL under the server's
				// upload folder. For example, "a.png" becomes Constants.URL + "upload/a.png".
				if("null".equals(jsonObj.getString("logo"))){
					result.setLogo(null);
				}else{
					result.setLogo(Constants.URL+"upload/"+jsonObj.getString("logo"));
				}
			} else {
				// On refusal the server's message is stored on the application object, which is
				// the only way the caller can learn why null came back.
				BaseApplication app = BaseApplication.getInstance();
				app.setLoginMessage(jsonObj.getString("msg"));
			}
		}
		return result;
	}

	@Override
	public String regist(User user) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("username", user.getUserName()));
		pairs.add(new BasicNameValuePair("pwd", user.getPwd()));
		pairs.add(new BasicNameValuePair("email", user.getEmail()));
		pairs.add(new BasicNameValuePair("tell", user.getTelephone()));
		pairs.add(new BasicNameValuePair("random", user.getRandom()));
		pairs.add(new BasicNameValuePair("mac", user.getImeiAndmac()));
		pairs.add(new BasicNameValuePair("mobilemac", user.getMobilemac()));
		pairs.add(new BasicNameValuePair("imei", user.getImei()));
		// The appkey is always sent as the fixed value "1". The other fields come straight from
		// the User, including the device identifiers.
		pairs.add(new BasicNameValuePair("appkey", "1"));

		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/mobileregisterform.do", pairs, HttpUtils.METHOD_POST);
		String result = EntityUtils.toString(entity);
		// The reply is a JSON array whose first element carries "result". On failure the server's
		// own "msg" is returned, so callers test for "ok" and show anything else as an error.
		JSONArray jArry = new JSONArray(result);
		JSONObject jObj = jArry.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : jObj
				.getString("msg");
	}

	/**
	 * Changes the password for the given member id. It returns "ok" on success, otherwise the
	 * server's message text, with the same one-element-array reply shape as regist.
	 */
	@Override
	public String editPwd(int id, String oldPwd, String newPwd)
			throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("oldPwd", oldPwd));
		pairs.add(new BasicNameValuePair("newPwd", newPwd));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/updatepassword.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		JSONObject jObj = jArry.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : jObj
				.getString("msg");

	}

	/**
	 * Uploads the edited profile as multipart form data and returns the first JSON object of the
	 * reply. It returns null when the response has no entity. Unlike the other methods, it manages
	 * its own HttpClient instead of going through HttpUtils.
	 */
	@Override
	public JSONObject saveData(User user) throws Exception {

		// A fresh client is created for each call and forced to HTTP/1.1. Its connection manager
		// is shut down in the finally block below.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(Constants.URL
				+ "mobile/updatememberinfo.do");
		// Every text part is sent as text/plain in UTF-8, so non-ASCII names and addresses reach
		// the server intact.
		ContentType contentType = ContentType.create("text/plain",
				"UTF-8");
		StringBody id = new StringBody(String.valueOf(user.getId()),contentType);
		// convetToSpace undoes isNull from login. A field still showing the placeholder is sent as
		// an empty string, not as the placeholder text.
		StringBody userName = new StringBody(convetToSpace(user.getUserName()),contentType);
		StringBody realName = new StringBody(convetToSpace(user.getRealName()),contentType);
		StringBody sex = new StringBody(convetToSpace(user.getSex()),contentType);
		StringBody address = new StringBody(convetToSpace(user.getAddress()),contentType);
		StringBody telephone = new StringBody(convetToSpace(user.getTelephone()),contentType);
		StringBody email = new StringBody(convetToSpace(user.getEmail()),contentType);
		// The card number skips convetToSpace, matching login, which does not pass it through
		// isNull either.
		StringBody cardN = new StringBody(user.getCardN(),contentType);

		HttpEntity entity;
		JSONObject jObj = null;
		// The image part "imgFile" is added only when getLogo names a file that exists on the
		// device. A logo that is null, or that holds a remote URL as login sets it, sends only the
		// text fields.
		if (user.getLogo() != null) {
			File file = new File(user.getLogo());
			if (file.exists()) {
				FileBody img = new FileBody(file);
				entity = MultipartEntityBuilder
						.create()
						.addPart("imgFile", img)
						.addPart("memberid", id)
						.addPart("memberid", id)
						.addPart("username", userName)
						.addPart("sex", sex)
						.addPart("address", address)
						.addPart("tell",telephone)
						.addPart("email", email)
						.addPart("realname", realName)
						.addPart("cardno", cardN).build();
			} else {
				entity = MultipartEntityBuilder
						.create()
						.addPart("memberid", id)
						.addPart("memberid", id)
						.addPart("username", userName)
						.addPart("realname", realName)
						.addPart("sex", sex)
						.addPart("address", address)
						.addPart("tell",telephone)
						.addPart("email", email)
						.addPart("cardno", cardN).build();
			}
		} else {
			entity = MultipartEntityBuilder.create()
					.addPart("memberid", id)
					.addPart("memberid", id).addPart("username", userName)
					.addPart("realname", realName).addPart("sex", sex)
					.addPart("address", address).addPart("tell",telephone).addPart("email", email)
					.addPart("cardno", cardN).build();
		}
		httppost.setEntity(entity);
		try {
			// The status code is only logged. Success or failure is judged by the JSON body, not
			// by the HTTP status.
			HttpResponse response = httpclient.execute(httppost);
			Log.i("code",response.getStatusLine().getStatusCode()+"");
			HttpEntity resEntity = response.getEntity();
			String res;
			if (resEntity != null) {
				res = EntityUtils.toString(resEntity);
				JSONArray jArry = new JSONArray(res);
				jObj = jArry.getJSONObject(0);
				jObj.getString("result");
				// consumeContent releases the response stream before the client is shut down.
				resEntity.consumeContent();
			}
		} finally {
			// Shutting down in finally closes this call's connections even when execute or JSON
			// parsing throws.
			httpclient.getConnectionManager().shutdown();
		}
		return jObj;
	}

	/**
	 * Lists the member's own orders for one page. It returns null when no entity comes back, and a
	 * list, empty when the JSON array is empty, otherwise.
	 */
	@Override
	public ArrayList<Order> getOrders(int id, int page) throws Exception {
		
		ArrayList<Order> orders = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/myorderlist.do", pairs, HttpUtils.METHOD_POST);
		if(entity != null){
			String res = EntityUtils.toString(entity);
			orders = new ArrayList<Order>();
			JSONArray jArry = new JSONArray(res);
			for (int i = 0; i < jArry.length(); i++) {
				JSONObject jObj = jArry.getJSONObject(i);
				Order order = new Order();
				order.setOrderNo(jObj.getLong("orderNo"));
				order.setShopName(jObj.getString("shopname"));
				order.setShopid(jObj.getLong("shopid"));
				order.setLinkman(jObj.getString("linkman"));
				order.setStatus(jObj.getInt("status"));
				order.setPhone(jObj.getString("phone"));
				order.setMessage(jObj.getString("message"));
				order.setRemark(jObj.getString("remark"));
				// createtime is milliseconds since the epoch. java.sql.Date.toString keeps only
				// the day, in yyyy-mm-dd form and the device's time zone. For example, 0 gives
				// "1970-01-01" in UTC, and any time of day is dropped.
				order.setCreatetime(new Date(jObj.getLong("createtime"))
						.toString());
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Cancels an order by number. Unlike regist, any failure returns the fixed text "fail" and the
	 * server's message is not passed on.
	 */
	@Override
	public String cancelOrder(Long orderNo) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderNo", String.valueOf(orderNo)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/cancelmyorder.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : "fail";
	}
	
	/**
	 * Maps a server value that is the text "null" or is empty to the placeholder shown in profile
	 * fields. For example, "null" and "" both become the placeholder, while "abc" stays "abc".
	 */
	public String isNull(String value){
		return "null".equals(value) || "".equals(value)?"点击设置":value;
	}

	/**
	 * Inverse of isNull for sending. Only an exact match of the placeholder becomes "", and every
	 * other value, null included, is returned as is.
	 */
	public String convetToSpace(String value){
		return "点击设置".equals(value)?"":value;
	}

	/**
	 * Fetches the member's point records in one request with no paging. Each element becomes an
	 * Integral, with its four timestamps reduced to day strings.
	 */
	@Override
	public ArrayList<Integral> getIntegral(Integer id) throws Exception{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/mypoint.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		ArrayList<Integral> integtral = new ArrayList<Integral>();
		JSONArray jArry = new JSONArray(res);
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			Integral in = new Integral();
			in.setId(jObj.getLong("id"));
			in.setMemberid(jObj.getLong("memberid"));
			in.setCreatetime(new Date(jObj.getLong("createtime"))
					.toString());
			// lastupdatetime, begintime and endtime must all be numeric. getLong throws on a JSON
			// null, which aborts the whole list.
			in.setLastUpdateTime(new Date(jObj.getLong("lastupdatetime"))
					.toString());
			in.setBeginTime(new Date(jObj.getLong("begintime"))
					.toString());
			in.setEndTime(new Date(jObj.getLong("endtime"))
					.toString());
			in.setState(jObj.getString("state"));
			in.setPoint(jObj.getString("point"));
			in.setRemark(jObj.getString("remark"));
			in.setPointClassid(jObj.getString("pointclassid"));
			integtral.add(in);
		}
		return integtral;
	}

	/**
	 * Lists the shops the member follows, one page at a time. Each entry carries the shop's logo
	 * URL and the title of its current offer.
	 */
	@Override
	public ArrayList<Attention> getAttention(int id, int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/myattention.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		ArrayList<Attention> attentions = new ArrayList<Attention>();
		JSONArray jArry = new JSONArray(res);
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			Attention att = new Attention();
			att.setId(jObj.getInt("id"));
			att.setMemberid(jObj.getInt("memberid"));
			att.setCreatetime(new Date(jObj.getLong("createtime")).toString());
			att.setShopid(jObj.getString("shopid"));
			// The logo URL is built without the "null" check used in login. A missing logo
			// therefore yields a URL ending in "upload/null".
			att.setLogo(Constants.URL+"upload/"+jObj.getString("shopLogo"));
			att.setShopName(jObj.getString("shopName"));
			att.setFavour(jObj.getString("favourTitle"));
			att.setRemark(jObj.getString("remark"));
			att.setRefid(jObj.getString("refid"));
			att.setStatus(jObj.getInt("status"));
			att.setLabel(jObj.getString("label"));
			attentions.add(att);
		}
		return attentions;
	}

	/**
	 * Removes one follow record by its own id, sent as "aid", not by shop id. It returns "ok" or
	 * "fail".
	 */
	@Override
	public String cancelAttention(int id) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("aid", String.valueOf(id)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/attentiondelete.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : "fail";
	}

	/**
	 * Lists the member's messages for one page, converting createtime to a day string the same way
	 * as the other lists.
	 */
	@Override
	public ArrayList<Notice> getNotice(int id, int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/mymessagelist.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		ArrayList<Notice> notices = new ArrayList<Notice>();
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			Notice notice = new Notice();
			notice.setId(jObj.getLong("id"));
			notice.setMemberid(jObj.getLong("memberid"));
			notice.setCreatetime(new Date(jObj.getLong("createtime")).toString());
			notice.setContent((jObj.getString("content")));
			notice.setRemark(jObj.getString("remark"));
			notice.setRefid(jObj.getString("refid"));
			notice.setStatus(jObj.getInt("status"));
			notice.setLabel(jObj.getString("label"));
			notices.add(notice);
		}
		return notices;
	}

	/**
	 * Opens the message detail endpoint for one message id. Only the success flag is read from the
	 * reply, not the message body.
	 */
	@Override
	public String readNotice(long id) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("mid", String.valueOf(id)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/mymessagedetail.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : "fail";
	}

	/**
	 * Lists the adverts the member has subscribed to. Only title, description and creation day are
	 * copied from each element.
	 */
	@Override
	public ArrayList<Advertorderdetail> getSubscriptions(int id, int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/subscriptionlist.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		ArrayList<Advertorderdetail> pushs = new ArrayList<Advertorderdetail>();
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			Advertorderdetail p = new Advertorderdetail();
			p.setTitle(jObj.getString("advertTitle"));
			p.setDescribe(jObj.getString("advertDescribe"));
			p.setDate(new Date(jObj.getLong("createdate")).toString());
			pushs.add(p);
		}
		return pushs;
	}

	/**
	 * Confirms a shop-side order with the charged amount, which is sent as a whole number. It
	 * returns "ok" or "fail".
	 */
	@Override
	public String comfirmOrder(long orderNo,int money) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderNo", String.valueOf(orderNo)));
		pairs.add(new BasicNameValuePair("money", String.valueOf(money)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/confirmorder.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : "fail";
	}

	/**
	 * Shop-side counterpart of getOrders, keyed by shop id instead of member id. It adds the
	 * order's money field, and returns null when no entity comes back.
	 */
	@Override
	public ArrayList<Order> getShopOrders(int id, int page) throws Exception {
		ArrayList<Order> orders = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/orderlist.do", pairs, HttpUtils.METHOD_POST);
		if(entity != null){
			String res = EntityUtils.toString(entity);
			orders = new ArrayList<Order>();
			JSONArray jArry = new JSONArray(res);
			for (int i = 0; i < jArry.length(); i++) {
				JSONObject jObj = jArry.getJSONObject(i);
				Order order = new Order();
				order.setOrderNo(jObj.getLong("orderNo"));
				// The ordering member's id is stored in the Order's id field, since this list
				// identifies customers rather than the shop.
				order.setId(jObj.getLong("memberid"));
				order.setShopid(jObj.getLong("shopid"));
				order.setLinkman(jObj.getString("linkman"));
				order.setStatus(jObj.getInt("status"));
				order.setPhone(jObj.getString("phone"));
				order.setMessage(jObj.getString("message"));
				order.setRemark(jObj.getString("remark"));
				order.setMoney(jObj.getString("money"));
				order.setCreatetime(new Date(jObj.getLong("createtime")).toString());
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Loads one shop page from a single JSON array whose elements are tagged by "msg". The tags
	 * are "shop" for the shop itself, "comment" for reviews and "favour" for offers, and elements
	 * with any other tag are skipped.
	 */
	@Override
	public Shop getShop(Integer shopid) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopid)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/showshop.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		Shop shop = new Shop();
		ArrayList<Comment> comments = new ArrayList<Comment>();
		ArrayList<Favour> favours = new ArrayList<Favour> ();
		JSONArray jArr = new JSONArray(res);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			// If several "shop" elements arrive, each overwrites the same Shop, so the last one's
			// fields are kept.
			if (jObj.getString("msg").equals("shop")) {
				shop.setId(jObj.getInt("id"));
				shop.setName(jObj.getString("name"));
				shop.setSquare(jObj.getString("square"));
				shop.setSlogan(jObj.getString("slogan"));
				shop.setTelephone(jObj.getString("tell"));
				shop.setQq(jObj.getString("qq"));
				shop.setLandMark(jObj.getString("landmark"));
				shop.setInfo(jObj.getString("info").trim());
				shop.setLogoPath(Constants.URL+"upload/"+jObj.getString("logo"));
				// position is "longitude,latitude". For example, "120.15,30.28" gives longitude
				// 120.15 and latitude 30.28. A first part of "null" leaves both coordinates unset.
				// A value with no comma but not "null" has no index 1 and throws.
				String[] position = jObj.getString("position").split(",");
				if(!position[0].equals("null")){
					shop.setLatitude(Float.valueOf(position[1]));
					shop.setLongitude(Float.valueOf(position[0]));
				}
				shop.setAdress(jObj.getString("address"));
				shop.setCreateTime(new Date(jObj.getLong("createtime")).toString());
				shop.setRemark(jObj.getString("remark"));
				shop.setStatus(jObj.getInt("status"));
				shop.setAreaid(jObj.getString("areaid"));
				shop.setCategoryid(jObj.getString("categoryid"));
				shop.setUserid(jObj.getInt("memberid"));
			} else if (jObj.getString("msg").equals("comment")){
				Comment c = new Comment();
				c.setId(jObj.getLong("id"));
				c.setMemberid(jObj.getLong("memberid"));
				c.setName(jObj.getString("username"));
				c.setCreatetime(new Date(jObj.getLong("createtime")).toString());
				c.setContent(jObj.getString("content"));
				// An unscored comment arrives as the text "null", which getInt would reject, so it
				// is stored as score 0.
				if(jObj.getString("score").equals("null")){
					c.setScore(0);
				}else {
					c.setScore(jObj.getInt("score"));
				}
				comments.add(c);
			} else if(jObj.getString("msg").equals("favour")){
				Favour f = new Favour();
				f.setId(jObj.getLong("id"));
				f.setShopid(jObj.getLong("shopid"));
				f.setTitle(jObj.getString("title"));
				f.setContent(jObj.getString("content"));
				f.setCreatetime(new Date(jObj.getLong("createtime")).toString());
				f.setStarttime(new Date(jObj.getLong("starttime")).toString());
				f.setStoptime(new Date(jObj.getLong("stoptime")).toString());
				f.setRemark(jObj.getString("remark"));
				favours.add(f);
			}
		}
		// Both lists are always set, possibly empty, so callers need no null checks on comments or
		// favours.
		shop.setComments(comments);
		shop.setFavour(favours);
		return shop;
	}

	/**
	 * Sends a reservation request from a member to a shop with contact name, phone, message and
	 * remark. It returns "ok" or "fail".
	 */
	@Override
	public String makeAppoint(int shopid, int memberid, String linkMan,
			String tele, String message, String remark) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopid)));
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(memberid)));
		pairs.add(new BasicNameValuePair("linkman", linkMan));
		pairs.add(new BasicNameValuePair("phone", tele));
		pairs.add(new BasicNameValuePair("message", message));
		pairs.add(new BasicNameValuePair("remark", remark));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/doorderreserve.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : "fail";
	}

	/**
	 * Asks the server to add a follow between the member and the shop. On failure it returns the
	 * server's message, such as a reason for refusing, not "fail".
	 */
	@Override
	public String concertn(int shopId, int memberId) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopId)));
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(memberId)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/toattention.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : jObj.getString("msg");
	}

	/**
	 * Lists one page of a shop's products. The reply mixes "product" and "proclass" elements, and
	 * only products are added to the returned list.
	 */
	@Override
	public ArrayList<Product> getProducts(int shopId,int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopId)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/showshopproduct.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		ArrayList<Product> products = new ArrayList<Product>();
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			if(jObj.getString("msg").equals("product")){
				Product product = new Product();
				product.setId(jObj.getLong("id"));
				product.setName(jObj.getString("name"));
				product.setStatus(jObj.getLong("status"));
				product.setInfo(jObj.getString("info"));
				// As with the login logo, a "null" photo becomes null and any other value becomes
				// a full upload URL.
				if(jObj.getString("photo").equals("null")){
					product.setPhoto(null);
				}else{
					product.setPhoto(Constants.URL+"upload/"+jObj.getString("photo"));
				}
				product.setClassid(jObj.getLong("classid"));
				products.add(product);
			}else if (jObj.getString("msg").equals("proclass")){
				Proclass pcla = new Proclass();
				pcla.setId(jObj.getInt("id"));
				pcla.setName(jObj.getString("name"));
			}
		}
		return products;
	}

	/**
	 * Unlike the other methods, the endpoint URL is supplied by the caller, so one parser serves
	 * several search endpoints. It sends the keyword as "keyWord" and the page as a string.
	 */
	@Override
	public ArrayList<Shop> search(String url, String keyword, String page)
			throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("keyWord", keyword));
		pairs.add(new BasicNameValuePair("page", page));
		HttpEntity entity = HttpUtils.getEntity(url, pairs, HttpUtils.METHOD_POST);
		String resText = EntityUtils.toString(entity);
		ArrayList<Shop> shops = new ArrayList<Shop>();
		JSONArray jsonArr = new JSONArray(resText);
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Shop shop = new Shop(jsonObj.getInt("id"),
					 jsonObj.getString("tell"),
					 jsonObj.getString("url"), 
					 jsonObj.getString("logo"),
					 jsonObj.getString("name"),
					 jsonObj.getString("adderss"));
			// The same "longitude,latitude" parsing as getShop, applied to each search result.
			String[] position = jsonObj.getString("position").split(",");
			if(!position[0].equals("null")){
				shop.setLatitude(Float.valueOf(position[1]));
				shop.setLongitude(Float.valueOf(position[0]));
			}
			shops.add(shop);
		}
		return shops;
	}

	/**
	 * Posts a member's review of a shop, sending the star rating as "score". It returns "ok" or
	 * the server's message.
	 */
	@Override
	public String makeCommand(int rating, String content,int shopId,int id)
			throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopId)));
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(id)));
		pairs.add(new BasicNameValuePair("score", String.valueOf(rating)));
		pairs.add(new BasicNameValuePair("content", content));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL+
				"mobile/doshowmembercomment.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0);
		return jObj.getString("result").equals("true") ? "ok" : jObj.getString("msg");		
	}

	/**
	 * Pages through a shop's reviews, with the same element shape and null-score handling as the
	 * comment records in getShop.
	 */
	@Override
	public ArrayList<Comment> getComment(int shopId, int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopId)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL+
				"mobile/toshowshopcomment.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		ArrayList<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject jObj = jArry.getJSONObject(i);
			Comment c = new Comment();
			c.setId(jObj.getLong("id"));
			c.setMemberid(jObj.getLong("memberid"));
			c.setName(jObj.getString("username"));
			c.setCreatetime(new Date(jObj.getLong("createtime")).toString());
			c.setContent(jObj.getString("content"));
			// A score of "null" becomes 0, so an unrated review cannot break getInt.
			if(jObj.getString("score").equals("null")){
				c.setScore(0);
			}else {
				c.setScore(jObj.getInt("score"));
			}
			comments.add(c);
		}
		return comments;
	}
	
	/**
	 * Lists a shop's coupon activities for one page. An empty body gives an empty list rather than
	 * a Gson parse.
	 */
	@Override
	public List<CouponActivity> getActivityListForSaler(int shopId,int page) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(shopId)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/activityListForSaler.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
	    List<CouponActivity> couponactivityList= new ArrayList<CouponActivity> ();
	    if (!EmptyUtils.isEmptyString(res)) {
	    	// The anonymous TypeToken subclass keeps the element type List<CouponActivity> at run
	    	// time, which erasure would otherwise lose, so Gson builds CouponActivity objects.
	    	couponactivityList = gson.fromJson(res,
			      new TypeToken<List<CouponActivity>>() {}.getType());
	    }
		return couponactivityList;
	}
	
	/**
	 * Fetches one activity's detail for a member.
	 */
	@Override
	public CouponDetail getActivityDetailForSaler(String activityid,String memberid) throws Exception {
	
		// A blank CouponDetail is returned when the body is empty or the array has no elements, so
		// callers never get null from this method.
		CouponDetail c = new CouponDetail();
		List<CouponDetail> jsonlist= null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("activityid",activityid));
		pairs.add(new BasicNameValuePair("memberid",memberid));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/activityDetailForSaler.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
	       if ((!EmptyUtils.isEmptyString(res))) {
			jsonlist = gson.fromJson(res,
					      new TypeToken<List<CouponDetail>>() {}.getType());
			// the last entry of the list wins
			for (CouponDetail couponDetail : jsonlist) {
				c = couponDetail;
			}
	       }
		return c;
	}

	/**
	 * Pages through coupon records for one exchange. An empty body yields an empty list.
	 */
	@Override
	public List<CouponRecord> getDetailListForSaler(String exchangeid,String page) throws ParseException, IOException, JSONException, SocketException {
		List<CouponRecord> objList = new ArrayList<CouponRecord>();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("exchangeid",exchangeid));
		pairs.add(new BasicNameValuePair("page",page));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/detailListForSaler.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		if (!EmptyUtils.isEmptyString(res)) {
			objList = gson.fromJson(res,
			      new TypeToken<List<CouponRecord>>() {}.getType());
		}
		return objList;
	}

	/**
	 * Asks the server to redeem coupons from a record. freecount and recordid are trimmed, so they
	 * must not be null. It returns null when no entity comes back or the array is empty.
	 */
	@Override
	public CouponExchange getExchange(String shopid,String freecount,String recordid,String memberId) throws IOException, JSONException {
		CouponExchange obj = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid",shopid));
		pairs.add(new BasicNameValuePair("freecount",freecount.trim()));
		pairs.add(new BasicNameValuePair("recordid",recordid.trim()));
		pairs.add(new BasicNameValuePair("memberid",memberId));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/exchangeByRecords.do", pairs, HttpUtils.METHOD_POST);
		if(entity !=null) {
			String res = EntityUtils.toString(entity);
			JSONArray jArry = new JSONArray(res);
			// A new CouponExchange is made for each element and replaces the previous one. Only
			// the last element is returned.
			for (int i = 0; i < jArry.length(); i++) {
				JSONObject json = jArry.getJSONObject(i);	
				obj = new CouponExchange();
				// isNull guards each key, so a key that is missing or JSON null leaves its field
				// unset instead of throwing or storing "null".
				if(!json.isNull("msg")){
					obj.setMsg(json.getString("msg"));
				}
				if(!json.isNull("result")){
	 			   obj.setResult(json.getString("result"));
				}
				if(!json.isNull("allUsedNum")) {
					obj.setAllusednum(json.getString("allUsedNum"));
				}
				if(!json.isNull("allSubtract")) {
					obj.setAllsubtract(json.getString("allSubtract"));
				}
				if(!json.isNull("leaveUsedNum")) {
					obj.setLeaveusednum(json.getString("leaveUsedNum"));
				}
				if(!json.isNull("allLeaveValue")) {
					obj.setAllleavevalue(json.getString("allLeaveValue"));
				}
			}
			return obj;
		}else {
			return obj;
		}
	
	}

	/**
	 * Looks up a coupon record by the code entered at a shop, after trimming the code. It returns
	 * null when no entity comes back or the array is empty, and otherwise the last element's
	 * fields.
	 */
	@Override
	public CheckBycode getCheckBycode(String shopid, String code) throws Exception {
		CheckBycode obj = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid",shopid));
		pairs.add(new BasicNameValuePair("code",code.trim()));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/checkBycode.do", pairs, HttpUtils.METHOD_POST);
		if(entity != null) {
		String res = EntityUtils.toString(entity);
		JSONArray jArry = new JSONArray(res);
		for (int i = 0; i < jArry.length(); i++) {
			JSONObject json = jArry.getJSONObject(i);
			obj = new CheckBycode();
			if(!json.isNull("msg")) {
			      obj.setMsg(json.getString("msg"));
			}
			// The "result" key is checked but not stored. Success must be judged from the other
			// fields.
			json.isNull("result");
			if(!json.isNull("recordvalue")) {
				obj.setRecordvalue(json.getString("recordvalue"));
			}
			if(!json.isNull("recordnum")) {
				obj.setRecordnum(json.getString("recordnum"));
			}
			if(!json.isNull("allvalue")) {
				obj.setAllvalue(json.getString("allvalue"));
			}
			if(!json.isNull("discount")) {
				obj.setDiscount(json.getString("discount"));
			}
			if(!json.isNull("recordid")) {
				obj.setRecordid(json.getString("recordid"));
			}
		}
		return obj;
		}
		return obj;
	}

	/**
	 * Pages through the buyer's coupon records via Gson. An empty body gives an empty list.
	 */
	@Override
	public List<BuyerRecord> getRecordListForBuyer(String memberid, String page) throws ParseException, IOException, JSONException {
		List<BuyerRecord> objList = new ArrayList<BuyerRecord>();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid",memberid));
		pairs.add(new BasicNameValuePair("page",page));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/recordListForBuyer.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
	       if (!EmptyUtils.isEmptyString(res)) {
			objList = gson.fromJson(res,
			      new TypeToken<List<BuyerRecord>>() {}.getType());
	       }
		return objList;
	}
	/**
	 * Pages through every exchange the buyer has made, with the same empty-body rule as the other
	 * Gson lists.
	 */
	@Override
	public List<BuyerExchangeLog> getBuyerExchangeLog(String memberid,String page) throws ParseException, IOException, JSONException{
		List<BuyerExchangeLog> objList = new ArrayList<BuyerExchangeLog>();
	    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	    pairs.add(new BasicNameValuePair("memberid",memberid));
	    pairs.add(new BasicNameValuePair("page",page));
	    HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/allexchangeListForBuyer.do", pairs, HttpUtils.METHOD_POST);
	    String res = EntityUtils.toString(entity);
	       if (!EmptyUtils.isEmptyString(res)) {
			objList = gson.fromJson(res,
			      new TypeToken<List<BuyerExchangeLog>>() {}.getType());
	       }
		return objList;
	}

	/**
	 * Saler-side exchange history for one page. It returns an empty list, never null, when no
	 * entity comes back or the body is empty.
	 */
	@Override
	public List<CouponExchangeVo> getSalerExchangeLog(String memberid, String page) throws ParseException, IOException,
			JSONException, SocketException {
		List<CouponExchangeVo>  objList = new ArrayList<CouponExchangeVo>();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid",memberid));
		pairs.add(new BasicNameValuePair("page",page));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL
				+ "mobile/allexchangeListForSaler.do", pairs, HttpUtils.METHOD_POST);
		if(entity !=null) {
			String res = EntityUtils.toString(entity);
			if(!EmptyUtils.isEmptyString(res)) {
					objList = gson.fromJson(res,
			       new TypeToken<List<CouponExchangeVo>>() {}.getType());
			}
		}
		return objList;
	}

	/**
	 * Fetches a single record's detail. An empty body or array returns a blank BuyerRecordDetail.
	 * Otherwise the last element of the returned list is kept.
	 */
	@Override
	public BuyerRecordDetail getRecordDetailForBuyer(String recordid) throws IOException, JSONException {
		BuyerRecordDetail obj  = new BuyerRecordDetail();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("recordid",recordid));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL+ "mobile/recordDetailForBuyer.do", pairs, HttpUtils.METHOD_POST);
		String res = EntityUtils.toString(entity);
		if(!EmptyUtils.isEmptyString(res)) {
			List<BuyerRecordDetail> jsonList = gson.fromJson(res,
				      new TypeToken<List<BuyerRecordDetail>>() {}.getType());
		    for (BuyerRecordDetail buyerRecordDetail : jsonList) {
				obj = buyerRecordDetail;	
		}
			return obj;
		}
		return obj;
	
	}

	/**
	 * Loads every record for the buyer in one request. It returns null when no entity comes back,
	 * an empty list for an empty body, and otherwise the parsed records.
	 */
	@Override
	public List<BuyerRecordDetail> allRecordsForBuyer(String memberid)
			throws IOException, IllegalArgumentException, Exception {
		List<BuyerRecordDetail> localobj = new ArrayList<BuyerRecordDetail>();
		List<NameValuePair> pairParams = new ArrayList<NameValuePair>();  
		pairParams.add(new BasicNameValuePair("memberid",memberid));
		HttpEntity entity = HttpUtils.getEntity(Constants.URL+ "mobile/allRecordsForBuyer.do", pairParams, HttpUtils.METHOD_POST);
		if(entity == null) {
			localobj = null;
		}else {
			String res = EntityUtils.toString(entity);
			if (!EmptyUtils.isEmptyString(res)) {
				List<BuyerRecordDetail> jsonObj = gson.fromJson(res,
							      new TypeToken<List<BuyerRecordDetail>>() {}.getType());
					 for (BuyerRecordDetail buyerRecordDetail : jsonObj) {
						 // The reply does not need to carry the member id. Each record is stamped
						 // with the requesting memberid so callers can tell whose records these
						 // are.
						 buyerRecordDetail.setMemberid(memberid);
					 }
				localobj.addAll(jsonObj);
				return  localobj;
			}
		}
		return localobj;
	}

	/**
	 * Fetches the detail entries for one news item. An empty body gives an empty list.
	 */
	@Override
	public List<NewsDetailsEntity> getNewsDetailsById(String infoId) {
		List<NewsDetailsEntity> resultList = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("infoid", infoId));
		HttpEntity entity;
		try {
			entity = HttpUtils.getEntity(Constants.URL+ "mobile/Infodetail.do", pairs, HttpUtils.METHOD_POST);
			String result= EntityUtils.toString(entity);
			if(EmptyUtils.isEmptyString(result)){
				resultList = new ArrayList<NewsDetailsEntity> ();
			}else{
				 resultList=gson.fromJson(result, new TypeToken<List<NewsDetailsEntity>>() {}.getType());
			}
			
		} catch (ParseException e) {
			// Only ParseException and IOException are caught, by printing the stack trace. In that
			// case the method returns null, while JSON errors from Gson still propagate to the
			// caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
