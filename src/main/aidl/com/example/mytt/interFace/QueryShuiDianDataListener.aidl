package com.example.mytt.interFace;

interface QueryShuiDianDataListener {
	void onQueryShuiDianDataListener(in List<String> data, boolean isMonth, int status);
}
