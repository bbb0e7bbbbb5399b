/*
 * Draws a progress ring: a light grey full circle, then an arc from the top clockwise covering the
 * current percent, then the percent as centred text. The arc uses firstColor, or a sweep gradient
 * once setColorArray has given two or more colours; ring width is held in pixels converted from
 * dp, 4 dp by default. Each setter triggers a redraw.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底环上画 0..100 的进度弧（颜色为 setFirstColor，设了 setColorArray 时为渐变），中间显示百分数。
 */
public class CircleProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int firstColor = Color.BLUE;
    private int[] colorArray = null;
    private float circleWidth;
    private int nowValue = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleWidth = 4 * getResources().getDisplayMetrics().density;
    }

    public void setFirstColor(int color) {
        firstColor = color;
        invalidate();
    }

    /**
     * @param colorIds 颜色资源 id（R.color.xxx）
     */
    public void setColorArray(int[] colorIds) {
        colorArray = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colorArray[i] = getResources().getColor(colorIds[i]);
        }
        invalidate();
    }

    /**
     * @param width 圆环宽度，单位 dp
     */
    public void setCircleWidth(int width) {
        circleWidth = width * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public int getNowValue() {
        return nowValue;
    }

    public void setProgress(int value) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        nowValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by circleWidth from the smaller half-side so the centred stroke stays inside the
        // view; a 200x100 view with a 10 px ring gives r = 40.
        float r = Math.min(cx, cy) - circleWidth;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(firstColor);
        if (colorArray != null && colorArray.length > 1) {
            // With null positions the colours are spread evenly around the centre, starting at the
            // 3 o'clock direction, while the arc itself starts at -90 degrees.
            paint.setShader(new SweepGradient(cx, cy, colorArray, null));
        }
        // Sweep is the percent times 3.6 degrees, so 25 draws a 90 degree arc.
        canvas.drawArc(oval, -90, nowValue * 360f / 100, false, paint);

        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(firstColor);
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(nowValue + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
