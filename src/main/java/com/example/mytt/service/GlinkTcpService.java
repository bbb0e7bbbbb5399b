/*
 * Runs as a sticky Android service that keeps a Netty TCP session to ProtocolHttpUtl.CLOUD_HOST on
 * port 9999 and exposes an AIDL facade for account and device operations over HTTP. A client logs
 * in through loginUser, whose handler message stores the user name and token, and then calls
 * startTcpConnect. From there, doConnect opens the channel and channelConnected sends a login
 * frame. The login reply, handled in dataAnalysis, starts a heartbeat loop at the interval the
 * server returns. Incoming bytes are rebuilt into frames in onMessageReceived and sent out as
 * broadcasts according to the command byte at offset 7, while disconnects, channel exceptions and
 * connectivity changes share the static IS_CONNECTION flag and schedule runDoConnect through
 * mHandler.
 */
package com.example.mytt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.mytt.MyLog;
import com.example.mytt.http.HttpUtl;
import com.example.mytt.http.ProtocolHttpUtl;
import com.example.mytt.interFace.DeviceRelationBindListener;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.GlinkNetListener;
import com.example.mytt.interFace.IGlinkTcpFacade;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.QueryShuiDianDataListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.interFace.SetUnitInfoListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.interFace.UpdatePwdDeviceListener;
import com.example.mytt.interFace.UpdatePwdListener;
import com.example.mytt.netty.ChatClient;
import com.example.mytt.udpTest.BusinessOperate;
import com.example.mytt.udpTest.SocketThreadManager;
import com.example.mytt.webSocket.WebSocket;
import com.example.mytt.webSocket.WebSocketConnection;

import java.net.SocketAddress;
import java.util.List;
import java.util.Timer;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.json.JSONObject;

public class GlinkTcpService extends Service implements ChatClient.MessageListener {

	private ChatClient chatClient;
	/**
	 * Static, so it is shared across the process; the login handler message sets it,
	 * stopTcpConnect clears it, and doConnect will not connect while it is empty.
	 */
	public static String strLoginUser = "";
	/**
	 * Updated with the remote address of each received message and used only for logging.
	 */
	private SocketAddress desIpAddress = null;
	/**
	 * Set by startTcpConnect and cleared by stopTcpConnect; doConnect returns at once while it is
	 * false, so automatic reconnects stop after an explicit stop.
	 */
	private boolean isStartConnection = false;

	@Override
	public void onCreate() {
		super.onCreate();
		chatClient = new ChatClient();
		tm = ((TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE));
		businessOperate = new BusinessOperate();
		Log.e("初始化",	"GlinkTcpService_onCreate");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver may fire as soon as it is registered; while IS_CONNECTION still holds its
		// initial true, that call does not start a connection. It is unregistered in onDestroy.
		registerReceiver(myNetReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}
		// The action is only logged; with START_STICKY the system may restart the service with a
		// null intent, in which case action stays "".
		if (action != null && action.equals("UPDATE_URL")) {
			Log.e("重新初始化", "onStartCommand");
		} else {
			Log.e("初始化", "onStartCommand");
		}
		return Service.START_STICKY;
	}

	// 电话服务
	private TelephonyManager tm = null;

	/**
	 * 获得设备自定义ID
	 * 
	 * @return
	 */
	private String getLoginUserHex() {
		// The hex form of the login name is used both as the authtoken on outgoing entities and as
		// the user field inside login and heartbeat frames.
		return strTo16(strLoginUser);
	}

	/**
	 * Appends each char's code in lower-case hex without zero padding, e.g. "ab1" becomes "616231"
	 * and U+4E2D becomes "4e2d".
	 */
	public static String strTo16(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}

	/**
	 * Local accessor returning this service instance; onBind hands out a ServiceImpl instead.
	 */
	public class ServiceBinder extends Binder {
		public GlinkTcpService getService() {
			return GlinkTcpService.this;
		}
	}

	private BusinessOperate businessOperate;
	private NotificationManager nm;
	private PendingIntent pd;
	private Notification baseNF;

	public GlinkTcpService() {
	}

