/*
 * Thin wrappers over BaseVolume's hex conversion and checksum helpers, plus a lookup of the app's
 * versionName.
 */
package com.example.mytt;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkUtils {

    public static String bytesToHexString(byte[] src) {
        return BaseVolume.bytesToHexString(src);
    }

    public static byte[] hexStringToBytes(String hexString) {
        return BaseVolume.hexStringToBytes(hexString);
    }

    /**
     * 校验和：按无符号字节累加，取低8位，两位十六进制
     */
    public static String SumCheck(String hexData) {
        // The hex string is turned into bytes, BaseVolume.SumCheck runs on them with argument 1,
        // and the returned bytes are turned back into a hex string.
        return BaseVolume.bytesToHexString(BaseVolume.SumCheck(hexStringToBytes(hexData), 1));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package lookup fails.
            return "";
        }
    }
}
