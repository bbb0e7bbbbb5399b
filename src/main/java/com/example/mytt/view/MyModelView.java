/*
 * Shows a picture chosen by a numeric type and lays other views over it, inside a layout inflated
 * from layout_mymodel. initNowType must be called first: it stores iNowType and loads the base
 * drawable. After layout it adds two clickable images placed by per-type fractions of the view
 * size, starts the frame loop and tells the listener. updateWaterLevel swaps the base picture
 * using a name built from the type and two level strings, while addTempView and addTempViewByType7
 * add text items that updateValueByKey fills by key. Keyed images in hashMapImg step through
 * frames every 200 ms on the same handler until StopRunnable. Every drawable is found by name at
 * runtime through getIdentifier and decoded by readBitMap.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnotix.smarthotwater.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 这是使用的自定义图片
 */
public class MyModelView extends RelativeLayout {

    private Context mContext;
    private ImageView m_imgMode;
    private ImageView m_imgMoNi, m_imgTongYong;
    /**
     * Stays -1 until initNowType runs; only types 0, 1, 2, 4 and 7 get positions and level
     * pictures, and any other value leaves every margin at 0.
     */
    private int iNowType = -1;
    /**
     * Text items by the name given to addTempView; reusing a name replaces the map entry, but the
     * earlier view stays in the layout.
     */
    private HashMap<String, AutoFitTextView> hashMapValue = new HashMap<>();
    /**
     * Animated images by key; each view's tag holds its next frame number as an Integer.
     */
    private HashMap<String, ImageView> hashMapImg = new HashMap<>();
    private ImgClickListener imgClickListener;

    /**
     * Last level pair shown; starting at "-1" means the first call with any other pair redraws.
     */
    private String bufferWater1 = "-1", bufferWater2 = "-1";

    public MyModelView(Context context) {
        super(context);

        mContext = context;
        // Attaching to this view makes the layout's children ours, which initUI needs before it
        // calls findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_mymodel, this, true);

        initUI();
    }

