/*
 * Draws twelve vertical bars, each a stretched bitmap whose height is its value's share of a
 * maximum, and animates them growing from zero. start stores the targets and runs
 * HistogramAnimation, whose frames write into aniProgress and invalidate; onDraw paints from
 * aniProgress, not progress. A touch marks the bar under the finger in text, and the next draw
 * writes that bar's value beside its top. progress needs at least twelve values, since the
 * animation and draw loops cover all twelve slots of aniProgress.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valnotix.smarthotwater.R;

/**
 * 自定义柱状图
 */
public class HistogramView extends View {
    private Paint paint, //绘制柱形
                  titlePaint; //绘制坐标轴刻度
    private float MaxValue = 0; //y轴最大值
    /**
     * Target values; start replaces this with the caller's own array rather than a copy.
     */
    private float[] progress = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; //各柱形数值
    private float[] aniProgress; //用于绘制动画
    /**
     * Only start sets this, to 2; with any other value each animation frame jumps straight to the
     * targets.
     */
    private int flag;//判断是点击事件重绘还是动画重绘
    private final int TRUE = 1;
    private HistogramAnimation ani; //动画
    private Bitmap bitmap;
    /**
     * One slot per bar; TRUE shows that bar's value label, and start clears all slots by
     * allocating a new array.
     */
    private int[] text; //mark
    private int iMarginLeft = -1; //柱形之间的间距

    public HistogramView(Context context) {
        super(context);
        init(); //初始化
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(); //初始化
    }

    private void init() {
        aniProgress = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; //初始化为0
        text = new int[aniProgress.length];
        ani = new HistogramAnimation();
        ani.setDuration(2000); //动画时长
        titlePaint = new Paint(); //区域标题 画笔
        paint = new Paint(); //画柱形 画笔
        titlePaint.setColor(Color.BLACK);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_lan_progress);
    }

    public void start(float[] progress, float max) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_lan_progress);
        this.progress = progress; //设置progress
        text = new int[progress.length];
        MaxValue = max; //设定y轴最大值
        flag = 2; //动画进行重绘
        startAnimation(ani);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //提取宽高
        int width = getWidth(), height = getHeight();
        iMarginLeft = (width - 12 * dp2px(15)) / 11;

        //设定标题屬性
        titlePaint.setTextAlign(Paint.Align.RIGHT); //标题靠右对齐
        titlePaint.setTextSize(sp2px(12)); //12sp
        titlePaint.setAntiAlias(true); //抗锯齿
        titlePaint.setStyle(Paint.Style.FILL);

        // Step between bar left edges, sized so the twelfth bar ends at the view's right edge:
        // with width 1080 and 15dp = 45 px, x = 94 and bar 11 spans 1034 to 1079.
        int x = (width-dp2px(15)) / 11;

        //绘制对应图形
        if (aniProgress != null && aniProgress.length > 0) {
            for (int i = 0; i < aniProgress.length; i++) {
                float barValue = aniProgress[i];
                paint.setAntiAlias(true); //抗锯齿
                paint.setStyle(Paint.Style.FILL); //画笔属性是实心
                paint.setTextSize(sp2px(15)); //画笔字体大小  15sp
                paint.setColor(Color.parseColor("#6DCAEC"));
                //设定矩形的绘制范围
                Rect rect = new Rect();
                rect.left = i * x;
                rect.right = rect.left + dp2px(15);
                // The bar's height is its share of MaxValue, less 10dp at the top. With height
                // 400, barValue 50 and MaxValue 100, top is 200 plus 10dp.
                rect.top = (int) (height - height * (barValue / MaxValue)) + dp2px(10); //barValue/MaxValue得知数值在所在的百分比
                rect.bottom = height;

                canvas.drawBitmap(bitmap, null, rect, paint);
                //在选中柱形的顶部绘制具体数值
                if(text[i] == TRUE){
                    float x_value = rect.left;
                    float y_value = rect.top;
                    String value = "" + barValue;
                    Rect bounds = new Rect();
                    paint.getTextBounds(value, 0, value.length(), bounds);
                    int textWidth = bounds.width();
                    // Moves the label left by its own width so the text ends at the bar's left
                    // edge, with its baseline at the bar's top.
                    x_value = x_value - textWidth;
                    canvas.drawText("" + barValue, x_value, y_value, paint);
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 15dp gives 39.375 + 0.5, truncated to 39.
     */
    private int dp2px(float px) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (px * density + 0.5f);
    }

    private int sp2px(int sp) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * fontScale) + 0.5f);
    }

    private class HistogramAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime goes from 0 to 1 over the 2000 ms; mid-animation values are
            // truncated to whole numbers, so a target of 7.5 at time 0.5 draws as 3.
            if (interpolatedTime < 1.0f && flag == 2) {
                for (int i = 0; i < aniProgress.length; i++) {
                    aniProgress[i] = (int) (interpolatedTime * progress[i]);
                }
            } else {
                // The final frame copies exact targets, so fractional values are drawn untruncated
                // once the animation ends.
                for (int i = 0; i < aniProgress.length; i++) {
                    aniProgress[i] = progress[i];
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (getWidth()-dp2px(15)) / 11;
        int position = (int) event.getX();
        for(int i=0;i<12;i++){
            // The left bound reduces to i*x, so bar i is hit strictly between i*x and i*x + 30dp;
            // with x = 94 and 15dp = 45, a touch at 100 hits bar 1. Where ranges overlap, the
            // higher bar wins because its match clears the earlier one.
            if(position>(dp2px(15)+(i*x))-dp2px(15)&&position<(i*x)+dp2px(15)+dp2px(15)){
                //判断当前位置符合点的区域
                text[i] = TRUE;
                for(int j =0;j<12;j++){
                    if(i!=j){
                        text[j] = 0;
                    }
                }
                // invalidate must run on the UI thread; postInvalidate queues the redraw from any
                // other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Every event type, moves included, runs the hit test above; the return value comes from
        // View's default handling.
        return super.onTouchEvent(event);
    }
}
