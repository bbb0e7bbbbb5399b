package com.example.mytt.interFace;

import com.example.mytt.interFace.GDevice;

interface QueryDeviceStateListener {
	void onQueryDeviceState(in List<GDevice> list, int result);
	void onQueryDeviceStateByInfo(String json, int code);
}
