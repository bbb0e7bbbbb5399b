/*
 * Lists the stored alarms for one device, read from a local database by the device MAC, and lets
 * the user delete them all. Opening the screen writes each alarm in state "1" back as "0" and
 * broadcasts CLEAR_ALARM_INFO with the MAC; no device control happens here.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.mytt.adapter.AlarmInfoAdapter;
import com.example.mytt.dao.AlarmInfoDao;
import com.example.mytt.data.AlarmInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常告警，数据存储在数据库中，告警只做存储与展示，本界面无控制功能
 */
public class AlarmLogActivity extends BaseActivity implements View.OnClickListener {
    private ListView m_lvAlarm;

    /**
     * Starts empty so the adapter has a list before the query; initUI then replaces it with the
     * query result.
     */
    private List<AlarmInfoCache> list = new ArrayList<>();
    private AlarmInfoAdapter adapter;
    private DeviceInfoCache nowDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_log);
        // The launching intent must carry a DeviceInfoCache under "device"; each later step reads
        // its MAC, so a missing extra fails at the first getMac call.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        initUI();
        // Runs after initUI, so by then this device's alarms in state "1" have already been
        // written back as "0".
        sendBroadcast(new Intent("CLEAR_ALARM_INFO").setPackage(getPackageName()).putExtra("DEVICE_MAC", nowDevice.getMac()));
    }

    private void initUI() {
        m_lvAlarm = findViewById(R.id.lvAlarm);
        adapter = new AlarmInfoAdapter(list, mContext);
        m_lvAlarm.setAdapter(adapter);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);
        AlarmInfoDao dao = new AlarmInfoDao(mContext);
        list = dao.queryAlarmsByMac(nowDevice.getMac());
        adapter.updateList(list);
        for (AlarmInfoCache alarmInfoCache : list) {
            // Only alarms in state "1" are updated, one write per changed row; closeDb comes after
            // the loop so one connection serves every update.
            if (alarmInfoCache.getStrState().equals("1")) {
                alarmInfoCache.setStrState("0");
                dao.updateData(alarmInfoCache);
            }
        }
        dao.closeDb();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvClear:
                AlarmInfoDao dao = new AlarmInfoDao(mContext);
                dao.deleteDataByMac(nowDevice.getMac());
                dao.closeDb();
                // Clearing the in-memory list and refreshing the adapter empties the view without
                // another query.
                list.clear();
                adapter.updateList(list);
            default:
        }
    }
}
