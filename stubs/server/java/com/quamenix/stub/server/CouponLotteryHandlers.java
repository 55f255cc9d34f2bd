// Stand-in for the app's backend server (not available): cash coupons (buyer records and codes, the
// seller's code check and exchange, the exchange logs of both sides, coupon activities), the lottery
// (activities, per-member draw records, gift classes, areas, branches, prizes, the draw and its log) and
// the questionnaires with their answers.
package com.quamenix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class CouponLotteryHandlers extends Handlers {
	private static final String DRAWN = "已抽";
	private final Random random = new Random();

	CouponLotteryHandlers(Store store) {
		super(store);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("mobile/allRecordsForBuyer.do", this::allRecordsForBuyer);
		routes.put("mobile/recordListForBuyer.do", this::recordListForBuyer);
		routes.put("mobile/recordDetailForBuyer.do", this::recordDetailForBuyer);
		routes.put("mobile/allexchangeListForBuyer.do", this::exchangesForBuyer);
		routes.put("mobile/checkBycode.do", this::checkByCode);
		routes.put("mobile/exchangeByRecords.do", this::exchange);
		routes.put("mobile/allexchangeListForSaler.do", this::customersForSeller);
		routes.put("mobile/exchangeListForSaler.do", this::customerExchanges);
		routes.put("mobile/detailListForSaler.do", this::exchangeDetail);
		routes.put("mobile/exchangeRecordForSaler.do", this::exchangeRecordForSeller);
		routes.put("mobile/activityListForSaler.do", this::activities);
		routes.put("mobile/activityDetailForSaler.do", this::activityDetail);
		routes.put("mobile/drawactivityList.do", this::drawActivities);
		routes.put("mobile/drawactivityDetail.do", this::drawActivityDetail);
		routes.put("mobile/giftclassList.do", this::giftClasses);
		routes.put("mobile/giftclassAreaList.do", this::giftClassAreas);
		routes.put("mobile/couponBranchList.do", this::branches);
		routes.put("mobile/operateDraw.do", this::draw);
		routes.put("mobile/drawrecordList.do", this::drawLog);
		routes.put("mobile/getQuestion.do", this::questionnaires);
		routes.put("mobile/submitQuestion.do", this::submitQuestionnaire);
	}

	// ---- cash coupons: "couponactivities" (per shop), "couponrecords" (a buyer's coupon), "exchanges" ----

	private JsonObject activityOf(JsonObject record) {
		return store.find("couponactivities", "id", text(record, "activityid"));
	}

	private JsonObject shopOf(JsonObject activity) {
		return store.find("shops", "id", text(activity, "shopid"));
	}

	private JsonObject recordDetail(JsonObject rec) {
		JsonObject a = activityOf(rec);
		JsonObject s = shopOf(a);
		JsonObject o = new JsonObject();
		o.addProperty("id", text(rec, "id"));
		o.addProperty("value", text(rec, "value"));
		o.addProperty("activitystartdate", text(a, "startdate"));
		o.addProperty("activityenddate", text(a, "enddate"));
		o.addProperty("code", text(rec, "code"));
		o.addProperty("giftinfo", text(a, "giftinfo"));
		o.addProperty("shopname", text(s, "name"));
		o.addProperty("shopaddress", text(s, "address"));
		o.addProperty("shopinfo", text(s, "info"));
		o.addProperty("shoptell", text(s, "tell"));
		return o;
	}

	private List<JsonObject> recordsOf(String memberid) {
		return Store.newest(store.where("couponrecords", "memberid", memberid), "createtime");
	}

	private JsonArray allRecordsForBuyer(Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject rec : recordsOf(r.get("memberid"))) {
			out.add(recordDetail(rec));
		}
		return out;
	}

	private JsonArray recordListForBuyer(Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject rec : Store.page(recordsOf(r.get("memberid")), r.num("page", 1))) {
			JsonObject a = activityOf(rec);
			JsonObject o = new JsonObject();
			o.addProperty("id", text(rec, "id"));
			o.addProperty("title", text(a, "title"));
			o.addProperty("value", text(rec, "value"));
			o.addProperty("shopname", text(shopOf(a), "name"));
			o.addProperty("activitystartdate", text(a, "startdate"));
			o.addProperty("activityenddate", text(a, "enddate"));
			o.addProperty("code", text(rec, "code"));
			out.add(o);
		}
		return out;
	}

	private JsonArray recordDetailForBuyer(Request r) {
		JsonObject rec = store.find("couponrecords", "id", r.get("recordid"));
		return rec == null ? new JsonArray() : one(recordDetail(rec));
	}

	/** Sums of purchase amount (totalcount), deduction (exchangecount) and paid (payment) over exchanges. */
	private static JsonObject totals(List<JsonObject> exchanges) {
		double total = 0, sub = 0;
		long last = 0;
		for (JsonObject e : exchanges) {
			total += Store.d(e, "freecount");
			sub += Store.d(e, "subcount");
			last = Math.max(last, Store.l(e, "createtime"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("createtime", String.valueOf(last));
		o.addProperty("totalcount", money(total));
		o.addProperty("exchangecount", money(sub));
		o.addProperty("payment", money(total - sub));
		return o;
	}

	/** Exchanges grouped by a key, newest group first. */
	private static Map<String, List<JsonObject>> group(List<JsonObject> exchanges, String key) {
		Map<String, List<JsonObject>> g = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject e : Store.newest(exchanges, "createtime")) {
			g.computeIfAbsent(text(e, key), k -> new ArrayList<JsonObject>()).add(e);
		}
		return g;
	}

	private JsonArray exchangesForBuyer(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<JsonObject>> g : group(store.where("exchanges", "buyerid", r.get("memberid")),
				"shopid").entrySet()) {
			JsonObject o = totals(g.getValue());
			o.addProperty("shopid", g.getKey());
			o.addProperty("shopname", text(store.find("shops", "id", g.getKey()), "name"));
			rows.add(o);
		}
		return array(Store.page(rows, r.num("page", 1)));
	}

	private static String refusal(JsonObject rec, JsonObject act, String shopid) {
		long now = System.currentTimeMillis();
		if (rec == null || act == null) {
			return "无效的券码";
		}
		if (!Store.eq(act, "shopid", shopid)) {
			return "该券不属于本店";
		}
		if (Store.l(act, "startdate") > now) {
			return "活动尚未开始";
		}
		if (Store.l(act, "enddate") < now) {
			return "该券已过期";
		}
		if (Store.d(rec, "leavevalue") <= 0 || Store.l(rec, "usednum") >= Store.l(act, "validatenum")) {
			return "该券已用完";
		}
		return null;
	}

	private static JsonArray msg(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("msg", msg);
		return one(o);
	}

	private JsonArray checkByCode(Request r) {
		JsonObject rec = store.find("couponrecords", "code", r.str("code").trim());
		JsonObject act = activityOf(rec);
		String no = refusal(rec, act, r.str("shopid"));
		if (no != null) {
			return msg(no);
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("recordvalue", text(rec, "value"));
		o.addProperty("recordnum", String.valueOf(Store.l(act, "validatenum") - Store.l(rec, "usednum")));
		o.addProperty("allvalue", text(rec, "leavevalue"));
		o.addProperty("discount", text(act, "discount"));
		o.addProperty("recordid", text(rec, "id"));
		return one(o);
	}

	private JsonArray exchange(Request r) {
		JsonObject rec = store.find("couponrecords", "id", r.get("recordid"));
		JsonObject act = activityOf(rec);
		String no = refusal(rec, act, r.str("shopid"));
		if (no != null) {
			return msg(no);
		}
		double amount;
		try {
			amount = Double.parseDouble(r.str("freecount").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return msg("请输入正确的消费金额");
		}
		double leave = Store.d(rec, "leavevalue");
		double sub = Math.min(Math.round(amount * Store.d(act, "discount")) / 100.0, leave);
		rec.addProperty("leavevalue", money(leave - sub));
		rec.addProperty("usednum", Store.l(rec, "usednum") + 1);
		JsonObject e = new JsonObject();
		e.addProperty("id", store.nextId("exchanges", "id"));
		e.addProperty("recordid", text(rec, "id"));
		e.addProperty("buyerid", text(rec, "memberid"));
		e.addProperty("sellerid", r.str("memberid"));
		e.addProperty("shopid", text(act, "shopid"));
		e.addProperty("freecount", money(amount));
		e.addProperty("subcount", money(sub));
		e.addProperty("createtime", System.currentTimeMillis());
		store.table("exchanges").add(e);
		JsonObject o = new JsonObject();
		o.addProperty("result", "兑换成功，本次抵扣" + money(sub) + "元");
		o.addProperty("allUsedNum", text(rec, "usednum"));
		o.addProperty("allSubtract", money(Store.d(rec, "value") - Store.d(rec, "leavevalue")));
		o.addProperty("leaveUsedNum", String.valueOf(Store.l(act, "validatenum") - Store.l(rec, "usednum")));
		o.addProperty("allLeaveValue", text(rec, "leavevalue"));
		return one(o);
	}

	private String shopOfSeller(String memberid) {
		return text(store.find("members", "id", memberid), "shopid");
	}

	/** The per-customer aggregate id of a shop, created on first use ("allexchanges"). */
	private String aggregateId(String shopid, String customid) {
		for (JsonObject a : store.where("allexchanges", "shopid", shopid)) {
			if (Store.eq(a, "customid", customid)) {
				return text(a, "id");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", store.nextId("allexchanges", "id"));
		a.addProperty("shopid", shopid);
		a.addProperty("customid", customid);
		store.table("allexchanges").add(a);
		return text(a, "id");
	}

	private JsonArray customersForSeller(Request r) {
		String shopid = shopOfSeller(r.get("memberid"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<JsonObject>> g : group(store.where("exchanges", "shopid", shopid), "buyerid")
				.entrySet()) {
			JsonObject o = totals(g.getValue());
			o.addProperty("id", aggregateId(shopid, g.getKey()));
			o.addProperty("customid", g.getKey());
			o.addProperty("customname", text(store.find("members", "id", g.getKey()), "username"));
			rows.add(o);
		}
		return array(Store.page(rows, r.num("page", 1)));
	}

	/** One exchange as a SalerSingleLog / CouponExchange row. */
	private JsonObject exchangeRow(JsonObject e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", text(e, "id"));
		o.addProperty("customname", text(store.find("members", "id", text(e, "buyerid")), "username"));
		o.addProperty("code", text(store.find("couponrecords", "id", text(e, "recordid")), "code"));
		o.addProperty("createtime", text(e, "createtime"));
		o.addProperty("totalcount", text(e, "freecount"));
		o.addProperty("exchangecount", text(e, "subcount"));
		o.addProperty("payment", money(Store.d(e, "freecount") - Store.d(e, "subcount")));
		return o;
	}

	private static JsonArray noData() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "false");
		o.addProperty("msg", "没有数据");
		return one(o);
	}

	private JsonArray customerExchanges(Request r) {
		JsonObject agg = store.find("allexchanges", "id", r.get("allexchangeid"));
		if (agg == null) {
			return noData();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : Store.newest(store.where("exchanges", "shopid", text(agg, "shopid")), "createtime")) {
			if (Store.eq(e, "buyerid", text(agg, "customid"))) {
				rows.add(exchangeRow(e));
			}
		}
		List<JsonObject> page = Store.page(rows, r.num("page", 1));
		return page.isEmpty() ? noData() : array(page);
	}

	private JsonArray exchangeDetail(Request r) {
		JsonObject e = store.find("exchanges", "id", r.get("exchangeid"));
		if (e == null || r.num("page", 1) > 1) {
			return noData();
		}
		JsonObject o = new JsonObject();
		o.addProperty("memberusername", text(store.find("members", "id", text(e, "buyerid")), "username"));
		o.addProperty("code", text(store.find("couponrecords", "id", text(e, "recordid")), "code"));
		o.addProperty("createtime", text(e, "createtime"));
		o.addProperty("freecount", text(e, "freecount"));
		o.addProperty("subcount", text(e, "subcount"));
		return one(o);
	}

	private JsonArray exchangeRecordForSeller(Request r) {
		String shopid = r.str("shopid").isEmpty() ? shopOfSeller(r.get("memberid")) : r.str("shopid");
		JsonArray out = new JsonArray();
		for (JsonObject e : Store.page(Store.newest(store.where("exchanges", "shopid", shopid), "createtime"),
				r.num("page", 1))) {
			out.add(exchangeRow(e));
		}
		return out;
	}

	private JsonArray activities(Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject a : Store.page(Store.newest(store.where("couponactivities", "shopid", r.get("shopid")),
				"startdate"), r.num("page", 1))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "title", "startdate", "enddate", "step" }) {
				o.addProperty(k, text(a, k));
			}
			out.add(o);
		}
		return out;
	}

	private JsonArray activityDetail(Request r) {
		JsonObject a = store.find("couponactivities", "id", r.get("activityid"));
		if (a == null) {
			return new JsonArray();
		}
		int sent = 0, checked = 0, unused = 0, exchanges = 0;
		double usedLeave = 0, unusedLeave = 0, usedValue = 0, bought = 0;
		for (JsonObject rec : store.where("couponrecords", "activityid", text(a, "id"))) {
			sent++;
			if (Store.l(rec, "usednum") > 0) {
				checked++;
				usedLeave += Store.d(rec, "leavevalue");
			} else {
				unused++;
				unusedLeave += Store.d(rec, "leavevalue");
			}
			for (JsonObject e : store.where("exchanges", "recordid", text(rec, "id"))) {
				exchanges++;
				usedValue += Store.d(e, "subcount");
				bought += Store.d(e, "freecount");
			}
		}
		JsonObject o = new JsonObject();
		for (String k : new String[] { "title", "info", "startdate", "enddate", "remark", "giftname", "validatenum",
				"giftprice" }) {
			o.addProperty(k, text(a, k));
		}
		o.addProperty("sendnum", String.valueOf(sent));
		o.addProperty("checknum", String.valueOf(checked));
		o.addProperty("usednum", String.valueOf(exchanges));
		o.addProperty("usedValue", money(usedValue));
		o.addProperty("leaveusedvalue", money(usedLeave));
		o.addProperty("nousednum", String.valueOf(unused));
		o.addProperty("leaveunusedvalue", money(unusedLeave));
		o.addProperty("exchangevalue", money(bought));
		return one(o);
	}

	// ---- lottery: "lotteries", "drawrecords" (per member), "giftclasses", "lotterydepts", "branches",
	// "prizes" (per gift class, with stock), "drawlogs" ----

	private JsonArray drawActivities(Request r) {
		if (member(r) == null) {
			return fail("用户不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonObject d : Store.page(store.where("drawrecords", "memberid", r.get("memberid")), r.num("page", 1))) {
			JsonObject l = store.find("lotteries", "activityid", text(d, "activityid"));
			JsonObject o = new JsonObject();
			o.addProperty("activityid", text(l, "activityid"));
			o.addProperty("activitytitle", text(l, "activitytitle"));
			o.addProperty("activitystartdate", text(l, "activitystartdate"));
			o.addProperty("activityenddate", text(l, "activityenddate"));
			o.addProperty("recordid", text(d, "recordid"));
			o.addProperty("recordstatus", text(d, "recordstatus"));
			out.add(o);
		}
		return out;
	}

	private JsonObject drawActivityDetail(Request r) {
		JsonObject l = store.find("lotteries", "activityid", r.get("drawactivityid"));
		if (l == null) {
			JsonObject o = new JsonObject();
			o.addProperty("result", "false");
			o.addProperty("msg", "没有该活动");
			return o;
		}
		JsonObject o = new JsonObject();
		for (String k : new String[] { "activitytitle", "activityinfo", "activitystartdate", "activityenddate" }) {
			o.addProperty(k, text(l, k));
		}
		return o;
	}

	private JsonArray giftClasses(Request r) {
		JsonObject d = store.find("drawrecords", "recordid", r.get("recordid"));
		JsonArray out = new JsonArray();
		if (d == null || !Store.eq(d, "activityid", r.str("activityid"))) {
			return out;
		}
		for (JsonObject g : store.where("giftclasses", "activityid", r.get("activityid"))) {
			JsonObject o = new JsonObject();
			o.addProperty("recordid", text(d, "recordid"));
			for (String k : new String[] { "drawandgiftclassid", "giftclassname", "giftinfo" }) {
				o.addProperty(k, text(g, k));
			}
			out.add(o);
		}
		return out;
	}

	private JsonArray giftClassAreas(Request r) {
		JsonObject d = store.find("drawrecords", "recordid", r.get("recordid"));
		JsonObject g = store.find("giftclasses", "drawandgiftclassid", r.get("drawandgiftclassid"));
		if (d == null || g == null || !Store.eq(g, "activityid", text(d, "activityid"))) {
			return fail("请选择礼品类别");
		}
		if (DRAWN.equals(text(d, "recordstatus"))) {
			return fail("您已经抽过奖了");
		}
		if (r.str("cardno").trim().isEmpty() || r.str("realname").trim().isEmpty()
				|| r.str("phone").trim().isEmpty()) {
			return fail("请填写卡号、姓名和手机号码");
		}
		d.addProperty("drawandgiftclassid", text(g, "drawandgiftclassid"));
		d.addProperty("cardno", r.str("cardno").trim());
		d.addProperty("realname", r.str("realname").trim());
		d.addProperty("phone", r.str("phone").trim());
		Set<String> withBranches = new HashSet<String>();
		for (JsonObject b : store.where("branches", "drawandgiftclassid", text(g, "drawandgiftclassid"))) {
			withBranches.add(text(b, "tbdeptid"));
		}
		JsonArray depts = new JsonArray();
		for (JsonObject t : store.table("lotterydepts")) {
			if (withBranches.contains(text(t, "tbdeptid"))) {
				JsonObject o = new JsonObject();
				o.addProperty("tbdeptid", text(t, "tbdeptid"));
				o.addProperty("tbdeptname", text(t, "tbdeptname"));
				depts.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("recordid", text(d, "recordid"));
		o.addProperty("drawandcouponid", "");
		o.add("depts", depts);
		return one(o);
	}

	private JsonArray branches(Request r) {
		JsonObject d = store.find("drawrecords", "recordid", r.get("recordid"));
		JsonArray out = new JsonArray();
		if (d == null) {
			return out;
		}
		JsonArray depts = new JsonArray();
		for (JsonObject b : store.where("branches", "tbdeptid", r.get("tbdeptid"))) {
			String gc = text(d, "drawandgiftclassid");
			if (gc.isEmpty() || Store.eq(b, "drawandgiftclassid", gc)) {
				JsonObject o = new JsonObject();
				o.addProperty("deptid", text(b, "deptid"));
				o.addProperty("deptname", text(b, "deptname"));
				o.addProperty("couponactivityid", text(b, "couponactivityid"));
				depts.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("recordid", text(d, "recordid"));
		o.add("depts", depts);
		out.add(o);
		return out;
	}

	private JsonArray draw(Request r) {
		JsonObject d = store.find("drawrecords", "recordid", r.get("recordid"));
		if (d == null) {
			return fail("没有抽奖机会");
		}
		if (DRAWN.equals(text(d, "recordstatus"))) {
			return fail("您已经抽过奖了");
		}
		JsonObject l = store.find("lotteries", "activityid", text(d, "activityid"));
		long now = System.currentTimeMillis();
		if (l == null || Store.l(l, "activitystartdate") > now || Store.l(l, "activityenddate") < now) {
			return fail("不在活动时间内");
		}
		String gc = r.str("drawandgiftclassid").isEmpty() ? text(d, "drawandgiftclassid")
				: r.str("drawandgiftclassid");
		JsonObject branch = store.find("branches", "couponactivityid", r.get("couponactivityid"));
		if (store.find("giftclasses", "drawandgiftclassid", gc) == null || branch == null) {
			return fail("请选择礼品类别和网点");
		}
		List<JsonObject> stock = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("prizes", "drawandgiftclassid", gc)) {
			if (Store.l(p, "stock") > 0) {
				stock.add(p);
			}
		}
		if (stock.isEmpty()) {
			return fail("奖品已经抽完了");
		}
		JsonObject prize = stock.get(random.nextInt(stock.size()));
		prize.addProperty("stock", Store.l(prize, "stock") - 1);
		d.addProperty("recordstatus", DRAWN);
		JsonObject log = new JsonObject();
		log.addProperty("id", store.nextId("drawlogs", "id"));
		log.addProperty("memberid", text(d, "memberid"));
		log.addProperty("recordid", text(d, "recordid"));
		log.addProperty("activitytitle", text(l, "activitytitle"));
		log.addProperty("giftname", text(prize, "giftname"));
		log.addProperty("giftcount", text(prize, "giftcount"));
		log.addProperty("giftprice", text(prize, "giftprice"));
		log.addProperty("deptname", text(branch, "deptname"));
		log.addProperty("cardno", text(d, "cardno"));
		log.addProperty("realname", text(d, "realname"));
		log.addProperty("phone", text(d, "phone"));
		log.addProperty("createtime", String.valueOf(now));
		store.table("drawlogs").add(log);
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("msg", "");
		o.addProperty("giftname", text(prize, "giftname"));
		o.addProperty("giftcount", text(prize, "giftcount"));
		o.addProperty("giftprice", text(prize, "giftprice"));
		o.addProperty("lastupdatetime", String.valueOf(now));
		return one(o);
	}

	private JsonArray drawLog(Request r) {
		if (member(r) == null) {
			return fail("用户不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonObject g : Store.page(Store.newest(store.where("drawlogs", "memberid", r.get("memberid")), "createtime"),
				r.num("page", 1))) {
			JsonObject o = new JsonObject();
			o.addProperty("result", "true");
			for (String k : new String[] { "activitytitle", "giftname", "giftcount", "giftprice", "deptname", "cardno",
					"realname", "phone", "createtime" }) {
				o.addProperty(k, text(g, k));
			}
			out.add(o);
		}
		return out;
	}

	// ---- questionnaires: "papers" (with questions and options), "answers" ----

	private boolean answered(String memberid, String paperid) {
		for (JsonObject a : store.where("answers", "paperid", paperid)) {
			if (!memberid.isEmpty() && Store.eq(a, "memberid", memberid)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject questionnaires(Request r) {
		JsonObject o = new JsonObject();
		if (member(r) == null) {
			o.addProperty("success", false);
			o.addProperty("msg", "用户不存在");
			return o;
		}
		JsonArray list = new JsonArray();
		for (JsonObject p : store.table("papers")) {
			if (!answered(r.str("memberid"), text(p, "id"))) {
				list.add(p);
			}
		}
		o.addProperty("success", true);
		o.add("list", list);
		return o;
	}

	private JsonObject submitQuestionnaire(Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		JsonObject paper = store.find("papers", "id", r.get("paperid"));
		if (paper == null) {
			o.addProperty("msg", "没有该问卷");
			return o;
		}
		if (answered(r.str("memberid"), text(paper, "id"))) {
			o.addProperty("msg", "您已经提交过该问卷");
			return o;
		}
		if (r.str("customname").trim().isEmpty() || r.str("phone").trim().isEmpty()) {
			o.addProperty("msg", "请填写姓名和电话");
			return o;
		}
		Map<String, String> given = new LinkedHashMap<String, String>();
		try {
			for (JsonElement e : JsonParser.parseString(r.str("answers")).getAsJsonArray()) {
				given.put(text(e.getAsJsonObject(), "questionid"), text(e.getAsJsonObject(), "answer").trim());
			}
		} catch (RuntimeException e) {
			o.addProperty("msg", "答案格式错误");
			return o;
		}
		for (JsonElement qe : paper.getAsJsonArray("questions")) {
			JsonObject q = qe.getAsJsonObject();
			String ans = given.get(text(q, "id"));
			if (Store.l(q, "type") == 3) {
				continue;
			}
			if (ans == null || ans.isEmpty()) {
				o.addProperty("msg", "请回答：" + text(q, "title"));
				return o;
			}
			Set<String> ids = new HashSet<String>();
			for (JsonElement op : q.getAsJsonArray("options")) {
				ids.add(text(op.getAsJsonObject(), "id"));
			}
			String[] chosen = ans.split(",");
			if ((Store.l(q, "type") == 1 && chosen.length != 1) || !ids.containsAll(trimmed(chosen))) {
				o.addProperty("msg", "无效的选项：" + text(q, "title"));
				return o;
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", store.nextId("answers", "id"));
		a.addProperty("paperid", text(paper, "id"));
		a.addProperty("memberid", r.str("memberid"));
		a.addProperty("customname", r.str("customname").trim());
		a.addProperty("phone", r.str("phone").trim());
		a.add("answers", com.google.gson.JsonParser.parseString(r.str("answers")));
		a.addProperty("createtime", System.currentTimeMillis());
		store.table("answers").add(a);
		JsonObject ok = new JsonObject();
		ok.addProperty("success", true);
		return ok;
	}

	private static List<String> trimmed(String[] a) {
		List<String> out = new ArrayList<String>();
		for (String s : a) {
			out.add(s.trim());
		}
		return out;
	}
}
