/*
 * Runnable meant for its own thread that listens on a fixed UDP port for configuration
 * acknowledgements. Two volatile flags are shared with other threads: setUdpLife sets udpLife to
 * stop the loop, and lifeMsg tells whether run is still active. Only listener type 1 forwards
 * matching text to the handler; other types just log what arrives.
 */
package com.example.mytt.helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * 在 UDP 49999 端口监听模块的一键配网应答 "HLK-SMARTLINK-OK,<MAC>"，收到后给 handler 发 666888（obj 为 MAC）。
 * setUdpLife(false) 后循环在半秒内结束，getLifeMsg 随即变为 false。
 */
public class UdpServer implements Runnable {
    public static final int PORT = 49999;
    private static final String ANSWER = "HLK-SMARTLINK-OK,";

    private Handler handler;
    /**
     * 0 by default, in which case every packet is only logged.
     */
    private int listenerType = 0;
    /**
     * volatile because it is written from another thread and read by the loop here.
     */
    private volatile boolean udpLife = true;
    private volatile boolean lifeMsg = false;

    public UdpServer(Handler handler) {
        this.handler = handler;
    }

    /**
     * 1：监听一键配网的应答
     */
    public void setListenerType(int type) {
        listenerType = type;
    }

    public void setUdpLife(boolean life) {
        udpLife = life;
    }

    /**
     * 监听循环还在运行时为 true
     */
    public boolean getLifeMsg() {
        return lifeMsg;
    }

    @Override
    public void run() {
        lifeMsg = true;
        DatagramSocket socket = null;
        try {
            // Created unbound because SO_REUSEADDR only takes effect if set before bind, which the
            // port constructor would already have done.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(PORT));
            // The 500 ms timeout wakes the loop to recheck udpLife, which is why stopping takes up
            // to half a second.
            socket.setSoTimeout(500);
            // One buffer is reused; each packet is decoded into a String before the next receive
            // overwrites it.
            byte[] buf = new byte[256];
            while (udpLife) {
                // A new packet each pass resets its length to the full buffer; a reused packet
                // would keep the previous, possibly shorter, received length.
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(dp);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String text = new String(dp.getData(), dp.getOffset(), dp.getLength(), "utf8").trim();
                Log.e("UdpServer", "收到数据：" + text);
                if (listenerType == 1 && text.startsWith(ANSWER)) {
                    Message msg = new Message();
                    msg.what = 666888;
                    // For example, "HLK-SMARTLINK-OK,AABBCCDDEEFF" gives obj "AABBCCDDEEFF".
                    msg.obj = text.substring(ANSWER.length());
                    handler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
            // Cleared in finally so it becomes false whether the loop stops normally or ends on a
            // bind or I/O error.
            lifeMsg = false;
        }
    }
}
