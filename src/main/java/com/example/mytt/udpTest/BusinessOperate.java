/*
 * Sends a byte command to the device with the given MAC on a new thread, so the caller does not
 * block. The TCPClient is looked up in SocketThreadManager's socketMap; when none is registered,
 * nothing is sent and the listener is not called.
 */
package com.example.mytt.udpTest;

import android.content.Context;

import com.example.mytt.interFace.SendPipeListener;

public class BusinessOperate {

	/**
	 * 发送sendBytes指令Socket通道
	 * @param context
	 * @param sendBytes
	 * @param listener
	 */
	public void sendCommand(final Context context,final String deviceMac, final byte[] sendBytes, final SendPipeListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (SocketThreadManager.sharedInstance(context).socketMap.get(deviceMac) != null) {
					SocketThreadManager.sharedInstance(context).socketMap.get(deviceMac).sendMsg(sendBytes, listener);
				}
			}
		}).start();
		
	}
	
}
