/*
 * Checked exception whose getMessage always returns the same fixed send-failure text.
 */
package com.example.mytt.udpTest;

public class SocketConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	@Override
    public String getMessage() {
        return "发送失败！";
    }
}
