/*
 * Declares the callbacks a cloud connection reports into: open, MAC-tagged text and hex payloads,
 * raw binary data, and close with a code and reason.
 */
package com.example.mytt.webSocket;

/**
 * 与云端的连接；ConnectionHandler 接收连接、数据和断开事件
 */
public interface WebSocket {

	interface ConnectionHandler {
		void onOpen();

		void onTextMessage(String payload, String macAddress);

		void onBinaryMessage(byte[] data);

		void onHexTextMessage(byte[] data, String macAddress);

		void onClose(int code, String reason);
	}
}
