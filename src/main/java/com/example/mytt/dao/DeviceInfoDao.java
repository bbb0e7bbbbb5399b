/*
 * Stores device records in a DeviceInfo table of a device.db file under the app's files directory,
 * using a DBBaseDao helper for queries and the SQLiteDatabase handle directly for insert, update
 * and delete. Each row read goes through the shared row mapper, which rebuilds a DeviceInfoCache,
 * and each row written comes from makeValues, so the two must agree on column names and formats.
 * Lookups, updates and deletes select rows by MAC address, alone or together with userID. An
 * instance must be constructed before any method runs, since the constructor opens the handle and
 * creates the table when it is missing.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mytt.data.DeviceInfoCache;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {
    /**
     * Built in the constructor around the shared handle; all reads go through it, while writes
     * call mDB directly.
     */
    DBBaseDao mBaseDao;
    /**
     * This is static, so every instance shares one handle. A constructor reuses it while it is open
     * and takes a reference on it; closeDb releases that reference, so the handle closes when the
     * last instance has closed.
     */
    static SQLiteDatabase mDB = null;
    /**
     * Used by every query here; it reads columns by name, so the column order of select * does not
     * matter.
     */
    private static final SQLiteTemplate.RowMapper<DeviceInfoCache> mRowMapper_MessageData = new SQLiteTemplate.RowMapper<DeviceInfoCache>() {
        @Override
        public DeviceInfoCache mapRow(Cursor cursor, int rowNum) {
            String ID = cursor.getString(cursor.getColumnIndex("ID"));
            String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
            String devicePwd = cursor.getString(cursor.getColumnIndex("devicePwd"));
            String deviceMacAddress = cursor.getString(cursor.getColumnIndex("deviceMacAddress"));
            // makeValues stores getMac(), which is lower-cased, and the lookups below lower-case
            // the MAC they are given before comparing it exactly.
            deviceMacAddress = deviceMacAddress.toLowerCase();
            String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
            String relayName1 = cursor.getString(cursor.getColumnIndex("relayName1"));
            String relayName2 = cursor.getString(cursor.getColumnIndex("relayName2"));
            String relayName3 = cursor.getString(cursor.getColumnIndex("relayName3"));
            String relayName4 = cursor.getString(cursor.getColumnIndex("relayName4"));
            String relayName5 = cursor.getString(cursor.getColumnIndex("relayName5"));
            String relayName6 = cursor.getString(cursor.getColumnIndex("relayName6"));
            String relayName7 = cursor.getString(cursor.getColumnIndex("relayName7"));
            String relayName8 = cursor.getString(cursor.getColumnIndex("relayName8"));
            String relayName9 = cursor.getString(cursor.getColumnIndex("relayName9"));
            String userID = cursor.getString(cursor.getColumnIndex("userID"));

            // deviceType was written by makeValues as the decimal text of getType(), e.g. 3
            // becomes "3", and is parsed back to an int here; text that is not an integer makes
            // parseInt throw NumberFormatException.
            return new DeviceInfoCache(ID, deviceName, devicePwd, deviceMacAddress, Integer.parseInt(deviceType),
                    relayName1, relayName2, relayName3,
                    relayName4, relayName5, relayName6,
                    relayName7, relayName8, relayName9, userID);
        }
    };

    public DeviceInfoDao(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/device.db";
        // A handle closed by the last closeDb fails isOpen, so the next instance opens a new
        // handle rather than taking a reference on a closed one.
        if (mDB != null && mDB.isOpen() && path.equals(mDB.getPath())) {
            mDB.acquireReference();
        } else {
            mDB = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        if (mDB != null) {
            mBaseDao = new DBBaseDao(mDB);
        }
        // Runs on every construction; the table is created only when tabIsExist reports it
        // missing, so an existing table keeps its rows.
        if (!mBaseDao.tabIsExist("DeviceInfo")) {
            mDB.execSQL(DBContent.DeviceInfo.getCreateSQL());
        }

    }

    /**
     * Matches on MAC alone, so a row stored for any user makes this true.
     */
    public Boolean isDeviceExistByUserID(String MACAdress) {
        return fetchDeviceByUserID(MACAdress) != null;
    }

    /**
     * True only when a row has both this MAC and this userID; insertSingleData uses this as its
     * duplicate check.
     */
    public Boolean isDeviceExistByUserID(String MACAdress, String userID) {
        return fetchDeviceByUserID(MACAdress, userID) != null;
    }

    public DeviceInfoCache fetchDeviceByUserID(String MACAdress) {
        String SQL = "select * from DeviceInfo where deviceMacAddress = ?";
        // String.valueOf turns a null MAC into "null" before lower-casing, so a null argument
        // searches for that text instead of throwing. When several rows match, the first returned
        // is taken, and the SQL sets no order.
        List<DeviceInfoCache> putList = mBaseDao.queryForListBySql(SQL, mRowMapper_MessageData,
                new String[]{String.valueOf(MACAdress).toLowerCase()});
        if (putList.size() > 0) {
            return putList.get(0);
        } else return null;
    }

    /**
     * Like the one-argument lookup, but userID must also match exactly; unlike the MAC, userID is
     * not lower-cased.
     */
    public DeviceInfoCache fetchDeviceByUserID(String MACAdress, String userID) {
        String SQL = "select * from DeviceInfo where deviceMacAddress = ? and userID = ?";
        List<DeviceInfoCache> putList = mBaseDao.queryForListBySql(SQL, mRowMapper_MessageData,
                new String[]{String.valueOf(MACAdress).toLowerCase(), String.valueOf(userID)});
        if (putList.size() > 0) {
            return putList.get(0);
        } else return null;
    }

    public ArrayList<DeviceInfoCache> queryAllDevice() {
        // Passes null selection args because the SQL has no placeholders; returns the devices of
        // every user.
        return mBaseDao.queryForListBySql("select * from DeviceInfo", mRowMapper_MessageData, null);
    }

    public ArrayList<DeviceInfoCache> queryAllDeviceByUserID(String userID) {
        String sql = "select * from DeviceInfo where userID = ?";
        return mBaseDao.queryForListBySql(sql, mRowMapper_MessageData, new String[]{String.valueOf(userID)});
    }

    /**
     * Returns -1 when the same MAC and userID pair already exists or the insert throws, and 0
     * otherwise. The stored userID comes from the cache's getStrUserID, not from the userID
     * argument, which only drives the duplicate check.
     */
    public int insertSingleData(DeviceInfoCache deviceInfoCache, String userID) {
        if (isDeviceExistByUserID(deviceInfoCache.getMac(), userID)) {
            return -1;
        } else {
            try {
                mDB.insert("DeviceInfo", null, makeValues(deviceInfoCache));
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;

            }
        }

    }

    /**
     * Builds the values shared by insert and both updates. ID is not put, so inserts leave it to
     * the table definition and updates never change it; relay names 1 to 9 go to relayName1 to
     * relayName9 in order.
     */
    private ContentValues makeValues(DeviceInfoCache deviceInfoCache) {
        ContentValues conn = new ContentValues();
        conn.put("deviceName", deviceInfoCache.getName());
        conn.put("devicePwd", deviceInfoCache.getPwd());
        conn.put("deviceMacAddress", deviceInfoCache.getMac());
        conn.put("deviceType", deviceInfoCache.getType() + "");
        conn.put("relayName1", deviceInfoCache.getStrRelay1());
        conn.put("relayName2", deviceInfoCache.getStrRelay2());
        conn.put("relayName3", deviceInfoCache.getStrRelay3());
        conn.put("relayName4", deviceInfoCache.getStrRelay4());
        conn.put("relayName5", deviceInfoCache.getStrRelay5());
        conn.put("relayName6", deviceInfoCache.getStrRelay6());
        conn.put("relayName7", deviceInfoCache.getStrRelay7());
        conn.put("relayName8", deviceInfoCache.getStrRelay8());
        conn.put("relayName9", deviceInfoCache.getStrRelay9());
        conn.put("userID", deviceInfoCache.getStrUserID());
        return conn;
    }

    /**
     * Rewrites every row with this MAC whatever its userID, setting userID to the cache's value
     * too, and returns the number of rows changed.
     */
    public int updateData(DeviceInfoCache deviceInfoCache) {
        // String.valueOf keeps a null MAC matching the literal "null" instead of failing to bind
        return mDB.update("DeviceInfo", makeValues(deviceInfoCache), "deviceMacAddress = ?",
                new String[]{String.valueOf(deviceInfoCache.getMac())});
    }

    /**
     * Limits the rewrite to rows matching both MAC and userID; when none match it returns 0 and
     * inserts nothing.
     */
    public int updateDataByUserID(DeviceInfoCache deviceInfoCache, String userID) {

        return mDB.update("DeviceInfo", makeValues(deviceInfoCache), "deviceMacAddress = ? and userID = ?",
                new String[]{String.valueOf(deviceInfoCache.getMac()), String.valueOf(userID)});
    }

    public void closeDb() {
        mDB.close();
    }

    /**
     * The MAC is bound as given, without the lower-casing the lookups apply; a null MAC or userID
     * makes the bind throw, which the catch turns into -1. Otherwise the result is the number of
     * deleted rows, 0 when none match.
     */
    public int deleteDataByUserID(DeviceInfoCache deviceInfoCache, String strUserID) {
        try {
            return (mDB.delete("DeviceInfo", "deviceMacAddress = ? and userID= ?",
                    new String[]{deviceInfoCache.getMac(), strUserID}));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    public void deleteAllData() {
        // The delete runs while the log message is being built, so it happens whatever the log
        // level, and its deleted-row count is appended to the message.
        Log.e("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u951f\u65a4\u62f7"
                + mDB.delete("DeviceInfo", "", null));
    }
}
