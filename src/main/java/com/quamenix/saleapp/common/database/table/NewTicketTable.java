/*
 * Keeps the coupon codes already viewed in the new_ticket table, so a code with no row there
 * counts as new. insertNewTicket writes through the shared DBHelperUtil database and isNewTicket
 * counts matching rows, so DBHelperUtil.initializeInstance must run before either.
 */
package com.quamenix.saleapp.common.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quamenix.saleapp.common.database.utils.DBHelperUtil;

/**
 * 已查看过的现金券（按券码），用于计算"我的现金券"的新券数
 */
public class NewTicketTable {

	public static final String TABLE_NAME = "new_ticket";
	public static final String CODE = "code";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CODE
			+ " TEXT NOT NULL UNIQUE)";

	/**
	 * 记录券码，已记录过则不变
	 */
	public static void insertNewTicket(String code) {
		SQLiteDatabase db = DBHelperUtil.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CODE, code);
		// With the UNIQUE code column, CONFLICT_IGNORE makes inserting a code that is already
		// stored do nothing instead of failing.
		db.insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 券码还没有查看过：列表里标"新"
	 */
	public static boolean isNewTicket(String code) {
		// A null code gives false without a query; any other code is new only when zero rows match
		// it.
		return code != null && DatabaseUtils.queryNumEntries(DBHelperUtil.getInstance().getReadableDatabase(),
				TABLE_NAME, CODE + " = ?", new String[] { code }) == 0;
	}
}
