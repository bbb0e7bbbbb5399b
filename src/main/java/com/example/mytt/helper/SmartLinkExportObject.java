/*
 * Runs the credential broadcast by scheduling a Runnable on the caller's Handler once a second;
 * each tick starts a short thread that sends the packet over a shared, lazily created UDP socket.
 * connectWithSSID resets state and starts the cycle, closeConnection removes pending ticks and
 * closes the socket, and after SEND_TIMES sends the cycle ends itself.
 */
package com.example.mytt.helper;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 一键配网：每秒向 Wi-Fi 网关的 UDP 988 端口发一次 "HLK-SMARTLINK\n<ssid>\n<password>"，
 * 模块的应答由 UdpServer 收听；发满 SEND_TIMES 次仍未 closeConnection 时给 handler 发 -654123（配置结束）。
 */
public class SmartLinkExportObject {
    private static final int PORT = 988;
    private static final int SEND_TIMES = 60;

    private Context context;
    private Handler handler;
    private DatagramSocket udpSocket;
    private byte[] sendData;
    private String routerIP;
    /**
     * Packets sent in the current run; reset to 0 by connectWithSSID.
     */
    private int sendCount = 0;

    //每秒发送一次配网数据
    Runnable runnableTimeSend = new Runnable() {
        @Override
        public void run() {
            // With SEND_TIMES 60, ticks 1 to 60 each send once and tick 61 stops and reports, so a
            // run lasts about 60 seconds.
            if (sendCount == SEND_TIMES) {
                closeConnection();
                handler.sendEmptyMessage(-654123);
            } else {
                sendCount++;
                sendData();
                // The tick reschedules itself; the chain stops only through the branch above or
                // removeCallbacks.
                handler.postDelayed(runnableTimeSend, 1000);
            }
        }
    };

    public SmartLinkExportObject(Context _context) {
        context = _context;
    }

    public void connectWithSSID(String ssid, String pwd, Handler _handler) {
        // Runs before handler is replaced on the next line, so pending ticks on the previous
        // handler are the ones removed.
        closeConnection();
        handler = _handler;
        routerIP = AKeyConfiguration08K.getWifiRouteIPAddress(context);
        try {
            // The packet is three newline-separated lines encoded as UTF-8.
            sendData = ("HLK-SMARTLINK\n" + ssid + "\n" + pwd).getBytes("utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendCount = 0;
        // The first tick runs as soon as the handler's thread reaches it, without the one-second
        // delay.
        handler.post(runnableTimeSend);
    }

    public void closeConnection() {
        if (handler != null) {
            handler.removeCallbacks(runnableTimeSend);
        }
        // The socket is shared with the send threads, so creating and closing it use the same
        // lock.
        synchronized (this) {
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
        }
    }

    private void sendData() {
        // Taken into locals so the thread sends the data and address current at this tick.
        final byte[] data = sendData;
        final String ip = routerIP;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket socket;
                    // The socket is created lazily under the lock, but the send happens outside
                    // it, so a concurrent closeConnection makes the send end in the caught
                    // IOException.
                    synchronized (SmartLinkExportObject.this) {
                        if (udpSocket == null) {
                            udpSocket = new DatagramSocket();
                        }
                        socket = udpSocket;
                    }
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), PORT));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
