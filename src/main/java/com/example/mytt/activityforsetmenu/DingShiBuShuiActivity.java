/*
 * Edits a schedule of six water-fill rows, each with an enable switch, a start-time field and an
 * upper water-level field. On creation it takes the device from the intent, registers a broadcast
 * receiver and sends a read command for the schedule. Replies for that device are parsed by
 * DataAnalysisHelper and written back into the rows. Tapping a field stores its row in NowRow and
 * opens a picker whose callback writes into that row. The config button sends all six rows as one
 * command, and strNowCtrType records which request is pending so that only the matching reply or
 * acknowledgement is acted on.
 */
package com.example.mytt.activityforsetmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.mytt.view.SelectTempWindowDialog;
import com.example.mytt.view.SelectTimeWindowDialog;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

public class DingShiBuShuiActivity extends BaseActivity implements View.OnClickListener{
	
	private LoadingDialog loadingCtr;

	private DeviceInfoCache nowDevice;
	/**
	 * Row number, 1 to 6, of the field tapped last. The picker callbacks read it when they fire,
	 * so it must be set before the dialog is shown.
	 */
	private int NowRow = 1;
	List<String> waterList = new ArrayList<String>();

	private DataAnalysisHelper analysisHelper = null;
	/**
	 * checkList, startList and waterUpList are parallel: index i is row i+1 in all three.
	 * startSendData and onDataInfoList depend on this shared order.
	 */
	private List<Checkable> checkList = new ArrayList<Checkable>();
	private List<TextView> startList = new ArrayList<TextView>();
	private List<TextView> waterUpList = new ArrayList<TextView>();

