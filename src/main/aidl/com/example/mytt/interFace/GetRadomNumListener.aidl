package com.example.mytt.interFace;

import com.example.mytt.interFace.MessageEntity;

interface GetRadomNumListener {
	void onGetRadomNum(in MessageEntity msg, int resultCode, String desc);
}
