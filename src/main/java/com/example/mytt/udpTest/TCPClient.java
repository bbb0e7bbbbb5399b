/*
 * Wraps a non-blocking socket channel to one device: connect opens it with a timeout, switches it
 * to non-blocking mode and registers it for reads on its own selector, which getSelector hands to
 * the reader thread. Sends are synchronized, write the raw bytes fully, then report to the
 * listener with code 0 on success, 1 on failure or 2 on timeout, the frame given as a hex string.
 */
package com.example.mytt.udpTest;

import android.os.RemoteException;

import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.service.BaseServiceData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 到一台局域网设备的 TCP 通道：发送原始 6aa6 帧，接收由 SocketInputThread 经 Selector 读取
 */
public class TCPClient {

	private final String deviceID;
	private final String ip;
	private final int port;
	private SocketChannel channel;
	private Selector selector;

	public TCPClient(String deviceID, String ip, int port) {
		this.deviceID = deviceID;
		this.ip = ip;
		this.port = port;
	}

	void connect() throws IOException {
		SocketChannel c = SocketChannel.open();
		// The connect runs while the channel is still blocking, bounded by Const.SOCKET_TIMEOUT;
		// register requires non-blocking mode, so configureBlocking(false) must come before it.
		c.socket().connect(new InetSocketAddress(ip, port), Const.SOCKET_TIMEOUT);
		c.configureBlocking(false);
		Selector s = Selector.open();
		c.register(s, SelectionKey.OP_READ);
		// Fields are set only after every step succeeds, so isConnect stays false after a partial
		// failure.
		channel = c;
		selector = s;
	}

	public Selector getSelector() {
		return selector;
	}

	public boolean isConnect() {
		return channel != null && channel.isConnected();
	}

	public String getDeviceID() {
		return deviceID;
	}

	public synchronized void sendMsg(byte[] bytes, SendPipeListener listener) {
		MessageEntity entity = new MessageEntity(BaseServiceData.bytesToHexString(bytes), "", deviceID);
		try {
			if (!isConnect()) {
				throw new SocketConnectException();
			}
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			while (buffer.hasRemaining()) {
				channel.write(buffer);
			}
			report(listener, entity, 0, "");
		} catch (Exception e) {
			report(listener, entity, 1, new SocketConnectException().getMessage());
		}
	}

	void doTimeOut(MsgEntity msgEntity) {
		report(msgEntity.getListener(), new MessageEntity(BaseServiceData.bytesToHexString(msgEntity.getBytes()), "", deviceID), 2, "发送超时！");
	}

	private void report(SendPipeListener listener, MessageEntity entity, int code, String error) {
		if (listener == null) {
			return;
		}
		try {
			listener.onSendLocalPipeData(entity, code, error);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
