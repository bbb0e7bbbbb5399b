package com.example.mytt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.example.mytt.NetworkUtils;
import com.example.mytt.TestSupport;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlinkAgentTest {

	@Before
	public void setUp() {
		TestSupport.startCloud();
		TestSupport.bindService();
	}

	private Object[] login(String phone, String pwd) {
		final Object[] result = new Object[2];
		GlinkAgent.getInstance().loginUser(phone, pwd, new LoginListener() {
			public void onLoginUser(MessageEntity msg, int code, String message) {
				result[0] = code;
				result[1] = message;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		assertTrue(TestSupport.waitFor(() -> result[0] != null));
		return result;
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordGetsServerMessage() {
		TestSupport.signUpAndLogIn("13800000001", "secret1");

		assertEquals(1, login("13800000001", "secret1")[0]);
		Object[] wrong = login("13800000001", "nope");
		assertEquals(2, wrong[0]);
		assertEquals("密码错误", wrong[1]);
	}

	private void connect(String phone) {
		TestSupport.signUpAndLogIn(phone, "secret");
		GlinkAgent.getInstance().startTcpConnect();
		assertTrue(TestSupport.waitFor(() -> TestSupport.lastBroadcast("SOCKET_ON_CONNECTED") != null));
	}

	@Test
	public void pipeFrameReachesControllerAndItsAnswerComesBackAsWanBroadcast() {
		connect("13800000002");
		TestSupport.subscribe("accf23000a01");

		GDevice device = new GDevice();
		device.setMacAdress("accf23000a01");
		String frame = NetworkUtils.bytesToHexString(CreateCommandHelper.getReadCommandByType(1));
		GlinkAgent.getInstance().sendPipeData(device, new MessageEntity(frame, "000000", "accf23000a01"), null);

		// the controller acknowledges (FF) and then answers with block 01
		assertTrue(TestSupport.waitFor(() -> {
			Intent answer = TestSupport.lastBroadcast("BROADCAST_RECVPIPE_STRING_WAN");
			return answer != null && answer.getStringExtra("result_data").substring(6, 8).equals("01");
		}));
		Intent answer = TestSupport.lastBroadcast("BROADCAST_RECVPIPE_STRING_WAN");
		assertEquals("accf23000a01", answer.getStringExtra("result_mac"));
		assertEquals("6aa6", answer.getStringExtra("result_data").substring(0, 4));
	}

	@Test
	public void frameChecksumCountsBytesUnsignedInTwoDigits() {
		assertEquals("80", BaseServiceData.getCheck(new byte[] {(byte) 0x80}));
		assertEquals("00", BaseServiceData.getCheck(new byte[] {(byte) 0x80, (byte) 0x80}));
	}

	@Test
	public void messagePushedByTheCloudIsShownAsNotification() {
		connect("13800000004");
		cloudstub.CloudServer.postMessage("13800000004", "水温报警", "水箱温度过高");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("水温报警", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("水箱温度过高"));
	}
}
