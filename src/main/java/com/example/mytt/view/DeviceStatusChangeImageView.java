/*
 * Animates an ImageView by alternating between two drawable resources. startChange stores the two
 * resource ids, resets the step counter and posts a runnable to the view's handler. Each run
 * advances a four-step counter, sends the handler a message naming the image to show, and reposts
 * itself, so the cycle repeats until stopChange removes the pending runnable. The handler's
 * handleMessage is where setImageResource is actually called.
 */
package com.example.mytt.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DeviceStatusChangeImageView extends ImageView {
    private Context context;
    private int firstImgResources;
    private int secondImgResources;
    private final int FIRST_CHANG = 111;
    private final int SECOND_CHANG = 222;
    /**
     * Step of the cycle, 0 to 3. It is -1 before startChange, and in that state run does nothing
     * and does not repost itself.
     */
    private int NowNumber = -1;

    public DeviceStatusChangeImageView(Context context) {
        super(context);
        this.context = context;
    }

    public DeviceStatusChangeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceStatusChangeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Cycles first/second image: a long pause on the first, then two quick flashes
    Runnable runnableChange = new Runnable() {

        @Override
        public void run() {
            if (NowNumber == 0) {
                NowNumber = 1;
                handler.sendEmptyMessage(FIRST_CHANG);
                // One cycle: the first image shows for 1000 ms, then second, first and second for
                // 200 ms each, 1600 ms in total.
                handler.postDelayed(this, 1000);
            } else if (NowNumber == 1) {
                NowNumber = 2;
                handler.sendEmptyMessage(SECOND_CHANG);
                handler.postDelayed(this, 200);
            } else if (NowNumber == 2) {
                NowNumber = 3;
                handler.sendEmptyMessage(FIRST_CHANG);
                handler.postDelayed(this, 200);
            } else if (NowNumber == 3) {
                NowNumber = 0;
                handler.sendEmptyMessage(SECOND_CHANG);
                handler.postDelayed(this, 200);
            }
        }
    };


    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int message = msg.what;
            switch (message) {
                case FIRST_CHANG:
                    setImageResource(firstImgResources);
                    break;
                case SECOND_CHANG:
                    setImageResource(secondImgResources);
                    break;
            }
        }
    };

    public void startChange(int firstRid, int secondRid) {
        firstImgResources = firstRid;
        secondImgResources = secondRid;
        NowNumber = 0;
        // Removing any pending run first keeps a repeated call from running two loops at once,
        // which would double the switching rate.
        handler.removeCallbacks(runnableChange);
        handler.post(runnableChange);
    }


    public void stopChange() {
        handler.removeCallbacks(runnableChange);
    }
}
