/*
 * Shows an about screen whose only control closes it, and displays the app name with the version
 * string obtained from NetworkUtils.
 */
package com.example.mytt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

public class AboutUsActivity extends BaseActivity {

    private TextView m_tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aboutus);
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_tvVersion = findViewById(R.id.tvVersion);

        String version = NetworkUtils.getVersion(AboutUsActivity.this);
        // The label is the app_name string, then " Android V", then the version, so version "1.2"
        // ends the text with " Android V1.2".
        m_tvVersion.setText(getResources().getString(R.string.app_name) + " Android V" + version);
    }
}
