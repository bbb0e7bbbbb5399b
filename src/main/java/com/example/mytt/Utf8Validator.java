package com.example.mytt;

/**
 * 读线程用的 UTF-8 校验器（当前读线程只创建它）
 */
public class Utf8Validator {

	public Utf8Validator() {
	}
}
