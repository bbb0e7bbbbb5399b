/*
 * Shows and controls the nine relay outputs of one device, with buttons 10 to 12 showing readings
 * or leading to other screens. onCreate reads the device and an initial state from intent extras,
 * binds the views, registers the broadcast receiver and draws that state. Later states arrive as
 * "Update_JiDianQi_ChuanGanQi" broadcasts and are redrawn by updateByState. A short tap sends a
 * command asking for the opposite of the button's shown state. A long press opens a rename dialog
 * whose result is applied in updateListener, using fields set in between. Navigation and command
 * sending go through the static MainControlActivity.mainControlActivity, which must already be
 * set.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.mytt.data.CmdType;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.UpdatePwdListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.MyButton;
import com.example.mytt.view.SetValueAreaAddWindow;
import com.valnotix.smarthotwater.R;

/**
 * Implements OnClickListener only for navigation views; relay buttons 1 to 9 use the separate
 * myBtnClickListener and viewLongClickListener fields.
 */
public class MainControlTwoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView m_tvMoNi;
    private ImageView m_tvTongYong;

    private MyButton myBtn1;                        //温差
    //继电器
    private MyButton myBtn2;
    private MyButton myBtn3;
    private MyButton myBtn4;
    private MyButton myBtn5;
    private MyButton myBtn6;
    private MyButton myBtn7;
    private MyButton myBtn8;
    private MyButton myBtn9;
    private MyButton myBtn10;
    private MyButton myBtn11;
    private MyButton myBtn12;

    /**
     * Taken from the "device" extra; it supplies the relay names, the MAC used for renaming and
     * the GDevice used for commands.
     */
    private DeviceInfoCache nowDevice = null;
    /**
     * Used only for the first draw; later states from broadcasts go straight to updateByState and
     * are not stored here.
     */
    private DataStateInfo nowDataStateBuffer = null;
    /**
     * Set by a long press and read in updateListener, so the success callback renames the button
     * that was long-pressed.
     */
    private MyButton nowLongClickBtn = null;
    /**
     * Relay slot 1 to 9 of the rename in progress; a second rename started before the first reply
     * overwrites it and nowRelayName.
     */
    private int iNowNumber = -1;
    private String nowRelayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maincontrol_two);
        // Both extras must be present: initUI dereferences nowDevice and updateByState
        // dereferences the state.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        nowDataStateBuffer = (DataStateInfo) getIntent().getSerializableExtra("dataStateBuffer");
        // initUI must run before updateByState, which calls methods on the bound buttons.
        initUI();
        bindReceiver();
        updateByState(nowDataStateBuffer);
    }

    private void initUI() {
        m_tvMoNi = findViewById(R.id.tvMoNi);
        m_tvTongYong = findViewById(R.id.tvTongYong);

        myBtn1 = findViewById(R.id.btn1);
        myBtn2 = findViewById(R.id.btn2);
        myBtn3 = findViewById(R.id.btn3);
        myBtn4 = findViewById(R.id.btn4);
        myBtn5 = findViewById(R.id.btn5);
        myBtn6 = findViewById(R.id.btn6);
        myBtn7 = findViewById(R.id.btn7);
        myBtn8 = findViewById(R.id.btn8);
        myBtn9 = findViewById(R.id.btn9);
        myBtn10 = findViewById(R.id.btn10);
        myBtn11 = findViewById(R.id.btn11);
        myBtn12 = findViewById(R.id.btn12);

        //显示图片还是按钮
        myBtn10.setImgState(false);
        myBtn11.setImgState(false);

        //只显示名称
        myBtn12.onlyShowName(true);

        //更改字体颜色
        myBtn5.setNameColor(getResources().getColor(R.color.white));
        myBtn6.setNameColor(getResources().getColor(R.color.white));
        myBtn7.setNameColor(getResources().getColor(R.color.white));
        myBtn8.setNameColor(getResources().getColor(R.color.white));

        // Placeholder "--" values stay on screen until the first updateByState call replaces them.
        myBtn1.setValue("--");
        myBtn2.setValue("--℃");
        myBtn3.setValue("--%");
        myBtn4.setValue("--℃");
        myBtn5.setValue("--℃");
        myBtn6.setValue("--℃");
        myBtn7.setValue("--%");
        myBtn8.setValue("123456");
        myBtn9.setValue("--bar");

        myBtn1.setValue("--");
        myBtn2.setValueAndUnit("--", "℃");
        myBtn3.setValueAndUnit("--", "%");
        myBtn4.setValueAndUnit("--", "℃");
        myBtn5.setValueAndUnit("--", "℃");
        myBtn6.setValueAndUnit("--", "℃");
        myBtn7.setValueAndUnit("--", "%");
        myBtn9.setValueAndUnit("--", "bar");

        myBtn5.setNameColor(getResources().getColor(R.color.white));
        myBtn6.setNameColor(getResources().getColor(R.color.white));
        myBtn7.setNameColor(getResources().getColor(R.color.white));
        myBtn8.setNameColor(getResources().getColor(R.color.white));
        //设置按钮的名字
        myBtn1.setName(nowDevice.getStrRelay1());
        myBtn2.setName(nowDevice.getStrRelay2());
        myBtn3.setName(nowDevice.getStrRelay3());
        myBtn4.setName(nowDevice.getStrRelay4());
        myBtn5.setName(nowDevice.getStrRelay5());
        myBtn6.setName(nowDevice.getStrRelay6());
        myBtn7.setName(nowDevice.getStrRelay7());
        myBtn8.setName(nowDevice.getStrRelay8());
        myBtn9.setName(nowDevice.getStrRelay9());
        // myBtn8 is marked as the timer relay and myBtn10 as the heater reading display that
        // updateByState fills through setJiReGaoDiValue.
        myBtn8.setIsTimer(true);
        myBtn10.setIsJiReGaoWen(true);
        myBtn11.onlyShowName(true);
        myBtn11.setName(mContext.getString(R.string.shuibiao_dianbiao));
        myBtn12.setName(mContext.getString(R.string.canshu_shezhi));
        myBtn12.setIsCanShuSheZhi();

        // Only buttons 1 to 9 get the relay tap and long-press listeners; btn11, btn12 and tvMoNi
        // go to this activity's onClick.
        myBtn1.setOnClickListener(myBtnClickListener);
        myBtn2.setOnClickListener(myBtnClickListener);
        myBtn3.setOnClickListener(myBtnClickListener);
        myBtn4.setOnClickListener(myBtnClickListener);
        myBtn5.setOnClickListener(myBtnClickListener);
        myBtn6.setOnClickListener(myBtnClickListener);
        myBtn7.setOnClickListener(myBtnClickListener);
        myBtn8.setOnClickListener(myBtnClickListener);
        myBtn9.setOnClickListener(myBtnClickListener);

        myBtn1.setOnLongClickListener(viewLongClickListener);
        myBtn2.setOnLongClickListener(viewLongClickListener);
        myBtn3.setOnLongClickListener(viewLongClickListener);
        myBtn4.setOnLongClickListener(viewLongClickListener);
        myBtn5.setOnLongClickListener(viewLongClickListener);
        myBtn6.setOnLongClickListener(viewLongClickListener);
        myBtn7.setOnLongClickListener(viewLongClickListener);
        myBtn8.setOnLongClickListener(viewLongClickListener);
        myBtn9.setOnLongClickListener(viewLongClickListener);

        m_tvMoNi.setOnClickListener(this);
        m_tvTongYong.setOnClickListener(this);
        myBtn11.setOnClickListener(this);
        myBtn12.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case hands navigation to the static MainControlActivity instance; ids without a
        // case do nothing.
        switch (v.getId()) {
            case R.id.btn11:        //进入电表，水表
                MainControlActivity.mainControlActivity.gotoShuiDianActivity();
                break;
            case R.id.btn12:        //参数设置
                MainControlActivity.mainControlActivity.gotoSetActivity();
                break;
            case R.id.tvMoNi:
                MainControlActivity.mainControlActivity.gotoMainControlOneActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the tapped button to its relay CmdType byte and reads the on/off state the button is
     * currently showing.
     */
    private View.OnClickListener myBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iCmdType = -1;
            boolean isOnOff = false;
            switch (v.getId()) {
                case R.id.btn1:         //温差
                    iCmdType = CmdType.Relay_Number_WenCha.getByteType();
                    isOnOff = myBtn1.getState();
                    break;
                case R.id.btn2:         //管道回水
                    iCmdType = CmdType.Relay_Number_GuanDao_HuiShui.getByteType();
                    isOnOff = myBtn2.getState();
                    break;
                case R.id.btn3:         //补水电动
                    iCmdType = CmdType.Relay_Number_ShouDong_BuShui.getByteType();
                    isOnOff = myBtn3.getState();
                    break;
                case R.id.btn4:         //电加热
                    iCmdType = CmdType.Relay_Number_ShouDong_JiaRe.getByteType();
                    isOnOff = myBtn4.getState();
                    break;
                case R.id.btn5:         //控制1
                    iCmdType = CmdType.Relay_Number_WenKong1.getByteType();
                    isOnOff = myBtn5.getState();
                    break;
                case R.id.btn6:         //控制2
                    iCmdType = CmdType.Relay_Number_WenKong2.getByteType();
                    isOnOff = myBtn6.getState();
                    break;
                case R.id.btn7:         //液位
                    iCmdType = CmdType.Relay_Number_YeWei.getByteType();
                    isOnOff = myBtn7.getState();
                    break;
                case R.id.btn8:         //定时
                    iCmdType = CmdType.Relay_Number_DingShi.getByteType();
                    isOnOff = myBtn8.getState();
                    break;
                case R.id.btn9:         //增压泵
                    iCmdType = CmdType.Relay_Number_ZengYa.getByteType();
                    isOnOff = myBtn9.getState();
                    break;
                default:
                    break;
            }

            // Asks for the inverse of the shown state: if myBtn4 shows on, the command requests
            // off. The button is not changed here; it changes only when a new state broadcast
            // reaches updateByState.
            byte[] btOnOff = CreateCommandHelper.getCtrRelayAction(iCmdType, !isOnOff);
            MainControlActivity.mainControlActivity.onCtrData(nowDevice.getGDevice(), btOnOff);
        }
    };
    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // bindReceiver's filter admits only the two actions compared below.
            String action = intent.getAction();
            // 更新继电器和传感器状态
            if (action.equals("Update_JiDianQi_ChuanGanQi")) {
                // The "DataInfo" extra carries a full state, so every relay button and reading is
                // redrawn from it.
                DataStateInfo dataInfo = (DataStateInfo) intent.getSerializableExtra("DataInfo");
                updateByState(dataInfo);
            } else if (action.equals("Update_JiDianQi_ChuanGanQi_ShuiDian")) {

            }
        }
    };

    //长按监听
    private View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Records which button was pressed before opening the dialog, because updateListener
            // later renames nowLongClickBtn.
            switch (v.getId()) {
                case R.id.btn1://温差
                    nowLongClickBtn = myBtn1;
                    // The number passed is the relay slot, matching the getStrRelayN name shown on
                    // that button.
                    reSetName(1, myBtn1.getName());
                    break;
                case R.id.btn2://管道回水
                    nowLongClickBtn = myBtn2;
                    reSetName(2, myBtn2.getName());
                    break;
                case R.id.btn3://补水电动
                    nowLongClickBtn = myBtn3;
                    reSetName(3, myBtn3.getName());
                    break;
                case R.id.btn4://电加热
                    nowLongClickBtn = myBtn4;
                    reSetName(4, myBtn4.getName());
                    break;
                case R.id.btn5://控制1
                    nowLongClickBtn = myBtn5;
                    reSetName(5, myBtn5.getName());
                    break;
                case R.id.btn6://控制2
                    nowLongClickBtn = myBtn6;
                    reSetName(6, myBtn6.getName());
                    break;
                case R.id.btn7://液位控制
                    nowLongClickBtn = myBtn7;
                    reSetName(7, myBtn7.getName());
                    break;
                case R.id.btn8://定时
                    nowLongClickBtn = myBtn8;
                    reSetName(8, myBtn8.getName());
                    break;
                case R.id.btn9://增压泵
                    nowLongClickBtn = myBtn9;
                    reSetName(9, myBtn9.getName());
                    break;

                default:
                    break;
            }
            // Returning true consumes the long press, so the button's tap listener does not also
            // fire and toggle the relay.
            return true;
        }
    };

    /**
     * 根据state更新界面
     */
    private void updateByState(DataStateInfo dataInfo) {
        // Each relay button shows the on/off flag of its slot from the received state.
        myBtn1.setState(dataInfo.isWenChaXunHuan());
        myBtn2.setState(dataInfo.isHuiShuiDianDong());
        myBtn3.setState(dataInfo.isBuShuiDianDong());
        myBtn4.setState(dataInfo.isDianJiaWen());
        myBtn5.setState(dataInfo.isWenKong1());
        myBtn6.setState(dataInfo.isWenKong2());
        myBtn7.setState(dataInfo.isYeWeiKongZhi());
        myBtn8.setState(dataInfo.isDingShiKongZhi());
        myBtn9.setState(dataInfo.isZengYaBeng());
        // Either reading may be "--", meaning no value, which is passed through unchanged.
        String strJiReQiDiWenZhi = dataInfo.getJiReQiZhi();
        String strShuiXiangDiWenZhi = dataInfo.getShuiXiangDiWenZhi();

        String strWenCha = "--";
        //温差
        if (!strJiReQiDiWenZhi.equals("--") && !strShuiXiangDiWenZhi.equals("--")) {
            int iJiReQiDiWenZhi = Integer.parseInt(strJiReQiDiWenZhi);
            int iShuiXiangDiWenZhi = Integer.parseInt(strShuiXiangDiWenZhi);
            int iWenCha = iJiReQiDiWenZhi - iShuiXiangDiWenZhi;
            strWenCha = iWenCha > 0 ? "+" + iWenCha : iWenCha + "";
        }
        // myBtn1 shows the signed difference without a unit.
        myBtn1.setValue(strWenCha);
        myBtn2.setValueAndUnit(dataInfo.getGuanDaoHuiShuiZhi(), "℃");
        myBtn3.setValueAndUnit(dataInfo.getShuiXiangShuiWeiZhi(), "%");
        myBtn4.setValueAndUnit(dataInfo.getShuiXiangWenDuZhi(), "℃");
        myBtn5.setValueAndUnit(dataInfo.getWenKongZhi1(), "℃");
        myBtn6.setValueAndUnit(dataInfo.getWenKongZhi2(), "℃");
        myBtn7.setValueAndUnit(dataInfo.getYeWeiZhi(), "%");
        myBtn9.setValueAndUnit(dataInfo.getGuanDaoYaLiZhi(), "bar");

        // myBtn10 shows both raw readings with ℃ appended, so a missing reading appears as "--℃".
        myBtn10.setJiReGaoDiValue(strJiReQiDiWenZhi + "℃", strShuiXiangDiWenZhi + "℃");
    }

    //发送数据
    public void SendData(GDevice gDevice, byte[] datas) {
        // Turns the command bytes into a hex string, wraps it in a MessageEntity addressed to the
        // device's MAC and sends it through GlinkAgent's pipe with no reply callback.
        String strFrame = NetworkUtils.bytesToHexString(datas);
        MessageEntity msgEntity = new MessageEntity(
                strFrame, "000000", gDevice.getMacAddress());
        GlinkAgent.getInstance().sendPipeData(gDevice, msgEntity, null);
    }

    /**
     * Stores the slot for the success callback, then opens the dialog prefilled with the current
     * name.
     */
    private void reSetName(final int iNumber, final String nowName) {
        iNowNumber = iNumber;
        new SetValueAreaAddWindow(this, R.style.dialog_style, mContext.getString(R.string.rename), mContext.getString(R.string.qingshuru_jidianqi_ming), new SetValueAreaAddWindow.PeriodListener() {
            @Override
            public void refreshListener(String sValue) {
                // An unchanged name sends no request; an empty name shows a toast and also sends
                // nothing.
                if (sValue.equals(nowName))
                    return;
                if (sValue.equals("")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept in a field because updateListener applies and broadcasts this name once the
                // device confirms it.
                nowRelayName = sValue;
                GlinkAgent.getInstance().updateRelayName(nowDevice.getMac(), iNumber, sValue, updateListener);
            }
        }, nowName, false).show();
    }

    /**
     * Reply handler for updateRelayName; errno 1 counts as success, and any other value shows the
     * returned error text.
     */
    UpdatePwdListener updateListener = new UpdatePwdListener() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onUpdatePwd(MessageEntity message, int errno, String errString) throws RemoteException {
            if (errno == 1) {
                Toast.makeText(mContext, mContext.getString(R.string.xiugai_chenggong), Toast.LENGTH_SHORT).show();
                // nowLongClickBtn is set by the long press that opened the dialog, before any
                // request can be sent.
                nowLongClickBtn.setName(nowRelayName);
                // Broadcasts the new name with its slot number and the device MAC, so any receiver
                // of "UPDATE_BTN_NAME" can update its own copy.
                mContext.sendBroadcast(new Intent("UPDATE_BTN_NAME").putExtra("UPDATE_BTN_NAME", nowRelayName).putExtra("UPDATE_BTN_NUMBER", iNowNumber).putExtra("DEVICE_MAC", nowDevice.getMac()));
            } else {
                Toast.makeText(mContext, errString, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed before bindReceiver. Catching it keeps onDestroy from crashing.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any broadcast is expected, and is paired with unregisterReceiver in
     * onDestroy.
     */
    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_JiDianQi_ChuanGanQi");
        filter.addAction("Update_JiDianQi_ChuanGanQi_ShuiDian");
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // sent by other apps are not delivered to it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }
}
