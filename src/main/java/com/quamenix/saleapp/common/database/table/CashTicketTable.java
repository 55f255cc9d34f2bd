/*
 * Keeps a member's cash tickets in a local SQLite table for offline display, through static
 * helpers on the shared DBHelperUtil database. Tickets are written in one transaction, read back
 * ten per page in insertion order, removed member by member, and counted as new when their code is
 * absent from NewTicketTable. Every ticket field is stored as TEXT.
 */
package com.quamenix.saleapp.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.entity.BuyerRecordDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 买家现金券的离线缓存，一行一张券（BuyerRecordDetail）
 */
public class CashTicketTable {

	public static final String TABLE_NAME = "cash_ticket";

	public static final String ID = "id";
	public static final String MEMBERID = "memberid";
	public static final String VALUE = "value";
	public static final String ACTIVITYSTARTDATE = "activitystartdate";
	public static final String ACTIVITYENDDATE = "activityenddate";
	public static final String CODE = "code";
	public static final String GIFTINFO = "giftinfo";
	public static final String SHOPNAME = "shopname";
	public static final String SHOPADDRESS = "shopaddress";
	public static final String SHOPINFO = "shopinfo";
	public static final String SHOPTELL = "shoptell";

	/**
	 * The _id AUTOINCREMENT key is separate from the ticket's id column and records insertion
	 * order, which paging sorts by; IF NOT EXISTS makes repeated runs a no-op.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID
			+ " TEXT, " + MEMBERID + " TEXT, " + VALUE + " TEXT, "
			+ ACTIVITYSTARTDATE + " TEXT, " + ACTIVITYENDDATE + " TEXT, "
			+ CODE + " TEXT, " + GIFTINFO + " TEXT, " + SHOPNAME + " TEXT, "
			+ SHOPADDRESS + " TEXT, " + SHOPINFO + " TEXT, " + SHOPTELL
			+ " TEXT)";

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Read order for getCashTicketsByPage: cursor index 0 is ID and 10 is SHOPTELL, so any change
	 * here must match the getString indexes there.
	 */
	private static final String[] COLUMNS = { ID, MEMBERID, VALUE,
			ACTIVITYSTARTDATE, ACTIVITYENDDATE, CODE, GIFTINFO, SHOPNAME,
			SHOPADDRESS, SHOPINFO, SHOPTELL };

	/**
	 * 删除该券所属会员（memberid）的全部券
	 * 
	 * @return 删除的条数
	 */
	public static int deleteCashTicket(BuyerRecordDetail obj) {
		SQLiteDatabase db = DBHelperUtil.getInstance().getWritableDatabase();
		// Only the passed ticket's memberid is used; its other fields are ignored.
		return db.delete(TABLE_NAME, MEMBERID + " = ?",
				new String[] { String.valueOf(obj.getMemberid()) });
	}

	/**
	 * 保存券列表
	 */
	public static void insertCashTicket(List<BuyerRecordDetail> list) {
		SQLiteDatabase db = DBHelperUtil.getInstance().getWritableDatabase();
		// If any step throws, endTransaction rolls back every insert of the batch. Rows are
		// appended without a duplicate check, so saving the same ticket twice stores two rows.
		db.beginTransaction();
		try {
			for (BuyerRecordDetail obj : list) {
				ContentValues values = new ContentValues();
				values.put(ID, obj.getId());
				values.put(MEMBERID, obj.getMemberid());
				values.put(VALUE, obj.getValue());
				values.put(ACTIVITYSTARTDATE, obj.getActivitystartdate());
				values.put(ACTIVITYENDDATE, obj.getActivityenddate());
				values.put(CODE, obj.getCode());
				values.put(GIFTINFO, obj.getGiftinfo());
				values.put(SHOPNAME, obj.getShopname());
				values.put(SHOPADDRESS, obj.getShopaddress());
				values.put(SHOPINFO, obj.getShopinfo());
				values.put(SHOPTELL, obj.getShoptell());
				// insert returns -1 instead of throwing on a failed row; that row is skipped and
				// the others still commit.
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 会员的新券数：该会员的券中券码还没有查看过（不在 NewTicketTable 中）的张数
	 */
	public static int getCountByMemberId(String memberId) {
		SQLiteDatabase db = DBHelperUtil.getInstance().getReadableDatabase();
		// Example: a member with codes A, B and a null code, where A is in NewTicketTable, counts
		// 1, since the null code is excluded explicitly.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
				+ " WHERE " + MEMBERID + " = ? AND " + CODE + " IS NOT NULL AND "
				+ CODE + " NOT IN (SELECT " + NewTicketTable.CODE + " FROM "
				+ NewTicketTable.TABLE_NAME + ")", new String[] { memberId });
		try {
			// COUNT(*) without grouping yields one row; the 0 covers an empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 分页读取会员的券，按保存顺序
	 * 
	 * @param page
	 *            页码，从1开始，每页10条
	 */
	public static List<BuyerRecordDetail> getCashTicketsByPage(int memberId, int page) {
		SQLiteDatabase db = DBHelperUtil.getInstance().getReadableDatabase();
		// Page 1 gives offset 0, page 3 gives offset 20; page 0 or a negative page is clamped to
		// the first page.
		int offset = Math.max(page - 1, 0) * PAGE_SIZE;
		// Member id, limit and offset are all passed as bound string arguments.
		Cursor cursor = db.rawQuery("SELECT " + TextUtils.join(", ", COLUMNS)
				+ " FROM " + TABLE_NAME + " WHERE " + MEMBERID
				+ " = ? ORDER BY _id LIMIT ? OFFSET ?", new String[] {
				String.valueOf(memberId), String.valueOf(PAGE_SIZE),
				String.valueOf(offset) });
		List<BuyerRecordDetail> list = new ArrayList<BuyerRecordDetail>();
		try {
			// A page past the end gives an empty list, not null.
			while (cursor.moveToNext()) {
				BuyerRecordDetail obj = new BuyerRecordDetail();
				obj.setId(cursor.getString(0));
				obj.setMemberid(cursor.getString(1));
				obj.setValue(cursor.getString(2));
				obj.setActivitystartdate(cursor.getString(3));
				obj.setActivityenddate(cursor.getString(4));
				obj.setCode(cursor.getString(5));
				obj.setGiftinfo(cursor.getString(6));
				obj.setShopname(cursor.getString(7));
				obj.setShopaddress(cursor.getString(8));
				obj.setShopinfo(cursor.getString(9));
				obj.setShoptell(cursor.getString(10));
				list.add(obj);
			}
		} finally {
			// Closed in finally so a failing getter does not leave the cursor open.
			cursor.close();
		}
		return list;
	}
}
