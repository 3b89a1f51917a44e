/*
 * Stand-in, not the product: the QR-code scan screen of zxing-lite (com.king.zxing), which Maven
 * Central does not serve whole. There is no camera here: the screen finishes at once with
 * RESULT_CANCELED, as the real one does when the user backs out without a code.
 */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
