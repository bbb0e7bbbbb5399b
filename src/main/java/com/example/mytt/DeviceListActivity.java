/*
 * Shows the signed-in user's devices in a list and keeps their online state and alarm marks in
 * step with a TCP service reached through GlinkAgent. onCreate registers a broadcast receiver and
 * starts the TCP connection. The SOCKET_ON_CONNECTED broadcast reaches initData through mHandler;
 * initData loads the stored devices as offline and asks the server for the bound list, and the
 * reply reconciles deviceList with the local database. Tapping an online device sends a type-read
 * pipe command, and the reply comes back as a WAN broadcast through SplitCombinationData and
 * DataAnalysisHelper before MainControlActivity opens. Tapping any other device queries its state
 * or subscribes to it instead. deviceList, selectDevice, nowSelectDevice and willSubMac are shared
 * by all these callbacks, and most of them refresh the adapter after changing the list.
 */
package com.example.mytt;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baozi.Zxing.camera.CaptureActivity;
import com.baozi.Zxing.camera.ShareDeviceActivity;
import com.example.mytt.adapter.DeviceAdapter;
import com.example.mytt.dao.AlarmInfoDao;
import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.AlarmInfoCache;
import com.example.mytt.data.CmdType;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.data.DataAnalysisHelper;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.helper.FindDeviceMacIp08K;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.interFace.UpdatePwdListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.testpush.MyReceiver;
import com.example.mytt.testpush.TagAliasOperatorHelper;
import com.example.mytt.view.AddMenuWindowDialog;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.ExitAlertDialog;
import com.example.mytt.view.LoadingDialog;
import com.example.mytt.view.SetValueAreaAddWindow;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device list screen; mContext and ToastMessage used below come from BaseActivity.
 */
public class DeviceListActivity extends BaseActivity
{
	/**
	 * Handler message codes; the first two share their names with broadcast actions that the
	 * receiver turns into these messages.
	 */
	protected static final int SOCKET_ON_CONNECTED = 0;
	protected static final int SOCKET_ON_COLSED = 1;
	protected static final int UPDATEUI = 98;

	/**
	 * Action value put into the alias bean by SetAlias.
	 */
	public static final int ACTION_SET = 2;

	/**
	 * Backing list for the adapter. initData replaces this instance, so after that the adapter
	 * only sees the new list once it is passed through updateList or a new adapter.
	 */
	private List<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
	private DeviceAdapter deviceAdapter;
	private ListView m_lvDevice;
	private LinearLayout m_llParent;
	private LoadingDialog loading;
	/**
	 * Set by a long click and read by the rename, share and delete menus and by the unbind and
	 * rename callbacks.
	 */
	private DeviceInfoCache selectDevice = null; //当前选中设备
	/**
	 * Held until updateListener reports success, and only then written into the device and the
	 * database.
	 */
	private String strNewDeviceName = "";//当前选中设备修改后的新名字
	/**
	 * LAN search helper; findRunnable calls it once a second, and it reports each hit to mHandler
	 * as a FIND_DEVICE message carrying a Bundle.
	 */
	private FindDeviceMacIp08K findDevice = new FindDeviceMacIp08K();

	private List<String> addDeviceList = new ArrayList<String>();
	private List<String> setList = new ArrayList<String>();

	/**
	 * Built in onCreate with dataAnalysisListener; SplitCombinationData feeds it the raw hex
	 * strings.
	 */
	private DataAnalysisHelper analysisHelper = null;

	private DataStateInfo nowDataStateBuffer = null;//当前选中的设备状态信息

	private GlinkTcpService controlService = null;
	/**
	 * Binding is only logged; a disconnect clears controlService.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.e("socket通信", "服务绑定成功！");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			controlService = null;
		}
	};


	/**
	 * Sent 5 seconds after a search starts, to end the search and begin subscribing to the MACs it
	 * found.
	 */
	private final int FIND_STOP = 111;
	private final int START_SUB = 111222;
	/**
	 * Sent with a 2 second delay to repeat the bound-list request after a failure.
	 */
	private final int QUERY_DEVICELIST_BY_USER = 3344;

