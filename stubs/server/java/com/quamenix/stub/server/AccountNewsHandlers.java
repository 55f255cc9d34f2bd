// Stand-in for the app's backend server (not available): start-up data (host lookup, news classes, the
// three XML lists, ads, the update APK), news lists/details/publishing, and the member account (login,
// registration, password, profile with photo upload, invite code, lucky-money claim).
package com.quamenix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

final class AccountNewsHandlers extends Handlers {
	private final Random random = new Random();

	AccountNewsHandlers(Store store) {
		super(store);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("mobile/gethostport.do", r -> hostPort());
		routes.put("mobile/infoclassList.do", r -> array(store.table("newsclasses")));
		routes.put("androidxml.do", this::areas);
		routes.put("catexml.do", r -> categories());
		routes.put("youzhenxml.do", r -> businesses());
		routes.put("mobile/LoadingAdvert.do", r -> startAds());
		routes.put("mobile/Advert.do", this::advert);
		routes.put("mobile/Infolist.do", this::newsList);
		routes.put("mobile/Infodetail.do", this::newsDetail);
		routes.put("mobile/newsPublish.do", this::newsPublish);
		routes.put("androidlogin.do", this::login);
		routes.put("mobile/mobileregisterform.do", this::registerMember);
		routes.put("mobile/updatepassword.do", this::updatePassword);
		routes.put("mobile/updatememberinfo.do", this::updateMemberInfo);
		routes.put("mobile/randomMsg.do", this::randomMsg);
		routes.put("mobile/luckyMoney.do", this::luckyMoney);
		routes.put("adminUploadApk.do", r -> store.file(Store.s(store.single.getAsJsonObject("update"), "apk")));
	}

	private JsonObject hostPort() {
		JsonObject o = new JsonObject();
		o.addProperty("targeturl", store.baseUrl);
		return o;
	}

	private static BackendServer.Reply xml(StringBuilder sb) {
		return new BackendServer.Reply("text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object areas(Request r) {
		if (!"area".equals(r.str("datatype"))) {
			return fail("未知的数据类型");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<citys>\n");
		for (JsonObject a : store.table("areas")) {
			sb.append("<city><id>").append(text(a, "id")).append("</id><name>").append(Store.xml(text(a, "name")))
					.append("</name></city>\n");
		}
		return xml(sb.append("</citys>\n"));
	}

	private Object categories() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cates>\n");
		for (JsonObject c : store.table("categories")) {
			sb.append("<cate><id>").append(text(c, "id")).append("</id><name>").append(Store.xml(text(c, "name")))
					.append("</name><icon>").append(Store.xml(store.abs(c, "icon").getAsString()))
					.append("</icon></cate>\n");
		}
		return xml(sb.append("</cates>\n"));
	}

	private Object businesses() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shops>\n");
		for (JsonObject b : store.table("businesses")) {
			sb.append("<shop><id>").append(text(b, "id")).append("</id><name>").append(Store.xml(text(b, "name")))
					.append("</name><url>").append(Store.xml(text(b, "url"))).append("</url><logo>")
					.append(Store.xml(store.abs(b, "logo").getAsString())).append("</logo></shop>\n");
		}
		return xml(sb.append("</shops>\n"));
	}

	private JsonArray startAds() {
		JsonArray a = new JsonArray();
		for (JsonObject ad : store.table("startads")) {
			JsonObject o = pick(ad, "id");
			o.add("picUrl", store.abs(ad, "picUrl"));
			a.add(o);
		}
		return a;
	}

	private JsonArray advert(Request r) {
		JsonObject ad = store.find("ads", "id", r.get("adid"));
		if (ad == null) {
			return fail("没有该广告");
		}
		JsonObject o = pick(ad, "id", "layoutType", "content");
		o.addProperty("layoutType", text(ad, "layoutType"));
		o.addProperty("shopId", text(ad, "shopId"));
		return one(o);
	}

	private JsonObject newsRow(JsonObject n) {
		JsonObject o = pick(n, "id", "layoutType", "title", "subTitle", "summary");
		o.addProperty("id", text(n, "id"));
		for (String k : new String[] { "singlePic", "picOne", "picTow", "picThr" }) {
			o.add(k, store.abs(n, k));
		}
		o.add("picList", pics(n.getAsJsonArray("picList")));
		boolean video = n.has("video") && n.get("video").getAsBoolean();
		o.addProperty("video", video);
		o.addProperty("isVideo", video);
		return o;
	}

