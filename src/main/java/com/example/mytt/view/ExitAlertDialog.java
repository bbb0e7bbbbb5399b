/*
 * Dialog assembled by its Builder: create inflates the exit-alert layout into a new dialog with
 * the dialog_style theme, fills in title and message, and wires the two text buttons to the stored
 * DialogInterface listeners with BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons never close the
 * dialog themselves; each listener decides whether to dismiss it.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

/**
 * 退出提示框，由 Builder 设置标题、内容和两个按钮
 */
public class ExitAlertDialog extends Dialog {

    public ExitAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * Both listeners are called without a null check, so each button needs one set before
         * create.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public ExitAlertDialog create() {
            final ExitAlertDialog dialog = new ExitAlertDialog(context, R.style.dialog_style);
            // Setting the content view before show makes the views reachable through findViewById
            // at once, so create can fill them in.
            dialog.setContentView(R.layout.dialog_exit_alert);
            ((TextView) dialog.findViewById(R.id.tvExitTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.tvExitMessage)).setText(message);
            TextView tvPositive = dialog.findViewById(R.id.tvExitPositive);
            // A text left unset shows as empty, since TextView treats null text as empty.
            tvPositive.setText(positiveText);
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the dialog lets the listener dismiss it, as with a standard
                    // AlertDialog callback.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            TextView tvNegative = dialog.findViewById(R.id.tvExitNegative);
            tvNegative.setText(negativeText);
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
