/*
 * Base activity that stores itself as a Context in mContext once created and offers a short toast
 * helper that uses it.
 */
package com.example.mytt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToastMessage depends on this assignment, so it must only be called after onCreate has
        // run.
        mContext = this;
    }

    public void ToastMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
