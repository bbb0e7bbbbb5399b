package com.example.mytt.interFace;

interface UnBindDeviceListener {
	void onUnBindDevice(String mac, int status);
}
