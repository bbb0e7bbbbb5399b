/*
 * Renders the passed device's upper-cased MAC plus "&RiCheng" as a 400-by-400 black-and-white QR
 * bitmap, filled pixel by pixel from the encoder's matrix, and shows it beside the device name.
 */
package com.baozi.Zxing.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytt.data.DeviceInfoCache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnotix.smarthotwater.R;

/**
 * Stand-in for the QR library's ShareDeviceActivity: shows the QR code of the device in the extra
 * "DEVICE", with the text "MAC&RiCheng" that the scan on the device list accepts.
 */
public class ShareDeviceActivity extends Activity {
    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        DeviceInfoCache device = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        ((TextView) findViewById(R.id.tvShareName)).setText(device.getName());
        String text = device.getMac().toUpperCase() + "&RiCheng";
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.imgShareQr)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
