/*
 * Compound control that inflates one layout into itself and offers setters that change text and
 * toggle visibility of its children: a value, a name, a unit, a state icon, a timer icon and an
 * alternate two-temperature row. Each constructor inflates first and then runs initUI, which
 * depends on that order because it looks the children up by id. The only state held outside the
 * views is isOpen, which getState reads back.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

public class MyButton extends LinearLayout {

    private TextView tvValue,tvName,tvJiReGaoWen,tvShuiXiangDiWen,tvDanWei;
    private ImageView imgState,imgTimer;
    private LinearLayout llDefault,llJiReGaoWen;
    /**
     * Starts false, so initUI always shows the closed image; only setState changes it afterwards.
     */
    private boolean isOpen=false;
    private Context context;

    public MyButton(Context context) {
        super(context);
        this.context = context;
        // attachToRoot true adds the layout's views as children of this LinearLayout, which is
        // what lets initUI's findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.my_button_layout, this, true);
        initUI();
    }

    public MyButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.my_button_layout, this, true);
        initUI();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.my_button_layout, this, true);
        initUI();
    }

    private void initUI(){
        tvValue = findViewById(R.id.tvValue);
        tvName = findViewById(R.id.tvName);
        tvJiReGaoWen = findViewById(R.id.tvJiReGaoWen);
        tvShuiXiangDiWen = findViewById(R.id.tvShuiXiangDiWen);
        tvDanWei = findViewById(R.id.tvDanWei);
        imgState = findViewById(R.id.imgState);
        imgTimer = findViewById(R.id.imgTimer);
        llDefault = findViewById(R.id.llDefault);
        llJiReGaoWen = findViewById(R.id.llJiReGaoWen);
        if(isOpen){
            imgState.setImageResource(R.drawable.img_btn_open);
        }else{
            imgState.setImageResource(R.drawable.img_btn_close);
        }
    }

    /**
     * 设置状态
     */
    public void setState(boolean open){
        // Closing also hides the icon, so the closed image set here shows only after
        // setImgState(true) or onlyShowName(false) makes it visible again.
        isOpen = open;
        if(open){
            imgState.setImageResource(R.drawable.img_btn_open);
            imgState.setVisibility(View.VISIBLE);
        }else{
            imgState.setImageResource(R.drawable.img_btn_close);
            imgState.setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态
     */
    public boolean getState(){
        return isOpen;
    }

    /**
     * 修改数值
     */
    public void setValue(String value){
        tvValue.setText(value);
    }

    public void setValueAndUnit(String value, String unit){
        tvValue.setText(value);
        tvDanWei.setText(unit);
    }

    /**
     * 设置名字
     */
    public void setName(String value){
        tvName.setText(value);
    }

    /**
     * 获取名字
     */
    public String getName(){
        // Returns whatever text the name view currently shows, including text from setName.
        return tvName.getText().toString();
    }

    /**
     * 设置名称颜色
     */
    public void setNameColor(int color){
        tvName.setTextColor(color);
    }

    public void onlyShowName(boolean isOnlySHow){
        if(isOnlySHow){
            tvValue.setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            // llLeft is not kept in a field, so it is looked up on each call.
            findViewById(R.id.llLeft).setVisibility(View.GONE);
        }else{
            tvValue.setVisibility(View.VISIBLE);
            imgState.setVisibility(View.VISIBLE);
            findViewById(R.id.llLeft).setVisibility(View.VISIBLE);
        }
    }

    public void setImgState(boolean isShow){
        if(isShow){
            imgState.setVisibility(View.VISIBLE);
        }else {
            imgState.setVisibility(View.GONE);
        }
    }
    /**
     * The timer icon and the value text alternate: one is shown and the other removed from layout.
     */
    public void setIsTimer(boolean isTimer){
        if(isTimer){
            imgTimer.setVisibility(View.VISIBLE);
            tvValue.setVisibility(View.GONE);
        }else {
            imgTimer.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps between the default row and the two-value row so that exactly one of them is visible.
     */
    public void setIsJiReGaoWen(boolean is){
        if(is){
            llJiReGaoWen.setVisibility(View.VISIBLE);
            llDefault.setVisibility(View.GONE);
        }else{
            llJiReGaoWen.setVisibility(View.GONE);
            llDefault.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置即热温度和水箱底温的值
     */
    public void setJiReGaoDiValue(String rev, String bedWen){
        tvJiReGaoWen.setText(rev);
        tvShuiXiangDiWen.setText(bedWen);
    }

    public void updateNameColor(int color) {
        tvName.setTextColor(color);
    }

    /**
     * 设为参数设置界面展示的按钮
     */
    public void setIsCanShuSheZhi(){
        // These stay hidden until onlyShowName(false), setIsTimer(false) or setImgState(true)
        // shows them again; the name icon added below is kept.
        tvValue.setVisibility(View.GONE);
        imgState.setVisibility(View.GONE);
        imgTimer.setVisibility(GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.img_set_value_icon);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes to the left of the name; the three null arguments leave the other sides
        // empty.
        tvName.setCompoundDrawables(drawable, null, null, null);
    }
}
