/*
 * Wraps an SQLiteDatabase with a table-existence check and a generic query that maps each cursor
 * row to an object through a RowMapper.
 */
package com.example.mytt.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据库基础操作：表是否存在、按 SQL 查询并逐行映射
 */
public class DBBaseDao {

	private final SQLiteDatabase mDB;

	public DBBaseDao(SQLiteDatabase db) {
		mDB = db;
	}

	public boolean tabIsExist(String table) {
		// Counts entries in sqlite_master of type table with that name; the name is bound as a
		// parameter, not spliced into the SQL.
		Cursor cursor = mDB.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		try {
			// No row or a count of zero gives false.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public <T> ArrayList<T> queryForListBySql(String sql, SQLiteTemplate.RowMapper<T> rowMapper, String[] args) {
		ArrayList<T> list = new ArrayList<>();
		Cursor cursor = mDB.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The mapper sees the cursor on the current row plus its zero-based position; an
				// empty result gives an empty list, and the finally block closes the cursor even
				// if mapping throws.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
