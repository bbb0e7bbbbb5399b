/*
 * Callbacks for connection events and incoming data, split by whether data arrived over LAN or WAN
 * and whether it is raw bytes or text.
 */
package com.example.mytt.interFace;

/**
 * 网络事件回调：连接、断开及局域网/远程收到的数据
 */
public interface GlinkNetListener {

	void onLogin(int state, String errorMsg);

	void onOpen();

	void onClose(int why, String state);

	void onHexMessageByLan(byte[] msg, String deviceMac);

	void onTextMessageByWan(String msg, String deviceMac);

	void onTextMessageByLan(String msg, String deviceMac);

	void onHexMessageByWan(byte[] msg, String deviceMac);
}
