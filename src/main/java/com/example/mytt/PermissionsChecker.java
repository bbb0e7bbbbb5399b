/*
 * Reports whether any permission in a set is not held, checking against the application context.
 */
package com.example.mytt;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检测工具
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		// Keeping the application context means the checker does not hold on to the activity that
		// created it.
		mContext = context.getApplicationContext();
	}

	// 判断权限集合，缺少任一权限返回 true
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			// Returns on the first denied permission; an empty list returns false.
			if (mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