	/**
	 * Created on the UI thread, so every message and posted runnable here runs there and may touch
	 * deviceList and the views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SOCKET_ON_CONNECTED:
					//socket连接成功
					Log.e("DeviceListActivity", "上层收到TCP连接成功");
					initData();
					break;
				case SOCKET_ON_COLSED:
					//socket断开
					loading.dismiss();

					// Only devices shown as online drop to offline; devices in the connecting or
					// unsubscribed states keep their state.
					for (DeviceInfoCache device : deviceList) {
						if (device.getOnLine() == BaseVolume.DEVICE_STATE_ON_LINE) {
							device.setOnLine(BaseVolume.DEVICE_STATE_OFF_LINE);
						}
					}
					if (deviceAdapter != null) {
						deviceAdapter.updateList(deviceList);
					}
					break;
				// msg.obj must be a JSONObject here; its raw text is shown as a toast.
				case 2:
					JSONObject json = (JSONObject) msg.obj;
					Toast.makeText(DeviceListActivity.this, json.toString(), Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.intent_error)
							, Toast.LENGTH_SHORT).show();
					break;
				// Stops the repeating search, then resets nowSubNumber to -1 so that the first
				// increment in runSubDevice picks index 0.
				case FIND_STOP:
					loading.dismiss();
					mHandler.removeCallbacks(findRunnable);
					nowSubNumber = -1;
					mHandler.post(runSubDevice);
					break;
				case QUERY_DEVICELIST_BY_USER:
					GlinkAgent.getInstance().getBindDeviceList(getBindDeviceListener);
					break;
				// msg.obj is a Bundle with the MAC and IP under the keys spelled as below; the IP
				// is read but only the MAC is used.
				case FindDeviceMacIp08K.FIND_DEVICE:
					Bundle bundle = (Bundle) msg.obj;
					String sMac = bundle.getString("DEVIEC_MAC");
					String sIp = bundle.getString("DEVIEC_IP");

					Log.e("DeviceListActivity", "找到设备：" + sMac);

					// A MAC is queued for subscription once, compared without case, so repeated
					// hits from the one-second search rounds add it only once.
					boolean bhave0 = false;
					for (String s : willSubMac) {
						if (s.equalsIgnoreCase(sMac)) {
							bhave0 = true;
							break;
						}
					}
					if (!bhave0) {
						willSubMac.add(sMac);
					}

					DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
					boolean bHave = false;
					for (DeviceInfoCache device : deviceList) {
						if (device.getMac().equalsIgnoreCase(sMac)) {
							bHave = true;
							break;
						}
					}
					// A MAC not yet shown gets a database row if the user has none, and the stored
					// row is then fetched so a saved name or password is kept; the device is shown
					// as connecting until the subscription answers.
					if (!bHave) {
						if (!dao.isDeviceExistByUserID(sMac, GlinkTcpService.NowUser)) {
							DeviceInfoCache device = new DeviceInfoCache("", getResources().getString(R.string.device), sMac,
									GlinkTcpService.NowUser);
							dao.insertSingleData(device, GlinkTcpService.NowUser);
						}
						DeviceInfoCache device = dao.fetchDeviceByUserID(sMac, GlinkTcpService.NowUser);
						device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
						deviceList.add(device);
					}
					dao.closeDb();

					// The adapter may be missing if initData replaced deviceList before any
					// adapter was set; otherwise the current list is pushed into it.
					if (deviceAdapter == null) {
						deviceAdapter = new DeviceAdapter(deviceList,
								DeviceListActivity.this);
						m_lvDevice.setAdapter(deviceAdapter);
					}else{
						deviceAdapter.updateList(deviceList);
					}
					break;
			}

		}

		;
	};


	/**
	 * Subscribes to the queued MACs one at a time, 300 ms apart. Example with three MACs:
	 * nowSubNumber goes 0, 1, 2, with gotoSubDevice called each time; on the fourth run it is 3,
	 * so the queue is cleared and the counter goes back to -1. An empty queue just resets the
	 * counter.
	 */
	Runnable runSubDevice = new Runnable() {
		@Override
		public void run() {
			nowSubNumber++;
			if (willSubMac.size() > 0) {
				if (nowSubNumber < willSubMac.size()) {
					GlinkAgent.getInstance().gotoSubDevice(willSubMac.get(nowSubNumber), subDeviceListener);

					mHandler.postDelayed(this, 300);
				} else {
					willSubMac.clear();
					nowSubNumber = -1;
					mHandler.removeCallbacks(runSubDevice);
				}

			} else {
				nowSubNumber = -1;
				mHandler.removeCallbacks(runSubDevice);
			}

		}
	};

	private int nowSubNumber = -1;
	private List<String> willSubMac = new ArrayList<String>();

