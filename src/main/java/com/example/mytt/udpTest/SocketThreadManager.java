/*
 * Keeps one TCPClient per device, keyed by lowercase MAC, in a concurrent map shared by callers
 * and worker threads. createSocket registers the client at once, connects on a new thread and, on
 * success, starts a SocketInputThread to read from it; a failed connect removes the entry again.
 */
package com.example.mytt.udpTest;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 局域网设备的 TCP 通道表（键为小写 MAC），每个通道一个接收线程
 */
public class SocketThreadManager {

	private static SocketThreadManager instance;
	public final Map<String, TCPClient> socketMap = new ConcurrentHashMap<>();
	private final Context context;

	private SocketThreadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SocketThreadManager sharedInstance(Context context) {
		if (instance == null) {
			instance = new SocketThreadManager(context);
		}
		return instance;
	}

	public TCPClient getTCPClient(String mac) {
		// Lowercasing matches the keys written by createSocket, so lookups ignore MAC case.
		return mac == null ? null : socketMap.get(mac.toLowerCase());
	}

	public void createSocket(String mac, String ip, int port) {
		final TCPClient client = new TCPClient(mac.toLowerCase(), ip, port);
		socketMap.put(client.getDeviceID(), client);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.connect();
					new SocketInputThread(context, SocketThreadManager.this, client).start();
				} catch (Exception e) {
					e.printStackTrace();
					socketMap.remove(client.getDeviceID());
				}
			}
		}).start();
	}
}
