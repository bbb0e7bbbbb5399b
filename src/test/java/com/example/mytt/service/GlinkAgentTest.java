package com.example.mytt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.example.mytt.TestSupport;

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

	private void connect(String phone) {
		TestSupport.signUpAndLogIn(phone, "secret");
		GlinkAgent.getInstance().startTcpConnect();
		assertTrue(TestSupport.waitFor(() -> TestSupport.lastBroadcast("SOCKET_ON_CONNECTED") != null));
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
