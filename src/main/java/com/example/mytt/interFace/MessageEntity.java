/*
 * Parcelable message carrying arbitrary content plus a code, target MAC, message type and auth
 * token. The constructor sets the first three; type and token are set afterwards and travel with
 * the parcel too.
 */
package com.example.mytt.interFace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条发往设备或收自设备的消息：内容（十六进制字符串或字节）、附加码、目标 MAC
 */
public class MessageEntity implements Parcelable {

	/**
	 * Written with writeValue, so it must be a type Parcel can write, such as a String or byte
	 * array.
	 */
	private Object msgContent;
	private String code;
	private String toMacAddress;
	/**
	 * Stays 0 until setMsgType is called.
	 */
	private int msgType;
	private String authtoken;

	public MessageEntity(Object msgContent, String code, String toMacAddress) {
		this.msgContent = msgContent;
		this.code = code;
		this.toMacAddress = toMacAddress;
	}

	protected MessageEntity(Parcel in) {
		// Read with this class's loader, in the same order writeToParcel writes.
		msgContent = in.readValue(getClass().getClassLoader());
		code = in.readString();
		toMacAddress = in.readString();
		msgType = in.readInt();
		authtoken = in.readString();
	}

	public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
		@Override
		public MessageEntity createFromParcel(Parcel in) {
			return new MessageEntity(in);
		}

		@Override
		public MessageEntity[] newArray(int size) {
			return new MessageEntity[size];
		}
	};

	public Object getMsgContent() {
		return msgContent;
	}

	public String getToMacAddress() {
		return toMacAddress;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(msgContent);
		dest.writeString(code);
		dest.writeString(toMacAddress);
		dest.writeInt(msgType);
		dest.writeString(authtoken);
	}
}
