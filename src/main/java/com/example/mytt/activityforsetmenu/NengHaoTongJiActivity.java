/*
 * Shows water and electricity usage for the device passed in the intent under "device", either one
 * row per day of the current month up to today or one row per returned month. The tvYue and tvNian
 * views act as two tabs whose selected state is kept as a Boolean view tag. startQueryData reads
 * that tag, resets the shared list and asks GlinkAgent for data. The listener parses each JSON
 * string into the list and then hands the list to the adapter. initUI must run before
 * startQueryData, because the tags and the adapter are created there.
 */
package com.example.mytt.activityforsetmenu;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytt.BaseActivity;
import com.example.mytt.adapter.EnergyInfoAdapter;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.data.EnergyInfoCache;
import com.example.mytt.interFace.QueryShuiDianDataListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NengHaoTongJiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvYue;
    private TextView tvNian;
    private ListView lvEnergy;
    private DeviceInfoCache nowDevice = null;
    private EnergyInfoAdapter energyInfoAdapter = null;
    private LoadingDialog loadingCtr = null;
    private List<EnergyInfoCache> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nenghao);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");

        initUI();
        startQueryData();
    }

    private void initUI() {
        tvYue = findViewById(R.id.tvYue);
        tvNian = findViewById(R.id.tvNian);
        lvEnergy = findViewById(R.id.lvEnergy);
        energyInfoAdapter = new EnergyInfoAdapter(list,this);
        lvEnergy.setAdapter(energyInfoAdapter);
        // The month tab starts selected, so the first query is monthly. Both tags must hold
        // Booleans before startQueryData or onClick casts them.
        tvYue.setTag(true);
        tvNian.setTag(false);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        tvYue.setOnClickListener(this);
        tvNian.setOnClickListener(this);
    }

    private void startQueryData() {
        // The dialog is dismissed in the listener callback once the reply arrives.
        loadingCtr.showAndTime(10);
        if ((Boolean) tvYue.getTag()) {//月份统计
            list.clear();
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Builds one zero-valued row per day, from the 1st to today, so days without data
            // still show. For example, on 7 March it creates rows "03-01" to "03-07" with iDs 1 to
            // 7, and checkDataByMonth later matches records to them by that iD.
            for (int i = 1; i <= day; i++) {
                String dayStr = String.format("%02d", month) + "-" + String.format("%02d", i);
                EnergyInfoCache energyInfoCache = new EnergyInfoCache(i,dayStr,"0.0","0.0");
                this.list.add(energyInfoCache);
            }
            GlinkAgent.getInstance().getShuiDianData(nowDevice.getMac(), true, queryShuiDianDataListener);
        } else {//年份统计
            // Yearly rows are not prefilled; checkDataByYear appends one row per record that
            // arrives.
            list.clear();
            GlinkAgent.getInstance().getShuiDianData(nowDevice.getMac(), false, queryShuiDianDataListener);
        }
    }

    QueryShuiDianDataListener queryShuiDianDataListener = new QueryShuiDianDataListener() {
        @Override
        public IBinder asBinder() {
            loadingCtr.dismissAndTime();
            ToastMessage(mContext.getString(R.string.intent_error));
            return null;
        }

        @Override
        public void onQueryShuiDianDataListener(List<String> dataList, boolean isMonth, int status) throws RemoteException {
            loadingCtr.dismissAndTime();
            // Status 1 means success; any other value only shows the read-failed toast.
            if (status == 1) {
                if (isMonth) {
                    for (String data : dataList) {
                        checkDataByMonth(data);
                    }
                } else {
                    for (String data : dataList) {
                        checkDataByYear(data);
                    }
                }
                // The adapter is refreshed once, after every record has been merged.
                energyInfoAdapter.updateList(NengHaoTongJiActivity.this.list);
            } else {
                ToastMessage(mContext.getString(R.string.duqu_shibai));
            }
        }
    };


    /**
     * Copies one daily record into the placeholder row whose iID equals "Day_createTime". For
     * example, a record with day 5 sets row 5's water and electricity strings. A day with no
     * matching row, or a missing key (optInt gives 0), matches nothing, so that record is dropped.
     * Malformed JSON is logged and skipped.
     */
    private void checkDataByMonth(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int time = jsonObject.optInt("Day_createTime");
            String strWater = jsonObject.optString("waterNum");
            String strElec = jsonObject.optString("electricNum");
            for(EnergyInfoCache energyInfoCache:list){
                if(energyInfoCache.getiID()==time){
                    energyInfoCache.setStrWater(strWater);
                    energyInfoCache.setStrEle(strElec);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each record becomes a new row with iID 0, labelled by "themonth". Missing keys become empty
     * strings through optString, and rows keep the order of dataList.
     */
    private void checkDataByYear(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String time = jsonObject.optString("themonth");
            String strWater = jsonObject.optString("waterNums");
            String strElec = jsonObject.optString("electricNums");
            EnergyInfoCache energyInfoCache = new EnergyInfoCache(0,time,strWater,strElec);
            list.add(energyInfoCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvYue:
                // Clicking the tab that is already selected does nothing. Otherwise the tags and
                // backgrounds are swapped first, because startQueryData decides which query to
                // send from tvYue's tag.
                if(!(Boolean) tvYue.getTag()) {
                    tvYue.setTag(true);
                    tvYue.setBackgroundResource(R.drawable.bg_tongji_select);
                    tvNian.setTag(false);
                    tvNian.setBackgroundResource(R.color.transparent_background);
                    startQueryData();
                }
                break;
            case R.id.tvNian:
                if(!(Boolean) tvNian.getTag()) {
                    tvNian.setTag(true);
                    tvNian.setBackgroundResource(R.drawable.bg_tongji_select);
                    tvYue.setTag(false);
                    tvYue.setBackgroundResource(R.color.transparent_background);
                    startQueryData();
                }
                break;
        }
    }
}
