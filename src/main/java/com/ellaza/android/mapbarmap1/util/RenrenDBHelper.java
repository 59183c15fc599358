/*
 * Keeps favourite Renren POIs as JSON text keyed by pid in the SQLite table renren_fav. onCreate
 * builds the table from createTable. insert only returns an SQL string for the caller to execute.
 * searchRenren and isCollect each open the database, query by pid with a bound argument, and close
 * the cursor and database before returning.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RenrenDBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "renren";
	private static final String TABLE_NAME = "renren_fav";
	
	public static final String COLUMNS1 = "_pid";
	public static final String COLUMNS2 = "_json";

	public RenrenDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, losing every stored favourite, before recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public String createTable() {
		String CREATETABLE = "CREATE TABLE " + TABLE_NAME + "(" + COLUMNS1
				+ " text PRIMARY KEY," + COLUMNS2 + " text NOT NULL" + ");";
		return CREATETABLE;
	}

	// 传入表中要插入的数据
	public String insert(String _pid, String _json) {
		// Because _pid is the primary key, inserting a pid that is already stored fails with a
		// constraint error.
		String INSERT = "INSERT INTO " + TABLE_NAME + "(" + COLUMNS1 + ","
				+ COLUMNS2 + ")" + "VALUES('" + escape(_pid) + "','" + escape(_json) + "');";
		return INSERT;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		// String.valueOf turns null into the text null, so a null argument is stored as that word.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 6.查询传入pid的json值
	 * @param id
	 * @return
	 */
	public String searchRenren(String id){
		String json = null;
		String where = COLUMNS1 + " = ?";
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		
		if(cursor.getCount()>0 ) {
			 // The primary key allows at most one match; json stays null when the pid is absent.
			 while (cursor.moveToNext()) {
				 json = cursor.getString(cursor.getColumnIndex(COLUMNS2));
			 }
			 cursor.close();
			 db.close();
		} else {
				cursor.close();
				db.close();
			}
		return json;
	}
	
	/**
	 * 判断当前 id 是否收藏 
	 * @param id
	 * @return
	 */
	public Boolean isCollect(String id) {
		boolean flag = false;
		String where = COLUMNS1 + " = ?";
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		
		if(cursor.getCount()>0 ) {
			cursor.close();
			db.close();
			flag = true;
		} else {
				cursor.close();
				db.close();
			}
		
		return flag;
	}

	
}
