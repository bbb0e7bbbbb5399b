/*
 * Screen for editing six timed water-filling rows on one device; each row has an enable switch, a
 * start and stop time, a low and high water level, a temperature and a per-row hysteresis.
 * onCreate takes the device from the intent, registers a broadcast receiver and sends a read
 * command. Replies arrive as hex strings through the broadcast and are filtered by MAC and command
 * type in SplitCombinationData; a data reply is parsed by DataAnalysisHelper, whose listener fills
 * the rows. Each row handler sets NowRow, then opens a picker whose callback writes back to that
 * row, and Config sends all six rows in row order. strNowCtrType records which reply is expected,
 * and the loading dialog shown on each send is dismissed by a matching acknowledgement.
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
import java.util.Collections;
import java.util.List;

/**
 * 时间段布水
 */
public class ShiJianDuanBuShuiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Deserialized from the "device" intent extra; its MAC filters incoming replies and its
     * GDevice is the target of every send, so a missing extra makes onCreate throw.
     */
    private DeviceInfoCache nowDevice;

    /**
     * One-based row index (1 to 6) written by every click handler before it opens a dialog; the
     * dialog callbacks read it only when they fire, so it picks the row that was clicked last.
     */
    private int NowRow = 1;
    /**
     * Choices for the lower water level (20, 50, 80); waterListUp holds the upper-level choices
     * (50, 80, 100).
     */
    List<String> waterList = new ArrayList<String>();
    List<String> waterListUp = new ArrayList<String>();
    /**
     * Temperature choices from "0℃" to "99℃", built in initUI.
     */
    List<String> tempList = new ArrayList<String>();


    /**
     * Enable switch of each of the six rows; the numbers match the row numbers used by NowRow.
     */
    private Checkable m_Check1;
    private Checkable m_Check2;
    private Checkable m_Check3;
    private Checkable m_Check4;
    private Checkable m_Check5;
    private Checkable m_Check6;


    private TextView m_tvStart1;
    private TextView m_tvStart2;
    private TextView m_tvStart3;
    private TextView m_tvStart4;
    private TextView m_tvStart5;
    private TextView m_tvStart6;

    private TextView m_tvStop1;
    private TextView m_tvStop2;
    private TextView m_tvStop3;
    private TextView m_tvStop4;
    private TextView m_tvStop5;
    private TextView m_tvStop6;

    private TextView m_tvDown1;
    private TextView m_tvDown2;
    private TextView m_tvDown3;
    private TextView m_tvDown4;
    private TextView m_tvDown5;
    private TextView m_tvDown6;

    private TextView m_tvUp1;
    private TextView m_tvUp2;
    private TextView m_tvUp3;
    private TextView m_tvUp4;
    private TextView m_tvUp5;
    private TextView m_tvUp6;

    private TextView m_tvTemp1;
    private TextView m_tvTemp2;
    private TextView m_tvTemp3;
    private TextView m_tvTemp4;
    private TextView m_tvTemp5;
    private TextView m_tvTemp6;

    /**
     * Parallel lists indexed 0 to 5 in row order; startSendData and onDataInfoList both walk them
     * by index, so the add order in initUI defines which row is which.
     */
    private List<Checkable> checkList = new ArrayList<Checkable>();
    private List<TextView> startList = new ArrayList<TextView>();
    private List<TextView> stopList = new ArrayList<TextView>();
    private List<TextView> waterUpList = new ArrayList<TextView>();
    private List<TextView> waterDownList = new ArrayList<TextView>();
    private List<TextView> temperList = new ArrayList<TextView>();

    // One hysteresis per row, so a row's dialog and Config work before the device's reply arrives.
    private List<String> huichaList = new ArrayList<String>(Collections.nCopies(6, "5℃"));

    /**
     * Parses device replies and hands the decoded rows to dataAnalysisListener.
     */
    private DataAnalysisHelper analysisHelper = null;

    /**
     * Reply kind currently expected. It starts as the execute-command type so the data reply to
     * the initial read is accepted, becomes the time-period type after a write, and is set to ""
     * once a reply is handled so duplicates are ignored.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    /**
     * Shown by SendData for every send and dismissed when the matching acknowledgement arrives.
     */
    private LoadingDialog loadingCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the loading dialog must exist before SendData shows it, initUI must fill
        // the view lists before a reply can be applied, and the receiver must be registered before
        // the read is sent so its reply is not missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shijianduanbushui);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);

        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        this.analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);
        initUI();
        bindReceiver();
        //查询数据
        byte[] sendCommand = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_ShiJianDuan_BuShui.getByteType());
        SendData(nowDevice.getGDevice(),sendCommand);
    }


    /**
     * Fills the option lists and gathers the six-row views into the parallel lists; only the
     * delete and config buttons get this activity as click listener here.
     */
    private void initUI() {
        waterList.add("20");
        waterList.add("50");
        waterList.add("80");

        waterListUp.add("50");
        waterListUp.add("80");
        waterListUp.add("100");

        // temperList is filled only further down, so on the call from onCreate it is still empty
        // and tempList receives 100 entries, "0℃" through "99℃".
        if (temperList.size() == 0) {
            for (int i = 0; i < 100; i++) {
                tempList.add(i + "℃");
            }
        }
        m_Check1 = findViewById(R.id.Check1);
        m_Check2 = findViewById(R.id.Check2);
        m_Check3 = findViewById(R.id.Check3);
        m_Check4 = findViewById(R.id.Check4);
        m_Check5 = findViewById(R.id.Check5);
        m_Check6 = findViewById(R.id.Check6);
        // The add order fixes list index to row: Check1 is index 0, Check6 is index 5; the other
        // view groups follow the same pattern.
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

        m_tvDown1 = findViewById(R.id.tvWaterDown1);
        m_tvDown2 = findViewById(R.id.tvWaterDown2);
        m_tvDown3 = findViewById(R.id.tvWaterDown3);
        m_tvDown4 = findViewById(R.id.tvWaterDown4);
        m_tvDown5 = findViewById(R.id.tvWaterDown5);
        m_tvDown6 = findViewById(R.id.tvWaterDown6);
        waterDownList.add(m_tvDown1);
        waterDownList.add(m_tvDown2);
        waterDownList.add(m_tvDown3);
        waterDownList.add(m_tvDown4);
        waterDownList.add(m_tvDown5);
        waterDownList.add(m_tvDown6);

        m_tvUp1 = findViewById(R.id.tvWaterUp1);
        m_tvUp2 = findViewById(R.id.tvWaterUp2);
        m_tvUp3 = findViewById(R.id.tvWaterUp3);
        m_tvUp4 = findViewById(R.id.tvWaterUp4);
        m_tvUp5 = findViewById(R.id.tvWaterUp5);
        m_tvUp6 = findViewById(R.id.tvWaterUp6);
        waterUpList.add(m_tvUp1);
        waterUpList.add(m_tvUp2);
        waterUpList.add(m_tvUp3);
        waterUpList.add(m_tvUp4);
        waterUpList.add(m_tvUp5);
        waterUpList.add(m_tvUp6);

        m_tvTemp1 = findViewById(R.id.tvTemp1);
        m_tvTemp2 = findViewById(R.id.tvTemp2);
        m_tvTemp3 = findViewById(R.id.tvTemp3);
        m_tvTemp4 = findViewById(R.id.tvTemp4);
        m_tvTemp5 = findViewById(R.id.tvTemp5);
        m_tvTemp6 = findViewById(R.id.tvTemp6);

        temperList.add(m_tvTemp1);
        temperList.add(m_tvTemp2);
        temperList.add(m_tvTemp3);
        temperList.add(m_tvTemp4);
        temperList.add(m_tvTemp5);
        temperList.add(m_tvTemp6);

        // onClick only reacts to these two ids.
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
    }


    /**
     * Start and stop views of the same row open the same dialog seeded with both current texts; an
     * id not listed here opens nothing and leaves NowRow unchanged.
     */
    public void timeOnClick(View v) {
        //	选择时间
        switch (v.getId()) {
            case R.id.tvStartTime1:
                NowRow = 1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(), m_tvStop1.getText().toString());
                break;

            case R.id.tvStartTime2:
                NowRow = 2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(), m_tvStop2.getText().toString());
                break;

            case R.id.tvStartTime3:
                NowRow = 3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(), m_tvStop3.getText().toString());
                break;

            case R.id.tvStartTime4:
                NowRow = 4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(), m_tvStop4.getText().toString());
                break;

            case R.id.tvStartTime5:
                NowRow = 5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(), m_tvStop5.getText().toString());
                break;

            case R.id.tvStartTime6:
                NowRow = 6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(), m_tvStop6.getText().toString());
                break;

            case R.id.tvStopTime1:
                NowRow = 1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(), m_tvStop1.getText().toString());
                break;

            case R.id.tvStopTime2:
                NowRow = 2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(), m_tvStop2.getText().toString());
                break;

            case R.id.tvStopTime3:
                NowRow = 3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(), m_tvStop3.getText().toString());
                break;

            case R.id.tvStopTime4:
                NowRow = 4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(), m_tvStop4.getText().toString());
                break;

            case R.id.tvStopTime5:
                NowRow = 5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(), m_tvStop5.getText().toString());
                break;

            case R.id.tvStopTime6:
                NowRow = 6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(), m_tvStop6.getText().toString());
                break;
        }
    }


    /**
     * The callback writes both the chosen start and stop text into the row named by NowRow at the
     * time the user confirms; any other NowRow value changes nothing.
     */
    private void ShowSelectTimeDialog(String StartTime, String EndTime) {
        SelectTimeWindowDialog dlg = new SelectTimeWindowDialog(this, R.style.dialog_style,
                true, new SelectTimeWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String StartTime, String EndTime) {
                switch (NowRow) {
                    case 1:
                        m_tvStart1.setText(StartTime);
                        m_tvStop1.setText(EndTime);
                        break;


                    case 2:
                        m_tvStart2.setText(StartTime);
                        m_tvStop2.setText(EndTime);
                        break;

                    case 3:
                        m_tvStart3.setText(StartTime);
                        m_tvStop3.setText(EndTime);
                        break;


                    case 4:
                        m_tvStart4.setText(StartTime);
                        m_tvStop4.setText(EndTime);
                        break;


                    case 5:
                        m_tvStart5.setText(StartTime);
                        m_tvStop5.setText(EndTime);
                        break;


                    case 6:
                        m_tvStart6.setText(StartTime);
                        m_tvStop6.setText(EndTime);
                        break;
                }
            }
        });
        // Seeds the dialog with labels and the row's current texts, so confirming without changes
        // writes the same values back.
        dlg.setValue(mContext.getString(R.string.qishi_shijian), StartTime, mContext.getString(R.string.jieshu_shijian), EndTime);
        dlg.show();
    }

    /**
     * Lower and upper level views of the same row open the same dialog with both current levels;
     * unknown ids are ignored.
     */
    public void waterOnClick(View v) {
        //选择水位
        switch (v.getId()) {
            case R.id.tvWaterDown1:
                NowRow = 1;
                ShowSelectWaterDialog(m_tvDown1.getText().toString(), m_tvUp1.getText().toString());
                break;
            case R.id.tvWaterDown2:
                NowRow = 2;
                ShowSelectWaterDialog(m_tvDown2.getText().toString(), m_tvUp2.getText().toString());
                break;
            case R.id.tvWaterDown3:
                NowRow = 3;
                ShowSelectWaterDialog(m_tvDown3.getText().toString(), m_tvUp3.getText().toString());
                break;
            case R.id.tvWaterDown4:
                NowRow = 4;
                ShowSelectWaterDialog(m_tvDown4.getText().toString(), m_tvUp4.getText().toString());
                break;
            case R.id.tvWaterDown5:
                NowRow = 5;
                ShowSelectWaterDialog(m_tvDown5.getText().toString(), m_tvUp5.getText().toString());
                break;
            case R.id.tvWaterDown6:
                NowRow = 6;
                ShowSelectWaterDialog(m_tvDown6.getText().toString(), m_tvUp6.getText().toString());
                break;
            case R.id.tvWaterUp1:
                NowRow = 1;
                ShowSelectWaterDialog(m_tvDown1.getText().toString(), m_tvUp1.getText().toString());
                break;

            case R.id.tvWaterUp2:
                NowRow = 2;
                ShowSelectWaterDialog(m_tvDown2.getText().toString(), m_tvUp2.getText().toString());
                break;

            case R.id.tvWaterUp3:
                NowRow = 3;
                ShowSelectWaterDialog(m_tvDown3.getText().toString(), m_tvUp3.getText().toString());
                break;

            case R.id.tvWaterUp4:
                NowRow = 4;
                ShowSelectWaterDialog(m_tvDown4.getText().toString(), m_tvUp4.getText().toString());
                break;

            case R.id.tvWaterUp5:
                NowRow = 5;
                ShowSelectWaterDialog(m_tvDown5.getText().toString(), m_tvUp5.getText().toString());
                break;

            case R.id.tvWaterUp6:
                NowRow = 6;
                ShowSelectWaterDialog(m_tvDown6.getText().toString(), m_tvUp6.getText().toString());
                break;
        }

    }

    /**
     * Uses the temperature dialog in its two-value mode (flag true); only the two-value callback
     * updates the row, and the three-value callback does nothing here.
     */
    private void ShowSelectWaterDialog(String waterDown, String waterUp) {
        SelectTempWindowDialog dlg = new SelectTempWindowDialog(this,
                R.style.dialog_style, true, new SelectTempWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String strTemp1, String strTemp2, String strTemp3) {

            }

            @Override
            public void refreshListener(String waterDown, String waterUp) {
                switch (NowRow) {
                    case 1:
                        m_tvDown1.setText(waterDown);
                        m_tvUp1.setText(waterUp);
                        break;

                    case 2:
                        m_tvDown2.setText(waterDown);
                        m_tvUp2.setText(waterUp);
                        break;

                    case 3:
                        m_tvDown3.setText(waterDown);
                        m_tvUp3.setText(waterUp);
                        break;

                    case 4:
                        m_tvDown4.setText(waterDown);
                        m_tvUp4.setText(waterUp);
                        break;

                    case 5:
                        m_tvDown5.setText(waterDown);
                        m_tvUp5.setText(waterUp);
                        break;

                    case 6:
                        m_tvDown6.setText(waterDown);
                        m_tvUp6.setText(waterUp);
                        break;
                }
            }
        });
        dlg.setValue(mContext.getString(R.string.shuiwei_xiaxian), waterDown, mContext.getString(R.string.shuiwei_shangxian), waterUp);
        // Lower level picks come from waterList and upper level picks from waterListUp.
        dlg.setValueList(waterList, waterListUp);
        dlg.show();
    }

    /**
     * Each temperature view sets its row and opens the temperature dialog seeded with that row's
     * current text.
     */
    public void tempOnClick(View v) {
        switch (v.getId()) {
            case R.id.tvTemp1:
                NowRow = 1;
                ShowSelectTempDialog(m_tvTemp1.getText().toString());
                break;

            case R.id.tvTemp2:
                NowRow = 2;
                ShowSelectTempDialog(m_tvTemp2.getText().toString());
                break;

            case R.id.tvTemp3:
                NowRow = 3;
                ShowSelectTempDialog(m_tvTemp3.getText().toString());
                break;

            case R.id.tvTemp4:
                NowRow = 4;
                ShowSelectTempDialog(m_tvTemp4.getText().toString());
                break;

            case R.id.tvTemp5:
                NowRow = 5;
                ShowSelectTempDialog(m_tvTemp5.getText().toString());
                break;

            case R.id.tvTemp6:
                NowRow = 6;
                ShowSelectTempDialog(m_tvTemp6.getText().toString());
                break;
        }
    }

    /**
     * Uses the dialog in its three-value mode (flag false): strTemp1 becomes the row's temperature
     * text and strTemp3 its hysteresis; strTemp2 is not used.
     */
    private void ShowSelectTempDialog(String Temp) {
        SelectTempWindowDialog dlg = new SelectTempWindowDialog(ShiJianDuanBuShuiActivity.this,
                R.style.dialog_style, false, new SelectTempWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String strTemp1, String strTemp2) {

            }

            @Override
            public void refreshListener(String strTemp1, String strTemp2, String strTemp3) {
                // huichaList always holds six entries (the initial copies, or the six rebuilt in
                // onDataInfoList), so NowRow - 1 in 0 to 5 is a valid index; for row 3 this writes
                // index 2.
                huichaList.set(NowRow - 1, strTemp3);
                switch (NowRow) {
                    case 1:
                        m_tvTemp1.setText(strTemp1);
                        break;

                    case 2:
                        m_tvTemp2.setText(strTemp1);
                        break;

                    case 3:
                        m_tvTemp3.setText(strTemp1);
                        break;

                    case 4:
                        m_tvTemp4.setText(strTemp1);
                        break;

                    case 5:
                        m_tvTemp5.setText(strTemp1);
                        break;

                    case 6:
                        m_tvTemp6.setText(strTemp1);
                        break;
                }
            }
        });
        // Current hysteresis for the row: "5℃" until a device reply overwrites it, or "" for a row
        // the reply left null.
        String huiCha = huichaList.get(NowRow - 1);
        dlg.setValue(mContext.getString(R.string.wenkong_zhi),  Temp);
        dlg.setValueAndHuiCha(mContext.getString(R.string.wenkong_zhi), Temp, huiCha);
        // Temperature picks come from tempList, "0℃" to "99℃".
        dlg.setValueList(tempList);
        dlg.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfig://保存并配置
                // Sends the six rows as they currently appear on screen.
                startSendData();
                break;
            case R.id.tvDelete://返回
                // Leaves without sending; unsent edits are lost.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy; the two must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private void bindReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    /**
     * Reads every parallel list in row order into six same-sized lists, so index i of each belongs
     * to row i + 1; disabled rows are still sent with their texts, and the current huichaList goes
     * out as is.
     */
    private void startSendData() {
        List<Boolean> listEnable = new ArrayList<Boolean>();
        List<String> listStartTime = new ArrayList<String>();
        List<String> listStopTime = new ArrayList<String>();
        List<String> listWaterHigh = new ArrayList<String>();
        List<String> listWaterLow = new ArrayList<String>();
        List<String> listTemperature = new ArrayList<String>();
        for (Checkable item : checkList) {
            listEnable.add(item.isChecked());
        }

        for (TextView item : startList) {
            listStartTime.add(item.getText().toString());
        }

        for (TextView item : stopList) {
            listStopTime.add(item.getText().toString());
        }

        // High levels come from the waterUp views and low levels from the waterDown views; the
        // helper takes low before high.
        for (TextView item : waterUpList) {
            listWaterHigh.add(item.getText().toString());
        }

        for (TextView item : waterDownList) {
            listWaterLow.add(item.getText().toString());

        }

        for (TextView item : temperList) {
            listTemperature.add(item.getText().toString());
        }

        byte[] cmd = CreateCommandHelper.getCtrShiJianDuanBuShui(listEnable, listStartTime, listStopTime,
                listWaterLow, listWaterHigh, listTemperature, huichaList);
        // Set before sending so the acknowledgement for this write matches the second branch in
        // SplitCombinationData and the query branch does not.
        this.strNowCtrType = CmdType.Cmd_Type_ShiJianDuan_BuShui.getCmdType();
        SendData(nowDevice.getGDevice(),cmd);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only acts when both the data and the MAC extras are present; either one missing
            // drops the message.
            if (action.equals("BROADCAST_RECVPIPE_STRING_WAN")) {
                String result_data = intent.getStringExtra("result_data");
                String result_mac = intent.getStringExtra("result_mac");
                if (result_mac != null && result_data != null) {
                    SplitCombinationData(result_data, result_mac);
                }
            }
        }
    };


    /**
     * 处理当前设备返回的数据
     */
    private void SplitCombinationData(String cmd, String mac) {
        // Drops replies from other devices; the MAC is lowercased before it is passed on to
        // analysisHelper.
        mac = mac.toLowerCase();
        if(!nowDevice.getMac().equalsIgnoreCase(mac)){
            return;
        }
        // cmd is a hex string with two characters per byte, so fewer than 8 characters cannot
        // contain the command byte read next.
        if (cmd.length() < 8) {
            return;
        }

        // Characters 6 to 8 are the fourth byte: for "AABBCC07..." the type is "07".
        String type = cmd.substring(6, 8);
        // A data reply is parsed only while the initial read is still pending; clearing
        // strNowCtrType means later data replies, and any reply after a write, are not parsed.
        if (type.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_BuShui.getCmdType())
                && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
            strNowCtrType = "";
            this.analysisHelper.startAnalysisData(mac, cmd);
        } else if (type.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            if (cmd.length() < 10) {
                return;
            }
            type = cmd.substring(8, 10);
            // Matches only while strNowCtrType still holds the execute type, that is, when this
            // acknowledgement comes before the data reply that clears it.
            if (type.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())) {
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            } else if (type.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_BuShui.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_BuShui.getCmdType())) {
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));
            }
        }
    }


    /**
     * Receives the parsed rows from analysisHelper.
     */
    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener() {

        @Override
        public void onDataInfoList(int cmdType, List<DataStateInfo> listData) {
            // Fewer than six items leaves the screen and huichaList untouched; only the first six
            // items are used.
            if (cmdType == CmdType.Cmd_Type_ShiJianDuan_BuShui.getByteType()) {
                if (listData == null || listData.size() < 6) {
                    return;
                }
                // Rebuilt with exactly one entry per row so NowRow - 1 stays a valid index; a null
                // item adds "" and leaves that row's views as they were.
                huichaList.clear();
                for (int i = 0; i < 6; i++) {
                    DataStateInfo dataInfo = listData.get(i);
                    if (dataInfo == null) {
                        huichaList.add("");
                        continue;
                    }
                    Checkable check = checkList.get(i);
                    TextView startTime = startList.get(i);
                    TextView stopTime = stopList.get(i);
                    TextView waterUp = waterUpList.get(i);
                    TextView waterDown = waterDownList.get(i);
                    TextView temper = temperList.get(i);
                    // Copies each field into the row's views, and the hysteresis goes only into
                    // huichaList, where the temperature dialog and the next write read it.
                    check.setChecked(dataInfo.isEnable());
                    startTime.setText(dataInfo.getStartTime());
                    stopTime.setText(dataInfo.getStopTime());
                    waterUp.setText(dataInfo.getWaterUp());
                    waterDown.setText(dataInfo.getWaterDown());
                    temper.setText(dataInfo.getStrTemp());
                    huichaList.add(dataInfo.getHuiChaZhi());
                }
            }
        }

        @Override
        public void onDataInfo(int cmdType, DataStateInfo dataInfo) {

        }
    };



    /**
     * 发送数据
     * @param gDevice 设备
     * @param bytes 发送的指令
     */
    public void SendData(GDevice gDevice, byte[] bytes) {
        // Shows the loading dialog with argument 10 before the command goes out, then converts the
        // bytes to a hex string and addresses the message to the device's MAC; the dialog is
        // dismissed by the matching acknowledgement in SplitCombinationData.
        loadingCtr.showAndTime(10);
        String strMessage = NetworkUtils.bytesToHexString(bytes);
        MessageEntity msg = new MessageEntity(strMessage, "000000", gDevice.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(gDevice, msg, sendPipeListener);
    }

    /**
     * The send result callback is empty, so success is judged only from acknowledgements received
     * through the broadcast receiver.
     */
    private SendPipeListener sendPipeListener = new SendPipeListener() {
        // Local listener, not backed by a binder
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSendLocalPipeData(MessageEntity entity, int result, String message) throws RemoteException {
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made by bindReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }


}
