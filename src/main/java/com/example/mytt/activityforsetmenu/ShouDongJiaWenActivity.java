/*
 * Reads the device's ShouDong_JiaWen temperature, shows it on a single picker and lets the user
 * send a new value. It follows the same request-and-broadcast flow as the water-level screen:
 * onCreate sends a read command, and replies are filtered by MAC and command type in
 * SplitCombinationData. strNowCtrType records which reply is awaited, so a data report is parsed
 * only while the initial read is pending, and a setting is confirmed only by its own
 * acknowledgement.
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

public class ShouDongJiaWenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picker labels "0℃" to "99℃". Device values must be shown with the same suffix to be
     * selectable.
     */
    List<String> strTempList;
    private PickerView pickerTemp;

    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;

    private DataAnalysisHelper analysisHelper = null;
    /**
     * Starts as MingLing_ZhiXing so the data report answering the read from onCreate is accepted.
     * It is set to "" once no reply is expected.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    public ShouDongJiaWenActivity() {
        strTempList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoudongjiawen);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        initUI();
        bindReceiver();

        byte[] cmdRead = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShouDong_JiaWen.getByteType());
        SendData(nowDevice.getGDevice(), cmdRead);
    }

    private void initUI() {
        // The list is filled only while it is empty, so calling this again does not add duplicate
        // labels.
        if (strTempList.size() == 0) {
            for (int i = 0; i < 100; i++) {
                strTempList.add(i + "℃");
            }
        }

        pickerTemp = findViewById(R.id.pickerTemp);
        pickerTemp.setData(strTempList);
        // This is a placeholder until the device's stored temperature arrives in onDataInfo.
        pickerTemp.setSelected("55℃");
        this.findViewById(R.id.tvDelete).setOnClickListener(this);
        this.findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    private void startSendData() {
        String _Temp = pickerTemp.getNowSelectValue();
        // The picker label, including its "℃" suffix, is passed unchanged to the command builder.
        byte[] cmd = CreateCommandHelper.getCtrShouDongJiaWen(_Temp);
        // Set before sending so only the acknowledgement for this setting counts as success. Later
        // data reports are not parsed.
        strNowCtrType = CmdType.Cmd_Type_ShouDong_JiaWen.getCmdType();
        SendData(nowDevice.getGDevice(), cmd);
    }

    // 广播对象
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息处理区
            if (intent.getAction().equals("BROADCAST_RECVPIPE_STRING_WAN")) {
                // 接收某个设备返回的数据
                String str = intent.getStringExtra("result_data");
                String strmac = intent.getStringExtra("result_mac");
                // Broadcasts without a MAC are dropped. A null data value is rejected in
                // SplitCombinationData.
                if (strmac == null) return;
                SplitCombinationData(str, strmac);
            }
        }
    };

    private void bindReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, localIntentFilter);
    }

    // 合并数据和处理数据
    private void SplitCombinationData(String data, String strmac) {
        String _mac = strmac.toLowerCase();
        // Only replies from the device this screen edits are handled.
        if (!nowDevice.getMac().equalsIgnoreCase(_mac)) return;
        if (data == null || data.length() < 8) return;

        // Characters 6–8 hold the command type, so data shorter than 8 characters is dropped
        // above.
        String strCmdType = data.substring(6, 8);
        if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_JiaWen.getCmdType())
                && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            // Clearing the state means only the first data report after the read is analysed.
            strNowCtrType = "";
            analysisHelper.startAnalysisData(_mac, data);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            if (data.length() < 10) return;
            // Characters 8–10 name the command being acknowledged.
            String strCtrType = data.substring(8, 10);
            // 查询 或其他设置
            if (strCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (strCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_JiaWen.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_JiaWen.getCmdType())) {
                loadingCtr.dismissAndTime();
                // Clearing the state here means a repeated acknowledgement produces no second
                // toast.
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }

    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfo(int Type, DataStateInfo dataInfo) {
            // 操作类型 设备的分析结果
            if (Type == CmdType.Cmd_Type_ShouDong_JiaWen.getByteType()) {
                String strTemp = dataInfo.getStrTemp();
                // The suffix is added so the value matches a label in strTempList. For example,
                // "60" selects "60℃".
                pickerTemp.setSelected(strTemp + "℃");
            }
        }

        @Override
        public void onDataInfoList(int Type, List<DataStateInfo> infoList) {
        }
    };

    private SendPipeListener sendPipeListener = new SendPipeListener() {
        @Override
        public IBinder asBinder() {
            // No binder is supplied and the send result is ignored. Only the loading dialog's
            // timer ends a wait with no reply.
            return null;
        }

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int Code, String Des) throws RemoteException {
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////
    public void SendData(GDevice _device,
                         byte[] _cmd
    ) {
        // The loading dialog is shown with a 10 argument before sending. A matching
        // acknowledgement dismisses it.
        loadingCtr.showAndTime(10);
        String strcmd = NetworkUtils.bytesToHexString(_cmd);
        // 命令 数据序列号（6位） 设备的MAC地址
        MessageEntity _msg = new MessageEntity(strcmd, "000000", _device.getMacAddress());

        GlinkAgent.getInstance().sendPipeData(_device, _msg, sendPipeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销接收
        unregisterReceiver(mBroadcastReceiver);
    }
}
