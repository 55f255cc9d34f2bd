package com.quamenix.saleapp.bll;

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
import com.quamenix.saleapp.entity.Integral;
import com.quamenix.saleapp.entity.NewsDetailsEntity;
import com.quamenix.saleapp.entity.Notice;
import com.quamenix.saleapp.entity.Order;
import com.quamenix.saleapp.entity.Product;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.entity.User;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for account, shop, order and coupon calls. Older methods declare Exception, while
 * coupon methods list specific checked ones. SocketException is an IOException, so catching
 * IOException covers those. getNewsDetailsById declares none, so it can report failure only
 * through its return value or an unchecked exception.
 */
public interface UserService {
	public User login(User user) throws Exception;

	public String regist(User user) throws Exception;

	/**
	 * The result is a raw JSONObject and not an entity, so the caller reads its fields directly.
	 */
	public JSONObject saveData(User user) throws Exception;

	public ArrayList<Shop> search(String url, String keyword, String page)
			throws Exception;

	/**
	 * The paged methods take a member or shop id and the page. This interface fixes no first page
	 * number, so callers must match what the implementation expects.
	 */
	public ArrayList<Product> getProducts(int shopId, int page)
			throws Exception;

	public ArrayList<Advertorderdetail> getSubscriptions(int memberId, int page)
			throws Exception;

	public ArrayList<Order> getOrders(int memberId, int page) throws Exception;

	public ArrayList<Order> getShopOrders(int shopId, int page)
			throws Exception;

	public ArrayList<Notice> getNotice(int memberId, int page) throws Exception;

	public ArrayList<Attention> getAttention(int memberId, int page)
			throws Exception;

	public ArrayList<Comment> getComment(int shopId, int page)
			throws Exception;

	public ArrayList<Integral> getIntegral(Integer userId) throws Exception;

	public Shop getShop(Integer shopId) throws Exception;

	/**
	 * orderId is a primitive long here. cancelOrder takes a boxed Long, which can be null and then
	 * fails when unboxed.
	 */
	public String comfirmOrder(long orderId, int money) throws Exception;

	public String cancelOrder(Long orderId) throws Exception;

	public String makeCommand(int rating, String content, int shopId, int memberId)
			throws Exception;

	public String cancelAttention(int attentionId) throws Exception;

	public String readNotice(long noticeId) throws Exception;

	/**
	 * The contact's name and phone, the message and the remark are passed as strings, sent as
	 * given.
	 */
	public String makeAppoint(int shopId, int memberId, String linkMan,
			String tele, String message, String remark) throws Exception;

	public String concertn(int shopId, int memberId) throws Exception;

	public String editPwd(int memberId, String oldPwd, String newPwd)
			throws Exception;

	/**
	 * 获取新闻详情
	 * 
	 * @param infoId
	 * @return
	 */
	public List<NewsDetailsEntity> getNewsDetailsById(String infoId);

	/**
	 * 获取买家兑换记录
	 * 
	 * @param memberId
	 * @param page
	 * @return
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public List<BuyerExchangeLog> getBuyerExchangeLog(String memberId,
			String page) throws ParseException, IOException, JSONException,
			SocketException;

	/**
	 * 获取商家优惠券列表
	 * 
	 * @param shopId
	 * @param page
	 * @return
	 * @throws Exception
	 * @throws SocketException
	 */
	public List<CouponActivity> getActivityListForSaler(int shopId, int page)
			throws Exception, SocketException;

	/**
	 * 获取商家优惠券活动详情
	 * 
	 * @param activityId
	 * @param salerId
	 * @return
	 * @throws Exception
	 * @throws SocketException
	 */
	public CouponDetail getActivityDetailForSaler(String activityId,
			String salerId) throws Exception, SocketException;

	/**
	 * 获取商家领取优惠券记录
	 * 
	 * @param exchangeId
	 *            兑换记录id
	 * @param page
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 * @throws SocketException
	 */
	public List<CouponRecord> getDetailListForSaler(String exchangeId,
			String page) throws ParseException, IOException, JSONException,
			SocketException;

	/**
	 *获取兑换记录
	 * 
	 * @param salerId
	 * @param page
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 * @throws SocketException
	 */
	public List<CouponExchangeVo> getSalerExchangeLog(String salerId,
			String page) throws ParseException, IOException,
			JSONException, SocketException;

	/**
	 * 领取优惠券记录
	 * 
	 * @param memberId
	 * @param page
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public List<BuyerRecord> getRecordListForBuyer(String memberId, String page)
			throws ParseException, IOException, JSONException;

	/**
	 * 领取优惠券记录详情
	 * 
	 * @param recordId
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws SocketException
	 */
	public BuyerRecordDetail getRecordDetailForBuyer(String recordId)
			throws IOException, JSONException, SocketException;

	/**
	 * 用户所有领取记录
	 * 
	 * @param userId
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public List<BuyerRecordDetail> allRecordsForBuyer(String userId)
			throws IOException, IllegalArgumentException, Exception;

	/**
	 * 优惠券兑换
	 * 
	 * @param shopId
	 * @param freeCount
	 * @param recordId
	 * @param memberId
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws SocketException
	 */
	public CouponExchange getExchange(String shopId, String freeCount,
			String recordId, String memberId) throws IOException,
			JSONException, SocketException;

	/**
	 * 验证兑换码
	 * 
	 * @param shopId
	 * @param code
	 * @return
	 * @throws Exception
	 */
	public CheckBycode getCheckBycode(String shopId, String code)
			throws Exception;
}
