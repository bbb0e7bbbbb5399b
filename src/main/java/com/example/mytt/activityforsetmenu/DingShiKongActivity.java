/*
 * Android screen that reads, shows and writes six timed on/off rows for one device. onCreate takes
 * the device from the intent, registers a broadcast receiver, then sends a read command. Replies
 * arrive as hex strings in broadcasts and are filtered by MAC and by the type code in characters
 * 6–8. Data replies go to DataAnalysisHelper, whose list callback fills the six check boxes and
 * start/stop labels; acknowledgements dismiss the loading dialog. strNowCtrType records which
 * request is pending, so each reply is matched only to the request that expects it.
 */
package com.example.mytt.activityforsetmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.example.mytt.BaseActivity;
import com.example.mytt.NetworkUtils;
import com.example.mytt.data.CmdType;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.data.DataAnalysisHelper;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.LoadingDialog;
import com.example.mytt.view.SelectTimeWindowDialog;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

public class DingShiKongActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 1-based row number set by timeOnClick just before the picker opens; the picker callback
	 * reads it later to know which row's labels to overwrite.
	 */
	private int NowRow=1;

	private Checkable m_Check1,m_Check2,m_Check3,m_Check4,m_Check5,m_Check6;
	private TextView  m_tvStart1,m_tvStart2,m_tvStart3,m_tvStart4,m_tvStart5,m_tvStart6      ;
	private TextView  m_tvStop1,m_tvStop2,m_tvStop3,m_tvStop4,m_tvStop5,m_tvStop6           ;
	private LoadingDialog loadingCtr;
	private DeviceInfoCache nowDevice;
	private DataAnalysisHelper analysisHelper = null;
	
	/**
	 * These three lists hold the row views in order, so index 0 is row 1. startSendData and
	 * onDataInfoList both depend on this order matching the device's row order.
	 */
	private List<Checkable> checkList=new ArrayList<Checkable>();
	private List<TextView>  startList=new ArrayList<TextView>();
	private List<TextView>  stopList=new ArrayList<TextView>();
	
	
	
	//判断当前需要的返回类型及方式
	private String strNowCtrType=CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingshikong);
		loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
		// The caller must pass this device: its MAC filters incoming replies and its GDevice is
		// the target of every send.
		nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
		analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);
		initUI();
		// The receiver is registered before the read command below is sent, so it is already
		// listening when the reply broadcast comes back.
		bindReceiver();
		// strNowCtrType still holds its initial execute-command value here, which is the state
		// SplitCombinationData requires before it accepts the timer data this read returns.
		byte[] data=CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_DingShi_KongZhi.getByteType());
		SendData(nowDevice.getGDevice(),data);
	}
	
	
	private void initUI() {
		m_Check1=this.findViewById(R.id.Check1);
		m_Check2=this.findViewById(R.id.Check2);
		m_Check3=this.findViewById(R.id.Check3);
		m_Check4=this.findViewById(R.id.Check4);
		m_Check5=this.findViewById(R.id.Check5);
		m_Check6=this.findViewById(R.id.Check6);
		checkList.add(m_Check1);
		checkList.add(m_Check2);
		checkList.add(m_Check3);
		checkList.add(m_Check4);
		checkList.add(m_Check5);
		checkList.add(m_Check6);
		
		m_tvStart1=this.findViewById(R.id.tvStartTime1);
		m_tvStart2=this.findViewById(R.id.tvStartTime2);
		m_tvStart3=this.findViewById(R.id.tvStartTime3);
		m_tvStart4=this.findViewById(R.id.tvStartTime4);
		m_tvStart5=this.findViewById(R.id.tvStartTime5);
		m_tvStart6=this.findViewById(R.id.tvStartTime6);
		startList.add(m_tvStart1);
		startList.add(m_tvStart2);
		startList.add(m_tvStart3);
		startList.add(m_tvStart4);
		startList.add(m_tvStart5);
		startList.add(m_tvStart6);
		
		m_tvStop1=this.findViewById(R.id.tvStopTime1);
		m_tvStop2=this.findViewById(R.id.tvStopTime2);
		m_tvStop3=this.findViewById(R.id.tvStopTime3);
		m_tvStop4=this.findViewById(R.id.tvStopTime4);
		m_tvStop5=this.findViewById(R.id.tvStopTime5);
		m_tvStop6=this.findViewById(R.id.tvStopTime6);
		stopList.add(m_tvStop1);
		stopList.add(m_tvStop2);
		stopList.add(m_tvStop3);
		stopList.add(m_tvStop4);
		stopList.add(m_tvStop5);
		stopList.add(m_tvStop6);
		
		this.findViewById(R.id.tvDelete).setOnClickListener(this);
		this.findViewById(R.id.tvConfig).setOnClickListener(this);
		
	}
	
	/**
	 * The start and stop label of a row open the same dialog, preloaded with that row's two
	 * current texts; NowRow is set first because the dialog's callback runs only after the user
	 * confirms.
	 */
	public void timeOnClick(View view){

		switch (view.getId()) {
		case R.id.tvStartTime1:
			NowRow=1;
			ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
			break;
		case R.id.tvStartTime2:
			NowRow=2;
			ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
			break;
		case R.id.tvStartTime3:
			NowRow=3;
			ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
			break;
		case R.id.tvStartTime4:
			NowRow=4;
			ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
			break;
		case R.id.tvStartTime5:
			NowRow=5;
			ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
			break;
		case R.id.tvStartTime6:
			NowRow=6;
			ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
			break;
			
			
		case R.id.tvStopTime1:
			NowRow=1;
			ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
			break;
		case R.id.tvStopTime2:
			NowRow=2;
			ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
			break;
		case R.id.tvStopTime3:
			NowRow=3;
			ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
			break;
		case R.id.tvStopTime4:
			NowRow=4;
			ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
			break;
		case R.id.tvStopTime5:
			NowRow=5;
			ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
			break;
		case R.id.tvStopTime6:
			NowRow=6;
			ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
			break;

		default:
			break;
		}
		
	}

	/**
	 * The listener writes its first string into the start label and its second into the stop label
	 * of row NowRow. A NowRow outside 1–6 changes nothing.
	 */
	private void ShowSelectTimeDialog(String startTime,String stopTime) {
		SelectTimeWindowDialog selectTimeWindowDialog = new SelectTimeWindowDialog(
				DingShiKongActivity.this, R.style.dialog_style,
				true, new SelectTimeWindowDialog.PeriodListener() {
					@Override
					public void refreshListener(String date, String time) {
						switch (NowRow) {
						case 1:
							m_tvStart1.setText(date);
							m_tvStop1.setText(time);
							break;
						case 2:
							m_tvStart2.setText(date);
							m_tvStop2.setText(time);
							break;
						case 3:
							m_tvStart3.setText(date);
							m_tvStop3.setText(time);
							break;
						case 4:
							m_tvStart4.setText(date);
							m_tvStop4.setText(time);
							break;
						case 5:
							m_tvStart5.setText(date);
							m_tvStop5.setText(time);
							break;
						case 6:
							m_tvStart6.setText(date);
							m_tvStop6.setText(time);
							break;
						default:
							break;
						}
					}
				});
		// Labels the two picker fields and preloads them with the row's current start and stop
		// values.
		selectTimeWindowDialog.setValue("起始时间", startTime,
				"结束时间", stopTime);
		selectTimeWindowDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Config collects and sends all six rows; delete only closes the screen and sends nothing.
		switch (v.getId()) {
		case R.id.tvConfig:
			startSendData();
			break;
		case R.id.tvDelete:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindReceiver in onCreate; without it the receiver would stay registered after
		// the screen is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	//注册广播接收串口接收的数据
	private void bindReceiver(){
		IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        // From Android 13 a runtime receiver can be given an export flag; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
	}
	//广播接受服务返回的数据进行解析
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BROADCAST_RECVPIPE_STRING_WAN")) {
				//接收数据
				String data = intent.getStringExtra("result_data");
				//硬件返回的特征码
				String resultMac = intent.getStringExtra("result_mac");
				//数据拆解
				if(resultMac!=null){
					// A broadcast without a MAC cannot be matched to this device, so it is
					// dropped.
					SplitCombinationData(data, resultMac);
				}
			}
		}
	};
	//读取界面上的定时设置并发送
	private void startSendData() {
		// These local lists shadow the startList and stopList fields, which is why the loops below
		// reach the view lists through DingShiKongActivity.this.
		List<Boolean> booList=new ArrayList<>();
		List<String> startList=new ArrayList<>();
		List<String> stopList=new ArrayList<>();
		for(Checkable check : checkList){
			booList.add(check.isChecked());
		}
		for(TextView tv : DingShiKongActivity.this.startList){
			startList.add(tv.getText().toString());
		}
		for(TextView tv : DingShiKongActivity.this.stopList){
			stopList.add(tv.getText().toString());
		}
			byte[] byteData = CreateCommandHelper.getCtrDingShiKongZhi(booList, startList, stopList);
			// Marks a write as pending, so only an acknowledgement whose acknowledged type is the
			// timer-control type counts as a successful save.
			strNowCtrType=CmdType.Cmd_Type_DingShi_KongZhi.getCmdType();
			SendData(nowDevice.getGDevice(),byteData);
	}
	//数据拆解
	private void SplitCombinationData(String data, String resultMac) {
		resultMac = resultMac.toLowerCase();// 转小写
		// Replies for other devices share the same broadcast action, so anything not from this
		// screen's device is ignored.
		if (!(nowDevice.getMac().equalsIgnoreCase(resultMac))) {// 非本机返回的数据信息
			return;
		}
		// The type code sits at characters 6–8 of the hex string, the fourth byte; with
		// "AABBCC05…" the type read below is "05".
		if (data == null || data.length() < 8) {
			return;
		}
		String strNowDataType = data.substring(6, 8);// 返回的数据类型
		// Timer data is parsed only while the initial read is pending. Clearing strNowCtrType
		// before parsing means a repeated data frame is not parsed again.
		if(strNowDataType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_KongZhi.getCmdType())&&
				strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
			//查询返回的结果
			strNowCtrType="";
			analysisHelper.startAnalysisData(resultMac, data);
		}else if(strNowDataType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())){
			// An acknowledgement carries the type of the command it answers in characters 8–10, so
			// at least 10 characters are needed.
			if (data.length() < 10) {
				return;
			}
			String replyCommandType = data.substring(8, 10);
			if(replyCommandType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())&&
					strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
				//查询返回结果
				ToastMessage("查询成功！");
				// Hides the loading dialog opened by SendData for the read request.
				loadingCtr.dismissAndTime();
			}else if(replyCommandType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_KongZhi.getCmdType())&&
					strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_KongZhi.getCmdType())){
				//发送到串口结果
				loadingCtr.dismissAndTime();
				strNowCtrType="";
				ToastMessage("设置成功！");
			}
		}
	}
	/**
	 * 封装的发送数据到串口方法
	 */
	public void SendData(GDevice gDevice, byte[] bytes){
		// The loading dialog is shown before each send and stays up until a matching
		// acknowledgement dismisses it; the argument 10 is passed to the dialog's own timing.
		loadingCtr.showAndTime(10);
		// The MAC goes into the MessageEntity alongside the payload, and the GDevice is passed to
		// the send call.
		String mac = gDevice.getMacAddress();
		//将字节数组转换成String后发送到串口当
		String strData=NetworkUtils.bytesToHexString(bytes);
		//将数据封装成MessageEntity
		MessageEntity msg = new MessageEntity(strData, "000000", mac);
		//将数据发送到串口
		GlinkAgent.getInstance().sendPipeData(gDevice , msg , sendPipeListener);
	}

	/**
	 * 数据返回并解析的方法实现
	 */
	DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
		@Override
		public void onDataInfo(int type, DataStateInfo info) {}
		@Override
		public void onDataInfoList(int CMDType, List<DataStateInfo> infoList) {
			// Only timer-control results update the screen; onDataInfo above is left empty, so
			// single-item results are ignored here.
			if(CMDType==CmdType.Cmd_Type_DingShi_KongZhi.getByteType()){
				// Exactly six rows are copied, so infoList must hold at least six entries in row
				// order or get(i) throws.
				for(int i=0;i<6;i++){
					DataStateInfo info=infoList.get(i);
					Checkable check=checkList.get(i);
					TextView startTV=startList.get(i);
					TextView stopTV=stopList.get(i);
					check.setChecked(info.isEnable());
					startTV.setText(info.getStartTime());
					stopTV.setText(info.getStopTime());
				}
			}
		}
	};

	/**
	 * 发送数据监听
	 */
	private SendPipeListener sendPipeListener = new SendPipeListener() {
		@Override
		public IBinder asBinder() {
			// A null binder is returned, so this listener is used only as a plain callback object.
			return null;
		}

		// Send results are not acted on here; success is reported only through the reply
		// broadcasts handled in SplitCombinationData.
		@Override
		public void onSendLocalPipeData(final MessageEntity msg,
				final int errno, final String desc) throws RemoteException {}
		
	};
}
