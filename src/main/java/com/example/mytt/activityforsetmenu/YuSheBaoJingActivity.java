/*
 * Shows and edits a device's preset alarm settings: eight on/off switches, each paired with a
 * threshold label for temperature, level percentage or pressure. On creation it registers a
 * broadcast receiver and sends a read command for the preset alarm type. Frames that come back are
 * filtered by MAC and command type in SplitCombinationData, and alarm data is parsed by
 * DataAnalysisHelper into the switches and labels. Tapping a label opens a picker; NowRow records
 * which label receives the choice. The config button packs the switch states and label texts into
 * a set command; strNowCtrType records whether a query or a set is pending, so that
 * acknowledgements can be matched to it.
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
import com.example.mytt.view.SelectTempWindowDialog;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//预设报警
public class YuSheBaoJingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index (1 to 8) of the label the next picker result is written to. onClick sets it before
     * opening the dialog, and the listener reads it when a value is chosen.
     */
    private int NowRow = 1;
    private Checkable m_Check1, m_Check2, m_Check3, m_Check4, m_Check5, m_Check6;
    private Checkable m_Check7, m_Check8;
    private TextView tvWenCha, tvGuanDao, tvShuiWei, tvShuiWen;
    private TextView tvWenKong1, tvWenKong2, tvYeWei, tvYaLi;

    /**
     * Percentage choices, shared by the water level row (3) and the liquid level row (7).
     */
    List<String> waterList = new ArrayList<String>();
    /**
     * 0℃ to 49℃, used only by the temperature difference row.
     */
    List<String> wenchaList = new ArrayList<String>();
    /**
     * 0℃ to 99℃, shared by rows 2, 4, 5 and 6.
     */
    List<String> guandaoList = new ArrayList<String>();
    /**
     * Filled with 60 entries from 0.1 to 6.0 bar: i=1 gives 0.1F and "0.1bar", i=60 gives
     * "6.0bar".
     */
    List<String> yaLiList = new ArrayList<String>();

    private LoadingDialog loadingCtr;
    private DataAnalysisHelper analysisHelper = null;
    private DeviceInfoCache nowDevice;
    /**
     * Pending operation. It starts as the command-execute type, which SplitCombinationData treats
     * as "initial query outstanding". It becomes the preset alarm type when a set is sent, and is
     * cleared to "" once the matching frame is handled.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yushebaojing);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        // The device passed by the caller. Its GDevice is the send target, and its MAC filters
        // incoming broadcasts.
        nowDevice = (DeviceInfoCache)getIntent().getSerializableExtra("device");
        // Parsed frames are delivered to dataAnalysisListener, which fills the UI.
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        initUI();
        // Registering before the query goes out means the reply broadcast cannot arrive while no
        // receiver is in place.
        bindReceiver();
        //发送查询指令
        byte[] sendByte = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_YuShe_BaoJing.getByteType());
        // strNowCtrType still holds its initial value here, so the data frame answering this read
        // is routed to parsing.
        SendData(nowDevice.getGDevice(), sendByte);
    }

    private void initUI() {
        waterList.add("20%");
        waterList.add("50%");
        waterList.add("80%");

        for(int i = 0;i<50;i++){
            wenchaList.add(i+"℃");
        }

        for(int i = 0;i<100;i++){
            guandaoList.add(i+"℃");
        }
        for(int i=1;i<61;i++){
            float temp = i/10.0F;
            // Locale.US keeps the decimal point as '.', so the text is the same on any device
            // locale.
            String strTemp = String.format(Locale.US, "%.1f", temp);
            yaLiList.add(strTemp+"bar");
        }

        m_Check1 = findViewById(R.id.Check1);
        m_Check2 = findViewById(R.id.Check2);
        m_Check3 = findViewById(R.id.Check3);
        m_Check4 = findViewById(R.id.Check4);
        m_Check5 = findViewById(R.id.Check5);
        m_Check6 = findViewById(R.id.Check6);
        m_Check7 = findViewById(R.id.Check7);
        m_Check8 = findViewById(R.id.Check8);
        tvWenCha = findViewById(R.id.tvWenCha);
        tvGuanDao = findViewById(R.id.tvGuanDao);
        tvShuiWei = findViewById(R.id.tvShuiWei);
        tvShuiWen = findViewById(R.id.tvShuiWen);
        tvWenKong1 = findViewById(R.id.tvWenKong1);
        tvWenKong2 = findViewById(R.id.tvWenKong2);
        tvYeWei = findViewById(R.id.tvYeWei);
        tvYaLi = findViewById(R.id.tvYaLi);
        tvWenCha.setOnClickListener(this);
        tvGuanDao.setOnClickListener(this);
        tvShuiWei.setOnClickListener(this);
        tvShuiWen.setOnClickListener(this);
        tvWenKong1.setOnClickListener(this);
        tvWenKong2.setOnClickListener(this);
        tvYeWei.setOnClickListener(this);
        tvYaLi.setOnClickListener(this);

        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each label case passes its current text as the preselected value, along with the list
        // for its kind of value. Both value lists and NowRow numbers must stay aligned with the
        // listener's switch.
        switch (v.getId()){
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:     //配置
                startSendData();
                break;
            case R.id.tvWenCha:
                NowRow = 1;
                ShowSelectValueDialog(mContext.getString(R.string.wencha_xunhuan), tvWenCha.getText().toString(), wenchaList);
                break;
            case R.id.tvGuanDao:
                NowRow = 2;
                ShowSelectValueDialog(mContext.getString(R.string.guandao_huishui), tvGuanDao.getText().toString(), guandaoList);
                break;
            case R.id.tvShuiWei:
                NowRow = 3;
                ShowSelectValueDialog(mContext.getString(R.string.shuixiang_shuiwei), tvShuiWei.getText().toString(), waterList);
                break;
            case R.id.tvShuiWen:
                NowRow = 4;
                ShowSelectValueDialog(mContext.getString(R.string.shuixiang_shuiwen), tvShuiWen.getText().toString(), guandaoList);
                break;
            case R.id.tvWenKong1:
                NowRow = 5;
                ShowSelectValueDialog(mContext.getString(R.string.yushe_wenkong1), tvWenKong1.getText().toString(), guandaoList);
                break;
            case R.id.tvWenKong2:
                NowRow = 6;
                ShowSelectValueDialog(mContext.getString(R.string.yushe_wenkong2), tvWenKong2.getText().toString(), guandaoList);
                break;
            case R.id.tvYeWei:
                NowRow = 7;
                ShowSelectValueDialog(mContext.getString(R.string.yewei_kongzhi), tvYeWei.getText().toString(), waterList);
                break;
            case R.id.tvYaLi:
                NowRow = 8;
                ShowSelectValueDialog(mContext.getString(R.string.leida_yali), tvYaLi.getText().toString(), yaLiList);
                break;
        }
    }

    /**
     * Writes the picked value into the label chosen by NowRow. The three-argument overload is not
     * used by this screen.
     */
    private SelectTempWindowDialog.PeriodListener listener = new SelectTempWindowDialog.PeriodListener() {
        @Override
        public void refreshListener(String selectValue, String time) {
            switch (NowRow){
                case 1:
                    tvWenCha.setText(selectValue);
                    break;
                case 2:
                    tvGuanDao.setText(selectValue);
                    break;
                case 3:
                    tvShuiWei.setText(selectValue);
                    break;
                case 4:
                    tvShuiWen.setText(selectValue);
                    break;
                case 5:
                    tvWenKong1.setText(selectValue);
                    break;
                case 6:
                    tvWenKong2.setText(selectValue);
                    break;
                case 7:
                    tvYeWei.setText(selectValue);
                    break;
                case 8:
                    tvYaLi.setText(selectValue);
                    break;
            }
        }

        @Override
        public void refreshListener(String startTime, String endTime, String week) {

        }
    };

    /**
     * A new dialog is built on each tap. Every dialog shares the same listener, so the result is
     * routed only through NowRow.
     */
    private void ShowSelectValueDialog(String selectTitle, String selectValue, List<String> selectList){
        SelectTempWindowDialog MyDialog = new SelectTempWindowDialog(
                YuSheBaoJingActivity.this, R.style.dialog_style, false, listener);
        MyDialog.setValue(selectTitle, selectValue);
        MyDialog.setValueList(selectList);
        MyDialog.show();
    }

    private void startSendData() {
        // The list order Check1 to Check8 is the order in which the switch states are handed to
        // the command builder.
        List<Boolean> checkList = new ArrayList<Boolean>();
        checkList.add(m_Check1.isChecked());
        checkList.add(m_Check2.isChecked());
        checkList.add(m_Check3.isChecked());
        checkList.add(m_Check4.isChecked());
        checkList.add(m_Check5.isChecked());
        checkList.add(m_Check6.isChecked());
        checkList.add(m_Check7.isChecked());
        checkList.add(m_Check8.isChecked());

        // The label texts are passed with their unit suffixes, for example "25℃", "50%" or
        // "0.1bar". These are the same forms the picker lists and onDataInfo produce.
        byte[] sendByte = CreateCommandHelper.getCtrYuSheBaoJing(checkList, tvWenCha.getText().toString(),
                tvGuanDao.getText().toString(), tvShuiWei.getText().toString(), tvShuiWen.getText().toString(),
                tvWenKong1.getText().toString(), tvWenKong2.getText().toString(), tvYeWei.getText().toString(),
                tvYaLi.getText().toString());
        // Set before sending, so that an acknowledgement whose reply type is the preset alarm type
        // matches the set-success branch in SplitCombinationData.
        strNowCtrType = CmdType.Cmd_Type_YuShe_BaoJing.getCmdType();
        SendData(nowDevice.getGDevice(), sendByte);
    }

    //显示数据
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfo(int cmdType, DataStateInfo dataInfo) {
            // Only the preset alarm frame type updates this screen; results for any other type are
            // ignored.
            if (cmdType == CmdType.Cmd_Type_YuShe_BaoJing.getByteType()) {
                boolean isEnableBaoJing1 = dataInfo.isBaoJingEnable1();
                boolean isEnableBaoJing2 = dataInfo.isBaoJingEnable2();
                boolean isEnableBaoJing3 = dataInfo.isBaoJingEnable3();
                boolean isEnableBaoJing4 = dataInfo.isBaoJingEnable4();
                boolean isEnableBaoJing5 = dataInfo.isBaoJingEnable5();
                boolean isEnableBaoJing6 = dataInfo.isBaoJingEnable6();
                boolean isEnableBaoJing7 = dataInfo.isBaoJingEnable7();
                boolean isEnableBaoJing8 = dataInfo.isBaoJingEnable8();
                m_Check1.setChecked(isEnableBaoJing1);
                m_Check2.setChecked(isEnableBaoJing2);
                m_Check3.setChecked(isEnableBaoJing3);
                m_Check4.setChecked(isEnableBaoJing4);
                m_Check5.setChecked(isEnableBaoJing5);
                m_Check6.setChecked(isEnableBaoJing6);
                m_Check7.setChecked(isEnableBaoJing7);
                m_Check8.setChecked(isEnableBaoJing8);

                String tempWenChaXunHuan = dataInfo.getWenChaXunHuan();
                String tempGuanDaoHuiShui = dataInfo.getGuanDaoHuiShui();
                String tempShuiXiangShuiWei = dataInfo.getShuiXiangShuiWei();
                String tempShuiXiangShuiWen = dataInfo.getShuiXiangShuiWen();
                String tempWenKong1 = dataInfo.getWenKong1();
                String tempWenKong2 = dataInfo.getWenKong2();
                String tempYeWeiKong = dataInfo.getYeWeiKong();
                String tempYaLiKong = dataInfo.getYaLiKong();
                // Units are appended so the labels match the picker entries, for example "25"
                // becomes "25℃". The text is then valid input for the picker's preselection and
                // for startSendData.
                tvWenCha.setText(tempWenChaXunHuan+"℃");
                tvGuanDao.setText(tempGuanDaoHuiShui+"℃");
                tvShuiWei.setText(tempShuiXiangShuiWei+"%");
                tvShuiWen.setText(tempShuiXiangShuiWen+"℃");
                tvWenKong1.setText(tempWenKong1+"℃");
                tvWenKong2.setText(tempWenKong2+"℃");
                tvYeWei.setText(tempYeWeiKong+"%");
                tvYaLi.setText(tempYaLiKong+"bar");
            }
        }

        @Override
        public void onDataInfoList(int cmdType, List<DataStateInfo> list) {

        }
    };

    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        // From API 33 on, a receiver registered at runtime must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void SplitCombinationData(String strCombination, String strMac) {
        // The match below ignores case anyway. The lowercased MAC is the form handed to
        // analysisHelper.
        strMac = strMac.toLowerCase();
        if (!nowDevice.getMac().equalsIgnoreCase(strMac)) return;
        // At least 8 hex characters are needed to read the command type from characters 6 and 7,
        // the fourth byte. For example, "AABBCCDD" yields "DD".
        if (strCombination == null || strCombination.length() < 8) return;
        String cmdType = strCombination.substring(6, 8);
        // A data frame is parsed only while the initial query is outstanding. Clearing
        // strNowCtrType then means any later alarm data frame is ignored.
        if (cmdType.equalsIgnoreCase(CmdType.Cmd_Type_YuShe_BaoJing.getCmdType())       //预设报警信息
                && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            // If the data frame arrives before its acknowledgement, this clear makes the
            // query-success branch below fail. The loading dialog is then left to its own timer.
            strNowCtrType = "";
            analysisHelper.startAnalysisData(strMac, strCombination);
        }
        else if (cmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {  //应答信息
            // The type being acknowledged is the fifth byte, characters 8 and 9. A shorter
            // acknowledgement frame is dropped.
            if (strCombination.length() < 10) return;
            String replyCmdType = strCombination.substring(8, 10);
            //如果应答的是查询/唤醒消息, 且当前查询的cmd为应答类型一致时
            if (replyCmdType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                // strNowCtrType is not cleared in this branch, so a repeated query acknowledgement
                // would toast again.
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            }else if (replyCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YuShe_BaoJing.getCmdType())     //如果应答的是设置指令
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_YuShe_BaoJing.getCmdType())) {      //并且当前控制指令为设置类型
                loadingCtr.dismissAndTime();
                // Clearing the pending set means a repeated acknowledgement for the same set
                // produces no second toast.
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }

    /*发送数据*/
    public void SendData(GDevice dev, byte[] data) {
        // The loading dialog is shown before every send, with a timed dismissal of 10. The
        // matching acknowledgement branches in SplitCombinationData dismiss it earlier.
        loadingCtr.showAndTime(10);
        // The command bytes travel as a hex string, the same form in which SplitCombinationData
        // reads replies.
        String combination = NetworkUtils.bytesToHexString(data);
        MessageEntity entity = new MessageEntity(combination, "000000", dev.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(dev, entity, sendPipeListener);
    }

    /**
     * Send callbacks are not acted on. Results arrive only through the broadcast receiver, and
     * asBinder returns null because this listener is used only as a local callback.
     */
    private SendPipeListener sendPipeListener = new SendPipeListener() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSendLocalPipeData(MessageEntity messageEntity, int i, String s) throws RemoteException {

        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String strAction = intent.getAction();
            // Only the pipe receive action is handled. A missing MAC skips the frame, and missing
            // data is rejected by the length check in SplitCombinationData.
            if ("BROADCAST_RECVPIPE_STRING_WAN".equals(strAction)) {//接收数据
                String strCombination = intent.getStringExtra("result_data");
                String strMac = intent.getStringExtra("result_mac");
                if (strMac != null) {
                    SplitCombinationData(strCombination, strMac);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through bindReceiver.
        unregisterReceiver(mBroadcastReceiver);
    }
}
