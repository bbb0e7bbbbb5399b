/*
 * Menu dialog built in onCreate: one inflated row per string in items, in list order, plus a
 * cancel row. Tapping a row closes the dialog and then reports that row's position to the
 * listener, if one is set; cancel or a touch outside only closes it.
 */
package com.example.mytt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import java.util.List;

/**
 * 菜单对话框：每项一行，点击第 index 项后关闭并回调 index
 */
public class AddMenuWindowDialog extends Dialog {

    public interface PeriodListener {
        void refreshListener(int index);
    }

    private List<String> items;
    private PeriodListener listener;

    public AddMenuWindowDialog(Context context, int themeResId, List<String> items) {
        super(context, themeResId);
        this.items = items;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_menu);
        setCanceledOnTouchOutside(true);
        LinearLayout llMenu = findViewById(R.id.llMenu);
        for (int i = 0; i < items.size(); i++) {
            // Passing llMenu with attachToRoot false applies its layout params to the row without
            // adding it; addView below adds it.
            TextView tvItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_add_menu, llMenu, false);
            tvItem.setText(items.get(i));
            // Copied into a final local so the click listener can capture it; with items ["A",
            // "B"], tapping B reports 1.
            final int index = i;
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.refreshListener(index);
                    }
                }
            });
            llMenu.addView(tvItem);
        }
        findViewById(R.id.tvMenuCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
