/*
 * Shows the SSID of the phone's current Wi-Fi connection, lets the user enter its password, and
 * hands both to ConnectDeviceWifiActivity as "ssid" and "pwd" extras before finishing. onCreate
 * wires the views, starts a UdpServer on its own thread that reports back through the handler, and
 * registers a connectivity receiver. The SSID label is re-read from WifiManager in onCreate, in
 * onResume, after any activity result, and whenever the receiver sees an available Wi-Fi network.
 * On success or cancel, the handler and the popup close the SmartLinkExportObject connection.
 * onDestroy unregisters the receiver and stops the UDP server from a background thread.
 */
package com.example.mytt;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.helper.SmartLinkExportObject;
import com.example.mytt.helper.UdpServer;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

public class SmartLinkActivity extends BaseActivity {
    /**
     * onCreate checks both location permissions, and if either is missing it opens
     * PermissionsActivity; on newer Android versions the connected SSID is only readable with
     * location access.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Both password toggles share this flag, so tapping either one flips the same state; only the
     * imgPwdState toggle also swaps the icon.
     */
    private boolean showPwd = false;
    /**
     * The config click sets these, and the confirm callback in hintEmptyPwd reads them later.
     */
    private String SSID, PWD;
    private SmartLinkExportObject smartLinkExportObject = null;
    private UdpServer udpServer = null;
    private LoadingDialog loadingDialog = null;
    /**
     * The field is initialised while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch dialogs and views. It reacts to two message codes and
     * ignores all others.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -654123:
                    // loadingDialog is created in onCreate before the UDP server thread starts, so
                    // it is already set when a message arrives.
                    loadingDialog.dismiss();
                    Toast.makeText(SmartLinkActivity.this, getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
                    break;
                case 666888:
                    loadingDialog.dismiss();
                    smartLinkExportObject.closeConnection();
                    Toast.makeText(SmartLinkActivity.this, getString(R.string.peizhi_chenggong), Toast.LENGTH_SHORT).show();
                    // The success broadcast and finish wait until the user confirms the dialog
                    // opened by returnDialog.
                    returnDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * showFind inflates these popup views on first use and reuses them on later calls.
     */
    private View popupWindowFind = null;
    private TextView tvSSID, popupText = null;
    private TextView  popupTime = null;
    private LinearLayout llParent;
    private TextView  popupCancel = null;
    private PopupWindow m_popupWindowConfig = null;
    private EditText edPwd;
    private ImageView imgPwd;
    private Button btnConfig;
    private TextView tvChangeWifi;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final int REQUEST_CODE = 0; // 请求码

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // The SSID is refreshed for any request or result code, so returning from the
            // permission screen updates the label.
            getWifiInfo();


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airkiss);
        // The handler and the delete and cancel actions call closeConnection, so this object is
        // created before any of them can run.
        smartLinkExportObject = new SmartLinkExportObject(this);
        loadingDialog = new LoadingDialog(SmartLinkActivity.this, R.style.LoadingDialogStyle);
        loadingDialog.setCancelable(false);
        // The server gets the handler so that results from its worker thread come back to the main
        // thread.
        udpServer = new UdpServer(handler);
        udpServer.setListenerType(1);
        Thread udpServerThread = new Thread(udpServer);
        udpServerThread.start();
        imgPwd = findViewById(R.id.imgPwdState);
        tvSSID = findViewById(R.id.tvSSID);
        edPwd = findViewById(R.id.edPwd);
        btnConfig = findViewById(R.id.tvConfig);
        llParent=findViewById(R.id.llParent);
        // This must come after tvSSID is looked up, because getWifiInfo writes into it.
        getWifiInfo();
        btnConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SSID is read back from the label, so it is whatever getWifiInfo last wrote
                // there.
                SSID = tvSSID.getText().toString();
                PWD = edPwd.getText().toString();
                // An empty password only triggers a hint. Confirming that hint continues with the
                // same SSID and PWD values, which are set above before hintEmptyPwd runs.
                if (PWD.equals("")) {
                    hintEmptyPwd(getString(R.string.xitong),getString(R.string.peizhi_mimakong));
                } else {
                    Log.e("AKeyConfigActivity","开始配置！");
                    Intent intent = new Intent(SmartLinkActivity.this, ConnectDeviceWifiActivity.class);
                    intent.putExtra("ssid", SSID);
                    intent.putExtra("pwd",PWD);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from ConnectDeviceWifiActivity
                    // does not return here.
                    finish();
                }
            }
        });
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connection is closed before finishing so that nothing stays open once the
                // screen is gone.
                smartLinkExportObject.closeConnection();
                finish();
            }
        });
        findViewById(R.id.llParent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the background hides the soft keyboard opened by the password field.
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        findViewById(R.id.tvPwdShow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the typed characters and
                // PasswordTransformationMethod masks them again.
                if (!showPwd) {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwd = true;
                } else {
                    edPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showPwd = false;
                }
            }
        });
        findViewById(R.id.imgPwdState).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!showPwd) {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwd = true;
                    imgPwd.setImageResource(R.drawable.img_pwd_show);
                } else {
                    edPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showPwd = false;
                    imgPwd.setImageResource(R.drawable.img_pwd_hide);
                }
            }
        });
        tvChangeWifi=findViewById(R.id.tvChangeWifi);
        // The <u> tags passed through Html.fromHtml underline the label text.
        tvChangeWifi.setText(Html.fromHtml("<u>" + mContext.getString(R.string.genghuan_wifi) + "</u>"));
        tvChangeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the system Wi-Fi settings; when the user comes back, onResume
                // re-reads the SSID.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        // The registration here is matched by unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);
        mPermissionsChecker = new PermissionsChecker(this);
        // The permission check comes last, so every view and the receiver are already set up
        // before the permission screen may open.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    /**
     * The dialog shows title and info; confirming it starts ConnectDeviceWifiActivity with the
     * SSID and PWD fields as they were when the button was clicked, and ignores the period
     * argument.
     */
    private void hintEmptyPwd(String title, String info) {
        AreaAddWindowHint authDialog = new AreaAddWindowHint(
                SmartLinkActivity.this, R.style.dialog_style, title,
                new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String period) {
                        Log.e("AKeyConfigActivity","开始配置！");
                        Intent intent = new Intent(SmartLinkActivity.this, ConnectDeviceWifiActivity.class);
                        intent.putExtra("ssid", SSID);
                        intent.putExtra("pwd",PWD);
                        startActivity(intent);
                        finish();
                    }
                }, info);
        authDialog.show();
    }
    /**
     * When the user confirms, the action string "BROADCAST_CONFIG_SUCCESS" is sent as a broadcast
     * and this screen closes.
     */
    private void returnDialog(){
        AreaAddWindowHint authDialog = new AreaAddWindowHint(
                SmartLinkActivity.this, R.style.Dialogstyle, getString(R.string.xitong),
                new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String period) {
                        sendBroadcast(new Intent("BROADCAST_CONFIG_SUCCESS"));//配网成功发送广播
                        finish();
                    }
                }, getString(R.string.peizhi_chenggong));
        authDialog.show();
    }


    /**
     * Only an available Wi-Fi network refreshes the label; mobile and ethernet networks are only
     * logged. When there is no active network the result is null, nothing happens, and the label
     * keeps the last SSID.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();

                if (mNetworkInfo != null) {

                    if (mNetworkInfo.isAvailable()) {
                        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            getWifiInfo();
                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.e("网络监测", "当前网络3G");
                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            Log.e("网络监测", "当前网络2G");
                        }
                    }
                }
            }
        }
    };
    /**
     * The popup window is built once at full width and height around the inflated view. Each call
     * sets the text and reattaches the cancel listener, which closes the connection and dismisses
     * the popup.
     */
    private void showFind(String info, String message) {
            if (popupWindowFind == null) {
                LayoutInflater layoutInflater = LayoutInflater
                        .from(SmartLinkActivity.this);
                popupWindowFind = layoutInflater.inflate(
                        R.layout.popup_window_find_config_device, null);
                popupText = popupWindowFind
                        .findViewById(R.id.tvFindDeviceText);
                popupTime = popupWindowFind
                        .findViewById(R.id.tvTime);
                popupCancel = popupWindowFind
                        .findViewById(R.id.tvCancel);

            }

            // 实例化popupWindow
            if (m_popupWindowConfig == null)
                m_popupWindowConfig = new PopupWindow(popupWindowFind,
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            // 显示的文字
            popupText
                    .setText(info);
            popupCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    smartLinkExportObject.closeConnection();
                    m_popupWindowConfig.dismiss();
                }
            });

            // The popup is made focusable before it is shown so that it takes input while centred
            // over llParent.
            m_popupWindowConfig.setFocusable(true); // 获取焦点
            m_popupWindowConfig.showAtLocation(llParent, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myNetReceiver);
        // Stopping runs on a new thread because the loop below waits, spinning until getLifeMsg
        // returns false after setUdpLife(false); doing that on the main thread would stall
        // destruction.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != udpServer) {
                    // 停止UDP监听并等待其结束
                    udpServer.setUdpLife(false);
                    while (udpServer.getLifeMsg()) {
                    }
                    Looper.getMainLooper();
                }
            }
        });
        t.start();
    }

    /**
     * Build.VERSION.SDK is a string, so it is parsed; if it is not a number, the result stays 0.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }
    @Override
    public void onResume() {
        super.onResume();
        // This covers returning from the Wi-Fi settings screen or any other app while the activity
        // was paused.
        getWifiInfo();
    }
    /**
     * tvSSID must already be assigned, so this can only run after the view lookups in onCreate.
     */
    private void getWifiInfo(){
        tvSSID.setText(getConnectWifiSsid());
    }

    private String getConnectWifiSsid() {
        // WifiManager is obtained from the application context rather than from the activity, so
        // the service does not hold a reference to this screen.
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // 得到连接的wifi接口
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // getSSID returns the name wrapped in double quotes when it decodes as UTF-8, for example
        // "\"HomeNet\"" becomes HomeNet. Only the wrapping quotes go; a name without them passes through unchanged.
        ssid = ssid.replaceAll("^\"(.*)\"$", "$1");//去掉ssid两端的“
        Log.e("网络监测", "当前网络为wifi，ssid=" + ssid);
        return ssid;
    }
}
