/*
 * Runs a Wi-Fi setup screen: it fills the SSID field from the current connection, lets the user
 * pick a scanned network instead, and on the config button sends the SSID and a space-stripped
 * password through SmartLinkExportObject. Results come back as messages to the shared handler,
 * which is also given to a UdpServer started on its own thread in onCreate. A success message
 * closes the connection and shows a dialog whose confirmation broadcasts BROADCAST_CONFIG_SUCCESS
 * and finishes the activity; a failure message only hides the loading dialog. onDestroy closes the
 * connection and stops the UDP server from a background thread.
 */
package com.example.mytt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.helper.SmartLinkExportObject;
import com.example.mytt.helper.UdpServer;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智慧配置
 */
public class SmartLinkActivity0 extends Activity {

    private SmartLinkExportObject smartLinkExportObject = null;
    private UdpServer udpServer = null;
    private LoadingDialog loadingDialog = null;
    private LinearLayout m_llParent;
    private Button m_btnConfig;
    private EditText m_edSSID, m_edPwd;
    /**
     * Set on each config-button click; PWD is read again later by the empty-password dialog's
     * confirm callback, so it must be assigned before hintEmptyPwd runs.
     */
    private String SSID, PWD;
    private Spinner wps = null;
    private ListView m_lvWifi;
    private PopupWindow m_pwWifiSelect;
    private View popupWindowWifi;
    /**
     * Made INVISIBLE whenever a scanned network is picked and VISIBLE again only when its security
     * type maps to spinner position 0.
     */
    private LinearLayout m_llSetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airkiss0);

        smartLinkExportObject = new SmartLinkExportObject(this);
        loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
        // Not cancelable, so the spinner stays up until the handler gets a success or failure
        // message and dismisses it.
        loadingDialog.setCancelable(false);
        // The server gets the same handler as the config calls, so its messages go through the
        // same handleMessage switch.
        udpServer = new UdpServer(handler);
        udpServer.setListenerType(1);
        // The server's Runnable runs on a separate thread; onDestroy later stops it with
        // setUdpLife(false).
        new Thread(udpServer).start();

        m_llSetPwd = findViewById(R.id.llSetPwd);
        wps = findViewById(R.id.wps);
        m_edSSID = findViewById(R.id.tvSSID);
        m_edPwd = findViewById(R.id.edPwd);
        m_btnConfig = findViewById(R.id.tvConfig);
        m_llParent = findViewById(R.id.llParent);

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String s = wifiInfo.getSSID();
        // getAndroidSDKVersion returns 0 when the SDK string fails to parse, which skips the quote
        // stripping.
        if (getAndroidSDKVersion() > 13) {
            // Removes one pair of surrounding double quotes only if they wrap the whole name, for
            // example "\"Home\"" becomes "Home"; a name without both quotes is left as is.
            s = s.replaceAll("^\"(.*)\"$", "$1");
        }
        m_edSSID.setText(s);

        m_btnConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SSID = m_edSSID.getText().toString();// 获取ssid
                PWD = m_edPwd.getText().toString();// 获取密码：
                // Removes every space, not just leading and trailing ones, for example "ab cd"
                // becomes "abcd"; a password of only spaces therefore counts as empty.
                PWD = PWD.replaceAll(" ", "");// 去空格
                if (PWD.equals("")) {
                    // An empty password does not block configuration: confirming this dialog
                    // starts the same connect call with the empty PWD.
                    hintEmptyPwd(getString(R.string.xitong), getString(R.string.peizhi_mimakong));
                } else {
                    Log.e("AKeyConfigActivity", "开始配置！");
                    loadingDialog.show();
                    // Sends the field text instead of the SSID field value; both hold the same
                    // string read a moment earlier.
                    smartLinkExportObject.connectWithSSID(m_edSSID.getText().toString(), PWD, handler);
                }
            }
        });

        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smartLinkExportObject.closeConnection();
                finish();
            }
        });

        // Tapping the background hides the soft keyboard.
        findViewById(R.id.llParent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        findViewById(R.id.imgSelectSSID).setOnClickListener(netSelect);
    }

    //扫描wifi
    private View.OnClickListener netSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup view and its list are inflated once and reused on later taps; the item and
            // background listeners are reassigned each time.
            if (popupWindowWifi == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(SmartLinkActivity0.this);
                popupWindowWifi = layoutInflater.inflate(R.layout.popup_window_wifi, null);
                m_lvWifi = popupWindowWifi.findViewById(R.id.lvModer);
            }
            if (m_pwWifiSelect == null) {
                m_pwWifiSelect = new PopupWindow(popupWindowWifi, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            ((TextView) popupWindowWifi.findViewById(R.id.titles)).setText("选择路由");
            popupWindowWifi.findViewById(R.id.popup_parent_bg).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_pwWifiSelect.dismiss();
                }
            });

            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // Turning Wi-Fi on here does not wait for a new scan, so getScanResults may still
                // return only earlier or empty results.
                wifiManager.setWifiEnabled(true);
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // Each map keeps both ssid and capabilities, but the adapter binds only ssid;
            // capabilities is read back on item click.
            for (ScanResult scanResult : scanResults) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ssid", scanResult.SSID);
                map.put("capabilities", scanResult.capabilities);
                list.add(map);
            }
            SimpleAdapter wifiAdapter = new SimpleAdapter(SmartLinkActivity0.this, list, R.layout.dialog_list, new String[]{"ssid"}, new int[]{
                    R.id.ssid});
            m_lvWifi.setAdapter(wifiAdapter);
            m_lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                    m_edSSID.setText(map.get("ssid").toString());
                    Toast.makeText(SmartLinkActivity0.this, "你选择的网络是:" + map.get("ssid").toString(), Toast.LENGTH_SHORT).show();
                    // Upper-casing makes the bracketed tag matches below case-insensitive.
                    String capabilities = map.get("capabilities").toString().toUpperCase();
                    m_llSetPwd.setVisibility(View.INVISIBLE);
                    // Maps the capability tags to a spinner position; the order of checks matters.
                    // For "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" the first four tests fail because
                    // each needs one tag without its partner, so the fifth matches and the index
                    // is 8. "[WPA2-PSK-CCMP][ESS]" gives 6.
                    int index = 4;
                    if (capabilities.indexOf("[WPA-PSK-CCMP]") != -1 && capabilities.indexOf("[WPA2-PSK-CCMP]") == -1) {
                        index = 4;
                    } else if (capabilities.indexOf("[WPA-PSK-TKIP]") != -1 && capabilities.indexOf("[WPA2-PSK-TKIP]") == -1) {
                        index = 3;
                    } else if (capabilities.indexOf("[WPA2-PSK-CCMP]") != -1 && capabilities.indexOf("[WPA-PSK-CCMP]") == -1) {
                        index = 6;
                    } else if (capabilities.indexOf("[WPA2-PSK-TKIP]") != -1 && (capabilities.indexOf("[WPA-PSK-TKIP]") == -1)) {
                        index = 5;
                    } else if (capabilities.indexOf("[WPA-PSK-CCMP][WPA2-PSK-CCMP]") != -1) {
                        index = 8;
                    } else if (capabilities.indexOf("[WPA-PSK-TKIP][WPA2-PSK-TKIP]") != -1) {
                        index = 7;
                    } else if (capabilities.indexOf("[WEP]") != -1) {
                        index = 1;
                    } else {// 填写[ESS]或者[IBSS]或者[]的时候
                        index = 0;
                    }
                    // Position 0 brings the password area back and tells the user to pick the type
                    // by hand.
                    if (index == 0) {
                        Toast.makeText(SmartLinkActivity0.this, "暂时不支持这种加密方式'" + capabilities + "'请确实后手动选择.", Toast.LENGTH_SHORT).show();
                        m_llSetPwd.setVisibility(View.VISIBLE);
                    }
                    // Passing false sets the spinner position without animation.
                    wps.setSelection(index, false);
                    m_pwWifiSelect.dismiss();
                }
            });
            m_pwWifiSelect.setFocusable(true);
            m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and handleMessage can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes not listed here are ignored, leaving the loading dialog up.
            switch (msg.what) {
                //配置成功
                case 666888:
                    loadingDialog.dismiss();
                    // Success also closes the connection, so a later failure message from the same
                    // attempt is not expected to arrive.
                    smartLinkExportObject.closeConnection();
                    Toast.makeText(SmartLinkActivity0.this, getString(R.string.peizhi_chenggong), Toast.LENGTH_SHORT).show();
                    returnDialog();
                    break;

                //配置失败
                case -654123:
                    loadingDialog.dismiss();
                    Toast.makeText(SmartLinkActivity0.this, getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Shows the title and content in an AreaAddWindowHint; its confirm callback ignores the time
     * argument and starts configuration.
     */
    private void hintEmptyPwd(String title, String content) {
        AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(this, R.style.Dialogstyle, title, new AreaAddWindowHint.PeriodListener() {
            /**
             * 确定
             */
            @Override
            public void refreshListener(String time) {
                Log.e("AKeyConfigActivity", "开始配置！");
                loadingDialog.show();
                smartLinkExportObject.connectWithSSID(m_edSSID.getText().toString(), PWD, handler);
            }
        }, content);
        areaAddWindowHint.show();
    }

    /**
     * 配置结束弹窗
     */
    private void returnDialog() {
        AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(this, R.style.Dialogstyle, getString(R.string.xitong), new AreaAddWindowHint.PeriodListener() {
            /**
             * 确定
             */
            @Override
            public void refreshListener(String time) {
                // Sends a plain broadcast with only the action string, then closes the screen.
                sendBroadcast(new Intent("BROADCAST_CONFIG_SUCCESS"));
                finish();
            }
        }, getString(R.string.peizhi_chenggong));
        areaAddWindowHint.show();
    }

    private View popupWindowFind = null;
    private TextView popupText = null;
    private TextView popupTime = null;
    private TextView popupCancel = null;
    private PopupWindow m_popupWindowConfig = null;

    /**
     * 查找盒子弹窗
     */
    private void showFind(String name, String time) {
        // Inflates the layout and caches its three text views on the first call only; later calls
        // reuse them and just update the name text.
        if (popupWindowFind == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            popupWindowFind = layoutInflater.inflate(R.layout.popup_window_find_config_device, null);
            popupText = popupWindowFind.findViewById(R.id.tvFindDeviceText);
            popupTime = popupWindowFind.findViewById(R.id.tvTime);
            popupCancel = popupWindowFind.findViewById(R.id.tvCancel);
        }
        if (m_popupWindowConfig == null) {
            m_popupWindowConfig = new PopupWindow(popupWindowFind, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        popupText.setText(name);
        // Cancel closes the configuration connection before hiding the popup.
        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartLinkExportObject.closeConnection();
                m_popupWindowConfig.dismiss();
            }
        });
        m_popupWindowConfig.setFocusable(true);
        m_popupWindowConfig.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection even if configuration is still running.
        smartLinkExportObject.closeConnection();

        // The stop-and-wait runs on a new thread so the wait for the server to end does not block
        // the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (udpServer != null) {
                    udpServer.setUdpLife(false);
                    // Spins until the server reports through getLifeMsg that its loop has ended.
                    while (udpServer.getLifeMsg()) {

                    }
                    Looper.getMainLooper();
                }
            }
        }).start();
    }

    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is the API level as a string; a value that is not a number leaves
            // the result at 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }
}
