/*
 * Exercises the device list screen against a local cloud stub and the bound TCP service. It covers
 * loading and refreshing rows, taps, LAN search and LAN links, manual and scanned adds, long-press
 * actions, account menus, exit and push setup, and retries when the cloud is unreachable. Each
 * test logs in its own phone number, so rows and stored devices belong to that user. Helpers find
 * rows by MAC, read the state text a row would render and drive menus through the latest dialog.
 * They poll with TestSupport.waitFor, because cloud replies arrive on other threads, and idle or
 * advance the main looper so posted and delayed work runs.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baozi.Zxing.camera.CaptureActivity;
import com.baozi.Zxing.camera.ShareDeviceActivity;
import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.testpush.MyReceiver;
import com.example.mytt.udpTest.SocketThreadManager;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.ProxySelector;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String phone;

	@Before
	public void setUp() {
		// Runs before every test, so each test can reach the cloud stub and the service.
		TestSupport.startCloud();
		TestSupport.bindService();
	}

	/** Signs a new user up and in, as LoginActivity leaves it. */
	private void logIn(String user) {
		// Kept for stored(), which looks devices up under this user.
		phone = user;
		TestSupport.signUpAndLogIn(user, "pw" + user);
		// Sets the static user and password the screen reads, as a real login does.
		GlinkTcpService.NowUser = user;
		GlinkTcpService.NowPwd = "pw" + user;
	}

	/** Opens the device list and waits for it to show this many rows. */
	private static DeviceListActivity open(int rows) {
		// setup() creates, starts and resumes the screen, which begins loading. The assertion
		// fails if the row count never equals rows, including 0 once the adapter is set but empty.
		DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == rows));
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvDevice);
	}

	/**
	 * Matches MACs ignoring case, because tests mix cases. Returns -1 while the adapter is unset
	 * or the MAC is absent.
	 */
	private static int position(Activity a, String mac) {
		ListAdapter adapter = list(a).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (((DeviceInfoCache) adapter.getItem(i)).getMac().equalsIgnoreCase(mac)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(Activity a, String mac) {
		// Renders a fresh row view from the adapter; callers must first make sure the MAC is
		// listed.
		return list(a).getAdapter().getView(position(a, mac), null, list(a));
	}

	/** The state text the device's row shows, or null when the row is missing or shows its spinner. */
	private static String state(Activity a, String mac) {
		// A missing row yields null, so waitFor keeps polling instead of failing.
		if (position(a, mac) < 0) {
			return null;
		}
		TextView action = (TextView) row(a, mac).findViewById(R.id.tvAction);
		return action.getVisibility() == View.VISIBLE ? action.getText().toString() : null;
	}

	private boolean shows(Activity a, String mac, int text) {
		return TestSupport.waitFor(() -> app.getString(text).equals(state(a, mac)));
	}

	private static void tap(Activity a, String mac) {
		list(a).performItemClick(row(a, mac), position(a, mac), position(a, mac));
	}

	private static void longPress(Activity a, String mac, int item) {
		// Calls the long-click listener directly, then picks the entry at index item in the menu
		// dialog it opened.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), row(a, mac), position(a, mac), position(a, mac));
		chooseFromMenu(item);
	}

	private static void menu(Activity a, int item) {
		a.findViewById(R.id.tvMenu).performClick();
		chooseFromMenu(item);
	}

	private static void chooseFromMenu(int item) {
		// Menu entries are the children of llMenu in the newest dialog, counted from 0. Idling
		// lets the work posted by the click run.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llMenu);
		items.getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typeAndConfirm(String text) {
		// Fills and confirms the SetValueAreaAddWindow layout of the newest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edSetValue)).setText(text);
		d.findViewById(R.id.tvSetValueConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmHint() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tvHintConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void later(int seconds) {
		// Advances the main looper clock, running delayed messages due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private boolean toasted(int text) {
		return TestSupport.waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	private DeviceInfoCache stored(String mac) {
		DeviceInfoDao dao = new DeviceInfoDao(app);
		// Returns null when this user has no such device stored; the DAO is closed after each
		// lookup.
		DeviceInfoCache device = dao.isDeviceExistByUserID(mac, phone) ? dao.fetchDeviceByUserID(mac, phone) : null;
		dao.closeDb();
		return device;
	}

	private static void unsubscribeInCloud(String mac) {
		// The callback writes into a one-element array that the polling lambda reads. It starts at
		// 0, and the test waits until the status is 1.
		final int[] code = {0};
		GlinkAgent.getInstance().unBindDevice(mac, new UnBindDeviceListener() {
			public void onUnBindDevice(String sMac, int status) {
				code[0] = status;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		assertTrue(TestSupport.waitFor(() -> code[0] == 1));
	}

	private static boolean loadingShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listShowsEachCloudDeviceWithItsStateAndRefreshLoadsAgain() {
		logIn("13900000101");
		TestSupport.subscribe("accf2300a101");
		TestSupport.subscribe("accf2300a102");
		// Marks the second device offline in the cloud stub before the list loads.
		cloudstub.CloudServer.setOnline("accf2300a102", false);

		DeviceListActivity a = open(2);
		assertEquals(app.getString(R.string.device_online), state(a, "accf2300a101"));
		assertEquals(app.getString(R.string.device_offline), state(a, "accf2300a102"));
		// Once loading ends, no spinner stays open and the device is saved for this user.
		assertFalse(loadingShown());
		assertTrue(stored("accf2300a101") != null);

		TestSupport.subscribe("accf2300a103");
		// Refresh reloads from the cloud, so a device subscribed after opening appears online.
		a.findViewById(R.id.tvRefresh).performClick();
		assertTrue(shows(a, "accf2300a103", R.string.device_online));
	}

	@Test
	public void tapOnOnlineDeviceReadsTypeAndPasswordAndOpensControlScreen() {
		logIn("13900000102");
		TestSupport.subscribe("accf2300a201");
		DeviceListActivity a = open(1);
		// The piped frame follows the layout shown in BaseApplicationTest: 6aa6, length 03,
		// payload 12 02, checksum 03+12+02 = 0x17.
		GDevice device = new GDevice();
		device.setMacAddress("accf2300a201");
		// 0x12 frame with type 2: the controller then reports type 2
		GlinkAgent.getInstance().sendPipeData(device, new MessageEntity("6aa603120217", "000000", "accf2300a201"), null);

		tap(a, "accf2300a201");
		// Opening the control screen waits on cloud round trips for type and password, so the test
		// polls.
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MainControlActivity.class.getName(), started.getComponent().getClassName());
		DeviceInfoCache opened = (DeviceInfoCache) started.getSerializableExtra("device");
		assertEquals("accf2300a201", opened.getMac());
		assertEquals(2, opened.getType());
		assertEquals(2, stored("accf2300a201").getType());
		// The password handed to the control screen equals the stored one and is not empty.
		assertEquals(opened.getPwd(), stored("accf2300a201").getPwd());
		assertFalse(opened.getPwd().isEmpty());
	}

	@Test
	public void tapOnOfflineDeviceQueriesStateAndTapOnUnsubscribedOneSubscribesIt() {
		logIn("13900000103");
		TestSupport.subscribe("accf2300a301");
		DeviceListActivity a = open(1);
		// the cloud forgets the subscription, then the connection drops: the row goes offline
		unsubscribeInCloud("accf2300a301");
		// Together with the cloud-side unsubscribe above, this broadcast sends the row offline, so
		// later taps take the unsubscribed path.
		app.sendBroadcast(new Intent("SOCKET_ON_COLSED"));
		assertTrue(shows(a, "accf2300a301", R.string.device_offline));

		// The first tap on the offline row shows shebei_weiding; the second tap subscribes the
		// device again and the row turns online.
		tap(a, "accf2300a301");
		assertTrue(shows(a, "accf2300a301", R.string.shebei_weiding));
		tap(a, "accf2300a301");
		assertTrue(shows(a, "accf2300a301", R.string.device_online));
	}

	@Test
	public void lanSearchListsStoresAndSubscribesFoundModule() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		// The cloud stub answers the LAN search with this module MAC.
		cloudstub.CloudServer.setModuleMac("ACCF2300A401");
		try {
			logIn("13900000104");
			DeviceListActivity a = open(0);

			// Menu entry 0 starts the LAN search; the found module is listed and stored.
			menu(a, 0);
			assertTrue(TestSupport.waitFor(() -> position(a, "accf2300a401") >= 0));
			assertTrue(stored("accf2300a401") != null);
			// Five seconds of looper time let delayed work run before the row is expected online.
			later(5);
			assertTrue(shows(a, "accf2300a401", R.string.device_online));
			assertFalse(loadingShown());
		} finally {
			// Restores the module MAC that other tests expect, even when an assertion fails.
			cloudstub.CloudServer.setModuleMac("ACCF23000001"); // the stand-in's own module
		}
	}

	@Test
	public void lanLinkClosedByTheDeviceIsDroppedWithoutEmptyReads() throws Exception {
		SocketThreadManager lan = SocketThreadManager.sharedInstance(app);
		// Port 0 takes a free port. Accepting and closing at once ends the link right after it
		// opens.
		try (ServerSocket device = new ServerSocket(0)) {
			lan.createSocket("ACCF2300A499", "127.0.0.1", device.getLocalPort());
			device.accept().close(); // the module ends the connection
		}
		// The client is created under an upper-case MAC but looked up in lower case, and it must
		// disappear once the peer closes.
		assertTrue(TestSupport.waitFor(() -> lan.getTCPClient("accf2300a499") == null));
		// The closed link must produce no receive broadcast.
		assertNull(TestSupport.lastBroadcast("BUNDLE_KEY_RECEIVER_DATA_LAN"));
	}

	@Test
	public void manualAddRefusesEmptyAndListedMacAndAddsNewOne() {
		logIn("13900000105");
		TestSupport.subscribe("accf2300a501");
		DeviceListActivity a = open(1);

		// Menu entry 3 opens the manual-add input dialog.
		menu(a, 3);
		typeAndConfirm("");
		assertTrue(toasted(R.string.name_not_null));
		menu(a, 3);
		// An upper-case MAC matches the listed lower-case one, so it is refused and the row count
		// stays 1.
		typeAndConfirm("ACCF2300A501");
		assertTrue(toasted(R.string.device_haved));
		assertEquals(1, list(a).getAdapter().getCount());

		menu(a, 3);
		// A new MAC is stored and subscribed, so its row turns online.
		typeAndConfirm("accf2300a502");
		assertTrue(stored("accf2300a502") != null);
		assertTrue(shows(a, "accf2300a502", R.string.device_online));
	}

	/** Runs the scanner stand-in on the intent the list started, with the text the camera reads. */
	private static void scan(DeviceListActivity a, Intent scanIntent, String text) {
		// Builds CaptureActivity from the intent the list started, types the decoded text,
		// confirms, then hands the result code and data back to the list.
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		((EditText) capture.findViewById(R.id.edCaptureResult)).setText(text);
		capture.findViewById(R.id.tvCaptureOk).performClick();
		shadowOf(a).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scanAsksForPermissionsThenRefusesForeignCodeAndAddsDevice() {
		logIn("13900000106");
		DeviceListActivity a = open(0);
		menu(a, 2);
		// Without granted permissions, entry 2 first starts PermissionsActivity; reporting
		// PERMISSIONS_GRANTED then launches the scanner.
		Intent permissions = shadowOf(a).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), permissions.getComponent().getClassName());
		shadowOf(a).receiveResult(permissions, PermissionsActivity.PERMISSIONS_GRANTED, null);
		Intent scanIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());

		// A URL-shaped code is refused with the liebiao_youxiaoer toast and adds no row.
		scan(a, scanIntent, "http://example.invalid/accf2300a601");
		assertTrue(toasted(R.string.liebiao_youxiaoer));
		assertEquals(0, list(a).getAdapter().getCount());

		// With permissions granted up front, entry 2 goes straight to the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceListActivity.PERMISSIONS);
		menu(a, 2);
		scanIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
		// Text of the form MAC&RiCheng is accepted, and the device is stored and comes online.
		scan(a, scanIntent, "accf2300a601&RiCheng");
		assertTrue(stored("accf2300a601") != null);
		assertTrue(shows(a, "accf2300a601", R.string.device_online));
	}

	@Test
	public void longPressRenamesSharesAndDeletesDevice() {
		logIn("13900000107");
		TestSupport.subscribe("accf2300a701");
		DeviceListActivity a = open(1);

		// Long-press entry 0 renames the device, and the new name shows in the row and in the
		// database.
		longPress(a, "accf2300a701", 0);
		typeAndConfirm("锅炉房");
		assertTrue(toasted(R.string.xiugai_chenggong));
		assertEquals("锅炉房", ((TextView) row(a, "accf2300a701").findViewById(R.id.tvDeviceName)).getText().toString());
		assertEquals("锅炉房", stored("accf2300a701").getName());

		// Entry 1 starts ShareDeviceActivity with the already renamed device under the DEVICE
		// extra.
		longPress(a, "accf2300a701", 1);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDeviceActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("锅炉房", ((DeviceInfoCache) share.getSerializableExtra("DEVICE")).getName());
		assertTrue(((DeviceInfoCache) share.getSerializableExtra("DEVICE")).getMac().equalsIgnoreCase("accf2300a701"));

		// Entry 2 deletes after the hint dialog is confirmed, removing the row and the stored
		// device.
		longPress(a, "accf2300a701", 2);
		confirmHint();
		assertTrue(TestSupport.waitFor(() -> position(a, "accf2300a701") < 0));
		assertNull(stored("accf2300a701"));
		// A refresh still lists nothing, so the delete reached the cloud as well.
		a.findViewById(R.id.tvRefresh).performClick();
		assertTrue(TestSupport.waitFor(() -> !loadingShown()));
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void switchAccountAndDeregisterGoBackToLogin() {
		logIn("13900000108");
		DeviceListActivity a = open(0);
		// Entry 5 switches account. LoginActivity receives the current user and an explicit
		// isAutoLogin false, and the list finishes.
		menu(a, 5);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13900000108", login.getStringExtra("glinkTcpUser"));
		assertFalse(login.getBooleanExtra("isAutoLogin", true));
		assertTrue(a.isFinishing());

		// Saved credentials give the deregister path a user to clear.
		app.getSharedPreferences("SharedPreferencesTest", Context.MODE_PRIVATE).edit()
				.putString("SharedPreferencesUser", "13900000108").putString("SharedPreferencesPwd", "x").commit();
		DeviceListActivity b = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// Entry 6 deregisters after confirmation; one second of looper time lets the delayed
		// result run.
		menu(b, 6);
		confirmHint();
		later(1);
		assertEquals(app.getString(R.string.zhuxiao_chenggong), ShadowToast.getTextOfLatestToast());
		// Deregistering blanks the saved user to "", and the login screen receives an empty user.
		assertEquals("", app.getSharedPreferences("SharedPreferencesTest", Context.MODE_PRIVATE)
				.getString("SharedPreferencesUser", null));
		login = shadowOf(b).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("", login.getStringExtra("glinkTcpUser"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		logIn("13900000109");
		DeviceListActivity a = open(0);
		// The first back press is declined through tvExitNegative, so the screen stays; the second
		// is confirmed.
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvExitNegative).performClick();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exit_app),
				((TextView) exit.findViewById(R.id.tvExitMessage)).getText().toString());
		exit.findViewById(R.id.tvExitPositive).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void startSetsPushAliasToLoggedInUserAndResumesStoppedPush() {
		// Push is stopped and isAppFinish is set beforehand, so the assertions show that starting
		// the list resumes push, sets the alias to the user and clears the flag.
		JPushInterface.stopPush(app);
		MyReceiver.isAppFinish = true;
		logIn("13900000110");
		open(0);
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("13900000110", JPushInterface.getAlias(app));
		assertFalse(MyReceiver.isAppFinish);
	}

	@Test
	public void unreachableCloudListRetriesThenClosesSpinnerWithToast() {
		logIn("13900000111");
		// The default selector is saved and restored in finally, because setDefault affects the
		// whole JVM.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			// HTTP goes through a proxy on a closed port: every list request fails to connect
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			Robolectric.buildActivity(DeviceListActivity.class).setup();
			// The spinner opens as soon as the screen starts loading.
			assertTrue(loadingShown());
			// three retries 2 s apart, then the toast, and the spinner closes
			assertTrue(TestSupport.waitFor(() -> {
				// Each poll advances the looper one second, so the 2 s retry delays elapse while
				// the test waits for the liebiao_shibai toast.
				later(1);
				return app.getString(R.string.liebiao_shibai).equals(ShadowToast.getTextOfLatestToast());
			}));
			// After the final failure the spinner is closed.
			assertFalse(loadingShown());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}
}
