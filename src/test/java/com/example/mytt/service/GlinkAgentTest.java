/*
 * Robolectric tests that drive the app's cloud link end to end: GlinkAgent calls go out to a
 * locally started cloud, and results come back as LoginListener callbacks, broadcasts looked up
 * with TestSupport.lastBroadcast, notifications and toasts. Some tests bypass the cloud by
 * pointing the service's private chatClient at a ServerSocket on a free port and writing raw
 * frames, so framing and close handling can be checked byte by byte. Replies are polled with
 * TestSupport.waitFor and its result is asserted, so a reply that never comes fails the test
 * instead of leaving nulls. Each test uses its own phone number, so no number is registered twice,
 * which CloudServer.register rejects.
 */
package com.example.mytt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.example.mytt.NetworkUtils;
import com.example.mytt.TestSupport;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.IGlinkTcpFacade;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.netty.ChatClient;
import com.example.mytt.webSocket.WebSocketMessage;
import com.example.mytt.webSocket.WebSocketOptions;
import com.example.mytt.webSocket.WebSocketReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GlinkAgentTest {

	/**
	 * Bound in setUp; linkTo reaches into its private chatClient field by reflection, and the
	 * stop/start test talks to its binder.
	 */
	private GlinkTcpService service;

	@Before
	public void setUp() {
		TestSupport.startCloud();
		service = TestSupport.bindService();
	}

	private Object[] login(String phone, String pwd) {
		// Slot 0 holds the result code and slot 1 the server's message; slot 0 stays null until
		// onLoginUser runs, which is what the wait below polls for.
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
		// Asserting the wait makes a callback that never arrives fail here instead of returning a
		// null code.
		assertTrue(TestSupport.waitFor(() -> result[0] != null));
		return result;
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordGetsServerMessage() {
		// The account has to exist first; otherwise CloudServer.login answers with its
		// unknown-user failure, not the wrong-password one checked below.
		TestSupport.signUpAndLogIn("13800000001", "secret1");

		assertEquals(1, login("13800000001", "secret1")[0]);
		// Same account, wrong password: CloudServer.login compares the stored password with the
		// sent one and fails with the msg asserted below, which must reach the listener unchanged
		// together with code 2.
		Object[] wrong = login("13800000001", "nope");
		assertEquals(2, wrong[0]);
		assertEquals("密码错误", wrong[1]);
	}

	private void connect(String phone) {
		TestSupport.signUpAndLogIn(phone, "secret");
		GlinkAgent.getInstance().startTcpConnect();
		// Waiting for the connected broadcast lets callers send frames right after this returns.
		assertTrue(TestSupport.waitFor(() -> TestSupport.lastBroadcast("SOCKET_ON_CONNECTED") != null));
	}

	@Test
	public void pipeFrameReachesControllerAndItsAnswerComesBackAsWanBroadcast() {
		connect("13800000002");
		// CloudServer.deliver passes a controller's replies only to users subscribed to its MAC
		// and drops frames for unknown or offline controllers, so the subscription has to come
		// before the frame is sent.
		TestSupport.subscribe("accf23000a01");

		GDevice device = new GDevice();
		device.setMacAddress("accf23000a01");
		// The read command for block 1, turned into the hex text that MessageEntity carries.
		String frame = NetworkUtils.bytesToHexString(CreateCommandHelper.getReadCommandByType(1));
		GlinkAgent.getInstance().sendPipeData(device, new MessageEntity(frame, "000000", "accf23000a01"), null);

		// the controller acknowledges (FF) and then answers with block 01
		assertTrue(TestSupport.waitFor(() -> {
			Intent answer = TestSupport.lastBroadcast("BROADCAST_RECVPIPE_STRING_WAN");
			// Characters 6 to 8 of the hex text are the fourth byte; waiting on its value skips
			// the acknowledgement that arrives first, which a plain non-null check would accept.
			return answer != null && answer.getStringExtra("result_data").substring(6, 8).equals("01");
		}));
		// Fetched again after the wait because the lambda's local is not visible here; it is the
		// answer that matched.
		Intent answer = TestSupport.lastBroadcast("BROADCAST_RECVPIPE_STRING_WAN");
		assertEquals("accf23000a01", answer.getStringExtra("result_mac"));
		// The answer carries the controller's frame as hex, whose first two bytes are 6a a6.
		assertEquals("6aa6", answer.getStringExtra("result_data").substring(0, 4));
	}

	@Test
	public void frameChecksumCountsBytesUnsignedInTwoDigits() {
		// A lone 0x80 gives 80, so the byte is counted as 128, not as -128.
		assertEquals("80", BaseServiceData.getCheck(new byte[] {(byte) 0x80}));
		// 128 + 128 = 256, and only the low byte is kept, so the sum wraps to 00 and still has two
		// digits.
		assertEquals("00", BaseServiceData.getCheck(new byte[] {(byte) 0x80, (byte) 0x80}));
	}

	@Test
	public void messagePushedByTheCloudIsShownAsNotification() {
		connect("13800000004");
		// postMessage stores the message under this phone and announces its id on that user's TCP
		// connections; the test sees the outcome only as a notification.
		cloudstub.CloudServer.postMessage("13800000004", "水温报警", "水箱温度过高");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, so a duplicate would also fail the test.
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("水温报警", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("水箱温度过高"));
	}

	/** A status frame as the cloud sends it: code, cmd 07, length 20, 00, id type 00, MAC, 01 online, checksum. */
	private static final String STATUS_FRAME = "67696369736b79" + "07" + "0014" + "00" + "00" + "accf23000a05" + "01" + "00";

	/** Points the service's cloud link at this server socket and returns the server's end once connected. */
	private Socket linkTo(ServerSocket cloud) throws Exception {
		((ChatClient) ReflectionHelpers.getField(service, "chatClient")).start("127.0.0.1", cloud.getLocalPort(), service);
		// start aims the client at the test's port instead of the cloud; accept then blocks until
		// that connection is made and returns the server's end.
		return cloud.accept();
	}

	@Test
	public void strayByteBeforeAFrameIsSkippedAndTheFrameStillRead() throws Exception {
		// The status frame comes from this test's socket, not from the cloud, so only the
		// service's parsing is exercised.
		TestSupport.signUpAndLogIn("13800000005", "secret");
		try (ServerSocket cloud = new ServerSocket(0); Socket s = linkTo(cloud)) {
			// A lone 00 byte precedes the 20-byte frame (7 + 1 + 2 + 1 + 1 + 6 + 1 + 1 bytes,
			// matching its length field 0x0014); the reader has to skip it and still find where
			// the frame starts.
			s.getOutputStream().write(BaseServiceData.hexStringToBytes("00" + STATUS_FRAME));
			assertTrue(TestSupport.waitFor(() -> {
				Intent status = TestSupport.lastBroadcast("DEVICE_STATUS");
				// Compared in lower case, as the MAC is written in the frame.
				return status != null && "accf23000a05".equals(status.getStringExtra("DEVICE_MAC"));
			}));
		}
	}

	@Test
	public void cloudClosingTheConnectionCleanlyIsSeenAsLostAndConnectsAgain() throws Exception {
		GlinkAgent.getInstance().startTcpConnect(); // nobody logged in yet: nothing to connect to
		TestSupport.signUpAndLogIn("13800000006", "secret");
		try (ServerSocket cloud = new ServerSocket(0); Socket s = linkTo(cloud)) {
			s.getInputStream().read(); // the login frame: the service counts itself connected
			s.shutdownOutput(); // the cloud ends the connection without an error
			// IS_CONNECTION is a static flag on the service; it turning false shows that an end of
			// stream without an error was counted as a lost connection.
			assertTrue(TestSupport.waitFor(() -> !GlinkTcpService.IS_CONNECTION));
		}
		assertTrue(TestSupport.waitFor(() -> {
			// Each poll moves the main looper's clock on by three seconds, so a reconnect the
			// service schedules on the main thread with a delay gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// A fresh open broadcast is taken as proof that the service connected again.
			return TestSupport.lastBroadcast("BUNDLE_KEY_ONOPEN_DATA") != null;
		}));
	}

	@Test
	public void noticeOfAMessageTheCloudCannotFindShowsNoNotification() throws Exception {
		TestSupport.signUpAndLogIn("13800000007", "secret");
		try (ServerSocket cloud = new ServerSocket(0); Socket s = linkTo(cloud)) {
			// code, cmd 03, length 17, 00, 00, a message id never posted, checksum
			s.getOutputStream().write(BaseServiceData.hexStringToBytes("67696369736b79" + "03" + "0011" + "00" + "00" + "7fffffff" + "00"));
			// The frame is 17 bytes (7 + 1 + 2 + 1 + 1 + 4 + 1), matching length 0x0011. Posted
			// ids count up from 00000001, so 7fffffff is unknown and CloudServer.message answers
			// with a failure; the one toast is taken as the sign that this answer came back.
			assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1)); // the cloud's answer arrived
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Checked only after the toast, so the failure answer has already been handled and is
		// expected to have produced no notification.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void stoppingTheConnectionTwiceOrAfterARestartIsAccepted() throws Exception {
		// onBind's result is used directly as the facade; with no assertions the test passes as
		// long as none of the calls below throws.
		IGlinkTcpFacade facade = (IGlinkTcpFacade) service.onBind(null);
		// Stopping with nothing running and then stopping again must both be accepted without an
		// error.
		facade.stopTcpConnect();
		facade.stopTcpConnect();
		facade.startTcpConnect();
		facade.stopTcpConnect();
	}

	/** Sends the bytes through a WebSocketReader and closes; returns what the reader passes to the main thread. */
	private List<Object> readThroughWebSocketReader(String hex) throws Exception {
		// Filled by handleMessage and read by the caller's polling; a copy-on-write list lets the
		// stream in the caller run while entries are added.
		final List<Object> got = new CopyOnWriteArrayList<>();
		// Bound to the main looper, so whatever the reader sends lands in handleMessage there.
		Handler main = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
		try (ServerSocket cloud = new ServerSocket(0)) {
			// The client channel connects before accept; the pending connection waits in the
			// server's backlog until accept takes it.
			SocketChannel channel = SocketChannel.open(new InetSocketAddress("127.0.0.1", cloud.getLocalPort()));
			// Started before accept, so it reads whatever the server end writes.
			new WebSocketReader(main, channel, new WebSocketOptions(), "WebSocketReader").start();
			// Closing this socket at the end of the block ends the stream, which the
			// close-reporting test depends on.
			try (Socket s = cloud.accept()) {
				s.getOutputStream().write(BaseServiceData.hexStringToBytes(hex));
			}
		}
		// Returned at once; messages arrive later, so callers must poll the list.
		return got;
	}

	@Test
	public void webSocketReaderSkipsAStrayByteBeforeAFrame() throws Exception {
		List<Object> got = readThroughWebSocketReader("00" + STATUS_FRAME);
		assertTrue(TestSupport.waitFor(() -> got.stream().anyMatch(m -> m instanceof WebSocketMessage.HexTextMessage)));
	}

	@Test
	public void webSocketReaderReportsTheCloudClosingTheConnection() throws Exception {
		List<Object> got = readThroughWebSocketReader(STATUS_FRAME);
		// Only the status frame is sent before the server end closes; the reader is expected to
		// post a ConnectionLost after it.
		assertTrue(TestSupport.waitFor(() -> got.stream().anyMatch(m -> m instanceof WebSocketMessage.ConnectionLost)));
	}
}
