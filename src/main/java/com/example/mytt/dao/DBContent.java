/*
 * CREATE TABLE statements for the DeviceInfo and AlarmInfo tables, each keyed by an autoincrement
 * integer.
 */
package com.example.mytt.dao;

/**
 * 建表语句
 */
public class DBContent {

	public static class DeviceInfo {

		public static String getCreateSQL() {
			// deviceType defaults to '0' when an insert leaves it out; the other columns are TEXT
			// with no default, including nine relay name columns.
			return "CREATE TABLE DeviceInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, deviceName TEXT, devicePwd TEXT, "
					+ "deviceMacAddress TEXT, deviceType TEXT DEFAULT '0', relayName1 TEXT, relayName2 TEXT, "
					+ "relayName3 TEXT, relayName4 TEXT, relayName5 TEXT, relayName6 TEXT, relayName7 TEXT, "
					+ "relayName8 TEXT, relayName9 TEXT, userID TEXT)";
		}

		public static String getCreateAlarmInfoSQL() {
			return "CREATE TABLE AlarmInfo (AlarmInfoID INTEGER PRIMARY KEY AUTOINCREMENT, AlarmMac TEXT, "
					+ "AlarmInfoName TEXT, AlarmInfoTime TEXT, AlarmInfoState TEXT)";
		}
	}
}
