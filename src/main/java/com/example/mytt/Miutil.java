/*
 * Sets the app icon badge count through a content provider call to the launcher URI below; any
 * exception is logged and swallowed, so on launchers without that provider the call does nothing.
 */
package com.example.mytt;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class Miutil {

    /**
     * 华为桌面角标，其他桌面没有该接口时忽略
     */
    public static void setHuaWeiBadge(Context context, int count) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            // The badge is tied to this fixed activity class name and sent, with the package name
            // and count, as the bundle for the provider's "change_badge" method.
            bundle.putString("class", "com.example.mytt.WelcomeActivity");
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bundle);
        } catch (Exception e) {
            Log.e("Miutil", "setHuaWeiBadge: " + e.getMessage());
        }
    }
}
