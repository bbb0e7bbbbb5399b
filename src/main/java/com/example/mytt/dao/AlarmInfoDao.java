/*
 * Stores alarm records in the AlarmInfo table of an SQLite file named device.db in the app's files
 * directory. The constructor opens or reuses the shared handle and creates the table on first use.
 * After that, callers look up, insert, update and delete rows, and rows are turned into
 * AlarmInfoCache objects by one shared row mapper.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mytt.data.AlarmInfoCache;

import java.util.ArrayList;

public class AlarmInfoDao {

	/**
	 * This handle is static, so every instance shares it. A new instance reuses it while it is open
	 * and takes a reference on it; closeDb() releases that reference, so the handle closes when the
	 * last instance has closed.
	 */
	static SQLiteDatabase mDB;
	DBBaseDao mBaseDao;

	public AlarmInfoDao(Context context) {
		String path = context.getFilesDir().getAbsolutePath() + "/device.db";
		if (mDB != null && mDB.isOpen() && path.equals(mDB.getPath())) {
			mDB.acquireReference();
		} else {
			mDB = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}
		// Creates the AlarmInfo table only when it is absent, so later constructions keep the
		// existing rows.
		if (!mBaseDao.tabIsExist("AlarmInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateAlarmInfoSQL());

		}
	}

	public Boolean isAlarmExistByMac(String mac) {

		return fetchAlarmByMac(mac) != null;
	}

	public AlarmInfoCache fetchAlarmByMac(String mac) {
		// Single quotes in the MAC are doubled to keep the SQL literal intact. The DESC order puts
		// the highest AlarmInfoID first, so this returns the newest matching row, or null if none
		// match.
		String sql = "select * from AlarmInfo where AlarmMac = '" + String.valueOf(mac).replace("'", "''")
				+ "' ORDER BY AlarmInfoID DESC";
		ArrayList<AlarmInfoCache> resultList = mBaseDao.queryForListBySql(sql, mRowMapper_MessageData, null);
		if (resultList.size() > 0) {
			return resultList.get(0);
		}
		return null;
	}

	public ArrayList<AlarmInfoCache> queryAllAlarms() {
		String sql = "select * from AlarmInfo";
		return mBaseDao.queryForListBySql(sql, mRowMapper_MessageData, null);
	}

	public ArrayList<AlarmInfoCache> queryAlarmsByMac(String mac) {
		String sql = "select * from AlarmInfo where AlarmMac = '" + String.valueOf(mac).replace("'", "''")
				+ "'  ORDER BY AlarmInfoID DESC";
		return mBaseDao.queryForListBySql(sql, mRowMapper_MessageData, null);
	}

	/**
	 * Reads each column by name. The id is set after construction because the AlarmInfoCache
	 * constructor takes only the four text fields.
	 */
	private static final SQLiteTemplate.RowMapper<AlarmInfoCache> mRowMapper_MessageData = new SQLiteTemplate.RowMapper<AlarmInfoCache>() {
		@Override
		public AlarmInfoCache mapRow(Cursor cursor, int rowNum) {
			int id = cursor.getInt(cursor.getColumnIndex("AlarmInfoID"));
			String mac = cursor.getString(cursor.getColumnIndex("AlarmMac"));
			String name = cursor.getString(cursor.getColumnIndex("AlarmInfoName"));
			String time = cursor.getString(cursor.getColumnIndex("AlarmInfoTime"));
			String state = cursor.getString(cursor.getColumnIndex("AlarmInfoState"));
			AlarmInfoCache message = new AlarmInfoCache(mac, name, time, state);
			message.setId(id);
			return message;
		}
	};

	/**
	 * Returns 0 when insert throws nothing and -1 when it throws. The id column is not written
	 * here.
	 */
	public int insertSingleData(AlarmInfoCache dInfo) {
		try {
			mDB.insert("AlarmInfo", null, makeValues(dInfo));
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private ContentValues makeValues(AlarmInfoCache message) {
		ContentValues values = new ContentValues();
		values.put("AlarmMac", message.getStrMac());
		values.put("AlarmInfoName", message.getStrName());
		values.put("AlarmInfoTime", message.getStrTime());
		values.put("AlarmInfoState", message.getStrState());
		return values;
	}

	public int updateData(AlarmInfoCache message) {
		// Matches the row by its numeric AlarmInfoID and returns the number of rows updated.
		return mDB.update("AlarmInfo", makeValues(message), "AlarmInfoID = " + message.getId(), null);
	}

	public void closeDb() {
		mDB.close();
	}

	public int deleteDataByMac(String mac) {
		try {
			// The MAC is passed as a bound argument rather than spliced into the SQL. Returns the
			// count of deleted rows, or -1 if an exception is caught.
			return mDB.delete("AlarmInfo", "AlarmMac= ?", new String[] { mac });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void deleteAllData() {
		// The deleted row count is only logged and not returned.
		int result = mDB.delete("AlarmInfo", "", null);
		Log.e("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907",
				"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u951f\u65a4\u62f7" + result);
	}
}
