/*
 * Shows two sets of usage statistics for the device passed in the "device" intent extra: one
 * labelled in kwh and one in m³, each with a 31-slot day chart and a 12-slot month chart. onCreate
 * shows the loading dialog and requests day data (getWay true). The listener fills the 31-slot
 * arrays, computes their total and maximum, redraws both day charts and labels, and then requests
 * month data (getWay false) through the same listener, which fills the 12-slot arrays. Tab clicks
 * in onClick swap between the day and month panels and redraw only from the arrays and max/sum
 * fields the listener left behind, with no new request.
 */
package com.example.mytt.activityforsetmenu;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mytt.BaseActivity;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.QueryShuiDianDataListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.Histogram31View;
import com.example.mytt.view.HistogramView;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuJuTongJiActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvDianRi;
    private TextView tvDianYue;
    private TextView tvDianZuiGao;
    private TextView tvDianZongJi;
    private TextView tvShuiRi;
    private TextView tvShuiYue;
    private TextView tvShuiZuiGao;
    private TextView tvShuiZongJi;
    private DeviceInfoCache nowDevice;
    private RelativeLayout rlDianRi;
    private RelativeLayout rlDianYue;
    private RelativeLayout rlShuiRi;
    private RelativeLayout rlShuiYue;
    private LoadingDialog loadingCtr;
    private HistogramView yongDian12;
    private Histogram31View yongDian31;
    private HistogramView yongShui12;
    private Histogram31View yongShui31;
    /**
     * Twelve slots, indexed by the record's "themonth" value minus one; filled only in the getWay
     * false branch of the listener.
     */
    private float[] Value_12_Shui={0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};
    /**
     * Thirty-one slots, indexed by the record's "Day_createTime" value minus one; filled only in
     * the getWay true branch of the listener.
     */
    private float[] Value_31_Shui={0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,
                                   0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};
    private float[] Value_12_Dian={0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};
    private float[] Value_31_Dian={0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,
                                   0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};

    /**
     * Starting at 1 keeps the chart scale at least 1; the listener only ever raises it. For
     * example, if every value is 0.4, this stays 1 and the label shows "1.00".
     */
    private float maxValueShui_12=1;//最大值，图表尺的最大值
    private float maxValueDian_12=1;//最大值，图表尺的最大值
    private float maxValueShui_31=1;//最大值，图表尺的最大值
    private float maxValueDian_31=1;//最大值，图表尺的最大值
    /**
     * Sums start at 0 and are reset to 0 before each recomputation from the arrays.
     */
    private float sumValueShui_12=0;
    private float sumValueDian_12=0;
    private float sumValueShui_31=0;
    private float sumValueDian_31=0;
    private int NowType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shujutongji);
        // Created before the request is sent, because the listener dismisses this same dialog on
        // every answer.
        loadingCtr = new LoadingDialog(ShuJuTongJiActivity.this, R.style.LoadingDialogStyle);
        // The device's MAC from this extra identifies it in both the day and the month request.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        initUI();
        //初始化网络数据
        loadingCtr.showAndTime(10);
        // Only the day request is sent here; the month request is sent from the listener once the
        // day answer has been processed.
        GlinkAgent.getInstance().getShuiDianData(nowDevice.getMac(), true, queryShuiDianDataListener);
    }

    private void initUI() {
        tvDianRi = findViewById(R.id.tvDianRi);
        tvDianYue = findViewById(R.id.tvDianYue);
        tvDianZuiGao = findViewById(R.id.tvDianZuiGao);
        tvDianZongJi = findViewById(R.id.tvDianZongJi);
        tvShuiRi = findViewById(R.id.tvShuiRi);
        tvShuiYue = findViewById(R.id.tvShuiYue);
        tvShuiZuiGao = findViewById(R.id.tvShuiZuiGao);
        tvShuiZongJi = findViewById(R.id.tvShuiZongJi);
        //后面4个显示部分
        rlDianRi = findViewById(R.id.riYongDian);
        rlDianYue = findViewById(R.id.yueYongDian);
        rlShuiRi = findViewById(R.id.riYongShui);
        rlShuiYue = findViewById(R.id.yueYongShui);

        // Both month panels use the child id viewDate12 and both day panels use viewDate31, so
        // each lookup is scoped to its own container to get distinct chart views.
        yongDian12 = rlDianYue.findViewById(R.id.viewDate12);
        yongDian31 = rlDianRi.findViewById(R.id.viewDate31);
        yongShui12 = rlShuiYue.findViewById(R.id.viewDate12);
        yongShui31 = rlShuiRi.findViewById(R.id.viewDate31);

        // Draws all-zero charts on a scale of 1 until data arrives.
        yongDian12.start(Value_12_Dian,maxValueDian_12);
        yongDian31.start(Value_31_Dian,maxValueDian_31);
        yongShui12.start(Value_12_Shui,maxValueShui_12);
        yongShui31.start(Value_31_Shui,maxValueShui_31);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        tvDianRi.setOnClickListener(this);
        tvDianYue.setOnClickListener(this);
        tvShuiRi.setOnClickListener(this);
        tvShuiYue.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each tab case swaps the highlight, shows one panel and hides the other, then redraws
        // from stored arrays and rewrites the max and total labels.
        switch (v.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvDianRi:
                // Day tabs use the left-border drawable and month tabs the right-border one, with
                // white text on the selected tab.
                tvDianRi.setBackground(getResources().getDrawable(R.drawable.date_select_bg_border_left));
                tvDianYue.setBackground(null);
                tvDianRi.setTextColor(getResources().getColor(R.color.white));
                tvDianYue.setTextColor(getResources().getColor(R.color.text_qian_lan));
                rlDianRi.setVisibility(View.VISIBLE);
                rlDianYue.setVisibility(View.GONE);
                yongDian31.start(Value_31_Dian,maxValueDian_31);
                // Two decimals, so a maximum of 3.456 shows as "3.46" followed by "kwh".
                tvDianZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueDian_31)+"kwh");
                tvDianZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueDian_31)+"kwh");
                break;
            case R.id.tvDianYue:
                tvDianRi.setBackground(null);
                tvDianYue.setBackground(getResources().getDrawable(R.drawable.date_select_bg_border_right));
                tvDianRi.setTextColor(getResources().getColor(R.color.text_qian_lan));
                tvDianYue.setTextColor(getResources().getColor(R.color.white));
                rlDianRi.setVisibility(View.GONE);
                rlDianYue.setVisibility(View.VISIBLE);
                // Month data exists only after the second answer; before that this shows zeros, a
                // maximum of 1.00 and a total of 0.00.
                yongDian12.start(Value_12_Dian,maxValueDian_12);
                tvDianZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueDian_12)+"kwh");
                tvDianZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueDian_12)+"kwh");
                break;
            case R.id.tvShuiRi:
                tvShuiRi.setBackground(getResources().getDrawable(R.drawable.date_select_bg_border_left));
                tvShuiYue.setBackground(null);
                tvShuiRi.setTextColor(getResources().getColor(R.color.white));
                tvShuiYue.setTextColor(getResources().getColor(R.color.text_qian_lan));
                rlShuiRi.setVisibility(View.VISIBLE);
                rlShuiYue.setVisibility(View.GONE);

                yongShui31.start(Value_31_Shui,maxValueShui_31);
                tvShuiZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueShui_31)+"m³");
                tvShuiZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueShui_31)+"m³");
                break;
            case R.id.tvShuiYue:
                tvShuiRi.setBackground(null);
                tvShuiYue.setBackground(getResources().getDrawable(R.drawable.date_select_bg_border_right));
                tvShuiRi.setTextColor(getResources().getColor(R.color.text_qian_lan));
                tvShuiYue.setTextColor(getResources().getColor(R.color.white));
                rlShuiRi.setVisibility(View.GONE);
                rlShuiYue.setVisibility(View.VISIBLE);
                yongShui12.start(Value_12_Shui,maxValueShui_12);
                tvShuiZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueShui_12)+"m³");
                tvShuiZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueShui_12)+"m³");
                break;
        }
    }

    // 监听查询用水用电返回结果
    QueryShuiDianDataListener queryShuiDianDataListener=new QueryShuiDianDataListener()
    {
        @Override
        public void onQueryShuiDianDataListener(List<String> listJson, boolean getWay, int state) throws RemoteException {
            // Dismissed on every callback, whether state reports success or not.
            loadingCtr.dismissAndTime();
            if (state==1)//成功
            {
                // true marks the day answer and false the month answer of the two chained
                // requests.
                if (getWay) {
                    JSONObject jsonObject;
                    for (Object obj : listJson) {
                        try {
                            jsonObject = new JSONObject((String) obj);
                        } catch (JSONException e) {
                            jsonObject = null;
                            e.printStackTrace();
                        }
                        // A slot missing from the response keeps its earlier value, which is 0
                        // unless an earlier answer set it.
                        String strDayTime = jsonObject.optString("Day_createTime");
                        String waterNum = jsonObject.optString("waterNum", "");
                        String electricNum = jsonObject.optString("electricNum", "");
                        // The day must parse as an integer from 1 to 31; for example "5" writes
                        // slot 4. Text that does not parse makes parseInt throw, and a number
                        // outside that range makes the array index throw.
                        int nowDay=Integer.parseInt(strDayTime)-1;
                        Value_31_Shui[nowDay] = Float.parseFloat(waterNum);
                        Value_31_Dian[nowDay] = Float.parseFloat(electricNum);
                    }

                    // The total is reset and rebuilt from all 31 slots, while the maximum starts
                    // from its current value. For example, values 2.5 and 0.5 with the rest 0 give
                    // a total of 3.0 and a maximum of 2.5.
                    sumValueShui_31=0;
                    for (float value:Value_31_Shui)
                    {
                        sumValueShui_31+=value;
                        if (value>maxValueShui_31)
                        {
                            maxValueShui_31=value;
                        }
                    }

                    sumValueDian_31=0;
                    for (float value:Value_31_Dian)
                    {
                        sumValueDian_31+=value;
                        if (value>maxValueDian_31)
                        {
                            maxValueDian_31=value;
                        }
                    }
                    //展示日用水
                    yongShui31.start(Value_31_Shui,maxValueShui_31);
                    tvShuiZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueShui_31)+"m³");
                    tvShuiZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueShui_31)+"m³");
                    //展示日用电
                    yongDian31.start(Value_31_Dian,maxValueDian_31);
                    tvDianZuiGao.setText(mContext.getString(R.string.zui_gao)+String.format("%.2f",maxValueDian_31)+"kwh");
                    tvDianZongJi.setText(mContext.getString(R.string.zong_ji)+String.format("%.2f",sumValueDian_31)+"kwh");

                    // The month request is sent only after the day arrays and labels are updated;
                    // its answer comes back to this same listener with getWay false.
                    GlinkAgent.getInstance().getShuiDianData(nowDevice.getMac(), false, queryShuiDianDataListener);
                }else {
                    JSONObject jsonObject;
                    for (Object obj : listJson) {
                        try {
                            jsonObject = new JSONObject((String) obj);
                        } catch (JSONException e) {
                            jsonObject = null;
                            e.printStackTrace();
                        }
                        String strMonthTime = jsonObject.optString("themonth");
                        String waterNums = jsonObject.optString("waterNums", "");
                        String electricNums = jsonObject.optString("electricNums", "");
                        // The month must be 1 to 12, mapping to slots 0 to 11.
                        int nowMonth=Integer.parseInt(strMonthTime)-1;
                        Value_12_Shui[nowMonth] = Float.parseFloat(waterNums);
                        Value_12_Dian[nowMonth] = Float.parseFloat(electricNums);
                    }

                    // The month totals and maximums are only stored here; the month charts and
                    // labels pick them up in onClick.
                    sumValueShui_12=0;
                    for (float value:Value_12_Shui)
                    {
                        sumValueShui_12+=value;
                        if (value>maxValueShui_12)
                        {
                            maxValueShui_12=value;
                        }
                    }

                    sumValueDian_12=0;
                    for (float value:Value_12_Dian)
                    {
                        sumValueDian_12+=value;
                        if (value>maxValueDian_12)
                        {
                            maxValueDian_12=value;
                        }
                    }
                }
            }else {
                // Any state other than 1 shows a failure toast and leaves every array and label
                // unchanged.
                ToastMessage(mContext.getString(R.string.duqu_shibai));
            }
        }

        @Override
        public IBinder asBinder() {
            // Each call dismisses the dialog and shows the intent_error toast, then returns null.
            loadingCtr.dismissAndTime();
            ToastMessage(mContext.getString(R.string.intent_error));
            return null;
        }
    };
    private void clearShuiYue()
    {
        for (float value:Value_31_Shui)
        {

        }
    }
    private void clearDianYue()
    {
        for (float value:Value_31_Dian)
        {

        }
    }
    private void clearShuiNian()
    {
        for (float value:Value_12_Shui)
        {

        }
    }
    private void clearDianNian()
    {
        for (float value:Value_12_Dian)
        {

        }
    }
}
