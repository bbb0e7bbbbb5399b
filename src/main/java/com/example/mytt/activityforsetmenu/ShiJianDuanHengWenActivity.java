/*
 * Edits a device schedule of six rows, each with an enable switch, a start and stop time, and a
 * lower and upper temperature. On creation it sends a read command of type
 * Cmd_Type_ShiJianDuan_HengWen and fills the rows when DataAnalysisHelper returns the parsed
 * reply; the confirm button gathers all rows into one write command. Replies arrive as hex text in
 * a broadcast. They are filtered by the device MAC and routed by their command-type byte. The
 * field strNowCtrType records which request is pending, so a data reply or acknowledgement is
 * acted on only when it matches that request.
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

public class ShiJianDuanHengWenActivity extends BaseActivity implements View.OnClickListener {
    private Checkable m_Check1, m_Check2, m_Check3, m_Check4, m_Check5, m_Check6;
    private TextView m_tvStart1, m_tvStart2, m_tvStart3, m_tvStart4, m_tvStart5, m_tvStart6;
    private TextView m_tvStop1, m_tvStop2, m_tvStop3, m_tvStop4, m_tvStop5, m_tvStop6;
    private TextView m_tvDown1, m_tvDown2, m_tvDown3, m_tvDown4, m_tvDown5, m_tvDown6;
    private TextView m_tvUp1, m_tvUp2, m_tvUp3, m_tvUp4, m_tvUp5, m_tvUp6;
    private LoadingDialog loadingCtr;
    /**
     * Row (1 to 6) whose dialog is open. timeOnClick or tempOnClick sets it before showing the
     * dialog, and the dialog callback reads it when the user confirms, so it decides which row's
     * views get the result.
     */
    private int NowRow = 1;
    private DeviceInfoCache nowDevice;

    private DataAnalysisHelper analysisHelper = null;
    /**
     * initUI fills the five lists in row order, so index i of every list belongs to row i+1.
     * onDataInfoList and startSendData both rely on that shared ordering.
     */
    private List<Checkable> checkList = new ArrayList<>();
    private List<TextView> startList = new ArrayList<>();
    private List<TextView> stopList = new ArrayList<>();
    private List<TextView> tempUpList = new ArrayList<>();
    private List<TextView> tempDownList = new ArrayList<>();
    /**
     * Pending-request marker. It starts as the Cmd_Type_MingLing_ZhiXing code while the first read
     * is outstanding and becomes the Cmd_Type_ShiJianDuan_HengWen code after a write is sent. Once
     * the matching reply is handled it is cleared to an empty string, so SplitCombinationData
     * ignores later replies of the same kind.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shijianduanhengwen);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        // This expects a "device" extra. If it is missing, nowDevice is null and the SendData call
        // below throws.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");

        // The helper must exist before any broadcast reaches SplitCombinationData, which calls
        // startAnalysisData on it; parsed results come back through dataAnalysisListener.
        analysisHelper=new DataAnalysisHelper(this,dataAnalysisListener);
        initUI();

        // The receiver is registered before the read command goes out, so the reply broadcast
        // cannot arrive unheard; onDestroy unregisters this same receiver.
        bindReceiver();

        // Asks the device for its current schedule. SendData also shows the loading dialog, which
        // an acknowledgement handled in SplitCombinationData dismisses.
        byte[] sendBytes = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShiJianDuan_HengWen.getByteType());
        SendData(nowDevice.getGDevice(), sendBytes);
    }

    /**
     * Looks up the views of all six rows and appends each to its list in row order. Only the
     * delete and confirm buttons get this activity as click listener here; the time and
     * temperature views are handled by timeOnClick and tempOnClick, which have the public void
     * (View) form a layout onClick attribute requires.
     */
    private void initUI() {
        m_Check1 = findViewById(R.id.Check1);
        m_Check2 = findViewById(R.id.Check2);
        m_Check3 = findViewById(R.id.Check3);
        m_Check4 = findViewById(R.id.Check4);
        m_Check5 = findViewById(R.id.Check5);
        m_Check6 = findViewById(R.id.Check6);
        checkList.add(m_Check1);
        checkList.add(m_Check2);
        checkList.add(m_Check3);
        checkList.add(m_Check4);
        checkList.add(m_Check5);
        checkList.add(m_Check6);
        m_tvStart1 = findViewById(R.id.tvStartTime1);
        m_tvStart2 = findViewById(R.id.tvStartTime2);
        m_tvStart3 = findViewById(R.id.tvStartTime3);
        m_tvStart4 = findViewById(R.id.tvStartTime4);
        m_tvStart5 = findViewById(R.id.tvStartTime5);
        m_tvStart6 = findViewById(R.id.tvStartTime6);
        startList.add(m_tvStart1);
        startList.add(m_tvStart2);
        startList.add(m_tvStart3);
        startList.add(m_tvStart4);
        startList.add(m_tvStart5);
        startList.add(m_tvStart6);
        m_tvStop1 = findViewById(R.id.tvStopTime1);
        m_tvStop2 = findViewById(R.id.tvStopTime2);
        m_tvStop3 = findViewById(R.id.tvStopTime3);
        m_tvStop4 = findViewById(R.id.tvStopTime4);
        m_tvStop5 = findViewById(R.id.tvStopTime5);
        m_tvStop6 = findViewById(R.id.tvStopTime6);
        stopList.add(m_tvStop1);
        stopList.add(m_tvStop2);
        stopList.add(m_tvStop3);
        stopList.add(m_tvStop4);
        stopList.add(m_tvStop5);
        stopList.add(m_tvStop6);
        m_tvDown1 = findViewById(R.id.tvTempDown1);
        m_tvDown2 = findViewById(R.id.tvTempDown2);
        m_tvDown3 = findViewById(R.id.tvTempDown3);
        m_tvDown4 = findViewById(R.id.tvTempDown4);
        m_tvDown5 = findViewById(R.id.tvTempDown5);
        m_tvDown6 = findViewById(R.id.tvTempDown6);
        tempDownList.add(m_tvDown1);
        tempDownList.add(m_tvDown2);
        tempDownList.add(m_tvDown3);
        tempDownList.add(m_tvDown4);
        tempDownList.add(m_tvDown5);
        tempDownList.add(m_tvDown6);
        m_tvUp1 = findViewById(R.id.tvTempUp1);
        m_tvUp2 = findViewById(R.id.tvTempUp2);
        m_tvUp3 = findViewById(R.id.tvTempUp3);
        m_tvUp4 = findViewById(R.id.tvTempUp4);
        m_tvUp5 = findViewById(R.id.tvTempUp5);
        m_tvUp6 = findViewById(R.id.tvTempUp6);
        tempUpList.add(m_tvUp1);
        tempUpList.add(m_tvUp2);
        tempUpList.add(m_tvUp3);
        tempUpList.add(m_tvUp4);
        tempUpList.add(m_tvUp5);
        tempUpList.add(m_tvUp6);

        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    //时间选择
    public void timeOnClick(View v) {
        // Clicking either the start or the stop time of a row opens the same dialog, pre-filled
        // with both of that row's times. For example, tvStopTime3 sets NowRow to 3 and passes the
        // texts of m_tvStart3 and m_tvStop3. Views with other IDs are ignored.
        switch (v.getId()) {
            case R.id.tvStartTime1:
                NowRow = 1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
                break;
            case R.id.tvStartTime2:
                NowRow = 2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
                break;
            case R.id.tvStartTime3:
                NowRow = 3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
                break;
            case R.id.tvStartTime4:
                NowRow = 4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
                break;
            case R.id.tvStartTime5:
                NowRow = 5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
                break;
            case R.id.tvStartTime6:
                NowRow = 6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
                break;
            case R.id.tvStopTime1:
                NowRow = 1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
                break;
            case R.id.tvStopTime2:
                NowRow = 2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
                break;
            case R.id.tvStopTime3:
                NowRow = 3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
                break;
            case R.id.tvStopTime4:
                NowRow = 4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
                break;
            case R.id.tvStopTime5:
                NowRow = 5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
                break;
            case R.id.tvStopTime6:
                NowRow = 6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
                break;
        }
    }

    //弹出时间选择对话框
    private void ShowSelectTimeDialog(String start,String stop){
        // The callback writes both returned times into the row held in NowRow at the moment the
        // user confirms, not a row captured when the dialog was built; a NowRow outside 1 to 6
        // changes nothing.
        SelectTimeWindowDialog dialog = new SelectTimeWindowDialog(this, R.style.dialog_style, true, new SelectTimeWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String logStartTime, String logStopTime) {
                switch (NowRow){
                    case 1:
                        m_tvStart1.setText(logStartTime);
                        m_tvStop1.setText(logStopTime);
                        break;
                    case 2:
                        m_tvStart2.setText(logStartTime);
                        m_tvStop2.setText(logStopTime);
                        break;
                    case 3:
                        m_tvStart3.setText(logStartTime);
                        m_tvStop3.setText(logStopTime);
                        break;
                    case 4:
                        m_tvStart4.setText(logStartTime);
                        m_tvStop4.setText(logStopTime);
                        break;
                    case 5:
                        m_tvStart5.setText(logStartTime);
                        m_tvStop5.setText(logStopTime);
                        break;
                    case 6:
                        m_tvStart6.setText(logStartTime);
                        m_tvStop6.setText(logStopTime);
                        break;
                }
            }

        });
        // The labels come from string resources, while start and stop are the row's current texts,
        // so the dialog opens on the values already shown.
        dialog.setValue(mContext.getString(R.string.qishi_shijian), start, mContext.getString(R.string.jieshu_shijian), stop);
        dialog.show();
    }

    //温度调整
    public void tempOnClick(View v) {
        // Works like timeOnClick for temperatures: the lower and the upper view of a row both open
        // one dialog pre-filled with that row's lower and upper texts. For example, tvTempUp5 sets
        // NowRow to 5 and passes m_tvDown5 and m_tvUp5.
        switch (v.getId()) {
            case R.id.tvTempDown1:
                NowRow = 1;
                ShowSelectTempDialog(m_tvDown1.getText().toString(),m_tvUp1.getText().toString());
                break;
            case R.id.tvTempDown2:
                NowRow = 2;
                ShowSelectTempDialog(m_tvDown2.getText().toString(),m_tvUp2.getText().toString());
                break;
            case R.id.tvTempDown3:
                NowRow = 3;
                ShowSelectTempDialog(m_tvDown3.getText().toString(),m_tvUp3.getText().toString());
                break;
            case R.id.tvTempDown4:
                NowRow = 4;
                ShowSelectTempDialog(m_tvDown4.getText().toString(),m_tvUp4.getText().toString());
                break;
            case R.id.tvTempDown5:
                NowRow = 5;
                ShowSelectTempDialog(m_tvDown5.getText().toString(),m_tvUp5.getText().toString());
                break;
            case R.id.tvTempDown6:
                NowRow = 6;
                ShowSelectTempDialog(m_tvDown6.getText().toString(),m_tvUp6.getText().toString());
                break;
            case R.id.tvTempUp1:
                NowRow = 1;
                ShowSelectTempDialog(m_tvDown1.getText().toString(),m_tvUp1.getText().toString());
                break;
            case R.id.tvTempUp2:
                NowRow = 2;
                ShowSelectTempDialog(m_tvDown2.getText().toString(),m_tvUp2.getText().toString());
                break;
            case R.id.tvTempUp3:
                NowRow = 3;
                ShowSelectTempDialog(m_tvDown3.getText().toString(),m_tvUp3.getText().toString());
                break;
            case R.id.tvTempUp4:
                NowRow = 4;
                ShowSelectTempDialog(m_tvDown4.getText().toString(),m_tvUp4.getText().toString());
                break;
            case R.id.tvTempUp5:
                NowRow = 5;
                ShowSelectTempDialog(m_tvDown5.getText().toString(),m_tvUp5.getText().toString());
                break;
            case R.id.tvTempUp6:
                NowRow = 6;
                ShowSelectTempDialog(m_tvDown6.getText().toString(),m_tvUp6.getText().toString());
                break;
        }
    }


    //弹出温度选择对话框
    private void ShowSelectTempDialog(String down,String up){
        // The first value from the dialog goes to the lower-limit view and the second to the
        // upper-limit view of row NowRow, in the same order as the setValue call below.
        SelectTempWindowDialog dialog = new SelectTempWindowDialog(this, R.style.dialog_style, true, new SelectTempWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String logStartTemp, String logStopTemp) {
                switch (NowRow){
                    case 1:
                        m_tvDown1.setText(logStartTemp);
                        m_tvUp1.setText(logStopTemp);
                        break;
                    case 2:
                        m_tvDown2.setText(logStartTemp);
                        m_tvUp2.setText(logStopTemp);
                        break;
                    case 3:
                        m_tvDown3.setText(logStartTemp);
                        m_tvUp3.setText(logStopTemp);
                        break;
                    case 4:
                        m_tvDown4.setText(logStartTemp);
                        m_tvUp4.setText(logStopTemp);
                        break;
                    case 5:
                        m_tvDown5.setText(logStartTemp);
                        m_tvUp5.setText(logStopTemp);
                        break;
                    case 6:
                        m_tvDown6.setText(logStartTemp);
                        m_tvUp6.setText(logStopTemp);
                        break;
                }
            }

            // This three-value variant is left empty, so only the two-value callback above updates
            // the rows.
            @Override
            public void refreshListener(String tempUp, String tempDown, String tempHeng) {

            }

        });
        dialog.setValue(mContext.getString(R.string.wendu_xiaxian), down, mContext.getString(R.string.wendu_shangxian), up);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // tvDelete closes the screen without sending anything; tvConfig sends every row to the
        // device.
        switch (v.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    //发送指令
    private void startSendData() {
        // Collects the current state of all six rows, in row order, into parallel lists for the
        // command builder. Texts are passed exactly as displayed, so temperatures loaded from the
        // device still carry the ℃ suffix added in onDataInfoList.
        List<Boolean> valueCh = new ArrayList<>();
        List<String> valueSta = new ArrayList<>();
        List<String> valueSto = new ArrayList<>();
        List<String> valueDow = new ArrayList<>();
        List<String> valueUp = new ArrayList<>();

        for(Checkable item:checkList) {
            valueCh.add(item.isChecked());
        }
        for(TextView item:startList) {
            valueSta.add(item.getText().toString());
        }
        for(TextView item:stopList) {
            valueSto.add(item.getText().toString());
        }
        for(TextView item:tempDownList) {
            valueDow.add(item.getText().toString());
        }
        for(TextView item:tempUpList) {
            valueUp.add(item.getText().toString());
        }

        byte[] sendByte = CreateCommandHelper.getCtrShiJianDuanHengWen(valueCh, valueSta, valueSto, valueDow,valueUp);
        // The marker is set before sending, so SplitCombinationData accepts only the
        // acknowledgement for this write. A schedule data reply arriving meanwhile no longer
        // matches and is dropped.
        strNowCtrType = CmdType.Cmd_Type_ShiJianDuan_HengWen.getCmdType();
        SendData(nowDevice.getGDevice(),sendByte);
    }


    /* ********************************************************广播接收********************************************************** */

    //注册广播
    private void bindReceiver() {
        // Only this one action is listened for; replies from the device arrive as hex text under
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, filter);
    }

    //接收指令广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The hex reply is in result_data and the sender's MAC in result_mac; a broadcast
            // without a MAC is skipped.
            if (intent.getAction().equals("BROADCAST_RECVPIPE_STRING_WAN")) {
                String value = intent.getStringExtra("result_data");
                String mac = intent.getStringExtra("result_mac");

                if (null != mac){
                    SplitCombinationData(value,mac);
                }
            }
        }
    };

    //数据解析器
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        // Single-record results are not used here; the schedule comes back as a list.
        @Override
        public void onDataInfo(int cmdType, DataStateInfo info) {
        }

        @Override
        public void onDataInfoList(int cmdType, List<DataStateInfo> infoList) {
            // Only list results of the Cmd_Type_ShiJianDuan_HengWen byte type update the screen.
            // Entry i fills row i+1, and the loop reads exactly six entries, so infoList must hold
            // at least six or get throws IndexOutOfBoundsException.
            if (cmdType == CmdType.Cmd_Type_ShiJianDuan_HengWen.getByteType()){
                for (int i=0;i<6;i++){
                    DataStateInfo info = infoList.get(i);
                    Checkable tv1 = checkList.get(i);
                    TextView tv2 = startList.get(i);
                    TextView tv3 = stopList.get(i);
                    TextView tv4 = tempDownList.get(i);
                    TextView tv5 = tempUpList.get(i);

                    tv1.setChecked(info.isEnable());
                    tv2.setText(info.getStartTime());
                    tv3.setText(info.getStopTime());
                    // Temperatures are shown with a ℃ suffix appended to the parsed value; for
                    // example, a value of 45 displays as 45℃.
                    tv4.setText(info.getTempDown()+"℃");
                    tv5.setText(info.getTempUp()+"℃");
                }
            }
        }
    };

    //发送管道回调
    private SendPipeListener sendPipeListener=new SendPipeListener() {
        // The send callback ignores local pipe results and returns no binder; outcomes are tracked
        // only through the broadcast replies.
        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int i, String s) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    //指令拆分组装
    private void SplitCombinationData(String value,String mac) {
        // The lowercase copy is what goes to the parser. The comparison itself ignores case, and a
        // reply from any other device is dropped here.
        String macOne = mac.toLowerCase();
        if (!nowDevice.getMac().equalsIgnoreCase(macOne)) {
            return;
        }
        //区分不同指令类型
        String cmdType = value.substring(6, 8);
        // The command type is the fourth byte of the hex text, characters 6 and 7, so value needs
        // at least 8 characters. A schedule data reply is parsed only while the first read is
        // pending, that is, while strNowCtrType still holds the Cmd_Type_MingLing_ZhiXing code;
        // clearing the marker first means a repeated data reply is not parsed again.
        if (cmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_HengWen.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) ) {
            strNowCtrType = "";
            analysisHelper.startAnalysisData(macOne, value);
        }else if (cmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())){
            // For an acknowledgement, the fifth byte, characters 8 and 9, names the command being
            // acknowledged, and it is matched against the pending request.
            String returnDataType = value.substring(8, 10);
            // Acknowledgement of the read. It matches only while the data reply has not yet
            // cleared strNowCtrType, and it leaves the marker unchanged.
            if (returnDataType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) ) {
                ToastMessage("查询成功！");
                loadingCtr.dismissAndTime();
            } else if (returnDataType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_HengWen.getCmdType()) && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_HengWen.getCmdType()) ) {
                // Acknowledgement of a write sent by startSendData: the loading dialog closes and
                // the marker is cleared, so a duplicate acknowledgement shows no second toast.
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage("设置成功！");
            }
        }
    }

    //向设备发送指令
    public void SendData(GDevice gDevice, byte[] bytes) {
        // showAndTime here pairs with dismissAndTime in SplitCombinationData; every send, read or
        // write, opens the loading dialog.
        loadingCtr.showAndTime(10);
        // The bytes travel as a hex string, the same form in which SplitCombinationData reads
        // replies back by character position.
        String strHex = NetworkUtils.bytesToHexString(bytes);
        MessageEntity messageEntity=new MessageEntity(strHex ,"000000",gDevice.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(gDevice, messageEntity, sendPipeListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindReceiver in onCreate; the receiver stays registered for the whole life of
        // the activity.
        super.onDestroy();
        //取消广播
        unregisterReceiver(mBroadcastReceiver);
    }

}
