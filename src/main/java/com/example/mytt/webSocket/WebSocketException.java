/*
 * A checked exception carried by ProtocolViolation messages; it adds no state.
 */
package com.example.mytt.webSocket;

public class WebSocketException extends Exception {
	private static final long serialVersionUID = 1L;
}
