/*
 * Mutable device record that can travel both as a Parcelable and through Java serialization. The
 * parcel is written and read in one fixed field order, macAddress, devicePswd, deviceStatus,
 * netType, so the constructor and writeToParcel must change together.
 */
package com.example.mytt.interFace;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 设备：MAC、设备密码、状态、网络类型；DeviceInfoCache 持有它并随 Intent 传递，所以也可序列化
 */
public class GDevice implements Parcelable, Serializable {
	/**
	 * Fixed so serialized forms stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String macAddress;
	private String devicePswd;
	private int deviceStatus;
	private int netType;

	public GDevice() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; a mismatch silently assigns values to
	 * the wrong fields.
	 */
	protected GDevice(Parcel in) {
		macAddress = in.readString();
		devicePswd = in.readString();
		deviceStatus = in.readInt();
		netType = in.readInt();
	}

	public static final Creator<GDevice> CREATOR = new Creator<GDevice>() {
		@Override
		public GDevice createFromParcel(Parcel in) {
			return new GDevice(in);
		}

		@Override
		public GDevice[] newArray(int size) {
			return new GDevice[size];
		}
	};

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDevicePswd() {
		return devicePswd;
	}

	public void setDevicePswd(String devicePswd) {
		this.devicePswd = devicePswd;
	}

	public int getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(int deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor above.
		dest.writeString(macAddress);
		dest.writeString(devicePswd);
		dest.writeInt(deviceStatus);
		dest.writeInt(netType);
	}
}
