/*
 * Shows and edits a device's pressure-control settings with four pickers: start pressure, stop
 * pressure, a delay in seconds and a protection pressure. On creation it reads the "device" extra,
 * registers the pipe-data receiver and sends a read command. SplitCombinationData filters the
 * reply broadcasts by MAC. Read data goes through DataAnalysisHelper back to dataAnalysisListener,
 * which moves the pickers. Pressing tvConfig sends the picked values as a set command.
 * strNowCtrType is shared by all these paths and records whether the read or the set is pending,
 * so each reply is matched to the request it answers.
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
import java.util.Locale;

public class YaLiKongActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;

    private PickerView pickerStart;
    private PickerView pickerStop;
    private PickerView pickerYanShi;
    private PickerView pickerBaoHu;

    List<String> waterYaLiList = new ArrayList<>();
    List<String> yaliStartList = new ArrayList<>();
    List<String> yaliStopList = new ArrayList<>();
    List<String> timeList1 = new ArrayList<>();

    private DataAnalysisHelper analysisHelper = null;
    /**
     * Pending-request marker. It starts as the MingLing_ZhiXing type because onCreate sends a read
     * at once. startSendData switches it to YaLi_KongZhi, and a handled reply empties it so later
     * frames of that kind are ignored.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yalikong);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) this.getIntent().getSerializableExtra("device");

        // dataAnalysisListener is a field initialised at construction, so it is already set when
        // it is passed here.
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        initUI();

        // The receiver is registered before the read command goes out, so the reply broadcast can
        // reach SplitCombinationData.
        bindReceiver();

        byte[] comData = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_YaLi_KongZhi.getByteType());
        SendData(nowDevice.getGDevice(), comData);
    }

    private void initUI() {

        // Delay labels run from 0 to 99 followed by the R.string.miao suffix. onDataInfo rebuilds
        // a label the same way to select it.
        for (int i = 0; i < 100; i++) {
            timeList1.add(i + mContext.getString(R.string.miao));
        }

        // Labels are built from tenths. This loop gives "0.1bar" to "0.7bar"; start covers 8..80
        // ("0.8bar" to "8.0bar", 73 entries); stop covers 10..90 ("1.0bar" to "9.0bar", 81
        // entries). Locale.US keeps the dot that the reply values and the command builder use.
        for (int i = 1; i < 8; i++) {
            float a = (float) i / 10;
            waterYaLiList.add(String.format(Locale.US, "%.1f", a) + "bar");
        }
        for (int i = 8; i < 81; i++) {
            float a = (float) i / 10;
            yaliStartList.add(String.format(Locale.US, "%.1f", a) + "bar");
        }
        for (int i = 10; i < 91; i++) {
            float a = (float) i / 10;
            yaliStopList.add(String.format(Locale.US, "%.1f", a) + "bar");
        }

        pickerStart = findViewById(R.id.pickerStart);
        pickerStop = findViewById(R.id.pickerStop);
        pickerYanShi = findViewById(R.id.pickerYanShi);
        pickerBaoHu = findViewById(R.id.pickerBaoHu);

        pickerStart.setData(yaliStartList);
        pickerStop.setData(yaliStopList);
        pickerYanShi.setData(timeList1);
        pickerBaoHu.setData(waterYaLiList);

        // These defaults show until the device's reply arrives. Each string must exactly match a
        // label built above.
        pickerStart.setSelected("2.1bar");
        pickerStop.setSelected("2.1bar");
        pickerBaoHu.setSelected("0.5bar");
        pickerYanShi.setSelected("5" + mContext.getString(R.string.miao));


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
        // The four label strings are passed as picked, units included. Setting the marker to
        // YaLi_KongZhi means later read-data frames are no longer analysed; only the
        // acknowledgement of this set is handled.
        byte[] yaliKongZhi = CreateCommandHelper.getCtrYaLiKongZhi(pickerStart.getNowSelectValue(), pickerStop.getNowSelectValue(), pickerYanShi.getNowSelectValue(), pickerBaoHu.getNowSelectValue());
        strNowCtrType = CmdType.Cmd_Type_YaLi_KongZhi.getCmdType();
        SendData(nowDevice.getGDevice(), yaliKongZhi);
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
            if (byteType == CmdType.Cmd_Type_YaLi_KongZhi.getByteType()) {
                String yaliStart = dataStateInfo.getYaLiDown();
                String yaliStop = dataStateInfo.getYaLiUp();
                String yanShi = dataStateInfo.getYanShi();
                String baoHuWater = dataStateInfo.getQueShui();
                // Reply values carry no unit, so the same "bar" and R.string.miao suffixes used to
                // build the lists are appended to match a label.
                pickerStart.setSelected(yaliStart + "bar");
                pickerStop.setSelected(yaliStop + "bar");
                pickerYanShi.setSelected(yanShi + mContext.getString(R.string.miao));
                pickerBaoHu.setSelected(baoHuWater + "bar");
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
        // The device MAC is compared ignoring case, so replies for any other device are dropped
        // here.
        String macStr = mac.toLowerCase();
        if (!nowDevice.getMac().equalsIgnoreCase(macStr)) {
            return;
        }
        // pValue is a hex string. Characters 6–7 hold the frame type, and for acknowledgements
        // characters 8–9 name the acknowledged command. A shorter string throws
        // StringIndexOutOfBoundsException.
        String type = pValue.substring(6, 8);
        // Read data is analysed only while the read is pending. Clearing the marker first drops a
        // repeated frame. It also means a read acknowledgement arriving after the data no longer
        // shows the query toast.
        if (type.equalsIgnoreCase(CmdType.Cmd_Type_YaLi_KongZhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            strNowCtrType = "";
            analysisHelper.startAnalysisData(macStr, pValue);
        } else if (type.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            String yingdaType = pValue.substring(8, 10);
            if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_YaLi_KongZhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_YaLi_KongZhi.getCmdType())) {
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
        // In this screen the loading dialog is dismissed in SplitCombinationData only when a
        // matching acknowledgement arrives.
        loadingCtr.showAndTime(10);
        // The command bytes travel as a hex string, the same form the reply broadcasts take in
        // SplitCombinationData.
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
        // Pairs with the registration made in onCreate, so the receiver stops getting broadcasts
        // once the screen is gone.
        unregisterReceiver(mBroadcastReceiver);
    }
}
