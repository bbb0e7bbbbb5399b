/*
 * Finds known devices on the local network and opens TCP sockets to them. addDeviceBufferFromList
 * adds devices to list; on WiFi it starts a UDP discovery round, and otherwise it queries device
 * state over HTTP. In a round, each TimeCount tick sends a UDP request through FindDeviceIP with
 * mHandler. mHandler handles message 123, which carries a reply's ip and user, and a delayed
 * message 3 ends the round. The most recently given listener is told each device's status.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.example.mytt.NetUtil;
import com.example.mytt.http.HttpUtl;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.service.BaseServiceData;

import java.util.ArrayList;
import java.util.List;

//UDP设备查找
public class ScanDeviceUDP {
	private FindDeviceIP findIP = new FindDeviceIP();;
	private TimeCount findCount;
	private Context mContext;
	private boolean isScan = false;
	private List<GDevice> list = new ArrayList<>();
	private QueryDeviceStateListener connectListener;
	private String httpAuthtoken = "";

	private final int isConnect = 3;

	public ScanDeviceUDP(Context mContext) {
		this.mContext = mContext;
		connectListener = null;
	}

	public void addDeviceBufferFromList(List<GDevice> listGDevice,
			QueryDeviceStateListener connectListener, String httpAuthtoken) {
		List<GDevice> tempList = new ArrayList<>();
		//筛选未连接设备
		for (GDevice deviceBuffer : list) {
			String device_mac = deviceBuffer.getMacAddress();
			if (SocketThreadManager.sharedInstance(mContext).getTCPClient(device_mac) == null) {
				GDevice device = new GDevice();
				device.setMacAddress(deviceBuffer.getMacAddress());
				device.setDevicePswd(deviceBuffer.getDevicePswd());
				tempList.add(device);
			}
		}
		// Devices are appended without a duplicate check; if a MAC is added twice, getGDeviceByMac
		// returns the later entry.
		list.addAll(listGDevice);
		// The new listener and token replace any earlier ones, so replies from a running round go
		// to the latest caller.
		this.connectListener = connectListener;
		this.httpAuthtoken = httpAuthtoken;
		// 1: WiFi
		if (NetUtil.getNetworkState(mContext) == 1) {
			startUdpFind();
		} else {
			new HttpUtl().doQueryDeviceState(mContext, listGDevice, httpAuthtoken,
					connectListener);
		}

	}

	public boolean haveDevice(String mac) {
		boolean isEqual = false;
		for (GDevice deviceBuffer : list) {
			// Matching ignores case and scans the whole list without stopping at the first hit.
			if (deviceBuffer.getMacAddress().equalsIgnoreCase(mac)) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	public GDevice getGDeviceByMac(String mac) {
		GDevice device = null;
		for (GDevice deviceBuffer : list) {
			if (deviceBuffer.getMacAddress().equalsIgnoreCase(mac)) {
				// The result is overwritten on each match, so the last matching entry is returned,
				// or null when nothing matches.
				device = deviceBuffer;
			}
		}
		return device;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123: // 找到设备
				Bundle data = msg.getData();
				String ip = data.getString("ip");
				String user = data.getString("user");
				// Only a reply from this one fixed user is handled, and it is tied to the fixed
				// MAC below; other replies are ignored.
				if(user.equalsIgnoreCase("HL00008343")){
					if (haveDevice("4A4B4C4D4E4F")) {//user:MAC
						if (SocketThreadManager.sharedInstance(mContext).getTCPClient("4A4B4C4D4E4F") == null) {
                            // A socket is created only when no client exists yet. The status is
                            // then 1 if a client is now registered for the MAC and 2 if none is.
                            SocketThreadManager.sharedInstance(mContext).createSocket("4A4B4C4D4E4F", ip, BaseServiceData.LAN_PORT);
							List<GDevice> list = new ArrayList<>();
							GDevice device = getGDeviceByMac("4A4B4C4D4E4F");
							if (SocketThreadManager.sharedInstance(mContext).getTCPClient("4A4B4C4D4E4F") != null) {
								device.setDeviceStatus(1);
							} else {
								device.setDeviceStatus(2);
							}
							device.setNetType(135);
							list.add(device);
							try {
								connectListener.onQueryDeviceState(list, 1);
							} catch (RemoteException e) {
								Log.e("测试！！！", "测试！！！异常" + e.toString());
								e.printStackTrace();
							}
						} else {
							try {
								Log.e("测试！！！", "4A4B4C4D4E4F" + "Socket已存在！");
                                // The socket already exists, so the device is reported with status
                                // 1 and no second socket is opened.
                                List<GDevice> list = new ArrayList<>();
                                GDevice device = getGDeviceByMac("4A4B4C4D4E4F");
                                list.add(device);
								device.setDeviceStatus(1);
                                device.setNetType(135);
                                connectListener.onQueryDeviceState(list, 1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}

				}
				break;
			case 3: // 停止查找
				// Cancelling and clearing findCount lets the next startUdpFind call begin a new
				// round; the case then falls into default.
				findCount.cancel();
				findCount = null;
			default:
				break;
			}
		}
	};

	public void startUdpFind() {
		// The null check stops a second round from starting while one runs. The countdown lasts
		// 4000 ms with a tick every 1000 ms, so about four UDP sends go out. Message 3 at 5000 ms
		// comes after the countdown ends, and it re-arms the scan.
		if (findCount == null) {
			findCount = new TimeCount(4000, 1000, mHandler);
			findCount.start();
			mHandler.sendEmptyMessageDelayed(3, 5000);
		}
	}

	public class TimeCount extends CountDownTimer {
		Handler handler = null;

		public TimeCount(long millisInFuture, long countDownInterval,Handler handler) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.handler = handler;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			cancel();
			Log.e("设备", "停止查找！");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			Log.e("设备", "UDP查找！");
			findIP.sendUdpCommand(mContext, mHandler);
		}
	}
}
