/*
 * Holds the RowMapper callback that DBBaseDao uses to turn cursor rows into objects.
 */
package com.example.mytt.dao;

import android.database.Cursor;

public class SQLiteTemplate {

	/**
	 * 把游标当前行映射成对象
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}
}