	/**
	 * Registered in bindReceiver for the actions listed there and unregistered in onDestroy;
	 * onReceive runs on the main thread, so it edits deviceList without the handler.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("SOCKET_ON_CONNECTED")) {
				mHandler.sendEmptyMessage(SOCKET_ON_CONNECTED);
			} else if (action.equals("SOCKET_ON_COLSED")) {
				// The close message carries msgStr in obj; the handler's close case only updates
				// the states.
				Message message = new Message();
				message.what = SOCKET_ON_COLSED;
				message.obj = intent.getStringExtra("msgStr");
				mHandler.sendMessage(message);
			} else if (action.equals("BROADCAST_RECVPIPE_STRING_WAN")) {//广域网接收到数据
				// WAN pipe data is parsed only when the sender MAC is present;
				// SplitCombinationData then drops MACs that are not in the list.
				String result_data = intent.getStringExtra("result_data");
				String result_mac = intent.getStringExtra("result_mac");
				if (null != result_mac) {
					SplitCombinationData(result_data, result_mac);
				}
			} else if (action.equals("BROADCAST_RECVPIPE_STRING_LAN")) {//局域网接收到数据

			} else if (action.equals("BROADCAST_RECVPIPE_BYTE_WAN")) {//广域网接收到二进制数据

			} else if (action.equals("BROADCAST_RECVPIPE_BYTE_LAN")) {//局域网接收到二进制数据

			} else if (action.equals("UPDATE_PWD")) {
				// Every listed device whose MAC matches without case takes the new password; the
				// adapter is refreshed even when none matched.
				String sMac = intent.getStringExtra("DEVICE_MAC");
				String pwd = intent.getStringExtra("DEVICE_PWD");
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						device.setPwd(pwd);
					}
				}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("DEVICE_STATUS")) {
				String sMac = intent.getStringExtra("DEVICE_MAC");
				// The status defaults to -1 when the extra is missing, and that value is stored as
				// it is.
				int status = intent.getIntExtra("DEVICE_STATUS", -1);
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						device.setOnLine(status);
					}
				}
				deviceAdapter.updateList(deviceList);
			} else if (action.equals("BROADCAST_CONFIG_SUCCESS")) {//设备联网成功广播
				// Same search as the menu's first entry: clear the queue, run the search every
				// second, and stop it after 5 seconds.
				loading.show();
				willSubMac.clear();
				mHandler.post(findRunnable);
				mHandler.sendEmptyMessageDelayed(FIND_STOP, 5000);
			} else if (action.equals("ADD_NEW_DEVICE")) {
				// Replaces the first listed device with the same MAC; a device with a MAC not in
				// the list is ignored.
				DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("DEVICE");
				for (int i = 0; i < deviceList.size(); i++) {
					if (deviceList.get(i).getMac().equalsIgnoreCase(device.getMac())) {
						deviceList.set(i, device);
						deviceAdapter.updateList(deviceList);
						break;
					}
				}
			} else if (action.equals("CLEAR_ALARM_INFO")) {
				String sMac = intent.getStringExtra("DEVICE_MAC");
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						device.setStrError("");
					}
				}
				deviceAdapter.updateList(deviceList);
			} else if (intent.getAction().equals("MOVE_TASK_WITH_HOME")) {

				// Brings this task, along with the home screen behind it, to the front.
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			} else if (action.equals("ALARM_INFO_SHOW")) {//收到报警信息
				String sMac = intent.getStringExtra("DEVICE_MAC");
				// The alarm list is read, but only the MAC decides which device gets the alarm
				// text.
				ArrayList<String> list = intent.getStringArrayListExtra("ALARM_INFO_SHOW");
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						device.setStrError(mContext.getString(R.string.shebei_yichang));
					}
				}
				deviceAdapter.updateList(deviceList);

			} else if (action.equals("UPDATE_BTN_NAME")) {//按钮名称更新
				// Relay numbers 1 to 9 each map to their own name setter; any other number,
				// including the -1 default, changes nothing.
				int iNumber = intent.getIntExtra("UPDATE_BTN_NUMBER", -1);
				String sName = intent.getStringExtra("UPDATE_BTN_NAME");
				String sMac = intent.getStringExtra("DEVICE_MAC");
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						switch (iNumber) {
							case 1:
								device.setStrRelay1(sName);
								break;
							case 2:
								device.setStrRelay2(sName);
								break;
							case 3:
								device.setStrRelay3(sName);
								break;
							case 4:
								device.setStrRelay4(sName);
								break;
							case 5:
								device.setStrRelay5(sName);
								break;
							case 6:
								device.setStrRelay6(sName);
								break;
							case 7:
								device.setStrRelay7(sName);
								break;
							case 8:
								device.setStrRelay8(sName);
								break;
							case 9:
								device.setStrRelay9(sName);
								break;
						}
					}
				}
				deviceAdapter.updateList(deviceList);

			}
		}
	};


	/**
	 * Handles parsed replies of two types. A type reply counts only when an item click set
	 * strNowReadType and the MAC matches nowSelectDevice; it stores type and password in the list
	 * and database, then opens the control screen. Sensor alarm replies mark the device with the
	 * alarm text.
	 */
	DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
		@Override
		public void onDataInfo(int type, DataStateInfo info) {
			//设备型号密码应答
			if (type == CmdType.Cmd_Type_SheBei_LeiXing.getByteType() && strNowReadType.equals(CmdType.Cmd_Type_SheBei_LeiXing.getCmdType()) &&
					nowSelectDevice.getMac().equalsIgnoreCase(info.getStrMac())) {

				// Ends the timed loading that SendData started with showAndTime(10).
				loading.dismissAndTime();

				DeviceInfoDao dao = new DeviceInfoDao(mContext);
				for (int i = 0; i < deviceList.size(); i++) {
					if (deviceList.get(i).getMac().equalsIgnoreCase(info.getStrMac())) {
						deviceList.get(i).setType(info.getSheBeiLeiXing());
						deviceList.get(i).setPwd(info.getSheBeiMiMa());
						Log.e("DeviceListActivity", "dataAnalysisListener," + info.getStrMac() + "，类型：" + info.getSheBeiLeiXing()
								+ "，密码：" + info.getSheBeiMiMa());
						dao.updateDataByUserID(deviceList.get(i), GlinkTcpService.NowUser);
					}
				}
				dao.closeDb();
				deviceAdapter.updateList(deviceList);

				// Also set on nowSelectDevice, because that object, not the list entry, is passed
				// in the intent.
				nowSelectDevice.setType(info.getSheBeiLeiXing());
				nowSelectDevice.setPwd(info.getSheBeiMiMa());

				Intent i = new Intent(DeviceListActivity.this, MainControlActivity.class);
				i.putExtra("device", nowSelectDevice);
				startActivity(i);

				// Cleared so that a later type reply does not open the control screen a second
				// time.
				strNowReadType = "";
			}//传感器异常检测返回
			else if (type == CmdType.Cmd_Type_ChuanGanQi_YiChang.getByteType()) {
				// Alarm replies without the alarm flag, or with an empty alarm list, leave the
				// list untouched.
				if (!info.isAlarmError())
					return;
				if (info.getAlarmInfo().size() == 0)
					return;

				Log.e("DeviceListActivity", "dataAnalysisListener，" + info.getStrMac() + "收到报警信息！！！");

				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(info.getStrMac())) {
						device.setStrError(mContext.getString(R.string.shebei_yichang));
					}
				}
				deviceAdapter.updateList(deviceList);


			}

		}

		@Override
		public void onDataInfoList(int type, List<DataStateInfo> infoList) {
		}
	};


	/**
	 * The result of sending pipe data is ignored; the answer arrives later as a broadcast.
	 */
	private SendPipeListener sendPipeListener = new SendPipeListener() {
		@Override
		public void onSendLocalPipeData(MessageEntity message, int resultCode,
										String resultInfo) throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};


	/**
	 * Status 1 and status 119 are handled the same way: the row for selectDevice is deleted, list
	 * entries with the exact-case MAC are removed, and buffered data for that MAC is cleared. Any
	 * other status shows a request error toast.
	 */
	private UnBindDeviceListener unBindDeviceListener = new UnBindDeviceListener() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onUnBindDevice(String sMac, int status) throws RemoteException {
			if (status == 1) {
				DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
				dao.deleteDataByUserID(selectDevice, GlinkTcpService.NowUser);
				dao.closeDb();

				for (int i = 0; i < deviceList.size(); i++) {
					if (deviceList.get(i).getMac().equals(sMac)) {
						deviceList.remove(i);
					}
				}
				deviceAdapter.updateList(deviceList);
				BaseApplication.getInstance().clearDataBufferByMac(sMac);
			} else if (status == 119) {
				DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
				dao.deleteDataByUserID(selectDevice, GlinkTcpService.NowUser);
				dao.closeDb();

				for (int i = 0; i < deviceList.size(); i++) {
					if (deviceList.get(i).getMac().equals(sMac)) {
						deviceList.remove(i);
					}
				}
				deviceAdapter.updateList(deviceList);
				BaseApplication.getInstance().clearDataBufferByMac(sMac);
			} else {
				Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.qingqiu_error)
						, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Failed bound-list attempts; reset to 0 by initData and by the refresh button before each new
	 * request.
	 */
	private int getBindCount = 0;
	GetBindDeviceListListener getBindDeviceListener = new GetBindDeviceListListener() {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onGetBindDeviceList(List<GDevice> deviceIdList, int resultCode) throws RemoteException {
		}

		@Override
		public void onGetBindDeviceListStr(String result, int resultCode)
				throws RemoteException {
			// resultCode 2 means the server could not be reached. With the counter at 0, 1 and 2
			// another request is queued 2 seconds later; at 3 an error toast appears. A first
			// request plus three retries gives four requests in all.
			if (resultCode == 2) {
				Log.e("DeviceListActivity", "getBindDeviceListener，服务器访问失败！");
				if (getBindCount < 3) {
					getBindCount++;
					mHandler.sendEmptyMessageDelayed(QUERY_DEVICELIST_BY_USER, 2000);
				} else {
					ToastMessage(mContext.getString(R.string.liebiao_shibai));
					loading.dismiss();
				}
			} else {
				loading.dismiss();

				// Keyed by MAC, so when the reply repeats a MAC the last entry wins, and an entry
				// without a mac is stored under the empty key.
				Map<String, JSONObject> jsonList = new HashMap<String, JSONObject>();
				try {
					JSONObject jObject = new JSONObject(result);
					boolean bReturn = jObject.optBoolean("status");
					JSONArray jsonArr = jObject.optJSONArray("result");
					for (int i = 0; i < jsonArr.length(); i++) {
						if (i == 113) {
							Log.e("DeviceListActivity", "");
						}
						JSONObject json = jsonArr.optJSONObject(i);
						if (json != null) {
							jsonList.put(json.optString("mac",""), json);
						}
					}
					Log.e("DeviceListActivity", "遍历设备sum = " + jsonArr.length() + ",实际设备sum="+jsonList.size());
				} catch (Exception e) {
					Log.e("DeviceListActivity", "遍历设备Error = " + e.getMessage());
					e.printStackTrace();
					return;//回复无法解析时保留当前列表
				}

				// First pass: drop listed devices whose MAC is missing from the reply. The index
				// steps back after a removal so the next element is not skipped. Example: list A,
				// B, C with reply A, C removes B at index 1, goes back to 0, then checks C at
				// index 1.
				int iNumber = 0;
				boolean bHave;
				for(iNumber = 0; iNumber < deviceList.size(); iNumber ++){
					bHave = false;
					Iterator iter = jsonList.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey();
						JSONObject json = (JSONObject) entry.getValue();

						if(deviceList.get(iNumber).getMac().equalsIgnoreCase(key)){
							bHave = true;
						}
					}
					if(!bHave){
						deviceList.remove(iNumber);
						iNumber --;
					}

				}



				// Second pass: each reply entry refreshes the matching listed device, and its row
				// if the row exists, or becomes a new device that is added to the list and the
				// database.
				DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);

				Iterator iter = jsonList.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					JSONObject json = (JSONObject) entry.getValue();

					boolean bHasInList = false;
					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).getMac().equalsIgnoreCase(key)) {
							deviceList.get(i).onAnalysisInfo(json, mContext);
							bHasInList = true;
							if (dao.isDeviceExistByUserID(key, GlinkTcpService.NowUser)) {
								dao.updateDataByUserID(deviceList.get(i), GlinkTcpService.NowUser);
							}
						}
					}

					if (!bHasInList) {
						DeviceInfoCache device = new DeviceInfoCache(GlinkTcpService.NowUser, json, mContext);
						deviceList.add(device);
						dao.insertSingleData(device, GlinkTcpService.NowUser);
					}
				}

				// A new adapter is set because initData may have replaced deviceList after the old
				// adapter was built.
				deviceAdapter = new DeviceAdapter(deviceList, DeviceListActivity.this);
				m_lvDevice.setAdapter(deviceAdapter);

				// Online devices with at least one stored alarm in state "1" get the alarm text,
				// so alarms saved earlier show up after a reload.
				AlarmInfoDao alarmDao = new AlarmInfoDao(mContext);
				for (DeviceInfoCache device : deviceList) {
					if (device.getOnLine() == BaseVolume.DEVICE_STATE_ON_LINE) {
						boolean bAlarm = false;
						List<AlarmInfoCache> alarmList = alarmDao.queryAlarmsByMac(device.getMac());
						for (AlarmInfoCache alarm : alarmList) {
							if (alarm.getStrState().equals("1")) {
								bAlarm = true;
								break;
							}
						}
						if (bAlarm) {
							device.setStrError(mContext.getString(R.string.shebei_yichang));
						}
					}

				}
				alarmDao.closeDb();
				deviceAdapter.updateList(deviceList);

			}
		}
	};

	/**
	 * State query result. resultCode -2 shows an offline toast and puts every connecting device
	 * back to offline. Otherwise, when status is true, each returned entry updates the matching
	 * device and its row.
	 */
	QueryDeviceStateListener onQueryDeviceStateListener = new QueryDeviceStateListener() {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onQueryDeviceStateByInfo(String result, int resultCode)
				throws RemoteException {
			if (resultCode == -2) { //断开连接
				Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.lixian)
						, Toast.LENGTH_SHORT).show();

				for (DeviceInfoCache device : deviceList) {
					if (device.getOnLine() == BaseVolume.DEVICE_STATE_CONNECTING) {
						device.setOnLine(BaseVolume.DEVICE_STATE_OFF_LINE);
					}
				}
				deviceAdapter.updateList(deviceList);
				return;
			}
			DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
			try {
				JSONObject jObject = new JSONObject(result);
				boolean bReturn = jObject.optBoolean("status");
				if (bReturn) {
					JSONArray jsonArr = jObject.optJSONArray("result");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject json = jsonArr.getJSONObject(i);
						String sMac = json.optString("mac", "");
						for (DeviceInfoCache device : deviceList) {
							if (device.getMac().equalsIgnoreCase(sMac)) {
								device.onAnalysisInfo(json, mContext);
								dao.updateData(device);
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				// On a JSON error the dao is closed here and again after the try.
				dao.closeDb();
				e.printStackTrace();
			}
			dao.closeDb();

			deviceAdapter.updateList(deviceList);
		}

		@Override
		public void onQueryDeviceState(List<GDevice> list, int result)
				throws RemoteException {
		}

	};

	/**
	 * On resultCode 1 the new name goes into selectDevice, its row, and every list entry with the
	 * same exact-case MAC; otherwise the server's message is shown.
	 */
	UpdatePwdListener updateListener = new UpdatePwdListener() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onUpdatePwd(MessageEntity message, int resultCode, String resultInfo) throws RemoteException {
			loading.dismiss();
			if (resultCode == 1) {
				Toast.makeText(mContext, mContext.getString(R.string.xiugai_chenggong), Toast.LENGTH_SHORT).show();
				selectDevice.setName(strNewDeviceName);
				DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
				dao.updateData(selectDevice);
				dao.closeDb();
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equals(selectDevice.getMac())) {
						device.setName(strNewDeviceName);
					}
				}
				deviceAdapter.updateList(deviceList);
			} else {
				Toast.makeText(mContext, resultInfo, Toast.LENGTH_SHORT).show();
			}

		}
	};

	private String strNowReadType = ""; //当前正在读取的信息类型，目前只有设备型号信息和密码信息
	private DeviceInfoCache nowSelectDevice = null; //选中要进入操作界面的设备


	/**
	 * Chooses by state: online sends a type read, offline or not active queries state, and
	 * unsubscribed or not owned subscribes again. A device already connecting ignores the tap.
	 */
	AdapterView.OnItemClickListener deviceListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			DeviceInfoCache device = deviceList.get(position);
			nowSelectDevice = device;
			//直接获取设备型号
			if (device.getOnLine() == BaseVolume.DEVICE_STATE_ON_LINE) {
				strNowReadType = CmdType.Cmd_Type_SheBei_LeiXing.getCmdType();
				// Builds the read command for the type, which SendData sends as hex; the reply is
				// handled in dataAnalysisListener.
				byte[] bReadLeiXing = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_SheBei_LeiXing.getByteType());
				SendData(nowSelectDevice.getGDevice(), bReadLeiXing);
			} else if (device.getOnLine() == BaseVolume.DEVICE_STATE_OFF_LINE || device.getOnLine() == BaseVolume.DEVICE_STATE_NOT_ACTIVE) {
				device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
				deviceAdapter.updateList(deviceList);

				List<GDevice> deviceId = new ArrayList<GDevice>();
				GDevice gdevice = new GDevice();
				gdevice.setMacAddress(device.getMac());
				gdevice.setDevicePswd(device.getPwd());
				deviceId.add(gdevice);
				GlinkAgent.getInstance().queryDeviceState(deviceId, onQueryDeviceStateListener);
			} else if (device.getOnLine() == BaseVolume.DEVICE_STATE_NOT_SUB || device.getOnLine() == BaseVolume.DEVICE_STATE_NOT_HAVE) {//设备不属于自己
				device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
				deviceAdapter.updateList(deviceList);
				GlinkAgent.getInstance().gotoSubDevice(device.getMac(), subDeviceListener);
			}
		}
	};

	/**
	 * resultCode 1 moves on to a state query with a fixed password. Otherwise status 119 marks the
	 * device as not owned, and any other status marks it as not subscribed, so a later tap retries
	 * the subscription.
	 */
	SubDeviceListener subDeviceListener = new SubDeviceListener() {
		@Override
		public void onSubDevice(String sMac, int resultCode, int status) throws RemoteException {
			if (resultCode == 1) {
				List<GDevice> deviceId = new ArrayList<GDevice>();
				GDevice gdevice = new GDevice();
				gdevice.setMacAddress(sMac);
				gdevice.setDevicePswd("888888");
				deviceId.add(gdevice);
				GlinkAgent.getInstance().queryDeviceState(deviceId, onQueryDeviceStateListener);
			} else {
				for (DeviceInfoCache device : deviceList) {
					if (device.getMac().equalsIgnoreCase(sMac)) {
						if (status == 119) {
							device.setOnLine(BaseVolume.DEVICE_STATE_NOT_HAVE);
						} else {
							device.setOnLine(BaseVolume.DEVICE_STATE_NOT_SUB);
						}
					}
				}
				deviceAdapter.updateList(deviceList);
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	/**
	 * Request code for PermissionsActivity; onActivityResult treats it apart from the scan result
	 * code 100.
	 */
	private static final int REQUEST_CODE = 111;
	private PermissionsChecker mPermissionsChecker;
	// 所需的全部权限
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};

	/**
	 * Asks for the storage and camera permissions that the QR scanner needs.
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	/**
	 * The adapter is built before the receiver is registered, because receiver branches call
	 * updateList on it. The loading dialog shown before the TCP connect is dismissed by a socket
	 * close or by the bound-list reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);
		deviceAdapter = new DeviceAdapter(deviceList, this);

		m_lvDevice = findViewById(R.id.lvDevice);
		m_llParent = findViewById(R.id.llParent);
		loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
		addDeviceList.add(getString(R.string.liebiao_tianjia));
		addDeviceList.add(getString(R.string.liebiao_sousuo));
		addDeviceList.add(getString(R.string.erweima_saomiao));
		setList.add(getResources().getString(R.string.guzhang_shen));
		setList.add(getResources().getString(R.string.shiyong_bang));
		setList.add(getResources().getString(R.string.liebiao_qiehuan));

		m_lvDevice.setOnItemClickListener(deviceListener);

		bindReceiver();
		initJPush();

		loading.show();
		GlinkAgent.getInstance().startTcpConnect();


		/**
		 * 长按弹出菜单
		 */
		m_lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
										   long id) {
				// Remembers the pressed device for the long-press menu; returning true keeps the
				// normal click from firing as well.
				selectDevice = deviceList.get(position);
				deviceSelectMenu();

				return true;
			}
		});

		((TextView) findViewById(R.id.tvTitleName)).setText(getString(R.string.device_list) + "("
				+ "v" + NetworkUtils.getVersion(this) + ")");
		findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title click only calls MyReceiver.isBackground and ignores its result.
				MyReceiver.isBackground(mContext);
			}
		});
		findViewById(R.id.imgLanScan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.tvMenu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddMenuSelect();
			}
		});


		// Resets the retry counter so a manual refresh gets its full three retries.
		findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.show();
				getBindCount = 0;
				GlinkAgent.getInstance().getBindDeviceList(getBindDeviceListener);
			}
		});
		mPermissionsChecker = new PermissionsChecker(this);
	}


	/**
	 * Clears isAppFinish, which onDestroy sets, starts push, resumes it if it was stopped, and
	 * ties the push alias to the current user.
	 */
	private void initJPush() {
		MyReceiver.isAppFinish = false;
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush

		if (JPushInterface.isPushStopped(mContext)) {
			JPushInterface.resumePush(mContext);
		}
		SetAlias();
	}

	/**
	 * The alias is the logged-in user name, so pushes can be sent per account.
	 */
	private void SetAlias() {
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		tagAliasBean.action = ACTION_SET;
		tagAliasBean.alias = GlinkTcpService.NowUser;
		tagAliasBean.isAliasAction = true;
		TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 0, tagAliasBean);
	}

	/**
	 * Menu indexes follow the order the items are added: 0 LAN search, 1 network setup, 2 QR scan,
	 * 3 manual add, 4 server info, 5 back to login with the current credentials, and anything
	 * higher asks to delete the account.
	 */
	private void AddMenuSelect() {
		List<String> sub = new ArrayList<String>();
		sub.add(mContext.getString(R.string.liebiao_sousuo));
		sub.add(mContext.getString(R.string.liebiao_tianjia));
		sub.add(mContext.getString(R.string.erweima_saomiao));
		sub.add(mContext.getString(R.string.shoudong_tianjia_imei));
		sub.add(mContext.getString(R.string.yinsi_fuwu));
		sub.add(mContext.getString(R.string.liebiao_qiehuan));
		sub.add(mContext.getString(R.string.liebiao_zhuxiao));

		AddMenuWindowDialog dialog = new AddMenuWindowDialog(this, R.style.dialog_style, sub);
		dialog.setListener(new AddMenuWindowDialog.PeriodListener() {

			@Override
			public void refreshListener(int index) {
				if (index == 0) {
					loading.show();
					willSubMac.clear();
					mHandler.post(findRunnable);
					mHandler.sendEmptyMessageDelayed(FIND_STOP, 5000);
				} else if (index == 1) {
					startActivity(new Intent(DeviceListActivity.this, SmartLinkActivity.class));
				} else if (index == 2) {
					// Without the permissions, PermissionsActivity is opened first, and
					// onActivityResult starts the scanner once it returns.
					if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
						startPermissionsActivity();
					} else {
						Intent intent = new Intent(DeviceListActivity.this, CaptureActivity.class);
						startActivityForResult(intent, 100);
					}
				} else if (index == 3) {
					addDevice();
				} else if (index == 4) {
					startActivity(new Intent(DeviceListActivity.this, ServerInfoActivity.class));
				} else if (index == 5) {
					// The TCP connection is stopped before the login screen opens, and this screen
					// finishes.
					GlinkAgent.getInstance().stopTcpConnect();

					startActivity(new Intent(DeviceListActivity.this, LoginActivity.class)
							.putExtra("isAutoLogin", false)
							.putExtra("glinkTcpUser", GlinkTcpService.NowUser)
							.putExtra("glinkTcpPwd", GlinkTcpService.NowPwd));
					finish();

				} else {
					hintDeleteAccount(mContext.getString(R.string.xitong), mContext.getString(R.string.queding_zhuxiao));
				}
			}
		});
		dialog.show();
	}


	/**
	 * Manual add: empty input is rejected, the value is uppercased, and a MAC already listed is
	 * scrolled to instead of added. A new one is stored, shown as connecting, and then subscribed.
	 */
	private void addDevice() {
		new SetValueAreaAddWindow(this, R.style.dialog_style, "手动添加",
				"请输入IMEI或12位MAC地址", new SetValueAreaAddWindow.PeriodListener() {
			@Override
			public void refreshListener(String value) {
				if (value.equals("")) {
					Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.name_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String s = value.toUpperCase();

				iHave = -1;
				for (int i = 0; i < deviceList.size(); i++) {
					if (deviceList.get(i).getMac().equalsIgnoreCase(s)) {
						iHave = i;
						break;
					}
				}
				if (iHave >= 0) {
					Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.device_haved),
							Toast.LENGTH_SHORT).show();
					// The scroll is posted so it runs after the list has laid out its rows.
					m_lvDevice.post(new Runnable() {
						@Override
						public void run() {
							m_lvDevice.setSelection(iHave);
						}
					});
					return;
				}

				DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
				DeviceInfoCache device = new DeviceInfoCache("", getResources().getString(R.string.device), s,
						GlinkTcpService.NowUser);
				dao.insertSingleData(device, GlinkTcpService.NowUser);
				dao.closeDb();

				device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
				deviceList.add(device);
				deviceAdapter.updateList(deviceList);

				GlinkAgent.getInstance().gotoSubDevice(device.getMac(), subDeviceListener);

			}
		}, "", false).show();
	}

	/**
	 * Long-press menu for selectDevice: 0 rename, 1 share by QR code, 2 delete.
	 */
	@SuppressWarnings("deprecation")
	private void deviceSelectMenu() {
		List<String> sub = new ArrayList<String>();
		sub.add(mContext.getString(R.string.rename));
		sub.add(mContext.getString(R.string.erweima));
		sub.add(mContext.getString(R.string.shanchu));

		AddMenuWindowDialog dialog = new AddMenuWindowDialog(this, R.style.dialog_style, sub);
		dialog.setListener(new AddMenuWindowDialog.PeriodListener() {

			@Override
			public void refreshListener(int index) {
				if (index == 0) {
					reSetName();
				} else if (index == 1) {
					startActivity(new Intent(DeviceListActivity.this, ShareDeviceActivity.class)
							.putExtra("DEVICE", selectDevice));

				} else if (index == 2) {
					hintDeleteDevice(mContext.getString(R.string.xitong),mContext.getString(R.string.delete_device));
				}
			}
		});
		dialog.show();
	}


	/**
	 * An unchanged name returns silently, and an empty one is rejected; the new name is sent to
	 * the server and applied only in updateListener.
	 */
	private void reSetName() {
		new SetValueAreaAddWindow(this, R.style.dialog_style, mContext.getString(R.string.rename),
				mContext.getString(R.string.qing_shuru_shebei_ming), new SetValueAreaAddWindow.PeriodListener() {
			@Override
			public void refreshListener(String value) {
				if (value.equals(selectDevice.getName())) {
					return;
				}
				if (value.equals("")) {
					Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.name_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}

				strNewDeviceName = value;
				GlinkAgent.getInstance().updateDeviceName(selectDevice.getMac(), strNewDeviceName, updateListener);
			}
		}, selectDevice.getName(), false).show();
	}

	/**
	 * After confirmation, waits one second, then stops TCP, blanks the saved user and password in
	 * preferences, and opens the login screen without auto-login.
	 */
	@SuppressWarnings("deprecation")
	private void hintDeleteAccount(String sTitle, String sContent) {
		new AreaAddWindowHint(this, R.style.dialog_style, sTitle, new AreaAddWindowHint.PeriodListener() {
			@Override
			public void refreshListener(String value) {
				loading.show();

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loading.dismiss();
						Toast.makeText(mContext, getString(R.string.zhuxiao_chenggong), Toast.LENGTH_SHORT)
								.show();

						GlinkAgent.getInstance().stopTcpConnect();
						SharedPreferences sp = mContext.getSharedPreferences("SharedPreferencesTest", MODE_PRIVATE);
						SharedPreferences.Editor meEditor = sp.edit();
						meEditor.putString("SharedPreferencesUser", "");
						meEditor.putString("SharedPreferencesPwd", "");
						meEditor.commit();

						startActivity(new Intent(DeviceListActivity.this, LoginActivity.class)
								.putExtra("isAutoLogin", false)
								.putExtra("glinkTcpUser", "")
								.putExtra("glinkTcpPwd", ""));
						finish();
					}
				}, 1000);

			}
		}, sContent).show();
	}

	/**
	 * Devices that are not subscribed or not owned are removed only from the database and the
	 * list; any other device is unbound on the server, and unBindDeviceListener removes it.
	 */
	private void hintDeleteDevice(String sTitle,String strContent) {
		new AreaAddWindowHint(this, R.style.dialog_style, sTitle, new AreaAddWindowHint.PeriodListener() {

			@Override
			public void refreshListener(String value) {
				if (selectDevice.getOnLine() == BaseVolume.DEVICE_STATE_NOT_SUB || selectDevice.getOnLine() == BaseVolume.DEVICE_STATE_NOT_HAVE) {
					DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
					dao.deleteDataByUserID(selectDevice, GlinkTcpService.NowUser);
					dao.closeDb();

					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).getMac().equals(selectDevice.getMac())) {
							deviceList.remove(i);
						}
					}
					deviceAdapter.updateList(deviceList);
					return;
				}

				GlinkAgent.getInstance().unBindDevice(selectDevice.getMac(), unBindDeviceListener);
			}
		}, strContent).show();
	}


	/**
	 * Listens for the service's actions; from API 33 on a runtime receiver must declare its export
	 * state, and as not exported it gets no broadcasts from other apps.
	 */
	private void bindReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("SOCKET_ON_CONNECTED");
		mFilter.addAction("SOCKET_ON_COLSED");
		mFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
		mFilter.addAction("BROADCAST_RECVPIPE_STRING_LAN");
		mFilter.addAction("BROADCAST_RECVPIPE_BYTE_WAN");
		mFilter.addAction("BROADCAST_RECVPIPE_BYTE_LAN");
		mFilter.addAction("ADD_NEW_DEVICE");
		mFilter.addAction("UPDATE_PWD");
		mFilter.addAction("DEVICE_STATUS");
		mFilter.addAction("BROADCAST_CONFIG_SUCCESS");
		mFilter.addAction("CLEAR_ALARM_INFO");
		mFilter.addAction("MOVE_TASK_WITH_HOME");
		mFilter.addAction("ALARM_INFO_SHOW");
		mFilter.addAction("UPDATE_BTN_NAME");
		// From API 33 the not-exported flag is passed; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, mFilter);
		}
	}

	/**
	 * Replaces deviceList with the user's stored rows, all shown as offline until the bound-list
	 * reply sets their real state.
	 */
	private void initData() {
		DeviceInfoDao dao = new DeviceInfoDao(this);
		deviceList = dao.queryAllDeviceByUserID(GlinkTcpService.NowUser);
		dao.closeDb();

		for (int i = 0; i < deviceList.size(); i++) {
			deviceList.get(i).setOnLine(BaseVolume.DEVICE_STATE_OFF_LINE);
		}

		getBindCount = 0;
		GlinkAgent.getInstance().getBindDeviceList(getBindDeviceListener);
	}

	/**
	 * Skips a MAC already listed; otherwise creates the row if needed, reloads it, shows it as
	 * connecting, and subscribes to it.
	 */
	private void CreateDevice(String devMac) {
		DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
		boolean bHave = false;
		for (DeviceInfoCache device : deviceList) {
			if (device.getMac().equalsIgnoreCase(devMac)) {
				bHave = true;
				break;
			}
		}
		if (bHave) {
			return;
		}

		Log.e("DeviceListActivity", "新设备");
		if (!dao.isDeviceExistByUserID(devMac, GlinkTcpService.NowUser)) {
			DeviceInfoCache device = new DeviceInfoCache("", getResources().getString(R.string.device), devMac,
					GlinkTcpService.NowUser);
			dao.insertSingleData(device, GlinkTcpService.NowUser);
		}
		DeviceInfoCache device = dao.fetchDeviceByUserID(devMac, GlinkTcpService.NowUser);
		dao.closeDb();
		device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
		deviceList.add(device);
		deviceAdapter.updateList(deviceList);
		GlinkAgent.getInstance().gotoSubDevice(device.getMac(), subDeviceListener);
	}


	/**
	 * Passes pipe data to the analysis helper only for listed MACs. The message type is the two
	 * characters at index 6 and 7 of the hex string; five types are parsed, and sensor alarm data
	 * is left unparsed here.
	 */
	private void SplitCombinationData(String dataStr, String sMac) {
		// Lowercased before it is matched and passed on, so the helper always gets the MAC in one
		// case.
		sMac = sMac.toLowerCase();
		boolean bFrom = false;
		for (DeviceInfoCache device : deviceList) {
			if (device.getMac().equalsIgnoreCase(sMac)) {
				bFrom = true;
			}
		}
		if (!bFrom)
			return;

		String sType = dataStr.substring(6, 8);
		if (sType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
			analysisHelper.startAnalysisData(sMac, dataStr);
		}//应答消息
		else if (sType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
			analysisHelper.startAnalysisData(sMac, dataStr);
		}//时间设置应答
		else if (sType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_ShiJian.getCmdType())) {
			analysisHelper.startAnalysisData(sMac, dataStr);
		}//密码同步上报应答
		else if (sType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_MiMa.getCmdType())) {
			analysisHelper.startAnalysisData(sMac, dataStr);
		}//设备型号回复应答
		else if (sType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_LeiXing.getCmdType())) {
			analysisHelper.startAnalysisData(sMac, dataStr);
		}//传感器异常状态应答，此处不解析
		else if (sType.equalsIgnoreCase(CmdType.Cmd_Type_ChuanGanQi_YiChang.getCmdType())) {
		}

	}

	//向设备发送管道数据
	public void SendData(GDevice device, byte[] bytes) {
		loading.showAndTime(10);
		String strByte = NetworkUtils.bytesToHexString(bytes);
		MessageEntity entity = new MessageEntity(strByte, "000000", device.getMacAddress());
		GlinkAgent.getInstance().sendPipeData(device, entity, sendPipeListener);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing at once.
		exitAlert();
	}

	private void exitAlert() {
		ExitAlertDialog.Builder builder = new ExitAlertDialog.Builder(DeviceListActivity.this);
		builder.setMessage(getResources().getString(R.string.exit_app));
		builder.setTitle(getResources().getString(R.string.xitong));
		builder.setPositiveButton(getResources().getString(R.string.strOK),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The badge count is reset to 0 before TCP is stopped and the screen
						// finishes.
						MyReceiver.HUAWEI_BADGE_COUNT = 0;
						Miutil.setHuaWeiBadge(mContext,MyReceiver.HUAWEI_BADGE_COUNT);

						dialog.dismiss();

						GlinkAgent.getInstance().stopTcpConnect();
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.strNO),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	/**
	 * A permission result starts the scanner unless it was denied. A scan result must contain
	 * "RiCheng", and the MAC is the text before the first "&", uppercased; for example
	 * "ab12&RiCheng" gives "AB12".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE) {
			if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
				return;
			}
			Intent intent = new Intent(DeviceListActivity.this, CaptureActivity.class);
			startActivityForResult(intent, 100);
			return;
		}

		// Scans that were cancelled return no data.
		if (data == null) {
			return;
		}
		String result = data.getStringExtra("result");

		if (result.indexOf("RiCheng") < 0) {
			Toast.makeText(this, getString(R.string.liebiao_youxiaoer), Toast.LENGTH_SHORT).show();
			return;
		}

		String sMac = result.split("&")[0].toUpperCase();

		// A known MAC wakes its device: offline means a state query and not subscribed means a
		// subscription. The code then shows a toast and scrolls to the device instead of adding it
		// again.
		iHave = -1;
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getMac().equalsIgnoreCase(sMac)) {
				iHave = i;
				DeviceInfoCache device = deviceList.get(i);
				if (device.getOnLine() == BaseVolume.DEVICE_STATE_OFF_LINE) {
					device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
					deviceAdapter.updateList(deviceList);
					List<GDevice> deviceId = new ArrayList<GDevice>();
					GDevice gdevice = new GDevice();
					gdevice.setMacAddress(device.getMac());
					gdevice.setDevicePswd(device.getPwd());
					deviceId.add(gdevice);
					GlinkAgent.getInstance().queryDeviceState(deviceId, onQueryDeviceStateListener);
				} else if (device.getOnLine() == BaseVolume.DEVICE_STATE_NOT_SUB) {
					device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
					deviceAdapter.updateList(deviceList);
					GlinkAgent.getInstance().gotoSubDevice(device.getMac(), subDeviceListener);
				}
				break;
			}
		}
		if (iHave >= 0) {
			Toast.makeText(DeviceListActivity.this, getResources().getString(R.string.device_haved),
					Toast.LENGTH_SHORT).show();
			m_lvDevice.post(new Runnable() {
				@Override
				public void run() {
					m_lvDevice.setSelection(iHave);
				}
			});
			return;
		}

		// An unknown MAC is stored, shown as connecting, and subscribed, the same way as a manual
		// add.
		DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
		DeviceInfoCache device = new DeviceInfoCache("", getResources().getString(R.string.device), sMac,
				GlinkTcpService.NowUser);
		dao.insertSingleData(device, GlinkTcpService.NowUser);
		dao.closeDb();

		device.setOnLine(BaseVolume.DEVICE_STATE_CONNECTING);
		deviceList.add(device);
		deviceAdapter.updateList(deviceList);

		GlinkAgent.getInstance().gotoSubDevice(device.getMac(), subDeviceListener);

	}

	/**
	 * Sends a search command, then schedules itself again one second later, until FIND_STOP or
	 * onDestroy removes it.
	 */
	Runnable findRunnable = new Runnable() {

		@Override
		public void run() {
			findDevice.startFindCommand(DeviceListActivity.this, mHandler);
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Index of a duplicate device, kept in a field so the posted scroll runnables can read it.
	 */
	int iHave = -1;

	@Override
	protected void onDestroy() {
		// Removing every pending message and runnable stops the search, subscription and retry
		// loops before the receiver is unregistered.
		super.onDestroy();
		MyReceiver.isAppFinish = true;
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mBroadcastReceiver);
	}

}
