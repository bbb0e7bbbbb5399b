package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.example.mytt.TestSupport;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Settings screens: a logged-in user, connected to the stand-in cloud, subscribed to a fresh
 * controller (mac); open() starts a screen with that device as "device", as SetMenuActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestBase {

	protected String mac;

	@Before
	public void connectToController() {
		long n = System.nanoTime() % 100000000L;
		mac = String.format("accf23%06x", n % 0x1000000);
		TestSupport.startCloud();
		TestSupport.bindService();
		TestSupport.signUpAndLogIn(String.format("139%08d", n), "secret");
		GlinkAgent.getInstance().startTcpConnect();
		assertTrue(TestSupport.waitFor(() -> TestSupport.lastBroadcast("SOCKET_ON_CONNECTED") != null));
		TestSupport.subscribe(mac);
	}

	/** Starts the screen with the device and waits for its read to be acknowledged ("查询成功"). */
	protected <T extends Activity> T open(Class<T> screen) {
		T activity = start(screen);
		waitToast("查询成功");
		return activity;
	}

	/** Starts the screen with the device. */
	protected <T extends Activity> T start(Class<T> screen) {
		ShadowToast.reset();
		DeviceInfoCache device = new DeviceInfoCache("", "设备", mac, GlinkTcpService.NowUser);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("device", device);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Idles until the latest toast starts with text (fails after 10 s). */
	protected static void waitToast(String text) {
		assertTrue("toast " + text, TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(text)));
	}

	/** Idles until the condition holds (fails after 10 s). */
	protected static void waitUntil(BooleanSupplier condition) {
		assertTrue(TestSupport.waitFor(condition));
	}

	/** Clicks a row value (its layout onClick opens a dialog) and returns the dialog shown. */
	protected static Dialog clickForDialog(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Drags the picker as a finger would, one pixel at a time, until it shows value, then lets go. */
	protected static void userScroll(PickerView picker, String value) {
		float y = 5000;
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < 8000 && !value.equals(picker.getNowSelectValue()); i++) {
			y += i < 3000 ? -1 : 1;
			picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Clicks Config and waits for the set to be acknowledged ("设置成功"). */
	protected static void config(Activity activity) {
		ShadowToast.reset();
		activity.findViewById(R.id.tvConfig).performClick();
		waitToast("设置成功");
	}
}
