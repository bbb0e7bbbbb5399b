/*
 * Loading dialog that can close itself: showAndTime shows it if needed and schedules a dismiss on
 * the main thread after the given seconds, restarting the countdown on each call. Every dismiss
 * cancels the pending timeout and skips the real dismiss while the owning activity is finishing.
 */
package com.example.mytt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

/**
 * 加载对话框：转圈加状态文字，showAndTime 超时后自动关闭
 */
public class LoadingDialog extends Dialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvStatus;
    /**
     * Kept so text set before onCreate is applied once the view exists.
     */
    private String statusText;

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvStatus = findViewById(R.id.tvLoadingStatus);
        if (statusText != null) {
            tvStatus.setText(statusText);
        }
    }

    public void showAndTime(int seconds) {
        handler.removeCallbacks(timeOut);
        if (!isShowing() && !isActivityFinishing()) {
            show();
        }
        // Calling showAndTime(5), then showAndTime(10) two seconds later, closes the dialog ten
        // seconds after the second call because the first timeout was removed.
        handler.postDelayed(timeOut, seconds * 1000L);
    }

    public void dismissAndTime() {
        dismiss();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeOut);
        if (isShowing() && !isActivityFinishing()) {
            super.dismiss();
        }
    }

    public void updateStatusText(String text) {
        statusText = text;
        if (tvStatus != null) {
            tvStatus.setText(text);
        }
    }

    private boolean isActivityFinishing() {
        Activity owner = getOwnerActivity();
        return owner != null && owner.isFinishing();
    }
}
