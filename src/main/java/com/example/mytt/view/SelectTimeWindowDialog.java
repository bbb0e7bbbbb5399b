/*
 * Dialog for picking one or two times: onCreate stretches the window to full width at the bottom,
 * fills hour pickers with 00..23 and minute pickers with 00..59, and preselects the times given to
 * setValue. The second row is shown only when isTwo is set. Confirm reads the pickers as "HH:MM"
 * strings, hands them to the listener and closes the dialog.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择对话框（底部弹出）：一个或两个 "HH:MM" 时间。
 * 只有一个时间时，整个时间作为 refreshListener 的第一个参数，第二个参数为 ""。
 */
public class SelectTimeWindowDialog extends Dialog implements View.OnClickListener {
    private PeriodListener periodListener;
    private PickerView pickerHour1;
    private PickerView pickerMin1;
    private PickerView pickerHour2;
    private PickerView pickerMin2;
    private String title1;
    private String title2;
    private String nowTime1;
    private String nowTime2;
    /**
     * Fixed at construction; decides both whether the second row is shown and whether a second
     * time is reported.
     */
    private boolean IsTwo = false;

    public SelectTimeWindowDialog(Context context, int themeResId, boolean isTwo, PeriodListener periodListener) {
        super(context, themeResId);
        this.IsTwo = isTwo;
        this.periodListener = periodListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.window_select_time);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // Applied in onCreate so the window spans the screen width and sits at the bottom when
        // first shown.
        window.setAttributes(lp);

        initUI();
    }

    private void initUI() {
        List<String> hourList = new ArrayList<>();
        List<String> minList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Two-digit strings so parts of "HH:MM" match by text.
            hourList.add(String.format("%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minList.add(String.format("%02d", i));
        }
        pickerHour1 = findViewById(R.id.pickerHour1);
        pickerMin1 = findViewById(R.id.pickerMin1);
        pickerHour2 = findViewById(R.id.pickerHour2);
        pickerMin2 = findViewById(R.id.pickerMin2);
        pickerHour1.setData(hourList);
        pickerMin1.setData(minList);
        // Sharing lists is fine because setData copies them into each picker's own list.
        pickerHour2.setData(hourList);
        pickerMin2.setData(minList);

        ((TextView) findViewById(R.id.tvTitle1)).setText(title1);
        setTime(pickerHour1, pickerMin1, nowTime1);
        // The second pickers get data either way, but only become visible and preset here.
        if (IsTwo) {
            LinearLayout llTwo = findViewById(R.id.llTwo);
            llTwo.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvTitle2)).setText(title2);
            setTime(pickerHour2, pickerMin2, nowTime2);
        }

        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    // "HH:MM" 预选时、分；不在列表里的部分保持原选中项
    private void setTime(PickerView hour, PickerView min, String time) {
        // "07:30" selects 07 and 30; "7:30" matches no hour and leaves 00 while still selecting
        // 30; text without a colon sets only the hour. A null time throws here.
        String[] hm = time.split(":");
        hour.setSelected(hm[0]);
        if (hm.length > 1) {
            min.setSelected(hm[1]);
        }
    }

    /**
     * 标题与初始时间只在 initUI 读取一次，须在 show() 前调用
     */
    public void setValue(String title1, String nowTime1) {
        this.title1 = title1;
        this.nowTime1 = nowTime1;
    }

    /**
     * Needed for the two-time dialog; the single-time overload leaves nowTime2 null, which initUI
     * passes to setTime when isTwo is set.
     */
    public void setValue(String title1, String nowTime1, String title2, String nowTime2) {
        this.title1 = title1;
        this.nowTime1 = nowTime1;
        this.title2 = title2;
        this.nowTime2 = nowTime2;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvConfirm) {
            String time1 = pickerHour1.getNowSelectValue() + ":" + pickerMin1.getNowSelectValue();
            if (IsTwo) {
                // With pickers at 06:00 and 22:30 the listener gets ("06:00", "22:30").
                periodListener.refreshListener(time1, pickerHour2.getNowSelectValue() + ":" + pickerMin2.getNowSelectValue());
            } else {
                periodListener.refreshListener(time1, "");
            }
            dismiss();
        }
    }

    public interface PeriodListener {
        void refreshListener(String start, String stop);
    }
}
