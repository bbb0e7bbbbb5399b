/*
 * Waits for a newly added device to come online, with a timeout shown on a circular progress bar.
 * A one-second ticker adds one to the bar per tick, and once the bar reads 100 the wait fails. The
 * receiver hears SOCKET_ON_CONNECTED and subscribes to the device. A successful subscribe starts
 * state queries, and the listeners re-post subscribe or query messages to the handler until the
 * device reports online, reports a failing status, or the limits run out. Success saves the device
 * and broadcasts it as ADD_NEW_DEVICE, while failure or a confirmed exit unbinds the device.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.AreaAddWindowHint;
import com.example.mytt.view.AreaAddWindowHintToast;
import com.example.mytt.view.CircleProgressBar;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitConnectActivity extends BaseActivity {
    private CircleProgressBar circleProgressBar;
    private DeviceInfoCache nowDevice;
    /**
     * Holds resource ids, not resolved colors: setFirstColor below is given a color resolved
     * through getColor, while this array is passed as ids.
     */
    private int[] colors = {R.color.text_blue_color, R.color.red};
    private boolean isConnect = false;
    /**
     * Shared attempt counter: both subscribe retries and state queries add one to it. The
     * subscribe listener stops retrying once it reaches five, so queries already made count toward
     * that limit.
     */
    private int iConnectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waitconnect_device);

        // The device being added, read from the DEVICE extra; when the first query callback sees
        // it online, it is replaced by the row read back from the database.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        initUI();

        // Registered before the ticker starts and unregistered in onDestroy, so these two calls
        // must stay paired.
        bindReceiver();

        // Runs the first tick straight away; each tick then reschedules itself one second later
        // until removeCallbacks stops it.
        handler.post(runnableTime);
    }

    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SOCKET_ON_CONNECTED");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void initUI() {
        circleProgressBar = findViewById(R.id.circleProgressBar);
        circleProgressBar.setFirstColor(getResources().getColor(R.color.text_blue_color));
        circleProgressBar.setColorArray(colors);
        circleProgressBar.setCircleWidth(4);

        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintStopConnect(getString(R.string.xitong), "正在尝试连接设备，确定要结束吗？");
            }
        });
        findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        circleProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Confirming unbinds the device by its MAC and closes the activity; unBindDeviceListener
     * ignores the unbind result.
     */
    private void hintStopConnect(String title, String content) {
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.dialog_style,
                title, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String name) {
                GlinkAgent.getInstance().unBindDevice(nowDevice.getMac(), unBindDeviceListener);

                finish();
            }
        }, content);
        dialog.show();
    }

    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            // -999 is the tick code, kept apart from SUB_DEVICE and CONNECT_DEVICE so the handler
            // can tell the three kinds of message apart.
            handler.sendEmptyMessage(-999);
            handler.postDelayed(this, 1000);
        }
    };
    private final int SUB_DEVICE = 999;
    private final int CONNECT_DEVICE = 888;
    /**
     * Created on the thread that builds the activity, so retries that listener callbacks send here
     * are handled on that thread, one at a time and in order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked before the message type, so once the bar reads 100 any message, whether
            // tick, subscribe retry or query, stops the ticker and shows the failure dialog
            // instead of doing its work.
            if (circleProgressBar.getNowValue() == 100) {
                handler.removeCallbacks(runnableTime);

                onShowToast(false);
                return;
            }
            if (msg.what == -999) {
                // One step per tick; if the bar starts at 0, it reaches 100 after 100 ticks, about
                // 100 seconds.
                int iNowValue = circleProgressBar.getNowValue() + 1;
                circleProgressBar.setProgress(iNowValue);
            }
            else if (msg.what == SUB_DEVICE) {
                Log.e("WaitConnectActivity", "重新订阅设备！！！");
                iConnectCount ++;
                GlinkAgent.getInstance().gotoSubDevice(nowDevice.getMac(), subDeviceListener);
            }
            else if (msg.what == CONNECT_DEVICE) {
                Log.e("WaitConnectActivity", "开始连接设备！！！");
                if (circleProgressBar.getNowValue() < 100) {
                    iConnectCount ++;
                    // The query takes a list, which here holds only this device with its MAC and a
                    // fixed password.
                    List<GDevice> list = new ArrayList<>();
                    GDevice gDevice = new GDevice();
                    gDevice.setMacAddress(nowDevice.getMac());
                    gDevice.setDevicePswd("888888");
                    list.add(gDevice);
                    GlinkAgent.getInstance().queryDeviceState(list, onQueryDeviceStateListener);
                }
                else {
                    Log.e("WaitConnectActivity", "倒计时都结束了，还没查到在线，则提示连接失败了！");
                    handler.removeCallbacks(runnableTime);

                    hintStopConnect(getString(R.string.xitong), mContext.getString(R.string.lianjie_chaoshi));
                }
            }
        }
    };

    /**
     * isResult picks the outcome. True sends the device out in an ADD_NEW_DEVICE broadcast and
     * closes; false unbinds the device and opens SmartLinkActivity. Either one happens only when
     * the dialog's button is pressed.
     */
    public void onShowToast(boolean isResult) {
        AreaAddWindowHintToast dialog = new AreaAddWindowHintToast(this, R.style.dialog_style,
            new AreaAddWindowHintToast.PeriodListener() {
                @Override
                public void refreshListener() {
                    if (isResult) {
                        Intent intent = new Intent("ADD_NEW_DEVICE");
                        intent.putExtra("DEVICE", nowDevice);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        GlinkAgent.getInstance().unBindDevice(nowDevice.getMac(), unBindDeviceListener);

                        startActivity(new Intent(WaitConnectActivity.this, SmartLinkActivity.class));
                        finish();
                    }
                }
            }, isResult);
        dialog.setCancelable(false);
        // The dialog is shown unless this activity is closing, also while the app is in the
        // background, so it is there on return. It cannot be cancelled, so its button is the only way on.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private UnBindDeviceListener unBindDeviceListener = new UnBindDeviceListener() {
        @Override
        public void onUnBindDevice(String mac, int result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    SubDeviceListener subDeviceListener = new SubDeviceListener() {
        @Override
        public void onSubDevice(String mac, int status, int code) throws RemoteException {
            // Status 1 counts as subscribed. The query is then started through the handler rather
            // than from inside this callback.
            if (status == 1) {
                handler.sendEmptyMessage(CONNECT_DEVICE);
            }
            else {
                // Example with no queries made: failures at counts 0, 1, 2, 3 and 4 each schedule
                // a retry, so the first attempt and five retries run before the failure at count 5
                // ends the wait.
                if (iConnectCount < 5) {
                    handler.sendEmptyMessageDelayed(SUB_DEVICE, 1000);
                }
                else {
                    Log.e("WaitConnectActivity", "竟然五次订阅都失败了！！！是哪里出了问题吧！");
                    handler.removeCallbacks(runnableTime);
                    onShowToast(false);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    QueryDeviceStateListener onQueryDeviceStateListener = new QueryDeviceStateListener() {
        @Override
        public void onQueryDeviceState(List<GDevice> list, int result) throws RemoteException {
            // A result of -2 for the whole query is retried two seconds later without looking at
            // the list.
            if (result == -2) {
                Log.e("WaitConnectActivity", "");
                handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                return;
            }
            for (GDevice gDevice : list) {
                Log.e("WaitConnectActivity", "QueryDeviceStateListener：" + gDevice.getMacAddress() + "，status：" + gDevice.getDeviceStatus());
                // An entry for another MAC ends the whole callback, so later entries are not
                // looked at and no new query is scheduled.
                if (!gDevice.getMacAddress().equalsIgnoreCase(nowDevice.getMac())) {
                    return;
                }

                // -2 for this entry schedules a retry and skips the status checks below for it.
                if (gDevice.getDeviceStatus() == -2) {
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                    continue;
                }
                // -1 and 5 end the wait as failed, and 2, 3 and 4 below only schedule another
                // query two seconds later. A status not listed schedules nothing, so only the
                // ticker can end the wait.
                if (gDevice.getDeviceStatus() == -1 || gDevice.getDeviceStatus() == 5) {
                    handler.removeCallbacks(runnableTime);
                    onShowToast(false);
                }
                else if (gDevice.getDeviceStatus() == 1) { // 在线状态
                    DeviceInfoDao deviceInfoDao = new DeviceInfoDao(WaitConnectActivity.this);
                    // Insert, then read back by MAC and user, so nowDevice becomes the stored row.
                    // The online state, the queried GDevice and its password are then set on it
                    // and written with updateData before the database is closed.
                    deviceInfoDao.insertSingleData(nowDevice, GlinkTcpService.NowUser);

                    nowDevice = deviceInfoDao.fetchDeviceByUserID(nowDevice.getMac(), GlinkTcpService.NowUser);
                    nowDevice.setOnLine(BaseVolume.DEVICE_STATE_ON_LINE);
                    nowDevice.setGDevice(gDevice);
                    nowDevice.setPwd(gDevice.getDevicePswd());
                    deviceInfoDao.updateData(nowDevice);

                    deviceInfoDao.closeDb();

                    // Stopping the ticker before the dialog means no later tick can reach the
                    // timeout branch and show a failure over the success prompt.
                    handler.removeCallbacks(runnableTime);
                    onShowToast(true);
                }
                else if (gDevice.getDeviceStatus() == 2 || gDevice.getDeviceStatus() == 3) {
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                }
                else if (gDevice.getDeviceStatus() == 4) {
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                }
            }
        }

        @Override
        public void onQueryDeviceStateByInfo(String result, int code) throws RemoteException {
            // -2 here is handled as a network error: a short toast, then the query is retried
            // after two seconds.
            if (code == -2) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.qingqiu_error),
                        Toast.LENGTH_SHORT).show();
                Log.e("WaitConnectActivity", "网络异常，2秒后重新查询状态");
                handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                return;
            }

            DeviceInfoDao deviceInfoDao = new DeviceInfoDao(mContext);

            try {
                JSONObject json = new JSONObject(result);
                // Only a reply whose status is true is processed. Its result array holds one
                // object per device, read here for its mac and status fields.
                if (json.optBoolean("status")) {
                    JSONArray array = json.optJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String macAddress = item.optString("mac", "");
                        // A different MAC closes the database and ends the callback, with no retry
                        // scheduled.
                        if (!macAddress.equalsIgnoreCase(nowDevice.getMac())) {
                            deviceInfoDao.closeDb();
                            return;
                        }

                        // A missing status defaults to 2, which falls into the retry branch below,
                        // so an entry without a status leads to another query.
                        int iStatus = item.optInt("status", 2);
                        // nowDevice is filled from the entry before its status is judged, so on
                        // status 1 the saved row includes this data.
                        nowDevice.onAnalysisInfo(item, mContext);
                        if (iStatus == -1 || iStatus == 5) {
                            handler.removeCallbacks(runnableTime);
                            onShowToast(false);
                        }
                        else if (iStatus == 2 || iStatus == 3) {
                            handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                        } else if (iStatus == 4) {
                            handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 2000);
                        } else if (iStatus == 1) {
                            // Unlike the list callback, this branch does not reload nowDevice from
                            // the database; it is inserted and then updated as it stands.
                            deviceInfoDao.insertSingleData(nowDevice, GlinkTcpService.NowUser);
                            deviceInfoDao.updateData(nowDevice);

                            handler.removeCallbacks(runnableTime);
                            onShowToast(true);
                        }
                    }
                    deviceInfoDao.closeDb();
                }
            } catch (JSONException e) {
                // A parse error closes the database and schedules no retry.
                deviceInfoDao.closeDb();
                e.printStackTrace();
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each SOCKET_ON_CONNECTED broadcast starts a new subscribe, so a socket that connects
            // again restarts the chain without resetting iConnectCount.
            if (intent.getAction().equals("SOCKET_ON_CONNECTED")) {
                Log.e("WaitConnectActivity", "开始订阅设备！！！");
                GlinkAgent.getInstance().gotoSubDevice(nowDevice.getMac(), subDeviceListener);
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN opens the dialog, so one press gives one prompt. The down event is
        // consumed, so the up event does not go on to finish the activity without asking.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hintStopConnect(getString(R.string.xitong), "正在尝试连接设备，确定要结束吗？");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the one-second ticker and drops pending subscribe and query messages, so none
        // outlives the activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mBroadcastReceiver);
    }
}
