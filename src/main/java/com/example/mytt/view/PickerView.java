/*
 * Draws up to five rows of a string list centred on the selected index, shrinking and greying rows
 * by distance from the middle and shifting them by the drag offset. Each move adds to mMoveLen;
 * every time it passes half a row the selection steps by one and the offset moves back a full row,
 * pinned at the list ends. On release the offset resets, so the selected row snaps to the centre.
 */
package com.example.mytt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一行为选中项，上下拖动换项，松手后停在最近一项。
 * onSelect 只在用户拖动换项后松手时回调，setData / setSelected 不回调。
 */
public class PickerView extends View {
    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected = 0;
    private Paint mPaint;
    private float mTextSize; //选中项字号
    private float mItemHeight; //每行高度
    /**
     * Stays within half a row of zero through the move handling; positive means content dragged
     * down.
     */
    private float mMoveLen = 0; //拖动偏移
    private float mLastDownY;
    private int mDownSelected; //按下时的选中项
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        // Rows are twice the 20 sp text size, so five rows make the default height.
        mItemHeight = mTextSize * 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = new ArrayList<>(datas);
        mCurrentSelected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        // getNowSelectValue needs this to be a valid index into the current data; an empty list
        // has none.
        mCurrentSelected = selected;
        invalidate();
    }

    /**
     * 选中与 mSelectItem 相同的项；列表里没有（或为 null）时选中项不变
     */
    public void setSelected(String mSelectItem) {
        int index = mDataList.indexOf(mSelectItem);
        if (index >= 0) {
            setSelected(index);
        }
    }

    public String getNowSelectValue() {
        return mDataList.get(mCurrentSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height; resolveSize lets an exact parent size, or a smaller
        // at-most limit, win.
        int height = resolveSize((int) (mItemHeight * 5), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = center + i * mItemHeight + mMoveLen;
            // Scale falls linearly with distance to a floor of 0.4, reached at 1.8 rows; with no
            // drag the rows one step out draw at about 0.67 and two steps out at 0.4.
            float scale = 1 - Math.min(Math.abs(y - center) / (mItemHeight * 3), 0.6f);
            mPaint.setTextSize(mTextSize * scale);
            mPaint.setColor(i == 0 ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                mDownSelected = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the distance since the previous event, so mLastDownY is updated on every
                // move.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 向下拖过半行换到上一项，向上拖过半行换到下一项，到头后不再移动
                while (mMoveLen > mItemHeight / 2) {
                    if (mCurrentSelected == 0) {
                        mMoveLen = mItemHeight / 2;
                        break;
                    }
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2) {
                    if (mCurrentSelected >= mDataList.size() - 1) {
                        mMoveLen = -mItemHeight / 2;
                        break;
                    }
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the offset snaps the selected row to the centre with no animation.
                mMoveLen = 0;
                invalidate();
                // A drag that ends on the starting row does not call back.
                if (mCurrentSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
