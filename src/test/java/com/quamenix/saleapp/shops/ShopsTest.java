/*
 * Tests the shop screens against the backend: shop lists by area, search and its saved history,
 * the shop page, following, appointments, comments and products. baseData fills the FileMessage
 * singleton with the areas, categories and businesses fetched from the server and clears any shops
 * and history in it, so each test starts as if just after the splash. Screens are started through
 * Robolectric controllers, and their pull-to-refresh lists are unwrapped from the header adapter
 * so counts cover data rows only. Some tests restart the server on edited data, cut the network or
 * hold the server's replies, and others read the cache files that screens write when destroyed.
 */
package com.quamenix.saleapp.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.ShopAdapter;
import com.quamenix.saleapp.bll.GetDataBiz;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.AddressMapActivity;
import com.quamenix.saleapp.ui.CommandActivity;
import com.quamenix.saleapp.ui.CommentActivity;
import com.quamenix.saleapp.ui.FavourActivity;
import com.quamenix.saleapp.ui.IndexActivity;
import com.quamenix.saleapp.ui.LoginActivity;
import com.quamenix.saleapp.ui.MakeAppointActivity;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.ui.ProductActivity;
import com.quamenix.saleapp.ui.ProductDertailActivity;
import com.quamenix.saleapp.ui.SearchActivity;
import com.quamenix.saleapp.ui.SearcherResultActivity;
import com.quamenix.saleapp.ui.ShopActivity;
import com.quamenix.stub.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shops: by area, search, shop page, follow, appointment, comments, products (jobs P1-P8). */
public class ShopsTest extends AppTestCase {

