/*
 * Edits the two ShouDong_BuShui water-level values (a lower and an upper value, each picked from a
 * fixed list) and sends them to the device passed in the intent. onCreate sends a read command,
 * and the reply arrives as a broadcast that SplitCombinationData filters by MAC and command type
 * before DataAnalysisHelper parses it into the pickers. Pressing confirm builds a control command
 * from both pickers and waits for the matching acknowledgement. strNowCtrType is the shared state
 * that decides which reply is still expected, so the reply handling depends on the order in which
 * commands were sent.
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

public class ShouDongBuShuiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lower-value choices; the upper picker's listener rebuilds the lower list from this master
     * copy.
     */
    List<String> waterList;
    /**
     * Upper-value choices; the lower picker's listener rebuilds the upper list from this master
     * copy.
     */
    List<String> waterList1;
    private PickerView pickerDown;
    private PickerView pickerUp;

    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;

    private DataAnalysisHelper analysisHelper = null;
    /**
     * Holds the command type whose reply is still awaited, or "" when none is. It starts as
     * MingLing_ZhiXing so the first data report, the reply to the read sent in onCreate, is
     * accepted.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    public ShouDongBuShuiActivity() {
        waterList = new ArrayList<String>();
        waterList1 = new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoudongbushui);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);
        initUI();
        bindReceiver();
        // The read is sent only after bindReceiver, so the receiver is already registered when the
        // device answers.
        byte[] cmdRead = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShouDong_BuShui.getByteType());
        SendData(nowDevice.getGDevice(), cmdRead);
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
        // These are only defaults. The linking listeners are not installed here, so the two lists
        // stay complete until the device's stored values arrive in onDataInfo.
        pickerDown.setSelected("20");
        pickerUp.setSelected("50");

        this.findViewById(R.id.tvDelete).setOnClickListener(this);
        this.findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    /**
     * Links the pickers so the lower value stays below the upper value. Each picker's list is
     * rebuilt whenever the other one changes.
     */
    private void setPickerMax() {
        pickerDown.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String strSelectValue = pickerUp.getNowSelectValue();
                List<String> tempList = new ArrayList<>();
                // The upper list keeps only the entries after the chosen lower value. For "50",
                // indexOf gives 1, so Index is 2 and the list becomes ["80","100"]. "00" is not in
                // waterList1, so indexOf returns -1, Index is 0 and the full list is kept.
                int Index = waterList1.indexOf(text) + 1;
                for (int i = Index; i < waterList1.size(); i++) {
                    tempList.add(waterList1.get(i));
                }
                pickerUp.setData(tempList);
                int pos = tempList.indexOf(strSelectValue);
                // The previous upper value is kept if it is still offered; otherwise the first,
                // smallest remaining entry is selected.
                if (pos >= 0) {
                    pickerUp.setSelected(strSelectValue);
                } else {
                    pickerUp.setSelected(0);
                }
            }
        });

        pickerUp.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String strSelectValue = pickerDown.getNowSelectValue();
                int Index = waterList.indexOf(text);

                List<String> tempList1 = new ArrayList<>();
                // "100" has no entry in waterList, so every lower value is allowed.
                if (Index == -1) {
                    tempList1.addAll(waterList);
                    pickerDown.setData(tempList1);
                } else {
                    // For "50", Index is 2, so the lower list becomes ["00","20"]. For "20", it
                    // becomes ["00"].
                    for (int i = 0; i < Index; i++) {
                        tempList1.add(waterList.get(i));
                    }
                    // Keeps the list from being empty when text is the first entry of waterList.
                    if (tempList1.size() == 0) tempList1.add(text);
                    pickerDown.setData(tempList1);
                }
                int pos = tempList1.indexOf(strSelectValue);
                if (pos >= 0) {
                    pickerDown.setSelected(strSelectValue);
                } else {
                    // When the old lower value has been removed, the largest remaining one is
                    // selected.
                    pickerDown.setSelected(tempList1.size() - 1);
                }
            }
        });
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
        String _Down = pickerDown.getNowSelectValue();
        String _Up = pickerUp.getNowSelectValue();

        byte[] cmd = CreateCommandHelper.getCtrShouDongBuShui(_Down, _Up);
        // Set before sending, so only an acknowledgement of this setting is taken as success.
        // Later data reports are no longer passed to the analyser.
        strNowCtrType = CmdType.Cmd_Type_ShouDong_BuShui.getCmdType();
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
                // Broadcasts without a MAC are dropped. A null data value is rejected later in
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
        // Replies from any device other than the one this screen edits are ignored.
        if (!nowDevice.getMac().equalsIgnoreCase(_mac)) return;
        if (data == null || data.length() < 8) return;
        // Characters 6–8 carry the command type, so anything shorter than 8 characters is rejected
        // above.
        String strCmdType = data.substring(6, 8);
        if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_BuShui.getCmdType())
                && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            // Clearing the state means only the first data report after the read is parsed.
            strNowCtrType = "";
            analysisHelper.startAnalysisData(_mac, data);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {

            // Acknowledgements carry the acknowledged command type in characters 8–10.
            if (data.length() < 10) return;
            String strCtrType = data.substring(8, 10);
            // This matches only while the initial read is pending. Once the data report has
            // cleared strNowCtrType, an acknowledgement of the read no longer matches.
            if (strCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (strCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_BuShui.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_BuShui.getCmdType())) {
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }

    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfo(int Type, DataStateInfo dataInfo) {
            // 操作类型 设备的分析结果
            if (Type == CmdType.Cmd_Type_ShouDong_BuShui.getByteType()) {
                // The pickers are set from the device's stored values before setPickerMax installs
                // the listeners, so setting these values does not trigger list trimming.
                String strDown = dataInfo.getWaterDown();
                String strUp = dataInfo.getWaterUp();
                pickerDown.setSelected(strDown);
                pickerUp.setSelected(strUp);
                setPickerMax();
            }
        }

        @Override
        public void onDataInfoList(int Type, List<DataStateInfo> infoList) {
        }
    };

    private SendPipeListener sendPipeListener = new SendPipeListener() {
        @Override
        public IBinder asBinder() {
            // No binder is supplied, and the send callback ignores the result. Failures only end
            // when the loading dialog's own timer runs out.
            return null;
        }

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int Code, String Des) throws RemoteException {
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////
    public void SendData(GDevice _device,
                         byte[] _cmd) {
        // The dialog is shown with a 10 argument before sending. It is dismissed by a matching
        // acknowledgement in SplitCombinationData.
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
