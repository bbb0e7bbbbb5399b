package com.example.mytt.interFace;

interface AddDeviceServerListener {
	void onAddDevice(String mac, int code, String msg);
}
