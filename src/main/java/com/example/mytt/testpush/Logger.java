/*
 * Forwards push-related debug messages to Android's debug log under a tag.
 */
package com.example.mytt.testpush;

import android.util.Log;

/**
 * 推送相关日志
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