    public MyModelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_mymodel, this, true);

        initUI();
    }

    public MyModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_mymodel, this, true);

        initUI();
    }

    private void initUI() {

        // imgModel is the base picture that initNowType and updateWaterLevel replace.
        m_imgMode = findViewById(R.id.imgModel);

    }

    public void initNowType(int iType) {

        iNowType = iType;

        // For type 2 this looks up img_moni_type_2; if no such drawable exists the id is 0,
        // readBitMap returns null and the image is cleared.
        int iResID = mContext.getResources().getIdentifier("img_moni_type_" + iNowType,
                "drawable", mContext.getPackageName());
        Bitmap mBitmap = readBitMap(mContext, iResID);
        m_imgMode.setImageBitmap(mBitmap);

        // Posting to m_imgMode delays the work until after layout, so getWidth and getHeight in
        // initMoNTongYView are not 0. Each call adds another pair of images and posts
        // runnableAnimation again.
        m_imgMode.post(new Runnable() {
            @Override
            public void run() {
                initMoNTongYView();

                handler.post(runnableAnimation);
                // setImgClickListener must have been called before this runs.
                imgClickListener.onInitTypePostListener();
            }
        });
    }


    public void updateWaterLevel(String m_bufferWater1, String m_bufferWater2) {

        // "--" means no reading and is shown as level 0.
        if (m_bufferWater1.equals("--"))
            m_bufferWater1 = "0";

        if (m_bufferWater2.equals("--"))
            m_bufferWater2 = "0";

        // Nothing changed, so the same bitmap is not decoded again.
        if (m_bufferWater1.equals(bufferWater1) && m_bufferWater2.equals(bufferWater2))
            return;

        bufferWater1 = m_bufferWater1;
        bufferWater2 = m_bufferWater2;

        int iResID = 0;
        String strMode = "";
        // Type 1 with levels "3" and "2" gives img_moni_type_1_3_2; types 0 and 4 always end in
        // "_0", and type 7 puts the second level first. Other types build no name.
        if (iNowType == 0 || iNowType == 4) {
            strMode = "img_moni_type_" + iNowType + "_" + bufferWater1 + "_" + "0";
        } else if (iNowType == 1 || iNowType == 2) {
            strMode = "img_moni_type_" + iNowType + "_" + bufferWater1 + "_" + bufferWater2;
        } else if (iNowType == 7) {      // 进水、出水的顺序调换
            strMode = "img_moni_type_" + iNowType + "_" + bufferWater2 + "_" + bufferWater1;
        }

        Log.e("MyModelView", "当前，水箱水位的图片：" + strMode);

        iResID = mContext.getResources().getIdentifier(strMode, "drawable", mContext.getPackageName());
        Bitmap mBitmap = readBitMap(mContext, iResID);
        m_imgMode.setImageBitmap(mBitmap);
    }


    private void initMoNTongYView() {

        // Sizes after layout; the fractions below are of these.
        int mWidthView = getWidth();
        int mHeightView = getHeight();

        //位置尺寸
        int mLeftMoNi = 0, mTopMoNi = 0, mLeftTongY = 0, mTopTongY = 0;
        // With a width of 1000, type 0 puts m_imgMoNi at left 333 and m_imgTongYong at 540 on the
        // same top. Type 7 instead stacks them at one left edge with different tops.
        if (iNowType == 0) {
            mLeftMoNi = (int) ((float) mWidthView * 0.33391154F);
            mTopMoNi = (int) ((float) mHeightView * 0.8024948F);
            mLeftTongY = (int) ((float) mWidthView * 0.5403296F);
            mTopTongY = mTopMoNi;

        } else if (iNowType == 1) {
            mLeftMoNi = (int) ((float) mWidthView * 0.4878661F);
            mTopMoNi = (int) ((float) mHeightView * 0.891182F);
            mLeftTongY = (int) ((float) mWidthView * 0.5983264F);
            mTopTongY = mTopMoNi;
        } else if (iNowType == 2) {
            mLeftMoNi = (int) ((float) mWidthView * 0.48510638F);
            mTopMoNi = (int) ((float) mHeightView * 0.88073397F);
            mLeftTongY = (int) ((float) mWidthView * 0.59574467F);
            mTopTongY = mTopMoNi;
        } else if (iNowType == 4) {
            mLeftMoNi = (int) ((float) mWidthView * 0.28145942F);
            mTopMoNi = (int) ((float) mHeightView * 0.7675033F);
            mLeftTongY = (int) ((float) mWidthView * 0.52122116F);
            mTopTongY = mTopMoNi;
        } else if (iNowType == 7) {
            mLeftMoNi = (int) ((float) mWidthView * 0.05376344F);
            mTopMoNi = (int) ((float) mHeightView * 0.7007299F);
            mLeftTongY = mLeftMoNi;
            mTopTongY = (int) ((float) mHeightView * 0.850365F);
        }

        m_imgMoNi = new ImageView(mContext);
        // Types 0, 4 and 7 set the drawable directly; the others go through readBitMap and get an
        // RGB_565 bitmap.
        if (iNowType == 0 || iNowType == 4 || iNowType == 7)
            m_imgMoNi.setImageResource(R.drawable.img_main_moni);
        else {
            Bitmap mBitmap = readBitMap(mContext, R.drawable.img_main_moni);
            m_imgMoNi.setImageBitmap(mBitmap);
        }

        RelativeLayout.LayoutParams imgMoNiLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinning to the top-left corner makes the margins work as absolute x and y offsets.
        imgMoNiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        // 靠父布局左边
        imgMoNiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);        // 靠父布局顶部
        imgMoNiLayoutParams.leftMargin = mLeftMoNi;                              // 与父布局左边的距离
        imgMoNiLayoutParams.topMargin = mTopMoNi;                              // 与父布局顶部的距离

        m_imgMoNi.setLayoutParams(imgMoNiLayoutParams);

        // Clicks are only forwarded, so the listener must be set.
        m_imgMoNi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgClickListener.onMoNiClickListener(v);
            }
        });

        addView(m_imgMoNi);


        //========== 通用 =========
        m_imgTongYong = new ImageView(mContext);
        if (iNowType == 0 || iNowType == 4 || iNowType == 7)
            m_imgTongYong.setImageResource(R.drawable.img_main_tongyong);
        else {
            Bitmap mBitmap = readBitMap(mContext, R.drawable.img_main_tongyong);
            m_imgTongYong.setImageBitmap(mBitmap);
        }

        RelativeLayout.LayoutParams imgTongYongLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgTongYongLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        // 靠父布局左边
        imgTongYongLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);        // 靠父布局顶部
        imgTongYongLayoutParams.leftMargin = mLeftTongY;                  // 与父布局左边的距离
        imgTongYongLayoutParams.topMargin = mTopTongY;                    // 与父布局顶部的距离

        m_imgTongYong.setLayoutParams(imgTongYongLayoutParams);

        m_imgTongYong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgClickListener.onTongYongClickListener(v);
            }
        });

        addView(m_imgTongYong);
    }


    public interface ImgClickListener {

        void onMoNiClickListener(View v);

        void onTongYongClickListener(View v);

        void onInitTypePostListener();
    }

    public void setImgClickListener(ImgClickListener listener) {
        imgClickListener = listener;
    }


    /**
     * iX and iY are coordinates in a design space of mXContainValue by mYContainValue, scaled
     * to the view size. With iX 200, mXContainValue 1000 and a width of 500, the left edge is 100.
     * Each item is 98 by 60 design units. This must run after layout, or every size comes out 0.
     */
    public void addTempView(int iX, int iY, String strName,
                            float mXContainValue, float mYContainValue) {
        int mWidthView = getWidth();
        int mHeightView = getHeight();

        int mLeft = (int) (iX / mXContainValue * (float) mWidthView);
        int mTop = (int) (iY / mYContainValue * (float) mHeightView);

        int mItemWidth = (int) (98F / mXContainValue * (float) mWidthView);
        int mItemHeight = (int) (60F / mYContainValue * mHeightView);

        AutoFitTextView tv = new AutoFitTextView(mContext);

        // Any name containing "temp" gets the temperature background; all others get the bar
        // background.
        if (strName.indexOf("temp") >= 0)
            tv.setBackgroundResource(R.drawable.img_temp_bg);
        else
            tv.setBackgroundResource(R.drawable.img_bar_bg);

        // "--" stays until updateValueByKey sets a value for this name.
        tv.setText("--");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mContext.getResources().getColor(R.color.red));

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        // 靠父布局左边
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);        // 靠父布局顶部
        layoutParams.leftMargin = mLeft;                   // 与父布局左边的距离
        layoutParams.topMargin = mTop;                   // 与父布局顶部的距离
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;

        tv.setLayoutParams(layoutParams);

        addView(tv);
        hashMapValue.put(strName, tv);
    }

    /**
     * Same as addTempView, but the caller gives the item size in design units and the text is
     * fixed at 12 sp. An item 120 units wide in a 1200-unit space on a 600 px view is 60 px wide.
     */
    public void addTempViewByType7(int iX, int iY, String strName,
                                   float mItemWidth, float mItemHeight, float mXContainValue, float mYContainValue) {
        int mWidthView = getWidth();
        int mHeightView = getHeight();

        int mLeft = (int) (iX / mXContainValue * (float) mWidthView);
        int mTop = (int) (iY / mYContainValue * (float) mHeightView);

        // Cut to whole pixels here, then stored back in the float parameters.
        mItemWidth = (int) (mItemWidth / mXContainValue * (float) mWidthView);
        mItemHeight = (int) (mItemHeight / mYContainValue * mHeightView);

        AutoFitTextView tv = new AutoFitTextView(mContext);

        if (strName.indexOf("temp") >= 0)
            tv.setBackgroundResource(R.drawable.img_temp_bg);
        else
            tv.setBackgroundResource(R.drawable.img_bar_bg);

        tv.setText("--");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(mContext.getResources().getColor(R.color.red));

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        // 靠父布局左边
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);        // 靠父布局顶部
        layoutParams.leftMargin = mLeft;                   // 与父布局左边的距离
        layoutParams.topMargin = mTop;                   // 与父布局顶部的距离
        layoutParams.width = (int) mItemWidth;
        layoutParams.height = (int) mItemHeight;

        tv.setLayoutParams(layoutParams);

        addView(tv);
        hashMapValue.put(strName, tv);
    }

    /**
     * An unknown key is ignored.
     */
    public void updateValueByKey(String strKey, String strValue) {
        AutoFitTextView tv = hashMapValue.get(strKey);
        if (tv == null)
            return;

        tv.setText(strValue);
    }


    /**
     * Only registers a view with frame tag 1 and adds it; its frames appear on the next
     * runnableAnimation tick. A key already present is left as it is.
     */
    public void StartAnimationByKey(String strKey) {
        ImageView imageView = hashMapImg.get(strKey);
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setTag(1);
            hashMapImg.put(strKey, imageView);
            addView(imageView);
        }
    }

    public void StopAnimationByKey(String strKey) {
        ImageView imageView = hashMapImg.get(strKey);
        if (imageView == null)
            return;

        // Set by StartAnimationByKey or the frame loop, so it is always an Integer here.
        int iPosition = (int) imageView.getTag();
        // Type 2, key "fan" and tag 3 give img_2_fan_3; if no drawable has that name, the view is
        // just removed.
        String strName = "img_" + iNowType + "_" + strKey + "_" + iPosition;
        int iResID = mContext.getResources().getIdentifier(strName,
                "drawable", mContext.getPackageName());

        if (iResID == 0) {
            imageView.setVisibility(View.GONE);

            hashMapImg.remove(strKey);
            removeView(imageView);
            return;
        }

        Bitmap bm = readBitMap(mContext, iResID);
        if (!bm.isRecycled()) {
            // 回收
            bm.recycle();
            System.gc();
        }

        imageView.setVisibility(View.GONE);

        hashMapImg.remove(strKey);
        removeView(imageView);
    }

    public void StopAllAnimation() {

        // Views are removed inside the loop, but the map is cleared only afterwards; removing
        // entries while iterating would make the iterator throw ConcurrentModificationException.
        Iterator entries = hashMapImg.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            ImageView value = (ImageView) entry.getValue();

            int iPosition = (int) value.getTag();
            String strName = "img_" + iNowType + "_" + key + "_" + iPosition;
            int iResID = mContext.getResources().getIdentifier(strName,
                    "drawable", mContext.getPackageName());

            if (iResID == 0) {
                value.setVisibility(GONE);
                removeView(value);
                continue;
            }

            Bitmap bm = readBitMap(mContext, iResID);
            if (!bm.isRecycled()) {
                // 回收
                bm.recycle();
                System.gc();
            }

            value.setVisibility(View.GONE);
            removeView(value);
        }

        hashMapImg.clear();
    }

    public void StopRunnable() {
        // Only stops future ticks; the keyed images stay in the layout and in hashMapImg.
        handler.removeCallbacks(runnableAnimation);
    }


    /**
     * The no-argument constructor ties this handler to the looper of the thread that builds the
     * view. It is used only for post and postDelayed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Runnable runnableAnimation = new Runnable() {
        @Override
        public void run() {

            // Tags run through frames 1 to 5. A tag of 5 shows frame 5 and stores 6; on the next
            // tick 6 wraps to 1, frame 1 is shown and 2 is stored. A missing frame keeps the
            // previous image.
            Iterator entries = hashMapImg.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                ImageView value = (ImageView) entry.getValue();

                int iPosition = (int) value.getTag();
                if (iPosition == 6)
                    iPosition = 1;

                String strName = "img_" + iNowType + "_" + key + "_" + iPosition;
                int iResID = mContext.getResources().getIdentifier(strName,
                        "drawable", mContext.getPackageName());

                if (iResID != 0) {
                    Bitmap myBitmap = readBitMap(mContext, iResID);
                    value.setImageBitmap(myBitmap);
                }

                iPosition = iPosition + 1;
                value.setTag(iPosition);
                // Putting to an existing key replaces the value without changing the map's
                // structure, so the running iterator stays valid.
                hashMapImg.put(key, value);
            }

            // Reschedules itself every 200 ms until StopRunnable removes it.
            handler.postDelayed(this, 200);
        }
    };


    // 以RGB_565方式读取图片资源，资源ID为0时返回null
    public Bitmap readBitMap(Context context, int resId) {

        if (resId == 0)
            return null;

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 but has no alpha channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            return null;
        }
    }
}
