/*
 * Draws a bar chart of up to 31 bars, each the same bitmap stretched to a height proportional to
 * its value over a given maximum. start sets the values and the maximum and runs a two-second
 * animation. Its applyTransformation grows the displayed values from zero and triggers a redraw,
 * and onDraw paints from those displayed values. Tapping near a bar marks it in text, so onDraw
 * writes that bar's value beside it.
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

public class Histogram31View extends View {

    private HistogramAnimation ani;
    private Bitmap bitmap;
    /**
     * Target values set by start. aniProgress holds the values actually drawn, and the animation
     * fills it from these.
     */
    private float progress[] = new float[]{0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F};
    private float aniProgress[];
    /**
     * Per-bar selection flags: 1 marks the bar whose value label is drawn, 0 every other bar.
     */
    private int text[];
    private Paint paint;
    private final int TRUE = 1;
    private int flag;
    private Paint titlePaint;
    private float MaxValue = 0;

    public Histogram31View(Context context) {
        super(context);
        init();
    }

    public Histogram31View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        aniProgress = new float[]{0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F};
        text = new int[aniProgress.length];
        ani = new HistogramAnimation();
        ani.setDuration(2000);
        titlePaint = new Paint();
        paint = new Paint();
        titlePaint.setColor(Color.BLACK);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_lan_progress);
    }

    public void start(float[] multiple, float MaxValue) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_lan_progress);
        progress = multiple;
        // A fresh array clears any label selected for the previous data.
        text = new int[multiple.length];
        this.MaxValue = MaxValue;
        // TRUE + 1 is the flag value that enables the growing phase in HistogramAnimation.
        flag = TRUE + 1;
        startAnimation(ani);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(sp(12));
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);
        // Horizontal step between bars: the width less one bar's 5dp, split into 30 gaps so 31
        // bars span the view. For example, 1080 px wide at density 3 gives (1080 - 15) / 30 = 35
        // px.
        int padding = (w - dp(5)) / 30;
        if (aniProgress != null && aniProgress.length > 0) {
            for (int i = 0; i < aniProgress.length; i++) {
                float v = aniProgress[i];
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sp(15));
                paint.setColor(Color.parseColor("#6DCAEC"));
                Rect rect = new Rect();
                rect.left = padding * i;
                rect.right = padding * i + dp(5);
                // Height scales v against MaxValue, and the 10dp offset keeps a full bar below the
                // top edge. For example, with h = 300 and v = MaxValue / 2, top = 150 + dp(10).
                rect.top = (int) (h - (v / MaxValue) * h) + dp(10);
                rect.bottom = h;
                canvas.drawBitmap(bitmap, null, rect, paint);
                // Show the value above the selected bar
                if (text[i] == TRUE) {
                    float x = rect.left;
                    float y = rect.top;
                    String number = v + "";
                    Rect bounds = new Rect();
                    this.paint.getTextBounds(number, 0, number.length(), bounds);
                    // Moves the label left by the width of the whole number, measured with the
                    // paint it is drawn with.
                    x = x - bounds.width();
                    canvas.drawText(v + "", x, y, this.paint);
                }

            }
        }

    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds the pixel value to the nearest whole number.
        return (int) (getContext().getResources().getDisplayMetrics().density * value + 0.5f);
    }

    private int sp(int size) {
        return (int) (size * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private class HistogramAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f && flag == (TRUE + 1)) {
                for (int i = 0; i < aniProgress.length; i++) {
                    // The int cast truncates each intermediate value, so bars grow in whole units.
                    // At interpolatedTime 1.0 the else branch copies the exact targets.
                    aniProgress[i] = (int) (progress[i] * interpolatedTime);
                }
            } else {
                for (int i = 0; i < aniProgress.length; i++) {
                    aniProgress[i] = progress[i];
                }
            }
            invalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hit is strictly between bar i's left edge and 10dp to its right. Every drawn bar is
        // tested.
        int padding = (getWidth() - dp(5)) / 30;
        int x = (int) event.getX();
        // Select the bar under the touch and clear the others
        for (int i = 0; i < aniProgress.length; i++) {
            if (x > padding * i + dp(5) - dp(5) && x < padding * i + dp(5) + dp(5)) {
                text[i] = 1;
                for (int a = 0; a < aniProgress.length; a++) {
                    if (i != a) {
                        text[a] = 0;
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
        return super.onTouchEvent(event);
    }


}
