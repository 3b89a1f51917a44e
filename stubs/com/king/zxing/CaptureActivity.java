/*
 * Stand-in, not the product: zxing-lite's scan screen (com.king.zxing.CaptureActivity) reads
 * QR codes from the camera; neither the library's screen nor a camera is here. The stand-in
 * camera sees the bitmap in cameraFrame (null: it sees nothing). A code found in it is decoded
 * with zxing core and returned as the library does (RESULT_OK, extra "SCAN_RESULT");
 * otherwise the screen closes with RESULT_CANCELED, as when the user backs out.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.king.zxing.util.CodeUtils;

public class CaptureActivity extends Activity {

    public static final String KEY_RESULT = "SCAN_RESULT";

    /** What the stand-in camera sees. */
    public static volatile Bitmap cameraFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = cameraFrame;
        String text = frame != null ? CodeUtils.parseCode(frame) : null;
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
