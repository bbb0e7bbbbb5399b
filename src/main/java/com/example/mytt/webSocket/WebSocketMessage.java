/*
 * Defines plain message objects that the connect thread and the reader post to the main-thread
 * handler. Each class holds public fields set by its constructor. WebSocketConnection chooses a
 * ConnectionHandler callback by which class arrives and reads these fields directly.
 */
package com.example.mytt.webSocket;

import com.example.mytt.interFace.MessageEntity;

/**
 * 读线程交给主线程的消息
 */
public class WebSocketMessage {

	public static class ServerHandshake {
		public boolean mSuccess;

		public ServerHandshake(boolean success) {
			mSuccess = success;
		}
	}

	public static class Close {
		public int mCode;
		public String mReason;

		/**
		 * Leaves the reason null, and onClose receives it that way.
		 */
		public Close(int code) {
			this(code, null);
		}

		public Close(int code, String reason) {
			mCode = code;
			mReason = reason;
		}
	}

	/**
	 * WebSocketConnection has no branch for Ping or Pong, so neither reaches a ConnectionHandler
	 * through it.
	 */
	public static class Ping {
		public byte[] mPayload;

		public Ping(byte[] payload) {
			mPayload = payload;
		}
	}

	public static class Pong {
		public byte[] mPayload;

		public Pong(byte[] payload) {
			mPayload = payload;
		}
	}

	public static class TextMessage {
		/**
		 * The entity content must be a String, because WebSocketConnection casts it before calling
		 * onTextMessage.
		 */
		public MessageEntity mEntity;

		public TextMessage(MessageEntity entity, String extra) {
			mEntity = entity;
		}
	}

	public static class HexTextMessage {
		/**
		 * The entity content must be a byte array, because WebSocketConnection casts it before
		 * calling onHexTextMessage.
		 */
		public MessageEntity mEntity;

		public HexTextMessage(MessageEntity entity, String extra) {
			mEntity = entity;
		}
	}

	public static class BinaryMessage {
		public byte[] mPayload;

		public BinaryMessage(byte[] payload) {
			mPayload = payload;
		}
	}

	public static class ServerError {
		public int mStatusCode;
		public String mStatusMessage;

		public ServerError(int statusCode, String statusMessage) {
			mStatusCode = statusCode;
			mStatusMessage = statusMessage;
		}
	}

	public static class ProtocolViolation {
		public WebSocketException mException;

		public ProtocolViolation(WebSocketException e) {
			mException = e;
		}
	}

	/**
	 * Carries nothing; WebSocketConnection reports it as onClose with code 3 and a fixed reason.
	 */
	public static class ConnectionLost {
	}

	public static class Error {
		public Exception mException;

		public Error(Exception e) {
			mException = e;
		}
	}
}
