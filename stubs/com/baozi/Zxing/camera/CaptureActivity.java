package com.baozi.Zxing.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valnotix.smarthotwater.R;

/**
 * Stand-in for the QR scanner's CaptureActivity: there is no camera, so the text the camera
 * would have read is typed into a field, and "OK" returns it as the extra "result".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        final EditText edResult = findViewById(R.id.edCaptureResult);
        findViewById(R.id.tvCaptureOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", edResult.getText().toString()));
                finish();
            }
        });
    }
}
