/*
 * Shows and edits six rows of device settings, each with an on/off switch, a start/stop time pair
 * and a lower/upper temperature pair. On creation it sends a read command for the
 * CmdType.Cmd_Type_GuanDao_HuiShui settings. Device replies come back as broadcasts, are filtered
 * by MAC in SplitCombinationData, and settings frames go to DataAnalysisHelper, whose listener
 * fills the six rows. timeOnClick and tempOnClick store the tapped row in NowRow and open a picker
 * that writes its result back to that row. The config button gathers every row in order and sends
 * it as one write command, and strNowCtrType decides which reply counts as success.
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

/**
 * Activity for one device passed in the launching intent; it acts as click listener only for the
 * close and config buttons, while time and temperature cells are routed to the public timeOnClick
 * and tempOnClick.
 */
public class GuanDaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row switches, one per row, numbered 1 to 6 like every per-row view below.
     */
    private Checkable m_Check1,m_Check2,m_Check3,m_Check4,m_Check5,m_Check6;

    /**
     * Start and stop time cells for rows 1 to 6; both cells of a row open the same time picker.
     */
    private TextView m_tvStart1,m_tvStart2,m_tvStart3,m_tvStart4,m_tvStart5,m_tvStart6;
    private TextView m_tvStop1,m_tvStop2,m_tvStop3,m_tvStop4,m_tvStop5,m_tvStop6;

    /**
     * Lower and upper temperature cells for rows 1 to 6; both cells of a row open the same
     * temperature picker.
     */
    private TextView m_tvDown1,m_tvDown2,m_tvDown3,m_tvDown4,m_tvDown5,m_tvDown6;
    private TextView m_tvUp1,m_tvUp2,m_tvUp3,m_tvUp4,m_tvUp5,m_tvUp6;


    /**
     * Loading dialog shown by SendData and dismissed when a matching acknowledgement arrives in
     * SplitCombinationData.
     */
    private LoadingDialog loadingCtr;
    private DeviceInfoCache nowDevice;


    /**
     * 1-based row the open picker edits; the click handler sets it before the dialog is shown, and
     * the dialog callback reads it when the user confirms.
     */
    private int NowRow=1;

    private DataAnalysisHelper analysisHelper=null;

    /**
     * Index i holds row i+1; the five lists must keep the same row order because onDataInfoList
     * and startSendData pair their entries by index.
     */
    private List<Checkable> checkList=new ArrayList<>();

    private  List<TextView> startList=new ArrayList<>();
    private  List<TextView> stopList=new ArrayList<>();

    private  List<TextView> tempUpList=new ArrayList<>();
    private  List<TextView> tempDownList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guandao);

        loadingCtr=new LoadingDialog(this, R.style.LoadingDialogStyle);

        // The "device" extra must be present, since nowDevice is dereferenced without a check when
        // sending and when filtering replies.
        nowDevice= (DeviceInfoCache) getIntent().getSerializableExtra("device");

        analysisHelper=new DataAnalysisHelper(this,dataAnalysisListener);


        // The views and lists are filled before the receiver is registered, so a reply can never
        // reach onDataInfoList while the lists are still empty.
        initUI();

        // Registered before the read command goes out so the device's reply cannot be missed.
        bindReceiver();

        byte[] datas=CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_GuanDao_HuiShui.getByteType());
        // Marks the pending request as a query: SplitCombinationData accepts a settings frame, or
        // reports a query acknowledgement, only while this marker is set.
        strNowCtrType=CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();
        SendData(nowDevice.getGDevice(),datas);
    }

    private void initUI(){
        m_Check1=findViewById(R.id.Check1);
        m_Check2=findViewById(R.id.Check2);
        m_Check3=findViewById(R.id.Check3);
        m_Check4=findViewById(R.id.Check4);
        m_Check5=findViewById(R.id.Check5);
        m_Check6=findViewById(R.id.Check6);

        checkList.add(m_Check1);
        checkList.add(m_Check2);
        checkList.add(m_Check3);
        checkList.add(m_Check4);
        checkList.add(m_Check5);
        checkList.add(m_Check6);

        m_tvStart1=findViewById(R.id.tvStartTime1);
        m_tvStart2=findViewById(R.id.tvStartTime2);
        m_tvStart3=findViewById(R.id.tvStartTime3);
        m_tvStart4=findViewById(R.id.tvStartTime4);
        m_tvStart5=findViewById(R.id.tvStartTime5);
        m_tvStart6=findViewById(R.id.tvStartTime6);

        startList.add(m_tvStart1);
        startList.add(m_tvStart2);
        startList.add(m_tvStart3);
        startList.add(m_tvStart4);
        startList.add(m_tvStart5);
        startList.add(m_tvStart6);

        m_tvStop1=findViewById(R.id.tvStopTime1);
        m_tvStop2=findViewById(R.id.tvStopTime2);
        m_tvStop3=findViewById(R.id.tvStopTime3);
        m_tvStop4=findViewById(R.id.tvStopTime4);
        m_tvStop5=findViewById(R.id.tvStopTime5);
        m_tvStop6=findViewById(R.id.tvStopTime6);

        stopList.add(m_tvStop1);
        stopList.add(m_tvStop2);
        stopList.add(m_tvStop3);
        stopList.add(m_tvStop4);
        stopList.add(m_tvStop5);
        stopList.add(m_tvStop6);


        m_tvDown1=findViewById(R.id.tvTempDown1);
        m_tvDown2=findViewById(R.id.tvTempDown2);
        m_tvDown3=findViewById(R.id.tvTempDown3);
        m_tvDown4=findViewById(R.id.tvTempDown4);
        m_tvDown5=findViewById(R.id.tvTempDown5);
        m_tvDown6=findViewById(R.id.tvTempDown6);


        tempDownList.add(m_tvDown1);
        tempDownList.add(m_tvDown2);
        tempDownList.add(m_tvDown3);
        tempDownList.add(m_tvDown4);
        tempDownList.add(m_tvDown5);
        tempDownList.add(m_tvDown6);


        m_tvUp1=findViewById(R.id.tvTempUp1);
        m_tvUp2=findViewById(R.id.tvTempUp2);
        m_tvUp3=findViewById(R.id.tvTempUp3);
        m_tvUp4=findViewById(R.id.tvTempUp4);
        m_tvUp5=findViewById(R.id.tvTempUp5);
        m_tvUp6=findViewById(R.id.tvTempUp6);

        tempUpList.add(m_tvUp1);
        tempUpList.add(m_tvUp2);
        tempUpList.add(m_tvUp3);
        tempUpList.add(m_tvUp4);
        tempUpList.add(m_tvUp5);
        tempUpList.add(m_tvUp6);

        // Close ends the activity without sending; config sends the whole table through
        // startSendData.
        this.findViewById(R.id.tvDelete).setOnClickListener(this);
        this.findViewById(R.id.tvConfig).setOnClickListener(this);

    }

    private void bindReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");

        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only pipe-data broadcasts are handled, and the payload is a hex string together with
            // the sender's MAC.
            if(intent.getAction().equals("BROADCAST_RECVPIPE_STRING_WAN")){
                String data=intent.getStringExtra("result_data");
                String strMac=intent.getStringExtra("result_mac");
                // Broadcasts without a MAC are dropped; frames for other devices are dropped later
                // by the MAC comparison.
                if(strMac!=null) {
                    SplitCombinationData(data,strMac);
                }
            }
        }
    };

    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener=new DataAnalysisHelper.DataAnalysisListener() {
        @Override
        public void onDataInfoList(int cmdType, List<DataStateInfo> info) {
            // Only settings frames fill the table; info must hold at least six entries, and entry
            // i goes to row i+1.
            if(cmdType== CmdType.Cmd_Type_GuanDao_HuiShui.getByteType()){
                for(int i=0;i<6;i++) {
                    DataStateInfo item=info.get(i);
                    Checkable checkable = checkList.get(i);
                    TextView start = startList.get(i);
                    TextView stop = stopList.get(i);
                    TextView down = tempDownList.get(i);
                    TextView up = tempUpList.get(i);

                    checkable.setChecked(item.isEnable());
                    start.setText(item.getStartTime());
                    stop.setText(item.getStopTime());
                    // The degree sign is appended for display; startSendData later reads these
                    // texts back as they are, for example "45℃" for a lower bound of 45.
                    down.setText(item.getTempDown() + "℃");
                    up.setText(item.getTempUp() + "℃");
                }
            }
        }

        // Single-item results are not used on this screen.
        @Override
        public void onDataInfo(int cmdType, DataStateInfo info) {

        }
    };


    /**
     * Tapping the start or the stop cell of a row opens the same dialog with that row's current
     * pair; for example tvStopTime3 sets NowRow to 3 and passes the texts of tvStartTime3 and
     * tvStopTime3. NowRow has to be set first because the dialog callback uses it later.
     */
    public void timeOnClick(View view) {
        switch (view.getId()){
            case R.id.tvStartTime1:
                NowRow=1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
                break;
            case R.id.tvStartTime2:
                NowRow=2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
                break;
            case R.id.tvStartTime3:
                NowRow=3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
                break;
            case R.id.tvStartTime4:
                NowRow=4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
                break;
            case R.id.tvStartTime5:
                NowRow=5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
                break;
            case R.id.tvStartTime6:
                NowRow=6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
                break;
            case R.id.tvStopTime1:
                NowRow=1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString(),m_tvStop1.getText().toString());
                break;
            case R.id.tvStopTime2:
                NowRow=2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString(),m_tvStop2.getText().toString());
                break;
            case R.id.tvStopTime3:
                NowRow=3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString(),m_tvStop3.getText().toString());
                break;
            case R.id.tvStopTime4:
                NowRow=4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString(),m_tvStop4.getText().toString());
                break;
            case R.id.tvStopTime5:
                NowRow=5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString(),m_tvStop5.getText().toString());
                break;
            case R.id.tvStopTime6:
                NowRow=6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString(),m_tvStop6.getText().toString());
                break;
        }
    }

    /**
     * The callback writes to the row held in NowRow when the user confirms, not to a row captured
     * when the dialog opened.
     */
    private void ShowSelectTimeDialog(String start,String stop){

        SelectTimeWindowDialog selectTimeWindowDialog=new SelectTimeWindowDialog(this,R.style.dialog_style, true, new SelectTimeWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String strStart, String strStop) {
                switch (NowRow){
                    case 1:
                        m_tvStart1.setText(strStart);
                        m_tvStop1.setText(strStop);

                        break;
                    case 2:
                        m_tvStart2.setText(strStart);
                        m_tvStop2.setText(strStop);

                        break;
                    case 3:
                        m_tvStart3.setText(strStart);
                        m_tvStop3.setText(strStop);

                        break;
                    case 4:
                        m_tvStart4.setText(strStart);
                        m_tvStop4.setText(strStop);

                        break;
                    case 5:
                        m_tvStart5.setText(strStart);
                        m_tvStop5.setText(strStop);

                        break;
                    case 6:
                        m_tvStart6.setText(strStart);
                        m_tvStop6.setText(strStop);

                        break;
                }
            }
        });
        // Labels the two pickers as start and end time and seeds them with the row's current
        // texts.
        selectTimeWindowDialog.setValue(mContext.getString(R.string.qishi_shijian),start,mContext.getString(R.string.jieshu_shijian),stop);
        selectTimeWindowDialog.show();
    }


    /**
     * Same pattern as timeOnClick for temperatures: either cell of a row opens one dialog seeded
     * with that row's lower and upper texts.
     */
    public void tempOnClick(View view) {
        switch (view.getId()){
            case R.id.tvTempDown1:
                NowRow=1;
                ShowSelectTempDialog(m_tvDown1.getText().toString(),m_tvUp1.getText().toString());
                break;
            case R.id.tvTempDown2:
                NowRow=2;
                ShowSelectTempDialog(m_tvDown2.getText().toString(),m_tvUp2.getText().toString());
                break;
            case R.id.tvTempDown3:
                NowRow=3;
                ShowSelectTempDialog(m_tvDown3.getText().toString(),m_tvUp3.getText().toString());
                break;
            case R.id.tvTempDown4:
                NowRow=4;
                ShowSelectTempDialog(m_tvDown4.getText().toString(),m_tvUp4.getText().toString());
                break;
            case R.id.tvTempDown5:
                NowRow=5;
                ShowSelectTempDialog(m_tvDown5.getText().toString(),m_tvUp5.getText().toString());
                break;
            case R.id.tvTempDown6:
                NowRow=6;
                ShowSelectTempDialog(m_tvDown6.getText().toString(),m_tvUp6.getText().toString());
                break;
            case R.id.tvTempUp1:
                NowRow=1;
                ShowSelectTempDialog(m_tvDown1.getText().toString(),m_tvUp1.getText().toString());
                break;
            case R.id.tvTempUp2:
                NowRow=2;
                ShowSelectTempDialog(m_tvDown2.getText().toString(),m_tvUp2.getText().toString());
                break;
            case R.id.tvTempUp3:
                NowRow=3;
                ShowSelectTempDialog(m_tvDown3.getText().toString(),m_tvUp3.getText().toString());
                break;
            case R.id.tvTempUp4:
                NowRow=4;
                ShowSelectTempDialog(m_tvDown4.getText().toString(),m_tvUp4.getText().toString());
                break;
            case R.id.tvTempUp5:
                NowRow=5;
                ShowSelectTempDialog(m_tvDown5.getText().toString(),m_tvUp5.getText().toString());
                break;
            case R.id.tvTempUp6:
                NowRow=6;
                ShowSelectTempDialog(m_tvDown6.getText().toString(),m_tvUp6.getText().toString());
                break;
        }
    }

    /**
     * Here start is the lower bound and stop is the upper bound, and the callback returns them in
     * the same order.
     */
    private void ShowSelectTempDialog(String start,String stop){

        SelectTempWindowDialog selectTempWindowDialog=new SelectTempWindowDialog(this,R.style.dialog_style, true, new SelectTempWindowDialog.PeriodListener() {

            @Override
            public void refreshListener(String strStart, String strStop) {

                switch (NowRow){
                    case 1:
                        m_tvDown1.setText(strStart);
                        m_tvUp1.setText(strStop);

                        break;
                    case 2:
                        m_tvDown2.setText(strStart);
                        m_tvUp2.setText(strStop);

                        break;
                    case 3:
                        m_tvDown3.setText(strStart);
                        m_tvUp3.setText(strStop);

                        break;
                    case 4:
                        m_tvDown4.setText(strStart);
                        m_tvUp4.setText(strStop);

                        break;
                    case 5:
                        m_tvDown5.setText(strStart);
                        m_tvUp5.setText(strStop);

                        break;
                    case 6:
                        m_tvDown6.setText(strStart);
                        m_tvUp6.setText(strStop);

                        break;
                }
            }

            // The three-argument callback is ignored; only the two-value result updates the row.
            @Override
            public void refreshListener(String strStart, String strStop, String strPanduan) {

            }
        });
        selectTempWindowDialog.setValue(mContext.getString(R.string.wendu_xiaxian),start,mContext.getString(R.string.wendu_shangxian),stop);
        selectTempWindowDialog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvDelete:
                GuanDaoActivity.this.finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    /**
     * Builds five parallel lists in row order 1 to 6 from the current view texts and switch
     * states, so whatever the cells show, including the degree suffix, is what CreateCommandHelper
     * encodes.
     */
    private void startSendData(){

        List<Boolean> listChecks=new ArrayList<>();
        List<String> listStartTime=new ArrayList<>();
        List<String> listStopTime=new ArrayList<>();
        List<String> listTempDown=new ArrayList<>();
        List<String> listTempUp=new ArrayList<>();
        for (Checkable item:checkList){
            listChecks.add(item.isChecked());
        }
        for (TextView item:startList){
            listStartTime.add(item.getText().toString());
        }
        for (TextView item:stopList){
            listStopTime.add(item.getText().toString());
        }
        for (TextView item:tempDownList){
            listTempDown.add(item.getText().toString());
        }
        for (TextView item:tempUpList){
            listTempUp.add(item.getText().toString());
        }
        byte[] datas= CreateCommandHelper.getCtrGuanDaoHuiShui(listChecks,listStartTime,listStopTime,listTempDown,listTempUp);
        // Marks the pending request as a settings write, so only an acknowledgement for this
        // command type is reported as a successful save.
        strNowCtrType=CmdType.Cmd_Type_GuanDao_HuiShui.getCmdType();
        SendData(nowDevice.getGDevice(),datas);
    }

    /**
     * Type of the request still waiting for a reply, or empty when none is marked. After the read
     * in onCreate, a settings frame clears it, while the query acknowledgement only dismisses the
     * loading dialog. An acknowledgement arriving after the frame therefore no longer matches and
     * is ignored.
     */
    private String strNowCtrType="";
    // Hex characters 6-8 hold the command type; for acknowledgements, 8-10 hold the acknowledged command
    private void SplitCombinationData(String allData,String strMac){
        // Lowercased before it is passed to the analysis helper; the device comparison ignores
        // case anyway.
        strMac=strMac.toLowerCase();
        if(!nowDevice.getMac().equalsIgnoreCase(strMac)){
            return;
        }
        // allData must hold at least 8 hex characters here, and an acknowledgement must hold at
        // least 10.
        String cmdType=allData.substring(6,8);
        // A settings frame is parsed only while a query is pending, so unsolicited settings frames
        // do not overwrite rows the user is editing.
        if(cmdType.equalsIgnoreCase(CmdType.Cmd_Type_GuanDao_HuiShui.getCmdType())
                &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
            strNowCtrType="";
            analysisHelper.startAnalysisData(strMac,allData);
        }else if(cmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())){
            String smallCmdType=allData.substring(8,10);
            // The query acknowledgement reports success but leaves the marker set, so the settings
            // frame that follows is still accepted.
            if(smallCmdType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())){
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            }else if(smallCmdType.equalsIgnoreCase(CmdType.Cmd_Type_GuanDao_HuiShui.getCmdType())
                    &&strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_GuanDao_HuiShui.getCmdType())){
                loadingCtr.dismissAndTime();
                strNowCtrType="";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));

            }
        }
    }
    /**
     * Shows the loading dialog, hex-encodes the command bytes and sends them through the
     * GlinkAgent pipe addressed by the device's MAC; replies come back through the broadcast
     * receiver, not through sendPipeListener.
     */
    public  void SendData(GDevice device,byte[] datas){
        loadingCtr.showAndTime(10);

        String strHex=NetworkUtils.bytesToHexString(datas);
        MessageEntity msg=new MessageEntity(strHex,"000000",device.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(device,msg,sendPipeListener);

    }


    /**
     * Send callback with no behaviour; its asBinder returns null and local-send results are
     * ignored.
     */
    private SendPipeListener sendPipeListener=new SendPipeListener() {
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
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
    }
}
