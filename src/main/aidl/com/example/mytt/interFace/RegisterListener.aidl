package com.example.mytt.interFace;

import com.example.mytt.interFace.MessageEntity;

interface RegisterListener {
	void onRegisterUser(in MessageEntity msg, int resultCode, String desc);
}
