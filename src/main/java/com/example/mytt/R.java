package com.example.mytt;

public final class R {
	private R() {
	}
}
