/*
 * Runs a device Wi-Fi setup flow: the target SSID and password arrive as intent extras, and the
 * screen shows the phone's current Wi-Fi. When the user comes back to the screen, checkWifiName
 * either asks them to join a network whose SSID contains "RC_" or starts findRunnable, which sends
 * a find command every second. The first FIND_DEVICE message stops that polling, records the
 * device in willConfigDevice and starts an AKeyConfiguration08K with the credentials. Either
 * message 666 or a connectivity broadcast with no usable network then passes willConfigDevice to
 * WaitConnectActivity and finishes. willConfigDevice is the shared flag that gates each of these
 * steps.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.helper.AKeyConfiguration08K;
import com.example.mytt.helper.FindDeviceMacIp08K;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

/**
 * 连接某一个wifi的页面
 *
 */
public class ConnectDeviceWifiActivity extends BaseActivity {


    /**
     * Read from the "ssid" and "pwd" extras in onCreate, and handed unchanged to
     * AKeyConfiguration08K once a device is found.
     */
    private String strSSID = "", strPWD = "";
    private TextView m_tvNowWifi;
    private AreaAddWindowHint connectWifiDialog;//弹框对象
    private LoadingDialog loading;
    private AKeyConfiguration08K aKey;
    private boolean isActive;
    private FindDeviceMacIp08K findDevice = new FindDeviceMacIp08K();
    /**
     * Non-null from the first FIND_DEVICE message until the handoff to WaitConnectActivity, so a
     * set value means configuration is under way.
     */
    private DeviceInfoCache willConfigDevice = null;
    private int sendRbCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdevice_wifi);
        strSSID = this.getIntent().getStringExtra("ssid");
        strPWD = this.getIntent().getStringExtra("pwd");

        loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
        loading.setCancelable(false);

        initUI();
        // 广播监听网络状态改变
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy, so this receiver lives exactly as long as
        // the activity.
        this.registerReceiver(myNetReceiver, mFilter);
    }

    /**
     * 网络监测，网络不可用时若已找到待配置的设备，则跳转到等待连接页面
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断网络是否可用
            if (intent.getAction().equals(
                    android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) ConnectDeviceWifiActivity.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = mConnectivityManager
                        .getActiveNetworkInfo();

                // A null NetworkInfo counts as no network, just like an unavailable one.
                if (netInfo != null && netInfo.isAvailable()) {

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiMgr = (WifiManager) ConnectDeviceWifiActivity.this
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                        String wifiId = wifiInfo.getSSID();

                        if (getAndroidSDKVersion() > 13) {
                            wifiId = wifiId.replaceAll("\"", "");
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.e("网络监测", "当前网络2G");
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                        Log.e("网络监测", "当前网络3G");
                    }
                } else {

                    // Once a device is found, losing the network is handled the same as message
                    // 666. Clearing willConfigDevice before finishing makes any later broadcast or
                    // 666 message skip this handoff.
                    if (willConfigDevice != null) {
                        if(aKey!=null){
                            aKey.stopSend();
                        }
                        loading.dismiss();
                        ConnectDeviceWifiActivity.this.startActivity(new Intent(ConnectDeviceWifiActivity.this, WaitConnectActivity.class).putExtra("DEVICE", willConfigDevice));
                        willConfigDevice = null;
                        ConnectDeviceWifiActivity.this.finish();
                    }
                }
            }
        }
    };

    private void initUI() {
        m_tvNowWifi = findViewById(R.id.tvNowWifi);

        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.tvConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectDeviceWifiActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Shows the current SSID once at creation. Unlike checkWifiName, this step does not check
        // for "RC_".
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String wifiId = wifiInfo.getSSID();
        if (getAndroidSDKVersion() > 13) {
            wifiId = wifiId.replaceAll("\"", "");
        }
        Log.e("ConnectDeviceWifiActivity", "网络监测，当前网络为wifi，ssid=" + wifiId);
        m_tvNowWifi.setText(mContext.getString(R.string.dangqian_wifi) + wifiId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findRunnable posts itself again every second, so it has to be removed here or the find
        // command would keep running after the activity is gone.
        handler.removeCallbacks(findRunnable);
        if(aKey!=null){
            aKey.stopSend();
        }
        this.unregisterReceiver(myNetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume comes right after onCreate and is skipped. Later resumes, such as
        // returning from the system Wi-Fi settings opened by tvConfig or by the dialog, check the
        // SSID again.
        if (isFirstShow) {
            Log.e("ConnectDeviceWifiActivity", "第一次显示，则不需要管!!!!");
            isFirstShow = false;
        } else {
            Log.e("ConnectDeviceWifiActivity", "程序从后台唤醒,需要判断当前的wifi名称!!!!");
            checkWifiName();
        }

        if (!isActive) {
            isActive = true;
        }
    }


    private boolean isFirstShow = true;

    /**
     * 检测wifi名称，若已连上设备热点则开始查找设备，否则提示去连接
     */
    private void checkWifiName() {

        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String wifiId = wifiInfo.getSSID();
        if (getAndroidSDKVersion() > 13) {
            wifiId = wifiId.replaceAll("\"", "");
        }
        Log.e("ConnectDeviceWifiActivity", "网络监测，当前网络为wifi，ssid=" + wifiId);
        m_tvNowWifi.setText(mContext.getString(R.string.dangqian_wifi) + wifiId);

        // indexOf accepts "RC_" anywhere in the name. For example, a raw SSID "\"MyRC_01\"" is
        // stripped to "MyRC_01" and matches.
        if (wifiId.indexOf("RC_") >= 0) {
            // Resuming during configuration does not restart the search or replace the chosen
            // device.
            if (willConfigDevice != null) {//已找到设备、配置中，不重新查找
                return;
            }
            loading.show();
            loading.updateStatusText(mContext.getString(R.string.jian_suo_zhong));
            // Removing the runnable before posting it means repeated resumes restart a single
            // polling loop instead of running several at once.
            handler.removeCallbacks(findRunnable);
            handler.post(findRunnable);
        } else {
            // The dialog is built once and reused. The isShowing check stops a second copy from
            // stacking on top when the screen resumes again.
            if (connectWifiDialog == null) {
                connectWifiDialog = new AreaAddWindowHint(this, R.style.dialog_style, this.getString(R.string.xitong), new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String id) {
                        ConnectDeviceWifiActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                }, mContext.getString(R.string.lianjie_tishi), false);
                connectWifiDialog.setCancelable(false);
            }
            if (!connectWifiDialog.isShowing()) {
                connectWifiDialog.show();
            }
        }
    }


    /**
     * 获得当前系统版本
     *
     * @return 系统SDK版本号，解析失败时为0
     */
    private int getAndroidSDKVersion() {
        // Parses the string Build.VERSION.SDK, for example "28" gives 28. If parsing fails the
        // result is 0, so callers then keep the quotes around the SSID.
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Created on the main thread, so handleMessage and every posted runnable run there. aKey is
     * also given this handler in the FIND_DEVICE branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                //连接结束！
                Log.e("ConnectDeviceWifiActivity", "AT指令已全部发送完成！");
                Toast.makeText(ConnectDeviceWifiActivity.this, mContext.getString(R.string.peizhi_wancheng), Toast.LENGTH_SHORT).show();
                // A 666 message always shows the toast, but the handoff happens only while a
                // device is recorded.
                if (willConfigDevice != null) {//配置完成了，需要切到wifi连接页面去
                    if(aKey!=null){
                        aKey.stopSend();
                    }
                    //关闭对话框
                    loading.dismiss();
                    ConnectDeviceWifiActivity.this.startActivity(new Intent(ConnectDeviceWifiActivity.this, WaitConnectActivity.class).putExtra("DEVICE", willConfigDevice));
                    willConfigDevice = null;
                    ConnectDeviceWifiActivity.this.finish();
                }
            }

            if (msg.what == 111) {
                String wifiList = (String) msg.obj;
            }

            // The Bundle keys are read exactly as spelled, "DEVIEC_MAC" and "DEVIEC_IP". Only the
            // MAC goes into the DeviceInfoCache, under the current GlinkTcpService.NowUser.
            if (msg.what == FindDeviceMacIp08K.FIND_DEVICE) {
                Bundle body = (Bundle) msg.obj;
                String mac = body.getString("DEVIEC_MAC");
                String ip = body.getString("DEVIEC_IP");
                Log.e("ConnectDeviceWifiActivity", "找到设备：" + mac);
                // Only the first device found is taken. Later find results are ignored while
                // willConfigDevice is set.
                if (willConfigDevice == null) {//如果为空，则找到一个设备
                    // Polling stops before configuration starts, so no more find commands are sent
                    // during configuration.
                    handler.removeCallbacks(findRunnable);
                    willConfigDevice = new DeviceInfoCache("", getResources().getString(R.string.device), mac, GlinkTcpService.NowUser);
                    //对话框更新下
                    loading.updateStatusText(mContext.getString(R.string.pei_zhi_zhong));
                    WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // Built with the intent credentials and this activity's handler, so its
                    // messages arrive in handleMessage.
                    aKey = new AKeyConfiguration08K(strSSID, strPWD, wifiMgr, ConnectDeviceWifiActivity.this);
                    aKey.setHandler(handler);
                    aKey.startConfiguration();
                }
            }
        }

    };


    // 每秒发送一次查找设备指令
    Runnable findRunnable = new Runnable() {
        // Each run sends one find command and then posts itself again 1000 ms later. The loop ends
        // only through removeCallbacks in the FIND_DEVICE branch, in checkWifiName before a
        // restart, or in onDestroy.
        @Override
        public void run() {
            findDevice.startFindCommand(ConnectDeviceWifiActivity.this, handler);
            handler.postDelayed(this, 1000);
        }
    };

}
