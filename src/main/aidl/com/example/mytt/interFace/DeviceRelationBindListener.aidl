package com.example.mytt.interFace;

interface DeviceRelationBindListener {
	void onDeviceRelationBind(int code, String msg);
}
