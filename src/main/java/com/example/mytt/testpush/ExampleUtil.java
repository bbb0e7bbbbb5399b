/*
 * Static helpers for a push test screen: a blank-string check, reading the push app key and the
 * version from the package manager, and two ways to get a device identifier.
 */
package com.example.mytt.testpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 推送测试界面用的工具方法
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// null and whitespace-only strings both count as empty, e.g. "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 取 AndroidManifest 中 meta-data JPUSH_APPKEY，没有时返回 null
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// getString also returns null when the key is absent or its value is not a String.
				return ai.metaData.getString("JPUSH_APPKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static String GetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "Unknown" here, where NetworkUtils.getVersion returns an empty string.
			return "Unknown";
		}
	}

	/**
	 * 新系统不再给出 IMEI（SecurityException），这时返回传入的默认值
	 */
	public static String getImei(Context context, String imei) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id also keeps the passed default; for example getImei(ctx, "x") returns "x"
			// when no id is available.
			String id = tm.getDeviceId();
			if (id != null) {
				imei = id;
			}
		} catch (Exception e) {
			Logger.d("ExampleUtil", "getImei: " + e.getMessage());
		}
		return imei;
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID comes from Settings.Secure and needs no runtime permission.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