	/** [{id, picUrl}] with absolute picture URLs. */
	private JsonArray pics(JsonArray src) {
		JsonArray a = new JsonArray();
		if (src != null) {
			for (JsonElement e : src) {
				JsonObject p = pick(e.getAsJsonObject(), "id");
				p.addProperty("id", text(e.getAsJsonObject(), "id"));
				p.add("picUrl", store.abs(e.getAsJsonObject(), "picUrl"));
				a.add(p);
			}
		}
		return a;
	}

	private JsonArray newsList(Request r) {
		if (store.find("newsclasses", "infoclassid", r.get("classid")) == null) {
			return fail("没有该新闻类别");
		}
		JsonArray a = new JsonArray();
		for (JsonObject n : Store.page(Store.newest(store.where("news", "classid", r.get("classid")), "createtime"),
				r.num("page", 1))) {
			a.add(newsRow(n));
		}
		return a;
	}

	private JsonArray newsDetail(Request r) {
		JsonObject n = store.find("news", "id", r.get("infoid"));
		if (n == null) {
			return fail("没有该新闻");
		}
		JsonArray a = new JsonArray();
		if (r.num("page", 0) > 1) {
			return a;
		}
		JsonObject article = pick(n, "title", "source", "summary");
		article.addProperty("layoutType", 1);
		// pictures in the seed HTML name files under upload/
		article.addProperty("content", text(n, "content").replaceAll("src=\"(?!https?:)", "src=\"" + store.baseUrl + "upload/"));
		article.addProperty("publishtime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Store.l(n, "createtime"))));
		a.add(article);
		JsonArray pics = n.getAsJsonArray("detailPics");
		if (pics != null && pics.size() > 0) {
			JsonObject row = pick(n, "title");
			row.addProperty("layoutType", 2);
			row.add("picList", pics(pics));
			a.add(row);
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("layoutType", 3);
		a.add(comment);
		return a;
	}

	private JsonArray newsPublish(Request r) throws Exception {
		if (store.find("newsclasses", "infoclassid", r.get("infoclassid")) == null) {
			return fail("请选择新闻类别");
		}
		if (r.str("title").trim().isEmpty() || r.str("content").trim().isEmpty()) {
			return fail("标题和内容不能为空");
		}
		JsonObject m = member(r);
		JsonObject n = new JsonObject();
		n.addProperty("id", store.nextId("news", "id"));
		n.addProperty("classid", r.str("infoclassid"));
		n.addProperty("layoutType", 4);
		n.addProperty("title", r.str("title").trim());
		n.addProperty("subTitle", r.str("subtitle"));
		// The readable text of the HTML body: tags dropped and character references decoded, as the JDK's HTML kit reads it.
		HTMLEditorKit kit = new HTMLEditorKit();
		Document doc = kit.createDefaultDocument();
		kit.read(new StringReader(r.str("content")), doc, 0);
		String plain = doc.getText(0, doc.getLength()).trim();
		n.addProperty("summary", plain.length() > 40 ? plain.substring(0, 40) : plain);
		n.addProperty("content", r.str("content"));
		n.addProperty("source", m == null ? "网友发布" : text(m, "username"));
		n.addProperty("createtime", System.currentTimeMillis());
		store.table("news").add(n);
		return ok();
	}

	private JsonObject login(Request r) {
		JsonObject m = store.find("members", "username", r.get("username"));
		JsonObject o = new JsonObject();
		if (r.str("username").isEmpty() || m == null || !text(m, "pwd").equals(r.str("password"))) {
			o.addProperty("msg", "用户名或密码错误");
			return o;
		}
		if (Store.l(m, "status") != 1) {
			o.addProperty("msg", "该账号已被停用");
			return o;
		}
		o.addProperty("msg", "true");
		o.addProperty("id", Store.l(m, "id"));
		o.addProperty("lognum", Store.l(m, "lognum"));
		for (String k : new String[] { "realname", "username", "email", "address", "tell", "sex", "cardno" }) {
			o.add(k, m.get(k) == null ? com.google.gson.JsonNull.INSTANCE : m.get(k).deepCopy());
		}
		o.addProperty("status", Store.l(m, "status"));
		o.addProperty("type", Store.l(m, "type"));
		o.addProperty("shopid", Store.l(m, "shopid"));
		o.addProperty("logo", text(m, "logo").isEmpty() ? "null" : text(m, "logo"));
		m.addProperty("lognum", Store.l(m, "lognum") + 1);
		return o;
	}

	private JsonArray registerMember(Request r) {
		String name = r.str("username").trim();
		if (name.isEmpty() || r.str("pwd").isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (store.find("members", "username", name) != null) {
			return fail("用户名已存在");
		}
		String invite = r.str("random").trim();
		if (!invite.isEmpty() && store.find("members", "random", invite) == null) {
			return fail("邀请码无效");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", store.nextId("members", "id"));
		m.addProperty("username", name);
		m.addProperty("pwd", r.str("pwd"));
		m.addProperty("realname", "");
		m.addProperty("email", r.str("email"));
		m.addProperty("address", "");
		m.addProperty("tell", r.str("tell"));
		m.addProperty("sex", "");
		m.addProperty("cardno", "");
		m.addProperty("logo", "null");
		m.addProperty("type", 1);
		m.addProperty("status", 1);
		m.addProperty("shopid", 0);
		m.addProperty("lognum", 0);
		m.addProperty("invitedby", invite);
		m.addProperty("imei", r.str("imei"));
		m.addProperty("mac", r.str("mac"));
		store.table("members").add(m);
		return ok();
	}

	private JsonArray updatePassword(Request r) {
		JsonObject m = member(r);
		if (m == null) {
			return fail("用户不存在");
		}
		if (!text(m, "pwd").equals(r.str("oldPwd"))) {
			return fail("原密码错误");
		}
		if (r.str("newPwd").isEmpty()) {
			return fail("新密码不能为空");
		}
		m.addProperty("pwd", r.str("newPwd"));
		return ok();
	}

	private JsonArray updateMemberInfo(Request r) throws Exception {
		JsonObject m = member(r);
		if (m == null) {
			return fail("用户不存在");
		}
		String name = r.str("username").trim();
		JsonObject other = store.find("members", "username", name);
		if (!name.isEmpty() && other != null && other != m) {
			return fail("用户名已存在");
		}
		if (!name.isEmpty()) {
			m.addProperty("username", name);
		}
		for (String k : new String[] { "realname", "sex", "address", "tell", "email", "cardno" }) {
			if (r.get(k) != null) {
				m.addProperty(k, r.str(k));
			}
		}
		byte[] img = r.files.get("imgFile");
		if (img != null) {
			m.addProperty("logo", store.saveUpload("member", r.fileNames.get("imgFile"), img));
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("msg", "保存成功");
		o.addProperty("logo", text(m, "logo").isEmpty() ? "null" : text(m, "logo"));
		return one(o);
	}

	private JsonArray randomMsg(Request r) {
		JsonObject m = member(r);
		if (m == null) {
			return fail("用户不存在");
		}
		if (text(m, "random").isEmpty()) {
			String code;
			do {
				code = String.valueOf(100000 + random.nextInt(900000));
			} while (store.find("members", "random", code) != null);
			m.addProperty("random", code);
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("random", text(m, "random"));
		return one(o);
	}

	private JsonArray luckyMoney(Request r) {
		JsonObject m = member(r);
		if (m == null) {
			return fail("请先登录");
		}
		if (text(m, "cardno").contains("<")) {
			return fail("您已经领取过红包");
		}
		String card = r.str("cardno").trim();
		if (card.isEmpty() || r.str("realname").trim().isEmpty()) {
			return fail("请填写卡号和姓名");
		}
		List<String> amounts = new ArrayList<String>();
		for (JsonElement e : store.single.getAsJsonArray("luckyAmounts")) {
			amounts.add(e.getAsString());
		}
		String amount = amounts.get(random.nextInt(amounts.size()));
		JsonObject claim = new JsonObject();
		claim.addProperty("id", store.nextId("luckyclaims", "id"));
		claim.addProperty("memberid", text(m, "id"));
		claim.addProperty("cardno", card);
		claim.addProperty("iccardno", r.str("iccardno"));
		claim.addProperty("realname", r.str("realname"));
		claim.addProperty("phone", r.str("phone"));
		claim.addProperty("amount", amount);
		claim.addProperty("createtime", System.currentTimeMillis());
		store.table("luckyclaims").add(claim);
		m.addProperty("cardno", card + "<" + amount);
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("amount", amount);
		return one(o);
	}
}
