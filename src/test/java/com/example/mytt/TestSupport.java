package com.example.mytt;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.netty.ChatClient;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the Robolectric tests: the stand-in cloud, the service binding, waiting on the main looper. */
public final class TestSupport {

	private static GlinkTcpService lastService;

	private TestSupport() {
	}

	/** Starts the stand-in cloud on 127.0.0.1 (HTTP 8082, TCP 9999, UDP 988) once per JVM. */
	public static void startCloud() {
		cloudstub.CloudServer.ensureStarted();
	}

	/**
	 * Creates a fresh GlinkTcpService and makes bindService for it connect to its binder, clears what an
	 * earlier test left in statics (GlinkAgent, BaseApplication.getInstance(), the logged-in user, the
	 * previous service's cloud connection), then does what LoginActivity.onCreate does:
	 * GlinkAgent.init(app) and addXlinkListener(app).
	 */
	public static GlinkTcpService bindService() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		if (lastService != null) {
			ReflectionHelpers.setField(lastService, "isStartConnection", false); // else it connects again
			((ChatClient) ReflectionHelpers.getField(lastService, "chatClient")).closeChannel();
		}
		ReflectionHelpers.setStaticField(BaseApplication.class, "mInstance", app);
		lastService = Robolectric.setupService(GlinkTcpService.class);
		IBinder binder = lastService.onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GlinkTcpService.class),
				new ComponentName(app, GlinkTcpService.class), binder);
		// Only now: setupService idles the main looper, where an answer an earlier test left in flight
		// may still call GlinkAgent; a fresh agent would then bind before the binding above is set up.
		ReflectionHelpers.setStaticField(GlinkAgent.class, "instance", null);
		GlinkTcpService.strLoginUser = "";
		GlinkAgent.init(app);
		GlinkAgent.getInstance().addXlinkListener(app);
		return lastService;
	}

	/** Idles the main looper until the condition holds or 10 s pass; returns whether it held. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The last broadcast the app sent with this action, or null (read from a copy: service threads add to the list). */
	public static Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	/**
	 * Through GlinkAgent, as the screens do: gets a code for the phone, registers it with the password
	 * and logs in (the service then holds the user and token). Throws AssertionError if a step fails.
	 */
	public static void signUpAndLogIn(final String phone, final String pwd) {
		final int[] code = {0};
		GlinkAgent.getInstance().getRadomNum(phone, true, new GetRadomNumListener() {
			public void onGetRadomNum(MessageEntity msg, int resultCode, String desc) {
				code[0] = resultCode;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		check(code, "code for " + phone);
		GlinkAgent.getInstance().registerUser(phone, pwd, cloudstub.CloudServer.lastCode(phone), new RegisterListener() {
			public void onRegisterUser(MessageEntity msg, int resultCode, String desc) {
				code[0] = resultCode;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		check(code, "register " + phone);
		GlinkAgent.getInstance().loginUser(phone, pwd, new LoginListener() {
			public void onLoginUser(MessageEntity msg, int resultCode, String message) {
				code[0] = resultCode;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		check(code, "login " + phone);
	}

	/** Subscribes the logged-in user to the device in the cloud, through GlinkAgent. Throws AssertionError if it fails. */
	public static void subscribe(String mac) {
		final int[] code = {0};
		GlinkAgent.getInstance().gotoSubDevice(mac, new SubDeviceListener() {
			public void onSubDevice(String subMac, int resultCode, int status) {
				code[0] = resultCode;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		check(code, "subscribe " + mac);
	}

	private static void check(int[] code, String step) {
		if (!waitFor(() -> code[0] != 0) || code[0] != 1) {
			throw new AssertionError(step + " failed: " + code[0]);
		}
		code[0] = 0;
	}
}
