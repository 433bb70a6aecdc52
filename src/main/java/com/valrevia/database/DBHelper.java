/*
 * Wraps an SQLiteOpenHelper for the database file "SecureMessage.db" and exposes table-level reads
 * and writes built from raw SQL strings or ContentValues. Each operation first calls open(), which
 * closes the helper and fetches a writable database again into db. Table creation and upgrade are
 * handled by the nested DatabaseHelper, which takes its CREATE statements from DBSqlBuilder.
 * Cursors returned here stay open for the caller to close.
 */
package com.valrevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrevia.vericard.util.Log;

public class DBHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade, which drops and rebuilds every
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SecureMessage.db";

	/**
	 * Assigned by open(), which every operation calls before use, so it is null until the first
	 * operation.
	 */
	private SQLiteDatabase db;
	private final Context mContext;
	private DatabaseHelper mDatabaseHelper;

	/**
	 * 构造函数
	 *
	 * @param ctx
	 *            Context
	 */
	public DBHelper(Context ctx) {
		this.mContext = ctx;
		mDatabaseHelper = new DatabaseHelper(mContext);
	}

	/**
	 * 打开数据库
	 *
	 * @return DBHelper
	 * @throws SQLException
	 */
	public DBHelper open() throws SQLException {
		// Closing the helper first releases the database handle from an earlier call before a
		// writable one is requested again.
		close();
		db = mDatabaseHelper.getWritableDatabase();
		return this;
	}

	// 关闭数据库
	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * 删除数据库的一行
	 *
	 * @param table
	 *            表名
	 * @return ture 成功 fasle 失败
	 */
	public boolean deleteRow(String table, long rowIndex) {
		open();
		// Builds a clause such as "_id =5"; true only when at least one row was deleted.
		return db.delete(table, "_id" + " =" + rowIndex, null) > 0;
	}

	public boolean deleteRow(String table, String where) {
		open();
		// Unlike getCursor, where is passed without the "where" keyword; a null clause deletes
		// every row.
		return db.delete(table, where, null) > 0;
	}

	/**
	 * 删除表
	 *
	 * @param table
	 *            表名
	 */
	public void deleteTable(String table) {
		open();
		// Dropping removes the rows along with the table; the matching builder below recreates it
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + table);
		// Only the three known table names are recreated; any other name stays dropped.
		if (table.equals(DBSqlBuilder.SERVER_KEY_TABLE)){
			db.execSQL(DBSqlBuilder.BuilderServerKeyTable());
		}
		if (table.equals(DBSqlBuilder.PERSONAL_INFO_TABLE)){
			db.execSQL(DBSqlBuilder.BuilderPersonalInfoTable());
		}
		if (table.equals(DBSqlBuilder.CONTACT_INFO_TABLE)){
			db.execSQL(DBSqlBuilder.BuilderContactTable());
		}
	}

	/**
	 * 清楚表数据
	 *
	 * @param table
	 *            表名
	 */
	public void clearTable(String table) {
		open();
		// Unlike deleteTable, this empties the rows but keeps the table definition.
		db.execSQL("DELETE FROM " + table);
	}

	/**
	 * 根据条件查询
	 *
	 * @param tbName 表名
	 * @param where 条件
	 * @return Cursor
	 */
	public Cursor getCursor(String tbName, String where) {
		open();
		// where is appended as given, so it must start with "where", or be empty to select all
		// rows.
		return db.rawQuery("select * from " + tbName + " " + where, null);
	}



	/**
	 * 查询
	 *
	 * @param tbName
	 *            表名
	 * @param colName
	 *            列名
	 * @param whereValue
	 *            值
	 */
	public Cursor getCursor(String tbName, String colName, String whereValue)
			throws SQLException {
		Cursor mCursor;
		open();
		// The value is escaped and quoted, so "abc" gives the clause colName ='abc'.
		mCursor = db.rawQuery("select * from " + tbName + " where " + colName
				+ " =" + DatabaseUtils.sqlEscapeString(String.valueOf(whereValue)), null);
		return mCursor;
	}

	/**
	 * 增加记录
	 */
	public boolean insertValues(String table, ContentValues initialValues) {
		open();
		return db.insert(table, null, initialValues) > 0;
	}

	/**
	 * 更新
	 *
	 * @param table
	 *            表名
	 * @param contentValues
	 *            更新的ContentValues
	 * @param where
	 *            条件
	 */
	public boolean updateValues(String table, ContentValues contentValues,
			String where) {
		open();
		return db.update(table, contentValues, where, null) > 0;
	}

	/**
	 * 更新字段值
	 *
	 * @param table
	 *            表名
	 * @param colToUpdata
	 *            更新字段
	 * @param valueToChange
	 *            更新字段的值
	 * @param colName
	 *            条件列名
	 * @param whereValue
	 *            条件值
	 */
	public boolean updateColumeValue(String table, String colToUpdata,
			String valueToChange, String colName, String whereValue) {
		ContentValues cv = new ContentValues();
		cv.put(colToUpdata, valueToChange);
		open();
		// Only colToUpdata is written, and only on rows where colName equals the escaped
		// whereValue; true when at least one row changed.
		return db.update(table, cv, colName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(whereValue)), null) > 0;
	}

	/**
	 * @param tbName
	 *            表名
	 * @param groupby
	 *            分组
	 * @param where
	 *            条件
	 */
	public Cursor getCursorGroupBy(String tbName, String groupby, String where)
			throws SQLException {
		Cursor mCursor = null;
		open();
		// groupby is used as the select column list, and where is appended as in getCursor.
		mCursor = db.rawQuery("select " + groupby + " from " + tbName + " "
				+ where, null);
		return mCursor;
	}

	/**
	 * @param tbName
	 *            表名
	 * @param colName
	 *            列名
	 * @param top  获取的条数
	 * @return Cursor
	 */
	public Cursor getTopN(String tbName, String colName, int top)
			throws SQLException {
		Cursor mCursor;
		open();
		// Sorts descending, so top 5 with colName "_id" returns the five highest ids.
		mCursor = db.rawQuery("select * from " + tbName + " order by "
				+ colName + " desc limit " + top, null);
		return mCursor;

	}

	/**
	 * 插入事务
	 *
	 * @param table
	 *            表名
	 */
	public void InsertValuesWithTrans(String table, ContentValues initialValues) {
		open();
		// The single insert is committed at endTransaction because setTransactionSuccessful is
		// called first; its row id is discarded.
		db.beginTransaction();
		db.insert(table, null, initialValues);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public Cursor getCursorBySql(String selectSql) {
		open();
		return db.rawQuery(selectSql, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String TAG = "DatabaseHelper";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, building all three tables.
			db.execSQL(DBSqlBuilder.BuilderServerKeyTable());
			db.execSQL(DBSqlBuilder.BuilderPersonalInfoTable());
			db.execSQL(DBSqlBuilder.BuilderContactTable());
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");

			// Every table is dropped before onCreate rebuilds them, so an upgrade discards all
			// stored data.
			db.execSQL("DROP TABLE IF EXISTS " + DBSqlBuilder.SERVER_KEY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DBSqlBuilder.PERSONAL_INFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DBSqlBuilder.CONTACT_INFO_TABLE);
			onCreate(db);
		}
	}
}
