/*
 * Headless activity that asks for runtime permissions on a caller's behalf and finishes with one
 * result code. The static startActivityForResult packs the permission names into an extra;
 * onCreate either asks the system or returns GRANTED at once; onRequestPermissionsResult folds the
 * per-permission answers into that code.
 */
package com.example.mytt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 权限获取页面：请求传入的权限，结果 PERMISSIONS_GRANTED / PERMISSIONS_DENIED 返回给调用者
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0; // 权限授权
	public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

	private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
	private static final String EXTRA_PERMISSIONS = "com.example.mytt.permission.extra_permission"; // 权限参数

	// 启动当前权限页面的公开接口
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// Below Android M permissions are granted at install time, so the result is GRANTED
		// without a request; the same happens when PermissionsChecker finds none missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& new PermissionsChecker(this).lacksPermissions(permissions)) {
			// The whole array is requested, including permissions that are already held.
			requestPermissions(permissions, PERMISSION_REQUEST_CODE);
		} else {
			setResult(PERMISSIONS_GRANTED);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts as GRANTED and turns DENIED if any single entry is denied; for example, results
		// {GRANTED, DENIED} give PERMISSIONS_DENIED.
		int result = PERMISSIONS_GRANTED;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
