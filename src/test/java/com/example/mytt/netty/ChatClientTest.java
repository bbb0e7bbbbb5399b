/*
 * Starts a ChatClient against a local port with no listener and waits for the connection failure
 * to reach the listener's exceptionCaught.
 */
package com.example.mytt.netty;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.junit.Test;

public class ChatClientTest {

	@Test
	public void failedConnectReachesExceptionCaughtSoTheServiceRetries() throws Exception {
		int port;
		// Port 0 lets the system choose a free port. The socket closes when the try block ends, so
		// nothing listens on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final CountDownLatch failed = new CountDownLatch(1);
		// Only exceptionCaught does anything; the other callbacks are left empty.
		new ChatClient().start("127.0.0.1", port, new ChatClient.MessageListener() {
			public void onMessageReceived(MessageEvent e) {
			}

			public void channelConnected() {
			}

			public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			}

			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
				failed.countDown();
			}

			public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
			}
		});
		// The failure has to arrive within 10 s or the test fails.
		assertTrue(failed.await(10, TimeUnit.SECONDS));
	}
}
