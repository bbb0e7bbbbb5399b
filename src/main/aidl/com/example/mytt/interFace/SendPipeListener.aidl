package com.example.mytt.interFace;

import com.example.mytt.interFace.MessageEntity;

interface SendPipeListener {
	void onSendLocalPipeData(in MessageEntity entity, int errorCode, String error);
}
