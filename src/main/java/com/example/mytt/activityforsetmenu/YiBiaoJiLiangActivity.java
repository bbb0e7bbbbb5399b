/*
 * Reads two values from the device and shows them as text: getShuiBiaoZhi goes to tvShuiBiao and
 * getDianBiaoZhi to tvDianBiao. onCreate takes the "device" extra, registers the pipe-data
 * receiver and sends a ShuiDian_Zhi read command. SplitCombinationData filters replies by MAC,
 * dismisses the loading dialog and passes read data to DataAnalysisHelper, whose callback fills
 * the two views. This screen sends no set command, so strNowCtrType only marks the initial read as
 * pending. tvShuJu opens NengHaoTongJiActivity for the same device.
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
import com.valnotix.smarthotwater.R;

import java.util.List;

public class YiBiaoJiLiangActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;

    private TextView tvShuiBiao;
    private TextView tvDianBiao;
    private DataAnalysisHelper analysisHelper = null;
    /**
     * Starts as the read type because onCreate sends a read at once. It is emptied once the read
     * data is handled, so later data frames are ignored.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yibiaojiliang);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) this.getIntent().getSerializableExtra("device");

        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        initUI();

        // Registered before the read command is sent, so the reply broadcast is not missed.
        bindReceiver();

        byte[] comData = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShuiDian_Zhi.getByteType());
        SendData(nowDevice.getGDevice(), comData);
    }

    private void initUI() {

        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvShuJu).setOnClickListener(this);

        tvShuiBiao = findViewById(R.id.tvShuiBiao);
        tvDianBiao = findViewById(R.id.tvDianBiao);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                this.finish();
                break;
            case R.id.tvShuJu:
                // The device is passed on under the same "device" key this screen reads in
                // onCreate.
                startActivity(new Intent(mContext, NengHaoTongJiActivity.class).putExtra("device", nowDevice));
                break;
        }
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
            if (byteType == CmdType.Cmd_Type_ShuiDian_Zhi.getByteType()) {
                String dian = dataStateInfo.getDianBiaoZhi();
                String shui = dataStateInfo.getShuiBiaoZhi();
                // The strings are shown exactly as decoded, with no unit or formatting added.
                tvShuiBiao.setText(shui);
                tvDianBiao.setText(dian);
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
        // The MAC comparison ignores case, so frames from other devices stop here.
        if (!nowDevice.getMac().equalsIgnoreCase(macStr)) {
            return;
        }
        // Characters 6–7 of the hex string hold the frame type and 8–9 the acknowledged command. A
        // shorter string throws StringIndexOutOfBoundsException.
        String type = pValue.substring(6, 8);
        // Unlike the other settings screens, the arrival of read data here also dismisses the
        // dialog. The marker is cleared first, so a repeated data frame is not analysed again.
        if (type.equalsIgnoreCase(CmdType.Cmd_Type_ShuiDian_Zhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            strNowCtrType = "";
            loadingCtr.dismissAndTime();
            analysisHelper.startAnalysisData(macStr, pValue);
        } else if (type.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            String yingdaType = pValue.substring(8, 10);
            // A read acknowledgement shows the query toast only while the read is still pending,
            // that is, before the data frame has arrived.
            if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (yingdaType.equalsIgnoreCase(CmdType.Cmd_Type_ShuiDian_Zhi.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShuiDian_Zhi.getCmdType())) {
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
        // Each send shows the loading dialog; a matching acknowledgement or the read data dismisses it.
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
        // Matches the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
