/*
 * Shrinks text one pixel at a time until the whole string measured as one line fits the padded
 * width and the line height fits the padded height, never above maxTextSize. Refitting runs on
 * size, text and text-size changes, and setTextSize also resets the ceiling to the new size.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字自动缩小以放进控件的固定大小（不会大于设定的字号）
 */
public class AutoFitTextView extends TextView {

    private float maxTextSize;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML or the default becomes the ceiling.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    private void refitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // maxTextSize is still 0 while the TextView constructor sets the initial text, and width
        // is 0 before layout, so those early calls return here.
        if (width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy is measured so trial sizes leave the view's own paint alone until the final size
        // is chosen.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // 宽度或高度放不下时逐步缩小，最小 1px
        while (size > 1 && (paint.measureText(text) > width || paint.descent() - paint.ascent() > height)) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Calling super directly keeps the fitted size from resetting maxTextSize through the
        // override.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
