/*
 * Application singleton that sets BaseServiceData's static connection settings at startup and
 * turns network callbacks into broadcasts limited to this package. Remote text arrives as hex that
 * may split or join frames. It is kept in a buffer per device, keyed by lowercase MAC, cut into
 * checksum-checked frames, and each valid frame is broadcast with its MAC. Local text is broadcast
 * as received, and socket open and close events also become broadcasts.
 */
package com.example.mytt;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.example.mytt.interFace.GlinkNetListener;
import com.example.mytt.service.BaseServiceData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BaseApplication extends Application implements GlinkNetListener {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static BaseApplication mInstance = null;

    private HashMap<String, String> appDowningList = new HashMap<>();

    @Override
    public void onCreate() {
        if (mInstance == null) {
            mInstance = this;
        }
        super.onCreate();
        Log.e("初始化", "开始初始化");
        BaseServiceData.DEVICE_UDP_TYPE_NAME = "HLK-RM08K_GC";
        BaseServiceData.LAN_PORT = 8080;
        BaseServiceData.DEVICE_WIFI_NAME = "RC_";
        BaseServiceData.baseApplication = this;
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onLogin(int state, String errorMsg) {
    }

    @Override
    public void onOpen() {
        sendBroadcast(new Intent("SOCKET_ON_CONNECTED").setPackage(getPackageName()));
    }

    @Override
    public void onClose(int why, String state) {
        String str = getTime() + " ：连接失败" + state + "\r\n";
        Intent intent = new Intent("SOCKET_ON_COLSED");
        intent.setPackage(getPackageName());
        intent.putExtra("msgStr", str);
        sendBroadcast(intent);
    }

    private String getTime() {
        // kk is hour of day 1–24 and SS the milliseconds field, e.g. "14:05:09 37".
        return new SimpleDateFormat("kk:mm:ss SS").format(new Date());
    }

    /**
     * Holds unparsed hex text for each MAC between calls, so a frame split across messages is
     * joined.
     */
    private HashMap<String, String> resultDataBufferWan = new HashMap<>();

    @Override
    public void onHexMessageByLan(byte[] msg, String deviceMac) {

    }

    @Override
    public void onTextMessageByWan(String msg, String deviceMac) {//处理远程数据，拆解帧
        Log.e("BaseApplication", "收到远程数据：" + msg.replace(" ", "") + "，DeviceMac：" + deviceMac);
        // Spaces are removed and letters lowercased so the header check and substrings work on
        // contiguous hex digits.
        msg = msg.replace(" ", "").toLowerCase();
        String dataBufferString = resultDataBufferWan.get(deviceMac.toLowerCase());
        if (dataBufferString == null) {
            resultDataBufferWan.put(deviceMac.toLowerCase(), "");
            dataBufferString = "";
        }
        dataBufferString += msg;

        // Six chars are the 6aa6 header plus the length byte; shorter text waits for more data.
        while (dataBufferString.length() >= 6) {
            if (!dataBufferString.substring(0, 4).equalsIgnoreCase("6aa6")) {
                // Drops one byte (two hex chars) at a time until the buffer starts with the
                // header.
                dataBufferString = dataBufferString.substring(2);
                continue;
            }
            // Integer.parseInt throws NumberFormatException if these two chars are not hex.
            int length = Integer.parseInt(dataBufferString.substring(4, 6), 16);
            // The length byte counts the bytes after it, checksum included: length 05 gives 5*2+6
            // = 16 chars, which are the header (4), the length byte (2), 8 payload chars and a
            // 2-char checksum.
            int totalLength = length * 2 + 6;
            if (dataBufferString.length() < totalLength) {
                // Incomplete frame: stop and keep the buffer for the next message.
                break;
            }
            // The checksum covers the length byte and payload, chars 4 up to totalLength-2; with
            // length 05 that is chars 4–14.
            String data = dataBufferString.substring(4, totalLength - 2);
            String checkSum = dataBufferString.substring(totalLength - 2, totalLength);
            if (NetworkUtils.SumCheck(data).equalsIgnoreCase(checkSum)) {
                // The broadcast carries the whole frame, header and checksum included.
                data = dataBufferString.substring(0, totalLength);
                Log.e("BaseApplication", "onTextMessageByWan，有效数据：" + data);
                Intent intent = new Intent("BROADCAST_RECVPIPE_STRING_WAN");
                intent.setPackage(getPackageName());
                intent.putExtra("result_data", data);
                intent.putExtra("result_mac", deviceMac);
                sendBroadcast(intent);
                dataBufferString = dataBufferString.substring(totalLength);
            } else {
                // A bad checksum drops only one byte, so a real header inside the rejected bytes
                // can still be found.
                dataBufferString = dataBufferString.substring(2);
            }
        }
        // Leftover text, empty or a partial frame, is saved for this MAC.
        resultDataBufferWan.put(deviceMac.toLowerCase(), dataBufferString);
    }

    public void clearDataBufferByMac(String mac) {
        // Discards any partial frame buffered for this device so the next message parses from an
        // empty buffer.
        resultDataBufferWan.put(mac.toLowerCase(), "");
    }

    @Override
    public void onTextMessageByLan(String msg, String deviceMac) {
        Intent intent = new Intent("BROADCAST_RECVPIPE_STRING_LAN");
        intent.setPackage(getPackageName());
        intent.putExtra("result_data", msg);
        intent.putExtra("result_max", deviceMac);
        sendBroadcast(intent);
    }

    @Override
    public void onHexMessageByWan(byte[] msg, String deviceMac) {

    }

}
