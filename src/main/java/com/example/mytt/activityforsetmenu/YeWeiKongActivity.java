/*
 * Shows and edits a device's water-level lower and upper limits with two pickers fed from fixed
 * label lists. On creation it reads the "device" extra, registers the pipe-data receiver and sends
 * a read command. A matching reply is filtered by MAC in SplitCombinationData and decoded by
 * DataAnalysisHelper. The result is handed to dataAnalysisListener, which selects the reported
 * limits. Select listeners narrow each picker's list by the other's choice. tvConfig sends the
 * picked pair as a set command, and strNowCtrType tracks whether the read or the set is pending.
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
import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

public class YeWeiKongActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;

    private PickerView pickerDown;
    private PickerView pickerUp;

    /**
     * waterList holds the lower-limit labels and waterList1 the upper ones, shifted one step up.
     * Every lower value therefore has at least one higher upper value: "00" pairs with "20" and
     * "80" with "100".
     */
    List<String> waterList = new ArrayList<>();
    List<String> waterList1 = new ArrayList<>();
    private DataAnalysisHelper analysisHelper = null;
    /**
     * Starts as the read type because onCreate sends a read immediately. It becomes YeWei_KongZhi
     * after a set and is emptied once the matching reply is handled.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yeweikong);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) this.getIntent().getSerializableExtra("device");

        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        initUI();

        bindReceiver();

        byte[] comData = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_YeWei_KongZhi.getByteType());
        SendData(nowDevice.getGDevice(), comData);
    }

    private void initUI() {

        waterList.add("00");
        waterList.add("20");
        waterList.add("50");
        waterList.add("80");

        waterList1.add("20");
        waterList1.add("50");
        waterList1.add("80");
        waterList1.add("100");

        pickerDown = findViewById(R.id.pickerDown);
        pickerUp = findViewById(R.id.pickerUp);

        pickerDown.setData(waterList);
        pickerUp.setData(waterList1);
        // These defaults must equal entries of the lists above. They stay until the device reply
        // selects the reported limits.
        pickerDown.setSelected("20");
        pickerUp.setSelected("50");

        // The listeners are attached only after the initial lists and selections are in place.
        addDataChangeListener();

        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                this.finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    private void startSendData() {
        // The lower value goes first and the upper second. The marker then switches to the set
        // type so only its acknowledgement counts.
        byte[] yeWeiKongZhi = CreateCommandHelper.getCtrYeWeiKongZhi(pickerDown.getNowSelectValue(), pickerUp.getNowSelectValue());
        strNowCtrType = CmdType.Cmd_Type_YeWei_KongZhi.getCmdType();
        SendData(nowDevice.getGDevice(), yeWeiKongZhi);
    }

    /**
     * 注册广播
     */
    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 上下限联动：下限变化时限制上限可选范围，上限变化时限制下限可选范围
     */
    private void addDataChangeListener() {
        pickerDown.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String upValue = pickerUp.getNowSelectValue();
                // The upper list becomes the waterList1 entries after the picked lower value.
                // Picking "50" finds index 1, so the list is "80","100". "00" is absent from
                // waterList1, so indexOf gives -1, start is 0 and the full list is kept.
                int start = waterList1.indexOf(text) + 1;
                List<String> upList = new ArrayList<>();
                for (int i = start; i < waterList1.size(); i++) {
                    upList.add(waterList1.get(i));
                }
                pickerUp.setData(upList);
                // The previous upper value is kept if it is still offered, otherwise the lowest
                // remaining one is taken. After picking lower "50", an upper of "50" is dropped
                // and "80" is selected.
                if (upList.indexOf(upValue) >= 0) {
                    pickerUp.setSelected(upValue);
                } else {
                    pickerUp.setSelected(0);
                }
            }
        });
        pickerUp.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String downValue = pickerDown.getNowSelectValue();
                // Lower choices are the waterList entries before the picked upper value. "50" sits
                // at index 2, giving "00","20". "100" is not in waterList, so all four entries
                // stay.
                int index = waterList.indexOf(text);
                List<String> downList = new ArrayList<>();
                if (index == -1) {
                    downList.addAll(waterList);
                    pickerDown.setData(downList);
                } else {
                    for (int i = 0; i < index; i++) {
                        downList.add(waterList.get(i));
                    }
                    // Only an upper value at index 0 of waterList leaves the list empty. In that
                    // case the picked value itself is used, so the picker is never given an empty
                    // list.
                    if (downList.size() == 0) {
                        downList.add(text);
                    }
                    pickerDown.setData(downList);
                }
                if (downList.indexOf(downValue) >= 0) {
                    pickerDown.setSelected(downValue);
                } else {
                    // Falls back to the last, highest remaining lower value. With upper "20" and
                    // lower "50", the list is just "00", so index 0 is selected.
                    pickerDown.setSelected(downList.size() - 1);
                }
            }
        });
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_RECVPIPE_STRING_WAN")) {
                String value = intent.getStringExtra("result_data");
                String mac = intent.getStringExtra("result_mac");
                if (mac != null) {
                    SplitCombinationData(value, mac);
                }
            }
        }
    };

    /**
     * 数据处理返回对象
     */
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfo(int byteType, DataStateInfo dataStateInfo) {
            if (byteType == CmdType.Cmd_Type_YeWei_KongZhi.getByteType()) {
                String water1 = dataStateInfo.getWaterDown();
                String water2 = dataStateInfo.getWaterUp();
                // Reported values are selected as given, with no suffix added. They must equal
                // label strings such as "00" or "20" to match.
                pickerDown.setSelected(water1);
                pickerUp.setSelected(water2);
            }
        }

        @Override
        public void onDataInfoList(int byteType, List<DataStateInfo> dataStateInfo) {

        }
    };

    /**
     * 按MAC过滤返回数据，并按命令类型分发处理
     */
    private void SplitCombinationData(String pValue, String mac) {
        String macStr = mac.toLowerCase();
        // The MAC comparison ignores case, so only frames from this screen's device go on.
        if (!nowDevice.getMac().equalsIgnoreCase(macStr)) {
            return;
        }
        // pValue is a hex string. Characters 6–7 hold the frame type, and for acknowledgements
        // characters 8–9 name the acknowledged command. A shorter string throws
        // StringIndexOutOfBoundsException.
        String type = pValue.substring(6, 8);
        // Read data is analysed only while the read is pending. The marker is cleared first, so a
        // duplicate frame or a late read acknowledgement is ignored.
        if (type.equalsIgnoreCase(CmdType.Cmd_Type_YeWei_KongZhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            strNowCtrType = "";
            analysisHelper.startAnalysisData(macStr, pValue);
        } else if (type.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            String yingdaType = pValue.substring(8, 10);
            if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_YeWei_KongZhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_YeWei_KongZhi.getCmdType())) {
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }


    /**
     * 发送管道数据
     */
    public void SendData(GDevice pDeviceInfo, byte[] data) {
        // Here the dialog is dismissed in SplitCombinationData only when a matching
        // acknowledgement arrives.
        loadingCtr.showAndTime(10);
        String bStrData = NetworkUtils.bytesToHexString(data);

        MessageEntity messageEntity = new MessageEntity(bStrData, "000000", pDeviceInfo.getMacAddress());

        GlinkAgent.getInstance().sendPipeData(pDeviceInfo, messageEntity, sendPipeListener);
    }

    private SendPipeListener sendPipeListener = new SendPipeListener() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int i, String s) throws RemoteException {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
