/*
 * Reads and writes four settings of the device passed in the "device" extra, using picker wheels
 * and the pipe channel. onCreate registers a receiver, marks a read as pending in strNowCtrType
 * and sends a read command. Replies arrive as hex strings in "BROADCAST_RECVPIPE_STRING_WAN"
 * broadcasts. SplitCombinationData filters them by MAC and command-type bytes, hands a matching
 * data frame to DataAnalysisHelper (whose callback selects the picker entries), and uses
 * acknowledgement frames to end the loading dialog. The config button builds a write command from
 * the pickers and marks a write as pending, so only the matching acknowledgement reports success.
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

public class WenChaActivity extends BaseActivity implements View.OnClickListener
{
    private DeviceInfoCache nowDevice;
    private PickerView pickerStart;
    private PickerView pickerStop;
    private PickerView pickerXianWen;
    private PickerView pickerFangDong;
    List<String> WenChaUpList = new ArrayList<>();
    List<String> WenChaDownList = new ArrayList<>();
    List<String> XianWenList = new ArrayList<>();
    List<String> FangDongList = new ArrayList<>();
    private DataAnalysisHelper analysisHelper = null;
    /**
     * Holds the command code of the operation awaiting a reply, or "" when none.
     * SplitCombinationData compares it with incoming frames to accept only expected replies.
     */
    private String strNowCtrType = "";
    private LoadingDialog loadingCtr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wencha);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        loadingCtr = new LoadingDialog(WenChaActivity.this, R.style.LoadingDialogStyle);
        // Created before the read command goes out, so its callback is ready when the reply is
        // parsed.
        analysisHelper = new DataAnalysisHelper(WenChaActivity.this, dataAnalysisListener);
        initUI();
        // Registered before the read command is sent, so an early reply is not missed.
        bindReceiver();
        byte[] readCommand=CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_WenCha.getByteType());
        // Set before SendData so the reply to this read is recognised.
        strNowCtrType=CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();
        SendData(nowDevice.getGDevice(),readCommand);

    }
    private void initUI() {
        for(int i=7;i<=15;i++)
        {
            // Labels are two-digit with a "℃" suffix: 07℃ to 15℃ here (9 entries), 02℃ to 06℃ for
            // the stop picker, 00℃ to 100℃ for XianWen (101 entries) and 01℃ to 10℃ for FangDong.
            WenChaUpList.add(String.format("%02d",i)+"℃");
        }
        for (int i=2;i<=6;i++)
        {
            WenChaDownList.add(String.format("%02d",i)+"℃");
        }
        for (int i=0;i<=100;i++)
        {
            XianWenList.add(String.format("%02d",i)+"℃");
        }
        for (int i=1;i<=10;i++)
        {
            FangDongList.add(String.format("%02d",i)+"℃");
        }
        pickerStart = findViewById(R.id.pickerStart);
        pickerStop = findViewById(R.id.pickerStop);
        pickerXianWen = findViewById(R.id.pickerXianWen);
        pickerFangDong = findViewById(R.id.pickerFangDong);
        pickerStart.setData(WenChaUpList);
        pickerStop.setData(WenChaDownList);
        pickerXianWen.setData(XianWenList);
        pickerFangDong.setData(FangDongList);
        // Index 0 stays selected until the device's read reply selects the actual values.
        pickerStart.setSelected(0);
        pickerStop.setSelected(0);
        pickerXianWen.setSelected(0);
        pickerFangDong.setSelected(0);

        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    private void bindReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                // The values are the label strings, "℃" suffix included.
                String oneTempUp=pickerStart.getNowSelectValue();
                String oneTempDown=pickerStop.getNowSelectValue();
                String oneXianWen=pickerXianWen.getNowSelectValue();
                String oneFangDong=pickerFangDong.getNowSelectValue();

                // The builder takes the stop picker's value first and the start picker's value
                // second.
                byte[] sendCommand=CreateCommandHelper.getCtrWenChaHunHuan(oneTempDown,oneTempUp,oneXianWen,oneFangDong);

                // Marks a write as pending, so the next acknowledgement carrying the WenCha code
                // counts as setting success.
                strNowCtrType=CmdType.Cmd_Type_WenCha.getCmdType();
                SendData(nowDevice.getGDevice(),sendCommand);
                break;
        }
    }
    private void SplitCombinationData(String datas, String mac)
    {
        // Frames whose MAC differs from this device, ignoring case, are dropped.
        String getMac=mac.toLowerCase();
        if (!nowDevice.getMac().equalsIgnoreCase(getMac))
            return;
        // Characters 6 to 8 of the hex string are byte 3 of the frame, which holds the command
        // type.
        String strCmdType=datas.substring(6,8);
        // A WenCha data frame is accepted only while the read is pending, and clearing the marker
        // makes later WenCha frames ignored.
        if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_WenCha.getCmdType())&&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))
        {
            strNowCtrType="";
            analysisHelper.startAnalysisData(getMac,datas);
        }else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())){
            // Byte 4 names the command that this acknowledgement answers.
            String strState=datas.substring(8,10); //终端返回的类型
            if (strState.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))//操作读取返回
            {
                // The read acknowledgement shows a toast and dismisses the dialog but does not
                // clear the marker.
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            }
            else if (strState.equalsIgnoreCase(CmdType.Cmd_Type_WenCha.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_WenCha.getCmdType()))//设置返回
            {
                loadingCtr.dismissAndTime();
                strNowCtrType="";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("BROADCAST_RECVPIPE_STRING_WAN"))
            {
                String datas=intent.getStringExtra("result_data");
                String eventMac=intent.getStringExtra("result_mac");
                // Broadcasts without a MAC are ignored.
                if (eventMac!=null)
                {
                    SplitCombinationData(datas,eventMac);
                }
            }
        }
    };
    public void SendData(GDevice device,byte[] senddata)
    {
        // The dialog is shown on every send and is dismissed here only by a matching
        // acknowledgement in SplitCombinationData.
        loadingCtr.showAndTime(10);
        String senddata_hex=NetworkUtils.bytesToHexString(senddata);
        // The hex text, the fixed "000000" and the device MAC form the message sent over the pipe.
        MessageEntity messageEntity=new MessageEntity(senddata_hex,"000000",device.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(device,messageEntity,sendPipeListener);
    }

    private SendPipeListener sendPipeListener=new SendPipeListener()
    {

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int i, String s) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in bindReceiver, which onCreate calls.
        unregisterReceiver(mBroadcastReceiver);
    }

    //数据解析结果
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener=new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfoList(int i, List<DataStateInfo> list) {

        }

        @Override
        public void onDataInfo(int i, DataStateInfo dataStateInfo) {
            // Only the WenCha type is handled. Pickers are selected by label text, so each built
            // string must match a list entry such as "09℃" exactly.
            if (i==CmdType.Cmd_Type_WenCha.getByteType())
            {
                String strTempUp=dataStateInfo.getTempUp()+"℃";
                String strTempDown=dataStateInfo.getTempDown()+"℃";
                String strXianWen=dataStateInfo.getXianWen()+"℃";
                String strFangDong=dataStateInfo.getFangDong()+"℃";

                pickerStart.setSelected(strTempUp);
                pickerStop.setSelected(strTempDown);
                pickerXianWen.setSelected(strXianWen);
                pickerFangDong.setSelected(strFangDong);
            }
        }
    };

}
