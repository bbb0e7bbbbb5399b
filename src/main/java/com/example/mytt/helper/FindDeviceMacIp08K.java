/*
 * Runs one discovery round on a background thread: a single UDP query is sent to the gateway
 * address, then replies are read until one second passes with none. Each valid reply is posted to
 * the caller's handler, and the socket is closed when the timeout or any I/O error ends the loop.
 */
package com.example.mytt.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.mytt.service.BaseServiceData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 局域网查找 HLK-RM08K 模块：向 Wi-Fi 网关的 988 端口发送模块类型名，
 * 每收到一条 "ip,MAC,类型名" 应答就向 handler 发送 -123654，obj 为 Bundle{DEVIEC_MAC(小写), DEVIEC_IP}
 */
public class FindDeviceMacIp08K {
    public static final int FIND_DEVICE = -123654;

    public void startFindCommand(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket udpSocket = null;
                try {
                    // Bound to an ephemeral local port; replies come back to that same port.
                    udpSocket = new DatagramSocket();
                    byte[] data = BaseServiceData.DEVICE_UDP_TYPE_NAME.getBytes("US-ASCII");
                    InetAddress routeAddr = InetAddress.getByName(AKeyConfiguration08K.getWifiRouteIPAddress(context));
                    udpSocket.send(new DatagramPacket(data, data.length, routeAddr, 988));
                    // Set after the send, so each receive waits at most one second and the search
                    // ends one second after the last reply.
                    udpSocket.setSoTimeout(1000);
                    while (true) {
                        byte[] buf = new byte[256];
                        DatagramPacket dp = new DatagramPacket(buf, buf.length);
                        udpSocket.receive(dp); // 超时后抛出异常结束本次查找
                        // Only the received length is decoded, and trim drops surrounding
                        // whitespace such as a trailing newline.
                        String msg = new String(dp.getData(), dp.getOffset(), dp.getLength(), "US-ASCII").trim();
                        Log.e("FindDeviceMacIp08K", "返回数据：" + msg);
                        String[] items = msg.split(",");
                        // For example, "ip,AABBCCDDEEFF,<type name>" splits into three parts and
                        // is accepted; a reply with another field count or a different third field
                        // is skipped.
                        if (items.length != 3 || !items[2].equals(BaseServiceData.DEVICE_UDP_TYPE_NAME)) {
                            continue;
                        }
                        Bundle bundle = new Bundle();
                        // The MAC is lowercased so callers see one case whatever the module sends;
                        // the key names must match exactly as spelled.
                        bundle.putString("DEVIEC_MAC", items[1].toLowerCase());
                        bundle.putString("DEVIEC_IP", items[0]);
                        Message message = new Message();
                        message.what = FIND_DEVICE;
                        message.obj = bundle;
                        // Sent from this worker thread; the handler delivers it on its own looper
                        // thread.
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // A receive timeout throws SocketTimeoutException, an IOException, so the
                    // normal end of every search comes through here.
                    Log.e("FindDeviceMacIp08K", "查找结束：" + e.getMessage());
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        }).start();
    }
}
