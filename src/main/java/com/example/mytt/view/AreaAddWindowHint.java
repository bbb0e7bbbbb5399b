/*
 * Confirmation dialog with a title, message, confirm and cancel buttons. Texts and the
 * outside-touch rule are applied in onCreate; confirm closes the dialog and passes the content
 * string back to the listener, while cancel only closes it.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

/**
 * 确认提示框：标题、内容、确定/取消；确定后回调 refreshListener
 */
public class AreaAddWindowHint extends Dialog {

    public interface PeriodListener {
        void refreshListener(String value);
    }

    private String title;
    private String content;
    private String confirmName;
    private PeriodListener listener;
    private boolean isOutsideCancel;

    public AreaAddWindowHint(Context context, int themeResId, String title, PeriodListener listener, String content) {
        // Defaults to closing when the user touches outside the dialog.
        this(context, themeResId, title, listener, content, true);
    }

    /**
     * @param isOutsideCancel 点击对话框外部是否关闭
     */
    public AreaAddWindowHint(Context context, int themeResId, String title, PeriodListener listener, String content,
                             boolean isOutsideCancel) {
        super(context, themeResId);
        this.title = title;
        this.listener = listener;
        this.content = content;
        this.isOutsideCancel = isOutsideCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_add_hint);
        setCanceledOnTouchOutside(isOutsideCancel);
        ((TextView) findViewById(R.id.tvHintTitle)).setText(title);
        ((TextView) findViewById(R.id.tvHintContent)).setText(content);
        TextView tvConfirm = findViewById(R.id.tvHintConfirm);
        // A null confirmName keeps the label defined in the layout.
        if (confirmName != null) {
            tvConfirm.setText(confirmName);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener receives the same content string shown in the body, not anything
                // the user typed; a listener must be supplied since it is called directly.
                listener.refreshListener(content);
            }
        });
        findViewById(R.id.tvHintCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置确定按钮文字（在 show 之前调用）
     */
    public void setConfirmName(String name) {
        // Read only in onCreate, which runs on the first show, so setting it afterwards leaves the
        // label unchanged.
        confirmName = name;
    }
}
