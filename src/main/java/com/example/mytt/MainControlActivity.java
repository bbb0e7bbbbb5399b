/*
 * Runs the control screen for the one device passed in the "device" extra, showing
 * MainControlOneActivity or MainControlTwoActivity inside a container through
 * LocalActivityManager. A self-rescheduling runnable sends a hex-encoded relay/sensor read command
 * over GlinkAgent every 2000 ms. Replies come back as broadcasts, which are filtered by MAC and
 * command type and handed to DataAnalysisHelper. Its listener stores the result in
 * nowDataStateBuffer and rebroadcasts it to the embedded screens. Polling is stopped before each
 * child activity is started for result and restarted in onActivityResult; opening settings first
 * reads the device password and checks what the user types against it.
 */
package com.example.mytt;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mytt.activityforsetmenu.YiBiaoJiLiangActivity;
import com.example.mytt.dao.AlarmInfoDao;
import com.example.mytt.data.AlarmInfoCache;
import com.example.mytt.data.CmdType;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.data.DataAnalysisHelper;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.LoadingDialog;
import com.example.mytt.view.SetValueAreaAddWindow;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps nowDataStateBuffer as the latest parsed device state. The embedded screens get it once as
 * an intent extra and afterwards through the Update_JiDianQi_ChuanGanQi broadcast.
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "device" extra and must be present, because onCreate calls getMac on it at
	 * once.
	 */
	private DeviceInfoCache nowDevice = null; // 当前选择的设备信息

	private TextView m_tvName; // 设备名称
	private TextView m_tvBaoJingNum;  // 报警数目

	/* MainControlOneActivity\MainControlTwoActivity 容器界面 */
	private LinearLayout container;
	/* 跳转使用 */
	public LocalActivityManager mActivityManager = null;
	/**
	 * Maps each embedded activity id, the same string given to LocalActivityManager, to its decor
	 * view. The goto methods reuse a cached view instead of starting the activity again, and
	 * onDestroy walks these keys to destroy each one.
	 */
	private HashMap<String, View> hashMap = new HashMap<String, View>();

	/**
	 * Covers the first relay/sensor read; onDataInfo dismisses it when that reply has been parsed.
	 */
	private LoadingDialog loading;   // 加载界面
	/**
	 * Covers control commands and the password read; it is dismissed by the matching
	 * acknowledgement or by the password reply.
	 */
	private LoadingDialog loadingCtr;   // 加载界面

	private DataAnalysisHelper analysisHelper = null;  // 数据解析工具类
	private DataStateInfo nowDataStateBuffer = null;  // 设备的数据状态信息Buffer

	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static MainControlActivity mainControlActivity;

	/**
	 * 初始化信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control);

		loading = new LoadingDialog(this, R.style.LoadingDialogStyle);  // 声明对象
		loading.showAndTime(10);
		
		loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);  // 声明对象
		
		mainControlActivity = this;

		// The "device" extra must be present, because getMac is called on the result on the next
		// line.
		nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");


		nowDataStateBuffer = new DataStateInfo(nowDevice.getMac());  // 初始化设备状态Buffer表

		// The embedding order matters: dispatchCreate has to run before initUI calls startActivity
		// on this manager.
		mActivityManager = new LocalActivityManager(this, true);
		mActivityManager.dispatchCreate(savedInstanceState);


		/**
		 * 初始化数据
		 */
		analysisHelper = new DataAnalysisHelper(this, nowDataStateBuffer, dataAnalysisListener);  // 初始化数据Buffer解析对象

		// Runs after the buffer and activity manager exist, because initUI passes both to the
		// first embedded screen.
		initUI();
		bindReceiver();    // 广播注册接收
		// Posted after bindReceiver, so the receiver is already listening when the first reply
		// arrives. The runnable then reposts itself every 2000 ms.
		handler.post(runnableReadJiDianQi);  // 开启定时读取继电器、温度传感器数据
	}

	/**
	 * 界面UI初始化
	 */
	private void initUI() {
		m_tvName = findViewById(R.id.tvName);
		m_tvBaoJingNum = findViewById(R.id.tvBaoJingNum);

		container = findViewById(R.id.container);

		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.rlBaoJing).setOnClickListener(this);


		Intent intent = new Intent(this, MainControlOneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("device", nowDevice);
		intent.putExtra("dataStateBuffer", nowDataStateBuffer);
		// Embedded activities are keyed by string; reusing the same key later returns this same
		// activity.
		final Window subActivity = mActivityManager.startActivity("MainControlOneActivity", intent);
		View view = subActivity.getDecorView();

		hashMap.put("MainControlOneActivity", view);


		// Clears the container first so only one embedded screen is attached at a time.
		container.removeAllViews();
		container.addView(hashMap.get("MainControlOneActivity"), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


		/**
		 * 初始化报警信息
		 */
		int allNum = 0;    // 所有的报警条目数量
		// Counts stored alarms for this MAC whose state string equals "1". For example, records
		// with states "1", "0", "1" give 2. When the count is 0 the badge keeps its layout default
		// visibility.
		AlarmInfoDao alarmInfoDao = new AlarmInfoDao(mContext);
		List<AlarmInfoCache> alarmInfoBufferList = alarmInfoDao.queryAlarmsByMac(nowDevice.getMac());
		for (AlarmInfoCache alarmInfoBuffer : alarmInfoBufferList) {
			if (alarmInfoBuffer.getStrState().equals("1")) {
				allNum++;    // 报警数目增加
			}
		}
		alarmInfoDao.closeDb();    // 关闭链接
		if (allNum > 0) {
			m_tvBaoJingNum.setVisibility(View.VISIBLE);
			m_tvBaoJingNum.setText("" + allNum);
		}

	}

	/*
	 * 跳转到继电器、传感器界面
	 */
	public void gotoMainControlOneActivity() {
		// The intent is used only when no view is cached yet. On later calls the existing embedded
		// activity is reattached and receives no new extras.
		Intent intent = new Intent(this, MainControlOneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("device", nowDevice);
		intent.putExtra("dataStateBuffer", nowDataStateBuffer);

		View view = hashMap.get("MainControlOneActivity");
		if (view == null) {
			final Window subActivity = mActivityManager.startActivity("MainControlOneActivity", intent);
			view = subActivity.getDecorView();
			hashMap.put("MainControlOneActivity", view);
		}

		container.removeAllViews();
		container.addView(hashMap.get("MainControlOneActivity"), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Works the same way as gotoMainControlOneActivity, but under the key MainControlTwoActivity.
	 */
	public void gotoMainControlTwoActivity() {
		Intent intent = new Intent(this, MainControlTwoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("device", nowDevice);
		intent.putExtra("dataStateBuffer", nowDataStateBuffer);

		View view = hashMap.get("MainControlTwoActivity");
		if (view == null) {
			final Window subActivity = mActivityManager.startActivity("MainControlTwoActivity", intent);
			view = subActivity.getDecorView();
			hashMap.put("MainControlTwoActivity", view);
		}

		container.removeAllViews();
		container.addView(hashMap.get("MainControlTwoActivity"), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:    // 退出
				finish();
				break;
			case R.id.rlBaoJing:    // 报警
				m_tvBaoJingNum.setVisibility(View.GONE);  // 将闪动隐藏掉

				// Polling stops while the alarm log is open; onActivityResult restarts the
				// relay/sensor runnable on return.
				handler.removeCallbacks(runnableReadJiDianQi);    // 关闭定时读取继电器、温度传感器数据
				handler.removeCallbacks(runnableReadDianShuiZhi); // 关闭定时读取电水值
				Intent intent = new Intent(mContext, AlarmLogActivity.class);
				intent.putExtra("device", nowDevice);
				startActivityForResult(intent, 100);
				break;
		}

	}

	private void bindReceiver() {
		/**
		 * 广播初始化
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");    // 接收广播string数据
		// 报警信息提示框
		filter.addAction("ALARM_INFO_SHOW");    // 报警信息提示框显示
		// The three-argument registerReceiver with an export flag exists from API 33 (TIRAMISU);
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * 报警信息提示框
	 */

	private void AlarmDialogShow(String strInfo) {

		// Shows a dialog that cannot be cancelled with the back key. Its confirm button does the
		// same as tapping the alarm area: it stops polling, hides the badge and opens the alarm
		// log with request code 100.
		AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style,
				mContext.getString(R.string.xitong), new AreaAddWindowHint.PeriodListener() {

			@Override
			public void refreshListener(String strShowAlarm) {
				handler.removeCallbacks(runnableReadJiDianQi);    // 关闭定时读取继电器、温度传感器数据
				handler.removeCallbacks(runnableReadDianShuiZhi); // 关闭定时读取电水值

				m_tvBaoJingNum.setVisibility(View.GONE);  // 将闪动隐藏掉

				Intent intent = new Intent(mContext, AlarmLogActivity.class);
				intent.putExtra("device", nowDevice);
				startActivityForResult(intent, 100);
			}
		}, strInfo, false);

		//设置点击返回键不运行
		areaAddWindowHint.setCancelable(false);
		areaAddWindowHint.setConfirmName(mContext.getString(R.string.liji_chakan));
		areaAddWindowHint.show();
	}


	/**
	 * BroadcastReceiver：服务广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("BROADCAST_RECVPIPE_STRING_WAN")) {    // 接收广播string数据

				String result_data = intent.getStringExtra("result_data");    // 数据
				String result_mac = intent.getStringExtra("result_mac");    // 设备mac
				// Both the payload and the sender MAC are required; a frame missing either is
				// dropped.
				if (result_mac != null && result_data != null) {
					SplitCombinationData(result_data, result_mac);
				}
			} else if (action.equals("ALARM_INFO_SHOW")) {    // 报警信息提示框显示
				String mac = intent.getStringExtra("DEVICE_MAC");
				// MACs are compared ignoring case, and broadcasts for any other device are
				// ignored.
				if (mac == null || !mac.equalsIgnoreCase(nowDevice.getMac())) {
					// 不是这个设备的MAC，直接返回
					return;
				}
				ArrayList<String> allShowAlarm = intent.getStringArrayListExtra("ALARM_INFO_SHOW");
				if (allShowAlarm == null) {
					return;
				}
				// The dialog shows only the newest entry, the last one in the list, and only while
				// BaseVolume.isForeground reports this screen. The badge is updated either way.
				if (allShowAlarm.size() > 0 && BaseVolume.isForeground(mContext, "com.example.mytt.MainControlActivity")) {
					AlarmDialogShow(allShowAlarm.get(allShowAlarm.size() - 1));
				}
				if (allShowAlarm.size() > 0) {
					m_tvBaoJingNum.setVisibility(View.VISIBLE);
					// Replaces the count computed in initUI with the size of this broadcast's
					// list.
					m_tvBaoJingNum.setText("" + allShowAlarm.size());
				}
			}

		}

	};

	/*
	 * 解析数据
	 * */
	DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {

		@Override
		public void onDataInfoList(int DataType, List<DataStateInfo> dataList) {
		}

		@Override
		public void onDataInfo(int DataType, DataStateInfo dataInfo) {
			// A relay/sensor reply replaces the shared buffer, pushes it to the embedded screens
			// and dismisses the initial loading dialog.
			if (DataType == CmdType.Cmd_Type_JiDian_ChuanGan_Zhi.getByteType()) {
				nowDataStateBuffer = dataInfo;
				Intent mIntent = new Intent("Update_JiDianQi_ChuanGanQi");    // 更新继电器、传感器信息
				mIntent.putExtra("DataInfo", dataInfo);
				sendBroadcast(mIntent);

				loading.dismissAndTime();
			} else if (DataType == CmdType.Cmd_Type_SheBei_MiMa.getByteType()) {
				// Clearing the flag first makes SplitCombinationData ignore any further password
				// frames until gotoSetActivity asks again.
				isReadPwd = false;
				loadingCtr.dismissAndTime();
				nowDataStateBuffer = dataInfo;
				checkCtrPwd(nowDataStateBuffer.getSheBeiMiMa());
			}
		}
	};

	/**
	 * Each run sends one read and reschedules itself 2000 ms later. Only handler.removeCallbacks
	 * stops the cycle.
	 */
	Runnable runnableReadJiDianQi = new Runnable() {

		@Override
		public void run() {
			byte[] jidianqiBuffer = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_JiDian_ChuanGan_Zhi.getByteType());
			SendData(nowDevice.getGDevice(), jidianqiBuffer);
			// The repost happens even if SendData fails, because SendData catches its own
			// exceptions.
			handler.postDelayed(this, 2000);

		}
	};

	Runnable runnableReadDianShuiZhi = new Runnable() {

		@Override
		public void run() {
			byte[] dianshuiBuffer = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShuiDian_Zhi.getByteType());
			SendData(nowDevice.getGDevice(), dianshuiBuffer);
			// 30 * 1000 gives a 30000 ms period between electricity/water reads.
			handler.postDelayed(this, 30 * 1000);
		}
	};

	/**
	 * Used only to post and remove the polling runnables; handleMessage adds no behaviour.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Holds the command type whose acknowledgement is awaited; an empty string means nothing is
	 * pending.
	 */
	private String strNowCtrType = "";

	/**
	 * True only between gotoSetActivity sending the password read and onDataInfo receiving its
	 * reply.
	 */
	private boolean isReadPwd = false;
	/**
	 * Frames are hex strings. Characters 6–7 hold the command type, and characters 8–9 hold the
	 * acknowledged type. For example, in "AABBCCDDEE" the command type is "DD" and the info type
	 * is "EE". The length checks keep both substring calls in range.
	 */
	private void SplitCombinationData(String strDataBuffer, String mac) {
		// The lowercased MAC is what DataAnalysisHelper receives.
		mac = mac.toLowerCase();
		if (!nowDevice.getMac().equalsIgnoreCase(mac)) {
			return;
		}
		if (strDataBuffer == null || strDataBuffer.length() < 8) {
			return;
		}
		String cmdTypeString = strDataBuffer.substring(6, 8);
		if (cmdTypeString.equalsIgnoreCase(CmdType.Cmd_Type_JiDian_ChuanGan_Zhi.getCmdType()) ||    // 继电器、传感器值
				cmdTypeString.equalsIgnoreCase(CmdType.Cmd_Type_ShuiDian_Zhi.getCmdType()) ||  // 电水值
				(cmdTypeString.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_MiMa.getCmdType()) && isReadPwd)
				) {
			// 数据解析
			analysisHelper.startAnalysisData(mac, strDataBuffer);
		} else if(cmdTypeString.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())
				&& strDataBuffer.length() >= 10) {    // 应答消息
			// An acknowledgement counts only when its type matches strNowCtrType, which onCtrData
			// set. A match dismisses loadingCtr, shows a toast and clears the pending type.
			String infoTypeString = strDataBuffer.substring(8, 10);
			if(infoTypeString.equalsIgnoreCase(strNowCtrType)){
				loadingCtr.dismissAndTime();
				ToastMessage("发送成功！");
				strNowCtrType = "";
			}
		}
	}


	/**
	 * 发送数据
	 */
	public void SendData(com.example.mytt.interFace.GDevice gDevice, byte[] bControlBuffer) {
		// The command bytes are sent as a hex string addressed to the device MAC. Exceptions from
		// sendPipeData are caught and printed, so a failed send does not stop the polling
		// runnable.
		String strData = NetworkUtils.bytesToHexString(bControlBuffer);
		MessageEntity message = new MessageEntity(strData, "000000", gDevice.getMacAddress());

		try {
			GlinkAgent.getInstance().sendPipeData(gDevice, message, sendPipeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 发送数据
	 */
	public void onCtrData(com.example.mytt.interFace.GDevice gDevice, byte[] bControlBuffer) {
		// The expected acknowledgement type is recorded before sending, so a fast reply can
		// already be matched in SplitCombinationData.
		strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();
		loadingCtr.showAndTime(10);
		String strData = NetworkUtils.bytesToHexString(bControlBuffer);
		MessageEntity message = new MessageEntity(strData, "000000", gDevice.getMacAddress());
		GlinkAgent.getInstance().sendPipeData(gDevice, message, null);
	}

	/**
	 * Passed with polling sends; both methods take no action, so send results are not checked
	 * here.
	 */
	private SendPipeListener sendPipeListener = new SendPipeListener() {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onSendLocalPipeData(final MessageEntity message, int result, String data) throws RemoteException {


		}
	};

	/*
	* 跳转到设置界面
	* */
	public void gotoSetActivity(){

		// This method does not navigate. It sets isReadPwd so the password reply is accepted, and
		// checkCtrPwd opens settings once that reply has been parsed.
		loadingCtr.showAndTime(10);
		isReadPwd = true;
		byte[] controlBuffer = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_SheBei_MiMa.getByteType());
		String strData = NetworkUtils.bytesToHexString(controlBuffer);
		MessageEntity message = new MessageEntity(strData, "000000", nowDevice.getGDevice().getMacAddress());
		GlinkAgent.getInstance().sendPipeData(nowDevice.getGDevice(), message, null);


	}

	/*
	* 跳转到用水、电界面
	* */
	public void gotoShuiDianActivity() {
		handler.removeCallbacks(runnableReadJiDianQi);    // 关闭定时读取继电器、温度传感器数据
		handler.removeCallbacks(runnableReadDianShuiZhi); // 关闭定时读取电水值
		Intent intent = new Intent(mContext, YiBiaoJiLiangActivity.class);
		intent.putExtra("device", nowDevice);
		startActivityForResult(intent, 100);
	}
	
	
	


	/**
	 * 检测密码输入是否正确？
	 *
	 */
	private void checkCtrPwd(final String strPwd) {
		// The typed text must equal the device password exactly. On a match polling stops and
		// SetMenuActivity opens for result; otherwise an error toast is shown and the dialog
		// callback ends.
		new SetValueAreaAddWindow(this, R.style.dialog_style,
				mContext.getString(R.string.mima_jiaoyan),
				mContext.getString(R.string.qingshuru_kongzhi), new SetValueAreaAddWindow.PeriodListener() {

			@Override
			public void refreshListener(String areaName) {

				if(areaName.equals(strPwd)){
					handler.removeCallbacks(runnableReadJiDianQi);    // 关闭定时读取继电器、温度传感器数据
					handler.removeCallbacks(runnableReadDianShuiZhi); // 关闭定时读取电水值
					Intent intent = new Intent(mContext, SetMenuActivity.class);
					intent.putExtra("device", nowDevice);
					startActivityForResult(intent, 100);
				}else{
					ToastMessage(mContext.getString(R.string.mima_error));
				}
			}
		}, "", false, true).show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("MainControlActivity", "onActivityResult，返回了！！！!！！！");
		// Polling restarts whatever the request or result code.
		handler.post(runnableReadJiDianQi);  // 开启定时读取继电器、温度传感器数据
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both runnables are removed so no reads are sent after the activity is destroyed.
		handler.removeCallbacks(runnableReadJiDianQi);
		handler.removeCallbacks(runnableReadDianShuiZhi);  // 关闭定时读取电，水的状态值

		try {
			// Wrapped in try so that an exception from unregistering does not stop the cleanup
			// below.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// withgroup里面的view destroy
		Iterator<Map.Entry<String, View>> iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, View> entry = iterator.next();
			String id = entry.getKey();
			// Destroys each embedded activity started under a cached key, with finishing set to
			// true.
			mActivityManager.destroyActivity(id, true);
		}
	}

}
