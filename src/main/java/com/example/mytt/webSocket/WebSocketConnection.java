/*
 * Opens a TCP channel to the cloud host on a background thread, starts a WebSocketReader on it and
 * routes results back to the main thread. Both the connect thread and the reader post
 * WebSocketMessage objects to mMaster. mMaster picks a ConnectionHandler callback by the object's
 * class, so handler calls run on the main looper. Every failure kind ends as onClose with a code.
 * Construction starts connecting at once, and reconnect first stops any reader and closes any
 * channel before a new attempt.
 */
package com.example.mytt.webSocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mytt.http.ProtocolHttpUtl;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * 到云端 TCP 端口的连接：连上后启动 WebSocketReader，读到的消息在主线程交给 ConnectionHandler
 */
public class WebSocketConnection implements WebSocket {

	private final WebSocket.ConnectionHandler mHandler;
	private SocketChannel mChannel;
	private WebSocketReader mReader;

	/**
	 * Dispatches on the class of msg.obj only. Ping and Pong have no branch, so they produce no
	 * callback. ServerError passes its own status code through. ProtocolViolation, ConnectionLost
	 * and Error are reported as codes 4, 3 and 5, with the exception text or a fixed reason.
	 */
	private final Handler mMaster = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Object m = msg.obj;
			if (m instanceof WebSocketMessage.ServerHandshake) {
				mHandler.onOpen();
			} else if (m instanceof WebSocketMessage.HexTextMessage) {
				WebSocketMessage.HexTextMessage e = (WebSocketMessage.HexTextMessage) m;
				// The entity content is cast to byte[] here and to String for TextMessage, so a
				// mismatched type would throw ClassCastException on the main thread.
				mHandler.onHexTextMessage((byte[]) e.mEntity.getMsgContent(), e.mEntity.getToMacAddress());
			} else if (m instanceof WebSocketMessage.TextMessage) {
				WebSocketMessage.TextMessage e = (WebSocketMessage.TextMessage) m;
				mHandler.onTextMessage((String) e.mEntity.getMsgContent(), e.mEntity.getToMacAddress());
			} else if (m instanceof WebSocketMessage.BinaryMessage) {
				mHandler.onBinaryMessage(((WebSocketMessage.BinaryMessage) m).mPayload);
			} else if (m instanceof WebSocketMessage.Close) {
				WebSocketMessage.Close e = (WebSocketMessage.Close) m;
				mHandler.onClose(e.mCode, e.mReason);
			} else if (m instanceof WebSocketMessage.ServerError) {
				WebSocketMessage.ServerError e = (WebSocketMessage.ServerError) m;
				mHandler.onClose(e.mStatusCode, e.mStatusMessage);
			} else if (m instanceof WebSocketMessage.ProtocolViolation) {
				mHandler.onClose(4, ((WebSocketMessage.ProtocolViolation) m).mException.toString());
			} else if (m instanceof WebSocketMessage.ConnectionLost) {
				mHandler.onClose(3, "Connection lost");
			} else if (m instanceof WebSocketMessage.Error) {
				mHandler.onClose(5, ((WebSocketMessage.Error) m).mException.toString());
			}
		}
	};

	public WebSocketConnection(Context context, WebSocket.ConnectionHandler handler) {
		mHandler = handler;
		// Connecting starts here, so the handler may get onOpen or onClose shortly after
		// construction, always on the main thread.
		reconnect();
	}

	/**
	 * Returns true at once whatever happens. The outcome arrives later as onOpen, or as onClose
	 * with code 5 when opening or connecting throws.
	 */
	public boolean reconnect() {
		// Tells the previous reader to quit and closes the previous channel before the new attempt
		// starts.
		disconnect();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SocketChannel channel = SocketChannel.open();
					// Blocks the worker thread for up to 10000 ms while connecting to port 9999. A
					// timeout throws, and the catch turns it into an Error message.
					channel.socket().connect(new InetSocketAddress(ProtocolHttpUtl.CLOUD_HOST, 9999), 10000);
					// The channel is published only after connect succeeds, so isConnected stays
					// false during the attempt.
					mChannel = channel;
					mReader = new WebSocketReader(mMaster, channel, new WebSocketOptions(), "WebSocketReader");
					mReader.start();
					// Posted after the reader starts, with no data exchanged, so onOpen means only
					// that the TCP connect succeeded.
					mMaster.obtainMessage(0, new WebSocketMessage.ServerHandshake(true)).sendToTarget();
				} catch (Exception e) {
					mMaster.obtainMessage(0, new WebSocketMessage.Error(e)).sendToTarget();
				}
			}
		}).start();
		return true;
	}

	public boolean isConnected() {
		// Returns false before the first connect completes and after disconnect, because mChannel
		// is null then.
		return mChannel != null && mChannel.isConnected();
	}

	private void disconnect() {
		if (mReader != null) {
			mReader.quit();
		}
		// Close failures are swallowed so that mChannel is still reset below.
		try {
			if (mChannel != null) {
				mChannel.close();
			}
		} catch (Exception e) {
		}
		mChannel = null;
	}
}
