/*
 * Shows a bottom-anchored dialog where the user picks one temperature, a lower and upper pair, or
 * a temperature plus a HuiCha value from PickerView wheels, and reports the choice to a
 * PeriodListener on confirm. The constructor sets pair mode and the listener, while setValue,
 * setValueAndHuiCha and setValueList store titles, preselected values and lists. onCreate later
 * reads that stored state in initUI, so values set after it has run never reach the wheels. In
 * pair mode, each wheel's selection rebuilds the other wheel's data so the lower value stays below
 * the upper one.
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

import com.example.mytt.adapter.MenuSelectAdapter;
import com.valnotix.smarthotwater.R;

import java.util.ArrayList;
import java.util.List;

public class SelectTempWindowDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener periodListener;
    private MenuSelectAdapter adapter;
    private PickerView pickerTempDown;
    private PickerView pickerTempUp;
    private PickerView pickerHuiCha;
    private LinearLayout llTime2;
    private LinearLayout llThree;
    private String nowTempDown;
    private String nowTempUp;
    private String nowHuiCha;
    private TextView tvTitle1;
    private TextView tvTitle2;
    private String title1;
    private String title2;
    /**
     * Default contents: temperList holds "0℃" to "98℃" for the lower wheel, temperList1 holds "1℃"
     * to "99℃" for the upper wheel, and huichaList holds "2℃" to "10℃".
     */
    List<String> temperList = new ArrayList<>();
    List<String> temperList1 = new ArrayList<>();
    List<String> huichaList = new ArrayList<>();

    /**
     * IsTwo reveals the upper wheel and links the two wheels; IsHuiCha is set only by
     * setValueAndHuiCha and switches the confirm callback to the three-argument form.
     */
    private boolean IsTwo = false;
    private boolean IsHuiCha =false;


    public SelectTempWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectTempWindowDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectTempWindowDialog(Context context, int themeResId, boolean isTwo, PeriodListener periodListener) {
        super(context, themeResId);
        this.context = context;
        this.IsTwo = isTwo;
        this.periodListener = periodListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.window_select_temp);

        // Stretches the dialog to full width with content height and pins it to the bottom of the
        // screen.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        initUI();
    }

    public void setListener(PeriodListener periodListener) {
        this.periodListener = periodListener;
    }

    private void initUI() {
        // Defaults are filled only into empty lists, so lists given through setValueList are kept;
        // the one-list setValueList empties temperList1, which then gets the 1 to 99 default here.
        if (temperList.size() == 0) {
            for (int i = 0; i < 99; i++) {
                temperList.add(i+"℃");
            }
        }
        if (temperList1.size() == 0) {
            for (int i = 1; i < 100; i++) {
                temperList1.add(i+"℃");
            }
        }

        if (huichaList.size() == 0) {
            for (int i = 2; i < 11; i++) {
                huichaList.add(i+"℃");
            }
        }
        llTime2 = findViewById(R.id.llTwo);
        llThree= findViewById(R.id.llThree);

        tvTitle1= findViewById(R.id.tvTitle1);
        tvTitle2= findViewById(R.id.tvTitle2);

        pickerTempDown = findViewById(R.id.pickerTempDown);
        pickerTempUp = findViewById(R.id.pickerTempUp);
        pickerHuiCha = findViewById(R.id.pickerHuiCha);

        pickerTempDown.setData(temperList);
        pickerTempUp.setData(temperList1);
        pickerHuiCha.setData(huichaList);

        pickerTempDown.setSelected(nowTempDown);
        tvTitle1.setText(title1);
        tvTitle2.setText(title2);

        if(IsTwo) {
            llTime2.setVisibility(View.VISIBLE);
            pickerTempUp.setSelected(nowTempUp);

            // Picking a lower value limits the upper wheel to entries after it, e.g. "20℃" is
            // index 19 in temperList1, so the upper wheel gets "21℃" to "99℃". A value missing
            // from temperList1 gives index -1 and the full list. The previous upper value stays
            // selected if still present, otherwise the first entry.
            pickerTempDown.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    String value=pickerTempUp.getNowSelectValue();

                    int intValue =  temperList1.indexOf(text);
                    List<String> newlist=new ArrayList<>();
                    for (int i =intValue+1; i < temperList1.size(); i++) {
                        newlist.add(temperList1.get(i));
                    }
                    pickerTempUp.setData(newlist);

                    int newIndex =  newlist.indexOf(value);

                    if (newIndex>=0) {
                        pickerTempUp.setSelected(value);
                    }else{
                        pickerTempUp.setSelected(0);
                    }
                }
            });

            // Picking an upper value limits the lower wheel to entries before it, e.g. "30℃" is
            // index 30 in temperList, giving "0℃" to "29℃". An upper value not in temperList, such
            // as "99℃", restores the full lower list.
            pickerTempUp.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    String value=pickerTempDown.getNowSelectValue();
                    int intValue =  temperList.indexOf(text);
                    List<String> newlist=new ArrayList<>();

                    if(intValue==-1){
                        newlist.addAll(temperList);
                        pickerTempDown.setData(newlist);
                    }else{
                        for (int i = 0; i < intValue; i++) {
                            newlist.add(temperList.get(i));
                        }
                        // Index 0 leaves nothing below, so the chosen value itself is used to keep
                        // the lower wheel non-empty.
                        if(newlist.size()==0){
                            newlist.add(text);
                        }
                        pickerTempDown.setData(newlist);
                    }
                    int newIndex =  newlist.indexOf(value);

                    if (newIndex>=0) {
                        pickerTempDown.setSelected(value);
                    }else{
                        // When the old lower value is gone, the highest remaining entry is
                        // selected.
                        pickerTempDown.setSelected(newlist.size()-1);
                    }
                }
            });
        }
        if(IsHuiCha){
            llThree.setVisibility(View.VISIBLE);
            pickerHuiCha.setSelected(nowHuiCha);
        }

        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    public void setValue(String title1,String nowTempDown) {
        this.title1=title1;
        this.nowTempDown = nowTempDown;
    }

    public void setValueAndHuiCha(String title1,String nowTempDown,String nowHuiCha) {
        this.IsHuiCha=true;
        this.title1=title1;
        this.nowTempDown = nowTempDown;
        this.nowHuiCha = nowHuiCha;
    }

    public void setValue(String title1,String nowTempDown,String title2,String nowTempUp) {
        this.title1=title1;
        this.nowTempDown = nowTempDown;
        this.title2=title2;
        this.nowTempUp = nowTempUp;
    }

    /**
     * Replaces the lower list and empties the upper one; it only affects the wheels if called
     * before the dialog is created.
     */
    public void setValueList(List<String> list) {
        temperList.clear();
        temperList1.clear();
        temperList.addAll(list);
    }

    public void setValueList(List<String> list,List<String> list1) {
        temperList.clear();
        temperList1.clear();
        temperList.addAll(list);
        temperList1.addAll(list1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // HuiCha mode sends an empty upper value; otherwise the upper wheel's current value is
            // sent, even when that wheel is not shown.
            case R.id.tvConfirm:{
                if(IsHuiCha) {
                    String nowValue = pickerTempDown.getNowSelectValue();
                    String nowValueHuiCha= pickerHuiCha.getNowSelectValue();
                    periodListener.refreshListener(nowValue,"",nowValueHuiCha);
                }else {
                    String nowValue = pickerTempDown.getNowSelectValue();
                    String nowValueUp = pickerTempUp.getNowSelectValue();
                    periodListener.refreshListener(nowValue,nowValueUp);
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * Receives confirmed selections; which overload is called depends on whether setValueAndHuiCha
     * was used.
     */
    public interface PeriodListener {
        void refreshListener(String tempDown,String tempUp);
        void refreshListener(String tempDown,String tempUp,String huicha);
    }

}
