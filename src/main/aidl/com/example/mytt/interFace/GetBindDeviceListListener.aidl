package com.example.mytt.interFace;

import com.example.mytt.interFace.GDevice;

interface GetBindDeviceListListener {
	void onGetBindDeviceList(in List<GDevice> list, int resultCode);
	void onGetBindDeviceListStr(String json, int resultCode);
}
