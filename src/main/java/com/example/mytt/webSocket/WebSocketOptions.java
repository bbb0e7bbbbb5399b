/*
 * Fixes both the frame and message payload limits at 128 * 1024 = 131072 bytes.
 */
package com.example.mytt.webSocket;

/**
 * 读线程的缓冲大小
 */
public class WebSocketOptions {

	public int getMaxFramePayloadSize() {
		return 128 * 1024;
	}

	public int getMaxMessagePayloadSize() {
		return 128 * 1024;
	}
}
