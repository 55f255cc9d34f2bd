// Stand-in for the app's backend server (not available): shop lists and search, the shop page with its
// comments and favours, products, follow/reserve/comment, and the member centre lists (follows, orders,
// messages, subscriptions, points) with the seller's orders.
package com.quamenix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShopMemberHandlers extends Handlers {
	private static final long DAY = 86400000L;

	ShopMemberHandlers(Store store) {
		super(store);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("webapp/site/shopselectlist.do", this::shopList);
		routes.put("webapp/site/shopselect/index.html", this::shopList);
		routes.put("mobile/showshop.do", this::showShop);
		routes.put("mobile/showshopproduct.do", this::products);
		routes.put("mobile/toattention.do", this::follow);
		routes.put("mobile/doorderreserve.do", this::reserve);
		routes.put("mobile/doshowmembercomment.do", this::comment);
		routes.put("mobile/toshowshopcomment.do", this::comments);
		routes.put("mobile/myattention.do", this::myFollows);
		routes.put("mobile/attentiondelete.do", this::unfollow);
		routes.put("mobile/myorderlist.do", this::myOrders);
		routes.put("mobile/cancelmyorder.do", this::cancelOrder);
		routes.put("mobile/mymessagelist.do", this::messages);
		routes.put("mobile/mymessagedetail.do", this::readMessage);
		routes.put("mobile/subscriptionlist.do", this::subscriptions);
		routes.put("mobile/mypoint.do", this::points);
		routes.put("mobile/orderlist.do", this::shopOrders);
		routes.put("mobile/confirmorder.do", this::confirmOrder);
	}

	private static JsonArray refuse() {
		return fail("操作失败");
	}

	/** "lng,lat" as stored, or JSON null when the shop has no position. */
	private static void position(JsonObject out, JsonObject shop) {
		String p = text(shop, "position");
		if (p.isEmpty() || p.equals("null") || !p.contains(",")) {
			out.add("position", JsonNull.INSTANCE);
		} else {
			out.addProperty("position", p);
		}
	}

	/** Home list (areaId), category/area search (query string) and keyword search, paged. */
	private JsonArray shopList(Request r) {
		int area = r.num("areaId", 0);
		int cate = r.num("categoryId", 0);
		String kw = r.str("keyWord").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject s : store.table("shops")) {
			if (Store.l(s, "status") != 1 || (area != 0 && Store.l(s, "areaid") != area)
					|| (cate != 0 && Store.l(s, "categoryid") != cate)) {
				continue;
			}
			if (!kw.isEmpty() && !(text(s, "name").contains(kw) || text(s, "address").contains(kw)
					|| text(s, "landmark").contains(kw))) {
				continue;
			}
			found.add(s);
		}
		JsonArray a = new JsonArray();
		for (JsonObject s : Store.page(found, r.num("page", 1))) {
			JsonObject o = pick(s, "name", "tell", "url");
			o.addProperty("id", Store.l(s, "id"));
			o.add("logo", store.abs(s, "logo"));
			o.addProperty("adderss", text(s, "address"));
			position(o, s);
			a.add(o);
		}
		return a;
	}

	private JsonObject commentRow(JsonObject c) {
		JsonObject o = pick(c, "id", "memberid", "createtime", "content", "score");
		JsonObject m = store.find("members", "id", text(c, "memberid"));
		o.addProperty("username", m == null ? text(c, "username") : text(m, "username"));
		return o;
	}

	private Object showShop(Request r) {
		JsonObject s = store.find("shops", "id", r.get("shopid"));
		if (s == null) {
			JsonObject o = new JsonObject();
			o.addProperty("result", "false");
			o.addProperty("msg", "没有该店铺相关信息");
			return o;
		}
		JsonArray a = new JsonArray();
		JsonObject shop = pick(s, "name", "square", "slogan", "tell", "qq", "landmark", "info", "address",
				"createtime", "remark", "status", "areaid", "categoryid", "memberid");
		shop.addProperty("msg", "shop");
		shop.addProperty("id", Store.l(s, "id"));
		shop.addProperty("logo", text(s, "logo").isEmpty() ? "null" : text(s, "logo"));
		position(shop, s);
		a.add(shop);
		for (JsonObject c : Store.newest(store.where("comments", "shopid", text(s, "id")), "createtime")) {
			JsonObject o = commentRow(c);
			o.addProperty("msg", "comment");
			a.add(o);
		}
		for (JsonObject f : Store.newest(store.where("favours", "shopid", text(s, "id")), "createtime")) {
			JsonObject o = pick(f, "id", "shopid", "title", "content", "createtime", "starttime", "stoptime", "remark");
			o.addProperty("msg", "favour");
			a.add(o);
		}
		return a;
	}

	private JsonArray products(Request r) {
		String shopid = r.str("shopid");
		JsonArray a = new JsonArray();
		int page = r.num("page", 1);
		List<JsonObject> rows = Store.page(store.where("products", "shopid", shopid), page);
		if (rows.isEmpty()) {
			return a;
		}
		if (page <= 1) {
			for (JsonObject c : store.where("proclasses", "shopid", shopid)) {
				JsonObject o = pick(c, "id", "name");
				o.addProperty("msg", "proclass");
				a.add(o);
			}
		}
		for (JsonObject p : rows) {
			JsonObject o = pick(p, "id", "name", "status", "info", "classid");
			o.addProperty("msg", "product");
			o.addProperty("photo", text(p, "photo").isEmpty() ? "null" : text(p, "photo"));
			a.add(o);
		}
		return a;
	}

	private JsonArray follow(Request r) {
		JsonObject m = member(r);
		JsonObject s = store.find("shops", "id", r.get("shopid"));
		if (m == null || s == null) {
			return fail("用户或店铺不存在");
		}
		if (text(s, "memberid").equals(text(m, "id"))) {
			return fail("不能关注自己的店铺");
		}
		for (JsonObject a : store.where("attentions", "memberid", text(m, "id"))) {
			if (Store.eq(a, "shopid", text(s, "id"))) {
				if (Store.l(a, "status") == 1) {
					return fail("您已经关注过该店铺");
				}
				a.addProperty("status", 1);
				a.addProperty("createtime", System.currentTimeMillis());
				return ok();
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", store.nextId("attentions", "id"));
		a.addProperty("memberid", Store.l(m, "id"));
		a.addProperty("shopid", text(s, "id"));
		a.addProperty("createtime", System.currentTimeMillis());
		a.addProperty("remark", "");
		a.addProperty("status", 1);
		a.addProperty("label", "关注");
		store.table("attentions").add(a);
		return ok();
	}

	private JsonArray reserve(Request r) {
		JsonObject m = member(r);
		JsonObject s = store.find("shops", "id", r.get("shopid"));
		if (m == null || s == null || r.str("linkman").trim().isEmpty() || !r.str("phone").matches("\\d{11}")) {
			return refuse();
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", store.nextId("orders", "orderNo"));
		o.addProperty("memberid", Store.l(m, "id"));
		o.addProperty("shopid", Store.l(s, "id"));
		o.addProperty("linkman", r.str("linkman"));
		o.addProperty("phone", r.str("phone"));
		o.addProperty("message", r.str("message"));
		o.addProperty("remark", r.str("remark"));
		o.addProperty("status", 0);
		o.addProperty("money", "0");
		o.addProperty("createtime", System.currentTimeMillis());
		store.table("orders").add(o);
		return ok();
	}

	private JsonArray comment(Request r) {
		JsonObject m = member(r);
		JsonObject s = store.find("shops", "id", r.get("shopid"));
		int score = r.num("score", 0);
		if (m == null || s == null) {
			return fail("用户或店铺不存在");
		}
		if (score < 1 || score > 5 || r.str("content").trim().isEmpty()) {
			return fail("请评分并填写评论内容");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", store.nextId("comments", "id"));
		c.addProperty("shopid", Store.l(s, "id"));
		c.addProperty("memberid", Store.l(m, "id"));
		c.addProperty("createtime", System.currentTimeMillis());
		c.addProperty("content", r.str("content").trim());
		c.addProperty("score", score);
		store.table("comments").add(c);
		return ok();
	}

	private JsonArray comments(Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject c : Store.page(Store.newest(store.where("comments", "shopid", r.get("shopid")), "createtime"),
				r.num("page", 1))) {
			a.add(commentRow(c));
		}
		return a;
	}

	private JsonArray myFollows(Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject a : Store.page(Store.newest(store.where("attentions", "memberid", r.get("memberid")), "createtime"),
				r.num("page", 1))) {
			JsonObject s = store.find("shops", "id", text(a, "shopid"));
			JsonObject o = pick(a, "id", "memberid", "createtime", "remark", "status", "label");
			o.addProperty("shopid", text(a, "shopid"));
			o.addProperty("refid", text(a, "shopid"));
			o.addProperty("shopLogo", text(s, "logo").isEmpty() ? "null" : text(s, "logo"));
			o.addProperty("shopName", text(s, "name"));
			List<JsonObject> fav = Store.newest(store.where("favours", "shopid", text(a, "shopid")), "createtime");
			o.addProperty("favourTitle", fav.isEmpty() ? "" : text(fav.get(0), "title"));
			out.add(o);
		}
		return out;
	}

	private JsonArray unfollow(Request r) {
		JsonObject a = store.find("attentions", "id", r.get("aid"));
		if (a == null || Store.l(a, "status") != 1) {
			return refuse();
		}
		a.addProperty("status", 2);
		return ok();
	}

	private JsonObject orderRow(JsonObject o) {
		JsonObject x = pick(o, "orderNo", "memberid", "shopid", "linkman", "status", "phone", "message", "remark",
				"createtime");
		x.addProperty("shopname", text(store.find("shops", "id", text(o, "shopid")), "name"));
		x.addProperty("money", text(o, "money"));
		return x;
	}

	private JsonArray myOrders(Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject o : Store.page(Store.newest(store.where("orders", "memberid", r.get("memberid")), "createtime"),
				r.num("page", 1))) {
			a.add(orderRow(o));
		}
		return a;
	}

	private JsonArray shopOrders(Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject o : Store.page(Store.newest(store.where("orders", "shopid", r.get("shopid")), "createtime"),
				r.num("page", 1))) {
			a.add(orderRow(o));
		}
		return a;
	}

	private JsonArray cancelOrder(Request r) {
		JsonObject o = store.find("orders", "orderNo", r.get("orderNo"));
		if (o == null || Store.l(o, "status") != 0) {
			return refuse();
		}
		o.addProperty("status", 2);
		return ok();
	}

	private JsonArray confirmOrder(Request r) {
		JsonObject o = store.find("orders", "orderNo", r.get("orderNo"));
		if (o == null || Store.l(o, "status") != 0 || !r.str("money").trim().matches("\\d+")) {
			return refuse();
		}
		o.addProperty("status", 1);
		o.addProperty("money", r.str("money").trim());
		return ok();
	}

	private JsonArray messages(Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject m : Store.page(Store.newest(store.where("messages", "memberid", r.get("memberid")), "createtime"),
				r.num("page", 1))) {
			a.add(pick(m, "id", "memberid", "createtime", "content", "remark", "refid", "status", "label"));
		}
		return a;
	}

	private JsonArray readMessage(Request r) {
		JsonObject m = store.find("messages", "id", r.get("mid"));
		if (m == null) {
			return refuse();
		}
		m.addProperty("status", 1);
		return ok();
	}

	private JsonArray subscriptions(Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject s : Store.page(Store.newest(store.where("subscriptions", "memberid", r.get("memberid")),
				"createdate"), r.num("page", 1))) {
			a.add(pick(s, "advertTitle", "advertDescribe", "createdate"));
		}
		return a;
	}

	/** state: "0" expired, "2" ending within 30 days, "1" current. */
	private JsonArray points(Request r) {
		long now = System.currentTimeMillis();
		JsonArray a = new JsonArray();
		for (JsonObject p : store.where("points", "memberid", r.get("memberid"))) {
			JsonObject o = pick(p, "id", "memberid", "createtime", "lastupdatetime", "begintime", "endtime", "remark");
			long end = Store.l(p, "endtime");
			o.addProperty("state", end < now ? "0" : end - now <= 30 * DAY ? "2" : "1");
			o.addProperty("point", text(p, "point"));
			o.addProperty("pointclassid", text(p, "pointclassid"));
			a.add(o);
		}
		return a;
	}
}
