/*
 * Provides one shared SQLite helper for download.db, whose thread_info table holds one row per
 * download segment: url, file name, byte range and bytes finished.
 */
package com.dalvafen.eseedownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelp extends SQLiteOpenHelper {

	public static DBHelp mHelp = null;
	private static String DB_NAME = "download.db";

	/**
	 * Each row describes one segment: start and end bound its byte range and finished records how
	 * far it got.
	 */
	private String Table_CREATE = "create table thread_info(_id integer primary key autoincrement,"
			+ "thread_id integer,"
			+ "url text,"
			+ "name text,"
			+ "start integer,"
			+ "end integer,"
			+ "finished integer)";
	private String Table_DROP = "drop table if exists thread_info";

	// 单例模式
	public static DBHelp getInstance(Context context) {
		// Not synchronized, so the single instance assumes first use from one thread.
		if (mHelp == null) {
			mHelp = new DBHelp(context);
		}
		return mHelp;
	}

	/** 私有化的构造函数 */
	private DBHelp(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Table_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before recreating means a version bump discards all saved segment progress.
		db.execSQL(Table_DROP);
		db.execSQL(Table_CREATE);
	}

}
