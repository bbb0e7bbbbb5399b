/*
 * Shows and edits six timed-heating slots, each with an enable toggle, a start time and a
 * temperature, for the device passed in the intent extra "device". On creation it registers a
 * receiver for pipe replies and sends a read command for the timed-heating type. Replies for this
 * device's MAC are routed by command type: query data goes to DataAnalysisHelper, whose listener
 * fills the six rows, and acknowledgements close the loading dialog. The Config button gathers all
 * rows into one control command. strNowCtrType records which request is pending, so each reply is
 * matched to it.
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

public class DingShiJiaWenActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Shown by SendData before every send and dismissed when the matching acknowledgement arrives.
     */
    private LoadingDialog loadingCtr;
    private Checkable m_Check1 ,m_Check2 , m_Check3 , m_Check4 , m_Check5 , m_Check6 ;
    private TextView m_tvStart1 ,m_tvStart2 ,m_tvStart3 ,m_tvStart4 ,m_tvStart5 ,m_tvStart6 ;
    private TextView m_tvTemp1 ,m_tvTemp2 ,m_tvTemp3 ,m_tvTemp4 ,m_tvTemp5 ,m_tvTemp6 ;

    /**
     * One-based row (1 to 6) set by the click handlers just before a dialog opens; the dialog
     * callback reads it when it fires to pick which TextView to update.
     */
    private int NowRow =1 ;
    /**
     * The three view lists are index-aligned: index 0 to 5 is row 1 to 6, fixed by the add order
     * in initUI. startSendData and onDataInfoList both depend on that alignment.
     */
    private List<Checkable> checkList = new ArrayList<>() ;
    private List<TextView > startList = new ArrayList<>();
    private List<TextView > temperList = new ArrayList<>();
    /**
     * Temperature choices "0℃" through "99℃" handed to the temperature dialog, in the same format
     * the rows display.
     */
    List<String> tempList = new ArrayList<>();
    private DeviceInfoCache nowDevice ;

    private DataAnalysisHelper analysisHelper = null ;
    /**
     * Pending-request marker. It starts as the MingLing_ZhiXing type so the initial read reply is
     * accepted, becomes the DingShi_JiaWen type after settings are sent, and is cleared to "" once
     * a reply is handled, so repeated replies of that kind are ignored.
     */
    private String strNowCtrType = CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingshijiawen);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        // SendData below dereferences this device, so the extra must be present.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device") ;
        analysisHelper = new DataAnalysisHelper(this, dataAnalysisListener);

        // The lists must be filled and the receiver registered before the read command goes out,
        // so that an early reply finds rows to fill and is not missed.
        initUI();
        bindReceiver();

        byte[] dataCmd = CreateCommandHelper.getReadCommandByType(CmdType.Cmd_Type_DingShi_JiaWen
                .getByteType());
        SendData(nowDevice.getGDevice() , dataCmd );
    }

    private void initUI()
    {
        // temperList is filled later in this method, so it is empty on the first call and tempList
        // gets its 100 entries.
        if (temperList.size() == 0)
        {
            for (int i = 0; i < 100; i++)
            {
                tempList.add(i + "℃");
            }
        }

        m_Check1 = findViewById(R.id.Check1);
        m_Check2 = findViewById(R.id.Check2);
        m_Check3 = findViewById(R.id.Check3);
        m_Check4 = findViewById(R.id.Check4);
        m_Check5 = findViewById(R.id.Check5);
        m_Check6 = findViewById(R.id.Check6);
        checkList.add(m_Check1) ;
        checkList.add(m_Check2) ;
        checkList.add(m_Check3) ;
        checkList.add(m_Check4) ;
        checkList.add(m_Check5) ;
        checkList.add(m_Check6) ;


        m_tvStart1 = findViewById(R.id.tvWaterTime1);
        m_tvStart2 = findViewById(R.id.tvWaterTime2);
        m_tvStart3 = findViewById(R.id.tvWaterTime3);
        m_tvStart4 = findViewById(R.id.tvWaterTime4);
        m_tvStart5 = findViewById(R.id.tvWaterTime5);
        m_tvStart6 = findViewById(R.id.tvWaterTime6);
        startList.add(m_tvStart1) ;
        startList.add(m_tvStart2) ;
        startList.add(m_tvStart3) ;
        startList.add(m_tvStart4) ;
        startList.add(m_tvStart5) ;
        startList.add(m_tvStart6) ;

        m_tvTemp1 = findViewById(R.id.tvTemp1);
        m_tvTemp2 = findViewById(R.id.tvTemp2);
        m_tvTemp3 = findViewById(R.id.tvTemp3);
        m_tvTemp4 = findViewById(R.id.tvTemp4);
        m_tvTemp5 = findViewById(R.id.tvTemp5);
        m_tvTemp6 = findViewById(R.id.tvTemp6);
        temperList.add(m_tvTemp1) ;
        temperList.add(m_tvTemp2) ;
        temperList.add(m_tvTemp3) ;
        temperList.add(m_tvTemp4) ;
        temperList.add(m_tvTemp5) ;
        temperList.add(m_tvTemp6) ;

        // Only Delete and Config use this listener. timeOnClick and tempOnClick have the public
        // (View) signature that an android:onClick layout attribute requires.
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);

    }

    /**
     * Maps the clicked time view to its row and opens the picker seeded with that row's current
     * text. Ids not listed do nothing.
     */
    public void timeOnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvWaterTime1:
                NowRow = 1;
                ShowSelectTimeDialog(m_tvStart1.getText().toString());
                break;
            case R.id.tvWaterTime2:
                NowRow = 2;
                ShowSelectTimeDialog(m_tvStart2.getText().toString());
                break;
            case R.id.tvWaterTime3:
                NowRow = 3;
                ShowSelectTimeDialog(m_tvStart3.getText().toString());
                break;
            case R.id.tvWaterTime4:
                NowRow = 4;
                ShowSelectTimeDialog(m_tvStart4.getText().toString());
                break;
            case R.id.tvWaterTime5:
                NowRow = 5;
                ShowSelectTimeDialog(m_tvStart5.getText().toString());
                break;
            case R.id.tvWaterTime6:
                NowRow = 6;
                ShowSelectTimeDialog(m_tvStart6.getText().toString());
                break;
        }
    }

    /**
     * Only startValue from the picker is used; endValue is ignored.
     */
    private void ShowSelectTimeDialog(String strTime)
    {
        SelectTimeWindowDialog dialog = new SelectTimeWindowDialog(this, R.style.dialog_style, false, new SelectTimeWindowDialog.PeriodListener()
        {
            @Override
            public void refreshListener(String startValue, String endValue)
            {
                switch (NowRow)
                {
                    case 1:
                        m_tvStart1.setText(startValue);
                        break;
                    case 2:
                        m_tvStart2.setText(startValue);
                        break;
                    case 3:
                        m_tvStart3.setText(startValue);
                        break;
                    case 4:
                        m_tvStart4.setText(startValue);
                        break;
                    case 5:
                        m_tvStart5.setText(startValue);
                        break;
                    case 6:
                        m_tvStart6.setText(startValue);
                        break;
                }
            }
        });
        dialog.setValue(mContext.getString(R.string.jiawen_shijian), strTime);
        dialog.show();
    }

    /**
     * Same pattern as timeOnClick, for the temperature column.
     */
    public void tempOnClick(View view)
    {
        switch (view.getId())
        {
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
     * strTime holds the row's current temperature text, for example "45℃", which the dialog shows
     * as its initial value.
     */
    private void ShowSelectTempDialog(String strTime)
    {
        SelectTempWindowDialog dialog = new SelectTempWindowDialog(this, R.style.dialog_style, false, new SelectTempWindowDialog.PeriodListener()
        {
            @Override
            public void refreshListener(String startValue, String endValue)
            {
                switch (NowRow)
                {
                    case 1:
                        m_tvTemp1.setText(startValue);
                        break;
                    case 2:
                        m_tvTemp2.setText(startValue);
                        break;
                    case 3:
                        m_tvTemp3.setText(startValue);
                        break;
                    case 4:
                        m_tvTemp4.setText(startValue);
                        break;
                    case 5:
                        m_tvTemp5.setText(startValue);
                        break;
                    case 6:
                        m_tvTemp6.setText(startValue);
                        break;
                }
            }

            // Only the two-argument callback is acted on; this one is left empty.
            @Override
            public void refreshListener(String hour, String min, String value)
            {

            }
        });
        dialog.setValue(mContext.getString(R.string.jiawen_wendu), strTime);
        dialog.setValueList(tempList);
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Closes the screen without sending anything.
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                startSendData();
                break;
        }
    }

    private void bindReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one in the broadcasts sent for pipe replies, or no
        // reply ever arrives here.
        intentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Reads every row in index order into three parallel lists. Time and temperature go in as
     * displayed text, so a temperature carries its "℃" suffix, for example "45℃". The marker is
     * set before sending so the acknowledgement is recognised.
     */
    private void startSendData()
    {
        //合成控制 命令
        List<Boolean> listEnable = new ArrayList<>() ;
        List<String> listTime = new ArrayList<>() ;
        List<String> listTemp= new ArrayList<>() ;

        for (Checkable view : checkList)
        {
           boolean bUsed = view.isChecked() ;
           listEnable.add(bUsed);
        }
        for (TextView view : startList)
        {
            String startTime = view.getText().toString() ;
            listTime.add(startTime) ;
        }
        for (TextView view : temperList)
        {
            String startTime = view.getText().toString() ;
            listTemp.add(startTime) ;
        }
        byte[] dataCmd = CreateCommandHelper.getCtrDingShiJiaWen(listEnable , listTime ,listTemp ) ;
        strNowCtrType = CmdType.Cmd_Type_DingShi_JiaWen.getCmdType() ;
        SendData(nowDevice.getGDevice() , dataCmd );
    }
    /***
     * 返回结果的 广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("BROADCAST_RECVPIPE_STRING_WAN"))
            {
                String strReciver = intent.getStringExtra("result_data");
                String strMac = intent.getStringExtra("result_mac");
                // Replies without a MAC are dropped before any parsing.
                if (strMac != null)
                {
                    SplitCombinationData(strReciver, strMac);
                }
            }
        }
    };
    /***
     * 处理接受到的数据
     */
    private void SplitCombinationData(String strReceive, String strMac)
    {
        // Only replies from the device on this screen are handled, whatever the case of the MAC.
        strMac = strMac.toLowerCase();
        if (!nowDevice.getMac().equalsIgnoreCase(strMac))
        {
            return;
        }
        //找到命令类型
        String strCmdType = strReceive.substring(6, 8);
        //查询返回的数据
        if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_JiaWen.getCmdType())
                && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))
        {
            // Cleared before parsing so a second copy of the query data is not parsed again.
            strNowCtrType = "";
            analysisHelper.startAnalysisData(strMac, strReceive);
        }
        //控制返回的数据
        else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType()))
        {
            // In an acknowledgement, characters 8 and 9 (byte 4) name the command being
            // acknowledged.
            String strReceiverdataType = strReceive.substring(8, 10);
            if (strReceiverdataType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()))
            {
                // Acknowledgement of the query. The marker is left set here, so the query data
                // reply can still be accepted.
                ToastMessage(mContext.getString(R.string.chaxun_chenggong));
                loadingCtr.dismissAndTime();
            }
            //定时加温设置
            else if (strReceiverdataType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_JiaWen.getCmdType())
                    && strNowCtrType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_JiaWen.getCmdType()))
            {
                // Acknowledgement of the settings write. Clearing the marker stops a repeat from
                // showing the toast twice.
                loadingCtr.dismissAndTime();
                strNowCtrType = "";
                ToastMessage(mContext.getString(R.string.shezhi_chenggong));

            }
        }
    }

    DataAnalysisHelper.DataAnalysisListener dataAnalysisListener = new DataAnalysisHelper.DataAnalysisListener()
    {
        @Override
        public void onDataInfoList(int iType, List<DataStateInfo> listStrInfo)
        {
            // Expects at least six entries; entry i fills row i + 1 across all three lists.
            if (iType == CmdType.Cmd_Type_DingShi_JiaWen.getByteType())
            {
                for (int i = 0; i < 6; i++)
                {
                    DataStateInfo info = listStrInfo.get(i) ;
                    Checkable checkable = checkList.get(i) ;
                    TextView textViewStart = startList.get(i) ;
                    TextView textViewTemp = temperList.get(i) ;

                    checkable.setChecked(info.isEnable());
                    textViewStart.setText(info.getStartTime());
                    // Adds "℃" so the text matches the tempList format used by the dialog and by
                    // startSendData.
                    textViewTemp.setText(info.getTempUp()+"℃");
                }
            }
        }

        @Override
        public void onDataInfo(int iType, DataStateInfo stateInfo)
        {

        }
    };

    /***
     * 直接发送数据
     */
    public void SendData(GDevice obDevice, byte[] data)
    {
        // Loading is shown before the send; only a matching broadcast reply dismisses it through
        // dismissAndTime.
        loadingCtr.showAndTime(10);
        // Bytes become a hex string, the same form that SplitCombinationData slices on receipt.
        String strData = NetworkUtils.bytesToHexString(data);
        MessageEntity oEntity = new MessageEntity(strData, "000000", obDevice.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(obDevice, oEntity, mSendPipeListener);
    }

    private SendPipeListener mSendPipeListener = new SendPipeListener()
    {
        // No action is taken on the send result here; outcomes are learned only through the
        // broadcast reply.
        @Override
        public void onSendLocalPipeData(MessageEntity request, int resultCode, String errorMessage)
                throws RemoteException
        {

        }

        @Override
        public IBinder asBinder()
        {
            // Returns null, so no binder stands behind this listener object.
            return null;
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in bindReceiver, called once from onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

}
