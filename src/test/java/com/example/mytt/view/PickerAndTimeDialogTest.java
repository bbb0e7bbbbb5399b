/*
 * Robolectric tests for custom views: PickerView's selection rules and scroll callback, the values
 * SelectTimeWindowDialog hands to its listener on confirm, that the two histogram views can lay
 * out, take a touch and draw before start, and that DeviceStatusChangeImageView ignores a second
 * start. The views are built on a bare Activity, and touches are fed straight to onTouchEvent.
 */
package com.example.mytt.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerAndTimeDialogTest {

    /**
     * A bare, fully set-up Activity serves as the context for every view and dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void touch(PickerView picker, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and x stays at 10, so only y differs between
        // calls.
        picker.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    @Test
    public void pickerKeepsSelectionForUnknownValueAndReportsOnlyUserScrolls() {
        PickerView picker = new PickerView(activity, null);
        List<String> selected = new ArrayList<>();
        picker.setOnSelectListener(selected::add);
        picker.setData(Arrays.asList("20", "50", "80", "100"));
        picker.setSelected("50");
        // An unknown value and null are both expected to leave the selection at 50.
        picker.setSelected("2.1bar");
        picker.setSelected(null);
        assertEquals("50", picker.getNowSelectValue());
        // Index 3 selects 100, then 80 by value; none of these changes made by code may reach the
        // listener, as the size check shows.
        picker.setSelected(3);
        picker.setSelected("80");
        assertEquals(0, selected.size());

        // 向上拖一行多：换到下一项，松手时回调一次
        touch(picker, MotionEvent.ACTION_DOWN, 300);
        touch(picker, MotionEvent.ACTION_MOVE, 200);
        touch(picker, MotionEvent.ACTION_MOVE, 100);
        // Starting from 80, a 200-pixel upward drag (300 to 100) ends on the next item, 100, and
        // the listener gets it once, on release.
        touch(picker, MotionEvent.ACTION_UP, 100);
        assertEquals("100", picker.getNowSelectValue());
        assertEquals(Arrays.asList("100"), selected);
    }

    /**
     * isTwo picks the two-value setValue overload; the listener's start and stop are appended in
     * that order.
     */
    private List<String> confirm(boolean isTwo, String... values) {
        List<String> got = new ArrayList<>();
        SelectTimeWindowDialog dialog = new SelectTimeWindowDialog(activity, R.style.dialog_style, isTwo,
                (start, stop) -> { got.add(start); got.add(stop); });
        if (isTwo) {
            dialog.setValue("起始时间", values[0], "结束时间", values[1]);
        } else {
            dialog.setValue("补水时间", values[0]);
        }
        dialog.show();
        // Confirm is clicked without any editing, so the callback reports the values set above.
        dialog.findViewById(R.id.tvConfirm).performClick();
        return got;
    }

    @Test
    public void timeDialogGivesWholeTimeFirstWithOneAndStartStopWithTwo() {
        // With one value the whole time comes first and stop is empty.
        assertEquals(Arrays.asList("06:30", ""), confirm(false, "06:30"));
        assertEquals(Arrays.asList("22:05", "07:45"), confirm(true, "22:05", "07:45"));
    }

    /**
     * One 1215x300 canvas shared by the histogram tests, the same size the views are laid out to.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1215, 300, Bitmap.Config.ARGB_8888));

    @Test
    public void histogram31ViewDrawsAndTakesATouchBeforeStart() {
        Histogram31View days = new Histogram31View(activity, null);
        days.layout(0, 0, 1215, 300);
        // No assertion: a touch at x 45 and drawing before start only have to not throw.
        days.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 45, 100, 0));
        days.draw(canvas);
    }

    @Test
    public void histogramViewDrawsBeforeStart() {
        HistogramView months = new HistogramView(activity, null);
        months.layout(0, 0, 1215, 300);
        months.draw(canvas);
    }

    @Test
    public void statusImageStartedTwiceRunsOneCycle() {
        List<Integer> shown = new ArrayList<>();
        // setImageResource is overridden to record each resource instead of showing it.
        DeviceStatusChangeImageView image = new DeviceStatusChangeImageView(activity) {
            @Override
            public void setImageResource(int resId) {
                shown.add(resId);
            }
        };
        image.startChange(R.drawable.img_0_bsddf_1, R.drawable.img_0_bsddf_2);
        image.startChange(R.drawable.img_0_bsddf_1, R.drawable.img_0_bsddf_2);
        // idle() runs only tasks already due and does not move the clock; afterwards the list must
        // hold the first resource once, so the second startChange added nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(R.drawable.img_0_bsddf_1), shown);
    }
}
