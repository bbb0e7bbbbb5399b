/*
 * Handles JPush broadcasts in three cases. A received notification is stored as an unread alarm
 * for the device MAC from its extras, the badge count is raised, and that device's unread alarm
 * texts are broadcast inside the app under ALARM_INFO_SHOW. Opening a notification either asks the
 * running app to come forward or launches it, depending on the static isAppFinish flag. A custom
 * message is relayed by local broadcast only while TestPushActivity reports itself in the
 * foreground.
 */
package com.example.mytt.testpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.example.mytt.Miutil;
import com.example.mytt.dao.AlarmInfoDao;
import com.example.mytt.data.AlarmInfoCache;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息接收器
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Counts alarm notifications since the process started, being a plain static field, and is
	 * sent to the launcher badge after each increment.
	 */
	public static int HUAWEI_BADGE_COUNT = 0;
	/**
	 * Read when a notification is opened: false sends MOVE_TASK_WITH_HOME to the running app, true
	 * starts the launch activity in a new task.
	 */
	public static boolean isAppFinish = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 报警通知：通知内容是报警信息，附加字段 {"mac":"设备MAC"}
			String alarm = bundle.getString(JPushInterface.EXTRA_ALERT);
			String mac = null;
			try {
				// Missing or malformed extras JSON lands in the catch and leaves mac null, so the
				// alarm is dropped; optString with a null fallback also gives null when the key is
				// absent.
				mac = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).optString("mac", null);
			} catch (Exception e) {
				Logger.d("MyReceiver", "报警附加字段无效：" + e.getMessage());
			}
			if (mac == null || alarm == null) {
				return;
			}
			// 数据库按MAC原样查找，界面传入的MAC是小写
			mac = mac.toLowerCase();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			AlarmInfoDao dao = new AlarmInfoDao(context);
			// Inserting before the query puts the new alarm, stored with state "1", into the list
			// sent to the screen.
			dao.insertSingleData(new AlarmInfoCache(mac, alarm, time, "1"));
			// 该设备未读的报警，查询结果新的在前，这里倒过来让最新的在最后
			ArrayList<String> allShowAlarm = new ArrayList<>();
			for (AlarmInfoCache info : dao.queryAlarmsByMac(mac)) {
				if (info.getStrState().equals("1")) {
					// Adding at index 0 reverses the query order, so results [c, b, a] become [a,
					// b, c].
					allShowAlarm.add(0, info.getStrName());
				}
			}
			dao.closeDb();
			HUAWEI_BADGE_COUNT++;
			Miutil.setHuaWeiBadge(context, HUAWEI_BADGE_COUNT);
			// setPackage limits delivery to this app's own receivers.
			context.sendBroadcast(new Intent("ALARM_INFO_SHOW").setPackage(context.getPackageName())
					.putExtra("DEVICE_MAC", mac).putStringArrayListExtra("ALARM_INFO_SHOW", allShowAlarm));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开通知：程序在运行就把它调到前台，否则启动程序
			if (!isAppFinish) {
				context.sendBroadcast(new Intent("MOVE_TASK_WITH_HOME").setPackage(context.getPackageName()));
			} else {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息：推送测试界面在前台时转给它显示
			if (TestPushActivity.isForeground) {
				Intent msgIntent = new Intent(TestPushActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(TestPushActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				msgIntent.putExtra(TestPushActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
				// LocalBroadcastManager keeps the message inside this process.
				LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
			}
		}
	}

	/**
	 * Returns false only when this app's process is found with foreground importance; a null
	 * process list or no matching entry counts as background.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