	/**
	 * Starts at the execute type so that the schedule data returned for the initial read is
	 * accepted. startSendData switches it to the schedule type, and it is cleared to "" once a
	 * reply has been handled, after which further schedule data frames are ignored.
	 */
	private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingshisbushui);
		loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);

		// The intent must carry a serialized DeviceInfoCache under "device". Its GDevice is the
		// send target and its MAC filters incoming replies.
		nowDevice = (DeviceInfoCache) this.getIntent().getSerializableExtra("device");
		analysisHelper = new DataAnalysisHelper(this,dataAnalysisListener);
        initUI();
		// The receiver is registered before the read command goes out, so the reply can be caught.
		bindReceiver();

		// Builds a read command for the schedule type. SendData also shows the loading dialog.
		byte[] bytesReadAll =  CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_DingShi_ShangShui.getByteType());
		SendData(nowDevice.getGDevice(),bytesReadAll);
    }
	
	private Checkable m_Check1;
	private Checkable m_Check2;
	private Checkable m_Check3;
	private Checkable m_Check4;
	private Checkable m_Check5;
	private Checkable m_Check6;
	private TextView m_tvWaterTime1;
	private TextView m_tvWaterTime2;
	private TextView m_tvWaterTime3;
	private TextView m_tvWaterTime4;
	private TextView m_tvWaterTime5;
	private TextView m_tvWaterTime6;
	private TextView m_tvWaterUp1;
	private TextView m_tvWaterUp2;
	private TextView m_tvWaterUp3;
	private TextView m_tvWaterUp4;
	private TextView m_tvWaterUp5;
	private TextView m_tvWaterUp6;
	
    /**
     * Looks up the six views of each kind and adds them to the lists in row order 1 to 6.
     */
    private void initUI() {
		m_Check1 	= this.findViewById(R.id.Check1);
		m_Check2 	= this.findViewById(R.id.Check2);
		m_Check3 	= this.findViewById(R.id.Check3);
		m_Check4 	= this.findViewById(R.id.Check4);
		m_Check5 	= this.findViewById(R.id.Check5);
		m_Check6 	= this.findViewById(R.id.Check6);
        checkList.add(m_Check1);
        checkList.add(m_Check2);
        checkList.add(m_Check3);
        checkList.add(m_Check4);
        checkList.add(m_Check5);
        checkList.add(m_Check6);
		m_tvWaterTime1 	= this.findViewById(R.id.tvWaterTime1);
		m_tvWaterTime2 	= this.findViewById(R.id.tvWaterTime2);
		m_tvWaterTime3 	= this.findViewById(R.id.tvWaterTime3);
		m_tvWaterTime4 	= this.findViewById(R.id.tvWaterTime4);
		m_tvWaterTime5 	= this.findViewById(R.id.tvWaterTime5);
		m_tvWaterTime6 	= this.findViewById(R.id.tvWaterTime6);
        startList.add(m_tvWaterTime1);
        startList.add(m_tvWaterTime2);
        startList.add(m_tvWaterTime3);
        startList.add(m_tvWaterTime4);
        startList.add(m_tvWaterTime5);
        startList.add(m_tvWaterTime6);
		m_tvWaterUp1 	= this.findViewById(R.id.tvWaterUp1);
		m_tvWaterUp2 	= this.findViewById(R.id.tvWaterUp2);
		m_tvWaterUp3 	= this.findViewById(R.id.tvWaterUp3);
		m_tvWaterUp4 	= this.findViewById(R.id.tvWaterUp4);
		m_tvWaterUp5 	= this.findViewById(R.id.tvWaterUp5);
		m_tvWaterUp6 	= this.findViewById(R.id.tvWaterUp6);
        waterUpList.add(m_tvWaterUp1);
        waterUpList.add(m_tvWaterUp2);
        waterUpList.add(m_tvWaterUp3);
        waterUpList.add(m_tvWaterUp4);
        waterUpList.add(m_tvWaterUp5);
        waterUpList.add(m_tvWaterUp6);
        
        // Choices offered by the water-level picker.
        waterList.add("20");
        waterList.add("50");
        waterList.add("80");
        waterList.add("100");
        
        // Only the delete and config buttons use onClick. The time and level fields are handled by
        // timeOnClick and waterOnClick.
        this.findViewById(R.id.tvDelete).setOnClickListener(this);
        this.findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    /**
     * Sets NowRow to the tapped row and opens the time picker preset to that row's current text.
     * Any other view id does nothing.
     */
    public void timeOnClick(View v)
    {
      switch (v.getId())
      {

      case R.id.tvWaterTime1:
    	  NowRow = 1;
    	  ShowSelectTimeDialog(m_tvWaterTime1.getText().toString());
          break;
      case R.id.tvWaterTime2:
    	  NowRow = 2;
    	  ShowSelectTimeDialog(m_tvWaterTime2.getText().toString());
          break;
      case R.id.tvWaterTime3:
    	  NowRow = 3;
    	  ShowSelectTimeDialog(m_tvWaterTime3.getText().toString());
          break;
      case R.id.tvWaterTime4:
    	  NowRow = 4;
    	  ShowSelectTimeDialog(m_tvWaterTime4.getText().toString());
          break;
      case R.id.tvWaterTime5:
    	  NowRow = 5;
    	  ShowSelectTimeDialog(m_tvWaterTime5.getText().toString());
          break;
      case R.id.tvWaterTime6:
    	  NowRow = 6;
    	  ShowSelectTimeDialog(m_tvWaterTime6.getText().toString());
          break;
      }
    }
    
    private void ShowSelectTimeDialog(String strTime)
    {
    	SelectTimeWindowDialog dialogpop = new SelectTimeWindowDialog(this,
    	R.style.dialog_style, false, new SelectTimeWindowDialog.PeriodListener() {
				@Override
				public void refreshListener(String hour, String min) {
			      	switch (NowRow)
			      	{
			      		case 1:
			      			m_tvWaterTime1.setText(hour);
			      			break;
			      		case 2:
			      			m_tvWaterTime2.setText(hour);
			      			break;
			      		case 3:
			      			m_tvWaterTime3.setText(hour);
			      			break;
			      		case 4:
			      			m_tvWaterTime4.setText(hour);
			      			break;
			      		case 5:
			      			m_tvWaterTime5.setText(hour);
			      			break;
			      		case 6:
			      			m_tvWaterTime6.setText(hour);
			      			break;
			      	}
				}
			});

		// Gives the picker its title and the row's current value.
		dialogpop.setValue(mContext.getString(R.string.bushui_shijian),strTime);
		dialogpop.show();
    }
    
    /**
     * Same pattern as timeOnClick, but for the level fields and the level picker.
     */
    public void waterOnClick(View v)
    {
      switch (v.getId())
      {
      case R.id.tvWaterUp1:
        NowRow = 1;
    	ShowSelectWaterDialog(m_tvWaterUp1.getText().toString());
        break;
      case R.id.tvWaterUp2:
        NowRow = 2;
    	ShowSelectWaterDialog(m_tvWaterUp2.getText().toString());
        break;
      case R.id.tvWaterUp3:
        NowRow = 3;
    	ShowSelectWaterDialog(m_tvWaterUp3.getText().toString());
        break;
      case R.id.tvWaterUp4:
    	NowRow = 4;
      	ShowSelectWaterDialog(m_tvWaterUp4.getText().toString());
        break;
      case R.id.tvWaterUp5:
    	NowRow = 5;
      	ShowSelectWaterDialog(m_tvWaterUp5.getText().toString());
        break;
      case R.id.tvWaterUp6:
    	NowRow = 6;
      	ShowSelectWaterDialog(m_tvWaterUp6.getText().toString());
        break;
      }
    }
    
    private void ShowSelectWaterDialog(String water)
    {
    	SelectTempWindowDialog dialogWater = new SelectTempWindowDialog(this,
    	R.style.dialog_style, false, new SelectTempWindowDialog.PeriodListener() {
			
			@Override
			public void refreshListener(String hour, String time) {
				switch (NowRow)
		      	{
		      		case 1:
		      			m_tvWaterUp1.setText(hour);
		      			break;
		      		case 2:
		      			m_tvWaterUp2.setText(hour);
		      			break;
		      		case 3:
		      			m_tvWaterUp3.setText(hour);
		      			break;
		      		case 4:
		      			m_tvWaterUp4.setText(hour);
		      			break;
		      		case 5:
		      			m_tvWaterUp5.setText(hour);
		      			break;
		      		case 6:
		      			m_tvWaterUp6.setText(hour);
		      			break;
		      	}
			}

			@Override
			public void refreshListener(String hour, String time, String extra) {
			}
		});
		dialogWater.setValue(mContext.getString(R.string.shuiwei_shangxian),water);
		// Limits the picker to 20, 50, 80 and 100.
		dialogWater.setValueList(waterList);
		dialogWater.show();
    }
    @Override
    public void onClick(View view)
    {
    	switch (view.getId())
	    {
    		case R.id.tvDelete:
    			// Closes the screen without sending anything.
    			this.finish();
    			break;
    		
    		case R.id.tvConfig:
    			startSendData();
    			break;
	    }
    }
    
    private void bindReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
		this.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Copies the current state of all rows into three lists in row order and sends them as a
	 * single command. The local checkList shadows the field, so this.checkList refers to the
	 * checkbox views.
	 */
	private void startSendData()
	{

		List<Boolean> checkList = new ArrayList<Boolean>();
		List<String> volumeList = new ArrayList<String>();
		List<String> heatList = new ArrayList<String>();

		for (Checkable item: this.checkList) {
            checkList.add(item.isChecked());
        }

        for (TextView item: this.startList) {
            volumeList.add(item.getText().toString());
        }

        for (TextView item: this.waterUpList) {
            heatList.add(item.getText().toString());
        }

        byte[] bytesSend = CreateCommandHelper.getCtrDingShiShangShui(checkList,volumeList,heatList);
		// Set before sending so the acknowledgement that comes back is matched to this request.
		strNowCtrType = CmdType.Cmd_Type_DingShi_ShangShui.getCmdType();
		SendData(nowDevice.getGDevice(),bytesSend);
	}
	
	/**
	 * Handles a reply string for this device. Characters 6–7 hold the method code, and for
	 * acknowledgements characters 8–9 name the command being acknowledged. Strings shorter than 8
	 * characters, and replies from any other MAC, are dropped.
	 */
	private void SplitCombinationData(String strData,String strAddress)
	{
		// The address is lowercased and then compared case-insensitively, so "AA:BB" and "aa:bb"
		// both match.
		String addr_Data = strAddress.toLowerCase();
		if (!nowDevice.getMac().equalsIgnoreCase(addr_Data)){
			return;
		}

		if (strData.length() < 8) {
			return;
		}

		String strData_Method = strData.substring(6, 8);

		if(strData_Method.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_ShangShui.getCmdType())
				&& strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))
		{
			// Cleared before parsing so that a repeated schedule data frame is not parsed again.
			strNowCtrType = "";
			analysisHelper.startAnalysisData(addr_Data,strData);
		}
		else if(strData_Method.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())
				&& strData.length() >= 10)
		{

			// Example: if the method is the acknowledgement type and characters 8–9 equal the
			// schedule type while a schedule send is pending, the dialog is dismissed, the pending
			// type is cleared and a success toast is shown.
			String strData_Result = strData.substring(8, 10);
			if(strData_Result.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
					&& strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))
			{
				// An acknowledgement of the execute type leaves strNowCtrType unchanged, so a
				// schedule data frame that arrives later is still parsed.
				ToastMessage(mContext.getString(R.string.chaxun_chenggong));
				loadingCtr.dismissAndTime();
			}
			else if(strData_Result.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_ShangShui.getCmdType())
					&& strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_ShangShui.getCmdType()))
			{
				loadingCtr.dismissAndTime();
				strNowCtrType = "";
				ToastMessage(mContext.getString(R.string.shezhi_chenggong));
			}
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The reply is processed only when both the data and MAC extras are present.
			if (intent.getAction().equals("BROADCAST_RECVPIPE_STRING_WAN")) {
				String strData = intent.getStringExtra("result_data");
				String address = intent.getStringExtra("result_mac");
				if (address != null && strData != null) {
					SplitCombinationData(strData, address);
				}

			}
		}

	};

	DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
		@Override
		public void onDataInfo(int infoType, DataStateInfo info) {

		}

		@Override
		public void onDataInfoList(int type, List<DataStateInfo> infoList) {
			if(type == CmdType.Cmd_Type_DingShi_ShangShui.getByteType() && infoList != null){
				// Only as many rows as both lists share are updated. For example, with 4 entries
				// rows 1 to 4 are filled and rows 5 and 6 keep their current values, and entries
				// beyond six are ignored.
				int count = Math.min(infoList.size(), checkList.size());
				for(int i = 0;i<count;i++){
					DataStateInfo itemInfo = infoList.get(i);
					Checkable tempCheck = checkList.get(i);
					TextView tempStart = startList.get(i);
					TextView tempUp = waterUpList.get(i);

					tempCheck.setChecked(itemInfo.isEnable());
					tempStart.setText(itemInfo.getStartTime());
					tempUp.setText(itemInfo.getWaterUp());
				}
			}
		}
	};

	/**
	 * Shows the loading dialog with a value of 10, hex-encodes the command and wraps it with
	 * "000000" and the device MAC. GlinkAgent then sends it, and the outcome arrives later as a
	 * broadcast.
	 */
	public void SendData(GDevice device, byte[] bytesSend)
	{
		loadingCtr.showAndTime(10);
		String strSend = NetworkUtils.bytesToHexString(bytesSend);
		MessageEntity msgEntity = new MessageEntity(strSend, "000000", device.getMacAddress());
		GlinkAgent.getInstance().sendPipeData(device, msgEntity, sendPipeListener);
	}

	/**
	 * The send callback does nothing and asBinder returns null, so results are seen only through
	 * mBroadcastReceiver.
	 */
	private SendPipeListener sendPipeListener = new SendPipeListener() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onSendLocalPipeData(MessageEntity msgEntity, int errorCode, String errorMsg) throws RemoteException {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in bindReceiver; without it the receiver would outlive the
		// activity.
		this.unregisterReceiver(mBroadcastReceiver);
	}
}
