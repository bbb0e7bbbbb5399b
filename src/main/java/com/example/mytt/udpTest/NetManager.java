/*
 * Process-wide singleton that treats any NetUtil network state other than 0 as connected, holding
 * only the application context so no activity is kept referenced.
 */
package com.example.mytt.udpTest;

import android.content.Context;

import com.example.mytt.NetUtil;

/**
 * 网络是否可用
 */
public class NetManager {

	private static NetManager instance;
	private final Context context;

	private NetManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetManager instance(Context context) {
		if (instance == null) {
			instance = new NetManager(context);
		}
		return instance;
	}

	public boolean isNetworkConnected() {
		return NetUtil.getNetworkState(context) != 0;
	}
}
