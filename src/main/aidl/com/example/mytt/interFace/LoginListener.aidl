package com.example.mytt.interFace;

import com.example.mytt.interFace.MessageEntity;

interface LoginListener {
	void onLoginUser(in MessageEntity msg, int code, String message);
}
