package com.example.mytt.interFace;

interface SetUnitInfoListener {
	void onSetUnitInfo(String unitInfo, int status, boolean isRead);
}
