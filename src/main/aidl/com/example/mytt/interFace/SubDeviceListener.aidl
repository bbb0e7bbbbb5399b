package com.example.mytt.interFace;

interface SubDeviceListener {
	void onSubDevice(String mac, int resultCode, int status);
}