	/**
	 * Only failures (non-zero errorCode) do anything: a toMacAddress of "onLogin" marks a failed
	 * login send, and any other failure is treated as a heartbeat failure that stops the heartbeat
	 * loop and clears isHeart.
	 */
	public SendPipeListener mSendPipeListener = new SendPipeListener() {
		@Override
		public void onSendLocalPipeData(MessageEntity entity, int errorCode,
				String error) throws RemoteException {
			if (errorCode != 0) {
				if (entity.getToMacAddress().equalsIgnoreCase("onLogin")) {
					MyLog.e("连接测试", "发送登录失败！");
					Intent intent_open = new Intent(
							"BUNDLE_KEY_ONLOGIN_DATA");
					intent_open.putExtra("DATA_ERROR_CODE",
							errorCode);
					intent_open.putExtra("DATA_ERROR_REASON",
							error);
				} else {
					MyLog.e("连接测试", "发送心跳失败！");
					Intent intent = new Intent(
							"BUNDLE_KEY_RECEIVER_DATA_WAN");
					intent.putExtra("DATA_CONTENT_RECEIVER",
							"发送心跳失败：" + error);
					intent.putExtra("DATA_MACADRESS_RECEIVER",
							"12345");
					StopHeartSend();
					isHeart = false;
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	public void register(GlinkNetListener glinkNetListener)
			throws RemoteException {
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread constructing the
	 * service, the main thread; reconnect tasks, heartbeats and handler messages all run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The ReConnection code also arrives as a delayed message from the WebSocket onClose
			// path, and it needs wsC to have been created by start().
			case ReConnection:
				wsC.reconnect();
				break;
			// Expects a Bundle holding userName and strToken; loginUser passes mHandler to HttpUtl
			// for this. The stored name enables doConnect and the token is passed on by later
			// ServiceImpl calls.
			case ProtocolHttpUtl.HTTP_RESPONSE_LOGIN_OK:
				Bundle data = (Bundle) msg.obj;
				String userName = data.getString("userName");
				String authtoken = data.getString("strToken");
				strLoginUser = userName;
				httpAuthtoken = authtoken;
				break;
			// Expects a JSONObject in msg.obj; a toast shows the raw JSON, then a notification is
			// built from result's msgid, title and desc.
			case ProtocolHttpUtl.HTTP_RESPONSE_OK:
				JSONObject jsonObject = (JSONObject) msg.obj;
				Toast.makeText(GlinkTcpService.this, jsonObject.toString(), Toast.LENGTH_SHORT)
						.show();
				JSONObject result = jsonObject.optJSONObject("result");
				if (result == null) {// 云端找不到该消息或未登录：没有可显示的内容
					break;
				}
				String msgid = result.optString("msgid");
				String title = result.optString("title");
				String desc = result.optString("desc");
				JSONObject mymsg = jsonObject.optJSONObject("mymsg");
				showNotification(title, "消息ID:" + msgid + "消息内容：" + desc);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call increments Notification_ID_BASE, so successive messages get ids 110, 111, … and
	 * stack rather than replace one another; tapping opens the app's launch activity and dismisses
	 * the notification.
	 */
	private void showNotification(String title, String msg) {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		pd = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel is required from Android O; creating the "msg" channel again on later
			// calls keeps the existing one.
			nm.createNotificationChannel(new NotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "msg");
		} else {
			builder = new Notification.Builder(this);
		}
		baseNF = builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
				.setContentText(msg).setContentIntent(pd).setAutoCancel(true).build();
		nm.notify(Notification_ID_BASE++, baseNF);
	}

	/**
	 * 封装发送数据
	 * 
	 * @param gDevice
	 * @param entity
	 * @param sendPipeListener
	 */
	public void sendHexOrTextData(GDevice gDevice, MessageEntity entity,
			SendPipeListener sendPipeListener) {
		// Sends take one of two routes. When SocketThreadManager holds a TCP client for the target
		// MAC, the hex payload goes straight to it through businessOperate; otherwise it is
		// wrapped in a cloud frame with control byte 05 and written to the Netty channel.
		Log.e("发送命令", "发送控制命令：" + entity.getMsgContent());
		String msgContent = "";
		String macAddress = entity.getToMacAddress();
		msgContent = (String) entity.getMsgContent();
		byte[] data = BaseServiceData.hexStringToBytes(msgContent);
		if (SocketThreadManager.sharedInstance(this).getTCPClient(macAddress) != null) {
			businessOperate.sendCommand(this, macAddress, data,
					sendPipeListener);
			return;
		} else {
			String verifyCode = "valnotix";
			verifyCode = BaseServiceData.toHexString(verifyCode);
			String deviceIdType = "00";
			// Byte 11 of the frame tags the id width: a 16-character id gives "01", and a
			// 12-character MAC or any other length gives "00". onMessageReceived reads the same
			// tag to pick 6 or 8 id bytes.
			if (macAddress.length() == 12) {
				deviceIdType = "00";
			} else if (macAddress.length() == 16) {
				deviceIdType = "01";
			} else {
				deviceIdType = "00";
			}
			msgContent = (String) entity.getMsgContent();
			String control = "05";

			// The sizing list holds every field except the two-byte length and the one-byte
			// checksum, so adding 3 gives the full frame size; e.g. 20 bytes of fields give 23,
			// hex "17".
			String length = Integer.toHexString(BaseServiceData
					.hexStringToBytes(verifyCode, control, "00", deviceIdType,
							macAddress, msgContent).length + 3);
			// Left-pads the hex length to four digits to fill the two-byte length field, so "17"
			// becomes "0017".
			if (length.length() == 1) {
				length = "000" + length;
			} else if (length.length() == 2) {
				length = "00" + length;
			} else if (length.length() == 3) {
				length = "0" + length;
			}
			String exData = "00";
			// The checksum is computed over every field before it and appended as the final byte.
			data = BaseServiceData.hexStringToBytes(verifyCode, control,
					length, exData, deviceIdType, macAddress, msgContent,
					BaseServiceData.getCheck(BaseServiceData.hexStringToBytes(
							verifyCode, control, length, exData, deviceIdType,
							macAddress, msgContent)));
			// SEND_COUNT is broadcast only for cloud-routed sends and carries the target MAC.
			Intent intent_open = new Intent("SEND_COUNT");
			intent_open.putExtra("DEVICE_MAC", macAddress);
			sendBroadcast(intent_open);
			chatClient.sendMessage(data);
		}
	}

	private WebSocketConnection wsC;

	@Override
	public void onDestroy() {
		unregisterReceiver(myNetReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh stub; because ServiceImpl is an inner class, all stubs share this
		// service's fields.
		return new ServiceImpl();
	}

	/**
	 * The TCP methods drive the Netty session. Each of the others creates a new HttpUtl per call,
	 * and most pass httpAuthtoken, which stays "0" until the login handler message replaces it.
	 */
	public class ServiceImpl extends IGlinkTcpFacade.Stub {

		@Override
		public void startTcpConnect() throws RemoteException {
			// The flag must be set before doConnect, which otherwise returns; a connection also
			// needs strLoginUser from a finished login.
			isStartConnection = true;
			doConnect();
		}

		@Override
		public void stopTcpConnect() throws RemoteException {
			// Clearing IS_CONNECTION before closing makes channelDisconnected skip its retry, and
			// removing runDoConnect cancels any retry already queued. If myNetReceiver later calls
			// doConnect, the cleared start flag makes it return.
			strLoginUser = "";
			isStartConnection = false;
			IS_CONNECTION = false;// 主动断开，channelDisconnected不再安排重连
			StopHeartSend();
			chatClient.closeChannel();
			mHandler.removeCallbacks(runDoConnect);
		}

		@Override
		public void sendMsg(GDevice gDevice, MessageEntity entity,
				SendPipeListener sendPipeListener) throws RemoteException {
			// Stamps type 333 and the hex login name on the entity; the frame itself is built only
			// from the entity's MAC and content.
			entity.setMsgType(333);
			entity.setAuthtoken(getLoginUserHex());
			sendHexOrTextData(gDevice, entity, sendPipeListener);
		}

		@Override
		public boolean isServiceConnected() throws RemoteException {
			// Reports on the WebSocket connection, which only start() creates, not on the Netty
			// channel.
			if (wsC == null) {
				return false;
			}
			return wsC.isConnected();
		}

		@Override
		public void registerUser(String phoneNo, String pwd, String code,
				RegisterListener listener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.registerUserInfo(phoneNo, pwd, code, listener);
		}

		@Override
		public void loginUser(String phoneNo, String pwd,
				LoginListener loginListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.loginUserInfo(phoneNo, pwd, loginListener, mHandler);
		}

		@Override
		public void getBindDeviceList(GetBindDeviceListListener bindListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.getBindDeviceList(httpAuthtoken, bindListener);
		}

		@Override
		public void queryDeviceState(List<GDevice> gDeviceList,
				QueryDeviceStateListener deviceStateListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.doQueryDeviceState(GlinkTcpService.this, gDeviceList,
					httpAuthtoken, deviceStateListener);
		}
		@Override
		public void onUpdateDevice(String mac, String oldPwd, String newPwd,
				UpdatePwdDeviceListener updatePwdDeviceListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.updateDevicePwd(mac, oldPwd, newPwd, httpAuthtoken,
					updatePwdDeviceListener);
		}

		@Override
		public void deviceRelationBind(String macA, String macB,
				boolean isBind, DeviceRelationBindListener deviceRelationBindListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.deviceRelationBind(macA, macB, isBind, deviceRelationBindListener);
		}

		@Override
		public void unBindDevice(String deviceMac,
				UnBindDeviceListener unBindDeviceListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.unBindDevice(deviceMac, httpAuthtoken, unBindDeviceListener);
			
		}

		@Override
		public void subDevice(String parent_mac, SubDeviceListener subdeviceListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.setSubDevice(parent_mac, httpAuthtoken, subdeviceListener);
		}

		@Override
		public void getRadomNum(String phoneNum, boolean isLogin,
				GetRadomNumListener getRadomNumListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.getRandomNum(phoneNum, isLogin, getRadomNumListener);
		}

		@Override
		public void updatePwd(String userName, String newPwd, String code,
				UpdatePwdListener updatePwdListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.updatePwd(userName, newPwd, code, updatePwdListener);
		}

		@Override
		public void updateDeviceName(String deviceMac, String deviceName,
				UpdatePwdListener otherListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.updateDeviceName(deviceMac, deviceName, httpAuthtoken, otherListener);
		}

		@Override
		public void updateRelayName(String deviceMac, int relayNum, String relayName,
				UpdatePwdListener otherListener) throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.updateRelayName(deviceMac, relayNum, relayName, httpAuthtoken, otherListener);
		}

		@Override
		public void setUnitInfo(String mac, boolean isRead,
				String unitInfo, SetUnitInfoListener unitInfoListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.setUnitInfo(mac, isRead, unitInfo, httpAuthtoken, unitInfoListener);
		}

		@Override
		public void getShuiDianData(String deviceMac, boolean isMonth,
				QueryShuiDianDataListener queryShuiDianDataListener)
				throws RemoteException {
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.getShuiDianData(deviceMac, isMonth, httpAuthtoken, queryShuiDianDataListener);
		}

	}

	public static String NowUser = "";
	public static String NowPwd = "";
	/**
	 * isHeart tracks whether the heartbeat loop is running, and isHeartShow decides whether
	 * heartbeat echoes (command 2) get an intent built.
	 */
	public static boolean isHeart = false;
	public static boolean isHeartShow = false;
	/**
	 * Starts true and means the cloud channel is taken to be up. channelDisconnected reconnects
	 * only while it is true, and myNetReceiver reconnects only while it is false.
	 */
	public static boolean IS_CONNECTION = true;
	/**
	 * Serves both as the Handler message code that triggers wsC.reconnect and as the selector for
	 * the login frame in sendHexOrTextMessage, where 222 selects the heartbeat.
	 */
	private final int ReConnection = 111;

	private WebSocket.ConnectionHandler connectionHandler = new WebSocket.ConnectionHandler() {
		@Override
		public void onOpen() {
			MyLog.e("GlinkTcpService", "Socket创建成功！");
			// Sends the same login frame over chatClient that channelConnected sends.
			sendHexOrTextMessage(ReConnection);
		}

		@Override
		public void onTextMessage(String payload, String macAddress) {
		}

		@Override
		public void onBinaryMessage(byte[] data) {
		}

		@Override
		public void onHexTextMessage(byte[] data, String macAddress) {
			String hexText;
			// Mirrors respondData: "MQW" tags whole cloud frames, which go through dataAnalysis,
			// and other tags are device MACs whose payload is broadcast as text from
			// getHexBinString.
			if (macAddress.equalsIgnoreCase("MQW")) {
				dataAnalysis(data);
				if (data[7] != 2) {
					hexText = BaseServiceData.bytesToHexString(data);
					Intent sysdataSendSys = new Intent(
							"BUNDLE_KEY_RECEIVER_DATA_WAN");
					sysdataSendSys.putExtra(
							"DATA_CONTENT_RECEIVER", hexText);
					sysdataSendSys.putExtra(
							"DATA_MACADRESS_RECEIVER", macAddress);
				} else {
					hexText = BaseServiceData.bytesToHexString(data);
					if (isHeartShow) {
						Intent sysdataSendSys = new Intent(
								"BUNDLE_KEY_RECEIVER_DATA_WAN");
						sysdataSendSys.putExtra(
								"DATA_CONTENT_RECEIVER", hexText);
						sysdataSendSys.putExtra(
								"DATA_MACADRESS_RECEIVER", macAddress);
					}
				}
			} else {
				hexText = BaseServiceData.getHexBinString(data);
				Intent sysdataSendSys = new Intent(
						"BUNDLE_KEY_RECEIVER_DATA_WAN");
				sysdataSendSys.putExtra(
						"DATA_CONTENT_RECEIVER", hexText);
				sysdataSendSys.putExtra(
						"DATA_MACADRESS_RECEIVER", macAddress);
				sendBroadcast(sysdataSendSys);
			}
		}

		@Override
		public void onClose(int code, String reason) {
			MyLog.e("GlinkTcpService", "Socket关闭！" + "code：" + code
					+ "reason：" + reason);
			StopHeartSend();
			Intent intent = new Intent("BUNDLE_KEY_ONCLOSED_DATA");
			intent.putExtra("DATA_ERROR_CODE", code);
			intent.putExtra("DATA_ERROR_REASON", reason);
			sendBroadcast(intent);
			isHeart = false;
			// The reason decides the retry. A socket timeout schedules nothing, a refused
			// connection retries through a ReConnection message after 30 s, and anything else
			// reconnects at once.
			if (reason != null
					&& reason.indexOf("java.net.SocketTimeoutException") != -1) {

			} else if (reason != null
					&& reason.indexOf("java.net.ConnectException") != -1) {
				mHandler.sendEmptyMessageDelayed(ReConnection, 30 * 1000);
			} else {
				wsC.reconnect();
			}
		}
	};

	private void start() {
		// The only place wsC is assigned; until this runs, isServiceConnected returns false.
		wsC = new WebSocketConnection(this, connectionHandler);
	}

	/**
	 * Returns false when there is no active network, and otherwise whether that network is
	 * available.
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取代表联网状态的NetWorkInfo对象
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// 返回网络是否可用
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 断开后间隔启动连接
	 */
	public void doConnect() {
		// Both guards must pass: startTcpConnect has been called and a login name is stored. Every
		// automatic retry comes through here, so stopTcpConnect silences them all.
		if (!isStartConnection) {
			return;
		}
		if (strLoginUser.equals("")) {
			return;
		}
		// chatClient.start runs on a new thread rather than on the main thread, where runDoConnect
		// and myNetReceiver call this method. Exceptions are only printed; later attempts come
		// from channel callbacks or connectivity changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e("GlinkTcpService", "doConnect开始连接！");
					chatClient.start(ProtocolHttpUtl.CLOUD_HOST, 9999,
							GlinkTcpService.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds one of two frames, both starting with the hex-encoded verify string and a command
	 * byte: 111 gives the login frame with the user hex, and 222 the heartbeat.
	 */
	private void sendHexOrTextMessage(int value) {
		String verifyCode = "valnotix";
		verifyCode = BaseServiceData.toHexString(verifyCode);
		switch (value) {
		case ReConnection:
			String userName = getLoginUserHex();
			// The sizing list holds the verify bytes, the command, three one-byte fields and the
			// user hex, so adding 3 covers the two length bytes and the checksum.
			String length = Integer.toHexString(BaseServiceData
					.hexStringToBytes(verifyCode, "01", "01", userName, "00",
							"00").length + 3);
			if (length.length() == 1) {
				length = "000" + length;
			} else if (length.length() == 2) {
				length = "00" + length;
			} else if (length.length() == 3) {
				length = "0" + length;
			}
			// alldata spells the same frame as a hex string for the log.
			String alldata = verifyCode + "01" + length + "000001" + userName
					+ BaseServiceData.getCheck(BaseServiceData
							.hexStringToBytes(verifyCode, "01", length, "00",
									"00", "01", userName));
			byte[] data = BaseServiceData.hexStringToBytes(verifyCode, "01",
					length, "00", "00", "01", userName,
					BaseServiceData.getCheck(BaseServiceData.hexStringToBytes(
							verifyCode, "01", length, "00", "00", "01",
							userName)));
			Log.e("登录", "登录,发送账号：" + userName);
			Log.e("登录", "登录,发送数据：" + alldata + ";长度：" + data.length);
			chatClient.sendMessage(data);
			Intent intent = new Intent(
					"BROADCAST_RECVPIPE_STRING_WAN");
			intent.putExtra("result_data", alldata);
			intent.putExtra("result_max", "login");
			break;
		case 222://ping
			String userHex = getLoginUserHex();
			// Sizes the heartbeat from the verify bytes, the command, the user hex and two
			// one-byte fields, then adds 3 and pads to four hex digits.
			String length1 = Integer.toHexString(BaseServiceData
					.hexStringToBytes(verifyCode, "02", userHex, "00", "00").length + 3);
			if (length1.length() == 1) {
				length1 = "000" + length1;
			} else if (length1.length() == 2) {
				length1 = "00" + length1;
			} else if (length1.length() == 3) {
				length1 = "0" + length1;
			}
			// The checksum covers the verify bytes, command, length, the two zero bytes and the
			// user hex, and is appended last.
			String checkCode = BaseServiceData.getCheck(BaseServiceData
					.hexStringToBytes(verifyCode, "02", length1, "00", "00", userHex));
			byte[] data1 = BaseServiceData.hexStringToBytes(verifyCode, "02", length1,
					"00", "00", userHex, checkCode);
			Log.e("心跳", "心跳,发送数据：" + verifyCode + "02" + length1 + "0000"
					+ userHex + checkCode + ";长度：" + data1.length);
			chatClient.sendMessage(data1);
			break;
		default:
			break;
		}
	}

	/**
	 * Retry task posted 3 s after a disconnect or exception. It connects only when checkNetWork
	 * reports an available network, and channelConnected removes any copy still pending.
	 */
	Runnable runDoConnect = new Runnable() {
		@Override
		public void run() {
			if (checkNetWork(GlinkTcpService.this)) {
				doConnect();
			}
		}
	};

	/**
	 * Replaced by the token from the login handler message; passed to most HTTP calls and to
	 * getMessageInfo.
	 */
	private String httpAuthtoken = "0";
	/**
	 * Heartbeat period in seconds, read from the login reply; 0 means no heartbeat is started.
	 */
	private int heartSeconds = 0;
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When a network is available and IS_CONNECTION is false, any queued retry is dropped
			// and doConnect runs at once. When the network is lost, IS_CONNECTION is cleared so
			// the next available network triggers a connect, and a closed broadcast with code 2 is
			// sent.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				if ((netInfo != null) && (netInfo.isAvailable())) {
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) getApplicationContext()
								.getApplicationContext().getSystemService(
										Context.WIFI_SERVICE);
						WifiInfo now_wifiInfo = wifiManager.getConnectionInfo();
						String SSID_ON_WIFI = now_wifiInfo.getSSID();
						// Above SDK 13, double quotes are removed from the SSID before it is
						// logged and matched.
						if (getAndroidSDKVersion() > 13) {
							SSID_ON_WIFI = SSID_ON_WIFI.replaceAll("\"", "");
						}
						Log.e("网络监测", "当前网络为wifi，ssid=" + SSID_ON_WIFI);
						if (SSID_ON_WIFI.indexOf(BaseServiceData.DEVICE_WIFI_NAME) != -1) {
						} else {
						}
					}
					Log.e("网络监测", "当前网络已经连接");
					// A true flag means the channel is taken to be up already, so nothing is done.
					if (IS_CONNECTION) {
					} else {
						mHandler.removeCallbacks(runDoConnect);
						doConnect();
					}
				} else {
					IS_CONNECTION = false;
					Intent intentRetry = new Intent(
							"BUNDLE_KEY_ONCLOSED_DATA");
					intentRetry.putExtra("DATA_ERROR_CODE",
							2);
					intentRetry.putExtra("DATA_ERROR_REASON",
							"Could not connect to WebSocket server");
					sendBroadcast(intentRetry);
				}
			}
		}
	};

