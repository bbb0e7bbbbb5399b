/*
 * Discovers devices on the local network by sending the module type name as one UDP datagram to
 * port 988 of the Wi-Fi gateway address, then reading replies on a background thread. Each reply
 * becomes a message with what 123 carrying the sender's IP and the second comma-separated field;
 * the loop ends once no reply arrives within 800 ms.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mytt.helper.AKeyConfiguration08K;
import com.example.mytt.service.BaseServiceData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 向 Wi-Fi 网关的 UDP 988 端口发送模块类型名查找模块，每个应答以 what=123、Bundle{ip, user} 交给 handler
 */
public class FindDeviceIP {

	public void sendUdpCommand(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					// Each receive waits at most 800 ms, and the timeout exception is the only way
					// out of the loop below.
					socket.setSoTimeout(800);
					byte[] probe = BaseServiceData.DEVICE_UDP_TYPE_NAME.getBytes("UTF-8");
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(AKeyConfiguration08K.getWifiRouteIPAddress(context)), 988));
					byte[] buf = new byte[512];
					while (true) {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						socket.receive(in);
						// 应答："<ip>,<MAC>,<类型名>"
						String[] parts = new String(in.getData(), 0, in.getLength(), "UTF-8").split(",");
						Message msg = handler.obtainMessage(123);
						Bundle data = new Bundle();
						data.putString("ip", in.getAddress().getHostAddress());
						// For a reply "a,b,c" user is "b"; a reply with no comma gives an empty
						// user.
						data.putString("user", parts.length > 1 ? parts[1].trim() : "");
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 超时：本轮查找结束
				}
			}
		}).start();
	}
}
