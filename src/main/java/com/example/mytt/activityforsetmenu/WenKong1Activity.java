/*
 * Lets the user choose a lower and an upper temperature for the WenKong_1 setting of one device,
 * and exchanges the matching commands with that device. onCreate fills the two pickers, registers
 * a broadcast receiver and sends a read command. Replies come back through the receiver and are
 * filtered by the device MAC in SplitCombinationData. From there a data frame goes to
 * DataAnalysisHelper, whose callback moves the pickers to the device's values, or an
 * acknowledgement closes the loading dialog. The strNowCtrType field records which request is
 * outstanding: it starts as the query marker, becomes the WenKong_1 type when the user confirms,
 * and is cleared once the matching reply is handled.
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

public class WenKong1Activity extends BaseActivity implements View.OnClickListener {

    private PickerView pickerDown,pickerUp;
    private DeviceInfoCache nowDevice;
    /**
     * Holds the command-type string of the request still awaiting a reply. It is compared
     * case-insensitively with the type characters of incoming replies and emptied once a reply is
     * consumed, so a repeated frame no longer matches.
     */
    private String strNowCtrType;
    private LoadingDialog loadingCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenkong1);
        // Starts in the query state so the data reply to the read command sent at the end of
        // onCreate is accepted.
        strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        // The helper must exist before the receiver is registered, since received frames are
        // handed to it.
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);
        // The pickers are built before the receiver and the read command, because a parsed reply
        // moves their selections.
        initUI();
        bindReceiver();
        //查询温控状态
        byte[] cmdRead = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_WenKong_1.getByteType());
        SendData(nowDevice.getGDevice(),cmdRead);
    }
    /**
     * Lower-limit choices run from 0℃ to 98℃. The upper-limit choices in tempList1 run from 1℃ to
     * 99℃, so each index in tempList1 holds the value one above the same index here.
     */
    List<String> tempList = new ArrayList<>();
    List<String> tempList1 = new ArrayList<>();

    private void initUI() {
        // The size checks keep a second call from appending duplicate entries.
        if(tempList.size()==0){
            for (int i = 0; i < 99; i++) {
                tempList.add(i+"℃");
            }
        }
        if(tempList1.size()==0){
            for (int i = 1; i < 100; i++) {
                tempList1.add(i+"℃");
            }
        }
        pickerDown = findViewById(R.id.pickerStart);
        pickerUp = findViewById(R.id.pickerStop);
        pickerDown = findViewById(R.id.pickerStart);
        pickerUp = findViewById(R.id.pickerStop);
        pickerDown.setData(tempList);
        pickerUp.setData(tempList1);
        // Defaults shown until the device reports its stored limits.
        pickerDown.setSelected("45℃");
        pickerUp.setSelected("55℃");
        pickerDown.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String nowSelectValue = pickerUp.getNowSelectValue();
                // Limits the upper picker to values strictly above the new lower one. For 45℃ the
                // index in tempList1 is 44, so entries from index 45 (46℃ to 99℃) remain. For 0℃,
                // which tempList1 lacks, pos is -1 and the whole list is offered.
                int pos = tempList1.indexOf(text);
                List<String> allowedList = new ArrayList<>();
                for (int i = pos+1; i < tempList1.size(); i++) {
                    allowedList.add(tempList1.get(i));
                }
                pickerUp.setData(allowedList);
                // Keeps the previous upper value if it is still allowed; otherwise the lowest
                // allowed value is selected.
                if(allowedList.indexOf(nowSelectValue)>=0){
                    pickerUp.setSelected(nowSelectValue);
                } else {
                    pickerUp.setSelected(0);
                }
            }
        });
        pickerUp.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String nowSelectValue = pickerDown.getNowSelectValue();
                // Limits the lower picker to values strictly below the new upper one. For 55℃ the
                // index is 55, leaving 0℃ to 54℃. 99℃ is absent from tempList, so pos is -1 and
                // all of 0℃ to 98℃ are offered.
                int pos = tempList.indexOf(text);
                List<String> allowedList = new ArrayList<>();
                if(pos == -1){
                    allowedList.addAll(tempList);
                    pickerDown.setData(allowedList);
                }else{
                    for (int i = 0; i < pos; i++) {
                        allowedList.add(tempList.get(i));
                    }
                    // Reached only when pos is 0; the chosen text is used so the picker is never
                    // given an empty list.
                    if(allowedList.size()==0){
                        allowedList.add(text);
                    }
                    pickerDown.setData(allowedList);
                }
                if(allowedList.indexOf(nowSelectValue)>=0){
                    pickerDown.setSelected(nowSelectValue);
                }else{
                    // Falls back to the highest allowed lower value, the one nearest below the
                    // upper limit.
                    pickerDown.setSelected(allowedList.size()-1);
                }
            }
        });
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    private void startSendData(){
        // Passes the picker labels as displayed, including the ℃ suffix, to the command builder.
        byte[] cmdSend = CreateCommandHelper.getCtrWenKong1(pickerDown.getNowSelectValue(),pickerUp.getNowSelectValue());
        // Switching the state makes SplitCombinationData wait for the WenKong_1 acknowledgement
        // instead of query data.
        strNowCtrType = CmdType.Cmd_Type_WenKong_1.getCmdType();
        SendData(nowDevice.getGDevice(), cmdSend);
    }

    private void bindReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECVPIPE_STRING_WAN")) {
                String receiveData = intent.getStringExtra("result_data");
                String responseMacAddress = intent.getStringExtra("result_mac");

                // Replies without a MAC are dropped; the data string may still be null and is
                // checked in SplitCombinationData.
                if (responseMacAddress != null) {
                    SplitCombinationData(receiveData,responseMacAddress);
                }
            }
        }
    };

    private void SplitCombinationData(String result,String macAddress){
        // The lowercased MAC is also the value passed on to DataAnalysisHelper.
        macAddress = macAddress.toLowerCase();
        if(!nowDevice.getMac().equalsIgnoreCase(macAddress)){
            return;
        }
        //收到底板的数据//
        if(result == null || result.length() < 8){
            return;
        }
        // Characters 6 and 7 of the reply carry its command type; the length check above keeps
        // this substring in bounds.
        String cmdType = result.substring(6,8);
        if(cmdType.equalsIgnoreCase(CmdType.Cmd_Type_WenKong_1.getCmdType())
                &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
            // Clearing the state before parsing means only the first data frame after the read
            // command is parsed.
            strNowCtrType = "";
            analysisHelper.startAnalysisData(macAddress, result);
        }else if(cmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            //响应消息//
            if(result.length() < 10){
                return;
            }
            // Characters 8 and 9 name the command being acknowledged, which is why at least 10
            // characters are required.
            String ackedType = result.substring(8,10);
            if(ackedType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
                // A query acknowledgement shows a toast but leaves the state unchanged.
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            }else if(ackedType.equalsIgnoreCase(CmdType.Cmd_Type_WenKong_1.getCmdType())
                    &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_WenKong_1.getCmdType())){
                // A settings acknowledgement is accepted only after startSendData has set the
                // WenKong_1 state, and it clears that state.
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }

    /**
     * 设置的数据解析返回到之后//
     */
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfoList(int cmdType, List<DataStateInfo> dataList) {
        }
        @Override
        public void onDataInfo(int cmdType, DataStateInfo dataInfo) {
            // The helper reports the type as an int, so the byte form of the CmdType is compared.
            if(cmdType == CmdType.Cmd_Type_WenKong_1.getByteType()){
                //温度下限和上限//
                String sTempStart = dataInfo.getTempDown();
                String sTempStop = dataInfo.getTempUp();
                // The ℃ suffix is appended so the device values match picker entries exactly.
                pickerDown.setSelected(sTempStart+"℃");
                pickerUp.setSelected(sTempStop+"℃");
            }
        }
    };
    private DataAnalysisHelper analysisHelper = null;

    /**
     * 发送结果回调，不做处理//
     */
    private SendPipeListener sendPipeListener = new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int code, String error) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    /**
     *  发送数据的逻辑
     */
    public void SendData(GDevice gDevice, byte[] cmdByte) {
        // Every send opens the loading dialog with 10 passed to showAndTime; in this class
        // dismissAndTime is called only from the acknowledgement branches of SplitCombinationData.
        loadingCtr.showAndTime(10);
        String sendData = NetworkUtils.bytesToHexString(cmdByte);
        MessageEntity messageEntity = new MessageEntity(sendData, "000000", gDevice.getMacAddress());
        // The send result goes to sendPipeListener, which ignores it; success is judged only from
        // replies reaching the receiver.
        GlinkAgent.getInstance().sendPipeData(gDevice, messageEntity, sendPipeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
