/*
 * Presents ways to add a device, routing clicks from three controls through one listener that can
 * close the screen or start SmartLinkActivity0.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnotix.smarthotwater.R;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity);
        this.findViewById(R.id.tvDelete).setOnClickListener(this);
        this.findViewById(R.id.tvConfig).setOnClickListener(this);
        this.findViewById(R.id.tvSmartLink).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; onCreate registers this listener on only three
        // views.
        switch (view.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                break;
            case R.id.tvSmartLink:
                // The new screen opens on top of this one, which stays on the back stack so going
                // back returns here.
                Intent intent = new Intent(this, SmartLinkActivity0.class);
                startActivity(intent);
            default:
        }
    }
}
