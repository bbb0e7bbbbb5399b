/*
 * Drives the alarm path end to end. pushAlarm imitates the push broadcast for a device, the
 * receiver stores and announces it, and the log and device list screens read what was stored.
 * Tests share the app database and the receiver's static fields, so each test sets the statics it
 * depends on. The device-list test also needs the cloud stub, the bound service and a fresh
 * logged-in user, because the list loads from them.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytt.dao.AlarmInfoDao;
import com.example.mytt.data.AlarmInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.testpush.MyReceiver;
import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AlarmLogActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the push service broadcasts for an alarm notification of a device. */
	static void pushAlarm(String mac, String text) {
		// The MAC travels inside the JSON extra, upper case here, while the tests read it back in
		// lower case.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_ALERT, text)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"mac\":\"" + mac + "\"}"));
		// Runs the queued receiver work so its effects are visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens and closes its own DAO per call, so each read sees the current table.
	 */
	private List<AlarmInfoCache> stored(String mac) {
		AlarmInfoDao dao = new AlarmInfoDao(app);
		List<AlarmInfoCache> list = dao.queryAlarmsByMac(mac);
		dao.closeDb();
		return list;
	}

	@Test
	public void pushedAlarmsAreStoredCountedAnnouncedAndTheLogShowsThemNewestFirstThenClears() {
		// The badge counter is static and survives other tests, so it is zeroed to make the count
		// of 2 below exact.
		MyReceiver.HUAWEI_BADGE_COUNT = 0;
		pushAlarm("ACCF23000B01", "水箱温度异常");
		pushAlarm("ACCF23000B01", "管道压力过高");

		// Queried in lower case though pushed in upper case; finding both rows shows the stored
		// MAC is lower-cased.
		List<AlarmInfoCache> rows = stored("accf23000b01");
		assertEquals(2, rows.size());
		// A freshly pushed alarm has state "1".
		assertEquals("1", rows.get(0).getStrState());
		assertEquals(2, MyReceiver.HUAWEI_BADGE_COUNT);
		Intent shown = TestSupport.lastBroadcast("ALARM_INFO_SHOW");
		assertEquals("accf23000b01", shown.getStringExtra("DEVICE_MAC"));
		// The broadcast carries every alarm text of the device, in push order.
		assertEquals(Arrays.asList("水箱温度异常", "管道压力过高"), shown.getStringArrayListExtra("ALARM_INFO_SHOW"));

		DeviceInfoCache device = new DeviceInfoCache("1", "热水系统", "accf23000b01", "13800000011");
		AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class,
				new Intent(app, AlarmLogActivity.class).putExtra("device", device)).setup().get();
		ListView list = log.findViewById(R.id.lvAlarm);
		assertEquals(2, list.getAdapter().getCount());
		// The log lists newest first, so item 0 is the second push.
		assertEquals("管道压力过高", ((AlarmInfoCache) list.getAdapter().getItem(0)).getStrName());
		// After the log opens, the stored row at index 1 reads "0" instead of "1", and a
		// CLEAR_ALARM_INFO broadcast names the device.
		assertEquals("0", stored("accf23000b01").get(1).getStrState());
		assertEquals("accf23000b01", TestSupport.lastBroadcast("CLEAR_ALARM_INFO").getStringExtra("DEVICE_MAC"));

		// Clear empties both the adapter and the table rows for this MAC.
		log.findViewById(R.id.tvClear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(stored("accf23000b01").isEmpty());
	}

	/** The alarm text of the device's row in the device list, or null while the row shows none. */
	private static String marker(DeviceListActivity list) {
		// Asks the adapter for a new view of row 0, so the result reflects its current data.
		ListView lv = list.findViewById(R.id.lvDevice);
		TextView error = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvError);
		return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
	}

	@Test
	public void deviceListMarksTheAlarmedDeviceUntilItsLogIsOpened() {
		// Takes the low eight digits of nanoTime, zero-padded, so a remainder of 1234567 gives
		// 13701234567 and runs seldom reuse a user.
		String phone = String.format("137%08d", System.nanoTime() % 100000000L);
		TestSupport.startCloud();
		TestSupport.bindService();
		TestSupport.signUpAndLogIn(phone, "secret");
		GlinkTcpService.NowUser = phone;
		TestSupport.subscribe("accf23000b02");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lvDevice);
		// The list loads asynchronously, so the test polls until the one subscribed device
		// appears.
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		assertNull(marker(list));

		pushAlarm("ACCF23000B02", "水箱温度异常");
		// The push alone marks the row, without reloading the list.
		assertEquals(app.getString(R.string.shebei_yichang), marker(list));

		// Opening the log for the listed device, then idling the looper, delivers its broadcasts,
		// after which the list row shows no marker.
		Robolectric.buildActivity(AlarmLogActivity.class, new Intent(app, AlarmLogActivity.class)
				.putExtra("device", (DeviceInfoCache) lv.getAdapter().getItem(0))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(marker(list));
	}

	@Test
	public void openingTheNotificationBringsTheRunningAppForwardOrStartsIt() {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// With isAppFinish false, opening the notification only broadcasts MOVE_TASK_WITH_HOME and
		// starts no activity.
		MyReceiver.isAppFinish = false;
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(TestSupport.lastBroadcast("MOVE_TASK_WITH_HOME"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With the flag set, the same broadcast launches WelcomeActivity instead.
		MyReceiver.isAppFinish = true;
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.mytt.WelcomeActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
