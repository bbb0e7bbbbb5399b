/*
 * Shows a themed dialog with a title, one text field and confirm/cancel buttons, and hands the
 * typed text to a PeriodListener on confirm. The constructors only store their arguments, and
 * onCreate inflates dialog_set_value and applies them, so values must be set before the dialog is
 * first shown. Confirm dismisses the dialog and then reports the field's current text, which may
 * be empty. Cancel, like any other close, only dismisses and makes no callback.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

/**
 * 输入框对话框：标题、输入框（提示、初始值）、确定/取消；确定后回调输入的文字
 */
public class SetValueAreaAddWindow extends Dialog {

    /**
     * Receives the field's text once per confirm click. The dialog calls it without a null check,
     * so a listener must be supplied.
     */
    public interface PeriodListener {
        void refreshListener(String value);
    }

    private String title;
    private String hint;
    private String value;
    private PeriodListener listener;
    private boolean isOutsideCancel;
    private boolean isPassword;

    public SetValueAreaAddWindow(Context context, int themeResId, String title, String hint, PeriodListener listener,
                                 String value, boolean isOutsideCancel) {
        // Delegates with isPassword false, so the field keeps the input type set in the layout.
        this(context, themeResId, title, hint, listener, value, isOutsideCancel, false);
    }

    /**
     * @param isOutsideCancel 点击对话框外部是否关闭
     * @param isPassword      true 时输入内容按密码隐藏
     */
    public SetValueAreaAddWindow(Context context, int themeResId, String title, String hint, PeriodListener listener,
                                 String value, boolean isOutsideCancel, boolean isPassword) {
        super(context, themeResId);
        this.title = title;
        this.hint = hint;
        this.listener = listener;
        this.value = value;
        this.isOutsideCancel = isOutsideCancel;
        this.isPassword = isPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_value);
        // Decides whether a touch outside closes the dialog; such a close never reaches the
        // listener.
        setCanceledOnTouchOutside(isOutsideCancel);
        ((TextView) findViewById(R.id.tvSetValueTitle)).setText(title);
        final EditText edValue = findViewById(R.id.edSetValue);
        edValue.setHint(hint);
        // Replaces the layout's input type only in password mode, combining the text class with
        // the password variation so typed characters are masked.
        if (isPassword) {
            edValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        edValue.setText(value);
        // Places the cursor after the preset text so typing appends. For example, an initial value
        // of five characters puts the cursor at 5.
        edValue.setSelection(edValue.getText().length());
        findViewById(R.id.tvSetValueConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting; the text is still read afterwards from the EditText
                // captured above.
                dismiss();
                listener.refreshListener(edValue.getText().toString());
            }
        });
        findViewById(R.id.tvSetValueCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
