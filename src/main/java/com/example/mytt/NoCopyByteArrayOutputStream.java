/*
 * A ByteArrayOutputStream subclass that only passes the initial buffer size to its parent and adds
 * no behavior.
 */
package com.example.mytt;

import java.io.ByteArrayOutputStream;

/**
 * 读线程的消息缓冲
 */
public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream {

	public NoCopyByteArrayOutputStream(int size) {
		super(size);
	}
}
