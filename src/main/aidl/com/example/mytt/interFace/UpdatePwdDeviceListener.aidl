package com.example.mytt.interFace;

interface UpdatePwdDeviceListener {
	void onUpdatePwdDevice(String mac, int statusCode, String pwd);
}
