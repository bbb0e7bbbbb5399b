/*
 * Shows the welcome layout for 1.5 seconds, then opens LoginActivity and finishes. Before that,
 * onCreate resets MyReceiver.HUAWEI_BADGE_COUNT to zero and passes it to Miutil.setHuaWeiBadge.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mytt.testpush.MyReceiver;
import com.valnotix.smarthotwater.R;

public class WelcomeActivity extends BaseActivity {
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        }
    };

    private String StartTime = "2018-08-27 00:00:00";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        new Thread() {
            @Override
            public void run() {
                // The worker thread only queues the delayed message; the handler, created on the
                // activity's thread, does the launch.
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        }.start();

        MyReceiver.HUAWEI_BADGE_COUNT = 0;
        Miutil.setHuaWeiBadge(this, MyReceiver.HUAWEI_BADGE_COUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed before the delay ends, the pending message is dropped, so
        // LoginActivity is not opened afterwards.
        handler.removeMessages(1);
    }
}
