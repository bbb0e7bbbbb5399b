package com.example.mytt.interFace;

import com.example.mytt.interFace.MessageEntity;

interface UpdatePwdListener {
	void onUpdatePwd(in MessageEntity msg, int resultCode, String info);
}