	/** The base data the splash loads (areas, categories, businesses); no shops or history in memory yet. */
	private void baseData() throws Exception {
		// Each call fetches one feed from Constants.URL, the base of the running server.
		GetDataBiz biz = new GetDataBiz();
		FileMessage fm = FileMessage.getInstance();
		fm.setAreas(biz.getAreas(Constants.URL + "androidxml.do?datatype=area"));
		fm.setCate(biz.getCates(Constants.URL + "catexml.do"));
		fm.setBusiness(biz.getBusis(Constants.URL + "youzhenxml.do"));
		// Clearing shops and history makes the screens load them again instead of reusing what an
		// earlier test left in the singleton.
		fm.setShops(null);
		fm.setHistory(null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> PullToRefreshBase<T> ptr(Activity a, int id) {
		// The cast is unchecked; the caller chooses T to suit the view the wrapper holds.
		return (PullToRefreshBase<T>) a.findViewById(id);
	}

	private static int count(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Pull-to-refresh lists wrap their adapter to add a header, so the wrapped count is taken;
		// for example, seven shops show as 8 in the HeaderViewListAdapter but 7 here.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	private static ShopAdapter shopAdapter(ListView lv) {
		return (ShopAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Runs the action and returns the text of the toast it leads to. */
	private String toastOf(Runnable action) {
		// Counting the toasts already shown makes the wait succeed even when the new toast repeats
		// the last text.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return lastToast();
	}

	private ShopActivity shop(int id, String name) {
		ShopActivity shop = start(ShopActivity.class, new Intent(context(), ShopActivity.class).putExtra("shopid", id));
		// The shop's name fills the title only after its data arrives from the server.
		waitUntil(() -> name.equals(text(shop, R.id.index_top_title)));
		return shop;
	}

	private IndexActivity index(ActivityController<IndexActivity> c, int rows) {
		// setup runs the activity through create, start and resume before the rows are awaited.
		IndexActivity index = c.setup().get();
		ListView lv = (ListView) ptr(index, R.id.pull_refresh_list).getRefreshableView();
		waitUntil(() -> count(lv) == rows);
		return index;
	}

	/** P1: the district of the location picks the area; pages, distances, the area popup and the buttons. */
	@Test
	public void shopsTabByArea() throws Exception {
		baseData();
		// Seven shops make up the first page for the area taken from the location.
		IndexActivity index = index(Robolectric.buildActivity(IndexActivity.class), 7);
		ListView lv = (ListView) ptr(index, R.id.pull_refresh_list).getRefreshableView();
		assertEquals("高新区", text(index, R.id.btn_city));
		ShopAdapter adapter = shopAdapter(lv);
		View row = adapter.getView(3, null, lv);
		assertEquals("老孙家泡馍", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// The distance is worked out from the location to the shop's stored position.
		assertEquals("980.8m", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
		// The pull loads the next page and adds one more shop.
		ptr(index, R.id.pull_refresh_list).setRefreshing();
		waitUntil(() -> count(lv) == 8);
		// the shop without a position ("null") shows no distance
		row = adapter.getView(7, null, lv);
		assertEquals("唐人街火锅", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_distance).getVisibility());

		click(index, R.id.btn_city);
		// Popups are tracked by the application's shadow, not by the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, index.findViewById(R.id.overlay).getVisibility());
		((GridView) popup.getContentView().findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		waitUntil(() -> count(lv) == 3);
		assertEquals("雁塔区", text(index, R.id.btn_city));
		assertEquals("雁塔茶社", adapter.getItem(2).getName());
		assertFalse(popup.isShowing());

		// List position 3 is data row 2, because of the header.
		lv.performItemClick(null, 3, 0);
		assertEquals(7, shadowOf(index).getNextStartedActivity().getIntExtra("shopid", 0));
		index.findViewById(R.id.btn_diy).performClick();
		assertEquals(2, shadowOf(index).getNextStartedActivity().getIntExtra("shopid", 0));
		click(index, R.id.index_search_edit);
		assertEquals(SearchActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	/** P1: two shops on one latitude each show their own distance. */
	@Test
	public void shopsOnOneLatitudeShowTheirOwnDistances() throws Exception {
		Path seed = Files.createTempFile("seed", ".json");
		// A copy of the seed has one position rewritten so that its latitude matches that of
		// another shop.
		Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
				.replace("108.889110,34.229510", "108.870000,34.232821").getBytes(StandardCharsets.UTF_8));
		server.stop();
		// Port 0 lets the new server take any free port, so Constants.URL is pointed at its base.
		server = BackendServer.start(0, seed);
		Constants.URL = server.baseUrl();
		baseData();
		IndexActivity index = index(Robolectric.buildActivity(IndexActivity.class), 7);
		ListView lv = (ListView) ptr(index, R.id.pull_refresh_list).getRefreshableView();
		// Each shop on the shared latitude gets its own distance: one reads "<500m" and the other
		// "2.5km".
		assertEquals("<500m", ((TextView) shopAdapter(lv).getView(2, null, lv).findViewById(R.id.tv_distance)).getText().toString());
		View row = shopAdapter(lv).getView(3, null, lv);
		assertEquals("老孙家泡馍", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2.5km", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
	}

	/** P1 rule: choosing another area starts its paging again from page 2. */
	@Test
	public void areaChangeRestartsPaging() throws Exception {
		baseData();
		IndexActivity index = index(Robolectric.buildActivity(IndexActivity.class), 7);
		ListView lv = (ListView) ptr(index, R.id.pull_refresh_list).getRefreshableView();
		click(index, R.id.btn_city);
		GridView areas = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridview);
		// The second area has three shops; the pull that follows only runs out that area's pages.
		areas.performItemClick(null, 1, 1);
		waitUntil(() -> count(lv) == 3);
		ptr(index, R.id.pull_refresh_list).setRefreshing();
		waitUntil(() -> !ptr(index, R.id.pull_refresh_list).isRefreshing());
		// Back in the first area, the list shows its first page of seven, and the next pull must
		// fetch page 2 again to reach eight.
		areas.performItemClick(null, 0, 0);
		waitUntil(() -> count(lv) == 7);
		ptr(index, R.id.pull_refresh_list).setRefreshing();
		waitUntil(() -> count(lv) == 8);
	}

	/** P1 offline: the shops tab keeps its last shops in a cache file and shows them without network. */
	@Test
	public void offlineShopsTabShowsCachedShops() throws Exception {
		baseData();
		ActivityController<IndexActivity> first = Robolectric.buildActivity(IndexActivity.class);
		IndexActivity index = index(first, 7);
		ptr(index, R.id.pull_refresh_list).setRefreshing();
		ListView lv0 = (ListView) ptr(index, R.id.pull_refresh_list).getRefreshableView();
		waitUntil(() -> count(lv0) == 8);
		// The shops tab keeps its cache in the external cache dir, in a file named "shops".
		File cache = new File(index.getExternalCacheDir(), "shops");
		first.pause().stop().destroy();
		// Destroying the screen writes the cache, and cached returns -1 until the file can be
		// read.
		waitUntil(() -> cached(cache) == 6);

		// the next run starts without network: the splash loaded nothing and no shop is in memory
		FileMessage.getInstance().setAreas(null);
		FileMessage.getInstance().setBusiness(null);
		FileMessage.getInstance().setShops(null);
		// With no active network and a URL pointing at port 1 on the loopback address, every
		// request fails.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Constants.URL = "http://127.0.0.1:1/saleapp/";
		IndexActivity offline = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView lv = (ListView) ptr(offline, R.id.pull_refresh_list).getRefreshableView();
		waitUntil(() -> "网络错误".equals(lastToast()));
		// The rows come from the cache file, because nothing was fetched and no shops are in
		// memory.
		assertEquals(8, count(lv));
		assertEquals("唐人街火锅", shopAdapter(lv).getItem(7).getName());
		// The refresh button reports that no network is available instead of trying to load.
		assertEquals("当前网络不可用", toastOf(() -> offline.findViewById(R.id.btn_bt).performClick()));
	}

	private static int cached(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The file holds one serialized list, and its size is the count returned.
			return ((ArrayList<?>) in.readObject()).size();
		} catch (Exception e) {
			// A missing file, an unreadable one or an object that is not a list all give -1.
			return -1;
		}
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Children of a collapsed group have no flat position, so the group is expanded first.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
	}

	/** P2: search by keyword (results paging), by a category and by an area. */
	@Test
	public void searchByKeywordCategoryAndArea() throws Exception {
		baseData();
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.search_edit, "高新");
		click(search, R.id.search_button);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		SearcherResultActivity result = next(search, SearcherResultActivity.class);
		assertEquals("搜索结果", text(result, R.id.index_top_title));
		ListView lv = (ListView) ptr(result, R.id.lv_list).getRefreshableView();
		// The keyword's first page holds five results, and one pull adds the sixth.
		assertEquals(5, count(lv));
		ptr(result, R.id.lv_list).setRefreshing();
		waitUntil(() -> count(lv) == 6);
		// A further pull finds nothing more and reports it with a toast.
		assertEquals("已经没有相关信息", toastOf(() -> ptr(result, R.id.lv_list).setRefreshing()));
		// Position 6 is the sixth result, below the header.
		lv.performItemClick(null, 6, 0);
		assertEquals(6, shadowOf(result).getNextStartedActivity().getIntExtra("shopid", 0));

		ExpandableListView types = (ExpandableListView) search.findViewById(R.id.list_type);
		// Group 0 lists categories; its second child sends the three matching shops in the
		// intent's "shops" extra.
		clickChild(types, 0, 1);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		@SuppressWarnings("unchecked")
		ArrayList<Shop> shops = (ArrayList<Shop>) shadowOf(search).getNextStartedActivity().getSerializableExtra("shops");
		assertEquals(3, shops.size());
		// Group 1 lists areas; its third child opens a result screen for that area.
		clickChild(types, 1, 2);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		SearcherResultActivity byArea = next(search, SearcherResultActivity.class);
		ListView lvArea = (ListView) ptr(byArea, R.id.lv_list).getRefreshableView();
		assertEquals("碑林文具", ((Shop) lvArea.getAdapter().getItem(1)).getName());
		// A keyword with no match gives a toast instead of opening a result screen.
		assertEquals("抱歉，没有相关结果", toastOf(() -> {
			type(search, R.id.search_edit, "没有这家店");
			click(search, R.id.search_button);
		}));
	}

	/** P2: the search history is kept in a cache file across runs and can be cleared. */
	@Test
	public void searchHistoryKeptAcrossRunsAndCleared() throws Exception {
		baseData();
		File file = new File(context().getCacheDir(), "SearchHistory");
		// The history file is deleted so the first run starts with an empty history.
		file.delete();
		ActivityController<SearchActivity> run1 = Robolectric.buildActivity(SearchActivity.class).setup();
		type(run1.get(), R.id.search_edit, "超市");
		click(run1.get(), R.id.search_button);
		waitUntil(() -> shadowOf(run1.get()).peekNextStartedActivity() != null);
		// Destroying the screen writes the history to the file.
		run1.pause().stop().destroy();
		waitUntil(() -> cached(file) == 1);

		// Clearing the history in memory makes the second run read it back from the file.
		FileMessage.getInstance().setHistory(null);
		ActivityController<SearchActivity> run2 = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = run2.get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_history_clear).getVisibility());
		ExpandableListView types = (ExpandableListView) search.findViewById(R.id.list_type);
		// Group 2 holds the search history.
		assertEquals("超市", types.getExpandableListAdapter().getChild(2, 0));
		clickChild(types, 2, 0);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("超市", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
		click(search, R.id.btn_history_clear);
		assertEquals(View.GONE, search.findViewById(R.id.btn_history_clear).getVisibility());
		run2.pause().stop().destroy();
		// After the history is cleared, destroying the screen writes an empty list.
		waitUntil(() -> cached(file) == 0);
	}

	/** P3: the shop page with its first two comments and favours, the call, the address map and a favour. */
	@Test
	public void shopPage() {
		ShopActivity shop = shop(1, "西部超市高新店");
		// The introduction is shown with leading spaces.
		assertEquals("      西部超市高新店，诚信经营，服务周到。", text(shop, R.id.tv_introduction));
		assertEquals("buyer01", text(shop, R.id.tv_name1));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.comment2).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.tv_none_comment).getVisibility());
		assertEquals("会员日九折", text(shop, R.id.tv_fa_content1));
		assertEquals("满100减10", text(shop, R.id.tv_fa_content2));
		click(shop, R.id.ib_telephone);
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:029-88000001", dial.getDataString());
		click(shop, R.id.ib_address);
		AddressMapActivity map = next(shop, AddressMapActivity.class);
		// The float extra is compared within 1e-5.
		assertEquals(34.232821f, map.getIntent().getFloatExtra("lat", 0), 1e-5);
		click(shop, R.id.hui2);
		FavourActivity favour = next(shop, FavourActivity.class);
		assertEquals("满100减10", text(favour, R.id.index_top_title));
		assertEquals("本店购物满100元立减10元。", text(favour, R.id.tv_hui_content));

		ShopActivity other = shop(3, "丽人美容会所");
		assertEquals(View.VISIBLE, other.findViewById(R.id.tv_none_comment).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.tv_none_favour).getVisibility());
		// A shop with no favours shows the empty label and hides the first favour slot.
		assertEquals(View.GONE, other.findViewById(R.id.hui1).getVisibility());
	}

