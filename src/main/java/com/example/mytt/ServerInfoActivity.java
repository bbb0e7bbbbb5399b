/*
 * Shows the server info layout, which the registration checkbox opens, and closes itself when the
 * back image is tapped.
 */
package com.example.mytt;

import android.os.Bundle;
import android.view.View;

import com.valnotix.smarthotwater.R;

public class ServerInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_info);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
