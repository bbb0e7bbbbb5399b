/*
 * Shows one device's live schematic and lets the user switch its relays. onCreate reads the device
 * and its last state from the launching Intent, wires the views, then registers a receiver. Each
 * state broadcast is pushed through updateByState, which starts or stops schematic animations,
 * stores each relay's on/off flag in its button's tag and writes sensor values into the schematic
 * labels. A button click reads that tag and asks MainControlActivity.mainControlActivity, a static
 * instance, to send the opposite relay command, so the buttons only change after the device
 * reports back. Navigation to settings and to the second control screen goes through the same
 * static instance.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytt.data.CmdType;
import com.example.mytt.data.CreateCommandHelper;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.view.MyModelView;
import com.valnotix.smarthotwater.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Most methods use nowDevice and the static MainControlActivity.mainControlActivity without null
 * checks, so both must be present while this screen is open.
 */
public class MainControlOneActivity extends BaseActivity implements View.OnClickListener {
    private TextView m_tvGuanDao,m_tvShouDongBu,m_tvShouDongJia,m_tvWenCha,m_tvCanShu;
    private ImageView m_imgState,m_imgTestGif;
    private GifImageView gif2;
    private MyModelView myModeView;
    /**
     * Set once from the "device" extra. Its type selects the label layout and the animation keys,
     * and its getGDevice() is the target of every relay command.
     */
    private DeviceInfoCache nowDevice = null;
    /**
     * Initial state from the "dataStateBuffer" extra, used only for the first updateByState call;
     * later states arrive through broadcasts.
     */
    private DataStateInfo nowDataStateBuffer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maincontrol_one);

        // Neither extra is checked. A missing "device" fails in initUI at nowDevice.getType(), and
        // a missing "dataStateBuffer" fails when updateByState reads it.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        nowDataStateBuffer = (DataStateInfo) getIntent().getSerializableExtra("dataStateBuffer");

        // 初始化界面
        initUI();
        // Registered only after initUI, since updateByState writes to the view fields that initUI
        // fills.
        bindReceiver();
    }

    private void initUI(){
        myModeView = findViewById(R.id.myModeView);
        m_tvCanShu = findViewById(R.id.tvCanShu);
        m_tvShouDongBu = findViewById(R.id.tvShouDongBu);
        m_tvShouDongJia = findViewById(R.id.tvShouDongJia);
        m_tvWenCha = findViewById(R.id.tvWenCha);
        m_tvGuanDao = findViewById(R.id.tvGuanDao);
        m_imgState = findViewById(R.id.imgState);

        // Seeding each tag with false keeps the (boolean) casts in onClick from unboxing null.
        m_tvShouDongBu.setTag(false);
        m_tvShouDongJia.setTag(false);
        m_tvWenCha.setTag(false);
        m_tvGuanDao.setTag(false);

        m_tvCanShu.setOnClickListener(this);
        m_tvShouDongBu.setOnClickListener(this);
        m_tvShouDongJia.setOnClickListener(this);
        m_tvWenCha.setOnClickListener(this);
        m_tvGuanDao.setOnClickListener(this);

        // The listener is set before initNowType so it is already in place when the view calls
        // back.
        myModeView.setImgClickListener(new MyModelView.ImgClickListener() {
            @Override
            public void onMoNiClickListener(View v) {
            }

            // Switches to the second control screen through the host activity.
            @Override
            public void onTongYongClickListener(View v) {
                MainControlActivity.mainControlActivity.gotoMainControlTwoActivity();
            }

            // Labels are added only when the view reports this callback, using the same device
            // type that is passed to initNowType below.
            @Override
            public void onInitTypePostListener() {
                startInitViewByType(nowDevice.getType());
            }
        });

        myModeView.initNowType(nowDevice.getType());

        // 更新状态
        updateByState(nowDataStateBuffer);
    }

    // 启动类型视图
    private void startInitViewByType(int type) {
        // Each addTempView call places a label whose key is one that updateByState later fills.
        // Within a type, the last two numbers are the same on every call. Types other than 0, 1,
        // 2, 4 and 7 get no labels at all.
        if(type == 0){
            myModeView.addTempView(542,107,"temp1",1728,720);
            myModeView.addTempView(668,332,"temp2",1728,720);
            myModeView.addTempView(1333,147,"temp3",1728,720);
            myModeView.addTempView(1035,226,"temp4",1728,720);
            myModeView.addTempView(1330,507,"pre-12v",1728,720);
        }else if(type == 1){
            myModeView.addTempView(430,97,"temp1",1790,800);
            myModeView.addTempView(447,305,"temp2",1790,800);
            myModeView.addTempView(509,705,"temp3",1790,800);
            myModeView.addTempView(1210,263,"temp4",1790,800);
            myModeView.addTempView(794,247,"temp5",1790,800);
            myModeView.addTempView(430,500,"temp6",1790,800);
            myModeView.addTempView(158,496,"pre-12v",1790,800);
        }else if(type == 2){
            myModeView.addTempView(834,256,"temp1",1761,834);
            myModeView.addTempView(430,460,"temp2",1761,834);
            myModeView.addTempView(504,728,"temp3",1761,834);
            myModeView.addTempView(1196,256,"temp4",1761,834);
            myModeView.addTempView(408,133,"temp5",1761,834);
            myModeView.addTempView(136,442,"pre-12v",1761,834);
        }else if(type == 4){
            myModeView.addTempView(910,67,"temp3",1428,804);
            myModeView.addTempView(377,172,"temp4",1428,804);
            myModeView.addTempView(106,426,"pre-12v",1428,804);
        }else if(type == 7){
            myModeView.addTempViewByType7(352,0,"temp3",39,19,651,274);
            myModeView.addTempViewByType7(230,50,"temp4",39,19,651,274);
            myModeView.addTempViewByType7(230,200,"temp5",39,19,651,274);
            myModeView.addTempViewByType7(108,58,"temp6",39,19,651,274);
            myModeView.addTempViewByType7(410,187,"pre-12v",39,19,651,274);
        }
    }

    @Override
    public void onClick(View v) {
        // Each relay button follows one pattern. It reads the last reported state from its tag,
        // builds a command with getCtrRelayAction from its CmdType relay number and the inverted
        // flag, and hands the command to the host activity for nowDevice.getGDevice(). The tag is
        // not changed here, so two taps before the next state broadcast send the same command
        // twice.
        switch (v.getId()){
            case R.id.tvCanShu:
                MainControlActivity.mainControlActivity.gotoSetActivity();
                break;
            case R.id.tvShouDongBu:
            {
                boolean isOn = (boolean)m_tvShouDongBu.getTag();
                // Example: a tag of false (relay reported off) builds a command with true, asking
                // to switch the relay on.
                byte[] data=CreateCommandHelper.getCtrRelayAction(CmdType.Relay_Number_ShouDong_BuShui.getByteType(),!isOn);
                MainControlActivity.mainControlActivity.onCtrData(nowDevice.getGDevice(),data);
            }
            break;
            case R.id.tvShouDongJia:
            {
                boolean isOn = (boolean)m_tvShouDongJia.getTag();
                byte[] data=CreateCommandHelper.getCtrRelayAction(CmdType.Relay_Number_ShouDong_JiaRe.getByteType(),!isOn);
                MainControlActivity.mainControlActivity.onCtrData(nowDevice.getGDevice(),data);
            }
            break;
            case R.id.tvWenCha:
            {
                boolean isOn = (boolean)m_tvWenCha.getTag();

                byte[] data=CreateCommandHelper.getCtrRelayAction(CmdType.Relay_Number_WenCha.getByteType(),!isOn);
                MainControlActivity.mainControlActivity.onCtrData(nowDevice.getGDevice(),data);
            }
            break;
            case R.id.tvGuanDao:
            {
                boolean isOn = (boolean)m_tvGuanDao.getTag();
                byte[] data=CreateCommandHelper.getCtrRelayAction(CmdType.Relay_Number_GuanDao_HuiShui.getByteType(),!isOn);
                MainControlActivity.mainControlActivity.onCtrData(nowDevice.getGDevice(),data);
            }
            break;
        }
    }

    private void bindReceiver(){
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_JiDianQi_ChuanGanQi");
        filter.addAction("Update_JiDianQi_ChuanGanQi_ShuiDian");
        // Android 13 (TIRAMISU) and later accept an export flag. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering these actions, and older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can call
     * updateByState, which writes to views, directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action cannot be null here, because the filter only admits the two actions named
            // in bindReceiver.
            if (action.equals("Update_JiDianQi_ChuanGanQi")) {//接收到设备数据后更新界面
                DataStateInfo dsi = (DataStateInfo) intent.getSerializableExtra("DataInfo");
                updateByState(dsi);
            }else if(action.equals("Update_JiDianQi_ChuanGanQi_ShuiDian")){
                DataStateInfo dsi = (DataStateInfo) intent.getSerializableExtra("DataInfo");
                dsi.getShuiBiaoZhi();
                dsi.getDianBiaoZhi();
            }
        }
    };

    /**
     * dsi must not be null. Animations are chosen per device type first. The four button tags and
     * seven labels are then set the same way for every type, and finally the water level view gets
     * both level strings.
     */
    private void updateByState(DataStateInfo dsi){
        //动画
        if (nowDevice.getType()==0){
            if (dsi.isBuShuiDianDong()){
                myModeView.StartAnimationByKey("bsddf");
            }else {
                myModeView.StopAnimationByKey("bsddf");
            }
            if (dsi.isHuiShuiDianDong()){
                myModeView.StartAnimationByKey("hsddf");
            }else {
                myModeView.StopAnimationByKey("hsddf");
            }
            if (dsi.isDianJiaWen()){
                myModeView.StartAnimationByKey("rbxh");
            }else {
                myModeView.StopAnimationByKey("rbxh");
            }
            if (dsi.isWenChaXunHuan()){
                myModeView.StartAnimationByKey("tynxhb");
            }else {
                myModeView.StopAnimationByKey("tynxhb");
            }
            if (dsi.isZengYaBeng()){
                myModeView.StartAnimationByKey("ysd");
            }else {
                myModeView.StopAnimationByKey("ysd");
            }
        }else if (nowDevice.getType()==1){
            if (dsi.isWenKong2()){
                myModeView.StartAnimationByKey("ecxh");
            }else {
                myModeView.StopAnimationByKey("ecxh");
            }
            if (dsi.isHuiShuiDianDong()){
                myModeView.StartAnimationByKey("hsddf");
            }else {
                myModeView.StopAnimationByKey("hsddf");
            }
            if (dsi.isBuShuiDianDong()){
                myModeView.StartAnimationByKey("jsddf");
            }else {
                myModeView.StopAnimationByKey("jsddf");
            }
            if (dsi.isDianJiaWen()){
                myModeView.StartAnimationByKey("rbxh");
            }else {
                myModeView.StopAnimationByKey("rbxh");
            }
            if (dsi.isWenChaXunHuan()){
                myModeView.StartAnimationByKey("tynxhb");
            }else {
                myModeView.StopAnimationByKey("tynxhb");
            }
            if (dsi.isZengYaBeng()){
                myModeView.StartAnimationByKey("ysd");
            }else {
                myModeView.StopAnimationByKey("ysd");
            }
        }else if (nowDevice.getType()==2){
            if (dsi.isWenChaXunHuan()){
                myModeView.StartAnimationByKey("ecxh");
            }else {
                myModeView.StopAnimationByKey("ecxh");
            }
            if (dsi.isHuiShuiDianDong()){
                myModeView.StartAnimationByKey("hsddf");
            }else {
                myModeView.StopAnimationByKey("hsddf");
            }
            if (dsi.isBuShuiDianDong()){
                myModeView.StartAnimationByKey("jsddf");
            }else {
                myModeView.StopAnimationByKey("jsddf");
            }
            if (dsi.isDianJiaWen()){
                myModeView.StartAnimationByKey("rbxh");
            }else {
                myModeView.StopAnimationByKey("rbxh");
            }
            if (dsi.isZengYaBeng()){
                myModeView.StartAnimationByKey("ysd");
            }else {
                myModeView.StopAnimationByKey("ysd");
            }
        }else if (nowDevice.getType()==4){
            if (dsi.isHuiShuiDianDong()){
                myModeView.StartAnimationByKey("hsddf");
            }else {
                myModeView.StopAnimationByKey("hsddf");
            }
            if (dsi.isDianJiaWen()){
                myModeView.StartAnimationByKey("rbxh");
            }else {
                myModeView.StopAnimationByKey("rbxh");
            }
            if (dsi.isZengYaBeng()){
                myModeView.StartAnimationByKey("ysd");
            }else {
                myModeView.StopAnimationByKey("ysd");
            }
            if (dsi.isBuShuiDianDong()){
                myModeView.StartAnimationByKey("jsddf");
            }else {
                myModeView.StopAnimationByKey("jsddf");
            }
        }else if (nowDevice.getType()==7){
            if (dsi.isHuiShuiDianDong()){
                myModeView.StartAnimationByKey("hsqd");
            }else {
                myModeView.StopAnimationByKey("hsqd");
            }
            if (dsi.isDianJiaWen()){
                myModeView.StartAnimationByKey("jwqd");
            }else {
                myModeView.StopAnimationByKey("jwqd");
            }
            if (dsi.isZengYaBeng()){
                myModeView.StartAnimationByKey("ylqd");
            }else {
                myModeView.StopAnimationByKey("ylqd");
            }
            if (dsi.isYeWeiKongZhi()){
                myModeView.StartAnimationByKey("byqd");
            }else {
                myModeView.StopAnimationByKey("byqd");
            }
            if (dsi.isBuShuiDianDong()){
                myModeView.StartAnimationByKey("jsqd");
            }else {
                myModeView.StopAnimationByKey("jsqd");
            }
        }



        // 1. 改变开关状态
        if(dsi.isBuShuiDianDong()) m_tvShouDongBu.setTag(true);
        else  m_tvShouDongBu.setTag(false);
        // The tags track the same flags that drive the animations. tvShouDongBu pairs with
        // isBuShuiDianDong, tvShouDongJia with isDianJiaWen, tvWenCha with isWenChaXunHuan and
        // tvGuanDao with isHuiShuiDianDong, and onClick reads these tags to choose the next
        // command.
        if(dsi.isDianJiaWen()) m_tvShouDongJia.setTag(true);
        else m_tvShouDongJia.setTag(false);
        if(dsi.isWenChaXunHuan()) m_tvWenCha.setTag(true);
        else m_tvWenCha.setTag(false);
        if(dsi.isHuiShuiDianDong()) m_tvGuanDao.setTag(true);
        else m_tvGuanDao.setTag(false);

        // 2. 改变对应图像上的状态。
        myModeView.updateValueByKey("temp1",dsi.getJiReQiZhi());
        // All seven keys are written for every type, including keys that startInitViewByType never
        // added for that type.
        myModeView.updateValueByKey("temp2",dsi.getShuiXiangDiWenZhi());
        myModeView.updateValueByKey("temp3",dsi.getGuanDaoHuiShuiZhi());
        myModeView.updateValueByKey("temp4",dsi.getShuiXiangWenDuZhi());
        myModeView.updateValueByKey("temp5",dsi.getWenKongZhi1());
        myModeView.updateValueByKey("temp6",dsi.getWenKongZhi2());
        myModeView.updateValueByKey("pre-12v",dsi.getGuanDaoYaLiZhi());
        // 水位
        String shuiwei = dsi.getShuiXiangShuiWeiZhi();
        // Both strings are passed on unchanged; turning them into a displayed level is left to
        // updateWaterLevel.
        String yeWei = dsi.getYeWeiZhi();
        myModeView.updateWaterLevel(shuiwei,yeWei);

    }

    @Override
    protected void onDestroy() {
        // The try covers the view cleanup and unregisterReceiver. An exception from any of them,
        // such as the IllegalArgumentException unregisterReceiver throws for a receiver that is
        // not registered, is printed instead of ending teardown with a crash.
        super.onDestroy();
        try {
            myModeView.StopAllAnimation();
            myModeView.StopRunnable();
            // Unregistering here pairs with registration in onCreate, so the receiver does not
            // keep a destroyed activity's views reachable.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
