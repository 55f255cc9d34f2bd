/*
 * Owns the single SQLiteOpenHelper for saleapp.db, which holds the cash-ticket and new-ticket
 * tables. initializeInstance must run before getInstance, which otherwise throws
 * IllegalStateException; both are synchronized on the class, so the static instance is read and
 * replaced under one lock. onCreate builds both tables, and onUpgrade drops both and rebuilds
 * them, which discards every cached row.
 */
package com.quamenix.saleapp.common.database.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.common.database.table.NewTicketTable;

/**
 * 本地数据库（现金券离线缓存）
 */
public class DBHelperUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "saleapp.db";
	private static final int DB_VERSION = 1;

	private static DBHelperUtil instance;

	private final Context appContext;

	private DBHelperUtil(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * 用应用上下文创建实例（同一应用只创建一次）
	 */
	public static synchronized void initializeInstance(Context context) {
		// The application context is kept rather than the one passed in, so the static instance
		// does not hold on to a short-lived context such as an Activity.
		Context appContext = context.getApplicationContext();
		// Calling again with the same application context keeps the current helper; a different
		// one closes the old helper before replacing it.
		if (instance == null || instance.appContext != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new DBHelperUtil(appContext);
		}
	}

	/**
	 * 取实例，须先调用 initializeInstance
	 */
	public static synchronized DBHelperUtil getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DBHelperUtil.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CashTicketTable.CREATE_TABLE);
		db.execSQL(NewTicketTable.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + CashTicketTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + NewTicketTable.TABLE_NAME);
		onCreate(db);
	}
}
