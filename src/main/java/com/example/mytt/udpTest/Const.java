/*
 * Timing values for the TCP socket threads; SocketInputThread multiplies SOCKET_SLEEP_SECOND by
 * 100 and sleeps that many milliseconds.
 */
package com.example.mytt.udpTest;

public class Const {
	
	/**
	 * socket tcp写超时
	 * */
	public static final int SOCKET_TIMEOUT = 5000;
	/**
	 * socket tcp读超时
	 * */
	public static final int SOCKET_READ_TIMEOUT = 2000;
	/**
	 * 心跳包发送间隔秒数
	 */
	public static final int SOCKET_HEART_SECOND = 3;
	/**
	 * TCP线程在没有连接或者阻塞时期，线程的睡眠时间
	 */
	public static final int SOCKET_SLEEP_SECOND = 1;
}
