/*
 * Caches JSON strings keyed by an interface code in one SQLite table whose ids autoincrement.
 * getInstance hands out one shared helper; insert adds a row, queryDishDB returns every row newest
 * first, queryHaveData reads the rows for one code, and deleteCode removes one code's rows or all
 * rows. Only cursors are closed; database connections stay open for the helper to manage.
 */
package com.garretix.gokitchen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretix.gokitchen.bean.DishData;

import java.util.ArrayList;

/**
 * 数据库链接类
 */
public class DishSqlite extends SQLiteOpenHelper {
	private static final String DB_NAME = "homecoke_new";
	private static final String table = "DISH_DATA";
	private Context context;
	private static DishSqlite dishSqlite = null;

	// 建表语句
	private String sql = "CREATE TABLE IF NOT EXISTS DISH_DATA" +
			"( ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			"CODE VARCHAR," +
			"DATA TEXT)";

	public DishSqlite(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper; later calls reuse it and
	 * ignore the context they pass.
	 */
	public static synchronized DishSqlite getInstance(Context context) {
		if (dishSqlite == null) {
			dishSqlite = new DishSqlite(context);
		}
		return dishSqlite;
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	/**
	 * The constructor passes version 1; raising it would run this empty method and leave the
	 * schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * 释放资源，数据库连接不手动关闭
	 */
	private void close(SQLiteDatabase db) {
		// Calls the two-argument form with no cursor, so nothing is closed.
		close(null, db);
	}
	/**
	 * 关闭游标，数据库连接不手动关闭
	 * @param cursor
	 * @param db
	 */
	private void close(Cursor cursor, SQLiteDatabase db) {
		// The db argument is ignored, so connections are never closed here.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * 将数据插入到sqlite
	 * @param context
	 * @param code 接口CODE
	 * @param json 拼装好的数据
	 * @return 生成的主键
	 */
	public int insert(Context context, String code, String json) {
		ContentValues cv = new ContentValues();
		cv.put("CODE", code);
		cv.put("DATA", json);
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, and the cast to int truncates ids beyond
		// int range.
		long id = db.insert(table, null, cv);
		close(db);
		return (int) id;
	}

	/**
	 * 查询数据
	 * @return
	 */
	public ArrayList<DishData> queryDishDB(){
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<DishData> list = new ArrayList<DishData>();
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("\t\tCODE, ");
			sb.append("\t\tDATA ");
			sb.append("FROM ");
			sb.append("\t\tDISH_DATA ");
			// Ordering by descending ID puts the most recently inserted rows first.
			sb.append("\t\tORDER BY ID DESC ");
			db = this.getReadableDatabase();
			c = db.rawQuery(sb.toString(), null);
			// An empty table gives an empty list, not null.
			while(c.moveToNext()){
				DishData data = new DishData();
				data.setCode(c.getString(0));
				data.setJson(c.getString(1));
				list.add(data);
			}
			return list;
		}finally{
			close(c, db);
		}
	}
	
	/**
	 * 删除表中数据
	 * @param code
	 * @return 删除成功的件数
	 */
     public synchronized int deleteCode(String code) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// A null code deletes every row; either branch returns the number of rows removed.
			if(code == null){
				return db.delete(table, null, null);
			}else {
				return db.delete(table, "CODE = ?",new String[]{code});
			}
		} finally {
			close(db);
		}
	}

     /**
      * 拿到CODE对应表中的数据
      * @param code
      * @return DishData data
      */
     public DishData queryHaveData(String code) {
         SQLiteDatabase db = null;
         Cursor c = null;
         // With no matching row the method returns this empty DishData with no fields set, never
         // null.
         DishData data = new DishData();
         try {
             StringBuffer sb = new StringBuffer();
             sb.append("SELECT ");
             sb.append("\t\tCODE, ");
             sb.append("\t\tDATA ");
             sb.append("FROM ");
             sb.append("\t\tDISH_DATA WHERE CODE = ?");
             db = this.getReadableDatabase();
            c = db.rawQuery(sb.toString(), new String[]{code});
             // If several rows share a code, each overwrites the last, so the result is whichever
             // row the cursor reads last; the query has no ORDER BY.
             while (c.moveToNext()) {
                 data.setCode(c.getString(0));
                 data.setJson(c.getString(1));
             }
             return data;
         } finally {
             close(c, db);
         }
     }
}
