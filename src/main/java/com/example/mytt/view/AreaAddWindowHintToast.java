/*
 * Result dialog for device setup: shows a fixed success text in green or a failure text in the
 * app's red colour, chosen by the constructor flag, with one OK button that closes the dialog and
 * then calls the listener.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

/**
 * 配网结果对话框：成功或失败的提示加一个确定按钮，确定后关闭并回调 refreshListener
 */
public class AreaAddWindowHintToast extends Dialog {

    public interface PeriodListener {
        void refreshListener();
    }

    private PeriodListener listener;
    private boolean isSuccess;

    public AreaAddWindowHintToast(Context context, int themeResId, PeriodListener listener, boolean isSuccess) {
        super(context, themeResId);
        this.listener = listener;
        this.isSuccess = isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_add_hint_toast);
        TextView tvText = findViewById(R.id.tvHintToastText);
        if (isSuccess) {
            tvText.setText("设备连接成功，已添加到设备列表");
            tvText.setTextColor(0xFF2E7D32);
        } else {
            tvText.setText("设备连接失败，请重新配置");
            tvText.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        findViewById(R.id.tvHintToastOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Called after dismiss with no result value; the constructor must receive a
                // non-null listener because it is called directly.
                listener.refreshListener();
            }
        });
    }
}