	/**
	 * Parses the string form of the SDK level; a non-numeric value leaves 0.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	/**
	 * Sends one heartbeat and reposts itself every heartSeconds seconds, e.g. every 180 s;
	 * StopHeartSend removes the pending post to end the loop.
	 */
	Runnable runHeartSend = new Runnable() {
		@Override
		public void run() {
			sendHexOrTextMessage(222);
			mHandler.postDelayed(this, heartSeconds * 1000);
		}
	};

	Timer timer_close = new Timer();

	private void StartHeartSend() {
		// Posts with no delay, so the first heartbeat goes out right after the login reply.
		mHandler.post(runHeartSend);
	}

	private void StopHeartSend() {
		mHandler.removeCallbacks(runHeartSend);
	}

	/**
	 * Acts on a cloud frame by its command byte at offset 7: 1 is the login reply, 2 a heartbeat
	 * echo, 3 a message notice, and 6 and 7 device status. Frames shorter than 8 bytes are
	 * ignored.
	 */
	private void dataAnalysis(byte[] dataAll) {
		if (dataAll == null || dataAll.length < 8) {
			return;
		}
		if (dataAll[7] == 1) {
			String dataHex = BaseServiceData.bytesToHexString(dataAll);
			Intent intent_open = new Intent(
					"BUNDLE_KEY_ONLOGIN_DATA");
			intent_open.putExtra("DATA_ERROR_CODE", 0);
			intent_open.putExtra("DATA_ERROR_REASON", "");
			// The interval byte follows the user name, so for a 3-character login name the index
			// is 15. A raw byte of -76 becomes 180 after adding 256, and an index past the frame
			// gives 0, so no heartbeat starts.
			int timerIndex = 11 + strLoginUser.length() + 1;
			heartSeconds = timerIndex < dataAll.length ? dataAll[timerIndex] : 0;
			if (heartSeconds < 0) {
				heartSeconds = heartSeconds + 256;
			}
			Log.e("心跳包", "心跳包时间间隔：" + heartSeconds + "s");
			if (heartSeconds > 0) {
				isHeart = true;
				StartHeartSend();
			}
			// Sent for every login reply, whether or not a heartbeat started.
			sendBroadcast(new Intent("BUNDLE_KEY_ONOPEN_DATA"));
		} else if (dataAll[7] == 2) {
			Log.e(getClass().getSimpleName(),
					"收到心跳返回：：" + BaseServiceData.bytesToHexString(dataAll));

		} else if (dataAll[7] == 3 && dataAll.length > 15) {
			// Bytes 12–15 are hex-encoded as a message id and requested over HTTP with the stored
			// token, together with mHandler, whose HTTP_RESPONSE_OK case turns a result into a
			// notification.
			String getAuthToken = BaseServiceData.bytesToHexString(new byte[] {
					dataAll[12], dataAll[13], dataAll[14], dataAll[15] });
			HttpUtl httpUtl = new HttpUtl();
			httpUtl.getMessageInfo(getAuthToken, httpAuthtoken, mHandler);
		} else if (dataAll[7] == 6) {
			String deviceMac = "";
			// Status stays 3 and the MAC stays empty when the frame is too short or byte 11 is
			// neither 0 nor 1; the broadcast is still sent.
			byte status = 3;
			// Byte 11 selects either a 6-byte MAC with its status at 18 or an 8-byte id with its
			// status at 20, in line with the length checks.
			if (dataAll.length > 18 && dataAll[11] == 0) {
				deviceMac = BaseServiceData.bytesToHexString(new byte[] {
						dataAll[12], dataAll[13], dataAll[14], dataAll[15],
						dataAll[16], dataAll[17] });
				status = dataAll[18];
			} else if (dataAll.length > 20 && dataAll[11] == 1) {
				deviceMac = BaseServiceData.bytesToHexString(new byte[] {
						dataAll[12], dataAll[13], dataAll[14], dataAll[15],
						dataAll[16], dataAll[17], dataAll[18], dataAll[19] });
				status = dataAll[20];
			}
			deviceMac = deviceMac.toLowerCase();
			Log.e("GlinkTcpService", "设备状态改变：：：：" + deviceMac + ":::::"
					+ status);
			Intent intent_as = new Intent("DEVICE_STATUS");
			intent_as.putExtra("DEVICE_MAC", deviceMac);
			intent_as.putExtra("DEVICE_STATUS", (int) status);
			sendBroadcast(intent_as);
		} else if (dataAll[7] == 7 && dataAll.length > 18) {
			String deviceMac = BaseServiceData.bytesToHexString(new byte[] {
					dataAll[12], dataAll[13], dataAll[14], dataAll[15],
					dataAll[16], dataAll[17] });
			deviceMac = deviceMac.toLowerCase();
			byte status = dataAll[18];
			Intent intent_as = new Intent("DEVICE_STATUS");
			intent_as.putExtra("DEVICE_MAC", deviceMac);
			intent_as.putExtra("DEVICE_STATUS", (int) status);
			sendBroadcast(intent_as);
		}
	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {

	}

	private int Notification_ID_BASE = 110;

	private String User_Different_Number = "01";

	/**
	 * "MQW" marks a whole cloud frame from onMessageReceived, which goes to dataAnalysis. Any
	 * other value is a device MAC whose pass-through payload is broadcast as
	 * BUNDLE_KEY_RECEIVER_DATA_WAN text.
	 */
	private void respondData(byte[] data, String macAddress) {
		String hexText;
		if (macAddress.equalsIgnoreCase("MQW")) {
			dataAnalysis(data);
			if (data[7] != 2) {
				hexText = BaseServiceData.bytesToHexString(data);
				Intent sysdataSendSys = new Intent(
						"BUNDLE_KEY_RECEIVER_DATA_WAN");
				sysdataSendSys.putExtra(
						"DATA_CONTENT_RECEIVER", hexText);
				sysdataSendSys.putExtra(
						"DATA_MACADRESS_RECEIVER", macAddress);
			} else {
				if (isHeartShow) {
					hexText = BaseServiceData.bytesToHexString(data);
					Intent sysdataSendSys = new Intent(
							"BUNDLE_KEY_RECEIVER_DATA_WAN");
					sysdataSendSys.putExtra(
							"DATA_CONTENT_RECEIVER", hexText);
					sysdataSendSys.putExtra(
							"DATA_MACADRESS_RECEIVER", macAddress);
				}
			}
		} else {
			hexText = BaseServiceData.getHexBinString(data);
			Intent sysdataSendSys = new Intent(
					"BUNDLE_KEY_RECEIVER_DATA_WAN");
			sysdataSendSys.putExtra("DATA_CONTENT_RECEIVER",
					hexText);
			sysdataSendSys.putExtra("DATA_MACADRESS_RECEIVER",
					macAddress);
			sendBroadcast(sysdataSendSys);
		}
	}

	@Override
	public void onMessageReceived(MessageEvent e) {
		// Reads every readable byte from the buffer into one array, moving its reader index to the
		// end.
		ChannelBuffer cb = (ChannelBuffer) e.getMessage();
		byte[] bytes = new byte[cb.readableBytes()];
		cb.readBytes(bytes);
		String dataHex = BaseServiceData.bytesToHexString(bytes);
		desIpAddress = e.getChannel().getRemoteAddress();
		Log.e("接收数据", "接收数据：" + dataHex + "IP：" + desIpAddress.toString());
		// Feeds the hex into oldData one byte (two chars) at a time; oldData persists across
		// calls, so a frame split over several reads is joined.
		for (int i = 0; i < dataHex.length() / 2; i++) {
			oldData += dataHex.substring(i * 2, (i + 1) * 2);
			// Drops leading bytes until oldData starts with the seven-byte frame marker or is
			// still a prefix of it, which skips any bytes before a frame one at a time.
			while (!oldData.startsWith("67696369736b79") && !"67696369736b79".startsWith(oldData)) {
				oldData = oldData.substring(2);// 丢弃帧头之前的字节
			}
			int index = oldData.indexOf("67696369736b79");
			// Once the marker and at least ten bytes are buffered, bytes 8–9 give the frame length
			// in bytes, and -2 means it is not yet read. E.g. "0015" gives 21, so the frame
			// completes when oldData holds 42 hex chars.
			if (index == 0 && oldData.length() > 18) {
				if (frameLength == -2) {
					String lengthHex = oldData.substring(16, 20);
					frameLength = Integer.parseInt(lengthHex, 16);
					if (frameLength * 2 <= oldData.length()) {
						frameLength = -2;
						oldData = "";
					}
					// The byte that completed the length field is not tested against it; the next
					// byte goes on to the completion test below.
					continue;
				}
			} else {
				continue;
			}
			// A frame is handled only when the buffer length exactly equals the declared length.
			if (oldData.length() == frameLength * 2) {
				String validData = oldData.substring(oldData.indexOf("67696369736b79"));
				Log.e("接收数据", "有效数据：" + validData);
				byte[] dataAll = BaseServiceData.hexStringToBytes(validData);
				// Command 4 is device pass-through: byte 11 picks a 6- or 8-byte id at offset 12,
				// and the payload runs from after the id up to but not including the last byte.
				// E.g. frameLength 25 with a 6-byte MAC gives 25 - 18 - 1 = 6 bytes from offset
				// 18.
				if (dataAll[7] == 4) {// 透传数据
					Log.e("接收数据", "模块发送来的透传数据：" + validData);
					if (dataAll.length > 18 && dataAll[11] == 0) {
						String macAddress = BaseServiceData
								.bytesToHexString(new byte[] { dataAll[12],
										dataAll[13], dataAll[14], dataAll[15],
										dataAll[16], dataAll[17] })
								.toLowerCase();
						byte[] pipeData = BaseServiceData.subBytes(dataAll, 18,
								frameLength - 18 - 1);
						respondData(pipeData, macAddress);
					} else if (dataAll.length > 20 && dataAll[11] == 1) {
						String macAddress = BaseServiceData
								.bytesToHexString(new byte[] { dataAll[12],
										dataAll[13], dataAll[14], dataAll[15],
										dataAll[16], dataAll[17], dataAll[18],
										dataAll[19] }).toLowerCase();
						byte[] pipeData = BaseServiceData.subBytes(dataAll, 20,
								frameLength - 20 - 1);
						respondData(pipeData, macAddress);
					}
				} else {
					// Any other command is passed on whole under the "MQW" tag.
					String macAddress = "MQW";
					respondData(dataAll, macAddress);
				}
				// Resets the assembler for the next frame.
				frameLength = -2;
				oldData = "";
			}
		}
	}

	/**
	 * Hex text of the frame being assembled.
	 */
	private String oldData = "";

	/**
	 * -2 means the length field has not been read yet.
	 */
	private int frameLength = -2;

	@Override
	public void channelConnected() {
		MyLog.e(getClass().getSimpleName(), "Socket创建成功！");
		// Cancels any pending retry and marks the link up before sending the login frame, so a
		// later disconnect schedules a reconnect again.
		mHandler.removeCallbacks(runDoConnect);
		IS_CONNECTION = true;
		sendHexOrTextMessage(ReConnection);
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		Log.e("channelDisconnected", "异常断开：：：" + e.toString());
		// Does nothing once stopTcpConnect or exceptionCaught has cleared the flag; the 3 s retry
		// still passes runDoConnect's network check.
		if (IS_CONNECTION) {// 云端正常关闭连接；异常断开已由exceptionCaught处理
			IS_CONNECTION = false;
			StopHeartSend();
			isHeart = false;
			mHandler.postDelayed(runDoConnect, 3 * 1000);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		int code = -1;
		String reason = e.toString();
		MyLog.e(getClass().getSimpleName(), "Socket关闭！" + "code：" + code
				+ "reason：" + reason);
		IS_CONNECTION = false;
		StopHeartSend();
		isHeart = false;
		ctx.getChannel().close();
		Intent intent2 = new Intent("BUNDLE_KEY_ONCLOSED_DATA");
		intent2.putExtra("DATA_ERROR_CODE", code);
		intent2.putExtra("DATA_ERROR_REASON", reason);
		sendBroadcast(intent2);
		mHandler.postDelayed(runDoConnect, 3 * 1000);
	}

	/**
	 * Returns the package name, or null when the package lookup throws.
	 */
	private String getAppInfo() {
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			return pkName;
		} catch (Exception e) {
		}
		return null;
	}
}