	/** P3/P4/P5: a seller opens the own shop from the personal centre; following and booking it are refused. */
	@Test
	public void sellersOwnShop() {
		assertNotNull(login("seller01", "123456"));
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.ib_my_shop);
		Intent open = shadowOf(personal).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
		ShopActivity own = start(ShopActivity.class, open);
		waitUntil(() -> "西部超市高新店".equals(text(own, R.id.index_top_title)));
		assertEquals("不能关注自己的店铺", toastOf(() -> click(own, R.id.btn_attention)));
		assertEquals("不能预约自己的店铺", toastOf(() -> click(own, R.id.btn_make_appoint)));
		// Neither refusal opened a screen.
		assertNull(shadowOf(own).getNextStartedActivity());
		// The seller is refused only for the own shop and may still follow another one.
		assertEquals("关注成功", toastOf(() -> click(shop(2, "老孙家泡馍"), R.id.btn_attention)));
	}

	/** P4: follow a shop; a second follow gives the server's reason; logged out asks for login. */
	@Test
	public void followShop() {
		ShopActivity guest = shop(3, "丽人美容会所");
		// A guest gets a toast and is sent to the login screen.
		assertEquals("请登录", toastOf(() -> click(guest, R.id.btn_attention)));
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		login("buyer01", "123456");
		ShopActivity shop = shop(1, "西部超市高新店");
		assertEquals("关注成功", toastOf(() -> click(shop, R.id.btn_attention)));
		// The second follow is refused with the reason the server gives.
		assertEquals("您已经关注过该店铺", toastOf(() -> click(shop, R.id.btn_attention)));
	}

	private MakeAppointActivity appoint(ShopActivity shop) {
		click(shop, R.id.btn_make_appoint);
		return next(shop, MakeAppointActivity.class);
	}

	/** P5: book an appointment, with the member's name and phone filled in. */
	@Test
	public void makeAppointment() {
		login("buyer01", "123456");
		MakeAppointActivity make = appoint(shop(2, "老孙家泡馍"));
		assertEquals("预约店铺", text(make, R.id.index_top_title));
		// The contact fields come filled with the member's profile.
		assertEquals("张三", text(make, R.id.et_user_name));
		assertEquals("13800000001", text(make, R.id.et_telephone));
		type(make, R.id.et_message, "周六两位");
		assertEquals("预约成功", toastOf(() -> click(make, R.id.btn_make_appoint)));
		assertTrue(make.isFinishing());
	}

	/** P5 rules: contact and phone required, phone of 11 characters, a refusal reported. */
	@Test
	public void appointmentChecks() {
		login("newuser", "123456");
		MakeAppointActivity make = appoint(shop(2, "老孙家泡馍"));
		// the member's unset name and phone ("点击设置") are not filled in
		assertEquals("", text(make, R.id.et_user_name));
		assertEquals("", text(make, R.id.et_telephone));
		assertEquals("联系人不能为空", toastOf(() -> click(make, R.id.btn_make_appoint)));
		type(make, R.id.et_user_name, "赵六");
		assertEquals("联系方式不能为空", toastOf(() -> click(make, R.id.btn_make_appoint)));
		// Ten digits fail the length check.
		type(make, R.id.et_telephone, "1380000000");
		assertEquals("联系电话必须11位数", toastOf(() -> click(make, R.id.btn_make_appoint)));
		// Eleven characters pass the length check even with a letter, and the server's refusal is
		// shown as it stands.
		type(make, R.id.et_telephone, "1380000000x");
		assertEquals("fail", toastOf(() -> click(make, R.id.btn_make_appoint)));
		assertFalse(make.isFinishing());
	}

	/** P6: a rated comment on a shop that had none, then shown first on the reloaded shop page; an empty one is refused. */
	@Test
	public void ratedCommentShowsOnShopPage() {
		login("buyer02", "123456");
		ShopActivity shop = shop(3, "丽人美容会所");
		click(shop, R.id.tv_comment);
		Intent open = shadowOf(shop).getNextStartedActivity();
		CommandActivity command = start(CommandActivity.class, open);
		assertEquals("对“丽人美容会所”评价", text(command, R.id.index_top_title));
		assertEquals("说点什么吧!", toastOf(() -> click(command, R.id.btn_command_commit)));
		type(command, R.id.et_command, "汤鲜味美");
		((ademar.phasedseekbar.PhasedSeekBar) command.findViewById(R.id.psb_star)).setPosition(2);
		assertEquals("评论成功", toastOf(() -> click(command, R.id.btn_command_commit)));
		assertEquals(Activity.RESULT_OK, shadowOf(command).getResultCode());
		// Delivering the OK result to the shop page makes it reload, which brings the new comment
		// to the first slot.
		shadowOf(shop).receiveResult(open, Activity.RESULT_OK, null);
		waitUntil(() -> "汤鲜味美".equals(text(shop, R.id.tv_content1)));
		assertEquals(3f, ((android.widget.RatingBar) shop.findViewById(R.id.rb_level1)).getRating(), 0f);
		assertEquals(View.GONE, shop.findViewById(R.id.tv_none_comment).getVisibility());
	}

	/** P7: all comments of a shop, five a page. */
	@Test
	public void allCommentsPaging() throws Exception {
		// With the three comments shop 1 starts with, these four make seven, filling one page of
		// five and part of a second.
		for (int i = 0; i < 4; i++) {
			new UserServiceImpl().makeCommand(4, "第" + i + "条", 1, 4);
		}
		ShopActivity shop = shop(1, "西部超市高新店");
		// onComment is called directly; the view argument is not needed.
		shop.onComment(null);
		CommentActivity comments = next(shop, CommentActivity.class);
		assertEquals("店铺：西部超市高新店评论", text(comments, R.id.index_top_title));
		ListView lv = (ListView) ptr(comments, R.id.lv_list).getRefreshableView();
		waitUntil(() -> count(lv) == 5);
		ptr(comments, R.id.lv_list).setRefreshing();
		waitUntil(() -> count(lv) == 7);
		// Refreshing has finished once the second page has arrived.
		assertFalse(ptr(comments, R.id.lv_list).isRefreshing());
	}

	/** P7, P8: comments or products whose first load fails are asked for again, page 1, on the next pull. */
	@Test
	public void failedLoadIsAskedAgainOnThePull() throws Exception {
		ShopActivity shop = shop(1, "西部超市高新店");
		shop.onComment(null);
		click(shop, R.id.btn_product_detail);
		// getNextStartedActivity returns the most recent intent first, so the products intent
		// comes out before the comments one.
		Intent toProducts = shadowOf(shop).getNextStartedActivity(), toComments = shadowOf(shop).getNextStartedActivity();
		List<Activity> lists = new ArrayList<Activity>();
		whileServerDown(() -> {
			lists.add(start(CommentActivity.class, toComments));
			lists.add(start(ProductActivity.class, toProducts));
			// With the server down both first loads fail, and the loading dialog closes.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		ptr(lists.get(0), R.id.lv_list).setRefreshing();
		ptr(lists.get(1), R.id.gv_product).setRefreshing();
		// The pull asks for page 1 again, so all three comments and the first five products
		// arrive.
		waitUntil(() -> count((ListView) ptr(lists.get(0), R.id.lv_list).getRefreshableView()) == 3);
		waitUntil(() -> count((GridView) ptr(lists.get(1), R.id.gv_product).getRefreshableView()) == 5);
	}

	/** P3, P8: leaving the shop page or the products while they load ends the load with its dialog. */
	@Test
	public void leavingWhileLoadingEndsTheLoad() throws Exception {
		// With replies held back by hangAll, each screen's loading dialog stays up until the
		// screen is destroyed.
		hangAll();
		for (Class<? extends Activity> screen : Arrays.asList(ShopActivity.class, ProductActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
					new Intent(context(), screen).putExtra("shopid", 1)).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			c.pause().stop().destroy();
			// Destroying the screen must close its loading dialog.
			assertFalse(loading.isShowing());
		}
	}

	/** P8: the products grid pages; the detail steps to the previous and next product within the list. */
	@Test
	public void productsPagingAndDetail() {
		ShopActivity shop = shop(1, "西部超市高新店");
		click(shop, R.id.btn_product_detail);
		ProductActivity products = next(shop, ProductActivity.class);
		GridView grid = (GridView) ptr(products, R.id.gv_product).getRefreshableView();
		waitUntil(() -> count(grid) == 5);
		ptr(products, R.id.gv_product).setRefreshing();
		waitUntil(() -> count(grid) == 7);
		// The grid has no header, so position 5 is the sixth product.
		grid.performItemClick(null, 5, 0);
		ProductDertailActivity detail = next(products, ProductDertailActivity.class);
		assertEquals("矿泉水", text(detail, R.id.tv_detail_name));
		assertEquals("正在销售", text(detail, R.id.tv_detail_status));
		// The detail's buttons step through the products of the loaded list.
		click(detail, R.id.pageup_btn);
		assertEquals("毛巾", text(detail, R.id.tv_detail_name));
		assertEquals("已经下架", text(detail, R.id.tv_detail_status));
		click(detail, R.id.pagedown_btn);
		click(detail, R.id.pagedown_btn);
		click(detail, R.id.pagedown_btn);
		assertEquals("苹果", text(detail, R.id.tv_detail_name));
	}

	/** The distance format of the shop list. */
	@Test
	public void distanceFormat() {
		ShopAdapter adapter = new ShopAdapter(context(), null, new ListView(context()), 1f);
		// Below 100 m the text reads "< 100m", and from 100 m up to under 500 m it reads "<500m".
		assertEquals("< 100m", adapter.value(99.9f));
		assertEquals("<500m", adapter.value(100f));
		assertEquals("500.0m", adapter.value(500f));
		// From 500 m up to under 1000 m, metres are shown to one decimal, so 999.94 rounds to
		// "999.9m".
		assertEquals("999.9m", adapter.value(999.94f));
		assertEquals("1.0km", adapter.value(1000f));
		// From 1000 m on, kilometres are shown to one decimal, so 12345 m reads "12.3km".
		assertEquals("12.3km", adapter.value(12345f));
	}
}
